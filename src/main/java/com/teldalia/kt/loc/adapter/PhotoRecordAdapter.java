/*
 * Shows one of three kinds of chat media in a list: photos, voice recordings or videos. Which one
 * is chosen by comparing recordType against string resources, and each row makes only the matching
 * section of a shared layout visible. Recording rows get a bubble whose width grows with the clip
 * length, from the sizes given to setSizes, and an avatar taken from LoveSdk's head image map or a
 * default picked by gender. Video rows get a thumbnail looked up in MediaStore by file path. Every
 * delete area reports the row position and recordType through IUpdateViewListener.
 */
package com.teldalia.kt.loc.adapter;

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
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.res.widget.GifMovieView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class PhotoRecordAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ChatBean> chats;
    private String picFolder;
    private String recordType;
    private IUpdateViewListener listener;
    private String videoPath;
    /**
     * These are scratch fields reused by each video bind; they do not keep any row's image.
     */
    private Bitmap videoFrame, thumbnail;
    private ByteArrayOutputStream outputStream;
    /**
     * The default avatars are decoded only in the constructor and only for the recording list
     * type; for other types they stay null.
     */
    private Bitmap defaultBoyBitmap;

    private Bitmap defaultGirlBitmap;
    /**
     * These divisors turn the list's width and height into bubble sizes in getView.
     */
    private final int heightDivisor = 14;
    private final int widthDivisor = 42;
    private final int paddingUnit = 5;
    private int viewWidth, viewHeight;

    /**
     * recordType must be non-null, because equals is called on it here and on every bind.
     */
    public PhotoRecordAdapter(Context context, ArrayList<ChatBean> chats, String recordType, String picFolder) {
        this.context = context;
        this.chats = chats;
        this.recordType = recordType;
        this.picFolder = picFolder;
        if (recordType.equals(context.getString(R.string.function_record_list))) {
            defaultBoyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img);
            defaultGirlBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img_girl);
        }
    }

    /**
     * Call this before recording rows are drawn. While both values are 0 every bubble is computed
     * as 0 by 0.
     */
    public void setSizes(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public void setListener(IUpdateViewListener listener) {
        this.listener = listener;
    }

    public void setChats(ArrayList<ChatBean> chats) {
        this.chats = chats;
    }

    public void clearListener() {
        this.listener = null;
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

    /**
     * All three sections are in one inflated layout, so each branch hides the other two. This
     * matters because a recycled view may have shown another type.
     */
    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        if (convertView == null) {
            holder = new RecordViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_photoloc_item, null);

            holder.photoListLayout = (RelativeLayout) convertView.findViewById(R.id.photo_list_ll);
            holder.picTimeView = (TextView) convertView.findViewById(R.id.photoloc_time);
            holder.picThumbnailView = (ImageView) convertView.findViewById(R.id.photoloc_thumbnail);
            holder.deletePicView = (RelativeLayout) convertView.findViewById(R.id.deletePic);

            holder.recordGifView = (GifMovieView) convertView.findViewById(R.id.record_gif_item_chat_left);
            holder.recordIconView = (ImageView) convertView.findViewById(R.id.record_icon);
            holder.recordChatLeftView = (ImageView) convertView.findViewById(R.id.record_chat_left);
            holder.recordTimeView = (TextView) convertView.findViewById(R.id.record_time);
            holder.unreadPointView = (ImageView) convertView.findViewById(R.id.record_unread_point);
            holder.recordPositionLayout = (LinearLayout) convertView.findViewById(R.id.record_position_left);
            holder.recordLengthView = (TextView) convertView.findViewById(R.id.record_long);
            holder.deleteRecordView = (RelativeLayout) convertView.findViewById(R.id.deleteRecord);
            holder.recordListLayout = (RelativeLayout) convertView.findViewById(R.id.record_list_ll);

            holder.videoListLayout = (RelativeLayout) convertView.findViewById(R.id.video_list_ll);
            holder.videoThumbnailView = (ImageView) convertView.findViewById(R.id.video_thumbnail);
            holder.videoTimeView = (TextView) convertView.findViewById(R.id.video_time);
            holder.deleteVideoView = (RelativeLayout) convertView.findViewById(R.id.deleteVideo);

            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }

        if (recordType.equals(context.getString(R.string.function_pic_list))) {
            // Only 0 and 1 set a colour; any other value leaves whatever colour the recycled view
            // had.
            if (chats.get(position).getHasRead() == 0) {
                holder.picTimeView.setTextColor(context.getResources().getColor(R.color.color_blackgray_text));
            } else if (chats.get(position).getHasRead() == 1) {
                holder.picTimeView.setTextColor(context.getResources().getColor(R.color.color_999999));
            }
            holder.photoListLayout.setVisibility(View.VISIBLE);
            holder.videoListLayout.setVisibility(View.GONE);
            holder.recordListLayout.setVisibility(View.GONE);

            holder.deletePicView.setVisibility(View.VISIBLE);
            holder.deletePicView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The type goes with the position so one listener can handle deletes from any
                    // list type.
                    listener.onDelete(position, recordType);
                }
            });
            holder.picTimeView.setText(chats.get(position).getTimeString());
            Glide.with(context)
                    .load(chats.get(position).getPicFile(picFolder))
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.picThumbnailView);
        } else if (recordType.equals(context.getString(R.string.function_record_list))) {
            if (chats.get(position).getHasRead() == 0) {
                holder.unreadPointView.setVisibility(View.VISIBLE);
            } else if (chats.get(position).getHasRead() == 1) {
                holder.unreadPointView.setVisibility(View.GONE);
            }
            holder.photoListLayout.setVisibility(View.GONE);
            holder.videoListLayout.setVisibility(View.GONE);
            holder.recordListLayout.setVisibility(View.VISIBLE);
            // A worked example with viewWidth 1080 and viewHeight 1920: the base width is 1080/5 =
            // 216, each second adds 1080/42 = 25 (integer division), and the height is 1920/14 =
            // 137. A 10-second clip gives a width of 216 + 250 = 466.
            int minWidth = viewWidth / paddingUnit;
            int duration = viewWidth / widthDivisor;
            int timeN = chats.get(position).getRecordeTimeIntsss();
            // Clips longer than 15 seconds stop growing, so the widest bubble is 216 + 375 = 591
            // in the example above.
            if (timeN > 15) {
                timeN = 15;
            }
            int length = minWidth + (duration) * timeN;
            int height = viewHeight / heightDivisor;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(length, height);
            holder.recordPositionLayout.setLayoutParams(params);

            // Lookup order: the current wearer's cached head image, then a default by gender (1
            // gives the boy image, any other value the girl image), then the boy image when there
            // is no current wearer. Any exception is printed and the icon keeps its previous
            // bitmap.
            try {
                if (LoveSdk.getLoveSdk().getCurrentWearer() != null) {
                    if (LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getCurrentWearer().getWearerId()) != null) {
                        holder.recordIconView.setImageBitmap(LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getCurrentWearer().getWearerId()));
                    } else {
                        if (LoveSdk.getLoveSdk().currentWearer.gender == 1) {
                            holder.recordIconView.setImageBitmap(defaultBoyBitmap);
                        } else {
                            holder.recordIconView.setImageBitmap(defaultGirlBitmap);
                        }
                    }
                } else {
                    holder.recordIconView.setImageBitmap(defaultBoyBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.recordTimeView.setText(chats.get(position).getTimeString());
            holder.recordLengthView.setText(chats.get(position).getRecordeTimeString());
            // The two views show opposite states: recordChatLeftView is visible only while isPlay
            // is true, and the gif only while it is false.
            holder.recordChatLeftView.setVisibility(chats.get(position).isPlay ? View.VISIBLE : View.GONE);
            holder.recordGifView.setVisibility(!chats.get(position).isPlay ? View.VISIBLE : View.GONE);

            holder.deleteRecordView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onDelete(position, recordType);
                }
            });
        } else if (recordType.equals(context.getString(R.string.function_video_list))) {
            if (chats.get(position).getHasRead() == 0) {
                holder.videoTimeView.setTextColor(context.getResources().getColor(R.color.color_blackgray_text));
            } else if (chats.get(position).getHasRead() == 1) {
                holder.videoTimeView.setTextColor(context.getResources().getColor(R.color.color_999999));
            }
            holder.photoListLayout.setVisibility(View.GONE);
            holder.videoListLayout.setVisibility(View.VISIBLE);
            holder.recordListLayout.setVisibility(View.GONE);

            holder.deleteVideoView.setVisibility(View.VISIBLE);
            holder.deleteVideoView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onDelete(position, recordType);
                }
            });

            holder.videoTimeView.setText(chats.get(position).getTimeString());
            // This branch does a MediaStore query and a bitmap decode on every bind, on the thread
            // that calls getView.
            videoPath = chats.get(position).getVideoFile(context).getAbsolutePath();
            videoFrame = getVideoThumbnail(context, videoPath);
            // The frame is scaled and cropped to 189 by 135. If no frame was found the result is
            // null, and the else branch shows a black background.
            thumbnail = ThumbnailUtils.extractThumbnail(videoFrame, 189, 135);
            if (thumbnail != null) {
                holder.videoThumbnailView.setImageBitmap(thumbnail);
                // The black background that a recycled row may have got in the else branch is
                // cleared.
                holder.videoThumbnailView.setBackgroundDrawable(null);
            } else {
                holder.videoThumbnailView.setImageBitmap(null);
                holder.videoThumbnailView.setBackgroundResource(R.color.black);
            }
        }
        return convertView;
    }

    static class RecordViewHolder {
        //图片
        RelativeLayout photoListLayout;
        TextView picTimeView;
        ImageView picThumbnailView;
        RelativeLayout deletePicView;

        //录音
        RelativeLayout recordListLayout;
        GifMovieView recordGifView;
        ImageView recordIconView;
        ImageView recordChatLeftView;
        TextView recordTimeView;
        LinearLayout recordPositionLayout;
        TextView recordLengthView;
        ImageView unreadPointView;
        RelativeLayout deleteRecordView;

        //视频
        RelativeLayout videoListLayout;
        ImageView videoThumbnailView;
        TextView videoTimeView;
        RelativeLayout deleteVideoView;
    }

    /**
     * Finds the video row in external MediaStore whose DATA column equals videoPath and returns
     * its micro thumbnail in RGB_565. It returns null when the query gives no cursor or no rows.
     */
    public static Bitmap getVideoThumbnail(Context context, String videoPath) {
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID };
        String selection = MediaStore.Video.Media.DATA + " = ?";
        String[] selectionArgs = new String[] { videoPath };
        String sortOrder = null;
        Bitmap bitmap = null;
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        // A cursor that comes back non-null but empty is closed before this early return.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        int id = 0;
        if (cursor.moveToFirst()) {
            int idCol = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int dataCol = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            // Every matching row is walked and the last one's id is kept. The DATA value is read
            // and then discarded.
            do {
                id = cursor.getInt(idCol);
                cursor.getString(dataCol);
            } while (cursor.moveToNext());
        }
        cursor.close();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The id is always a matched row's here, because the early return above rules out an empty
        // cursor.
        bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, options);

        return bitmap;
    }

    /**
     * Called with the row position and the adapter's recordType when any of the three delete areas
     * is tapped.
     */
    public interface IUpdateViewListener {
        void onDelete(int position, String type);
    }
}
