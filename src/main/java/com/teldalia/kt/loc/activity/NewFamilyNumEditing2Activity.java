/*
 * Edits one family number entry, made of a name, a phone number and a picture picked from a grid,
 * with NewFamilyNumEditing2Presenter holding the state loaded from the launch extras. The
 * presenter fills the fields through the notify methods, locking or unlocking the name. The OK
 * text in the title bar hands the trimmed name and number to save, and the presenter ends the
 * screen through notifyToBack with a result intent. Back, from the key or the title arrow, goes
 * through toBack, which asks the presenter whether anything changed and shows a confirm dialog
 * before dropping edits. The grid asks the presenter for each cell's look on every draw, and
 * updateImgAdapter redraws it.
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
import com.teldalia.kt.loc.inf.INewFamilyNumEditing2View;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.presenter.NewFamilyNumEditing2Presenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class NewFamilyNumEditing2Activity extends CustomTitleBarActivity
        implements View.OnClickListener, INewFamilyNumEditing2View, MyDialog.OnMyDialogListener {

    private NewFamilyNumEditing2Presenter newFamilyNumEditing2Presenter;
    private EditText mEditFamilyName;
    private EditText mEditFamilyNum;
    private GridView mGridview;
    private imgAdapter imgAdapter;
    /**
     * Kept so doOk and doCancel can dismiss the confirm dialog made in toBack; null until that
     * dialog is first created.
     */
    private MyDialog mEditHintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_familynumlists);
        newFamilyNumEditing2Presenter = new NewFamilyNumEditing2Presenter(getApplicationContext(), this);
        findView();
        // Runs after findView so the fields and grid exist when the presenter writes into them.
        newFamilyNumEditing2Presenter.loadState(getIntent().getExtras());
        // The activity is registered in a shared list so others can finish it as a group;
        // onDestroy takes it out again.
        AppUtils.activityS.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name "FNE" is used both here and in onPageEnd in onPause, so the analytics
        // library sees one matching start and end for each visit.
        MobclickAgent.onPageStart("FNE");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FNE");
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化界面事件
     */
    private void findView() {
        setTitle(getString(R.string.set_familynum_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(R.string.btn_ok));
        rightViewText.setOnClickListener(this);

        mEditFamilyName = (EditText) findViewById(R.id.ed_new_fn_edit_name);
        // Together with Utils.IS_FOREIGN_VERSION this value picks which maximum name length the
        // filter below enforces.
        int key_maptype = Utils.getIntSharedPreferences(
                NewFamilyNumEditing2Activity.this, "key_maptype",
                0, SocketManager.loginMethod);
        // 海外版或地图类型为1时允许更长的名称
        if (Utils.IS_FOREIGN_VERSION || key_maptype == 1) {
            mEditFamilyName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constant.INPUT_FILTER_LENGTH_EN)});
        } else {
            mEditFamilyName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constant.INPUT_FILTER_LENGTH_ZH)});
        }
        mEditFamilyNum = (EditText) findViewById(R.id.ed_new_fn_edit_num);
        mGridview = (GridView) findViewById(R.id.new_fn_edit_gridview);
        mGridview.setSelector(new ColorDrawable(com.teldalia.kt.R.color.color_gray_line));
        imgAdapter = new imgAdapter(NewFamilyNumEditing2Activity.this);
        mGridview.setAdapter(imgAdapter);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // The presenter receives the tapped position and the count of grid cells currently
                // on screen; the grid is redrawn when it calls updateImgAdapter.
                newFamilyNumEditing2Presenter.selectPicId(pos, mGridview.getChildCount());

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
                // Only non-blank names are checked; a name failing RegExp.StringEditRegExp shows a
                // warning toast after each edit, but the text is neither rejected nor changed.
                if (s.toString().trim() != null && s.toString().trim() != "" && s.toString().trim().length() > 0) {
                    if (!RegExp.StringEditRegExp(s.toString().trim())) {
                        Toast.makeText(NewFamilyNumEditing2Activity.this,
                                getString(com.teldalia.kt.R.string.position_editname_hint), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void toBack() {
        // The trimmed field texts go to hasChanges; if it reports a change the user must confirm
        // in the dialog, whose doOk closes the screen, otherwise the screen closes at once.
        if (newFamilyNumEditing2Presenter.hasChanges(mEditFamilyName.getText().toString().trim(),
                mEditFamilyNum.getText().toString().trim())) {
            mEditHintDialog = new MyDialog(NewFamilyNumEditing2Activity.this).createDialog(
                    getString(com.teldalia.kt.R.string.dialog_title), getString(R.string.set_familynum_hint4));
            mEditHintDialog.setMyDialogListener(NewFamilyNumEditing2Activity.this);
            mEditHintDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            // Returning false after toBack skips the default Back handling, so the screen closes
            // only through finish in toBack or doOk.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // This click does not close the screen itself; closing after a save comes from the
            // presenter through notifyToBack.
            newFamilyNumEditing2Presenter.save(mEditFamilyName.getText().toString().trim(),
                    mEditFamilyNum.getText().toString().trim());

        } else if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    //-------------------------------------------------------
    //INewFamilyNumEditing2View 接口实现
    //-------------------------------------------------------
    @Override
    public void notifyShowDialog(String message) {
    }

    @Override
    public void notifyDismissDialog() {
    }

    @Override
    public void notifyToast(String message) {
        Toast.makeText(NewFamilyNumEditing2Activity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack(Intent intent) {
        // The presenter's intent goes back to the caller as RESULT_OK before the screen finishes.
        NewFamilyNumEditing2Activity.this.setResult(RESULT_OK, intent);
        NewFamilyNumEditing2Activity.this.finish();
    }

    @Override
    public void updateImgAdapter() {
        imgAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyEditFamilyName3Property(String name) {
        // Fills the name, then greys out and disables the field so it cannot be edited;
        // notifyEditFamilyName4Property is the editable counterpart.
        mEditFamilyName.setText(name);
        mEditFamilyName.setTextColor(getResources().getColor(com.teldalia.kt.R.color.color_gray_text));
        mEditFamilyName.setEnabled(false);
    }

    @Override
    public void notifyEditFamilyName4Property(String name, int pos) {
        mEditFamilyName.setText(name);
        // pos places the cursor and must not exceed the length of the text just set, or
        // setSelection throws.
        mEditFamilyName.setSelection(pos);
        mEditFamilyName.setTextColor(getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text));
        mEditFamilyName.setEnabled(true);
    }

    @Override
    public void notifyEditFamilyNum2Property(String num, int pos) {
        mEditFamilyNum.setText(num);
        mEditFamilyNum.setSelection(pos);
    }
    //--------------------------------------------------------

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released and dropped, and the activity leaves the shared list it joined
        // in onCreate.
        newFamilyNumEditing2Presenter.release();
        newFamilyNumEditing2Presenter = null;
        AppUtils.activityS.remove(this);
    }

    /**
     * Draws one cell per entry in RelationData.imageId2, but each cell's picture comes from
     * imageId1 at the same position, so imageId1 must be at least as long.
     */
    public class imgAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;

        public imgAdapter(Context c) {
            super();
            mContext = c;
        }

        @Override
        public int getCount() {
            return RelationData.imageId2.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                // 获取布局填充器
                inflater = LayoutInflater.from(mContext);
                // 填充布局
                convertView = inflater.inflate(com.teldalia.kt.R.layout.relation_dialog_item, null);
                holder.itemRL = (RelativeLayout) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_rl);
                holder.itemIcon1 = (ImageView) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_icon);
                holder.itemIcon2 = (ImageView) convertView.findViewById(R.id.relation_dialog_item_icon2);
                // The second icon and the name start hidden; only the taken mark is switched per
                // position below.
                holder.itemIcon2.setVisibility(View.GONE);
                holder.itemName = (TextView) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_name);
                holder.itemName.setVisibility(View.GONE);
                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }
            // The cell background resource is asked from the presenter for every position, so a
            // redraw shows its latest state.
            holder.itemRL.setBackgroundResource(newFamilyNumEditing2Presenter.getColor(position));
            holder.itemIcon1.setBackgroundResource(RelationData.imageId1[position]);

            // Only the first six cells can show the taken mark, and only when the presenter
            // reports that relation name as used; other cells hide it, which also clears it on
            // recycled views.
            if (position < 6 && newFamilyNumEditing2Presenter.isRelationNameTaken(position)) {
                holder.itemIcon2.setVisibility(View.VISIBLE);
            } else {
                holder.itemIcon2.setVisibility(View.GONE);
            }
            return convertView;

        }
    }

    /*
     *  视图列表布局文件
     */
    static class ViewHolder {

        // Label 背景
        RelativeLayout itemRL;
        // 显示的照片
        ImageView itemIcon1;
        // 已被添加的照片
        ImageView itemIcon2;
        // Label文字
        TextView itemName;
    }

    @Override
    public void doOk() {
        // Dismisses the confirm dialog if it is still showing, then closes the screen without
        // calling save.
        if (mEditHintDialog != null && mEditHintDialog.isShowing()) {
            mEditHintDialog.dismiss();
        }
        finish();
    }

    @Override
    public void doCancel() {
        // Cancel only closes the dialog, leaving the user on the screen with the edits kept.
        if (mEditHintDialog != null && mEditHintDialog.isShowing()) {
            mEditHintDialog.dismiss();
        }
    }
}
