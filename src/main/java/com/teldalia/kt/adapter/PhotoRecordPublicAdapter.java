/*
 * Renders one of three kinds of ChatBean list (pictures, voice records or videos) in a ListView,
 * picking the kind by comparing type with string resources. Every row inflates one layout that
 * holds all three sub-layouts, and getView shows the one for the type and hides the others. The
 * delete buttons report the row position and the adapter's type through IUpdateViewListener.
 * Record rows size their bubble from the area passed to setSize, so that call must come before
 * they are drawn. Video rows get their image from getVideoThumbnail, which asks MediaStore for the
 * file's micro thumbnail.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.res.widget.GifMovieView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class PhotoRecordPublicAdapter extends BaseAdapter {
    private ArrayList<ChatBean> chatBeans;
    private String type;
    private Context context;
    private int width;
    private int height;
    /**
     * The area width and height are divided by these three values to size record bubbles; see the
     * record branch of getView.
     */
    private final int widthUnit = 42;
    private final int widthDivisor = 5;
    private final int unitHeight = 14;

    /**
     * Set by setUpdateListener and cleared by clearListener; the delete handlers call it directly,
     * so it must be set while rows can be tapped.
     */
    private IUpdateViewListener listener;
    private String picDir;
    private ByteArrayOutputStream stream;
    /**
     * Each video row overwrites these in getView, so they hold only the values from the last video
     * row bound.
     */
    private String videoPath;
    private Bitmap thumbnail, videoThumbnail;
    /**
     * Decoded only in record mode, the only mode that draws avatars; in the other modes they stay
     * null.
     */
    private Bitmap defaultBitmap;
    private Bitmap defaultGirlBitmap;
    public PhotoRecordPublicAdapter(Context context, ArrayList<ChatBean> chatBeans, String type,String picDir) {
        this.context = context;
        this.chatBeans = chatBeans;
        this.type = type;
        this.picDir = picDir;
        if(type.equals(context.getString(R.string.function_record_list))){
            defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img);
            defaultGirlBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img_girl);
        }

    }

    /**
     * Both values stay 0 until this is called, which gives record bubbles a size of 0 x 0.
     */
    public void setSize(int areaWidth, int areaHeight) {
        width = areaWidth;
        height = areaHeight;
    }

    public void setUpdateListener(IUpdateViewListener listener) {
        this.listener = listener;
    }
    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged to redraw.
     */
    public void setChatBeans(ArrayList<ChatBean> chatBeans) {
        this.chatBeans = chatBeans;

    }
    /**
     * 清除更新监听器
     * */
    public void clearListener() {
        this.listener = null;

    }
    @Override
    public int getCount() {
        // chatBeans must not be null, or getCount throws.
        return chatBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return chatBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        PhotoRecordViewHolder viewHolder;
        // The holder caches the children of all three sub-layouts, so a recycled row can be
        // rebound in any mode without new lookups.
        if (view == null) {
            viewHolder = new PhotoRecordViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_photoloc_item, null);
            viewHolder.photoListLayout = (RelativeLayout) view.findViewById(R.id.photo_list_ll);
            viewHolder.timeView = (TextView) view.findViewById(R.id.photoloc_time);
            viewHolder.photoThumbView = (ImageView) view.findViewById(R.id.photoloc_thumbnail);
            viewHolder.deletePicLayout = (RelativeLayout) view.findViewById(R.id.deletePic);
            viewHolder.gifView = (GifMovieView)view.findViewById(R.id.record_gif_item_chat_left);

            viewHolder.headIconView = (ImageView) view.findViewById(R.id.record_icon);
            viewHolder.chatLeftView = (ImageView) view.findViewById(R.id.record_chat_left);
            viewHolder.recordTimeView = (TextView) view.findViewById(R.id.record_time);
            viewHolder.unreadPointView = (ImageView) view.findViewById(R.id.record_unread_point);
            viewHolder.positionLayout = (LinearLayout) view.findViewById(R.id.record_position_left);
            viewHolder.durationView = (TextView) view.findViewById(R.id.record_long);
            viewHolder.deleteRecordLayout = (RelativeLayout) view.findViewById(R.id.deleteRecord);
            viewHolder.recordListLayout = (RelativeLayout) view.findViewById(R.id.record_list_ll);

            viewHolder.videoListLayout = (RelativeLayout) view.findViewById(R.id.video_list_ll);
            viewHolder.videoThumbView = (ImageView) view.findViewById(R.id.video_thumbnail);
            viewHolder.videoTimeView = (TextView) view.findViewById(R.id.video_time);
            viewHolder.deleteVideoLayout = (RelativeLayout) view.findViewById(R.id.deleteVideo);

            view.setTag(viewHolder);
        } else {
            viewHolder = (PhotoRecordViewHolder) view.getTag();
        }

        // The type is compared with resource strings on every bind; a type that matches none
        // leaves a recycled row's visibility and content as they were.
        if (type.equals(context.getString(R.string.function_pic_list))) {
            // A hasRead of 0 gives dark text and 1 gives grey; any other value keeps the color
            // left over from the recycled row.
            if(chatBeans.get(position).getHasRead() == 0){
                viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.color_blackgray_text));
            }else if(chatBeans.get(position).getHasRead() == 1){
                viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.color_999999));
            }
            viewHolder.photoListLayout.setVisibility(View.VISIBLE);
            viewHolder.videoListLayout.setVisibility(View.GONE);
            viewHolder.recordListLayout.setVisibility(View.GONE);

            viewHolder.deletePicLayout.setVisibility(View.VISIBLE);
            // A new listener is set on each bind so the captured position matches the row the
            // recycled view now shows.
            viewHolder.deletePicLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.updateView(position,type);
                }
            });
            viewHolder.timeView.setText(chatBeans.get(position).getTimeString());

            // Loads the picture file resolved against picDir as a bitmap, center-cropped, with the
            // source data kept in Glide's disk cache.
            Glide.with(context).load( chatBeans.get(position).getPicFile(picDir))

                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(viewHolder.photoThumbView);
        }else if(type.equals(context.getString(R.string.function_record_list))){
            if(chatBeans.get(position).getHasRead() == 0){
                viewHolder.unreadPointView.setImageResource(R.drawable.record_unread);
            }else if(chatBeans.get(position).getHasRead() == 1){
                viewHolder.unreadPointView.setImageResource(R.drawable.record_read);
            }
            viewHolder.photoListLayout.setVisibility(View.GONE);
            viewHolder.videoListLayout.setVisibility(View.GONE);
            viewHolder.recordListLayout.setVisibility(View.VISIBLE);
            // Example: a width of 840 gives a base of 840 / 5 = 168 and a unit of 840 / 42 = 20,
            // so a record value of 10 gives 168 + 10 * 20 = 368 px, and anything above 15 stops at
            // 168 + 300 = 468 px.
            int longW = width / widthDivisor;
            int widthU = width / widthUnit;

            // bubble width grows with the record length, capped at 15s
            if(chatBeans.get(position).getRecordeTimeIntsss() > 15){
                longW += 15 * widthU;
            } else {
                longW += chatBeans.get(position).getRecordeTimeIntsss() * widthU;
            }

            // Integer division: a height of 700 gives a bubble 700 / 14 = 50 px tall.
            int longH = height / unitHeight;
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(longW, longH);
            viewHolder.positionLayout.setLayoutParams(params);
            // Uses the stored head image for the current wearer's id if there is one; otherwise a
            // gender of 1 gives defaultBitmap and any other value the girl default. With no
            // current wearer, defaultBitmap is used. Any exception is printed and leaves the
            // recycled image in place.
            try {
                if(LoveSdk.getLoveSdk().getCurrentWearer()!=null){
                    if(LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getCurrentWearer().getWearerId())!=null){
                        viewHolder.headIconView.setImageBitmap(LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getCurrentWearer().getWearerId()));
                    }else{
                        if(LoveSdk.getLoveSdk().currentWearer.gender==1){
                            viewHolder.headIconView.setImageBitmap(defaultBitmap);
                        }else{
                            viewHolder.headIconView.setImageBitmap(defaultGirlBitmap);
                        }
                    }
                }else{
                    viewHolder.headIconView.setImageBitmap(defaultBitmap);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            viewHolder.recordTimeView.setText(chatBeans.get(position).getTimeString());
            viewHolder.durationView.setText(chatBeans.get(position).getRecordeTimeString());
            // Exactly one of the two views is visible: isPlay shows the static image and hides the
            // gif, and otherwise the gif is shown.
            viewHolder.chatLeftView.setVisibility(chatBeans.get(position).isPlay ? View.VISIBLE :View.GONE );
            viewHolder.gifView.setVisibility(chatBeans.get(position).isPlay ? View.GONE :View.VISIBLE);
            // The delete tap reports the same position and type as in picture mode, so one
            // listener handles all three modes.
            viewHolder.deleteRecordLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.updateView(position,type);
                }
            });
        }else if(type.equals(context.getString(R.string.function_video_list))){
            if(chatBeans.get(position).getHasRead() == 0){
                viewHolder.videoTimeView.setTextColor(context.getResources().getColor(R.color.color_blackgray_text));
            }else if(chatBeans.get(position).getHasRead() == 1){
                viewHolder.videoTimeView.setTextColor(context.getResources().getColor(R.color.color_999999));
            }
            viewHolder.photoListLayout.setVisibility(View.GONE);
            viewHolder.videoListLayout.setVisibility(View.VISIBLE);
            viewHolder.recordListLayout.setVisibility(View.GONE);
            // The delete button is made visible on each bind, as in picture mode.
            viewHolder.deleteVideoLayout.setVisibility(View.VISIBLE);
            viewHolder.deleteVideoLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.updateView(position,type);
                }
            });
            viewHolder.videoTimeView.setText(chatBeans.get(position).getTimeString());
            // The video file comes from the ChatBean, and its absolute path is the key for the
            // MediaStore lookup.
            videoPath = chatBeans.get(position).getVideoFile(context).getAbsolutePath();
            videoThumbnail = getVideoThumbnail(context,videoPath);
            // Scales and center-crops the micro thumbnail to 189 x 135 px; this runs inside
            // getView for every video row bound.
            thumbnail = ThumbnailUtils.extractThumbnail(videoThumbnail, 189, 135);
            viewHolder.videoThumbView.setImageBitmap(thumbnail);

        }

        return view;
    }
    /**
     * Holds the views of all three sub-layouts; getView toggles which group is visible.
     */
    static class PhotoRecordViewHolder {
        RelativeLayout photoListLayout;

        TextView timeView;
        ImageView photoThumbView;
        RelativeLayout deletePicLayout;
        GifMovieView gifView;

        RelativeLayout recordListLayout;

        ImageView headIconView;
        ImageView chatLeftView;
        TextView recordTimeView;
        ImageView unreadPointView;
        LinearLayout positionLayout;
        TextView durationView;
        RelativeLayout deleteRecordLayout;

        RelativeLayout videoListLayout;
        ImageView videoThumbView;
        TextView videoTimeView;
        RelativeLayout deleteVideoLayout;
    }





    /**
     * Returns null when the query returns no cursor or no row has a DATA column equal to filePath;
     * the cursor is closed on both paths. If several rows match, the loop keeps overwriting index,
     * so the id of the last row is used.
     */
    public static Bitmap getVideoThumbnail(Context context, String filePath) {
        Bitmap b = null;

        ContentResolver mContentResolver = context.getContentResolver();
        String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
        String where = MediaStore.Video.Media.DATA + " = ?";
        Cursor c = mContentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where, new String[]{filePath}, null);
        if (c != null && c.getCount() != 0){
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
    /**
     * The adapter's type is passed with the position, so the receiver can tell which list the tap
     * came from.
     */
    public interface IUpdateViewListener {
        public void updateView(int position,String type);
    }
}
