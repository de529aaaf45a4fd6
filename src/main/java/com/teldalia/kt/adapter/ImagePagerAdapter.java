/*
 * Supplies ad banner pages to a pager built on RecyclingPagerAdapter, which passes a scrapped page
 * view back in as the convertView. Each page loads its ad's image URL through Glide, showing the
 * same drawable as placeholder and on error. A tap on a page whose ad has a non-empty link opens
 * WebActivity with title, url and share extras. setData swaps the list, recomputes the cached size
 * and turns looping back on before asking the pager to redraw.
 */
package com.teldalia.kt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teldalia.kt.R;
import com.teldalia.kt.message.AdvMessage;
import com.teldalia.kt.res.activity.WebActivity;
import com.teldalia.kt.utils.ListUtils;

import java.util.List;

/**
 * Ad banner adapter. While looping over a non-empty list it reports Integer.MAX_VALUE pages and maps each page back onto
 * the list with a modulo, so the pager can be swiped without reaching an end.
 */
public class ImagePagerAdapter extends RecyclingPagerAdapter {
    private Context context;
    private List<AdvMessage> items;
    /**
     * Cached list size and the divisor in getRealPosition, so it must be refreshed whenever items
     * is replaced.
     */
    private int itemCount;
    private boolean looping;

    public ImagePagerAdapter(Context context,List<AdvMessage> data) {
        this.context = context;
        this.items = data;
        this.itemCount = ListUtils.getSize(items);
        this.looping = true;
    }

    public void setData(List<AdvMessage> data) {
        this.items = data;
        this.itemCount = ListUtils.getSize(items);
        this.looping = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // On an empty list this falls back to the list size, zero, so no page is requested and the
        // modulo never meets a zero divisor. With 3 ads and looping on, the count is
        // Integer.MAX_VALUE.
        return looping && itemCount > 0 ? Integer.MAX_VALUE : ListUtils.getSize(items);
    }

    private int getRealPosition(int position) {
        // With 3 ads, page 7 maps to 7 % 3 = 1, the second ad.
        return looping ? position % itemCount : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.imageview_item,null);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        Glide.with(context).load(items.get(getRealPosition(position)).imgUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.adv1)
                .error(R.drawable.adv1)
                .into(imageView);
        // The position is mapped again at click time, so the tap reads whatever list is current
        // when it fires.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = items.get(getRealPosition(position)).link;
                if(!TextUtils.isEmpty(link)){
                    // The context is cast to Activity, so the adapter must be built with an
                    // Activity context or this throws ClassCastException.
                    Intent intent = new Intent((Activity)context, WebActivity.class);
                    intent.putExtra("title", context.getString(R.string.adv_title));
                    intent.putExtra("url", link);
                    intent.putExtra("isShare",true);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * Returns this so calls can be chained; it does not notify the pager, so a change in getCount
     * is seen only after the next notifyDataSetChanged.
     */
    public ImagePagerAdapter setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    private static class ImagePagerViewHolder {
        ImageView imageView;
    }


}
