/*
 * Shows the wearers available for management in a list and routes taps either to adding a wearer
 * or to a wearer's detail screen. The activity builds its views first, then a presenter loads and
 * queries wearer data and calls back through the view interface to fill the adapter, show or
 * dismiss the progress dialog, show toasts and reveal the list. Wearer names come from the
 * presenter's list, while row photos come from the head image map held by LoveSdk. The activity
 * also registers itself in AppUtils.activityS from creation until destruction.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IObjectManagementView;
import com.teldalia.kt.loc.presenter.ObjectManagementPresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.CustomProgressDialog;
import com.teldalia.kt.res.RoundBGRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ObjectManagementActivity extends CustomTitleBarActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, IObjectManagementView {

    private ListView mobjectList;
    private TextView mobjectHint;
    private ObjectManagementAdapter mObjectManagementAdapter;
    private CustomProgressDialog dialog;
    private ObjectManagementPresenter objectManagementPresenter;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_objectmanage);

        // Built before findView, because findView calls loadWearers on it.
        objectManagementPresenter = new ObjectManagementPresenter(this.getApplicationContext(), this);

        findView();

        // Runs after findView, so the adapter is already attached when the presenter reports data
        // back.
        objectManagementPresenter.queryWearers();
        AppUtils.activityS.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a null or empty wearer list in LoveSdk there is nothing to manage, so the screen
        // closes; the page-start event is still recorded on this pass.
        if (LoveSdk.getLoveSdk().getWearers() == null || LoveSdk.getLoveSdk().getWearers().size() < 1) {
            finish();
        }
        MobclickAgent.onPageStart("TM");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TM");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that is still showing before the window goes away.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // The presenter is released and the field nulled; onRestart checks for null before using
        // it.
        objectManagementPresenter.release();
        objectManagementPresenter = null;
        AppUtils.activityS.remove(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-queries each time the activity comes back from being stopped, for example on
        // returning from the add or detail screen.
        if (objectManagementPresenter != null) {
            objectManagementPresenter.queryWearers();
        }
    }

    /**
     * init activity views and data
     */
    private void findView() {
        setTitle(getString(R.string.objmanage_title));
        // The left title button closes the screen and the right one starts adding a wearer; both
        // are handled in onClick.
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        setRightButton(this);
        mRightImageView.setImageResource(R.drawable.btn_shebei__tianjia_n);
        mobjectList = (ListView) findViewById(R.id.object_list);
        mobjectHint = (TextView) findViewById(R.id.object_hint);
        mobjectList.setOnItemClickListener(this);
        mObjectManagementAdapter = new ObjectManagementAdapter(this);
        mobjectList.setAdapter(mObjectManagementAdapter);
        // Called last, once the adapter is attached to the list, so data the presenter passes back
        // has somewhere to go.
        objectManagementPresenter.loadWearers();
    }

    @Override
    public void notifyManagerAdapterDataChanged(List<Wearer> wearerList) {
        // The adapter keeps the given list itself and calls size on it, so the presenter must pass
        // a non-null list.
        mObjectManagementAdapter.setData(wearerList);
    }

    @Override
    public void notifyShowCustomProgressDialog() {
        // Each call builds a new dialog and replaces the field, so later dismissal acts on the
        // most recent one.
        dialog = new CustomProgressDialog(this).createDialog(com.teldalia.kt.R.drawable.refresh_normal).setMessage(getString(R.string.adding_child));
        dialog.show();
    }

    @Override
    public void notifyToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyDismissDialog() {
        // Skipped while finishing, since onDestroy dismisses and clears the dialog itself.
        if (!isFinishing() && dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    @Override
    public void updateObjectUI() {
        // Hides the hint text and shows the list in its place.
        mobjectHint.setVisibility(View.GONE);
        mobjectList.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyStartActivity() {
        intent = new Intent(ObjectManagementActivity.this, ScanCodeAddActivity.class);
        // With CLEAR_TOP, an existing ScanCodeAddActivity in the task is brought to the front and
        // the activities above it are closed, instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The two title bar ids come from the shared com.teldalia.kt resource package, not from
        // this module's R.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        }
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightButton) {
            objectManagementPresenter.startAddWearer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent(this, ChildMessageActivity.class);
        // Only the list position is passed, so it picks the right wearer only while both screens
        // use the same list order.
        intent.putExtra("position", position);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Caches a row's name and photo views on the row's view tag.
     */
    static class ViewHolder {
        TextView itemName;
        RoundBGRelativeLayout itemPhoto;
    }

    class ObjectManagementAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Starts empty so getCount returns zero before the first setData.
         */
        private List<Wearer> wearers = new ArrayList<Wearer>();
        private LayoutInflater inflater;

        public ObjectManagementAdapter(Context context) {
            mContext = context;
        }

        public void setData(List<Wearer> objectLists) {
            this.wearers = objectLists;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return wearers.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is filled only for newly inflated rows; recycled rows swap it for the
            // holder stored in their tag.
            ViewHolder holder = new ViewHolder();
            if (null == convertView) {
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.object_item, null);
                holder.itemName = (TextView) convertView.findViewById(R.id.object_item_name);
                holder.itemPhoto = (RoundBGRelativeLayout) convertView.findViewById(R.id.object_item_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemName.setText(wearers.get(position).getWearerName());
            Bitmap bitmap = null;
            // Any exception from the lookup is swallowed and leaves bitmap null, which falls
            // through to the default image below.
            try {
                bitmap = LoveSdk.mHeadImgMap.get(wearers.get(position).getWearerId());
            } catch (Exception e) {
            }
            // Rows with no cached head image for the wearer id show the default drawable.
            if (bitmap != null) {
                holder.itemPhoto.setBGBitmap(bitmap);
            } else {
                holder.itemPhoto.setBGResource(com.teldalia.kt.R.drawable.default_img);
            }
            return convertView;
        }

    }
}
