/*
 * Shows a device's location settings menu as a list and routes the user's choices through a
 * presenter. The activity implements the presenter's view callbacks: the presenter supplies the
 * menu rows through notifyCreateAdapter, supplies the wearer's parameters through
 * notifyAdapterDataChanged, and in reply to row clicks picks which settings screen to open through
 * the notifyGo2 methods. Rows are identified by their displayed text rather than by position. The
 * inner adapter draws each row's switch image or subtitle from the wearer's parameters, the SDK
 * state and shared preferences, keyed by the wearer's imei.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.IPositionSettingView;
import com.teldalia.kt.loc.presenter.PositionSettingPresenter;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PositionSettingActivity extends CustomTitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IPositionSettingView {

    /**
     * The list of menu rows; it gets its adapter only once the presenter calls
     * notifyCreateAdapter.
     */
    private ListView local_set_list;
    /**
     * Reused by every notifyGo2 method for the intent it is starting, so it holds only the most
     * recent one.
     */
    private Intent mIntent;
    /**
     * Created in onCreate, then released and set to null in onDestroy.
     */
    private PositionSettingPresenter positionSettingPresenter;
    /**
     * Null until the presenter calls notifyCreateAdapter.
     */
    private LocalSetAdapter localSetAdapter;
    /**
     * Set by the switch click in the adapter to "0" when SMS location is already enabled and to
     * "1" when it is not, then handed to the presenter.
     */
    private String sms_location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_setting);
        // The presenter gets the application context rather than the activity, plus this class's
        // name and this activity as its view.
        positionSettingPresenter = new PositionSettingPresenter(getApplicationContext(), this.getClass().getName(), this);
        // local_set_list must be found before loadMenuItems, because the presenter hands the rows
        // back through notifyCreateAdapter, which sets the adapter on that list.
        findView();

        positionSettingPresenter.loadMenuItems();
    }

    private void findView() {
        this.centerView.setText(com.teldalia.kt.R.string.position_setting);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        local_set_list = (ListView) findViewById(R.id.local_set_list);
        local_set_list.setOnItemClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On return from a settings screen, the presenter reloads the wearer's parameters so the
        // row subtitles show any change made there.
        positionSettingPresenter.refreshWearerParas();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code and result are ignored; the rows are simply redrawn, so the
        // photo-location and city subtitles re-read their shared preferences.
        localSetAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row is identified by its trimmed label text, so the presenter must match
        // against the same localized strings.
        String name = ((TextView) view.findViewById(R.id.getmore3_item_name)).getText().toString().trim();

        positionSettingPresenter.handleItemClick(name);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    private void toBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any progress dialog still showing is dismissed so that it does not outlive the activity.
        dismissProgressDlg();

        positionSettingPresenter.release();


        // The reference is dropped after release; the callbacks still reach the presenter through
        // this field.
        positionSettingPresenter = null;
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
    public void notifyShowMyDialog(final String sms_location, final View v) {
        // The parameter sms_location hides the field of the same name, so the value sent on OK is
        // the one passed to this method. The parameter v must be an ImageView, because both dialog
        // buttons cast it to set the switch image.
        final MyDialog mDialog = new MyDialog(PositionSettingActivity.this).createDialog(getString(com.teldalia.kt.R.string.dialog_title), getString(com.teldalia.kt.loc.R.string.setting_smsloc_hint));
        mDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {

            @Override
            public void doOk() {
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();

                ((ImageView) v).setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
                showProgressDlg(getString(com.teldalia.kt.R.string.tips_network_waiting));
                positionSettingPresenter.sendSmsLocSetting(sms_location);
            }

            @Override
            public void doCancel() {
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();

                ((ImageView) v).setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);
            }
        });
        mDialog.show();
    }

    @Override
    public void notifyGo2PhotoLocActivity() {
        this.mIntent = new Intent(this, PhotoLocActivity.class);
        // Started for a result with request code 100 so that onActivityResult redraws the rows,
        // including the photo-location subtitle, when this screen closes.
        startActivityForResult(mIntent, 100);
    }

    @Override
    public void notifyGo2CommonGMapActivity() {
        this.mIntent = new Intent(this, CommonGMapActivity.class);
        mIntent.putExtra("title", this.getResources().getString(com.teldalia.kt.R.string.setting_gohome));
        // The title extra and the isHomeKey flag are passed to the map screen.
        mIntent.putExtra("isHomeKey", true);
        startActivity(mIntent);
    }

    @Override
    public void notifyGo2LocationAlertAmapActivity() {
        this.mIntent = new Intent(this, LocationAlertAmapActivity.class);
        mIntent.putExtra("ISGOHOME", true);
        startActivity(mIntent);
    }

    @Override
    public void notifyGo2SettingAreaActivity(boolean isGoogleMap) {
        // The flag chooses between the Google Maps and non-Google versions of the area settings
        // screen.
        this.mIntent = new Intent(this, isGoogleMap ? SettingAreaGMapActivity.class : SettingAreaActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void notifyGo2PositionToActivity() {
        this.mIntent = new Intent(this, PositionToActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void notifyGo2SettingLoctionModeActivity() {
        this.mIntent = new Intent(this, SettingLoctionModeActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void notifyGo2SettingLocationTimeActivity() {
        this.mIntent = new Intent(this, SettingLocationTimeActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void notifyGo2CitySetActivity() {
        this.mIntent = new Intent(this, CitySetActivity.class);
        // Request code 109; on return, onActivityResult redraws the rows so the city subtitle is
        // read again.
        startActivityForResult(mIntent, 109);
    }

    @Override
    public void notifyGo2HistoryActivity() {
        boolean isGoogleMap = false;
        // With the foreign-version flag set, history needs Google Play services. If they are
        // missing, a toast is shown and nothing is started. Without the flag, the non-Google
        // history screen is always used.
        if (Utils.IS_FOREIGN_VERSION) {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplication()) == ConnectionResult.SUCCESS) {
                isGoogleMap = true;
            } else {
                Toast.makeText(this, getString(R.string.map_no_google_hint), Toast.LENGTH_LONG).show();
                return;
            }
        }
        startActivity(new Intent(this, isGoogleMap ? HistoryLocationGMapActivity.class : HistoryLocationActivity.class));
    }

    @Override
    public void notifyAdapterDataChanged(List<WearerPara> wearerParas) {
        localSetAdapter.setData(wearerParas);
    }

    @Override
    public void notifyCreateAdapter(List<GetMoreData> items) {
        // A new adapter is built each time, so any wearer parameters set on the previous adapter
        // are not carried over.
        localSetAdapter = new LocalSetAdapter(this, items);
        local_set_list.setAdapter(localSetAdapter);
    }

    /**
     * Caches a row's four child views in the view's tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView getmore3_item_name;
        TextView getmore3_item_name2;
        ImageView getmore3_item_icon;
        ImageView getmore3_item_arrow;
    }

    /**
     * An inner, non-static class, so it can reach the activity's getString, its presenter and its
     * sms_location field.
     */
    class LocalSetAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<GetMoreData> itemList = new ArrayList<GetMoreData>();
        private Context mContext;
        /**
         * Starts empty, so until setData is called the location-type and location-time rows have
         * no subtitle.
         */
        private List<WearerPara> wearerParas = new ArrayList<WearerPara>();

        public LocalSetAdapter(Context context, List<GetMoreData> itemList) {
            this.mContext = context;
            this.itemList = itemList;
        }

        /**
         * Replaces the rows and redraws the list.
         */
        public void setItemData(final List<GetMoreData> list) {
            itemList = list;
            notifyDataSetChanged();
        }

        /**
         * Replaces the parameters that feed the location-type and location-time subtitles, then
         * redraws the list.
         */
        public void setData(List<WearerPara> wearerParas) {
            this.wearerParas = wearerParas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.layout_getmore3, null);
                holder.getmore3_item_name = (TextView) convertView.findViewById(R.id.getmore3_item_name);
                holder.getmore3_item_name2 = (TextView) convertView.findViewById(R.id.getmore3_item_name2);
                holder.getmore3_item_icon = (ImageView) convertView.findViewById(R.id.getmore3_item_icon);
                holder.getmore3_item_arrow = (ImageView) convertView.findViewById(R.id.getmore3_item_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.getmore3_item_name.setText(itemList.get(position).nameId);
            holder.getmore3_item_icon.setImageResource(itemList.get(position).iconId);
            holder.getmore3_item_arrow.setImageResource(itemList.get(position).arrowId);
            // The subtitle is cleared before the per-row branches, so a recycled view never shows
            // another row's subtitle.
            holder.getmore3_item_name2.setText("");

            // A new listener is set on each bind. It reads the row's label when clicked and acts
            // only on the SMS location row.
            holder.getmore3_item_arrow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String fuc = holder.getmore3_item_name.getText().toString().trim();
                    if (fuc.equals(getString(com.teldalia.kt.R.string.setting_smslocation))) {
                        // When SMS location is enabled the switch is shown as off at once and "0"
                        // is sent. Otherwise "1" is sent and the image is left for the
                        // confirmation dialog to update.
                        if (LoveSdk.getLoveSdk().isSmsLocEnabled(positionSettingPresenter.getWearer().imei)) {
                            sms_location = "0";
                            holder.getmore3_item_arrow.setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);
                        } else {
                            sms_location = "1";
                        }
                        positionSettingPresenter.setSmsLocation(sms_location, v);
                    }
                }
            });
            String fuc = holder.getmore3_item_name.getText().toString().trim();
            // The switch image for the SMS location row reflects the SDK's current enabled state
            // for this wearer.
            if (fuc.equals(getString(com.teldalia.kt.R.string.setting_smslocation))) {
                if (LoveSdk.getLoveSdk().isSmsLocEnabled(positionSettingPresenter.getWearer().imei)) {
                    holder.getmore3_item_arrow.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
                } else {
                    holder.getmore3_item_arrow.setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);
                }
            }
            fuc = holder.getmore3_item_name.getText().toString().trim();
            // A locMode value of "0", "1" or "2" maps to accurate, normal or power-saving. Any
            // other value leaves the subtitle blank.
            if (fuc.equals(getString(com.teldalia.kt.R.string.setting_loctype))) {
                for (WearerPara wearerPara : wearerParas) {
                    if (wearerPara.key.equals("locMode")) {
                        if (wearerPara.value.equals("0")) {
                            holder.getmore3_item_name2.setText(getString(R.string.set_locationtype_accurate));
                        } else if (wearerPara.value.equals("1")) {
                            holder.getmore3_item_name2.setText(getString(R.string.set_locationtype_normal));
                        } else if (wearerPara.value.equals("2")) {
                            holder.getmore3_item_name2.setText(getString(R.string.set_locationtype_save));
                        }
                    }
                }
            } else if (fuc.equals(getString(com.teldalia.kt.R.string.setting_loctime))) {
                try {
                    for (WearerPara wearerPara : wearerParas) {
                        // When the wearer's locSwh status is false the row reads off. Otherwise an
                        // interval of 0 reads off, and a value such as "5" reads "5" followed by
                        // the minute suffix.
                        if (wearerPara.key.equals("locInterval")) {
                            boolean locSwh = LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(positionSettingPresenter.getWearer().imei, "locSwh");
                            if (!locSwh) {
                                holder.getmore3_item_name2.setText(getString(R.string.love_area_off));
                            } else {
                                if (Integer.parseInt(wearerPara.value) == 0) {
                                    holder.getmore3_item_name2.setText(getString(R.string.love_area_off));
                                } else {
                                    holder.getmore3_item_name2.setText(wearerPara.value + getString(com.teldalia.kt.R.string.set_locationtime_minute));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            } else if (fuc.equals(getString(com.teldalia.kt.R.string.photo_loc))) {
                // The photo-location state is a boolean preference keyed by "key_photoloc_on_"
                // plus the wearer's imei.
                if (Utils.getBooleanSharedPreferences(PositionSettingActivity.this, "key_photoloc_on_" + positionSettingPresenter.getWearer().imei, 0)) {
                    holder.getmore3_item_name2.setText(getString(R.string.love_area_on));
                } else {
                    holder.getmore3_item_name2.setText(getString(R.string.love_area_off));

                }
            } else if (fuc.equals(getString(com.teldalia.kt.R.string.city_set))) {
                SharedPreferences pf = getSharedPreferences("cityinfoset", Context.MODE_PRIVATE);
                if (pf.getAll() != null) {
                    try {
                        // The city is stored under the wearer's imei as a JSON array string, and
                        // the cityName of its first element is shown. The default empty string is
                        // not valid JSON, so the constructor throws, the catch swallows it, and
                        // the subtitle stays blank.
                        String zone = pf.getString(positionSettingPresenter.getWearer().imei, "");
                        JSONArray arr = new JSONArray(zone);
                        if (arr.length() != 0) {
                            JSONObject obj = new JSONObject(arr.get(0).toString());
                            zone = obj.get("cityName").toString();
                            holder.getmore3_item_name2.setText(zone);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return convertView;
        }
    }
}
