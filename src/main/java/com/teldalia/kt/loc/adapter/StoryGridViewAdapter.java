/*
 * Shows a fixed grid of icons, one cell per drawable resource id in the icons array, reusing
 * inflated cells through a GridViewHolder kept in the view's tag.
 */
package com.teldalia.kt.loc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.StoryChildTagBean;

import java.util.List;

public class StoryGridViewAdapter extends BaseAdapter {
    /**
     * Drawable resource ids. The array length is the cell count, and the array is not replaced
     * after construction.
     */
    private int[] icons;
    private Context context;

    public StoryGridViewAdapter(Context context, int[] icons){
        this.context = context;
        this.icons = icons;
    }

    public void setTags(List<StoryChildTagBean> tags){

    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the resource id boxed as an Integer.
        return icons[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GridViewHolder gridViewHolder = null;
        if (view == null){
            gridViewHolder = new GridViewHolder();
            view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_story_grid,null);
            gridViewHolder.icon = (ImageView) view.findViewById(R.id.item_icon);
            view.setTag(gridViewHolder);
        }else{
            gridViewHolder = (GridViewHolder) view.getTag();
        }
        // Setting the image on every call is needed because a recycled cell still shows the icon
        // of its previous position.
        gridViewHolder.icon.setImageResource(icons[i]);
        return view;
    }

    static class GridViewHolder{
        ImageView icon;
        RelativeLayout container;
    }
}
