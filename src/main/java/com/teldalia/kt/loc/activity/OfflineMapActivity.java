/*
 * Lists offline map cities, each row with a button that starts, resumes or deletes a download, or
 * shows that a download is under way or waiting. On create the presenter prepares its data, hands
 * the visible city list back through notifyCreateAdapter and later through
 * notifyAdapterDataChanged, and receives every action taken from a row button. The title bar's
 * right button opens OfflineMapListActivity to pick another city, and that screen's result goes
 * straight to the presenter. Each row's button label, background and listener depend only on the
 * state number of that row's city.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.MapView;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IOfflineMapView;
import com.teldalia.kt.loc.presenter.OfflineMapPresenter;
import com.teldalia.kt.res.ConfirmDialog;

import java.util.List;
import java.util.Map;

/*Offline maps*/
public class OfflineMapActivity extends CustomTitleBarActivity implements View.OnClickListener, IOfflineMapView {

    private ListView mOffline_map_list;
    private OfflineMapAdapter mAdapter;
    private OfflineMapPresenter offlineMapPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_map);

        // Created first, since initData and locateWearers both run before the views are found.
        offlineMapPresenter = new OfflineMapPresenter(this.getApplicationContext(), this);
        offlineMapPresenter.initData();

        // a map view is constructed and discarded
        new MapView(this);
        // mOffline_map_list is only assigned by findView below, so a notifyCreateAdapter call
        // works only after that assignment.
        offlineMapPresenter.locateWearers();

        findView();
    }

    public void findView() {

        // Both title buttons are shown and both route to onClick; the right image is set to the
        // add-map icon.
        setTitle(R.string.offline_map);
        mLeftImageView.setVisibility(View.VISIBLE);
        mRightImageView.setVisibility(View.VISIBLE);
        mRightImageView.setImageResource(R.drawable.addmap);

        mLeftImageView.setOnClickListener(this);
        mRightImageView.setOnClickListener(this);

        mOffline_map_list = (ListView) findViewById(R.id.offline_map_list);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            this.finish();
        }
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightButton) {
            Intent i = new Intent(OfflineMapActivity.this, OfflineMapListActivity.class);
            // Request code 100; onActivityResult does not check it and passes every result on.
            startActivityForResult(i, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code and data reach the presenter; the picker sets 200 with a cityName
        // extra after a chosen download, and 300 when the user leaves without one.
        offlineMapPresenter.onActivityResult(resultCode, data);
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

    }

    @Override
    public void notifyCreateAdapter(List<Map<String, OfflineMapCity>> mVisibleOfflineMapCityList) {
        // Wraps the presenter's list in a new adapter; until this runs, notifyAdapterDataChanged
        // does nothing.
        mAdapter = new OfflineMapAdapter(mVisibleOfflineMapCityList);
        mOffline_map_list.setAdapter(mAdapter);
    }

    @Override
    public void notifyAdapterDataChanged(List<Map<String, OfflineMapCity>> mVisibleOfflineMapCityList) {
        if (mAdapter != null) {
            // Replaces the adapter's list and redraws it; updates that arrive before
            // notifyCreateAdapter are dropped.
            mAdapter.setInfo(mVisibleOfflineMapCityList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        offlineMapPresenter.release();
        offlineMapPresenter = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gives the presenter a chance to redraw the list whenever the screen comes back, for
        // example after the picker closes.
        offlineMapPresenter.refreshListIfReady();
    }

    /**
     * Each row is a map whose "city" key holds the OfflineMapCity shown; no other key is read.
     */
    class OfflineMapAdapter extends BaseAdapter {

        List<Map<String, OfflineMapCity>> list;

        public OfflineMapAdapter(List<Map<String, OfflineMapCity>> list) {
            this.list = list;
        }

        public void setInfo(List<Map<String, OfflineMapCity>> list) {
            this.list = list;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // The list must be non-null, since getCount calls size on it.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // The holder is final so the click listeners below can update this row's button.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(OfflineMapActivity.this).inflate(R.layout.layout_offlinemap_list_item, null);

                holder.city_name = (TextView) convertView.findViewById(R.id.offline_city_name);
                holder.download_btn = (Button) convertView.findViewById(R.id.offline_download_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only rows with a "city" entry get their text, button state and listener set.
            if (list.get(position).get("city") != null) {
                final String cityName = list.get(position).get("city").getCity();
                holder.city_name.setText(cityName);
                // download state codes as reported by the offline map SDK
                int state = list.get(position).get("city").getState();

                // State 7 shows the download label; a tap asks the presenter to start that city by
                // name and position, then marks the button as downloading and disables it. The
                // text is set after the presenter call, so if onMapSelected throws, the label
                // stays unchanged.
                if (state == 7) {
                    holder.download_btn.setEnabled(true);
                    holder.download_btn.setText(R.string.download);
                    holder.download_btn.setBackgroundResource(com.teldalia.kt.R.drawable.btn_blue_bg_n);
                    // A new listener is set on every bind, replacing the one left from the row
                    // this view showed before, so a tap uses this row's cityName and position.
                    holder.download_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                offlineMapPresenter.onMapSelected(cityName, position);
                                holder.download_btn.setText(R.string.is_download);
                                holder.download_btn.setEnabled(false);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (state == -1 || state == 3 || state == 101) {

                    holder.download_btn.setEnabled(true);
                    holder.download_btn.setText(R.string.continue_download);
                    holder.download_btn.setBackgroundResource(com.teldalia.kt.R.drawable.btn_blue_bg_n);

                    holder.download_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            holder.download_btn.setText(R.string.is_download);
                            holder.download_btn.setEnabled(false);
                            try {
                                offlineMapPresenter.refreshMineCity(cityName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (state == 4) {

                    // State 4 shows the completed label on the pressed background; a tap opens a
                    // confirmation, and only OK calls deleteCity with the name and position.
                    holder.download_btn.setEnabled(true);
                    holder.download_btn.setText(R.string.complete_download);
                    holder.download_btn.setBackgroundResource(R.drawable.btn_blue_bg_p);
                    holder.download_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            new ConfirmDialog(OfflineMapActivity.this).createDialog(
                                    getString(R.string.clear_map_hint),
                                    getString(com.teldalia.kt.R.string.dialog_title),
                                    new ConfirmDialog.OnBttonClick() {
                                        @Override
                                        public void clickOK() {
                                            offlineMapPresenter.deleteCity(cityName, position);
                                        }

                                        @Override
                                        public void clickcan() {
                                        }
                                    }).show();
                        }
                    });
                } else if (state == 1 || state == 0) {

                    // States 1 and 0 show the downloading label, and state 2 below shows the
                    // waiting label; both leave the button disabled, so a listener kept from a
                    // recycled row does not fire.
                    holder.download_btn.setEnabled(false);
                    holder.download_btn.setBackgroundResource(com.teldalia.kt.R.drawable.btn_blue_bg_n);
                    holder.download_btn.setText(R.string.is_download);

                } else if (state == 2) {
                    holder.download_btn.setEnabled(false);
                    holder.download_btn.setBackgroundResource(com.teldalia.kt.R.drawable.btn_blue_bg_n);
                    holder.download_btn.setText(R.string.wait_download);
                } else {
                    // Any other state shows the download label and puts the start behind a
                    // confirmation dialog.
                    holder.download_btn.setEnabled(true);
                    holder.download_btn.setText(R.string.download);
                    holder.download_btn.setBackgroundResource(com.teldalia.kt.R.drawable.btn_blue_bg_n);
                    holder.download_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            new ConfirmDialog(OfflineMapActivity.this).createDialog(getString(R.string.confirm_download),
                                    getString(com.teldalia.kt.R.string.dialog_title),
                                    new ConfirmDialog.OnBttonClick() {
                                        @Override
                                        public void clickOK() {
                                            // The label changes at once, but the button is
                                            // disabled only if both presenter calls succeed; if
                                            // either throws, the row stays tappable with the
                                            // downloading label.
                                            holder.download_btn.setText(R.string.is_download);
                                            try {
                                                offlineMapPresenter.refreshMineCity(cityName);
                                                offlineMapPresenter.recordDownloadCity(cityName);
                                                holder.download_btn.setEnabled(false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void clickcan() {
                                        }
                                    }).show();
                        }
                    });
                }
            }

            return convertView;
        }
    }

    /**
     * Holds a row's city name and button views, reused through the convert view's tag.
     */
    static class ViewHolder {
        TextView city_name;
        Button download_btn;
    }
}
