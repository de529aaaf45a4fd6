/*
 * Shows a grid of relation choices backed by a RelationDialog2Presenter, which holds each cell's
 * background, its display name and the chosen relation. The presenter is loaded from the launching
 * intent's extras before the views are built. Grid taps go to selectRelation, and the save button
 * calls confirmSelection, which answers through notifyToBack with a result intent for the caller.
 * The presenter can ask for a name dialog to enter a custom name and can tell the adapter to
 * redraw. The adapter reads the presenter's state and the shared LoveSdk relation data each time
 * it builds a cell.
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
import com.teldalia.kt.loc.inf.IRelationDialog2View;
import com.teldalia.kt.loc.presenter.RelationDialog2Presenter;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.Utils;

public class RelationDialog2Activity extends CustomTitleBarActivity implements IRelationDialog2View {

    private GridView mGridview;
    /**
     * The field has the same name as the adapter class it holds.
     */
    private imgAdapter imgAdapter;
    private MyDialog mEditNameDialog;

    private RelationDialog2Presenter relationDialog2Presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_dialog);
        relationDialog2Presenter = new RelationDialog2Presenter(getApplicationContext(), this);
        // Arguments are restored before findView attaches the adapter, so the first grid draw
        // already sees the presenter's state.
        relationDialog2Presenter.restoreArguments(getIntent().getExtras());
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
        mGridview.setSelector(new ColorDrawable(com.teldalia.kt.R.color.color_gray_line));
        imgAdapter = new imgAdapter(this);
        mGridview.setAdapter(imgAdapter);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only the tapped position and the number of grid children currently laid out are
                // passed on. The adapter supplies no item objects.
                relationDialog2Presenter.selectRelation(position, mGridview.getChildCount());
            }
        });
    }

    @Override
    public void notifyShowDialog(String msgText) {

    }

    @Override
    public void notifyDismissDialog() {

    }

    @Override
    public void notifyToast(String msgText) {
        Toast.makeText(RelationDialog2Activity.this, msgText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack(Intent intent) {
        // The presenter's intent is set as the OK result before the screen closes, so the caller
        // receives the chosen relation.
        setResult(RESULT_OK, intent);
        toBack();
    }

    @Override
    public void notifyAdapterDataChanged() {
        imgAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyShowMyDialog(final int position) {
        // A new dialog is built on each call. The name length limit is 20 in the foreign build and
        // 4 otherwise.
        mEditNameDialog = new MyDialog(this).createDialog(getString(com.teldalia.kt.R.string.ac_relation_dialog_hint2));
        if (Utils.IS_FOREIGN_VERSION) {
            mEditNameDialog.setEditTextLenght(20);
        } else {
            mEditNameDialog.setEditTextLenght(4);
        }

        mEditNameDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {
            @Override
            public void doOk() {
                // OK saves the trimmed text for the position that opened the dialog, and Cancel
                // asks the presenter to reset the names.
                String userName = mEditNameDialog.getEditText().toString().trim();
                relationDialog2Presenter.saveCustomName(userName, position);
            }

            @Override
            public void doCancel() {
                relationDialog2Presenter.resetNames();
            }
        });
        mEditNameDialog.show();
    }

    @Override
    public void dismissEditNameDialog() {
        // Dismissing is skipped when the activity is already finishing. Dismissing then could act
        // on a window that is going away.
        if (!RelationDialog2Activity.this.isFinishing()) {
            if (mEditNameDialog != null && mEditNameDialog.isShowing()) {
                mEditNameDialog.dismiss();
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            relationDialog2Presenter.confirmSelection();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }


    private void toBack() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        relationDialog2Presenter.release();
        relationDialog2Presenter = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * The cell count comes from RelationData.imageId2. getItem returns null and getItemId returns
     * 0, so every lookup is done by position.
     */
    public class imgAdapter extends BaseAdapter {
        private Context mContext;//上下文
        private LayoutInflater inflater;

        public imgAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return RelationData.imageId2.length;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new cell inflates the layout and stores its child views in a ViewHolder tag.
            // Recycled cells reuse that holder. The marker icon starts hidden.
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(com.teldalia.kt.R.layout.relation_dialog_item, null);
                holder.itemRL = (RelativeLayout) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_rl);
                holder.itemIcon1 = (ImageView) convertView
                        .findViewById(com.teldalia.kt.R.id.relation_dialog_item_icon);
                holder.itemIcon2 = (ImageView) convertView
                        .findViewById(R.id.relation_dialog_item_icon2);
                holder.itemIcon2.setVisibility(View.GONE);
                holder.itemName = (TextView) convertView
                        .findViewById(com.teldalia.kt.R.id.relation_dialog_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each position's background comes from the presenter's colour-state list, its icon
            // from imageId2, and its name from the name map. The colour list must hold an entry
            // for every position up to getCount.
            holder.itemRL.setBackgroundResource(relationDialog2Presenter.getColorStates().get(position));
            holder.itemIcon1.setBackgroundResource(RelationData.imageId2[position]);
            holder.itemName.setText(relationDialog2Presenter.getNameMap().get(position));

            // Only the first six positions can show the marker, and only while the shared relation
            // data is loaded. Every other case sets it to GONE so recycled cells do not keep a
            // stale marker.
            if (position < 6 && LoveSdk.getLoveSdk().relationData != null) {
                if (relationDialog2Presenter.isRelationSet(LoveSdk
                        .getLoveSdk().relationData.relationship, position)) {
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

    /**
     * Holds the child views of one grid cell, stored as the cell's tag so findViewById runs only
     * when the cell is inflated.
     */
    static class ViewHolder {
        RelativeLayout itemRL;
        ImageView itemIcon1;
        ImageView itemIcon2;
        TextView itemName;
    }
}
