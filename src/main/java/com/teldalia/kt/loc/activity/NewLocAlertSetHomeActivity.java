/*
 * Shows the saved home-location alerts as a numbered list and lets the user open one for editing,
 * add a new one, or delete several at once. The presenter owns the alert data and pushes it back
 * through the INewLocAlertSetHomeView callbacks: updateAdapterData refills the list,
 * nofityAdapterShowDelete switches the row delete icons, and notifyRightViewTextVisible shows or
 * hides the title-bar text button. Alerts load in onCreate and reload in onRestart. Deleting is a
 * three-step flow: the delete button toggles the mode, each row icon marks a position, and the
 * title-bar text button commits the marked deletions.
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
import com.teldalia.kt.loc.data.NewLocalertData;
import com.teldalia.kt.loc.inf.INewLocAlertSetHomeView;
import com.teldalia.kt.loc.presenter.NewLocAlertSetHomePresenter;

import java.util.ArrayList;
import java.util.List;

public class NewLocAlertSetHomeActivity extends CustomTitleBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, INewLocAlertSetHomeView {


    /**
     * Created in onCreate, then released and set to null in onDestroy. Rows reach it only by
     * adapter position (buildEditBundle, markForDelete), so those positions refer to the list it
     * last sent through updateAdapterData.
     */
    private NewLocAlertSetHomePresenter newLocAlertSetHomePresenter;

    //===========================================================
    //= View members
    //===========================================================
    private ListView mHomeList;
    /**
     * The adapter is a non-static inner class, so its row delete icons can reach the presenter
     * field directly.
     */
    private HomeListAdapter mHomeListAdapter;
    private TextView mHomeAdd;
    private TextView mHomeDeleted;

    //===========================================================
    //= Temp members
    //===========================================================
    private Intent intent;

    //===========================================================
    //= Lifecycle
    //===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_localert_set_home_list);

        newLocAlertSetHomePresenter = new NewLocAlertSetHomePresenter(getApplicationContext(), this);

        findView();
        setOnClickListener();
        // This must run after findView, because the presenter answers through updateAdapterData,
        // which needs mHomeListAdapter to exist already.
        newLocAlertSetHomePresenter.loadAlerts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release is called before the field is cleared; after that, any lifecycle callback must
        // check for null.
        newLocAlertSetHomePresenter.release();
        newLocAlertSetHomePresenter = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the screen comes back from stopped, for example after the info
        // screen finishes, so adds and edits appear in the list. The null check guards against the
        // reference cleared in onDestroy.
        if (newLocAlertSetHomePresenter != null) {
            newLocAlertSetHomePresenter.loadAlerts();
        }
    }

    //===========================================================
    //= View setup
    //===========================================================

    private void findView() {
        // mLeftImageView and rightViewText come from CustomTitleBarActivity. The "complete" text
        // is wired here, but the presenter decides whether it is visible.
        setTitle(getResources().getString(R.string.new_localert_title_set_homeaddress));
        mLeftImageView.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.btn_complete));
        rightViewText.setOnClickListener(this);
        mHomeList = findViewById(R.id.new_localert_sethome_list);
        mHomeAdd = findViewById(R.id.new_localert_sethome_list_add);
        mHomeDeleted = findViewById(R.id.new_localert_sethome_list_deleted);

        mHomeListAdapter = new HomeListAdapter(this);
        mHomeList.setAdapter(mHomeListAdapter);
        mHomeList.setOnItemClickListener(this);
    }

    private void setOnClickListener() {
        mLeftImageView.setOnClickListener(this);
        mHomeAdd.setOnClickListener(this);
        mHomeDeleted.setOnClickListener(this);
    }

    //===========================================================
    //= INewLocAlertSetHomeView implementation
    //===========================================================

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
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
    }

    @Override
    public void notifyRightViewTextVisible(boolean visible) {
        if (visible) {
            rightViewText.setVisibility(View.VISIBLE);
        } else {
            rightViewText.setVisibility(View.GONE);
        }
    }

    @Override
    public void nofityAdapterShowDelete(boolean isDeleted) {
        // Sets the flag and redraws every visible row, so the delete icons appear or disappear at
        // once.
        mHomeListAdapter.showDeleted(isDeleted);
    }

    @Override
    public void updateAdapterData(List<NewLocalertData> alertDataList) {
        // Stores the list reference itself. A null list makes getCount return 0, so the list shows
        // empty.
        mHomeListAdapter.setData(alertDataList);
    }

    //===========================================================
    //= Actions (View callbacks delegating to Presenter)
    //===========================================================

    @Override
    public void onClick(View v) {
        // The title-bar button ids come from com.teldalia.kt.R, not from this module's R.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            this.toBack();

        } else if (v.getId() == R.id.new_localert_sethome_list_add) {
            // ListView.getCount returns the adapter's count, so the cap applies to saved entries.
            // For example, with 9 entries the info screen opens, and with 10 a hint toast appears
            // instead.
            if (mHomeList.getCount() < 10) {
                intent = new Intent(NewLocAlertSetHomeActivity.this, NewLocAlertSetHomeInfoActivity.class);
                Bundle bundle = new Bundle();
                // isEdit false makes the info screen start a new entry. The edit path in
                // onItemClick gets its bundle from the presenter instead.
                bundle.putBoolean("isEdit", false);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Toast.makeText(this,
                        getResources().getString(R.string.new_localert_tv_hint18),
                        Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.new_localert_sethome_list_deleted) {
            // getChildCount is the number of row views currently attached to the ListView, not the
            // size of the data list.
            newLocAlertSetHomePresenter.toggleDeleteMode(mHomeList.getChildCount());

        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // In delete mode the title-bar text commits the positions marked through the row
            // delete icons.
            newLocAlertSetHomePresenter.deleteSelected();
        }
    }

    private void toBack() {
        this.finish();
    }

    //===========================================================
    //= Key press
    //===========================================================

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen the same way as the title-bar back button, and super.onKeyDown
        // is not called for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.toBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //===========================================================
    //= ListView item click
    //===========================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent(NewLocAlertSetHomeActivity.this, NewLocAlertSetHomeInfoActivity.class);
        // The presenter builds the extras for the tapped position, so the info screen opens that
        // entry for editing.
        intent.putExtras(newLocAlertSetHomePresenter.buildEditBundle(position));
        startActivity(intent);
    }

    //===========================================================
    //= ViewHolder
    //===========================================================

    static class ViewHolder {
        TextView itemNum;
        TextView itemName;
        TextView itemAddress;
        TextView itemWiFi;
        ImageView itemDel;
    }

    //===========================================================
    //= Adapter
    //===========================================================

    public class HomeListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Starts empty, so getCount is 0 before the presenter first calls setData.
         */
        private List<NewLocalertData> listAlertData = new ArrayList<>();
        private Context context;
        /**
         * When true, every bound row shows its delete icon with a click handler.
         */
        private boolean isDeleted;

        public HomeListAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<NewLocalertData> listAlertData) {
            this.listAlertData = listAlertData;
            this.notifyDataSetChanged();
        }

        public void showDeleted(boolean b) {
            this.isDeleted = b;
            this.notifyDataSetChanged();
        }


        // Return the size of list
        @Override
        public int getCount() {

            return listAlertData != null ? listAlertData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // ViewHolder in order to reuse the View inside the list view
        // If convertView is an empty View
        // So we need to declare a ViewHolder object and set tag

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {    //getView方法是以坐标来加载View

            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // instantiate the layout file
                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.layout_new_localert_set_home_item, null);
                viewHolder.itemNum = convertView.findViewById(R.id.new_localert_set_home_item_num);
                viewHolder.itemName = convertView.findViewById(R.id.new_localert_set_home_item_homename);
                viewHolder.itemAddress = convertView.findViewById(R.id.new_localert_set_home_item_homeaddress);
                viewHolder.itemWiFi = convertView.findViewById(R.id.new_localert_set_home_item_homewifi_address);
                viewHolder.itemDel = convertView.findViewById(R.id.new_localert_set_home_item_deleted);
                // Hidden at creation; its state is set again on every bind below.
                viewHolder.itemDel.setVisibility(View.GONE);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Row numbers start at 1: position 0 shows "1" and position 4 shows "5".
            viewHolder.itemNum.setText(position + 1 + "");
            viewHolder.itemName.setText(listAlertData.get(position).name);
            viewHolder.itemAddress.setText(listAlertData.get(position).address);
            // An entry with no SSID shows the Wi-Fi hint string instead of an empty field.
            viewHolder.itemWiFi.setText(listAlertData.get(position).ssid != null ? listAlertData.get(position).ssid : context.getResources().getString(R.string.new_localert_set_wifi_name_hint));
            // Reset first because a recycled row view may still show the icon from an earlier
            // bind.
            viewHolder.itemDel.setVisibility(View.GONE);

            if (isDeleted) {
                viewHolder.itemDel.setVisibility(View.VISIBLE);
                // The listener is set again on every bind, so a recycled row marks its current
                // position and not the position it was first built for.
                viewHolder.itemDel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        newLocAlertSetHomePresenter.markForDelete(position);
                    }
                });
            } else {
                viewHolder.itemDel.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
