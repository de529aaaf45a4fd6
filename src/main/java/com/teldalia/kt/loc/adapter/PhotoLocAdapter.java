/*
 * Lists photo chat entries, each with its time text and a centre-cropped thumbnail loaded from
 * picFolder. The row at selectedPosition gets a highlight background and every other row the main
 * background. Tapping a row's delete area reports that row's position through IShowImageListener.
 */
package com.teldalia.kt.loc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.ChatBean;

import java.util.ArrayList;

public class PhotoLocAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ChatBean> chats;
    private String picFolder;
    private IShowImageListener listener;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called. The caller
     * has to refresh the list for a change to show.
     */
    private int selectedPosition = 0;

    public PhotoLocAdapter(Context context, ArrayList<ChatBean> chats, String picFolder) {
        this.context = context;
        this.chats = chats;
        this.picFolder = picFolder;
    }

    public void setChats(ArrayList<ChatBean> chats) {
        this.chats = chats;
    }

    public void setListener(IShowImageListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override public int getCount() {
        return chats.size();
    }

    @Override public Object getItem(int position) {
        return chats.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            holder = new PhotoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_photoloc_item, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.photoloc_time);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.photoloc_thumbnail);
            holder.deleteView = (RelativeLayout) convertView.findViewById(R.id.deletePic);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        // Both branches set the background, so a recycled row never keeps a highlight from the
        // position it showed before.
        if (selectedPosition == position) {
            convertView.setBackgroundResource(R.color.abardeen_yellow);
        } else {
            convertView.setBackgroundResource(R.color.color_main_bg);
        }

        holder.deleteView.setVisibility(View.VISIBLE);
        // A new click listener is attached on every bind, so a recycled view reports its current
        // position. The listener is called without a null check, so setListener must have been
        // called, and clearListener not since, before a click arrives.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.showImage(position);
            }
        });
        holder.timeView.setText(chats.get(position).getTimeString());
        // The thumbnail file is resolved from the chat entry and picFolder; centerCrop fills the
        // image view.
        Glide.with(context)
                .load(chats.get(position).getPicFile(picFolder))
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.thumbnailView);
        return convertView;
    }

    static class PhotoViewHolder {
        TextView timeView;
        ImageView thumbnailView;
        RelativeLayout deleteView;
    }

    public interface IShowImageListener {
        void showImage(int position);
    }
}
