/*
 * Shows a list of communication settings for the current wearer and opens the matching screen when
 * a row is tapped. onCreate creates the presenter and takes its row list, then findView binds that
 * list to the inner adapter, and only then asks the presenter to load the wearer's settings. The
 * presenter reports back through the ICommunicateSettingView callbacks, which push new rows,
 * wearer settings, toasts or dialog dismissal into this activity and its adapter. Rows are told
 * apart by their visible label text, not by position, so renaming a label resource changes which
 * branch in onItemClick handles it.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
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
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.ICommunicateSettingView;
import com.teldalia.kt.loc.presenter.CommunicateSettingPresenter;
import com.teldalia.kt.utils.FunUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunicateSettingActivity extends CustomTitleBarActivity implements View.OnClickListener,AdapterView.OnItemClickListener, ICommunicateSettingView {


    private ListView communicate_set_list;

    private CommunicateSetAdapter communicateSetAdapter;
    /**
     * Request code for the family-members screen; onActivityResult matches it to know when to
     * rebuild the rows.
     */
    public static final int REQUEST_FAMILY_MEMBER = 1000;
    private Intent mIntent;

    /**
     * Current rows. It is replaced both when the family-members screen returns OK and when the
     * presenter calls notifySetItemData, so it stays the same list the adapter holds.
     */
    private List<GetMoreData> itemList;

    private CommunicateSettingPresenter communicateSettingPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communicate_setting);
        // The presenter is created first because findView needs its item list and onDestroy calls
        // it unconditionally.
        communicateSettingPresenter =  new CommunicateSettingPresenter(getApplicationContext(),getClass().getName(),this);
        itemList = communicateSettingPresenter.buildMoreItems();
        findView();
        // Runs after findView because the callbacks this can trigger use communicateSetAdapter
        // without a null check.
        communicateSettingPresenter.loadWearerSets();
    }

    private void findView()
    {
        // Title and title-bar ids come from the com.teldalia.kt R class, while layout and list ids
        // come from the loc R class.
        centerView.setText(com.teldalia.kt.R.string.communicate_setting);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        communicate_set_list =(ListView)this.findViewById(R.id.communicate_set_list);
        communicate_set_list.setOnItemClickListener(this);
        communicateSetAdapter = new CommunicateSetAdapter(this, itemList);
        communicate_set_list.setAdapter(communicateSetAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The handler reads the tapped row's own label, trimmed, and compares it with string
        // resources to pick a destination.
        String texts = ((TextView)view.findViewById(R.id.getmore3_item_name)).getText().toString().trim();
        // Either of two labels leads to family-number setup, so both wordings of that row route
        // the same way.
        if (texts.equals(getString(com.teldalia.kt.R.string.set_familynum_ctts))
                || texts.equals(getString(com.teldalia.kt.R.string.setting_familynum)))
        {
            // Chosen by tracker IMEI: a CTTS-capable tracker opens SettingCTTSActivity. Otherwise
            // KT04 or KT04SE trackers open NewFamilyNumSetting2Activity and any other tracker
            // opens SettingFamilyNumActivity.
            if (FunUtils.isTrackerSupportCTTS(communicateSettingPresenter.getWearer().imei))
            {
                mIntent = new Intent(CommunicateSettingActivity.this,
                        SettingCTTSActivity.class);
                startActivity(mIntent);
            }
            else
            {
                if(FunUtils.isKT04(communicateSettingPresenter.getWearer().imei) || FunUtils.isKT04SE(communicateSettingPresenter.getWearer().imei))
                {
                    mIntent = new Intent(CommunicateSettingActivity.this,NewFamilyNumSetting2Activity.class);
                }else
                {
                    mIntent = new Intent(CommunicateSettingActivity.this,
                            SettingFamilyNumActivity.class);
                }
                startActivity(mIntent);
            }
        }
        else if (texts.equals(getString(com.teldalia.kt.R.string.setting_fm_title)))
        {
            mIntent = new Intent(this,
                    SettingFamilyMembersActivity.class);
            // This is the only destination started for a result, so it is the only one that
            // triggers a row rebuild on return.
            startActivityForResult(mIntent, REQUEST_FAMILY_MEMBER);
        }
        else if(texts.equals(getString(com.teldalia.kt.R.string.getmore_qcharge)))
        {
            mIntent = new Intent(this,
                    QueryChargeActivity.class);
            startActivity(mIntent);
        }
        else if (texts.equals(getString(com.teldalia.kt.R.string.getmore_blufriends)))
        {
            mIntent =new Intent(this, BluFriendsActivity.class);
            startActivity(mIntent);
        }
        else if(texts.equals(getString(com.teldalia.kt.R.string.communicate_filter)))
        {
            mIntent =new Intent(this, CommunicatefilterActivity.class);
            startActivity(mIntent);
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId()== com.teldalia.kt.R.id.ivTitleBtnLeftButton)
        {
            toBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data)
    {
        // Any other request code, or a cancelled result, leaves the rows as they are and only
        // reaches super.
        if (requestCode == REQUEST_FAMILY_MEMBER
                && resultCode == RESULT_OK)
        {
            itemList = communicateSettingPresenter.buildMoreItems();

            // Guards the case where a result arrives before findView has created the adapter.
            if (communicateSetAdapter != null)
            {
                communicateSetAdapter.setItemData(itemList);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void toBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDlg();
        // Unregisters the presenter's receiver after the progress dialog is closed. The field is
        // nulled only after both calls.
        communicateSettingPresenter.unregisterReceiver();
        communicateSettingPresenter = null;
    }

    @Override
    public void notifyAdapterSetData(List<WearerPara> wearerSets)
    {
        communicateSetAdapter.setData(wearerSets);
    }

    @Override
    public void notifyShowDialog(String text)
    {
    }

    @Override
    public void notifyDismissDialog()
    {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String text)
    {
        Toast.makeText(this,text,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyDataSetChanged() {
        communicateSetAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the list in itemList as well as in the adapter, so a later rebuild or click sees the
     * same rows.
     */
    @Override
    public void notifySetItemData(List<GetMoreData> items) {
        itemList = items;
        if (communicateSetAdapter != null)
        {
            communicateSetAdapter.setItemData(items);
        }
    }

    /**
     * Row count and content come only from items; each row shows its nameId text and its iconId
     * and arrowId images. setItemData and setData swap a list and redraw at once.
     */
    class CommunicateSetAdapter extends BaseAdapter
    {
        private Context mContext;
        private LayoutInflater inflater;
        private List<GetMoreData> items = new ArrayList<GetMoreData>();
        private List<WearerPara> wearerSets= new ArrayList<WearerPara>();
        public CommunicateSetAdapter(Context mContext,
                                     List<GetMoreData> values)
        {
            this.mContext = mContext;
            this.items = values;
        }

        public void setItemData(List<GetMoreData> items)
        {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setData(List<WearerPara> wearerSets)
        {
            this.wearerSets = wearerSets;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row through the ViewHolder in its tag, so findViewById runs only
            // when a row is inflated for the first time.
            ViewHolder holder = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                // Inflated with no parent, so the root layout parameters of layout_getmore3 are
                // not applied against the ListView.
                convertView = inflater.inflate(R.layout.layout_getmore3, null);
                holder.getmore3_item_name = (TextView) convertView
                        .findViewById(R.id.getmore3_item_name);
                holder.getmore3_item_icon = (ImageView) convertView
                        .findViewById(R.id.getmore3_item_icon);
                holder.getmore3_item_arrow = (ImageView) convertView
                        .findViewById(R.id.getmore3_item_arrow);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.getmore3_item_name.setText(items.get(position).nameId);
            holder.getmore3_item_icon.setImageResource(items.get(position).iconId);
            holder.getmore3_item_arrow.setImageResource(items.get(position).arrowId);
            return convertView;
        }
    }

    /**
     * Caches the three child views of one row so rebinding a recycled row needs no lookups.
     */
    static class ViewHolder
    {
        TextView getmore3_item_name;
        ImageView getmore3_item_icon;
        ImageView getmore3_item_arrow;
    }

}
