/*
 * Shows a list of apps that can be added and lets the user request adding one. onCreate builds an
 * AppAddPresenter, attaches an inner adapter to the list, shows a loading dialog and asks the
 * presenter to load. The presenter reports back through the IAppAddView callbacks, and
 * notifyDataSetChanged hands over the list that the adapter reads directly. Pressing the button on
 * a row whose label is not the installed text sends a one-entry JSON array to the presenter
 * through sendStorySet.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.APPData;
import com.teldalia.kt.loc.inf.IAppAddView;
import com.teldalia.kt.loc.presenter.AppAddPresenter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppAddActivity extends CustomTitleBarActivity implements IAppAddView {
    private ListView mAppListView;
    private APPAdapter mAdapter;
    /**
     * Shared with the inner adapter, which reads it directly; it is null until the first
     * notifyDataSetChanged, and getCount treats null as zero rows.
     */
    private List<APPData> mAppList;
    private AppAddPresenter appAddPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_add);
        // Created before initView and loadAppList because both the load request and the row button
        // clicks go through this presenter.
        appAddPresenter = new AppAddPresenter(getApplicationContext(), this);
        initView();

        // Shown before the request is made; it stays up until the presenter calls
        // notifyDismissDialog.
        showProgressDlg(getString(com.teldalia.kt.R.string.common_loading));
        appAddPresenter.loadAppList();
    }

    private void initView() {
        setTitle(getString(R.string.app_add));
        mAppListView = (ListView) findViewById(R.id.app_list);

        mAdapter = new APPAdapter(this);
        mAppListView.setAdapter(mAdapter);

        // Routes the back arrow to this activity's onClick, which finishes the screen.
        mLeftImageView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appAddPresenter.destroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        }
    }

    @Override
    public void notifyToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyShowDialog(String msg) {
        showProgressDlg(msg);
    }

    @Override
    public void notifyDataSetChanged(List<APPData> appDatas) {
        // Keeps the reference it is given rather than a copy; the adapter picks it up when it
        // redraws.
        mAppList = appDatas;
        mAdapter.notifyDataSetChanged();
    }

    public class APPAdapter extends BaseAdapter {
        public LayoutInflater mInflater;
        public Context mContext;

        public APPAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mAppList != null ? mAppList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                mInflater = LayoutInflater.from(mContext);
                convertView = mInflater.inflate(R.layout.layout_app_add_item, null);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.appName = (TextView) convertView.findViewById(R.id.app_name);
                holder.appOp = (TextView) convertView.findViewById(R.id.app_operation);
                holder.appInfo = (TextView) convertView.findViewById(R.id.app_info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final APPData data = mAppList.get(position);
            if (data != null) {
                holder.appName.setText(data.sm_name);
                holder.appInfo.setText(data.sm_intro);

                Glide.with(mContext).load(data.sm_picurl).into(holder.appIcon);

                // Only installed == 1 is shown as installed; any other value gets the add label
                // and the blue button background.
                if (data.installed == 1) {
                    holder.appOp.setText(R.string.app_installed);
                    holder.appOp.setBackgroundResource(R.drawable.btn_updata_gray_p);
                } else {
                    holder.appOp.setText(com.teldalia.kt.R.string.btn_add);
                    holder.appOp.setBackgroundResource(R.drawable.btn_blue_change);
                }

                // Captured as a final copy so the click listener can read the label of the row it
                // was bound to.
                final ViewHolder mHolder = holder;
                holder.appOp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The decision rests on the visible label, not on data.installed, so a row
                        // whose label reads the installed text does nothing on click; trim drops
                        // surrounding whitespace before the comparison.
                        String btn = mHolder.appOp.getText().toString().trim();
                        if (!btn.equals(getString(R.string.app_installed))) {
                            // Builds a one-element array holding one object with key n set to the
                            // package name, u set to sm_url, s set to 0 and t set to "2". If put
                            // throws, the exception is only printed, and the array is still sent
                            // in whatever state it reached.
                            JSONArray storyArray = new JSONArray();
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("n", data.packageName);
                                obj.put("u", data.sm_url);
                                obj.put("s", 0);
                                obj.put("t", "2");
                                storyArray.put(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            appAddPresenter.sendStorySet(storyArray);
                        }

                    }
                });
            }
            return convertView;
        }

    }

    /**
     * Holds a row's child views and is stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    public static class ViewHolder {
        public ImageView appIcon;
        public TextView appName, appOp, appInfo;
    }
}
