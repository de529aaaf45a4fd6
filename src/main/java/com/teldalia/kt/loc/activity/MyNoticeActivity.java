/*
 * Shows a paged list of notices and lets the user mark them read, or pick several in an edit mode
 * and delete them. All list state lives in MyNoticePresenter: the activity calls it on each user
 * action, and it calls back through the IMyNoticeView methods to show dialogs and toasts, add or
 * remove the footer, and refresh or replace the list. onCreate builds the presenter before
 * findView because the adapter is built over the presenter's notice list, then asks for the first
 * page. The title bar's right text works as a mode switch: its current label decides the action,
 * and the presenter relabels it through updateRightViewText. Rows read the presenter's edit mode
 * and selection each time they are drawn, so notifyAdapterFresh is enough to redraw them after a
 * mode change.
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
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.TrackerNoticeData;
import com.teldalia.kt.loc.inf.IMyNoticeView;
import com.teldalia.kt.loc.presenter.MyNoticePresenter;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyNoticeActivity extends CustomTitleBarActivity implements IMyNoticeView {

    /**
     * Holds the notice list and the edit-mode selection; destroy() is called on it in onDestroy,
     * and then the field is set to null.
     */
    private MyNoticePresenter myNoticePresenter;
    private ListView mMyList;
    private MyAdapter mMyAdapter;
    /**
     * Load-more row, inflated once in findView and shown or hidden as the ListView footer through
     * notifyAddFooterView and notifyRemoveFooterView; a tap on it loads the next page.
     */
    private View mFooterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynotice);
        // The presenter gets the application context and this activity as its view; it must exist
        // before findView, which reads its notice list.
        myNoticePresenter = new MyNoticePresenter(this.getApplicationContext(), this);
        setTitle(com.teldalia.kt.R.string.my_notice);
        findView();
        // Offset 0 requests the first page; later pages use the current list size as the offset.
        myNoticePresenter.loadPage(0);
    }

    private void findView() {
        mMyList = (ListView) findViewById(R.id.notice_list);
        // The adapter starts with the list returned by getNotices; notifyAdapterDataChanged can
        // later replace it with another list.
        mMyAdapter = new MyAdapter(MyNoticeActivity.this, myNoticePresenter.getNotices());
        mMyList.setAdapter(mMyAdapter);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it is attached later through addFooterView, and only
        // when the presenter calls notifyAddFooterView.
        mFooterView = inflater.inflate(R.layout.layout_load_more, null);

        rightViewText.setText(com.teldalia.kt.R.string.btn_read);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label picks the action: while it shows the read string the click goes to
                // observeChanges, and once the presenter has switched it to the delete string the
                // click deletes the selected notices; any other label does nothing.
                if (rightViewText.getText().equals(getString(com.teldalia.kt.R.string.btn_read))) {
                    myNoticePresenter.observeChanges();
                    return;
                }

                if (rightViewText.getText().equals(getString(com.teldalia.kt.R.string.btn_del))) {
                    myNoticePresenter.deleteSelected();
                }
            }
        });
        mLeftImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current list size is the offset of the next page, e.g. with 20 notices
                // loaded the request starts at 20.
                myNoticePresenter.loadPage(myNoticePresenter.getNotices().size());
            }
        });

        mMyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is passed on as is; the list has no header, so it equals the
                // index in the notice list.
                myNoticePresenter.onItemClick(position);
            }
        });

        mMyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press only enters edit mode; returning true consumes the event, even when
                // edit mode is already on.
                if (!myNoticePresenter.isEditMode()) {
                    myNoticePresenter.enterEditMode();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A true result from exitEditMode consumes Back so the activity stays open; otherwise
            // the default Back handling finishes it.
            if (myNoticePresenter.exitEditMode()) {
                // 退出编辑模式
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Presenter cleanup runs before the reference is dropped, and any progress dialog still
        // showing is dismissed with the activity.
        myNoticePresenter.destroy();
        myNoticePresenter = null;
        dismissProgressDlg();
    }

    /**
     * Draws one row per notice in the list it holds; getItem returns null and getItemId returns 0,
     * so the listeners work from the position alone.
     */
    class MyAdapter extends BaseAdapter {
        // 上下文
        private Context mContext;
        private List<TrackerNoticeData> list = new ArrayList<TrackerNoticeData>();

        private LayoutInflater inflater;

        public MyAdapter(Context mContext, List<TrackerNoticeData> list) {
            super();
            this.mContext = mContext;
            this.list = list;
        }

        /**
         * Replaces the whole list and redraws; the presenter reaches it through
         * notifyAdapterDataChanged.
         */
        public void setData(List<TrackerNoticeData> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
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
            // A recycled row brings its ViewHolder in the view tag; a new row is inflated and its
            // child views are cached in a new holder.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // 获取布局填充器
                inflater = LayoutInflater.from(mContext);
                // 填充布局
                convertView = inflater.inflate(R.layout.layout_notice_item, null);
                holder.titleTv = (TextView) convertView.findViewById(R.id.notice_item_title);
                holder.contentTv = (TextView) convertView.findViewById(R.id.notice_item_content);
                holder.timeTv = (TextView) convertView.findViewById(R.id.notice_item_time);
                holder.checkBtn = (ImageView) convertView.findViewById(R.id.notice_item_check);
                holder.moreIcon = (ImageView) convertView.findViewById(R.id.notice_item_arrow);
                holder.unreadIcon = (ImageView) convertView.findViewById(R.id.notice_item_unread);
                holder.line = convertView.findViewById(R.id.getmore2_item_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                final TrackerNoticeData data = list.get(position);

                // Each bind resets the check image first, because a recycled row still shows the
                // state of the notice it last held.
                holder.checkBtn.setImageResource(com.teldalia.kt.R.drawable.btn_unchecked);
                if (myNoticePresenter.isEditMode()) {
                    holder.checkBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBtn.setVisibility(View.GONE);
                }

                // The arrow shows only when both coordinates are non-zero, so a notice with
                // latitude 0.0 or longitude 0.0 counts as having no position; INVISIBLE keeps the
                // arrow's space in the row.
                if(data.latitude!=0.0&&data.longitude!=0.0){
                    holder.moreIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.moreIcon.setVisibility(View.INVISIBLE);
                }
                // Outside edit mode an unread value of 0 shows the unread mark; in edit mode the
                // mark is always hidden and the check image follows the presenter's selection.
                if (!myNoticePresenter.isEditMode()) {
                    if (data.unread == 0) {
                        holder.unreadIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.unreadIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.unreadIcon.setVisibility(View.GONE);
                    if (myNoticePresenter.getSelectedNotices().contains(data)) {
                        holder.checkBtn.setImageResource(com.teldalia.kt.R.drawable.btn_checked);
                    } else {
                        holder.checkBtn.setImageResource(com.teldalia.kt.R.drawable.btn_unchecked);
                    }
                }
                // A final copy lets the click listener change this row's check image.
                final ViewHolder holder_f = holder;
                // A new listener is set on each bind so it refers to the notice now shown in a
                // recycled row; taps outside edit mode are ignored.
                holder.checkBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!myNoticePresenter.isEditMode()) {
                            return;
                        }

                        // Toggling goes through the presenter's selection, and the check image is
                        // changed here directly instead of redrawing the whole list.
                        if (myNoticePresenter.getSelectedNotices().contains(data)) {
                            myNoticePresenter.deselectNotice(data);
                            holder_f.checkBtn.setImageResource(com.teldalia.kt.R.drawable.btn_unchecked);
                        } else {
                            myNoticePresenter.selectNotice(data);
                            holder_f.checkBtn.setImageResource(com.teldalia.kt.R.drawable.btn_checked);
                        }
                    }
                });

                holder.titleTv.setText(data.functionName);
                holder.contentTv.setText(data.content);
                holder.timeTv.setText(Utils.getTimeFromSec(data.operationTime));

            } catch (Exception e) {
                e.getCause();
            }
            return convertView;
        }
    }

    static class ViewHolder {
        TextView titleTv;
        TextView contentTv; // 设备:内容
        TextView timeTv; // 时间
        ImageView checkBtn;// 选择框
        ImageView moreIcon;
        ImageView unreadIcon;
        View line;
    }

    //-------------------------------------------------------
    //IMyNoticeView接口实现
    //--------------------------------------------------------
    @Override
    public void notifyShowDialog(String message) {
        showProgressDlg(message);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void notifyToBack() {

    }

    @Override
    public void updateRightViewText(String text) {
        rightViewText.setText(text);
    }

    @Override
    public void notifyAddFooterView() {
        // The footer count guard makes repeated calls add the footer only once.
        if (mMyList.getFooterViewsCount() == 0) {
            mMyList.addFooterView(mFooterView);
        }
    }

    @Override
    public void notifyRemoveFooterView() {
        // Removes only when a footer is present, so a second call does nothing.
        if (mMyList.getFooterViewsCount() > 0) {
            mMyList.removeFooterView(mFooterView);
        }
    }

    @Override
    public void notifyAdapterDataChanged(List<TrackerNoticeData> notices) {
        mMyAdapter.setData(notices);
    }

    @Override
    public void notifyAdapterFresh() {
        // The null check covers calls that come before findView has built the adapter.
        if (mMyAdapter != null) {
            mMyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyGo2CommonGMapActivity(double sourcelat, double sourcelon, String address, boolean isNotice,
            String imei) {
        // Coordinates go under "latitude" and "longitude", the address under "title" and the imei
        // argument under "address"; the alert map method below uses "lat" and "lon", so key names
        // differ per target screen.
        Intent intent = new Intent(this, CommonGMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", sourcelat);
        bundle.putDouble("longitude", sourcelon);
        bundle.putString("title", address);
        bundle.putBoolean("isnotice", isNotice);
        bundle.putString("address", imei);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    @Override
    public void notifyGo2AlertAmapActivity(double sourcelat, double sourcelon, String address, boolean isNotice,
            String imei) {
        // Same extras as the map screen above, except that the coordinates use the keys "lat" and
        // "lon".
        Intent intent = new Intent(this, NewLocationAlertAmapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", sourcelat);
        bundle.putDouble("lon", sourcelon);
        bundle.putString("title", address);
        bundle.putBoolean("isnotice", isNotice);
        bundle.putString("address", imei);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    @Override
    public void notifyToQueryCharge(String message) {
        // The string passed in is sent as the "imei" extra.
        Intent intent = new Intent(this, QueryChargeActivity.class);
        intent.putExtra("imei", message);
        startActivity(intent);
    }

}
