/*
 * Lists an album's tracks with a title, favourite count, duration, cover image and a check box for
 * each. The check state does not live in the rows. It lives in the static selectList, which holds
 * one Boolean per track at the same index, and getView reads it by position. Each new adapter
 * replaces selectList. updateTracks appends unchecked entries for a newly loaded page, so
 * selectList keeps the same length as the track list as long as the caller passes the number of
 * tracks added.
 */
package com.teldalia.kt.loc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.AlbumChildListBean;
import com.teldalia.kt.utils.OkHUtils;

import java.util.ArrayList;
import java.util.List;

public class ChildAlbumListAdapter extends BaseAdapter {
    private List<AlbumChildListBean.TracksBean> tracks;
    private Context context;
    /**
     * Static, so it is shared by every instance and reachable from outside. getView calls
     * selectList.get(position), so it must hold at least as many entries as tracks.
     */
    public static List<Boolean> selectList;

    public ChildAlbumListAdapter(Context context, List<AlbumChildListBean.TracksBean> tracks) {
        // The previous adapter's selections are dropped here, before the entries for the initial
        // tracks are added.
        selectList = new ArrayList<Boolean>();
        this.context = context;
        this.tracks = tracks;
        initSelectList();
    }

    private void initSelectList() {
        for (int i = 0; i < tracks.size(); i++) {
            selectList.add(false);
        }
    }

    private List<Boolean> createSelectList(int pageSize) {
        List<Boolean> selectList = new ArrayList<Boolean>();
        for (int i = 0; i < pageSize; i++) {
            selectList.add(false);
        }
        return selectList;
    }

    /**
     * tracks is expected to be the old list plus pageSize new tracks. For example, 20 tracks plus
     * a page of 20 means pageSize 20, so selectList grows to 40. A smaller pageSize leaves
     * selectList shorter than tracks, and getView then fails on the later rows.
     */
    public void updateTracks(List<AlbumChildListBean.TracksBean> tracks, int pageSize) {
        selectList.addAll(createSelectList(pageSize));
        this.tracks = tracks;
    }

    @Override public int getCount() {
        return tracks.size();
    }

    @Override public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_album_list_item, null);
            holder.coverView = (ImageView) convertView.findViewById(R.id.item_imv);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_tv);
            holder.durationView = (TextView) convertView.findViewById(R.id.item_time);
            holder.favoriteCountView = (TextView) convertView.findViewById(R.id.love_count);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.select);
            // The box cannot be clicked, so its state changes only through selectList and a
            // rebind.
            holder.selectBox.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String txt = tracks.get(position).getTrack_title();
        // Titles over 40 characters are cut to their first 39 characters plus "...". A
        // 45-character title is shown as 42 characters.
        if (txt.length() > 40) {
            txt = txt.substring(0, 39) + "...";
        }
        holder.titleView.setText(txt);
        holder.selectBox.setChecked(selectList.get(position));
        int count = tracks.get(position).getFavorite_count();
        // Both branches give the decimal text of count; a count of 0 comes out as "0" either way.
        if (count == 0) {
            txt = "0";
        } else {
            txt = count + "";
        }
        holder.favoriteCountView.setText(txt);
        holder.durationView.setText(OkHUtils.toTime(tracks.get(position).getDuration()));
        // The default music drawable shows while the cover loads and also when it fails. SOURCE
        // caches the original downloaded data on disk.
        Glide.with(context)
                .load(tracks.get(position).getCover_url_middle())
                .asBitmap()
                .placeholder(R.drawable.music)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.music)
                .into(holder.coverView);

        return convertView;
    }

    /**
     * selectBox is public so code outside the adapter can reach a row's box through the view's
     * tag.
     */
    public final class ViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView durationView;
        TextView favoriteCountView;
        public CheckBox selectBox;
    }
}
