/*
 * Shows the current wearer's saved locations as a list. Each row has an on/off switch, and an edit
 * mode shows a delete icon on every row. A footer row opens the screen for adding a location. The
 * activity only displays things: PositionToPresenter loads the data and drives the screen through
 * the IPositionToView callbacks, and clicks are passed back to the presenter. The presenter lives
 * from onCreate to onDestroy, and reload is called in both onCreate and onRestart, so the list is
 * refreshed after returning from another screen. The adapter keeps the list it was last given, and
 * switch or delete taps send that list and the row index to the presenter.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.LocationMark;
import com.teldalia.kt.loc.inf.IPositionToView;
import com.teldalia.kt.loc.presenter.PositionToPresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.FunUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PositionToActivity extends CustomTitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IPositionToView {
    /**
     * 地点列表
     */
    private ListView mPositionList;
    /**
     * Built in findView. Its rows come only from the list the presenter passes to
     * notifyAdapterDataChanged, and it draws nothing before that.
     */
    private MyPositionToAdapter mMyPositionToAdapter;
    /**
     * 地点列表为空提醒
     */
    private TextView mPositionHint;

    /**
     * Set to null in onDestroy, so it must not be used by any click or callback after that.
     */
    private PositionToPresenter positionToPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_list);

        // findView must run before reload so that the list, the hint and the adapter already exist
        // if the presenter calls back during reload.
        positionToPresenter = new PositionToPresenter(getApplicationContext(), this);

        findView();
        positionToPresenter.reload();
        // Adds this screen to the shared AppUtils.activityS list; onDestroy removes it again.
        AppUtils.activityS.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Umeng page name "CL" is started here and ended under the same name in onPause, so
        // each visible period is counted once.
        MobclickAgent.onPageStart("CL"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CL"); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released before the reference is dropped.
        positionToPresenter.onDestroy();
        positionToPresenter = null;
        AppUtils.activityS.remove(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs again whenever the screen comes back from the background, for example after
        // PositionToEditActivity closes, so saved changes appear.
        positionToPresenter.reload();
    }

    /**
     * Sets up the title bar: the left button goes back, and taps on the right text button go to
     * the presenter's onRightClick. That button starts with the edit label, and the presenter
     * changes its text later through updateRightViewText.
     */
    private void findView() {
        //显示页面标题
        setTitle(getString(com.teldalia.kt.R.string.position_list_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        // 添加右侧按钮
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.btn_edit));
        rightViewText.setOnClickListener(this);
        // 地点列表
        mPositionList = (ListView) findViewById(R.id.position_list);
        mPositionList.setOnItemClickListener(this);
        // 地点列表为空提醒
        mPositionHint = (TextView) findViewById(R.id.position_hint);
        mMyPositionToAdapter = new MyPositionToAdapter(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View footer = inflater.inflate(R.layout.quiettime_list_footer, null);
        footer.setOnClickListener(new addPositionOnClickListener());

        // The footer is added before setAdapter, which older ListView versions require. The footer
        // has its own click listener for adding a location.
        mPositionList.addFooterView(footer);
        mPositionList.setAdapter(mMyPositionToAdapter);
    }

    @Override
    public void notifyShowDialog(String text) {
        showProgressDlg(text);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String toast) {
        Toast.makeText(PositionToActivity.this, toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
    }

    @Override
    public void notifyStartActivity() {
        // Opens the edit screen with no extras. FLAG_ACTIVITY_CLEAR_TOP clears any screens above
        // an existing instance of that screen in the task.
        Intent intent = new Intent(this, PositionToEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void notify2PositionToEditActivity(String name, int position) {
        Intent intent = new Intent(this, PositionToEditActivity.class);
        // The edit screen receives the location name, its index in the list and fromPosition=true.
        intent.putExtra("name", name);
        intent.putExtra("position", position);
        intent.putExtra("fromPosition", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void updateRightViewText(String s) {
        rightViewText.setText(s);
    }

    @Override
    public void notifyAdapterDeleteShow(boolean flag) {
        // Passes the edit flag to the adapter, which redraws every row and shows or hides the
        // delete icons.
        mMyPositionToAdapter.setDeleteShow(flag);
    }

    @Override
    public void notifyRightViewVisible(int visibility) {
        rightViewText.setVisibility(visibility);
    }

    @Override
    public void notifyAdapterDataChanged(List<LocationMark> data) {
        mMyPositionToAdapter.setLocationMark(data);
    }

    @Override
    public void updatePositionUI(int listVisibility, int hintVisibility, String hint) {
        mPositionList.setVisibility(listVisibility);
        mPositionHint.setVisibility(hintVisibility);
        // The hint text is only replaced when the hint is shown, so a hidden hint keeps its
        // earlier text.
        if(hintVisibility == View.VISIBLE) {
            mPositionHint.setText(hint);
        }
    }

    @Override
    public void onClick(View v) {
        // The title bar button ids come from the shared com.teldalia.kt.R, not from this module's
        // R.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            positionToPresenter.onRightClick();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the left title button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Leaves delete mode, tells the presenter that editing is in progress, and opens the edit
     * screen with no extras, which is the way to add a new location.
     */
    class addPositionOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mMyPositionToAdapter.setDeleteShow(false);
            positionToPresenter.setEditing(true);
            Intent intent = new Intent(PositionToActivity.this, PositionToEditActivity.class);
            startActivity(intent);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    /**
     * 地点适配
     */
    class MyPositionToAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;
        /**
         * Starts as an empty list so getCount returns 0 before any data arrives. setLocationMark
         * replaces the reference, so the adapter then shares the list object the presenter passed
         * in.
         */
        private List<LocationMark> mLocMarks = new ArrayList<LocationMark>();
        /**
         * The last switch state sent to the presenter. One field is shared by all rows.
         */
        private boolean isON = true;
        /**
         * When true, getView shows a delete icon on every row.
         */
        private boolean mISEDIT;

        public MyPositionToAdapter(Context context) {
            super();
            this.mContext = context;
            this.notifyDataSetChanged();
        }

        public void setLocationMark(List<LocationMark> mLocationMarks) {
            this.mLocMarks = mLocationMarks;
            this.notifyDataSetChanged();
        }

        public void setDeleteShow(boolean flag) {
            this.mISEDIT = flag;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLocMarks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each call resets the delete icon and the second name line before applying the current
         * state, because a recycled row may still show state from another position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.position_item, null);
                holder.mPositionRL = (RelativeLayout) convertView.findViewById(R.id.position_item_rl);
                holder.itemPositionName = (TextView) convertView.findViewById(R.id.position_item_name);
                holder.itemPositionName2 = (TextView) convertView.findViewById(R.id.position_item_name2);
                holder.itemOn = (ImageView) convertView.findViewById(R.id.position_item_select);
                holder.itemDelete = (ImageView) convertView.findViewById(R.id.position_item_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemDelete.setVisibility(View.GONE);
            holder.mPositionRL.setVisibility(View.VISIBLE);
            holder.itemPositionName.setText(mLocMarks.get(position).name);
            holder.itemPositionName2.setVisibility(View.GONE);
            if (mISEDIT) {
                holder.itemDelete.setVisibility(View.VISIBLE);
                // The listener keeps this row's index and passes it, with the adapter's current
                // list, to markForDelete.
                holder.itemDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        positionToPresenter.markForDelete(mLocMarks, position);
                    }
                });
            }
            if (mLocMarks.get(position).enabled) {
                holder.itemOn.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
            } else {
                holder.itemOn.setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);
            }
            // A tap on an enabled row switches it off. On a disabled row, if the wearer's "locSwh"
            // parameter status is set, the row is switched on directly. Otherwise, if
            // FunUtils.isOpenFrequentlyPosition holds for the presenter's wearer, a confirm dialog
            // is shown first. In every other case the row is switched on directly. The icon
            // changes at once, before the presenter replies.
            holder.itemOn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The state is read from the list at tap time, not from the value that was
                    // bound when the row was drawn.
                    if (mLocMarks.get(position).enabled) {
                        holder.itemOn.setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);
                        isON = false;
                        positionToPresenter.updatePositionSwitch(mLocMarks, isON, position);
                    } else {
                        if (LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(LoveSdk.getLoveSdk().currentWearer.imei,
                                                                                      "locSwh")) {
                            holder.itemOn.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
                            isON = true;
                            positionToPresenter.updatePositionSwitch(mLocMarks, isON, position);
                        } else {

                            if (FunUtils.isOpenFrequentlyPosition(positionToPresenter.getWearer().imei)) {
                                // The location is switched on only if the user confirms. Cancel
                                // only closes the dialog.
                                final MyDialog dialog2 = new MyDialog(PositionToActivity.this).createDialog(
                                        getString(com.teldalia.kt.R.string.dialog_title),
                                        getString(R.string.position_setonhint));
                                dialog2.setMyDialogListener(new MyDialog.OnMyDialogListener() {
                                    @Override
                                    public void doOk() {
                                        dialog2.dismiss();
                                        holder.itemOn.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
                                        isON = true;
                                        // The confirmed path calls saveLocation, not the
                                        // updatePositionSwitch used by the other paths.
                                        positionToPresenter.saveLocation(mLocMarks, isON, position);
                                    }

                                    @Override
                                    public void doCancel() {
                                        dialog2.dismiss();
                                    }
                                });
                                dialog2.show();

                            } else {
                                holder.itemOn.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
                                isON = true;
                                positionToPresenter.updatePositionSwitch(mLocMarks, isON, position);
                                // Returning here skips the notifyDataSetChanged below, so this row
                                // keeps the "on" icon set just above.
                                return;
                            }

                        }
                    }
                    // Redraws every row from mLocMarks. The icon set above stays only if the row's
                    // enabled flag now matches it. On the dialog path this runs as soon as the
                    // dialog is shown, before the user answers.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's child views in its tag, so a reused row does not need another findViewById.
     */
    static class ViewHolder {
        RelativeLayout mPositionRL;
        TextView itemPositionName;
        TextView itemPositionName2;
        ImageView itemOn;
        ImageView itemDelete;
        ImageView itemSelect;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Delete mode is turned off before the presenter opens the row's edit screen, using the
        // tapped index.
        mMyPositionToAdapter.setDeleteShow(false);
        positionToPresenter.openEditLocation(position);
    }
}
