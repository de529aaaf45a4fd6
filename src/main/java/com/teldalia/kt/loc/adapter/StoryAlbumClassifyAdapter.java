/*
 * Fills a grid of album cells, each showing a shortened title and a large cover image. getView
 * inflates a cell only when no recycled one is passed in. It keeps the cell's two views in a
 * ClassifyViewHolder stored as the view's tag, so later calls skip the lookups. The album list is
 * held by reference and replaced through setAlbums.
 */
package com.teldalia.kt.loc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.StoryAlbumClassifyBean;

import java.util.List;

public class StoryAlbumClassifyAdapter extends BaseAdapter {
    /**
     * Must be non-null before the adapter is queried, since getCount and getView index into it
     * directly.
     */
    private List<StoryAlbumClassifyBean.AlbumsBean> albums;

    private Context context;

    public StoryAlbumClassifyAdapter(Context context, List<StoryAlbumClassifyBean.AlbumsBean> albums) {
        this.albums = albums;
        this.context = context;
    }

    /**
     * Only swaps the list reference; the caller has to call notifyDataSetChanged for the grid to
     * re-read the count and redraw.
     */
    public void setAlbums(List<StoryAlbumClassifyBean.AlbumsBean> albums) {
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int i) {
        return albums.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ClassifyViewHolder classifyViewHolder = null;
        if (view == null){
            classifyViewHolder = new ClassifyViewHolder();
            view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_album_gv_item,null);
            classifyViewHolder.title = (TextView) view.findViewById(R.id.gvv_tv);
            classifyViewHolder.cover = (ImageView) view.findViewById(R.id.gvv_imv);
            view.setTag(classifyViewHolder);
        }else{
            classifyViewHolder = (ClassifyViewHolder) view.getTag();
        }
        //长度为20个字符，超出后"..."显示
        String title = albums.get(i).getAlbum_title();
        // A title over 20 characters keeps its first 19 and gets "..." appended, so a 25-character
        // title becomes 22 characters long. A null title would throw here.
        if (title.length() > 20){
            title = title.substring(0,19) + "...";
        }
        classifyViewHolder.title.setText(title);
        // Glide shows the default picture while loading or on failure, and caches the downloaded
        // source on disk.
        Glide.with(context)
                .load(albums.get(i).getCover_url_large())
                .asBitmap()
                .placeholder(R.drawable.defalt_pic)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.defalt_pic)
                .into(classifyViewHolder.cover);
        return view;
    }

    static class ClassifyViewHolder {
        ImageView cover;
        TextView title;
    }
}
