/*
 * Fills a list of album search results, each row showing a title cut to 16 characters and a
 * medium-size cover. getView inflates a row only when no recycled one is given, caching its text
 * and image views in a SearchViewHolder set as the tag. The results list is held by reference.
 * setAlbums replaces it, and the caller must call notifyDataSetChanged to redraw.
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
import com.teldalia.kt.loc.data.SearchStoryBean;

import java.util.List;

public class StorySearchAdapter extends BaseAdapter {
    private static final String TAG = "SearchStoryAdapter";

    private List<SearchStoryBean.AlbumsBean> albums;

    private Context context;

    public StorySearchAdapter(Context context, List<SearchStoryBean.AlbumsBean> albums){
        this.context = context;
        this.albums = albums;
    }

    public void setAlbums(List<SearchStoryBean.AlbumsBean> albums) {
        this.albums = albums;
    }

    @Override
    public int getCount() {

        // A null list throws here, so one must be set before the adapter is attached.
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

        SearchViewHolder searchViewHolder = null;
        if (view == null){
            searchViewHolder = new SearchViewHolder();
            view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_album_item,null);
            searchViewHolder.title = (TextView) view.findViewById(R.id.tv);
            searchViewHolder.cover = (ImageView) view.findViewById(R.id.imv);
            view.setTag(searchViewHolder);
        }else{
            searchViewHolder = (SearchViewHolder) view.getTag();
        }

        //长度为16个字符，超出后"..."显示
        String title = albums.get(i).getAlbum_title();
        // A title over 16 characters keeps 15 and gains "...", so a 20-character title turns into
        // 18 characters.
        if (title.length() > 16){
            title = title.substring(0,15) + "...";
        }
        searchViewHolder.title.setText(title);

        // The default picture appears while loading and if the load fails; the downloaded original
        // is cached on disk.
        Glide.with(context)
                .load(albums.get(i).getCover_url_middle())
                .asBitmap()
                .placeholder(R.drawable.defalt_pic)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.defalt_pic)
                .into(searchViewHolder.cover);
        return view;
    }

    static class SearchViewHolder{
        TextView title;
        ImageView cover;
    }
}
