/*
 * Grid adapter that pairs icon resource ids with text labels by index: cell i shows icons[i] and
 * labels[i]. Views are recycled through a holder that caches the icon and name views. The count
 * follows the icon array.
 */
package com.teldalia.kt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.data.StoryChildTagBean;

import java.util.List;

public class StoryGridViewPublicAdapter extends BaseAdapter {
    private Context context;
    private int[] icons;
    private String[] labels;
    public StoryGridViewPublicAdapter(Context c, int[] icons2, String[] labels) {
        context = c;
        this.labels = labels;
        icons = icons2;
    }

    public void setChildTags(List<StoryChildTagBean> lists){
    }
    @Override
    public int getCount() {
        // labels must have at least as many entries as icons, or getView throws for the extra
        // positions.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the icon's drawable resource id, boxed as an Integer.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        StoryGridViewHolder viewHolder;
        // The holder caches the icon and name views so recycled cells skip findViewById.
        if (view == null) {
            viewHolder = new StoryGridViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_story_grid, null);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.item_icon);
            viewHolder.nameView = (TextView) view.findViewById(R.id.pic_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (StoryGridViewHolder) view.getTag();
        }

        viewHolder.iconView.setImageResource(icons[position]);
        viewHolder.nameView.setText(labels[position]);
        return view;
    }

    static class StoryGridViewHolder {
        ImageView iconView;
        TextView nameView;
        RelativeLayout layout;
    }
}
