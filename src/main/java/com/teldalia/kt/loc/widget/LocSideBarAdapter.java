/*
 * List adapter for a side bar of wearers. Each row shows the wearer's name and a highlight when
 * its position is the selected one. The avatar comes from LoveSdk.mHeadImgMap by wearer id, or
 * from a default chosen by gender. setWearers and setSelected both refresh the list, and rows
 * reuse recycled views through a ViewHolder stored as the view tag.
 */
package com.teldalia.kt.loc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.res.RoundBGRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class LocSideBarAdapter extends BaseAdapter {
    private List<Wearer> wearers = new ArrayList<>();
    /**
     * Starts at 0, so the first row is highlighted until setSelected is called.
     */
    private int selectedPosition;

    public void setWearers(List<Wearer> wearers) {
        // Stores the given list itself; a null list gives a count of 0.
        this.wearers = wearers;
        this.notifyDataSetChanged();
    }

    public void setSelected(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wearers != null ? wearers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from wearers by position, so no item object is returned here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The inflater is taken again from the constructor's context each time a new row view
            // is made.
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.layout_sidebar_item, null);
            holder.text = (TextView) convertView.findViewById(R.id.sidebar_item_tv);
            holder.background = (RelativeLayout) convertView.findViewById(R.id.sidebar_item_img_rl);
            holder.avatar = (RoundBGRelativeLayout) convertView.findViewById(R.id.sidebar_item_img);
            // Tagging the holder lets recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set a background, so a recycled view never keeps the previous row's
        // highlight.
        if (selectedPosition == position) {
            holder.background.setBackgroundResource(R.drawable.round_yellow_bg4);
        } else {
            holder.background.setBackgroundResource(R.color.white);
        }

        holder.text.setText(wearers.get(position).name);

        Bitmap headImg = null;
        // Any exception from the lookup is swallowed and treated the same as a missing image.
        try {
            headImg = LoveSdk.mHeadImgMap.get(wearers.get(position).getWearerId());
        }catch (Exception e){
        }
        if(headImg != null) {
            holder.avatar.setBGBitmap(headImg);
        }else{
            // Gender 1 gets default_img; any other value, including 0, gets default_img_girl.
            if (wearers.get(position).gender == 1) {
                holder.avatar.setBGResource(R.drawable.default_img);
            }else{
                holder.avatar.setBGResource(R.drawable.default_img_girl);
            }
        }

        return convertView;
    }

    private LayoutInflater inflater;
    private Context context;

    public LocSideBarAdapter(Context context) {
        this.context = context;
    }

    static class ViewHolder {
        TextView text;
        RelativeLayout background;
        RoundBGRelativeLayout avatar;
    }
}
