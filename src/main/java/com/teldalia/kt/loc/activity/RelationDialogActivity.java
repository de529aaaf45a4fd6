/*
 * Shows a grid of relation icons and forwards taps and the save button to RelationDialogPresenter,
 * which supplies each cell's background colour, label and taken state. The presenter answers
 * through the IRelationDialogView callbacks: it refreshes the grid, opens a custom-name dialog for
 * a position, shows a toast, or hands back an intent that is set as the RESULT_OK result before
 * the screen closes. The presenter is created and initialised from the intent extras before
 * findView wires the grid, so the adapter and click listener find it in place. onDestroy releases
 * the presenter and clears the field.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.inf.IRelationDialogView;
import com.teldalia.kt.loc.presenter.RelationDialogPresenter;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.Utils;

public class RelationDialogActivity extends CustomTitleBarActivity implements IRelationDialogView {
    /**
     * Latest custom-name dialog; each notifyShowMyDialog call replaces it, and
     * dismissEditNameDialog closes only this one.
     */
    private MyDialog mEditNameDialog;
    private GridView mGridview;
    private imgAdapter imgAdapter;
    private RelationDialogPresenter relationDialogPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_dialog);

        // The presenter keeps the application context and reports back through this activity as
        // its view.
        relationDialogPresenter = new RelationDialogPresenter(this.getApplicationContext(), this);
        relationDialogPresenter.init(getIntent().getExtras());
        findView();
    }

    private void findView() {
        setTitle(getString(R.string.ac_relation_dialog_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setOnClickListener(this);

        mGridview = (GridView) findViewById(R.id.ac_relation_dialog_gridview);
        // Pressed or selected cells are highlighted with the gray line colour instead of the
        // default selector.
        mGridview.setSelector(new ColorDrawable(getResources().getColor(com.teldalia.kt.R.color.color_gray_line)));
        // 绑定实例类的数据
        imgAdapter = new imgAdapter(this);
        mGridview.setAdapter(imgAdapter);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                // Passes the tapped index and the number of cell views currently attached to the
                // grid, which counts only the cells on screen rather than getCount.
                relationDialogPresenter.selectRelation(index, mGridview.getChildCount());
            }
        });

    }

    @Override
    public void notifyShowDialog(String message) {

    }

    @Override
    public void notifyDismissDialog() {

    }

    @Override
    public void notifyToast(String message) {
        Toast.makeText(RelationDialogActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack(Intent intent) {
        // The presenter's intent becomes the caller's result, sent as RESULT_OK before finishing.
        setResult(RESULT_OK, intent);
        toBack();
    }

    @Override
    public void notifyAdapterDataChanged() {
        imgAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyShowMyDialog(int position) {
        // A new dialog is built on every call, with the custom-name hint as its prompt.
        mEditNameDialog = new MyDialog(this)
                .createDialog(getString(com.teldalia.kt.R.string.ac_relation_dialog_hint2));
        // The name input is limited to 20 characters when Utils.IS_FOREIGN_VERSION is set and to 4
        // otherwise.
        if(Utils.IS_FOREIGN_VERSION){
            mEditNameDialog.setEditTextLenght(20);
        }else{
            mEditNameDialog.setEditTextLenght(4);
        }
        mEditNameDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {

            @Override
            public void doOk() {
                // The position captured from this call tells the presenter which cell the trimmed
                // name belongs to.
                relationDialogPresenter.saveCustomName(mEditNameDialog.getEditText().toString().trim(), position);
            }

            @Override
            public void doCancel() {
                relationDialogPresenter.cancelEditName();
            }
        });
        mEditNameDialog.show();
    }

    @Override
    public void dismissEditNameDialog() {
        // A call made while the screen is finishing, before any dialog exists or after it has
        // closed does nothing.
        if (!RelationDialogActivity.this.isFinishing() && mEditNameDialog != null && mEditNameDialog.isShowing()) {
            mEditNameDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Save lets the presenter decide the result; the left title button closes the screen
        // without setting one.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            relationDialogPresenter.back();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    private void toBack() {
        finish();
    }


    /**
     * One cell per entry in RelationData.imageId1; getItem and getItemId return placeholders, so
     * click handling relies on the position alone.
     */
    public class imgAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;

        public imgAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return RelationData.imageId1.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(com.teldalia.kt.R.layout.relation_dialog_item, null);
                holder.itemRL = (RelativeLayout) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_rl);
                holder.itemIcon1 = (ImageView) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_icon);
                holder.itemIcon2 = (ImageView) convertView.findViewById(R.id.relation_dialog_item_icon2);
                // The taken marker starts hidden and is set again in every getView call for the
                // row's position.
                holder.itemIcon2.setVisibility(View.GONE);
                holder.itemName = (TextView) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Colour and label lists from the presenter are indexed by position, so each must hold
            // at least RelationData.imageId1.length entries.
            holder.itemRL.setBackgroundResource(relationDialogPresenter.getSelectColors().get(position));
            holder.itemIcon1.setBackgroundResource(RelationData.imageId1[position]);
            holder.itemName.setText(relationDialogPresenter.getRelationLabels().get(position));
            // Only positions 0 to 5 can show the taken marker, and only when LoveSdk holds
            // relationData; every other case hides it, so a recycled view never keeps a stale
            // marker.
            if (position < 6 && LoveSdk.getLoveSdk().relationData != null) {
                if (relationDialogPresenter.isRelationTaken(LoveSdk.getLoveSdk().relationData.relationship, position)) {
                    holder.itemIcon2.setVisibility(View.VISIBLE);
                } else {
                    holder.itemIcon2.setVisibility(View.GONE);
                }
            } else {
                holder.itemIcon2.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    static class ViewHolder {
        RelativeLayout itemRL;
        ImageView itemIcon1;
        ImageView itemIcon2;
        TextView itemName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed after the activity's own teardown, and the reference is then
        // dropped.
        relationDialogPresenter.destroy();
        relationDialogPresenter = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen through toBack, like the left title button, so no result
        // is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
