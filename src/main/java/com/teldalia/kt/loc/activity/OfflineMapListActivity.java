/*
 * Shows every offline map city, grouped by province in an expandable list, and returns the city
 * the user chooses to download. The presenter loads the groups and hands back the province list
 * together with a map of city lists that is read by group index. It also keeps the expanded flag
 * for each group and decides what a child tap does. A tap can lead to a confirmation dialog whose
 * OK asks the presenter to download the city; notifyToBack then finishes with result 200 and the
 * city name, while the back button and onDestroy set result 300.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IOfflineMapListView;
import com.teldalia.kt.loc.presenter.OfflineMapListPresenter;
import com.teldalia.kt.res.ConfirmDialog;

import java.util.HashMap;
import java.util.List;

public class OfflineMapListActivity extends CustomTitleBarActivity implements View.OnClickListener, IOfflineMapListView {

    private ExpandableListView mExpandableListView;
    private ExpandableAdapter adapter;
    private OfflineMapListPresenter offlineMapListPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offlinemaplist);

        // Built before findView, whose list listeners read and write its expanded flags.
        offlineMapListPresenter = new OfflineMapListPresenter(this.getApplicationContext(), this);

        findView();
        // Runs after findView, so mExpandableListView exists when notifyCreateAdapter sets the
        // adapter.
        offlineMapListPresenter.loadGroups();
    }

    private void findView() {
        setTitle(R.string.offline_map_list);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        mExpandableListView = (ExpandableListView) findViewById(R.id.ex_list);
        mExpandableListView.setVerticalScrollBarEnabled(true);
        // Removes the built-in indicator; getGroupView draws its own arrow from the expanded
        // flags.
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // The flags array is indexed by group position, so it needs at least one entry per
                // province.
                offlineMapListPresenter.getExpandedFlags()[groupPosition] = false;
            }
        });
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                offlineMapListPresenter.getExpandedFlags()[groupPosition] = true;
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returns false, reporting the click as not consumed by this listener.
                offlineMapListPresenter.onChildClicked(groupPosition, childPosition);
                return false;
            }
        });

    }

    @Override
    public void notifyCreateAdapter(List<OfflineMapProvince> provinceList, HashMap<Object, List<OfflineMapCity>> cityMap) {
        adapter = new ExpandableAdapter(provinceList, cityMap);
        mExpandableListView.setAdapter(adapter);
    }

    @Override
    public void notifyShowConfirmDialog(final String cityName) {
        // OK asks the presenter to download this city; cancel does nothing.
        new ConfirmDialog(this).createDialog(
                getString(R.string.confirm_download),
                getString(com.teldalia.kt.R.string.dialog_title),
                new ConfirmDialog.OnBttonClick() {
                    @Override
                    public void clickOK() {
                        offlineMapListPresenter.downloadCity(cityName);
                    }

                    @Override
                    public void clickcan() {
                    }
                }).show();
    }

    @Override
    public void notifyShowDialog(String msg) {
        showProgressDlg(msg);
    }

    @Override
    public void notifyDismissDialog() {

    }

    @Override
    public void notifyToast(String msg) {

    }

    @Override
    public void notifyToBack(String cityName) {
        // Result 200 carries the chosen city in the "cityName" extra, which OfflineMapActivity
        // forwards to its presenter.
        Intent i = new Intent();
        i.putExtra("cityName", cityName);
        setResult(200, i);
        dismissProgressDlg();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            // 300 marks leaving without a choice.
            setResult(300);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter from this view before dropping the reference.
        offlineMapListPresenter.detach();
        offlineMapListPresenter = null;
        setResult(300);
    }

    /**
     * All city data displayed
     */
    public class ExpandableAdapter extends BaseExpandableListAdapter {

        List<OfflineMapProvince> mProvinceList;
        /**
         * Keys are declared as Object, but lookups pass an int group position that boxes to
         * Integer, so the map must be keyed by Integer indexes in the same order as mProvinceList.
         */
        HashMap<Object, List<OfflineMapCity>> mCityMap;

        public ExpandableAdapter(List<OfflineMapProvince> provinceList, HashMap<Object, List<OfflineMapCity>> cityMap) {
            mProvinceList = provinceList;
            mCityMap = cityMap;
        }

        @Override
        public int getGroupCount() {
            return mProvinceList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group index needs a list in the map, because size is called directly on the
            // lookup result.
            return mCityMap.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mProvinceList.get(groupPosition).getProvinceName();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mCityMap.get(groupPosition).get(childPosition).getCity();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain group and child positions, reported as stable.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflates with the base context and no parent; a recycled view is reused as it
                // is, and only its text and arrow are reset.
                convertView = RelativeLayout.inflate(getBaseContext(),
                        R.layout.offlinemap_group, null);
            }

            TextView groupText = (TextView) convertView.findViewById(R.id.group_text);
            ImageView groupImage = (ImageView) convertView.findViewById(R.id.group_image);
            groupText.setText(mProvinceList.get(groupPosition).getProvinceName());
            // The arrow comes from the presenter's flags rather than isExpanded: down for expanded
            // groups, right otherwise.
            if (offlineMapListPresenter.getExpandedFlags()[groupPosition]) {
                groupImage.setImageDrawable(getResources().getDrawable(R.drawable.downarrow));
            } else {
                groupImage.setImageDrawable(getResources().getDrawable(R.drawable.rightarrow));
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = RelativeLayout.inflate(getBaseContext(), R.layout.offlinemap_child, null);

            }
            // A new holder looks up the three views on every call; nothing is stored in the view's
            // tag.
            ViewHolder holder = new ViewHolder(convertView);
            holder.cityName.setText(mCityMap.get(groupPosition).get(childPosition).getCity());
            long size = mCityMap.get(groupPosition).get(childPosition).getSize();
            final float BYTE_UNIT = 1048576.0f;

            // Converts bytes to megabytes with two decimals: 1234567 bytes / 1048576 = 1.1774,
            // times 100 rounds to 118, and dividing by 100 gives 1.18, shown as "1.18MB".
            double sizeMb = Math.round(size / BYTE_UNIT * 100.0) / 100.0;
            holder.citySize.setText(sizeMb + "MB");

            // download state codes as reported by the offline map SDK
            int state = mCityMap.get(groupPosition).get(childPosition).getState();
            // The same state numbers map to the same labels as the buttons in OfflineMapActivity;
            // any state not listed falls back to the download label.
            switch (state) {
                case 4:
                    holder.cityDown.setText(R.string.complete_download);
                    break;
                case 0:
                case 1:
                    holder.cityDown.setText(R.string.is_download);
                    break;
                case -1:
                case 3:
                case 101:
                    holder.cityDown.setText(R.string.continue_download);
                    break;
                case 7:
                    holder.cityDown.setText(R.string.download);
                    break;
                case 2:
                    holder.cityDown.setText(R.string.wait_download);
                    break;
                default:
                    holder.cityDown.setText(R.string.download);
                    break;
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Built from a child row view, with each field bound to one of that row's text views.
         */
        class ViewHolder {

            TextView cityName;
            TextView cityDown;
            TextView citySize;

            public ViewHolder(View v) {
                cityName = (TextView) v.findViewById(R.id.city_name);
                cityDown = (TextView) v.findViewById(R.id.city_down);
                citySize = (TextView) v.findViewById(R.id.city_size);
            }

        }
    }
}
