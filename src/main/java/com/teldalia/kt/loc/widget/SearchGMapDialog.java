/*
 * Shows a full-screen search dialog that lists place suggestions for the text typed into its
 * search box and reports the chosen location through SearchListener. Each edit with non-empty
 * trimmed text starts a places request through PlacesGMapHttpUtils, sent with the center
 * coordinate given to setupView. The result is stored and handed to InputtipsAdapter on the
 * handler's thread, and a request counter drops responses to older queries. A separate Geocoder
 * path fills three index-aligned lists (address line, summary, coordinate) that feed the adapter
 * as titles. On a row click, a place with an id is turned into coordinates by a second request;
 * otherwise the geocoder lists supply the coordinate. setupView must be called before use, since
 * it builds every view and stores the listener and center that later steps read.
 */
package com.teldalia.kt.loc.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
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

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NearByGoogleData;
import com.teldalia.kt.loc.data.PlacesGoogleData;
import com.teldalia.kt.res.CustomProgressDialog;
import com.teldalia.kt.utils.PlacesGMapHttpUtils;
import com.teldalia.kt.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索dialog
 */
@SuppressLint("InflateParams")
public class SearchGMapDialog extends Dialog {

    private TextView cancelView;
    private EditText searchEdit;
    private ListView listView;
    private InputtipsAdapter adapter;
    /**
     * Display strings from the last geocoder result, index-aligned with subtitles and latLngs;
     * updateAddresses replaces all three with new lists rather than editing them in place.
     */
    private List<String> addresses = new ArrayList<String>();
    private List<String> subtitles = new ArrayList<String>();
    /**
     * Coordinate for each geocoder row; the click handler reads it at the clicked position when no
     * place results are shown.
     */
    private List<LatLng> latLngs = new ArrayList<LatLng>();
    private SearchListener listener;
    /**
     * Raw Geocoder results, written by the background thread in searchAddress and read by
     * updateAddresses when the handler runs.
     */
    private List<Address> addressList = new ArrayList<>();

    /**
     * Latest accepted places response; it is set from the request callback and reaches the adapter
     * only when HANDLER_PLACES is handled.
     */
    private List<PlacesGoogleData> placesData = new ArrayList<PlacesGoogleData>();

    /**
     * Incremented for each places request; a response whose captured id no longer matches belongs
     * to an older query and is ignored. Volatile so that reads on any thread see the latest
     * increment.
     */
    private volatile int placesRequestId;

    private Context context;

    /**
     * Sent with every places query as "latitude,longitude"; it must be non-null before the first
     * edit, because the query string is built from it inside searchPlaces.
     */
    private LatLng center;

    private CustomProgressDialog progressDialog;

    /**
     * Applies the InputDialog theme; no views exist until setupView runs.
     */
    public SearchGMapDialog(Context context) {
        super(context, R.style.InputDialog);
        this.context = context;
    }

    /**
     * Builds the content view and wires cancel, typing and row clicks, then returns this for
     * chaining; calling it again inflates a fresh layout and a new adapter.
     */
    public SearchGMapDialog setupView(LatLng center, SearchListener listener) {
        setContentView(R.layout.layout_positionlist);
        Utils.setParams(getWindow().getAttributes(), context, 1.0, 1.0);
        cancelView = (TextView) findViewById(R.id.loc_posi_cancel);
        searchEdit = (EditText) findViewById(R.id.loc_posi_search);
        listView = (ListView) findViewById(R.id.loc_position_listview);
        adapter = new InputtipsAdapter(context);
        listView.setAdapter(adapter);
        this.listener = listener;
        this.center = center;
        // Typing drives the search: every change that leaves non-empty trimmed text issues a new
        // places request.
        searchEdit.addTextChangedListener(new mTextwatcher());
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchGMapDialog.this.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Place results take priority, matching the adapter, which shows places whenever
                // that list is non-empty; a place whose Idlocation is empty falls through to the
                // geocoder branch instead.
                if (adapter.places != null && adapter.places.size() > 0 && !"".equals(adapter.places.get(position).Idlocation)) {//地点搜索结果
                    try {
                        // Creates a PlacesGMapHttpUtils with mode 4, the place's Idlocation and an
                        // empty string; only onLatLngResult is handled, and the other callbacks
                        // are empty.
                        new PlacesGMapHttpUtils(context, 4, adapter.places.get(position).Idlocation, "", new PlacesGMapHttpUtils.SearchGMapListener() {

                            @Override
                            public void onPlacesResult(List<PlacesGoogleData> data) {
                            }

                            @Override
                            public void onLatLngResult(LatLng latLngs) {
                                // A null coordinate closes the dialog and shows the search-error
                                // toast; a valid one goes to the listener with the place's address
                                // text as the name.
                                if (latLngs != null) {
                                    listener.refreshSearchUI(latLngs,
                                            adapter.places.get(position).address);
                                } else {
                                    dismiss();
                                    Toast.makeText(context,
                                            context.getResources().getString(R.string.location_address_search_error),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNearbyResult(List<NearByGoogleData> data) {

                            }
                        });
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {//满足地址搜索用户
                    // Fallback for geocoder rows: latLngs and subtitles share the adapter's row
                    // order, so position selects the matching coordinate and summary; when either
                    // list is empty, the dialog closes with the error toast.
                    if (latLngs != null && latLngs.size() > 0 && subtitles != null && subtitles.size() > 0) {
                        try {
                            if (latLngs.get(position) != null) {
                                listener.refreshSearchUI(latLngs.get(position), subtitles.get(position)
                                );
                            } else {
                                Toast.makeText(context,
                                        context.getResources().getString(
                                                R.string.location_address_search_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        dismiss();
                        Toast.makeText(
                                context,
                                context.getResources().getString(R.string.location_address_search_error),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        // Turns off cancelling by the back key and by an outside touch; the back key dismisses
        // through onKeyDown instead, and the cancel text dismisses on click.
        setCancelable(false);
        return this;
    }

    /**
     * Back dismisses the dialog yet returns false, because handled is never set on that path;
     * every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Runs the lookup on a new thread because Geocoder.getFromLocationName blocks; it asks for up
     * to 500 matches. Only a non-empty result posts HANDLER_ADDRESS, so a failed or empty lookup
     * leaves the list unchanged.
     */
    private void searchAddress(String city) {


        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Geocoder geocoder = new Geocoder(context);
                    addressList = new ArrayList<>();
                    addressList.clear();
                    addressList = geocoder.getFromLocationName(city, 500);
                    if (addressList != null && addressList.size() > 0) {
                        handler.sendEmptyMessage(HANDLER_ADDRESS);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Stores the list only; the adapter is not told until the handler processes HANDLER_PLACES.
     */
    public void setPlaces(List<PlacesGoogleData> places) {
        this.placesData = places;
    }

    /**
     * Captures a fresh request id so that, when responses arrive out of order, only the one for
     * the latest text reaches the adapter. Example: typing "ca" then "caf" issues ids 1 and 2; if
     * the response for id 1 arrives last, it is dropped.
     */
    private void searchPlaces(String query) {

        final int requestId = ++placesRequestId;
        try {
            // Passes the query text, the center as "lat,lng" and mode 3 to PlacesGMapHttpUtils;
            // only the places callback does anything.
            new PlacesGMapHttpUtils(context, 3, query, center.latitude + "," + center.longitude,
                    new PlacesGMapHttpUtils.SearchGMapListener() {
                        @Override
                        public void onPlacesResult(List<PlacesGoogleData> data) {
                            if (requestId != placesRequestId) {
                                return;
                            }
                            setPlaces(data);
                            handler.sendEmptyMessage(HANDLER_PLACES);
                        }

                        @Override
                        public void onLatLngResult(LatLng latlng) {
                        }

                        @Override
                        public void onNearbyResult(List<NearByGoogleData> data) {
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private static final int HANDLER_ADDRESS = 0;
    private static final int HANDLER_PLACES = 1;

    /**
     * Built with the no-argument Handler constructor while the dialog is constructed, so it runs
     * on that thread's Looper; results from the background lookup and the request callbacks reach
     * the adapter only through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_ADDRESS:
                    updateAddresses();
                    break;
                case HANDLER_PLACES:
                    // Applies whatever placesData holds at this moment, which is the list from the
                    // newest accepted response.
                    adapter.setPlaces(placesData);
                    break;
            }
        }
    };

    /**
     * 根据地址列表 更新 搜索adapter
     */
    private void updateAddresses() {
        // New lists are made on each call, so the adapter keeps its old references untouched until
        // setTips swaps in the new rows.
        addresses = new ArrayList<String>();
        subtitles = new ArrayList<String>();
        latLngs = new ArrayList<LatLng>();

        addresses.clear();
        subtitles.clear();
        latLngs.clear();

        for (int i = 0; i < addressList.size(); i++) {

            // The summary joins street number, street, sub-locality, locality and country, with
            // null parts as empty strings and a space only after the first. Example: "12", "Main
            // St", null, "Springfield", "US" gives "12 Main StSpringfieldUS".
            String summary = String.format("%s %s%s%s%s",
                    addressList.get(i).getSubThoroughfare() == null ? "" : addressList.get(i).getSubThoroughfare(),
                    addressList.get(i).getThoroughfare() == null ? "" : addressList.get(i).getThoroughfare(),
                    addressList.get(i).getSubLocality() == null ? "" : addressList.get(i).getSubLocality(),
                    addressList.get(i).getLocality() == null ? "" : addressList.get(i).getLocality(),
                    addressList.get(i).getCountryName() == null ? "" : addressList.get(i).getCountryName()
            );

            if (summary != null && !"".equals(summary) && addressList.get(i).getAddressLine(0) != null && !"".equals(addressList.get(i).getAddressLine(0))) {
                addresses.add(addressList.get(i).getAddressLine(0));
                subtitles.add(summary);
                latLngs.add(new LatLng(addressList.get(i).getLatitude(), addressList.get(i).getLongitude()));
            }

        }
        // Titles are the address lines, and the second line of each row is the summary.
        adapter.setTips(addresses, subtitles);
    }

    /**
     * Receives the chosen coordinate and a display name, which is either a place's address or a
     * geocoder summary.
     */
    public interface SearchListener {
        void refreshSearchUI(LatLng latlng, String name);
    }

    /**
     * Holds two sources: places, shown whenever non-empty, and the title and address-text pair
     * from the geocoder; the setters replace each list whole and keep it by reference.
     */
    public class InputtipsAdapter extends BaseAdapter {
        private List<String> titles = new ArrayList<String>();
        private List<String> addressTexts = new ArrayList<String>();
        private List<PlacesGoogleData> places = new ArrayList<PlacesGoogleData>();
        private LayoutInflater inflater;
        private Context context;

        public InputtipsAdapter(Context context) {
            this.context = context;
            notifyDataSetChanged();
        }

        public void setPlaces(List<PlacesGoogleData> places) {
            this.places = places;
            notifyDataSetChanged();
        }

        public void setTips(List<String> titles, List<String> addressTexts) {
            this.titles = titles;
            this.addressTexts = addressTexts;
            notifyDataSetChanged();
        }

        /**
         * Shows at most 15 rows from the active source, checking places first. Example: 20 places
         * give 15 rows, 4 places give 4, no places and 9 titles give 9, and both empty give 0.
         */
        @Override
        public int getCount() {
            int mcount = 15;
            if (places != null && places.size() > 0) {
                if (places.size() > 0) {
                    if (places.size() < 15) {
                        mcount = places.size();
                    }
                } else {
                    mcount = 0;
                }
            } else if (titles != null && titles.size() > 0) {
                if (titles.size() > 0) {
                    if (titles.size() < 15) {
                        mcount = titles.size();
                    }
                } else {
                    mcount = 0;
                }
            } else {
                mcount = 0;
            }

            return mcount;
        }

        /**
         * Rows carry no item or id; the click handler reads the adapter's places and the dialog's
         * lists by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled row through the holder kept in its tag; the source is picked in the
         * same order as in getCount, so position stays inside the list it indexes.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemHolder textHolder = new ListItemHolder();
            if (convertView == null) {
                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.loc_position_list_item, null);
                textHolder.nameView = (TextView) convertView.findViewById(R.id.posi_list_item_name);
                textHolder.addressView = (TextView) convertView.findViewById(R.id.posi_list_item_address);
                textHolder.iconView = (ImageView) convertView.findViewById(R.id.posi_list_item_icon);
                convertView.setTag(textHolder);
            } else {
                textHolder = (ListItemHolder) convertView.getTag();
            }
            textHolder.iconView.setImageResource(com.teldalia.kt.loc.R.drawable.new_localert_iconb_06);
            if (places != null && places.size() > 0) {
                textHolder.nameView.setText(places.get(position).title);
                textHolder.addressView.setText(places.get(position).address);
            } else if (titles != null && titles.size() > 0) {
                textHolder.nameView.setText(titles.get(position));
                textHolder.addressView.setText(addressTexts.get(position));
            }
            return convertView;
        }
    }

    /**
     * Caches one row's child views so that recycled rows skip findViewById.
     */
    static class ListItemHolder {
        TextView nameView;
        TextView addressView;
        ImageView iconView;
    }

    /**
     * Only afterTextChanged acts: the trimmed text becomes the places query; clearing the box
     * sends no request and leaves the last results on screen.
     */
    public class mTextwatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String city = s.toString().trim();
            if (!TextUtils.isEmpty(city)) {
                searchPlaces(city);
            }
        }
    }


}
