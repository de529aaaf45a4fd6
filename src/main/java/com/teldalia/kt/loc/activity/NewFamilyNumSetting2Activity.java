/*
 * Shows the list of family numbers and lets the user swipe a row left to reveal its delete
 * control, tap a row to edit it, or tap the footer to add one. The presenter loads and saves the
 * numbers and calls back through the view interface to show dialogs and toasts and to refresh the
 * adapter. The activity and its inner adapter share mNewFamilyList, dataMap and isDeleteState, and
 * dataMap maps each row position to whether its delete control is shown. Edits and additions
 * happen in FamilyNumOperateActivity, started for result with NEW_FAMILY_NUM, and accepted results
 * go back to the presenter. Leaving through the title button or the back key asks for confirmation
 * when the presenter reports changes.
 */
package com.teldalia.kt.loc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.inf.INewFamilyNumSetting2View;
import com.teldalia.kt.loc.presenter.NewFamilyNumSetting2Presenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.CustomProgressDialog;
import com.teldalia.kt.res.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewFamilyNumSetting2Activity extends CustomTitleBarActivity implements View.OnClickListener, INewFamilyNumSetting2View, MyDialog.OnMyDialogListener {
    /**
     * Request code used by both the edit and the add launches of FamilyNumOperateActivity;
     * onActivityResult forwards only results that carry this code.
     */
    public static int NEW_FAMILY_NUM = 119;
    private float DownX;
    private float UpX;

    private ListView mFamilyNumList;
    private NewFamilyNumAdapter mNewFamilyNumAdapter;

    private View view;

    private ArrayList<NewFamilyNumData> mNewFamilyList;

    private NewFamilyNumSetting2Presenter newFamilyNumSetting2Presenter;

    /**
     * Set when a left swipe reveals a row's delete control; a tap on a row or on the footer clears
     * it and resets every dataMap entry to false.
     */
    private boolean isDeleteState = false;
    private int listNum = 0;
    /**
     * Maps row position to whether the delete control is visible. setData rebuilds it with false
     * for each index of the list, and getView reads it for every position it draws, so it needs an
     * entry for each row.
     */
    private Map<Integer, Boolean> dataMap = new HashMap<Integer, Boolean>();
    private MyDialog mEditHintDialog;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_familynumlists);
        newFamilyNumSetting2Presenter = new NewFamilyNumSetting2Presenter(getApplicationContext(), this);
        // Results reach the list through updateAdapterInfo or notifyCreateAdapter, which use the
        // ListView and adapter set up in findView.
        newFamilyNumSetting2Presenter.requestFamilyNumbers();
        findView();

        // Registers the activity in AppUtils.activityS; onDestroy removes it again.
        AppUtils.activityS.add(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking for "FN" starts here and ends in onPause, so the two calls stay
        // paired.
        MobclickAgent.onPageStart("FN");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FN");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Closes a progress dialog still showing, then releases the presenter; after this the
        // field is null.
        dismissProgressDlg();
        newFamilyNumSetting2Presenter.release();
        newFamilyNumSetting2Presenter = null;

        AppUtils.activityS.remove(this);
    }

    private void findView() {
        setTitle(getString(R.string.set_familynum_title));

        mLeftImageView.setVisibility(View.VISIBLE);//左边的按钮
        mLeftImageView.setOnClickListener(this);

        // The right title text acts as the save button; onClick routes it to saveFamilyNumbers.
        rightViewText.setVisibility(View.VISIBLE);//右边的按钮
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setOnClickListener(this);

        mFamilyNumList = (ListView) findViewById(R.id.familynum_lists);
        mNewFamilyNumAdapter = new NewFamilyNumAdapter(NewFamilyNumSetting2Activity.this);

        // The footer row is the add entry; as a ListView footer its position equals the adapter
        // count, so the tap branch below excludes it.
        View footer = LayoutInflater.from(this).inflate(R.layout.newfn_list_footer, null);
        footer.setOnClickListener(new addFamilyNumOnClickListener());

        mFamilyNumList.addFooterView(footer);
        mFamilyNumList.setAdapter(mNewFamilyNumAdapter);

        // Returns false in every case, so the ListView still scrolls normally; swipe and tap are
        // told apart only from the down and up points.
        mFamilyNumList.setOnTouchListener(new View.OnTouchListener() {
            float oldX = 0, oldY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int downPosition = -1;
                int upPosition = -1;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        oldX = event.getX();
                        oldY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float newX = event.getX();
                        float newY = event.getY();
                        // pointToPosition maps the coordinates to an adapter position, or
                        // INVALID_POSITION when they are not over a row.
                        downPosition = ((ListView) v).pointToPosition((int) oldX, (int) oldY);
                        upPosition = ((ListView) v).pointToPosition((int) newX, (int) newY);

                        // A left swipe of more than 20 pixels that starts and ends on the same
                        // row. Example: down at x=300 and up at x=250 on row 2 gives 50 > 20, so
                        // dataMap becomes {0:false, 1:false, 2:true, ...} and only row 2 shows its
                        // delete control. A right swipe gives a negative difference and matches
                        // neither branch.
                        if ((oldX - newX) > 20.0F && downPosition == upPosition) {
                            for (int i = 0; i < mNewFamilyList.size(); i++) {
                                if (i == downPosition) {// 向左滑动
                                    // 将当前listview显示状态改变，注意只有当前position有效，其余均无效
                                    isDeleteState = true;
                                    dataMap.put(i, true);
                                } else {
                                    dataMap.put(i, false);
                                }
                            }
                            mNewFamilyNumAdapter.notifyDataSetChanged();
                        } else if (newX == oldX && downPosition == upPosition
                                && downPosition != ListView.INVALID_POSITION
                                && downPosition < mNewFamilyNumAdapter.getCount()) {
                            // getChildAt takes an index among the visible children, so the
                            // adapter position is offset by the first visible position.
                            view = ((ListView) v).getChildAt(downPosition - ((ListView) v).getFirstVisiblePosition());
                            // Tap branch: taken only when the finger did not move horizontally at
                            // all over a real row; the count and INVALID_POSITION checks keep the
                            // footer and gaps out.
                            if (isDeleteState) { // 当处于删除状态时，将listview恢复到正常显示状态
                                isDeleteState = false;
                                for (int i = 0; i < mNewFamilyList.size(); i++) {
                                    dataMap.put(i, false);
                                }
                                mNewFamilyNumAdapter.notifyDataSetChanged();
                            }

                            // Setting the presenter's list again also rebuilds dataMap with every
                            // entry false.
                            mNewFamilyNumAdapter.setData(newFamilyNumSetting2Presenter.familyNumbers);

                            // Name and mobile are read from the row's displayed text, so for picId
                            // up to 5 the name is the relation name that getView wrote.
                            String mobile = "";
                            if (((TextView) view.findViewById(R.id.new_familynum_item_tv_num)).getText() != null) {
                                mobile = ((TextView) view.findViewById(R.id.new_familynum_item_tv_num)).getText().toString().trim();
                            }

                            String name  = "";
                            if (((TextView) view.findViewById(R.id.new_familynum_item_name)).getText() != null) {
                                name = ((TextView) view.findViewById(R.id.new_familynum_item_name)).getText().toString().trim();
                            }

                            Intent intent = new Intent(NewFamilyNumSetting2Activity.this,
                                    FamilyNumOperateActivity.class);
                            // The edit screen receives the tapped position, its picture id and the
                            // whole list as a parcelable ArrayList.
                            intent.putExtra("position", downPosition);
                            intent.putExtra("picId", newFamilyNumSetting2Presenter.getPicId(downPosition));
                            intent.putExtra("name", name);
                            intent.putExtra("mobile", mobile);

                            intent.putParcelableArrayListExtra("newFamilyList", newFamilyNumSetting2Presenter.familyNumbers);
                            startActivityForResult(intent, NEW_FAMILY_NUM);
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void notifyShowDialog(String msg) {
        showProgressDlg(msg);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack(Intent data) {

    }

    @Override
    public void notifyToBack() {
        finish();
    }

    @Override
    public void notifyAdapterDataChange () {
        mNewFamilyNumAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the edit screen for a new entry with the chosen icon and an empty name and mobile; the
     * shared request code means its result is handled like an edit.
     */
    @Override
    public void notifyIntent(int position, int icon) {
        Intent intent = new Intent(NewFamilyNumSetting2Activity.this,
                FamilyNumOperateActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("picId", icon);
        intent.putExtra("name", "");
        intent.putExtra("mobile", "");

        intent.putParcelableArrayListExtra("newFamilyList", newFamilyNumSetting2Presenter.familyNumbers);
        startActivityForResult(intent, NEW_FAMILY_NUM);
    }

    @Override
    public void updateAdapterInfo(ArrayList<NewFamilyNumData> result) {
        mNewFamilyNumAdapter.setData(result);
    }

    /**
     * Replaces the adapter instead of updating it; the footer stays because it belongs to the
     * ListView, and setData gives the new adapter a fresh dataMap.
     */
    @Override
    public void notifyCreateAdapter(ArrayList<NewFamilyNumData> data) {
        mNewFamilyNumAdapter = new NewFamilyNumAdapter(NewFamilyNumSetting2Activity.this);
        mNewFamilyNumAdapter.setData(data);
        mFamilyNumList.setAdapter(mNewFamilyNumAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored, leaving the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == NEW_FAMILY_NUM) {
            newFamilyNumSetting2Presenter.applyEditedNumber(data);
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids come from the shared title-bar layout in com.teldalia.kt.R.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            newFamilyNumSetting2Presenter.saveFamilyNumbers();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    private void toBack() {
        // With no changes the screen closes at once; otherwise doOk or doCancel decides after the
        // dialog.
        if (newFamilyNumSetting2Presenter.isModified()) {
            // 显示提示框
            mEditHintDialog = new MyDialog(NewFamilyNumSetting2Activity.this).createDialog(getString(com.teldalia.kt.R.string.dialog_title), getString(R.string.set_familynum_hint3));
            mEditHintDialog.setMyDialogListener(this);
            mEditHintDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through toBack so unsaved changes bring up the same prompt as the
        // title button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void doOk() {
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
     * Inner, not static, so it can read and write the activity's mNewFamilyList, dataMap and
     * presenter.
     */
    public class NewFamilyNumAdapter extends BaseAdapter {

        private Context mContext;

        private LayoutInflater inflater;

        private CustomProgressDialog mDialog;

        private ArrayList<NewFamilyNumData> newFamilyList;

        public NewFamilyNumAdapter(Context context) {
            mContext = context;
        }

        /**
         * Null input is ignored. Otherwise mNewFamilyList and newFamilyList both end up pointing
         * to the given list, dataMap is rebuilt with false for indices 0 to size-1, the list
         * redraws and a delete progress dialog still showing is closed.
         */
        public void setData(ArrayList<NewFamilyNumData> data) {
            if (data != null) {
                mNewFamilyList = data;

                newFamilyList = data;

                mNewFamilyList = new ArrayList<NewFamilyNumData>();
                mNewFamilyList = data;
                dataMap = new HashMap<Integer, Boolean>();
                for (int i = 0; i < mNewFamilyList.size(); i++) {
                    dataMap.put(i, false);
                }
                notifyDataSetChanged();
                // mContext is cast to Activity here, so the adapter must be built with an activity
                // context.
                if (!((Activity) mContext).isFinishing() && mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }

        @Override
        public int getCount() {
            // Counts only data rows; the footer is added by the ListView on top of this.
            return newFamilyList != null ? newFamilyList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.new_familynum_list_item,
                        null);
                holder.TvItemNum = (TextView) convertView
                        .findViewById(R.id.new_familynum_item_tv_num);
                holder.itemIcon = (ImageView) convertView
                        .findViewById(R.id.new_familynum_item_icon);
                holder.itemIconNum = (TextView) convertView
                        .findViewById(R.id.new_familynum_item_icon_num);
                holder.TvItemName = (TextView) convertView
                        .findViewById(R.id.new_familynum_item_name);
                holder.itemDelete = (RelativeLayout) convertView
                        .findViewById(R.id.new_familynum_item_delete);
                holder.itemGo2 = (RelativeLayout) convertView
                        .findViewById(R.id.goto_EditNum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // True为滑动的位置，然后根据滑动状态改变listview的显示状态
            if (dataMap.get(position)) {
                holder.itemDelete.setVisibility(View.VISIBLE);
                holder.itemIconNum.setVisibility(View.GONE);
                holder.itemGo2.setVisibility(View.GONE);
            } else {
                holder.itemDelete.setVisibility(View.GONE);
                holder.itemIconNum.setVisibility(View.VISIBLE);
                holder.itemGo2.setVisibility(View.VISIBLE);
            }

            NewFamilyNumData item = mNewFamilyList.get(position);
            // picId indexes RelationData.imageId1, so each entry's picId must lie within that
            // array.
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), RelationData.imageId1[newFamilyList.get(position).picId]);
            holder.itemIcon.setImageDrawable(new BitmapDrawable(bmp));

            /**
             * 删除号码
             */
            holder.itemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //开始删除
                    mDialog = new CustomProgressDialog(mContext)
                            .createDialog(com.teldalia.kt.R.drawable.refresh_normal).setMessage(mContext.getString(com.teldalia.kt.R.string.is_delete));
                    mDialog.show();
                    //更改List内容
                    newFamilyList.remove(position);
                    setData(newFamilyList);
                }
            });
            holder.TvItemNum.setText(newFamilyList.get(position).mobile);

            // Entries with picId above 5 show their stored name; ids 0 to 5 show the presenter's
            // relation name for the position, and an entry whose name is null or empty is replaced
            // by a new one built from the displayed number, the presenter's picture id and that
            // relation name.
            if (newFamilyList.get(position).picId > 5) {
                holder.TvItemName.setText(newFamilyList.get(position).name);
            } else {
                holder.TvItemName.setText(newFamilyNumSetting2Presenter.getRelationName(position));
                if (newFamilyList.get(position).name == null || newFamilyList.get(position).name.isEmpty()) {
                    newFamilyList.set(position, new NewFamilyNumData(position, holder.TvItemNum.getText().toString().trim(), newFamilyNumSetting2Presenter.getPicId(position), holder.TvItemName.getText().toString().trim()));
                }
            }
            // Labels are 1-based: position 0 shows "1".
            holder.itemIconNum.setText(String.valueOf(position + 1));
            if (position < 3) {
                holder.itemIconNum
                        .setBackgroundResource(R.drawable.icon_newfn_num_bg1);
            } else {
                holder.itemIconNum
                        .setBackgroundResource(R.drawable.icon_newfn_num_bg1);
            }

            return convertView;
        }
    }

    /**
     * Caches a row's subviews; getView stores it with setTag so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        TextView TvItemNum;
        ImageView itemIcon;
        TextView itemIconNum;
        TextView TvItemName;
        RelativeLayout itemDelete, itemGo2;
    }

    class addFamilyNumOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            try {
                // Closes any open delete control before the presenter takes over for the new
                // entry.
                if (isDeleteState) {
                    isDeleteState = false;
                    for (int i = 0; i < mNewFamilyList.size(); i++) {
                        dataMap.put(i, false);
                    }
                    mNewFamilyNumAdapter.notifyDataSetChanged();
                }
                newFamilyNumSetting2Presenter.showPicPicker();
            } catch (Exception e) {
            }
        }

    }
}
