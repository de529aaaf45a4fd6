/*
 * Lists nearby Wi-Fi scan results, showing each network's SSID and a signal icon. The icon is
 * chosen by two things: whether the network is open, which means its capabilities string is
 * exactly "[ESS]", and the absolute value of its signal level in dBm.
 */
package com.teldalia.kt.loc.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalia.kt.loc.R;

import java.util.List;

public class NearWifiAdapter extends BaseAdapter {
    private Context context;
    private List<ScanResult> scanResults;

    public NearWifiAdapter(Context context, List<ScanResult> scanResults) {
        this.context = context;
        this.scanResults = scanResults;
    }

    /**
     * This only swaps the list; the caller has to call notifyDataSetChanged for the view to show
     * the new results.
     */
    public void setScanResults(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
    }

    @Override public int getCount() {
        return scanResults.size();
    }

    @Override public Object getItem(int position) {
        return scanResults.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        WifiViewHolder holder;
        if (convertView == null) {
            holder = new WifiViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_near_wifi, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.wifiName);
            holder.signalView = (ImageView) convertView.findViewById(R.id.signal);
            convertView.setTag(holder);
        } else {
            holder = (WifiViewHolder) convertView.getTag();
        }
        holder.nameView.setText(scanResults.get(position).SSID);
        // Only the exact string "[ESS]" counts as open and gets the wifi_* icons. Any other
        // capabilities string, even one with extra flags, gets the lock_wifi_* icons.
        if (scanResults.get(position).capabilities.equals("[ESS]")) {
            // The level is a negative dBm value, so its absolute value is compared. For example,
            // -85 gives 85 and the _3 icon, -65 gives 65 and the _2 icon, and -50 gives 50 and the
            // _1 icon, since a value of exactly 50 fails "> 50".
            if (Math.abs(scanResults.get(position).level) >= 80) {
                holder.signalView.setImageResource(R.drawable.wifi_3);
            } else if (Math.abs(scanResults.get(position).level) > 50 && Math.abs(scanResults.get(position).level) < 80) {
                holder.signalView.setImageResource(R.drawable.wifi_2);
            } else {
                holder.signalView.setImageResource(R.drawable.wifi_1);
            }
        } else {
            if (Math.abs(scanResults.get(position).level) >= 80) {
                holder.signalView.setImageResource(R.drawable.lock_wifi_3);
            } else if (Math.abs(scanResults.get(position).level) > 50 && Math.abs(scanResults.get(position).level) < 80) {
                holder.signalView.setImageResource(R.drawable.lock_wifi_2);
            } else {
                holder.signalView.setImageResource(R.drawable.lock_wifi_1);
            }
        }
        return convertView;
    }

    static class WifiViewHolder {
        TextView nameView;
        ImageView signalView;
    }
}
