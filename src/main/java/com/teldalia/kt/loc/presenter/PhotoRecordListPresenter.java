/*
 * Lists the picture, recording or video entries of one device, chosen by the intent's "type"
 * extra, and loads them from the local database a page at a time on worker threads. readIntent
 * must run first, because it creates the list and sets type, imei and nameEx, which every other
 * method compares against or passes to the database. Each PageLoader posts its page to the
 * handler, which appends it and then either builds the adapter or refreshes it. openItem,
 * deleteItem and onActivityResult remove an entry's database row, file and list item. playRecord
 * plays recordings through a shared player and marks them read.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.IPhotoRecordListView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.MyMediaPlayer;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class PhotoRecordListPresenter {
    /**
     * Besides carrying a page, an empty message with this code is used throughout as a plain
     * redraw request: with no obj it appends nothing and only refreshes the view.
     */
    private static final int GET_NEXT_PAGE_INFO = 0x01;
    private static final int INIT_GET_INFO = 0x02;
    private Context context;
    private IPhotoRecordListView view;
    /**
     * Compared with the strings function_pic_list, function_record_list and function_video_list to
     * choose the table, the file lookup and the result code (111, 222 or 333).
     */
    private String type;
    private String imei;
    /**
     * Created only for the recordings list and used by playAudio and release. Recording playback
     * in playRecord goes through MyMediaPlayer instead.
     */
    private MediaPlayer mediaPlayer;
    private String loginId, userId;
    private ArrayList<ChatBean> chatList;
    private String nameEx;
    /**
     * Index of the recording last started. It starts at 0, so the first tap is compared against
     * entry 0.
     */
    private int playIndex;
    /**
     * Written by each loader when it finishes. Once it is true, loadNextPage starts no more
     * loaders.
     */
    private boolean reachedEnd = false;//是否已经到底最后一项    
    private PageLoader loader = null;//页面加载线程
    private int pageSize = 10;//每页10条数据
    /**
     * Zero-based page number. A loader reads pageSize rows starting at pageIndex*pageSize, so page
     * 3 starts at row 30.
     */
    private int pageIndex = 0;
    /**
     * Read and cleared by whichever loader finishes first, so only that loader's page creates the
     * adapter. onDestroy sets it back to true.
     */
    private boolean firstPage = true;//是否是第一次查询，默认为true
    private int lastPosition = 0;
    
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs the
     * presenter. Pages posted from PageLoader threads are appended there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A page that comes back after onDestroy finds no view and is dropped.
            if (view == null) {
                return;
            }
            // A loaded page is appended here, on the thread that also reads and changes the list.
            if (msg.obj != null) {
                chatList.addAll((ArrayList<ChatBean>) msg.obj);
            }
            // The view is only touched when the list is non-empty after the append, so an empty
            // first page never creates an adapter.
            switch (msg.what) {
                case GET_NEXT_PAGE_INFO:
                    if (chatList.size() != 0) {
                        view.notifyAdapterDataChanged(chatList);
                    }
                    break;
                case INIT_GET_INFO:
                    if (chatList.size() != 0) {
                        view.notifyCreateAdapter(chatList, type, imei);
                    }
                    break;
            }
        }
    };

    public PhotoRecordListPresenter(Context c, String loginId,
            IPhotoRecordListView v) {
        context = c;
        this.loginId = loginId;
        view = v;
    }

    public void readIntent(Intent intent) {
        chatList = new ArrayList<>();
        type = intent.getStringExtra("type");
        // Only the recordings list gets its own MediaPlayer. On the other lists mediaPlayer stays
        // null.
        if (type.equals(context.getString(R.string.function_record_list))) {
            mediaPlayer = new MediaPlayer();
        }
        view.updateTitle(type);
        imei = intent.getStringExtra("imei");
        // nameEx is the first argument to every database call in this class, alongside the device
        // imei from the intent.
        nameEx = Utils.getStringSharedPreferences(context, "key_nameex",
                SocketManager.loginMethod);

        // userId is used only to look up the shared MyMediaPlayer in playRecord and onDestroy.
        userId = LoveSdk.getLoveSdk().getUuid();
    }

    /**
     * 分页加载数据库中数据
     */
    public void startLoading() {
        // Runs only if no loader was ever created. Loaders are not cleared when they finish, so
        // repeat calls do nothing once loading has begun.
        if (loader == null) {
            loader = new PageLoader();
            loader.start();
        }
    }

    /**
     * Stops any running loader and starts the next page. interrupt() does not stop a running
     * database query, so two loaders can still both deliver their page; each is appended on the
     * handler's thread.
     */
    public void loadNextPage(){
        if (loader != null) {
            if (!loader.isInterrupted()) {
                loader.interrupt();
                loader = null;
            }
        }
        // reachedEnd reflects the loader that finished last. After an empty page this stops the
        // list from growing, since nothing else resets the flag.
        if (!reachedEnd) {
            // The index is raised before the loader is built because PageLoader fixes its offset
            // in a field initializer. For example, the call that makes pageIndex 1 reads rows 10
            // to 19.
            pageIndex++;
            loader = new PageLoader();
            loader.start();
        }
    }

    public void openItem(int position) {
        if (type.equals(context.getString(R.string.function_pic_list))) {
            // A picture whose file is missing is purged: marked read, its row deleted by time, its
            // file deleted and its list item removed. Any exception is swallowed, so the toast
            // below still appears.
            if (!chatList.get(position).getPicFile(imei).exists()) {
                try {
                    // The database is keyed by strings: the id and the time are turned into text
                    // by appending "", so id 42 becomes "42".
                    LoveAroundDataBase.getInstance(context).markVoicePlayed(nameEx, imei,
                            chatList.get(position).getId() + "", null);
                    LoveAroundDataBase.getInstance(context).deleteType6ByTime(nameEx, imei,
                            chatList.get(position).getTime() + "");
                    chatList.get(position).getTime();
                    // The file path uses the entry's own imei, while the database calls above use
                    // the screen's imei.
                    String entryImei = chatList.get(position).getImei();
                    chatList.get(position).getPicFile(entryImei).delete();
                    // The removal comes after every chatList.get(position) above, because later
                    // entries shift down by one once it runs.
                    chatList.remove(position);
                    
                    view.notifyAdapterDataChanged(chatList);
                } catch (Exception e) {
                }
                view.notifyToast(context.getString(R.string.fileexist));
            } else {
                LoveAroundDataBase.getInstance(context).markVoicePlayed(nameEx, imei,
                        chatList.get(position).getId() + "", null);
                // The in-memory read flag is set to match the database. The empty message that
                // follows redraws the row without appending anything.
                chatList.get(position).setHasRead(1);
                //数据库中的消息未读状态改变，需要在首view刷新该条数据
                handler.sendEmptyMessage(GET_NEXT_PAGE_INFO);
                view.notifyGo2PhotoShowActivity(chatList.get(position),
                        position);
            }
        } else if (type.equals(context.getString(R.string.function_record_list))) {
            // Existence is checked through the entry's getRecordeFile, while deletion targets the
            // file Utils.getRecorderFile builds from the SDK uuid and the entry's time.
            if (!chatList.get(position).getRecordeFile(context).exists()) {
                try {
                    LoveAroundDataBase.getInstance(context).markVoicePlayed(nameEx, imei,
                            chatList.get(position).getId() + "", null);
                    LoveAroundDataBase.getInstance(context).deleteType7ByTime(nameEx, imei,
                            chatList.get(position).getTime() + "");
                    long date = chatList.get(position).getTime();
                    File f = Utils.getRecorderFile(LoveSdk.getLoveSdk()
                            .getUuid(), date + "");
                    f.delete();
                    
                    chatList.remove(position);
                    view.notifyAdapterDataChanged(chatList);
                } catch (Exception e) {
                }
                view.notifyToast(context.getString(R.string.fileexist));
            } else {
                // A recording whose file exists is played in place by playRecord, rather than
                // opened in another screen.
                playRecord(position);
            }
        } else if (type.equals(context.getString(R.string.function_video_list))) {
            if (!chatList.get(position).getVideoFile(context).exists()) {
                try {
                    LoveAroundDataBase.getInstance(context).markVoicePlayed(nameEx, imei,
                            chatList.get(position).getId() + "", null);
                    LoveAroundDataBase.getInstance(context).deleteType10ByTime(nameEx, imei,
                            chatList.get(position).getTime() + "");
                    long date = chatList.get(position).getTime();
                    Utils.getVideoFile(LoveSdk.getLoveSdk()
                            .getUuid(), date + "").delete();
                    
                    chatList.remove(position);
                    view.notifyAdapterDataChanged(chatList);
                } catch (Exception e) {
                }
                view.notifyToast(context.getString(R.string.fileexist));
            } else {
                // An existing video is marked read in the database and in memory before the view
                // opens it, together with its list position.
                LoveAroundDataBase.getInstance(context).markVoicePlayed(nameEx, imei,
                        chatList.get(position).getId() + "", null);
                chatList.get(position).setHasRead(1);
                view.notifyGo2VideoShowActivity(chatList.get(position),
                        position);
            }
        }
    }
    
    /**
     * Returns 222 for recordings, 111 for pictures and 333 for videos. release and onDestroy send
     * the same codes, and a type matching none of the three sends nothing.
     */
    public void finishWithResult(){
        if (type.equals(context.getString(R.string.function_record_list))) {
            view.notifySetResult(222);
        } else if (type.equals(context.getString(R.string.function_pic_list))) {
            view.notifySetResult(111);
        } else if (type.equals(context.getString(R.string.function_video_list))) {
            view.notifySetResult(333);
        }
    }

    /**
     * Tapping the entry that is currently playing stops it, and tapping any other entry starts its
     * file. When the file is missing, the entry is flagged for automatic deletion once, and the
     * adapter is refreshed after the database update.
     */
    public void playRecord(final int position) {
        final ChatBean bean = chatList.get(position);
        File f = bean.getRecordeFile(this.context);
        if (f == null||!f.exists()) {
            view.notifyToast(this.context.getString(R.string.recorde_file_not_exit));
            // The delAuto check means the database update and its refresh run only the first time
            // a missing file is tapped. Database errors are ignored.
            if (bean.getDelAuto() != 1 ) {
                bean.setDelAuto(1);
                LoveAroundDataBase.getInstance(this.context).updateVoiceDelAuto(bean,new LoveAroundDataBase.InotifyDBhasChange(){
                    @Override
                    public void onChange(Object... params) {
                        view.notifyAdapterFresh();
                    }

                    @Override
                    public void err(int... codes) {
                        
                    }
                });
            }
            return;
        }
        // A playIndex outside the list does nothing here. For example, after deletions shrink the
        // list to 3 entries, a playIndex of 5 means no entry can be played or stopped until
        // playIndex changes.
        if (playIndex >= 0 && playIndex < chatList.size()) {
            if (playIndex == position && MyMediaPlayer.getInstance(this.context,userId).isPlaying()) {
                Log.e("photo", "停止播放");
                MyMediaPlayer.getInstance(this.context,nameEx).stopPlaying();
                // The stopped entry's isPlay is set to true, and the empty message redraws the
                // list with that flag.
                chatList.get(playIndex).isPlay = true;
                handler.sendEmptyMessage(GET_NEXT_PAGE_INFO);
            } else {
                Log.e("Photo","开始播放");
                MyMediaPlayer.getInstance(this.context,nameEx).startPlaying(new MyMediaPlayer.OnSetPress() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress) {
                        
                    }

                    // The size check guards against the list having shrunk while audio played.
                    // Completion sets the finished entry's isPlay back to true and redraws.
                    @Override
                    public void onCompletion2() {
                        Log.e("photo", "语音播放完成setOnComPlete");
                        if (chatList != null
                                && chatList.size() > playIndex) {
                            chatList.get(playIndex).isPlay = true;
                            handler.sendEmptyMessage(GET_NEXT_PAGE_INFO);
                        }
                    }

                    // Runs once the file is prepared. Only entries with getSourceSendBoolean false
                    // and hasRead 0 are marked read, first in memory and then in the database.
                    @Override
                    public void onPrepared2(int duration) {
                        if (playIndex >= 0
                                && playIndex < chatList.size()) {
                            if (!chatList.get(position)
                                    .getSourceSendBoolean()) {
                                if (chatList.get(position).getHasRead() == 0) {
                                    chatList.get(position)
                                            .setHasRead(1);
                                    // This mark uses the entry's own imei. Its callback marks the
                                    // row again with the screen's imei, sets hasRead again and
                                    // redraws.
                                    LoveAroundDataBase
                                            .getInstance(context)
                                            .markVoicePlayed(
                                                    nameEx,
                                                    chatList.get(
                                                            position)
                                                            .getImei(),
                                                    chatList.get(
                                                            position)
                                                            .getId()
                                                            + "",
                                                    new LoveAroundDataBase.InotifyDBhasChange() {
                                                        @Override
                                                        public void onChange(
                                                                Object... params) {
                                                            LoveAroundDataBase
                                                                    .getInstance(context)
                                                                    .markVoicePlayed(
                                                                            nameEx,
                                                                            imei,
                                                                                    chatList.get(position).getId()
                                                                                    + "",
                                                                            null);

                                                                    chatList.get(position).setHasRead(1);
                                                            handler.sendEmptyMessage(GET_NEXT_PAGE_INFO);
                                                        }
                                                        @Override
                                                        public void err(
                                                                int... errCodes) {
                                                        }
                                                    });
                                }
                            }
                            // The flags swap between the old and new entries before playIndex
                            // moves. For example, with playIndex 2 and a tap on 5, entry 2 gets
                            // true, entry 5 gets false, and playIndex becomes 5.
                            chatList.get(playIndex).isPlay = true;
                            chatList.get(position).isPlay = false;
                            playIndex = position;
                            handler.sendEmptyMessage(GET_NEXT_PAGE_INFO);
                        }
                    }

                    @Override
                    public void onError() {
                        // Mirrors onCompletion2: a failed playback sets the entry's flag back to
                        // true and redraws, as long as playIndex is still inside the list.
                        if (chatList != null
                                && chatList.size() > playIndex) {
                            chatList.get(playIndex).isPlay = true;
                            handler.sendEmptyMessage(GET_NEXT_PAGE_INFO);
                        }
                    }
                },f);
            }
        }
    }

    /**
     * Request 1100 deletes the entry at the returned "position" extra (0 if absent) from the
     * database, disk and list. Request 1200 only redraws. A null data intent or an out-of-range
     * position throws before any deletion and is just printed.
     */
    public void onActivityResult(int requestCode,Intent data){
        if (requestCode == 1100) {
            try {
                int position = data
                        .getIntExtra("position", 0);
                if (type.equals(context.getString(R.string.function_record_list))) {
                    LoveAroundDataBase.getInstance(context).deleteType7ByTime(
                            nameEx, imei,
                                    chatList.get(position).getTime() + "");
                    long date = chatList.get(position).getTime();
                    Utils.getRecorderFile(LoveSdk.getLoveSdk()
                            .getUuid(), date + "").delete();
                } else if (type
                        .equals(context.getString(R.string.function_pic_list))) {
                    LoveAroundDataBase.getInstance(context).deleteType6ByTime(nameEx, imei,
                                    chatList.get(position).getTime() + "");
                    chatList.get(position).getTime();
                    String entryImei = chatList.get(position).getImei();
                    chatList.get(position).getPicFile(entryImei).delete();
                } else if (type
                        .equals(context.getString(R.string.function_video_list))) {
                    LoveAroundDataBase.getInstance(context).markVoicePlayed(nameEx, imei,
                            chatList.get(position).getId() + "", null);
                    LoveAroundDataBase.getInstance(context).deleteType10ByTime(nameEx, imei,
                                    chatList.get(position).getTime() + "");
                    long date = chatList.get(position).getTime();
                    Utils.getVideoFile(LoveSdk.getLoveSdk()
                            .getUuid(), date + "").delete();
                }
                // Removal and refresh are shared by all three types. A type matching none of them
                // still removes the list item without touching the database or files.
                chatList.remove(position);
                view.notifyAdapterDataChanged(chatList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1200) {
            handler.sendEmptyMessage(GET_NEXT_PAGE_INFO);
        }
    }

    /**
     * The player is reset only while it is playing. Any failure in setting the source, preparing
     * or starting is printed and swallowed.
     */
    private void playAudio(String uri) {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }

            mediaPlayer.setDataSource(uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * The type argument chooses the tables and files, not the screen's type field. With an
     * unmatched type, the list item is removed without touching the database or files.
     */
    public void deleteItem(int position,String type){
        if (chatList != null && chatList.size() >= position) {
            if (type
                    .equals(context.getString(R.string.function_record_list))) {
                LoveAroundDataBase.getInstance(context).markVoicePlayed(nameEx,
                        imei, chatList.get(position).getId()+"", null);

                LoveAroundDataBase.getInstance(context)
                        .deleteType7ByTime(nameEx, imei,
                                chatList.get(position).getTime() + "");
                long date = chatList.get(position).getTime();
                File f = Utils.getRecorderFile(LoveSdk.getLoveSdk()
                        .getUuid(), date + "");
                f.delete();
            } else if (type
                    .equals(context.getString(R.string.function_pic_list))) {
                LoveAroundDataBase.getInstance(context).markVoicePlayed(nameEx,
                        imei, chatList.get(position).getId()+"", null);

                LoveAroundDataBase.getInstance(context).deleteType6ByTime(nameEx, imei,
                                chatList.get(position).getTime() + "");
                chatList.get(position).getTime();
                String entryImei = chatList.get(position).getImei();
                chatList.get(position).getPicFile(entryImei).delete();
            } else if (type
                    .equals(context.getString(R.string.function_video_list))) {
                LoveAroundDataBase.getInstance(context).markVoicePlayed(nameEx,
                        imei, chatList.get(position).getId()+"", null);

                LoveAroundDataBase.getInstance(context).deleteType10ByTime(nameEx, imei,
                                chatList.get(position).getTime() + "");
                long date = chatList.get(position).getTime();
                Utils.getVideoFile(LoveSdk.getLoveSdk()
                        .getUuid(), date + "").delete();
            }
            // The removal comes after the lookups above, because positions after it shift down by
            // one.
            chatList.remove(position);
            view.notifyAdapterDataChanged(chatList);
        }
    }
    
    public void release(){
        // mediaPlayer is stopped and cleared only if it is playing. A paused or idle player is
        // kept.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
        if (type.equals(context.getString(R.string.function_record_list))) {
            view.notifySetResult(222);
        } else if (type.equals(context.getString(R.string.function_pic_list))) {
            view.notifySetResult(111);
        } else if (type.equals(context.getString(R.string.function_video_list))) {
            view.notifySetResult(333);
        }
    }
    
    /**
     * Chooses the deletion prompt that matches the current list and asks the view to show it. The
     * actual deletion is done by deleteAll.
     */
    public void confirmDelete(){
        //确定是否删除
        String hint = "";
        if (type.equals(context
                .getString(R.string.function_record_list))) {
            hint = context
                    .getString(R.string.function_rec_del_hint);
        } else if (type.equals(context
                .getString(R.string.function_pic_list))) {
            hint = context
                    .getString(R.string.function_pic_del_hint);
        } else if (type.equals(context
                .getString(R.string.function_video_list))) {
            hint = context
                    .getString(R.string.function_video_del_hint);
        }
        view.notifyShowConfirmDialog(hint);
    }
    
    /**
     * Deletes every row of the current type for this nameEx and imei. Only the success callback
     * acts: it shows a toast and sets the result code. chatList itself is not cleared here, and
     * database errors are ignored.
     */
    public void deleteAll(){
        // 清空数据库中该表的所有数据
        if (type.equals(context
                .getString(R.string.function_record_list))) {
            LoveAroundDataBase.getInstance(context).deleteAllType7(nameEx,
                    imei, new LoveAroundDataBase.InotifyDBhasChange() {

                        @Override
                        public void onChange(Object... params) {
                            view.notifyToast(context.getString(R.string.operation_succ));
                            view.notifySetResult(222);
                        }

                        @Override
                        public void err(int... errCodes) {
                            
                        }
                    });
        } else if (type.equals(context
                .getString(R.string.function_pic_list))) {
            LoveAroundDataBase.getInstance(context).deleteAllType6(nameEx, imei,
                    new LoveAroundDataBase.InotifyDBhasChange() {

                        @Override
                        public void onChange(Object... params) {
                            view.notifyToast(context.getString(R.string.operation_succ));
                            view.notifySetResult(111);
                        }

                        @Override
                        public void err(int... errCodes) {
                            
                        }
                    });
        } else if (type.equals(context
                .getString(R.string.function_video_list))) {
            LoveAroundDataBase.getInstance(context).deleteAllType10(nameEx, imei,
                    new LoveAroundDataBase.InotifyDBhasChange() {

                        @Override
                        public void onChange(Object... params) {
                            view.notifyToast(context.getString(R.string.operation_succ));
                            view.notifySetResult(333);
                        }

                        @Override
                        public void err(int... errCodes) {
                            
                        }
                    });
        }
    }

    /**
     * Clears pending handler messages before the context and view are dropped, so no queued
     * refresh reaches a null view. What a loader still running posts afterwards is dropped by
     * handleMessage.
     */
    public void onDestroy() {
        // firstPage goes back to true, so any loader that finishes afterwards posts INIT_GET_INFO.
        // That message is then dropped once the view is null.
        firstPage = true;
        handler.removeCallbacksAndMessages(null);
        // The shared player is stopped before context is cleared, because the lookup needs the
        // context.
        MyMediaPlayer.getInstance(context,userId).stopPlaying();
        if (type.equals(context.getString(R.string.function_record_list))) {
            view.notifySetResult(222);
            
        } else if (type.equals(context.getString(R.string.function_pic_list))) {
            view.notifySetResult(111);
            
        } else if (type.equals(context.getString(R.string.function_video_list))) {
            view.notifySetResult(333);
            
        }
        context = null;
        view = null;
    }

    /**
     * Loads one page off the main thread and hands the result to the handler. The context and
     * the page are taken when the loader is made, so onDestroy or a later page does not change
     * them during a load.
     */
    class PageLoader extends Thread{
        private final Context context = PhotoRecordListPresenter.this.context;
        /**
         * Holds the offset and the row count. Page 0 gives {0, 10}, and page 2 gives {20, 10}.
         */
        private final int[] pageCount = new int[]{pageIndex*pageSize,pageSize};

        @Override
        public void run() {
            ArrayList<ChatBean> datas = null;
            // type, nameEx and imei are read from the presenter when the thread runs, unlike the
            // context and the page, which are fixed when the loader is made.
            if (type.equals(context.getString(R.string.function_pic_list))) {
                datas = LoveAroundDataBase.getInstance(context).getPagedVoiceType6(nameEx, imei, pageCount);
            } else if (type.equals(context.getString(R.string.function_record_list))) {
                datas = LoveAroundDataBase.getInstance(context).getPagedVoiceType7(nameEx, imei, pageCount);
            } else if (type.equals(context.getString(R.string.function_video_list))) {
                datas = LoveAroundDataBase.getInstance(context).getPagedVoiceType10(nameEx, imei, pageCount);
            }
            // An empty page sets reachedEnd and any non-empty page clears it, so the loader that
            // finishes last decides whether more pages are loaded.
            if (datas.size() == 0) {
                reachedEnd = true;
            } else {
                reachedEnd = false;
            }
            // The page goes to the handler, which appends it without deduplication. The first
            // result builds the adapter; later results only refresh it.
            if (firstPage) {
                handler.obtainMessage(INIT_GET_INFO, datas).sendToTarget();
                // firstPage is cleared only after the first page has been posted. Every later
                // loader then posts GET_NEXT_PAGE_INFO, until onDestroy resets the flag.
                firstPage = false;
            } else {
                handler.obtainMessage(GET_NEXT_PAGE_INFO, datas).sendToTarget();
            }
        }
    }
}
