/*
 * Provides a full-screen search that turns typed text into AMap input tips, lists them, and hands
 * the chosen tip's coordinate and district to SearchListener. configure must be called after
 * construction and before use: it sets the layout, wires the text watcher, the list adapter and
 * the geocoder, and returns the dialog for chaining. Each text change starts an Inputtips request,
 * and only the reply to the newest request refills four parallel lists whose positions match the
 * list rows. A second route geocodes an address through GeocodeSearch, where GeocodeRetryTask
 * issues up to five queries and onGeocodeSearched reports the first match and closes the dialog.
 */
package com.teldalia.kt.loc.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchDialog extends Dialog implements GeocodeSearch.OnGeocodeSearchListener {

    private ListView mPositionlist;

    private InputtipsAdapter mInputtipsAdapter;

    private EditText mSearch;

    private TextView mCancle;

    /**
     * names, districts, adcodes and points are parallel lists: index i of each comes from the same
     * Tip, and i is also the row index in the list.
     */
    private List<String> names = new ArrayList<String>();

    private List<String> districts = new ArrayList<String>();

    private List<String> adcodes = new ArrayList<String>();

    private List<LatLonPoint> points = new ArrayList<LatLonPoint>();

    private SearchListener listener;

    // 开启线程后，是否已获得有效数据
    private boolean validDataIsReturned = false;
    /**
     * Created in configure; its results arrive in onGeocodeSearched below.
     */
    private GeocodeSearch geocoderSearch;

    private Context context;

    /**
     * Incremented on each text change. A tips reply is applied only if it still carries the latest
     * value, so an older, slower reply cannot overwrite newer results.
     */
    private int tipsRequestId;

    // 线程开启的循环次数
    private int retryCount = 0;

    public SearchDialog(Context context) {
        super(context, R.style.InputDialog);
        this.context = context;
    }


    /**
     * The city is passed as the city argument of every tips request the text watcher makes.
     */
    public SearchDialog configure(String city, SearchListener listener) {
        setContentView(R.layout.layout_positionlist);
        Utils.setParams(getWindow().getAttributes(), context, 1.0, 1.0);
        mCancle = (TextView) findViewById(R.id.loc_posi_cancel);
        mSearch = (EditText) findViewById(R.id.loc_posi_search);
        mPositionlist = (ListView) findViewById(R.id.loc_position_listview);

        mSearch.addTextChangedListener(new mTextwatcher(city));
        mInputtipsAdapter = new InputtipsAdapter(context);
        mPositionlist.setAdapter(mInputtipsAdapter);

        // 翻译地址信息，注册监听器
        geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(this);

        this.listener = listener;

        mCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The dialog closes before the checks run, so a failed pick shows its toast after the
        // dialog is already gone.
        mPositionlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                dismiss();
                if (points == null || points.size() <= 0 || districts == null
                        || districts.size() <= 0) {
                    Toast.makeText(context, context.getResources().getString(R.string.location_address_search_error), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // A tip can carry no point, in which case the row shows the error toast instead of
                // reporting. The district, not the tip name, is passed as the second argument.
                if (points.get(position) != null) {
                    SearchDialog.this.listener.refreshSearchUI(points.get(position), districts.get(position));
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.location_address_search_error), Toast.LENGTH_SHORT)
                            .show();

                }
            }
        });
        setCancelable(false);
        return this;
    }


    public class mTextwatcher implements TextWatcher {

        private String city;

        public mTextwatcher(String city) {
            this.city = city;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable editable) {
            String newText = editable.toString().trim();

            // Captured as final so the callback can compare it with tipsRequestId when the reply
            // arrives. Typing "ab" after "a" makes requestId 2, and a late reply for request 1 is
            // ignored.
            final int requestId = ++tipsRequestId;
            Inputtips inputTips = new Inputtips(context, new Inputtips.InputtipsListener() {
                @Override
                public void onGetInputtips(List<Tip> list, int rCode) {
                    // 1000 is the success code checked here; other codes, and replies to an
                    // older text, leave the previous list in place.
                    if (rCode == 1000 && requestId == tipsRequestId) {// 正确返回
                        // These are the same list objects the adapter holds after updateData, so
                        // clearing them also empties the adapter's data until the refill and
                        // notify below.
                        names.clear();
                        districts.clear();
                        adcodes.clear();
                        points.clear();
                        for (int i = 0; i < list.size(); i++) {
                            names.add(list.get(i).getName());
                            districts.add(list.get(i).getDistrict());
                            adcodes.add(list.get(i).getAdcode());
                            points.add(list.get(i).getPoint());
                        }
                        mInputtipsAdapter.updateData(names, districts);
                        mInputtipsAdapter.notifyDataSetChanged();
                    }
                }
            });

            try {
                // An AMapException is only printed, and the list keeps its previous rows.
                inputTips.requestInputtips(newText, city);
            } catch (AMapException e) {
                e.printStackTrace();
            }
        }
    }

    public class InputtipsAdapter extends BaseAdapter {

        private Context context;

        private LayoutInflater inflater;

        /**
         * Replaced by reference in updateData, so the adapter reads the dialog's own lists rather
         * than copies.
         */
        private List<String> names = new ArrayList<String>();

        private List<String> addresses = new ArrayList<String>();

        public InputtipsAdapter(Context context) {
            this.context = context;
            notifyDataSetChanged();
        }


        public void updateData(List<String> names, List<String> addresses) {
            this.names = names;
            this.addresses = addresses;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return names.size();
        }


        @Override
        public Object getItem(int position) {
            // Rows carry no item object or stable id; clicks are resolved by position into the
            // dialog's lists.
            return null;
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When convertView is recycled, this fresh holder is replaced by the one stored in its
            // tag, so child views are looked up only on first inflation.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.loc_position_list_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.posi_list_item_name);
                holder.addressView = (TextView) convertView.findViewById(R.id.posi_list_item_address);
                holder.iconView = (ImageView) convertView.findViewById(R.id.posi_list_item_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.iconView.setImageResource(R.drawable.new_localert_iconb_06);
            holder.nameView.setText(names.get(position));
            holder.addressView.setText(addresses.get(position));
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView iconView;

        TextView nameView;

        TextView addressView;
    }

    /**
     * 翻译地址
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only the first address of a successful result is used. It sets validDataIsReturned so
        // GeocodeRetryTask stops re-querying, then reports the formatted address and closes the
        // dialog.
        if (rCode == 1000) {// 正确返回
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                validDataIsReturned = true;
                listener.refreshSearchUI(address.getLatLonPoint(), address.getFormatAddress());
                dismiss();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.location_address_search_error),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.location_address_search_error), Toast.LENGTH_SHORT).show();
        }
        // Logged for every reply, success or failure.
        Log.e("rCode", "rCode___->" + rCode);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    }

    public interface SearchListener {
        void refreshSearchUI(LatLonPoint latLonPoint, String city);
    }

    /**
     * Each run sends one geocode query while no valid result has arrived and fewer than five have
     * been sent. Once either limit is hit, a run resets retryCount to 0 instead of querying.
     */
    class GeocodeRetryTask implements Runnable {
        private String currentAddress;
        private String currentCity;

        public GeocodeRetryTask(String address, String city) {
            this.currentAddress = address;
            this.currentCity = city;
        }

        @Override
        public void run() {
            try {
                // For example, runs one to five send queries and raise retryCount to 5, and the
                // sixth run resets it to 0, so a later run starts counting again. Exceptions from
                // building or sending the query are printed, not rethrown.
                if (validDataIsReturned == false && retryCount < 5) {
                    retryCount++;
                    GeocodeQuery query = new GeocodeQuery(currentAddress, currentCity);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
                    geocoderSearch.getFromLocationNameAsyn(query);
                } else {
                    retryCount = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result__ = false;
        // Back dismisses here directly; with setCancelable(false) from configure, the default back
        // handling would not close the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result__ = false;
            this.dismiss();
        } else {
            result__ = super.onKeyDown(keyCode, event);
        }
        return result__;
    }
}
