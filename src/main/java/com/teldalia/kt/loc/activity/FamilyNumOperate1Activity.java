/*
 * Runs the screen for creating or editing a family contact, with a name field, a number field and
 * a grid of relation pictures. FamilyNumOperate1Presenter holds the state: it restores it from the
 * intent extras, answers the grid's color and taken-picture queries, checks for changes, and
 * validates and submits the entries. The activity sends clicks and trimmed text to it, and it
 * calls back through the IFamilyNumOperateView methods to fill or lock the fields, refresh the
 * grid, or return a result intent. Leaving with unsaved changes goes through a confirmation
 * MyDialog whose listener is this activity.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.Constant;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.inf.IFamilyNumOperateView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.presenter.FamilyNumOperate1Presenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;

public class FamilyNumOperate1Activity extends CustomTitleBarActivity implements View.OnClickListener, IFamilyNumOperateView, MyDialog.OnMyDialogListener {

    private FamilyNumOperate1Presenter familyNumOperate1Presenter;

    private imgAdapter imgAdapter;
    private GridView mGridview;
    private EditText mEditFamilyName, mEditFamilyNum;
    private MyDialog mEditHintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_num_operate1);

        familyNumOperate1Presenter = new FamilyNumOperate1Presenter(getApplicationContext(), this);
        // restoreState runs after findView so the fields and grid adapter exist when the presenter
        // pushes restored values into them.
        findView();
        familyNumOperate1Presenter.restoreState(getIntent().getExtras());

        // The activity is added to a shared static list; onDestroy takes it out again.
        AppUtils.activityS.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The presenter is stopped and released before the activity leaves the shared list, so
        // nothing keeps working against it after destruction.
        familyNumOperate1Presenter.stop();
        familyNumOperate1Presenter = null;
        AppUtils.activityS.remove(this);
    }

    private void findView() {
        setTitle(getString(R.string.set_familynum_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(R.string.btn_ok));
        rightViewText.setOnClickListener(this);

        mEditFamilyName = ((EditText) findViewById(R.id.ed_new_fn_edit_name));
        // The name length limit depends on the build and on the stored map type read for the
        // current login method, default 0: a foreign build or map type 1 gets the EN limit, and
        // every other case gets the ZH limit.
        int maptype = Utils.getIntSharedPreferences(this, "key_maptype", 0, SocketManager.loginMethod);
        if (Utils.IS_FOREIGN_VERSION || maptype == 1) {
            mEditFamilyName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constant.INPUT_FILTER_LENGTH_EN)});
        } else {
            mEditFamilyName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constant.INPUT_FILTER_LENGTH_ZH)});
        }
        mEditFamilyNum = ((EditText) findViewById(R.id.ed_new_fn_edit_num));
        mGridview = ((GridView) findViewById(R.id.new_fn_edit_gridview));
        mGridview.setSelector(new ColorDrawable(com.teldalia.kt.R.color.color_gray_line));

        imgAdapter = new imgAdapter(FamilyNumOperate1Activity.this);
        mGridview.setAdapter(imgAdapter);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped position and the number of grid children now laid out, so the
                // presenter can decide the selection for the visible items.
                familyNumOperate1Presenter.selectPic(position, mGridview.getChildCount());
            }
        });

        mEditFamilyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty trimmed text is checked; a name failing RegExp.StringEditRegExp
                // triggers a toast on each edit, but the text is neither changed nor blocked.
                if (s.toString().trim() != null && s.toString().trim() != "") {
                    if (s.toString().trim().length() > 0) {
                        if (!RegExp.StringEditRegExp(s.toString().trim())) {
                            Toast.makeText(FamilyNumOperate1Activity.this, getString(com.teldalia.kt.R.string.position_editname_hint), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // The confirm button in the title bar hands both trimmed fields to the presenter,
            // which validates them and reports back through notifyToast or notifyToBack.
            familyNumOperate1Presenter.validateAndSubmit(mEditFamilyName.getText().toString().trim(), mEditFamilyNum.getText().toString().trim());
        } else if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    private void toBack() {

        // isChanged compares the current trimmed fields with the presenter's state; when they
        // differ, a dialog asks before leaving, and its OK is handled in doOk and its cancel in
        // doCancel.
        boolean isBackUp = familyNumOperate1Presenter.isChanged(mEditFamilyName.getText().toString().trim(), mEditFamilyNum.getText().toString().trim());
        if (isBackUp) {
            // 编辑状态,弹出对话框提示
            mEditHintDialog = new MyDialog(FamilyNumOperate1Activity.this).createDialog(getString(com.teldalia.kt.R.string.dialog_title), getString(R.string.set_familynum_hint4));
            mEditHintDialog.setMyDialogListener(this);
            mEditHintDialog.show();
        } else {
            finish();
        }
    }

    /**
     * 屏蔽键盘返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through toBack instead of super.onKeyDown, so edited fields get the same
        // confirmation as the title-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void notifyToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * These view callbacks are empty here, so presenter calls to them have no visible effect on
     * this screen.
     */
    @Override
    public void notifyShowDialog(String msg) {

    }

    @Override
    public void notifyShowDialog(int resId) {

    }

    @Override
    public void notifyDismissDialog() {

    }

    @Override
    public void notifyToBack(Intent intent) {
        // Returns RESULT_OK with the presenter's intent so the caller receives the saved contact
        // data.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void notifyToast(int resId) {

    }

    static class ViewHolder {
        RelativeLayout itemRL;
        ImageView itemIcon1;
        ImageView itemIcon2;
        TextView itemName;
    }

    @Override
    public void updateImgAdapter() {
        this.imgAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyEditFamilyName3Property(String text) {
        // Locks the name field: it sets the text, grays it and disables editing, while
        // notifyEditFamilyName4Property unlocks it and places the cursor.
        mEditFamilyName.setText(text);
        mEditFamilyName.setTextColor(getResources().getColor(com.teldalia.kt.R.color.color_gray_text));
        mEditFamilyName.setEnabled(false);
    }

    @Override
    public void notifyEditFamilyName4Property(String text, int selection) {
        mEditFamilyName.setText(text);
        mEditFamilyName.setSelection(selection);
        mEditFamilyName.setTextColor(getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text));
        mEditFamilyName.setEnabled(true);
    }

    @Override
    public void notifyEditFamilyNum2Property(String text, int selection) {
        mEditFamilyNum.setText(text);
        mEditFamilyNum.setSelection(selection);
    }

    @Override
    public void notifyFinish() {

    }

    @Override
    public void doOk() {
        // Confirming discards the edits by finishing without submitting; the null and isShowing
        // checks guard against a dialog that was never created or is already gone.
        if (mEditHintDialog != null && mEditHintDialog.isShowing()) {
            mEditHintDialog.dismiss();
        }
        finish();
    }

    @Override
    public void doCancel() {
        if (mEditHintDialog != null && mEditHintDialog.isShowing()) {
            mEditHintDialog.dismiss();
        }
    }

    /**
     * Feeds the relation picture grid with one cell per entry in RelationData.imageId1; getItem
     * and getItemId return placeholders because clicks are resolved by position alone.
     */
    public class imgAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;

        public imgAdapter(Context ctx) {
            this.mContext = ctx;
        }

        @Override
        public int getCount() {
            return RelationData.imageId1.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewFamilyNumEditingActivity.ViewHolder holder;

            if (convertView == null) {
                holder = new NewFamilyNumEditingActivity.ViewHolder();
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(com.teldalia.kt.R.layout.relation_dialog_item, null);
                holder.itemRL = (RelativeLayout) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_rl);
                holder.itemIcon1 = (ImageView) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_icon);
                holder.itemIcon2 = (ImageView) convertView.findViewById(R.id.relation_dialog_item_icon2);
                // The name label and the second icon are hidden when the cell is inflated; the
                // second icon's visibility is then set again on every bind because cells are
                // recycled.
                holder.itemIcon2.setVisibility(View.GONE);
                holder.itemName = (TextView) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_name);
                holder.itemName.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (NewFamilyNumEditingActivity.ViewHolder) convertView.getTag();
            }

            // The cell's background comes from the presenter per position, for example a selected
            // color, and the picture comes from imageId1 at the same index.
            holder.itemRL.setBackgroundResource(familyNumOperate1Presenter.getColor(position));
            holder.itemIcon1.setBackgroundResource(RelationData.imageId1[position]);

            // The taken marker can show only for the first six cells: at position 7 it stays
            // hidden whatever isPicTaken would return, and isPicTaken is not even called there.
            if (position < 6 && familyNumOperate1Presenter.isPicTaken(position)) {
                holder.itemIcon2.setVisibility(View.VISIBLE);
            } else {
                holder.itemIcon2.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
