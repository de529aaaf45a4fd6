/*
 * Renders picture or video ChatBeans as thumbnail cells, choosing the mode by comparing type with
 * string resources. In picture mode the file under picDir is loaded through Glide into one image
 * view and the play icon is hidden. In video mode the play icon is shown and a 250 x 250 thumbnail
 * from MediaStore, found through getVideoThumbnail, is set on a second image view. In both modes
 * an unread dot tracks the item's hasRead flag and the time text is set from the bean.
 * setChatBeans swaps the list without notifying, so the caller must redraw.
 */
package com.teldalia.kt.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.data.ChatBean;

import java.util.ArrayList;

public class PhotoVideoAdapter extends BaseAdapter {
    private ArrayList<ChatBean> chatBeans;
    private String type;
    private Context context;
    private int width, widthParam;
    private final int widthUnit = 42;
    private final int widthDivisor = 5;
    private final int unitHeight = 14;

    private IUpdateViewListener listener;
    private String picDir;
    private String videoPath;
    private Bitmap thumbnail, videoThumbnail;
    /**
     * Decoded only when the type matches the record-list string; otherwise these stay null.
     */
    private Bitmap defaultBitmap;
    private Bitmap defaultGirlBitmap;
    public PhotoVideoAdapter(Context context, ArrayList<ChatBean> chatBeans, String type, String picDir) {
        this.context = context;
        this.chatBeans = chatBeans;
        this.type = type;
        this.picDir = picDir;
        if (type.equals(context.getString(R.string.function_record_list))) {
            defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img);
            defaultGirlBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img_girl);
        }
    }

    @Override
    public int getCount() {
        // chatBeans must not be null, or this throws.
        return chatBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return chatBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PhotoVideoViewHolder viewHolder;
        // The holder caches the five child views so recycled cells skip findViewById.
        if (view == null) {
            viewHolder = new PhotoVideoViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_pv_item, null);
            viewHolder.timeView = (TextView) view.findViewById(R.id.pv_time);
            viewHolder.thumbView = (ImageView) view.findViewById(R.id.photo_video_thumb);
            viewHolder.picThumbView = (ImageView) view.findViewById(R.id.photo_video_thumb1);
            viewHolder.playIconView = (ImageView) view.findViewById(R.id.video_play_icon);
            viewHolder.unreadPointView = (ImageView) view.findViewById(R.id.unread_point);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PhotoVideoViewHolder) view.getTag();
        }

        // A type matching neither resource string leaves a recycled cell's content as it was.
        if (type.equals(context.getString(R.string.function_pic_list))) {
            // The play icon is set in each branch because a recycled cell may keep the other
            // mode's state.
            viewHolder.playIconView.setVisibility(View.GONE);
            // A hasRead of 0 shows the dot and 1 hides it; any other value keeps the recycled
            // cell's dot as it was.
            if (chatBeans.get(position).getHasRead() == 0) {
                viewHolder.unreadPointView.setVisibility(View.VISIBLE);
            } else if (chatBeans.get(position).getHasRead() == 1) {
                viewHolder.unreadPointView.setVisibility(View.GONE);
            }

            viewHolder.timeView.setText(chatBeans.get(position).getTimeString());

            // Pictures go into picThumbView and videos into thumbView; neither branch clears the
            // other view.
            Glide.with(context).load(chatBeans.get(position).getPicFile(picDir))
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(viewHolder.picThumbView);

        } else if (type.equals(context.getString(R.string.function_video_list))) {
            viewHolder.playIconView.setVisibility(View.VISIBLE);
            if (chatBeans.get(position).getHasRead() == 0) {
                viewHolder.unreadPointView.setVisibility(View.VISIBLE);
            } else if (chatBeans.get(position).getHasRead() == 1) {
                viewHolder.unreadPointView.setVisibility(View.GONE);
            }
            viewHolder.timeView.setText(chatBeans.get(position).getTimeString());
            // The video path is the key for the MediaStore lookup; the query and decode run within
            // getView for every video cell bound.
            videoPath = chatBeans.get(position).getVideoFile(context).getAbsolutePath();
            videoThumbnail = getVideoThumbnail(context, videoPath);
            // Scales and center-crops the micro thumbnail to 250 x 250 px.
            thumbnail = ThumbnailUtils.extractThumbnail(videoThumbnail, 250, 250);
            viewHolder.thumbView.setImageBitmap(thumbnail);

        }

        return view;
    }

    static class PhotoVideoViewHolder {
        TextView timeView;
        ImageView thumbView;
        ImageView unreadPointView;
        ImageView playIconView;
        ImageView picThumbView;

    }

    /**
     * Returns null when the query returns no cursor or no row has a DATA column equal to filePath;
     * the cursor is closed on both paths. If several rows match, the id of the last row is used.
     */
    public Bitmap getVideoThumbnail(Context context, String filePath) {
        Bitmap b = null;

        ContentResolver mContentResolver = context.getContentResolver();
        String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
        String where = MediaStore.Video.Media.DATA + " = ?";
        Cursor c = mContentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where, new String[]{filePath}, null);
        if (c != null && c.getCount() != 0) {
            // looks up the video's MediaStore id by its path, then loads the micro thumbnail
            int index = 0;
            if (c.moveToFirst()) {
                int imageIdIndex = c.getColumnIndex(MediaStore.Video.Media._ID);
                int imagePathIndex = c.getColumnIndex(MediaStore.Video.Media.DATA);
                do {
                    index = c.getInt(imageIdIndex);
                    c.getString(imagePathIndex);
                } while (c.moveToNext());
            }
            c.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            // RGB_565 keeps 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            b = MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, index, MediaStore.Images.Thumbnails.MICRO_KIND, options);
        } else if (c != null) {
            c.close();
        }
        return b;
    }

    public void setSize(int areaWidth, int areaHeight) {
        width = areaWidth;
        // The second argument is stored in widthParam.
        widthParam = areaHeight;
    }

    public void setUpdateListener(IUpdateViewListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged.
     */
    public void setChatBeans(ArrayList<ChatBean> chatBeans) {
        this.chatBeans = chatBeans;

    }

    /**
     * 清除更新监听器
     */
    public void clearListener() {
        this.listener = null;

    }

    /**
     * Takes the position and the adapter's type string, so the receiver can tell which list a call
     * came from.
     */
    public interface IUpdateViewListener {
        public void updatePVView(int position, String type);
    }
}
