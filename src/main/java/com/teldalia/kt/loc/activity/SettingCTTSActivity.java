/*
 * Shows and edits the family-number list of the selected wearer. The presenter loads the data and
 * pushes it into the adapter through notifyAdapterDataChanged. The adapter's mNewFamilyList is the
 * working copy that Save sends back to the presenter, and familyList points to that same list.
 * dataMap holds one delete-button flag per row: a left swipe turns on one row's flag, and a tap or
 * a footer click clears them all. Adding and editing both open ContactsOperateActivity with the
 * same request code, and a successful result reloads the list. Leaving with a changed row count
 * first asks for confirmation.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.bumptech.glide.Glide;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.inf.ISettingCTTSView;
import com.teldalia.kt.loc.presenter.SettingCTTSPresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家庭号码新增联系人
 */
public class SettingCTTSActivity extends CustomTitleBarActivity implements View.OnClickListener, ISettingCTTSView, MyDialog.OnMyDialogListener {
    /**
     * Its mNewFamilyList is what Save submits and what isNeedSave compares against the presenter's
     * count.
     */
    private NewFamilyNumAdapter mNewFamilyNumAdapter;
    private ListView mFamilyNumList;
    /**
     * Confirmation shown when leaving with unsaved changes; this activity is its listener through
     * doOk and doCancel.
     */
    private MyDialog mEditHintDialog;// 提示框
    private View view;
    private SettingCTTSPresenter settingCTTSPresenter;
    /**
     * True once a left swipe has revealed a delete button; a tap on a row or a footer click resets
     * it and every flag in dataMap.
     */
    private boolean isDeleteState = false;
    /**
     * Request code shared by the add (footer) and edit (notifyGo2AddContactsActivity) flows, so
     * both reload the list on RESULT_OK.
     */
    public static final int NEW_FAMILY_NUM = 999;
    /**
     * After setData this is the same object as the adapter's mNewFamilyList, so loops over its
     * size cover exactly the displayed rows.
     */
    public List<NewFamilyNumData> familyList = new ArrayList<NewFamilyNumData>();
    /**
     * Row position to "delete button visible". setData rebuilds it with false for every position,
     * and getView unboxes the entry for each row, so every row needs an entry.
     */
    private Map<Integer, Boolean> dataMap = new HashMap<Integer, Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_familynumlists);

        // The presenter receives this activity as its view and reports back through the notify*
        // methods.
        settingCTTSPresenter = new SettingCTTSPresenter(getApplicationContext(),
                this.getClass().getName(), this);

        findView();
        // The list stays empty until the presenter calls notifyAdapterDataChanged.
        settingCTTSPresenter.loadSelectedWearer();

        // Registered in the shared activity list and removed again in onDestroy.
        AppUtils.activityS.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause.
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

        settingCTTSPresenter.releaseResources();
        settingCTTSPresenter = null;

        AppUtils.activityS.remove(this);
    }

    private void findView() {
        setTitle(getString(com.teldalia.kt.R.string.set_familynum_ctts));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        // The right title text acts as the Save button; onClick tells it apart from the back
        // button by view id.
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setOnClickListener(this);

        //修改 ListView 添加项列表
        mFamilyNumList = (ListView) this.findViewById(R.id.familynum_lists);
        mNewFamilyNumAdapter = new NewFamilyNumAdapter(this);

        LayoutInflater listFooterType = LayoutInflater.from(this);
        // The footer row is the "add" entry. It is attached before setAdapter, which older Android
        // versions require for addFooterView.
        View footerView = listFooterType.inflate(R.layout.newfn_list_footer, null);
        footerView.setOnClickListener(new addFamilyNumOnClickListener());
        mFamilyNumList.addFooterView(footerView);

        mFamilyNumList.setAdapter(mNewFamilyNumAdapter);
        // Classifies each gesture from its down and up coordinates only. It returns false so the
        // ListView still scrolls and handles touches normally.
        mFamilyNumList.setOnTouchListener(new View.OnTouchListener() {
            float oldX = 0;
            float oldY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        oldX = event.getX();
                        oldY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float newX = event.getX();
                        float newY = event.getY();

                        // pointToPosition gives the adapter position under a point, or -1 when
                        // there is none. Requiring equal positions keeps a gesture to one row.
                        int downpos = ((ListView) v).pointToPosition((int) oldX, (int) oldY);
                        int uppos = ((ListView) v).pointToPosition((int) newX, (int) newY);

                        // Example: down at x=300, up at x=250 on row 2 gives 50 > 20, so row 2's
                        // flag turns true and all the others turn false. At most one row shows
                        // delete, and the break skips the tap check.
                        if (oldX - newX > 20 && downpos == uppos) {// swipe left: show the delete button of this item
                            for (int i = 0; i < familyList.size(); i++) {
                                if (i == downpos) {
                                    isDeleteState = true;
                                    dataMap.put(i, true);
                                } else {
                                    dataMap.put(i, false);
                                }
                            }
                            mNewFamilyNumAdapter.notifyDataSetChanged();
                            break;
                        }

                        // A tap needs exactly the same x, so any other horizontal movement does
                        // nothing. It first hides every delete button, then the presenter decides
                        // what the tapped row opens.
                        if (newX == oldX && downpos == uppos) {// tap: leave delete state and open the item
                            view = ((ListView) v).getChildAt(downpos);
                            if (isDeleteState) {
                                isDeleteState = false;
                                for (int i = 0; i < familyList.size(); i++) {
                                    dataMap.put(i, false);
                                }
                                mNewFamilyNumAdapter.notifyDataSetChanged();
                            }
                            settingCTTSPresenter.onFamilyItemClicked(downpos);
                        }
                        break;
                    default:
                        break;
                }

                // Never consumes the event, so the list's own touch handling still runs.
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
    public void notifyToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
        finish();
    }

    /**
     * Lets the user rename a friend entry. Input is limited to 20 characters on the foreign
     * version and 5 otherwise, and the field is prefilled with the current name or shows a hint.
     */
    @Override
    public void notifyShowFriendEditDlg(final NewFamilyNumData data) {
        final MyDialog mEditNameDialog = new MyDialog(this).createDialog(getString(R.string.friends_blu_hint));
        if (Utils.IS_FOREIGN_VERSION) {
            mEditNameDialog.setEditTextLenght(20);
        } else {
            mEditNameDialog.setEditTextLenght(5);
        }
        if (!TextUtils.isEmpty(data.name)) {
            mEditNameDialog.setEditText(data.name);
        } else {
            mEditNameDialog.setEditTextHint(getString(R.string.friends_blu_name_hint2));
        }
        mEditNameDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {
            private byte[] picBytes = null;

            @Override
            public void doOk() {
                // Dismisses only while the activity is alive and the dialog is showing.
                if (!isFinishing()) {
                    if (mEditNameDialog != null && mEditNameDialog.isShowing()) {
                        mEditNameDialog.dismiss();
                    }
                }
                // The name is trimmed. An empty result shows a toast and sends nothing.
                String strName = mEditNameDialog.getEditText().toString().trim();

                if (strName == null || strName == "" || strName.length() <= 0) {
                    Toast.makeText(SettingCTTSActivity.this, SettingCTTSActivity.this.getResources().getString(R.string.friends_blu_name_hint), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Despite the variable name, a true result from PersonNameRegExp is the accepted
                // case. It shows progress and sends the entry's id, friendImei and mobile with -1
                // as the third argument. A false result only shows a hint toast.
                boolean hasSpecial = RegExp.PersonNameRegExp(strName);
                if (!hasSpecial) {
                    Toast.makeText(SettingCTTSActivity.this, getString(com.teldalia.kt.R.string.position_editname_hint), Toast.LENGTH_SHORT).show();
                } else {
                    SettingCTTSActivity.this.showProgressDlg(getString(com.teldalia.kt.R.string.tips_network_waiting));
                    settingCTTSPresenter.sendUpdateTrackerBluFriend(data.id, data.friendImei, -1, strName, data.mobile);
                }
            }

            @Override
            public void doCancel() {
                if (!isFinishing()) {
                    if (mEditNameDialog != null && mEditNameDialog.isShowing()) {
                        mEditNameDialog.dismiss();
                    }
                }
            }
        });
        mEditNameDialog.show();
    }

    @Override
    public void notifyGo2AddContactsActivity(int pos) {
        // The row position travels as the "position" extra, which tells the editor which entry to
        // open.
        Intent intent = new Intent(this, ContactsOperateActivity.class);
        intent.putExtra("position", pos);
        startActivityForResult(intent, NEW_FAMILY_NUM);
    }

    @Override
    public void notifyAdapterDataChanged(List<NewFamilyNumData> list) {
        if (mNewFamilyNumAdapter != null) {
            mNewFamilyNumAdapter.setData(list);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for NEW_FAMILY_NUM reloads the numbers through the presenter. Any other
        // result leaves the list as it is.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case NEW_FAMILY_NUM:
                        settingCTTSPresenter.loadFamilyNumbers();
                        break;
                }
            default:
                break;
        }
    }

    /**
     * Compares only counts. Example: 5 loaded and 1 deleted gives 4 != 5, so this returns true. A
     * rename that keeps the count gives false.
     */
    public boolean isNeedSave() {
        return mNewFamilyNumAdapter.mNewFamilyList != null &&
                mNewFamilyNumAdapter.mNewFamilyList.size() != settingCTTSPresenter.getFamilyNumberCount();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            if (mNewFamilyNumAdapter.mNewFamilyList != null) {
                // Submits the adapter's current working list, which includes any local deletions.
                settingCTTSPresenter.saveFamilyNumbers(mNewFamilyNumAdapter.mNewFamilyList);
            }
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    /**
     * Asks for confirmation when isNeedSave reports a change; otherwise closes directly.
     */
    private void toBack() {
        if (isNeedSave()) {
            mEditHintDialog = new MyDialog(this).createDialog(
                    getString(com.teldalia.kt.R.string.dialog_title), getString(R.string.set_familynum_hint3));
            mEditHintDialog.setMyDialogListener(this);
            mEditHintDialog.show();
        } else finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The back key goes through the same check as the title back button. Other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            result = false;
        } else result = super.onKeyDown(keyCode, event);
        return result;
    }

    /**
     * Confirming the leave dialog closes the screen without calling save.
     */
    @Override
    public void doOk() {
        if (mEditHintDialog != null && mEditHintDialog.isShowing()) mEditHintDialog.dismiss();
        finish();
    }

    /**
     * Cancelling only closes the dialog and stays on the list.
     */
    @Override
    public void doCancel() {
        if (mEditHintDialog != null && mEditHintDialog.isShowing()) mEditHintDialog.dismiss();
    }

    /**
     * Row views cached in each recycled row's tag so findViewById runs once per row view.
     */
    static class ViewHolder {
        TextView TvItemNum;
        ImageView itemIcon;
        TextView itemIconNum;
        TextView TvItemName;
        RelativeLayout itemDelete;
        RelativeLayout itemGo2;
        ImageView itemType;
    }

    /**
     * Rows come only from mNewFamilyList. getItem returns null and getItemId returns 0, so every
     * lookup goes through the position.
     */
    public class NewFamilyNumAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;
        public List<NewFamilyNumData> mNewFamilyList = new ArrayList<NewFamilyNumData>();

        public NewFamilyNumAdapter(Context context) {
            mContext = context;
        }

        /**
         * Clears mNewFamilyList and then copies the argument into it, so the argument must not be
         * that same list. The delete handler passes a fresh copy. It also re-points familyList and
         * gives every row a false delete flag.
         */
        public void setData(List<NewFamilyNumData> list) {
            if (mNewFamilyList == null) mNewFamilyList = new ArrayList<NewFamilyNumData>();
            mNewFamilyList.clear();
            mNewFamilyList.addAll(list);
            familyList = new ArrayList<NewFamilyNumData>();
            familyList = mNewFamilyList;
            dataMap = new HashMap<Integer, Boolean>();

            for (int i = 0; i < familyList.size(); i++) {
                dataMap.put(i, false);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, otherwise the list size.
            return (mNewFamilyList != null && mNewFamilyList.size() > 0) ? mNewFamilyList.size() : 0;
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.new_familynum_list_item, null);
                viewHolder.TvItemNum = (TextView) view.findViewById(R.id.new_familynum_item_tv_num);
                viewHolder.itemIcon = (ImageView) view.findViewById(R.id.new_familynum_item_icon);
                viewHolder.itemIconNum = (TextView) view.findViewById(R.id.new_familynum_item_icon_num);
                viewHolder.TvItemName = (TextView) view.findViewById(R.id.new_familynum_item_name);
                viewHolder.itemDelete = (RelativeLayout) view.findViewById(R.id.new_familynum_item_delete);
                viewHolder.itemGo2 = (RelativeLayout) view.findViewById(R.id.goto_EditNum);
                viewHolder.itemType = (ImageView) view.findViewById(R.id.new_familynum_item_type);

                view.setTag(viewHolder);
            } else viewHolder = (ViewHolder) view.getTag();

            // The delete button replaces the index number and the edit arrow while this row's flag
            // is set.
            if (dataMap.get(position)) {
                viewHolder.itemDelete.setVisibility(View.VISIBLE);
                viewHolder.itemIconNum.setVisibility(View.GONE);
                viewHolder.itemGo2.setVisibility(View.GONE);
            } else {
                viewHolder.itemDelete.setVisibility(View.GONE);
                viewHolder.itemIconNum.setVisibility(View.VISIBLE);
                viewHolder.itemGo2.setVisibility(View.VISIBLE);
            }

            final NewFamilyNumData temp = mNewFamilyList.get(position);
            if (temp != null) {
                // Since && binds tighter than ||, the avatar URL is loaded when the avatar is
                // non-empty, or picId is -1, or source is 3. Otherwise picId indexes
                // RelationData.imageId1. Example: an empty avatar, picId 2 and source 1 give the
                // local image at index 2.
                if (!TextUtils.isEmpty(temp.avatar) && !temp.avatar.equals("") || temp.picId == -1 || temp.source == 3) {
                    Glide.with(SettingCTTSActivity.this).load(Utils.URL_PIC_DOWNLOAD + mNewFamilyList.get(position).avatar).placeholder(com.teldalia.kt.R.drawable.icon_new_fn0).error(com.teldalia.kt.R.drawable.icon_new_fn0).into(viewHolder.itemIcon);
                } else {
                    viewHolder.itemIcon.setImageResource(RelationData.imageId1[mNewFamilyList.get(position).picId]);
                }
            }

            // Deletion is local until Save. A friend row (source 3) also queues its friendImei
            // with the presenter. setData then renumbers the rows and hides every delete button.
            viewHolder.itemDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<NewFamilyNumData> tempList = new ArrayList<NewFamilyNumData>();
                    tempList.addAll(mNewFamilyList);

                    if (mNewFamilyList.get(position).source == 3){
                        settingCTTSPresenter.addPendingDeleteFriend(mNewFamilyList.get(position).friendImei);
                    }
                    tempList.remove(position);
                    setData(tempList);
                }
            });
            String familyNumber = mNewFamilyList.get(position).mobile;
            // With a short number the text reads mobile + "/" + label + ":" + familyMobile;
            // without one it is just the mobile.
            String familyShortPhone = !TextUtils.isEmpty(mNewFamilyList.get(position).familyMobile) ? familyNumber + "/" + mContext.getString(R.string.set_familynum_new_short_num) + ":" + mNewFamilyList.get(position).familyMobile : familyNumber;
            viewHolder.TvItemNum.setText(familyShortPhone);
            viewHolder.TvItemName.setText(mNewFamilyList.get(position).name);

            // Shows a 1-based index: position 0 displays "1".
            viewHolder.itemIconNum.setText(String.valueOf(position + 1));

            viewHolder.itemType.setVisibility(View.VISIBLE);

            // Source 1 shows the app-user icon, 2 the phone icon and 3 the friend icon. Other
            // values leave the image as it was.
            if (temp.source == 1) {//app user
                viewHolder.itemType.setImageResource(R.drawable.new_fn_type_app);
            } else if (temp.source == 2) {//sim phone
                viewHolder.itemType.setImageResource(R.drawable.new_fn_type_phone);
            } else if (temp.source == 3) {//friend
                viewHolder.itemType.setImageResource(R.drawable.new_fn_type_friend);
            }
            return view;
        }
    }

    /**
     * Footer click: any delete state is cleared first. At 60 or more entries it shows a limit
     * toast; otherwise it opens the editor without a "position" extra.
     */
    class addFamilyNumOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isDeleteState) {
                isDeleteState = false;
                for (int i = 0; i < familyList.size(); i++) {
                    dataMap.put(i, false);
                }
                mNewFamilyNumAdapter.notifyDataSetChanged();
            }
            if (mNewFamilyNumAdapter.mNewFamilyList != null &&
                    mNewFamilyNumAdapter.mNewFamilyList.size() >= 60) {
                Toast.makeText(SettingCTTSActivity.this, getString(com.teldalia.kt.R.string.set_familynum_hint),
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(SettingCTTSActivity.this, ContactsOperateActivity.class);
                startActivityForResult(intent, NEW_FAMILY_NUM);
            }
        }
    }
}
