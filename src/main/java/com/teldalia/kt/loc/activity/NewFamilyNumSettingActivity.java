/*
 * Shows an editable list of family numbers, where each row has a relation icon, a number and a
 * name, and lets the user add, edit, swipe-delete and save them. A NewFamilyNumSettingPresenter,
 * built in onCreate with this activity as its view, holds the list and does the loading, saving
 * and lookups, while the activity answers through the INewFamilyNumSettingView callbacks by
 * showing progress dialogs and toasts and rebinding the adapter. Row taps and notifyIntent open
 * FamilyNumOperate1Activity for a result, and onActivityResult passes that result to the
 * presenter. Swiping a row left enters a delete state, kept in isDeleteState and listNum, which
 * the next row or footer tap clears. Leaving with unsaved changes asks for confirmation first.
 */
package com.teldalia.kt.loc.activity;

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
import android.widget.AdapterView;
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
import com.teldalia.kt.loc.inf.INewFamilyNumSettingView;
import com.teldalia.kt.loc.presenter.NewFamilyNumSettingPresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NewFamilyNumSettingActivity extends CustomTitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, INewFamilyNumSettingView, MyDialog.OnMyDialogListener {
    /**
     * Request code for FamilyNumOperate1Activity; onActivityResult only acts on results that carry
     * it.
     */
    public static int NEW_FAMILY_NUM = 0X77;

    private ListView mFamilyNumList;
    private MyDialog mEditHintDialog;
    private NewFamilyNumAdapter mNewFamilyNumAdapter;
    /**
     * Touch x positions shared by every row's touch listener, so one gesture is tracked at a time
     * across the whole list.
     */
    private float DownX, UpX;
    /**
     * Number of list entries when a row entered delete mode; it bounds the loops that hide the
     * delete buttons again, and zero means nothing to reset.
     */
    private int listNum = 0;
    /**
     * True after a left swipe reveals a delete button; while set, the next tap only leaves delete
     * mode and does not open the editor.
     */
    private boolean isDeleteState = false;

    private NewFamilyNumSettingPresenter newFamilyNumSettingPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_familynumlists);
        // The presenter is created before findView and requestFamilyNumbers so that the list and
        // its callbacks have a presenter to use.
        newFamilyNumSettingPresenter = new NewFamilyNumSettingPresenter(getApplicationContext(), this);
        findView();
        newFamilyNumSettingPresenter.requestFamilyNumbers();
        // Registers this screen in the shared activity list; onDestroy removes it again, so the
        // two calls stay paired.
        AppUtils.activityS.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();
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
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDlg();
        // The presenter is released before its reference is dropped, after the progress dialog is
        // dismissed.
        newFamilyNumSettingPresenter.release();
        newFamilyNumSettingPresenter = null;
        AppUtils.activityS.remove(this);
    }

    private void findView() {
        setTitle(getString(R.string.set_familynum_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setOnClickListener(this);
        mFamilyNumList = (ListView) findViewById(R.id.familynum_lists);
        mNewFamilyNumAdapter = new NewFamilyNumAdapter(this);
        // The footer is inflated without a parent and has its own click listener, so a tap on it
        // goes to addFamilyNumOnClickListener rather than onItemClick.
        View footerView = LayoutInflater.from(this).inflate(R.layout.newfn_list_footer, null);
        footerView.setOnClickListener(new addFamilyNumOnClickListener());
        // The footer is added before setAdapter, which older ListView versions require.
        mFamilyNumList.addFooterView(footerView);
        mFamilyNumList.setAdapter(mNewFamilyNumAdapter);
        mFamilyNumList.setOnItemClickListener(this);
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
    public void notifyToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack(Intent resultIntent) {
    }

    @Override
    public void notifyToBack() {
        finish();
    }

    @Override
    public void notifyAdapterDataChange() {

    }

    @Override
    public void notifyIntent(int position, int picId) {
        // Opens the editor for an entry that has no number yet: the name and mobile are empty and
        // the picId is the one the caller chose.
        Intent intent = new Intent((this), FamilyNumOperate1Activity.class);
        intent.putExtra("position", position);
        intent.putExtra("picId", picId);
        intent.putExtra("name", "");
        intent.putExtra("mobile", "");
        intent.putParcelableArrayListExtra("newFamilyList", newFamilyNumSettingPresenter.familyNumbers);
        startActivityForResult(intent, NEW_FAMILY_NUM);
    }

    @Override
    public void updateAdapterInfo(ArrayList<NewFamilyNumData> datas) {
        // Replaces the adapter's list reference and redraws the rows.
        mNewFamilyNumAdapter.setData(datas);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns and other request codes leave the list untouched.
        if (resultCode == RESULT_OK && requestCode == NEW_FAMILY_NUM) {
            newFamilyNumSettingPresenter.applyEditedNumber(data);
        }
    }

    /**
     * Binds the family number list to rows; rows read mNewFamilyList directly, which is why
     * getItem returns null and getItemId returns 0.
     */
    public class NewFamilyNumAdapter extends BaseAdapter {
        private Context mContext;
        ArrayList<NewFamilyNumData> mNewFamilyList = new ArrayList<NewFamilyNumData>();
        private LayoutInflater inflater;

        public NewFamilyNumAdapter(Context context) {
            mContext = context;
        }

        public void setData(ArrayList<NewFamilyNumData> newFamilyList) {
            this.mNewFamilyList = newFamilyList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows no rows rather than failing.
            return null != mNewFamilyList ? mNewFamilyList.size() : 0;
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

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.new_familynum_list_item, null);
                // A left swipe reveals the delete button, anything else counts as an item click
                convertView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                DownX = event.getX();
                                break;
                            case MotionEvent.ACTION_UP:
                                UpX = event.getX();
                                // The swipe must move left by more than 15 pixels: with a down x
                                // of 200 and an up x of 180 the gap is 20, so the delete button
                                // shows; with an up x of 190 the gap is 10, so the touch is
                                // treated as a tap.
                                if ((DownX - UpX) > 15) {
                                    ViewHolder holder = (ViewHolder) view.getTag();
                                    holder.itemDelete.setVisibility(View.VISIBLE);
                                    holder.itemIconNum.setVisibility(View.GONE);
                                    holder.itemGo2.setVisibility(View.GONE);
                                    // Records the list size so a later tap knows how many rows to
                                    // restore.
                                    listNum = mNewFamilyList.size();
                                    isDeleteState = true;
                                    return true;
                                }
                                // The row consumes the touch itself, so the click is forwarded by
                                // hand, with the position this view is currently bound to.
                                int boundPosition = mFamilyNumList.getPositionForView(view);
                                mFamilyNumList.performItemClick(view, boundPosition, mFamilyNumList.getItemIdAtPosition(boundPosition));
                                return false;
                        }
                        // Down and every other action are consumed, so the row gets the up event
                        // that decides between swipe and tap.
                        return true;
                    }
                });

                viewHolder.TvItemNum = (TextView) convertView.findViewById(R.id.new_familynum_item_tv_num);
                viewHolder.itemIcon = (ImageView) convertView.findViewById(R.id.new_familynum_item_icon);
                viewHolder.itemIconNum = (TextView) convertView.findViewById(R.id.new_familynum_item_icon_num);
                viewHolder.TvItemName = (TextView) convertView.findViewById(R.id.new_familynum_item_name);
                viewHolder.itemDelete = (RelativeLayout) convertView.findViewById(R.id.new_familynum_item_delete);
                viewHolder.itemGo2 = (RelativeLayout) convertView.findViewById(R.id.goto_EditNum);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // picId indexes RelationData.imageId1, so every entry's picId must lie inside that
            // array.
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), RelationData.imageId1[mNewFamilyList.get(position).picId]);
            viewHolder.itemIcon.setImageDrawable(new BitmapDrawable(bitmap));
            // The delete listener is reset on each bind so it removes the position the row shows
            // now; removing entry 2 of 4 leaves 3 rows that renumber from 1.
            viewHolder.itemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mNewFamilyList.remove(position);
                    setData(mNewFamilyList);
                }
            });
            viewHolder.TvItemNum.setText(mNewFamilyList.get(position).mobile);
            // A picId above 5 shows the stored name; lower picIds show the presenter's relation
            // name for this position.
            if (mNewFamilyList.get(position).picId > 5) {
                viewHolder.TvItemName.setText(mNewFamilyList.get(position).name);
            } else {
                viewHolder.TvItemName.setText(newFamilyNumSettingPresenter.getRelationName(position));
                // An entry with no name is rewritten in place with this row's number, the
                // presenter's picId and the relation name just shown, so the list holds that name
                // from then on.
                if ((mNewFamilyList.get(position).name == null) || ("".equals(mNewFamilyList.get(position).name))) {
                    mNewFamilyList.set(position, new NewFamilyNumData(position, viewHolder.TvItemNum.getText().toString().trim(), newFamilyNumSettingPresenter.getPicId(position), viewHolder.TvItemName.getText().toString().trim()));
                }
            }
            // The badge is one-based: position 0 shows "1", and the first three positions (0 to 2)
            // use the first background while later ones use the second.
            viewHolder.itemIconNum.setText(String.valueOf(position + 1));
            if (position < 3) {
                viewHolder.itemIconNum.setBackgroundResource(R.drawable.icon_newfn_num_bg1);
            } else {
                viewHolder.itemIconNum.setBackgroundResource(R.drawable.icon_newfn_num_bg2);
            }

            return convertView;
        }

    }

    /**
     * Handles the footer tap, which leaves delete mode and then always opens the picture picker
     * for a new entry.
     */
    class addFamilyNumOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                if (isDeleteState) {
                    isDeleteState = false;
                    if (listNum != 0) {
                        // Only attached children are walked, so rows scrolled off screen keep
                        // whatever state they had.
                        for (int i = 0; i < listNum && i < mFamilyNumList.getChildCount(); i++) {
                            // getChildAt counts visible child views, not adapter positions, so the
                            // loop stops at the child count and skips the footer, which has no holder.
                            ViewHolder viewHolder = (ViewHolder) mFamilyNumList.getChildAt(i).getTag();
                            if (viewHolder == null) {
                                continue;
                            }
                            viewHolder.itemDelete.setVisibility(View.GONE);
                            viewHolder.itemIconNum.setVisibility(View.VISIBLE);
                            viewHolder.itemGo2.setVisibility(View.VISIBLE);
                        }
                        listNum = 0;
                    }
                }
                // Cleared whether or not delete mode was on, so the next swipe starts from zero.
                listNum = 0;

                newFamilyNumSettingPresenter.showPicPicker();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The right title button saves through the presenter, and the left one goes through toBack
        // so unsaved changes are checked first.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            newFamilyNumSettingPresenter.saveFamilyNumbers();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    /**
     * Caches a row's views in its tag; the footer has no holder, so code reading tags must skip
     * null.
     */
    static class ViewHolder {
        RelativeLayout itemDelete, itemGo2;
        ImageView itemIcon;
        TextView TvItemNum, TvItemName, itemIconNum;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int positionNum, long id) {
        try {
            // In delete mode a row tap only hides the delete buttons on the visible rows and opens
            // nothing.
            if (isDeleteState) {
                isDeleteState = false;
                if (listNum != 0) {
                    for (int i = 0; i < listNum && i < mFamilyNumList.getChildCount(); i++) {
                        ViewHolder viewHolder = (ViewHolder) mFamilyNumList.getChildAt(i).getTag();
                        if (viewHolder == null) {
                            continue;
                        }
                        viewHolder.itemDelete.setVisibility(View.GONE);
                        viewHolder.itemIconNum.setVisibility(View.VISIBLE);
                        viewHolder.itemGo2.setVisibility(View.VISIBLE);
                    }
                    listNum = 0;
                }
            } else {
                isDeleteState = false;
                listNum = 0;
                // Rebinds the adapter to the presenter's list before reading the tapped row.
                mNewFamilyNumAdapter.setData(newFamilyNumSettingPresenter.familyNumbers);
                // The number and name come from the row's text views, so a row whose relation name
                // was filled in getView passes that name to the editor.
                TextView tvNum = (TextView) view.findViewById(R.id.new_familynum_item_tv_num);
                String num = (tvNum.getText() != null) ? tvNum.getText().toString().trim() : "";
                TextView tvName = (TextView) view.findViewById(R.id.new_familynum_item_name);
                String name = (tvName.getText() != null) ? tvName.getText().toString().trim() : "";

                Intent intent = new Intent((this), FamilyNumOperate1Activity.class);
                intent.putExtra("position", positionNum);
                // The picId comes from the presenter by position rather than from the row.
                intent.putExtra("picId", newFamilyNumSettingPresenter.getPicId(positionNum));
                intent.putExtra("name", name);
                intent.putExtra("mobile", num);
                intent.putParcelableArrayListExtra("newFamilyList", newFamilyNumSettingPresenter.familyNumbers);
                startActivityForResult(intent, NEW_FAMILY_NUM);
            }

        } catch (Exception e) {

        }
    }

    private void toBack() {
        // With changes pending, a confirm dialog opens and doOk or doCancel decides; otherwise the
        // screen closes at once.
        if (newFamilyNumSettingPresenter.isModified()) {
            mEditHintDialog = new MyDialog(this).createDialog(getString(com.teldalia.kt.R.string.dialog_title), getString(R.string.set_familynum_hint3));
            mEditHintDialog.setMyDialogListener(this);
            mEditHintDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            // The back key goes through toBack instead of the default handling, so pending edits
            // are confirmed before the screen closes.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void doOk() {
        if (null != mEditHintDialog && mEditHintDialog.isShowing()) {
            mEditHintDialog.dismiss();
        }
        finish();
    }

    @Override
    public void doCancel() {
        if (null != mEditHintDialog && mEditHintDialog.isShowing()) {
            mEditHintDialog.dismiss();
        }
    }
}
