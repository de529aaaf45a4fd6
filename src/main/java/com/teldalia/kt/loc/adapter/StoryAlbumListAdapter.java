/*
 * Lists an album's tracks as rows with a checkbox, title, duration, favorite count and cover, and
 * records which rows are checked. The selections list runs parallel to tracks by index, so
 * position i in both refers to the same track. It starts with one false per track and grows
 * through addTracks when more tracks arrive. setAllSelected rewrites every flag and redraws, while
 * getView only reads the flags, so toggling a single row is left to callers using the public
 * selections list.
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
import com.teldalia.kt.loc.data.StoryAlbumChildListBean;
import com.teldalia.kt.utils.OkHUtils;

import java.util.ArrayList;
import java.util.List;

public class StoryAlbumListAdapter extends BaseAdapter {
    private Context context;

    private List<StoryAlbumChildListBean.TracksBean> tracks;

    /**
     * Has to hold at least as many entries as tracks, because getView reads selections.get(i) for
     * each visible position.
     */
    public List<Boolean> selections = new ArrayList<Boolean>();

    public StoryAlbumListAdapter(Context context, List<StoryAlbumChildListBean.TracksBean> tracks) {
        this.context = context;
        this.tracks = tracks;
        initSelections();
    }

    //初始化选择明细
    private void initSelections(){
        for (int i = 0; i < tracks.size(); i++){
            selections.add(false);
        }
    }

    //生成选择明细
    private List<Boolean> createSelections(int count){
        List<Boolean> selections = new ArrayList<Boolean>();
        for (int i = 0; i < count; i++){
            selections.add(false);
        }
        return selections;
    }

    //增长列表
    public void addTracks(List<StoryAlbumChildListBean.TracksBean> tracks, int count){
        selections.addAll(createSelections(count));
        this.tracks = tracks;
    }

    //设置所有行为全选/全未选
    public void setAllSelected(boolean isSelected){
        if (selections != null) {
            for (int i = 0; i < selections.size(); i++) {
                selections.set(i, isSelected); //store the selected value in array list
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int i) {
        return tracks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_album_list_item, null);
            viewHolder.cover = (ImageView) view.findViewById(R.id.item_imv);
            viewHolder.title = (TextView) view.findViewById(R.id.item_tv);
            viewHolder.time = (TextView) view.findViewById(R.id.item_time);
            viewHolder.loveCount = (TextView) view.findViewById(R.id.love_count);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.select);
            // The box is not clickable, so it only mirrors the selections flag and taps go to the
            // row.
            viewHolder.checkBox.setClickable(false);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        //长度为40个字符，超出后"..."显示
        String title = tracks.get(i).getTrack_title();
        // Titles over 40 characters keep the first 39 plus "...".
        if (title.length() > 40){
            title = title.substring(0,39) + "...";
        }

        viewHolder.title.setText(title);
        viewHolder.checkBox.setChecked(selections.get(i));

        // Zero and nonzero counts both end up as plain decimal text, e.g. 0 shows "0" and 12 shows
        // "12".
        int countInt = tracks.get(i).getFavorite_count();
        String count = "";
        if (countInt == 0){
            count = "0";
        }else{
            count = "" + countInt;
        }

        //收藏数
        viewHolder.loveCount.setText(count);

        //时长
        viewHolder.time.setText(OkHUtils.toTime(tracks.get(i).getDuration()));

        //图片
        Glide.with(context)
                .load(tracks.get(i).getCover_url_middle())
                .asBitmap()
                .placeholder(R.drawable.music)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.music)
                .into(viewHolder.cover);
        return view;
    }

    public final class ViewHolder {
        ImageView cover;
        TextView title;
        TextView time;
        TextView loveCount;
        public CheckBox checkBox;
    }
}
