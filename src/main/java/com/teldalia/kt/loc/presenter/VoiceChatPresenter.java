/*
 * Presenter for a chat screen with one device, identified by its imei. It holds the message list
 * and drives an IVoiceChatView through notify and update calls. Each outgoing voice, text,
 * expression, location or photo message is built as a ChatBean and inserted through
 * LoveAroundDataBase; the insert callback appends it to chatList and then queues it to
 * SocketManager. Status changes for messages arrive as broadcasts to the receiver, and history is
 * read page by page on a worker thread, then prepended to chatList through loadHandler. Both
 * Handlers are created with the no-argument constructor, so the presenter must be built on a
 * Looper thread, and release must run to unregister the receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.adapter.FaceAdapter;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.IVoiceChatView;
import com.teldalia.kt.loc.longsocket.LongSocketCmd;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.video.rtc.One2OneRtcCallingMananger;
import com.teldalia.kt.res.utils.BitmapUtils;
import com.teldalia.kt.utils.ExpressUtil;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.MyMediaPlayer;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * chatList stays null until handler message 100 or addChatBean creates it. playVoice, checkDelete,
 * startRecording and the status update helpers index into it without a null check, so one of those
 * two must have run first.
 */
public class VoiceChatPresenter {

    public final static int BASE_LAYOUT_PARAME_HEIGHT = 14;

    /**
     * Divisor for the recorder's maximum amplitude in startRecordMeter. The logarithm of the
     * quotient picks one of the six meter icons.
     */
    public final static int BASE_RADIO_VALUE = 600;

    public final static int MIN_VOICE_BG_WIDTH = 5;

    /**
     * Number of expressions per page in buildExpressPages. It is a mutable static, so changing it
     * affects every instance.
     */
    public static int PAGE_COUNTS = 8;

    public static final byte PAGE_NUMS = 2;

    public final static int BASE_RECORD_TIME_BG_PARAME_WIDTH = 4;

    public static final int BASE_CHAT_BG_WIDTH = 42;

    //是否处于录音
    private boolean recording = false;

    /**
     * 位置回调
     */
    public static final int RESULT_FOR_LOC = 1001;

    /**
     * 视频功能回调
     */
    public static final int RESULT_FOR_VIDEO = 3;

    /**
     * 照片回调标志位
     */
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1;

    /**
     * 从相册选择回调标志位
     */
    public static final int PHOTO_REQUEST_GALLERY = 2;

    /**
     * Set by init to the measured screen width in pixels.
     */
    public static int BASE_LAYOUT_PARAME_WIDTH = 0;

    //手机屏幕的尺寸
    /**
     * 手机屏幕实际宽度
     */
    public static int SCREEN_WIDTH = 0;

    /**
     * 手机屏幕高度
     */
    public static int SCREEN_HEIGHT = 0;

    /**
     * loadHandler message codes: 1 is sent after each later history page and 2 after the first
     * page.
     */
    private static final int GET_NEXT_PAGE_INFO = 1;

    private static final int INIT_GET_NEXT_PAGE_INFO = 2;
    //声音状态
    public int[] recordIconIds = new int[]{R.drawable.common_recorder_voice_1, R.drawable.common_recorder_voice_2, R.drawable.common_recorder_voice_3,
            R.drawable.common_recorder_voice_4, R.drawable.common_recorder_voice_5, R.drawable.common_recorder_voice_6};//声音图标ID

    /**
     * Rows of the most recently loaded history page, in the order they are displayed. The loader
     * thread assigns it, and the GET_NEXT_PAGE_INFO case reads its size to position the list.
     */
    private ArrayList<ChatBean> historyBeans;

    /**
     * Handler message 100 starts a loader only when this is null, and loadNextPage replaces it.
     */
    private HistoryLoaderThread historyThread = null;

    /**
     * Created in the constructor on the constructing thread's Looper. HistoryLoaderThread posts
     * the prepend Runnable before it sends the refresh message to this same queue, so the rows are
     * already in chatList when the view is notified.
     */
    private Handler loadHandler;

    //分页加载每页条数
    private int pageSize = 10;

    /**
     * Zero-based page counter. The query offset is pageIndex * pageSize, so page 3 asks for 10
     * rows starting at offset 30.
     */
    private int pageIndex = 0;

    /**
     * Set when a page comes back with no rows. While it is set, loadNextPage neither advances
     * pageIndex nor starts a loader.
     */
    private boolean noMoreHistory = false;

    /**
     * The first completed load sends INIT_GET_NEXT_PAGE_INFO, which also resets the adapter and
     * schedules syncMessages. Every later load sends GET_NEXT_PAGE_INFO.
     */
    private boolean firstLoad = true;

    /**
     * release sets this to null. The handler paths test it for null before use.
     */
    private IVoiceChatView view;
    //上滑超过该距离取消发送
    public final int cancelDragHeight = 200;

    /**
     * Messages in display order. addChatBean appends new ones at the end, and history pages are
     * inserted at the front.
     */
    private ArrayList<ChatBean> chatList;

    /**
     * Position of the item last started by playVoice. It defaults to 0, and playVoice and
     * startRecording touch it only when it lies inside chatList.
     */
    private int playingIndex;
    /**
     * Samples the amplitude every 15 ms during a recording. It is replaced on each start and
     * cancelled on stop.
     */
    private Timer recordTimer;

    /**
     * Holds "talk" while a recording is in progress. stopTalk acts only in that state and then
     * clears it, so a second stop does nothing.
     */
    private String talkState;
    /**
     * Flipped by toggleTextInput, and starts as true. toggleFacePanel and toggleFunctionPanel hide
     * the keyboard when it is false.
     */
    private boolean textInputMode = true;
    private Bitmap defaultBitmap, defaultGirlBitmap;
    /**
     * Set when recording begins. stopTalk subtracts it from the current time to get
     * recordDuration.
     */
    private long recordStartTime;
    /**
     * Gates the timer task. onRecordTouch clears it while the finger is dragged past the cancel
     * height, so the meter icon stops changing.
     */
    private boolean meterRunning = false;
    private long recordDuration;//单位：毫秒
    /**
     * Upward drag distance computed in onRecordTouch. On ACTION_UP the clip is sent only while
     * this is below cancelDragHeight.
     */
    float dragDistance;
    /**
     * Message code for a plain adapter refresh on the main handler. It is distinct from the meter
     * codes 1 to 6 and from 100.
     */
    public final int refreshWhat = 10086;
    /**
     * While this is true, onItemClick toggles isMultiDel on the tapped item instead of opening it.
     */
    boolean multiDelMode = false;

    /**
     * Read from shared preferences in init. Database reads and writes use it as the owner key.
     */
    private String userName;

    private Context context;

    /**
     * Taken from the "imei" extra, or else from the SDK's current wearer. Every broadcast except
     * emotionget is filtered on it.
     */
    private String imei;

    private Wearer wearer;

    /**
     * The SDK uuid. It keys image file paths and some MyMediaPlayer instances.
     */
    private String account;

    /**
     * The view reaches it through getBitmapCache, and release clears it.
     */
    private HashMap<Long, Bitmap> bitmapCache = new HashMap<Long, Bitmap>();

    /**************** 表情 ***********************/
    // 表情页的适配器
    private List<FaceAdapter> faceAdapters;
    //分页后的表情
    private List<List<String>> expressPages = new ArrayList<>();

    //表情页
    private ArrayList<View> pageViews;

    // 表情页切换时，底部的页标
    private ArrayList<ImageView> pageIndicators;

    /**
     * Built by showExpressPanel as a 50 ms slide down by the panel's own height.
     */
    private Animation outAnimation;

    /**
     * Built by showExpressPanel as a 50 ms slide up from one panel height below. When it ends, the
     * panel is shown and the list reselects.
     */
    private Animation inAnimation;

    /**
     * Saved pager page. It is passed back to notifyInitViewPager when the pages are rebuilt.
     */
    private int viewPagerIndex = 0;

    /**
     * showExpressPanel creates a new one on each call. Until then it is null, so an emotionget
     * broadcast throws inside the receiver and the exception is caught there.
     */
    private ExpressUtil expressUtil;

    /**
     * Destination for a photo. showSelectImageDialog creates it for the camera, a gallery pick
     * replaces it with a fresh file, and onActivityResult sends it as a type 2 message.
     */
    private File pendingImageFile;

    /**
     * Each buildExpressPages run replaces this list with the names from expressUtil and slices it
     * into expressPages.
     */
    public ArrayList<String> expressNames = new ArrayList<>();

    //注册界面刷新reveiver
    BroadcastReceiver receiver = new BroadcastReceiver() {

        // Runs on the main thread, since the receiver is registered without a Handler. Every
        // branch except emotionget acts only when the broadcast's imei equals this chat's imei.
        // Any exception, such as a missing extra or a non-numeric id, is caught and discarded, and
        // the list is left as it was.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            try {
                if (action.equals("com.teldalia.kt.audiomsgsend")) {
                    String imeiTemp = intent.getStringExtra("imei");
                    // A send failure gives the item with this local id send state 2.
                    if (imeiTemp.equals(imei)) {
                        String id = intent.getStringExtra("id");
                        markSendFailed(imeiTemp, Integer.parseInt(id));
                    }
                } else if (action.equals("com.teldalia.kt.audiomsgpush")) {

                    // A new message from the device is appended to the list. For an incoming item
                    // of type 1, 5 or 8 it is also marked read in the database right away, and
                    // once the write reports a change a read receipt is sent with its source id.
                    final ChatBean chatBean = (ChatBean) intent.getSerializableExtra("ChatBean");
                    if (chatBean.getImei().equals(imei)) {
                        addChatBean(chatBean);
                        if (!chatBean.getSourceSendBoolean() && (chatBean.getFileType() == 1 || chatBean.getFileType() == 5 || chatBean.getFileType() == 8)) {
                            chatBean.setHasRead(1);
                            LoveAroundDataBase.getInstance(context).markVoicePlayed(userName, chatBean.getImei(), chatBean.getId() + "", new LoveAroundDataBase.InotifyDBhasChange() {
                                @Override
                                public void onChange(Object... objs) {
                                    sendReadReceipt(chatBean.getSourceID());
                                }

                                @Override
                                public void err(int... errorCode) {

                                }
                            });
                        }
                    }
                } else if ("com.teldalia.kt.audionotonline".equals(action)) {

                } else if ("com.teldalia.kt.audioovertime".equals(action)) {
                    // markSent changes state 0 to 1 for this id. An item whose state is already
                    // non-zero is left untouched.
                    String imeiTemp = intent.getStringExtra("imei");
                    String id = intent.getStringExtra("id");
                    if (imeiTemp.equals(imei)) {
                        markSent(imeiTemp, Integer.parseInt(id));
                    }
                } else if ("com.teldalia.kt.audiomsgread".equals(action)) {
                    // The device has read one of our messages. The item is matched by its source
                    // id, not by its local id.
                    String imeiTemp = intent.getStringExtra("imei");
                    String id = intent.getStringExtra("id");
                    if (imeiTemp.equals(imei)) {
                        markAsRead(imeiTemp, id);
                    }
                } else if ("com.teldalia.kt.emotionget".equals(action)) {
                    // Result of the expression package download. When the status is "0" and the
                    // build is not ODM, the pack named in "msg" is unzipped and the panel is
                    // rebuilt in the same order as message 100: pages, page views, indicators,
                    // then data.
                    String ret = intent.getStringExtra("status");
                    String urlRet = intent.getStringExtra("msg");
                    if (!Utils.isODM && "0".equals(ret)) {
                        expressUtil.unzipExpressPack(urlRet);
                        buildExpressPages();
                        resetPageViews();
                        refreshPageIndicators();
                        initExpressData();
                    }
                }
            } catch (Exception e) {
                e.getCause();
            }
        }
    };
    /**
     * Main-thread handler created at field initialisation. Codes 1 to 6 come from the amplitude
     * timer; code 100 arrives after buildExpressPages has finished; refreshWhat redraws the list.
     * Any other code falls through both switches with no effect.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int which = msg.what;
            switch (which) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    if (view != null) {
                        // For example, what 3 shows recordIconIds[2], the third meter icon.
                        view.updateImgRecordStateBackground(recordIconIds[which - 1]);
                    }
                    break;
            }
            switch (msg.what) {
                // Runs once the expression pages exist. It rebuilds the page views, indicators and
                // data, asks the server for the expression package, and starts the first history
                // load.
                case 100:
                    resetPageViews();
                    refreshPageIndicators();
                    initExpressData();
                    // The version defaults to 2. It is forced to 0 when any of the three
                    // expression folders is missing, when the mobile or tracker folder is empty,
                    // or when either of them holds exactly 6 entries. The result goes to
                    // addEmotionGetPkg.
                    int emotion_version = Utils.getIntSharedPreferences(context, "key_emotion_ver", 2, SocketManager.loginMethod);
                    File EmotionFileHD = new File(Utils.EXPRESS_PATH);
                    File EmotionFileMobile = new File(Utils.EXPRESS_MOBILE_PATH);
                    File EmotionFileTracker = new File(Utils.EXPRESS_TRACKER_PATH);
                    if (!EmotionFileHD.exists() || !EmotionFileMobile.exists() || !EmotionFileTracker.exists() || EmotionFileMobile.list().length == 0
                            || EmotionFileTracker.list().length == 0 || EmotionFileMobile.list().length == 6 || EmotionFileTracker.list().length == 6) {
                        emotion_version = 0;
                    }
                    SocketManager.addEmotionGetPkg(emotion_version);
                    view.notifyInitTakePicBtn();
                    // Closes the loading dialog that showExpressPanel opened.
                    view.notifyDismissDialog();
                    // The list is replaced here, so anything appended earlier is dropped. The
                    // loader then fills the new list starting from page pageIndex.
                    chatList = new ArrayList<>();
                    // A loader starts only when none exists, so a later message 100, sent when the
                    // panel is shown again, does not reload history unless loadNextPage has
                    // cleared the reference.
                    if (historyThread == null) {
                        historyThread = new HistoryLoaderThread();
                        historyThread.start();
                    }
                    break;
                case refreshWhat:
                    if (view != null) {
                        view.notifyAdapterDataChanged();
                    }
                    break;
            }
        }
    };

    /**
     * The receiver is registered before init sets imei. Until then imeiTemp.equals(null) is false,
     * so broadcasts about specific messages are ignored.
     */
    public VoiceChatPresenter(Context context, IVoiceChatView viewListener) {
        this.context = context;
        this.view = viewListener;
        registerReceiver();
        loadHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    //分页加载历史记录
                    case GET_NEXT_PAGE_INFO:
                        // Passes historyBeans.size(), the number of rows just inserted at the
                        // front, as the selection. A full page gives 10.
                        if (chatList != null && view != null) {
                            view.notifyAdapterDataChanged(chatList);
                            view.updateListSetSelection(historyBeans.size());
                        }
                        break;
                    //初始加载或者新数据来了同步消息
                    case INIT_GET_NEXT_PAGE_INFO:
                        // On the first page the adapter is reset and the list selects its end.
                        // After a 100 ms delay, the notification for this device is cancelled and
                        // syncMessages starts.
                        if (chatList != null && view != null) {
                            view.notifyAdapterDataChanged(chatList);
                            view.notifyListSetAdapter();
                            view.updateListSetSelection(chatList.size());

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The notification id is the last four characters of imei
                                    // parsed as an int, so an imei ending in "0427" gives 427. An
                                    // imei that is shorter, or whose last four characters are not
                                    // digits, makes this throw.
                                    int id = Integer.parseInt(imei.substring(imei.length() - 4, imei.length()));
                                    cancelNotification(id);
                                    syncMessages();
                                }
                            }, 100);
                        }
                        break;
                }
            }
        };
    }

    /**
     * 保存ViewPager的index
     */
    public void setViewPagerIndex(int index) {
        viewPagerIndex = index;
    }

    /***
     * 取出ViewPager的index
     */
    public int getViewPagerIndex() {
        return viewPagerIndex;
    }

    /**
     * Must run before any send or load. It resolves imei, userName, account and the wearer, sets
     * the title, decodes the default_img and default_img_girl drawables, and records the screen
     * metrics.
     */
    public void init(Bundle extras, WindowManager windowManager) {
        if (extras != null && extras.containsKey("imei")) {
            imei = extras.getString("imei");
        }
        userName = Utils.getStringSharedPreferences(context, "key_nameex", SocketManager.loginMethod);
        account = LoveSdk.getLoveSdk().getUuid();
        // The extra takes precedence, and the SDK's current wearer is used only when it is absent.
        // If both are missing, imei stays null and the history loader skips its query.
        if (imei == null && LoveSdk.getLoveSdk().currentWearer != null) {
            imei = LoveSdk.getLoveSdk().currentWearer.imei;
        }
        wearer = LoveSdk.getLoveSdk().getWearerByImei(imei);
        view.updateTitle(LoveSdk.getLoveSdk().getWearerDisplayName(imei));

        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img);
        defaultGirlBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img_girl);

        // Both measure calls set SCREEN_WIDTH and SCREEN_HEIGHT. Only the width is kept from the
        // second call's return value.
        measureScreenHeight(windowManager);

        BASE_LAYOUT_PARAME_WIDTH = measureScreenWidth(windowManager);
    }

    public void loadNextPage() {
        // Any running loader is interrupted and its reference is dropped. A new loader reads the
        // next page unless the last page came back empty: if page 4 returned no rows, later calls
        // neither advance pageIndex nor start a thread.
        if (historyThread != null && !historyThread.isInterrupted()) {
            historyThread.interrupt();
            historyThread = null;
        }
        if (!noMoreHistory) {
            pageIndex++;
            historyThread = new HistoryLoaderThread();
            historyThread.start();
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.audiomsgsend");
        intentFilter.addAction("com.teldalia.kt.audiomsgread");
        intentFilter.addAction("com.teldalia.kt.audiomsgpush");
        intentFilter.addAction("com.teldalia.kt.audionotonline");
        intentFilter.addAction("com.teldalia.kt.audioovertime");
        intentFilter.addAction("com.teldalia.kt.emotionget");
        // From API 33 an explicit export flag is passed, and this receiver is registered as not
        // exported. Earlier releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public String getImei() {
        return imei;
    }

    public int measureScreenHeight(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display's metrics into both statics and returns the height in pixels.
        windowManager.getDefaultDisplay().getMetrics(metrics);

        SCREEN_WIDTH = metrics.widthPixels;
        SCREEN_HEIGHT = metrics.heightPixels;
        return SCREEN_HEIGHT;
    }

    /**
     * 根据手机分辨率获取当前手机屏幕的宽度
     *
     * @return 手机屏幕的宽度 px
     */
    public int measureScreenWidth(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // These are the same metrics measureScreenHeight reads, so calling either method refreshes
        // both statics.
        SCREEN_WIDTH = metrics.widthPixels;
        SCREEN_HEIGHT = metrics.heightPixels;
        return SCREEN_WIDTH;
    }

    // 播放指定位置的语音消息，文件不存在时标记为待删除
    public void playVoice(final int index) {
        // index must be valid in chatList. If the recorded file is missing, a toast is shown, and
        // unless delAuto is already 1 the item gets delAuto 1, is persisted, and the list redraws
        // when the database reports the change. Nothing plays.
        final ChatBean chat = chatList.get(index);
        File file = chat.getRecordeFile(context);
        if (file == null || !file.exists()) {
            view.notifyToast(context.getString(R.string.recorde_file_not_exit));
            if (chat.getDelAuto() != 1) {
                chat.setDelAuto(1);
                LoveAroundDataBase.getInstance(context).updateVoiceDelAuto(chat, new LoveAroundDataBase.InotifyDBhasChange() {
                    @Override
                    public void onChange(Object... objs) {
                        view.notifyAdapterDataChanged();
                    }

                    @Override
                    public void err(int... errorCode) {

                    }
                });
            }
            return;
        }
        // Playback is considered only while playingIndex lies within the list, so with an empty
        // list nothing happens. Tapping the item that is already playing stops it instead of
        // restarting it.
        if (playingIndex >= 0 && playingIndex < chatList.size()) {
            if (playingIndex == index && MyMediaPlayer.getInstance(context, account).isPlaying()) {
                MyMediaPlayer.getInstance(context, userName).stopPlaying();
                // In this class isPlay true marks a stopped item: it is set on the item that stops
                // and cleared on the one that starts.
                chatList.get(playingIndex).isPlay = true;
                handler.sendEmptyMessage(refreshWhat);
            } else {
                MyMediaPlayer.getInstance(context, userName).startPlaying(new MyMediaPlayer.OnSetPress() {

                    @Override
                    public void onPrepared2(int i) {
                        // Once playback is prepared, an unread incoming item is marked read and a
                        // receipt is sent. Then the previous item's flag is set, the new item's
                        // flag is cleared, playingIndex moves to index and the list redraws.
                        if (playingIndex >= 0 && playingIndex < chatList.size()) {
                            if (!chatList.get(index).getSourceSendBoolean() && chatList.get(index).getHasRead() == 0) {
                                chatList.get(index).setHasRead(1);
                                LoveAroundDataBase.getInstance(context).markVoicePlayed(userName, chatList.get(index).getImei(), chatList.get(index).getId() + "", new LoveAroundDataBase.InotifyDBhasChange() {
                                    @Override
                                    public void onChange(Object... objs) {
                                        sendReadReceipt(chatList.get(index).getSourceID());
                                    }

                                    @Override
                                    public void err(int... errorCode) {

                                    }
                                });
                            }
                            chatList.get(playingIndex).isPlay = true;
                            chatList.get(index).isPlay = false;
                            playingIndex = index;
                            handler.sendEmptyMessage(refreshWhat);
                        }
                    }

                    @Override
                    public void onProgress(int i) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompletion2() {
                        // Playback continues on its own only when the finished item came from the
                        // device (getSourceSend() == 0) and is not the last one. The first later
                        // item that also came from the device and has file type 0 is played:
                        // finishing index 3, with index 4 outgoing and index 5 incoming voice,
                        // plays index 5.
                        if (chatList != null && chatList.size() > playingIndex) {
                            chatList.get(playingIndex).isPlay = true;
                            handler.sendEmptyMessage(refreshWhat);
                            // 如果不是最后一条，并且当前音频不是自己发送的，自动播放下一条语音
                            if (index < chatList.size() - 1 && chat.getSourceSend() == 0) {
                                for (int i = index + 1; i < chatList.size(); i++) {
                                    if (chatList.get(i).getSourceSend() == 0 && chatList.get(i).getFileType() == 0) {
                                        playVoice(i);
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        // On a player error the item's flag is set back, so it shows as stopped.
                        chatList.get(playingIndex).isPlay = true;
                        handler.sendEmptyMessage(refreshWhat);
                    }
                }, file);
            }
        }
    }

    private void startRecordMeter() {
        // The timer takes its first sample after 10 ms and then one every 15 ms on its own thread,
        // and only posts a code to the main handler. Integer division sets the level: an amplitude
        // of 6000 gives 6000/600 = 10, and 5*log10(10) = 5 shows recordIconIds[4]; 1200 gives
        // ratio 2 and level 1. A ratio of 0 or 1 gives a level of 0 or below, and a ratio of 26 or
        // more gives 7 or above, so the icon keeps its last value.
        meterRunning = true;

        view.updateImgRecordStateBackground(R.drawable.common_recorder_voice_1);
        view.updateFramVoiceBgVisible(View.VISIBLE);

        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (meterRunning) {
                    int ratio = MyMediaPlayer.getInstance(context, account).getMaxAmplitude() / BASE_RADIO_VALUE;
                    handler.sendEmptyMessage((int) (5 * Math.log10(ratio)));
                }
            }
        }, 10, 15);
    }

    private void stopRecordMeter() {
        // Shows the cancel icon, hides the meter frame and cancels the timer.
        view.updateImgRecordStateBackground(R.drawable.action_move_cancel_bg);
        view.updateFramVoiceBgVisible(View.GONE);
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /**
     * Only does something while talkState is "talk". recordDuration is computed before saving, so
     * saveVoiceMessage reads this clip's length. With isSend the clip goes out as type 0; without
     * it the file is deleted and the icon is reset. Exceptions are caught here.
     */
    private void stopTalk(String username, String imei, boolean isSend) {
        try {
            if ("talk".equals(talkState)) {
                talkState = "";
                view.updateBtnRecord(context.getString(R.string.press_and_talk));

                stopRecordMeter();
                MyMediaPlayer.getInstance(context, username).stopRecording();
                recordDuration = System.currentTimeMillis() - recordStartTime;

                File voiceFile = MyMediaPlayer.getInstance(context, account).getRecordFile();
                if (isSend) {
                    saveVoiceMessage(voiceFile, 0);
                } else {
                    if (voiceFile.exists()) {
                        voiceFile.delete();
                        view.updateFramVoiceBgVisible(View.GONE);
                        view.updateImgRecordStateBackground(R.drawable.common_recorder_voice_1);
                    }
                }
            }
        } catch (Exception e) {
            e.getCause();
        }

    }

    /**
     * Returns false, and stores nothing, for a null file or one of zero length. The time field
     * comes from the file name up to the first dot, so "123.amr" gives 123; a non-numeric name
     * makes Long.parseLong throw to the caller. Type 2 gets a duration of 1, and every other type
     * gets recordDuration in milliseconds.
     */
    private boolean saveVoiceMessage(File file, int filetype) {
        boolean success = true;
        if (file != null && file.length() >= 1) {

            String recordFilename;
            if (file.getName().indexOf(".") != -1) {
                recordFilename = file.getName().substring(0, file.getName().indexOf("."));
            } else {
                recordFilename = file.getName();
            }

            final long duration = filetype == 2 ? 1 : recordDuration;
            final long time = Long.parseLong(recordFilename);
            final ChatBean chat = new ChatBean(0, imei, userName, 1, duration, time, 1, filetype);

            //保存消息并发送录音
            LoveAroundDataBase.getInstance(this.context).insertVoice(this.context, chat, new LoveAroundDataBase.InotifyDBhasChange() {
                @Override
                public void onChange(Object... objs) {
                    addChatBean((ChatBean) objs[0]);
                    SocketManager.addRecordPacket(chat, file, chat.getRecordeTime());
                }

                @Override
                public void err(int... errorCode) {

                }
            });
        } else {
            success = false;
        }

        return success;
    }

    /**
     * 发送并保存表情本地
     */
    public boolean sendExpression(final File file, final int typeForTrackerBand) {
        // A null file returns false. A path containing any of the six listed words counts as
        // animated: ".../mobile/smile.png" becomes ".../tracker/smile_164x164.gif", and that path
        // is stored as the express index. The file that is actually sent is chosen after the
        // insert.
        boolean success = false;
        if (file != null) {
            success = true;
            final ChatBean chat = new ChatBean(0, imei, userName, 1, 1, System.currentTimeMillis(), 1, typeForTrackerBand);
            String filePath = file.getAbsolutePath().toString();
            File sendFile;
            boolean send_gif = false;
            //判断是否是要动态表情，做对应处理
            if (filePath.contains("smile") || filePath.contains("lolly") || filePath.contains("great") || filePath.contains("flower") ||
                    filePath.contains("balloon") || filePath.contains("angry")) {
                //动态表情发送gif
                String filePath1 = file.getAbsolutePath().replace("mobile", "tracker").replace(".png", "_164x164.gif");
                sendFile = new File(filePath1);
                send_gif = true;
            } else {
                sendFile = new File(file.getAbsolutePath());
            }
            chat.setExpressIndex(sendFile.getAbsolutePath());
            final boolean gifFlag = send_gif;

            //保存消息并发送表情
            LoveAroundDataBase.getInstance(this.context).insertVoice(this.context, chat, new LoveAroundDataBase.InotifyDBhasChange() {
                @Override
                public void onChange(Object... objs) {
                    addChatBean((ChatBean) objs[0]);
                    File expressFile1;
                    // ODM builds send the original file. An animated expression sends the _48x64
                    // gif to T1503C devices, the _82x82 gif where common faces are supported, and
                    // otherwise the tracker path with "png" replaced by "gif". A static expression
                    // sends the original where common faces are supported and otherwise the
                    // tracker gif. String.replace changes every occurrence in the path.
                    if (Utils.isODM) {
                        expressFile1 = new File(file.getAbsolutePath());
                    } else {
                        if (gifFlag) {
                            if (FunUtils.isT1503C(imei)) {     //T1503C
                                String filePath1 = file.getAbsolutePath().replace("mobile", "tracker").replace(".png", "_48x64.gif");
                                expressFile1 = new File(filePath1);
                            } else {
                                if (FunUtils.isTrackerSupportCommonFace(imei)) {
                                    String filePath1 = file.getAbsolutePath().replace("mobile", "tracker").replace(".png", "_82x82.gif");
                                    expressFile1 = new File(filePath1);
                                } else {
                                    String filePath1 = file.getAbsolutePath().replace("mobile", "tracker").replace("png", "gif");
                                    expressFile1 = new File(filePath1);
                                }
                            }
                        } else {
                            if (FunUtils.isTrackerSupportCommonFace(imei)) {
                                expressFile1 = file.getAbsoluteFile();
                            } else {
                                String filePath1 = file.getAbsolutePath().replace("mobile", "tracker").replace("png", "gif");
                                expressFile1 = new File(filePath1);
                            }
                        }
                    }
                    // The packet is sent only if the chosen file exists on disk. The message is
                    // stored and shown either way.
                    if (expressFile1.exists())
                        SocketManager.addRecordPacket(chat, expressFile1, chat.getRecordeTime());
                }

                @Override
                public void err(int... errorCode) {

                }
            });

        }
        return success;
    }

    private boolean sendLocation(double locLat, double locLon, String address) {
        boolean success = true;
        // A null or empty address returns false and stores nothing. The coordinates are stored as
        // decimal strings with type 5 and content type 0, and onItemClick opens a map only for
        // content types other than 1 when both coordinates are present. The packet carries no
        // file.
        if (TextUtils.isEmpty(address)) {
            success = false;
        } else {
            final ChatBean chat = new ChatBean(0, imei, userName, 1, 1, System.currentTimeMillis(), 1, 5);
            chat.setPositionAddr(address);
            chat.setPositionLat(String.valueOf(locLat));
            chat.setPositionLon(String.valueOf(locLon));
            chat.setContentType(0);
            //保存消息并发送位置
            LoveAroundDataBase.getInstance(context).insertVoice(context, chat, new LoveAroundDataBase.InotifyDBhasChange() {
                @Override
                public void onChange(Object... objs) {
                    addChatBean((ChatBean) objs[0]);
                    SocketManager.addRecordPacket(chat, null, chat.getRecordeTime());
                }

                @Override
                public void err(int... errorCode) {

                }
            });
        }
        return success;
    }

    private boolean sendImage(File file, int filetype) {
        boolean success = false;
        if (file != null) {
            success = true;
            final ChatBean chat = new ChatBean(0, imei, userName, 0, 1, 121, 1, filetype);
            chat.setExpressIndex(file.getAbsolutePath());
            //保存消息
            LoveAroundDataBase.getInstance(this.context).insertVoice(this.context, chat, new LoveAroundDataBase.InotifyDBhasChange() {
                @Override
                public void onChange(Object... objs) {
                    addChatBean((ChatBean) objs[0]);
                }

                @Override
                public void err(int... errorCode) {

                }
            });

        }
        return success;
    }

    public boolean sendText(String message, final boolean isSend) {
        // Always returns true. With isSend false the message is saved with send state 2 and
        // nothing is queued to the socket.
        final long duration = 1;
        final long time = System.currentTimeMillis();
        final ChatBean chat = new ChatBean(0, imei, userName, 1, duration, time, 1, 8);

        chat.setContent(message);
        chat.setVoiceType(8);

        if (!isSend) {
            chat.setSendState(2);
        }
        //保存消息并发送文字
        LoveAroundDataBase.getInstance(context).insertVoice(context, chat, new LoveAroundDataBase.InotifyDBhasChange() {
            @Override
            public void onChange(Object... objs) {
                addChatBean((ChatBean) objs[0]);
                if (isSend) {
                    SocketManager.addRecordPacket(chat, null, chat.getRecordeTime());
                }
            }

            @Override
            public void err(int... errorCode) {

            }
        });

        return true;
    }

    private void sendReadReceipt(String sourceId) {
        // Null or empty source ids are ignored, since there is nothing to acknowledge.
        if (TextUtils.isEmpty(sourceId)) {
        } else {
            SocketManager.addAudioMsgReadPkg(sourceId);
        }
    }

    private void addChatBean(ChatBean chat) {
        // A null bean is ignored. The list is created on first use, the bean is appended, and the
        // view selects the new size so the list shows the end.
        if (chat != null) {
            if (chatList == null) {
                chatList = new ArrayList<>();
            }

            chatList.add(chat);
            view.notifyAdapterDataChanged();
            view.updateListSetSelection(chatList.size());
        }
    }

    private void markSendFailed(String imei, int id) {
        // State 2 is the failed state that sendText also uses for messages that are not sent.
        updateSendState(imei, id, 2);
    }


    private void updateSendState(String imei, int id, int state) {
        // Searches from the newest item and stops at the first one whose id and imei both match.
        // With no match there is no refresh.
        for (int i = chatList.size() - 1; i >= 0; i--) {
            ChatBean temp = chatList.get(i);
            if (id == temp.getId() && imei.equals(temp.getImei())) {
                temp.setSendState(state);
                view.notifyAdapterDataChanged();
                view.updateListSetSelection(chatList.size());
                break;
            }
        }
    }

    private void markAsRead(String imei, String sourceId) {
        // Matches on source id, because the device reports reads by the id it knows the message
        // by.
        for (int i = chatList.size() - 1; i >= 0; i--) {
            ChatBean temp = chatList.get(i);
            if (sourceId.equals(temp.getSourceID()) && imei.equals(temp.getImei())) {
                temp.setHasRead(1);
                view.notifyAdapterDataChanged();
                view.updateListSetSelection(chatList.size());
                break;
            }
        }
    }

    private void markSent(String imei, int id) {
        for (int i = chatList.size() - 1; i >= 0; i--) {
            ChatBean temp = chatList.get(i);
            // Only items still in state 0 change, so a late timeout report does not overwrite a
            // failed state 2.
            if (id == temp.getId() && imei.equals(temp.getImei()) && temp.getSendState() == 0) {
                temp.setSendState(1);
                view.notifyAdapterDataChanged();
                view.updateListSetSelection(chatList.size());
                break;
            }
        }
    }

    private void markTimedOutMessages() {
        // Runs on syncMessages' worker thread. Items in state 0 whose time is more than 60 * 1000
        // older than now move to state 1 in memory and in the database; a message 61,000 ms old
        // changes, one 60,000 ms old does not. The write passes a null callback, so no refresh
        // follows.
        for (int i = chatList.size() - 1; i >= 0; i--) {
            ChatBean temp = chatList.get(i);
            if (temp.getSendState() == 0
                    && (System.currentTimeMillis() - temp.getTime()) > 60 * 1000) {
                temp.setSendState(1);
                //保存消息已失败消息
                if (context != null) {
                    LoveAroundDataBase.getInstance(context).updateVoiceSendState(Utils.getStringSharedPreferences(context, "key_nameex", SocketManager.loginMethod), temp.getImei(), temp.getId() + "", 1, null);
                }
            }
        }
    }

    private void markIncomingRead() {
        // Every incoming item of type 1, 5 or 8, whether it was already read or not, is written as
        // played, and a receipt is sent for each one once the write reports a change.
        for (int i = chatList.size() - 1; i >= 0; i--) {
            final ChatBean chat = chatList.get(i);
            if (!chat.getSourceSendBoolean() && (chat.getFileType() == 1 || chat.getFileType() == 5 || chat.getFileType() == 8)) {
                chat.setHasRead(1);
                LoveAroundDataBase.getInstance(context).markVoicePlayed(userName, chat.getImei(), chat.getId() + "", new LoveAroundDataBase.InotifyDBhasChange() {
                    @Override
                    public void onChange(Object... objs) {
                        sendReadReceipt(chat.getSourceID());
                    }

                    @Override
                    public void err(int... errorCode) {

                    }
                });
            }
        }
    }

    /**
     * 取消通知
     */
    void cancelNotification(int id) {
        // The notification manager is a static owned elsewhere. While it is null, nothing is
        // cancelled.
        if (NotifiMessage.mNotificationManager != null) {
            NotifiMessage.mNotificationManager.cancel(id);
        }
    }

    public void checkDelete() {
        // Only validates the selection and removes nothing. The confirm dialog appears only when
        // at least one item is selected and the player is idle.
        ArrayList<ChatBean> onDel = new ArrayList<>();
        for (ChatBean chat : chatList) {
            if (chat.isMultiDel) {
                onDel.add(chat);
            }
        }
        if (onDel.size() < 1) {
            view.notifyLongToast(context.getString(R.string.text_msg_not_select));
            return;
        }
        if (!MyMediaPlayer.getInstance(context).isPlaying()) {
            view.notifyShowConfirmDialog();
        } else {
            view.notifyLongToast(context.getString(R.string.text_cannot_del));
        }
    }


    public void sendUpdateCommand() {
        // Uses the SDK's current wearer rather than this chat's imei. For imei 123 the command is
        // "kt*updi*up*123*". Nothing is sent when there is no current wearer.
        if (LoveSdk.getLoveSdk().getCurrentWearer() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("kt*");
            sb.append("updi");
            sb.append("*up*");
            sb.append(LoveSdk.getLoveSdk().getCurrentWearer().imei);
            sb.append("*");
            String cmd = sb.toString();
            SocketManager.addCMDSendPkg(LongSocketCmd.CMD_UPDI, LoveSdk.getLoveSdk().getCurrentWearer().imei, cmd);
            view.notifyToast(context.getString(R.string.text_tracker_tp_hint2));
        }
    }

    public void requestLocation() {
        // The picked place comes back through onActivityResult with RESULT_FOR_LOC and is sent by
        // sendLocation.
        view.notifyLocationToTracker(RESULT_FOR_LOC);
    }

    public void showSelectImageDialog() {
        // The file path is fixed before the dialog opens, so a camera result can be read from
        // pendingImageFile.
        pendingImageFile = Utils.getImageFilePath(account, System.currentTimeMillis() + "", imei);
        view.notifyShowSelectImageDialog(pendingImageFile);
    }

    /**
     * 显示表情面板
     */
    public void showExpressPanel() {
        // Each call rebuilds the helper and both animations. The pages are built on a new thread,
        // and message 100 finishes the setup on the main thread; the first call also starts the
        // history load from there.
        expressUtil = new ExpressUtil(context);
        view.notifyInitExpress(imei);

        // 上面显示表情页，下面显示底部按钮
        inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        inAnimation.setDuration(50);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.updateFaceChooseVisible(View.VISIBLE);
                // The 50 ms delay lets the panel become visible before the list reselects.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        view.updateListSetSelection();
                    }
                }, 50);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // 上面是表情页，下面是底部按钮
        outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        outAnimation.setDuration(50);

        view.notifyShowDialog(context.getString(R.string.is_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildExpressPages();
                handler.sendEmptyMessage(100);
            }
        }).start();

    }

    private void buildExpressPages() {
        // Runs on the worker thread from showExpressPanel or on the main thread from the receiver.
        // There are listSize / PAGE_COUNTS + 1 pages: 20 names give 3 pages of 8, 8 and 4, while
        // 16 names give 8, 8 and an empty third page. No names give no pages.
        int lastPage;
        expressPages.clear();
        expressNames = expressUtil.getExpressFiles();
        int listSize = expressNames.size();
        if (listSize > 0) {
            lastPage = listSize / PAGE_COUNTS + 1;
            for (int i = 0; i < lastPage; i++) {
                List<String> sbList = new ArrayList<>();
                int tmpLasrSize = listSize - PAGE_COUNTS * i > PAGE_COUNTS ? PAGE_COUNTS : listSize - PAGE_COUNTS * i;
                for (int k = 0; k < tmpLasrSize; k++) {
                    sbList.add(expressNames.get(k + PAGE_COUNTS * i));
                }
                expressPages.add(sbList);
            }
        }
    }

    private void resetPageViews() {
        // Fresh lists are created before notifyInitViewPager, and addPageView and addFaceAdapter
        // append to them. Those two throw NullPointerException if this has never run.
        pageViews = new ArrayList<>();
        faceAdapters = new ArrayList<>();
        if (view != null) {
            view.notifyInitViewPager(viewPagerIndex);
        }
    }

    public void addFaceAdapter(FaceAdapter adapter) {
        faceAdapters.add(adapter);
    }

    public List<FaceAdapter> getFaceAdapters() {
        return faceAdapters;
    }

    public void addPageView(GridView gv) {
        pageViews.add(gv);
    }

    private void refreshPageIndicators() {
        if (view != null) {
            // Creates one indicator for each entry in pageViews at the time of the call, after
            // clearing the old ones through removeAllViews.
            pageIndicators = new ArrayList<>();
            view.removeAllViews();
            for (int i = 0; i < pageViews.size(); i++) {
                ImageView imageView = view.notifyCreateImageView(i);
                pageIndicators.add(imageView);
            }
        }
    }

    private void initExpressData() {
        if (view != null) {
            view.notifyInitData();
        }
    }

    public void updatePageIndicator(int position) {
        // The indicator at position turns red and the rest gray. A position outside the list
        // leaves them all gray, and this needs refreshPageIndicators to have run first.
        for (int i = 0; i < pageIndicators.size(); i++) {
            if (position == i) {
                pageIndicators.get(i).setBackgroundResource(R.drawable.page_point_red);
            } else {
                pageIndicators.get(i).setBackgroundResource(R.drawable.page_point_gray);
            }
        }
    }

    /**
     * 切换表情面板
     */
    public void toggleFacePanel(boolean voiceRequest) {
        // voiceRequest hides the panel. Otherwise the panel is shown, the list reselects after 50
        // ms, and the keyboard is hidden unless text input mode is on.
        if (voiceRequest) {
            view.updateFaceChooseVisible(View.GONE);
        } else {
            view.updateFaceChooseVisible(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    view.updateListSetSelection();
                }
            }, 50);
            if (!textInputMode) {
                hideKeyboard();
            }
        }
    }


    public Wearer getWearer() {
        return wearer;
    }

    public void toggleFunctionPanel(boolean voiceRequest, boolean emotionPhotoRequest) {
        // Devices that support several chat types get the function panel toggled. Others get a
        // check dialog when the per-account take-picture preference is off, or the update command
        // when it is on.
        if (FunUtils.isTrackerSupportChatMultitype(getImei())) {
            if (voiceRequest) {
                view.updateFunLLVisible(View.GONE);
            } else {
                view.updateFunLLVisible(View.VISIBLE);
                if (!textInputMode) {
                    hideKeyboard();
                }
            }
            if (emotionPhotoRequest) {
                view.updateFaceChooseVisible(View.GONE);
            }
        } else {
            if (!Utils.getBooleanSharedPreferences(context, "key_takepicture_on" + LoveSdk.getLoveSdk().getUuid(), SocketManager.loginMethod)) {
                view.notifyShowCheckDialog();
            } else {
                sendUpdateCommand();
            }
        }
    }

    public void requestTakePicture() {
        // The same preference check as toggleFunctionPanel, using the other dialog. The function
        // panel is hidden in both cases.
        if (!Utils.getBooleanSharedPreferences(context, "key_takepicture_on" + LoveSdk.getLoveSdk().getUuid(), SocketManager.loginMethod)) {
            view.notifyShowCheckDialog1();
        } else {
            sendUpdateCommand();
        }
        view.updateFunLLVisible(View.GONE);
    }

    public void startCall() {
        // Stops with a toast during the wearer's forbidden time or when there is no connected
        // network. Calls start only on a network whose type name is "WIFI", ignoring case; any
        // other network shows the Wi-Fi dialog.
        try {
            LoveSdk lsdk = LoveSdk.getLoveSdk();
            if (lsdk.isInForbiddenTime(wearer.imei)) {
                view.notifyLongToast(context.getString(R.string.call_disable));
                return;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    // A null from createRtcCalling4Initiator ends the call attempt without any
                    // message to the user.
                    if (One2OneRtcCallingMananger.getInstance().createRtcCalling4Initiator(LoveSdk.getLoveSdk().getLoginName(), LoveSdk.getLoveSdk().getCurrentWearer().imei) == null) {
                        return;
                    }
                    view.notifyGo2ConnectActivity(RESULT_FOR_VIDEO);
                } else {
                    // 弹出是否需要用Wi-Fi对话框
                    view.notifyShowNoWifiDialog();
                }
            } else {
                view.notifyToast(context.getString(R.string.call_without_net));
            }
        } catch (Throwable e) {
            // Any Throwable, including one caused by a null wearer, is caught and dropped.
            e.getCause();
        }

    }

    public void toggleTextInput(boolean emotionPhotoRequest, boolean voiceRequest) {
        // The view gets the mode from before the flip, and then the mode is inverted. The keyboard
        // is hidden when the new mode is text input.
        view.updateTextInputUI(textInputMode);
        textInputMode = !textInputMode;
        if (emotionPhotoRequest) {
            view.updateFunLLVisible(View.GONE);
        }
        if (voiceRequest) {
            view.updateFaceChooseVisible(View.GONE);
        }
        if (textInputMode) {
            hideKeyboard();
        }
    }

    public void startRecording() {
        // Any playing item is marked stopped first.
        if (playingIndex >= 0 && playingIndex < chatList.size()) {
            chatList.get(playingIndex).isPlay = true;
            handler.sendEmptyMessage(refreshWhat);
        }
        // The limit passed to startRecording is 59 on devices that support long voice and 11
        // otherwise. MediaRecorder info code 800 means the maximum duration was reached, and the
        // clip is then stopped and sent.
        int recordime = FunUtils.isTrackerSupportLongVoice(imei) ? 59 : 11;
        boolean isPrepared = MyMediaPlayer.getInstance(this.context, account).startRecording(recordime, new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == 800) {//最大时间到
                    stopTalk(userName, imei, true);
                }
            }
        });

        if (isPrepared) {
            MyMediaPlayer.getInstance(this.context, userName).beginRecording();
            talkState = "talk";
            view.updateBtnRecord(this.context.getString(R.string.record_stoptalk));
            recordStartTime = System.currentTimeMillis();
            startRecordMeter();
        }
        // Both fields are set whether or not the recorder prepared. If it did not, ACTION_UP
        // reaches stopTalk, which does nothing because talkState is not "talk".
        recording = true;
        dragDistance = 0;
    }

    public void onRecordTouch(MotionEvent motionEvent, int i, float rawY) {
        // i is used below API 11 and rawY otherwise. The sum is negated, so upward movement gives
        // a positive distance: getY -150 and rawY -100 give 250, which is above 200, so the cancel
        // icon shows and the meter pauses. At exactly 200, MOVE shows the sending text, but UP
        // discards the clip because 200 is not below 200.
        if (recording) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    recording = false;
                    stopTalk(userName, imei, dragDistance < cancelDragHeight);
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (Build.VERSION.SDK_INT < 11) {
                        dragDistance = -(motionEvent.getY() + i);
                    } else {
                        dragDistance = -(motionEvent.getY() + rawY);
                    }
                    if (dragDistance > cancelDragHeight) {
                        meterRunning = false;

                        view.updateImgRecordStateBackground(R.drawable.action_move_cancel_bg);
                        view.updateTextVoiceMsg(this.context.getString(R.string.text_cancel_sending_record));
                    } else {
                        meterRunning = true;
                        view.updateTextVoiceMsg(this.context.getString(R.string.text_notice_sending_record));
                    }
                    break;
            }
        }
    }

    public ArrayList<ChatBean> getChatList() {
        // Returns the live list, not a copy, so the adapter and this presenter share it.
        return chatList;
    }

    public void removeChat(int chatBeanId) {
        multiDelMode = false;
        // ArrayList.remove(int) removes by position, so the argument is an index into chatList.
        // Multi-delete mode is also switched off.
        chatList.remove(chatBeanId);
    }

    public void setMultiDelMode(boolean isMultiDelMode) {
        multiDelMode = isMultiDelMode;
    }

    public void onItemClick(final int position) {
        // In multi-delete mode a tap toggles the selection. Otherwise nothing happens while the
        // long-click dialog is shown: type 0 plays, type 2 opens the photo, and type 5 opens the
        // map. Opening an unread incoming photo or location marks it read and sends a receipt.
        if (multiDelMode) {
            chatList.get(position).isMultiDel = !chatList.get(position).isMultiDel;
            view.notifyAdapterDataChanged();
        } else if (!view.isItemLongClickDialogShown()) {
            if (chatList.get(position).getFileType() == 0) {
                playVoice(position);
            } else if (chatList.get(position).getFileType() == 2) {
                view.notifyGo2PhotoViewActivity(chatList.get(position));
                if (!chatList.get(position).getSourceSendBoolean() && chatList.get(position).getHasRead() == 0) {
                    chatList.get(position).setHasRead(1);
                    LoveAroundDataBase.getInstance(context).markVoicePlayed(userName, chatList.get(position).getImei(), chatList.get(position).getId() + "", new LoveAroundDataBase.InotifyDBhasChange() {
                        @Override
                        public void onChange(Object... objs) {
                            sendReadReceipt(chatList.get(position).getSourceID());
                            view.notifyAdapterDataChanged();
                        }

                        @Override
                        public void err(int... errorCode) {

                        }
                    });
                }
            } else if (chatList.get(position).getFileType() == 5) {
                ChatBean temp = chatList.get(position);
                if (temp.getContentType() == 1) {
                    return;
                }
                // Locations with content type 1, or with either coordinate empty, are not opened.
                // Double.valueOf throws on a coordinate that is not a number.
                if (TextUtils.isEmpty(temp.getPositionLat()) || TextUtils.isEmpty(temp.getPositionLon())) {
                    return;
                }
                view.notifyGo2MapActivity(Double.valueOf(temp.getPositionLat()), Double.valueOf(temp.getPositionLon()), context.getString(R.string.amendwifi_address), true, temp.getPositionAddr());

                if (!chatList.get(position).getSourceSendBoolean() && chatList.get(position).getHasRead() == 0) {
                    chatList.get(position).setHasRead(1);
                    LoveAroundDataBase.getInstance(context).markVoicePlayed(userName, chatList.get(position).getImei(), chatList.get(position).getId() + "", new LoveAroundDataBase.InotifyDBhasChange() {
                        @Override
                        public void onChange(Object... objs) {
                            sendReadReceipt(chatList.get(position).getSourceID());
                            view.notifyAdapterDataChanged();
                        }

                        @Override
                        public void err(int... errorCode) {

                        }
                    });
                }
            }
        }
    }

    public void onActivityResult(int requestCode, Intent data) {
        // Code 1000 removes the first item whose id matches the returned "id" extra, which
        // defaults to 0, and then redraws.
        if (requestCode == 1000) {
            int id = data.getIntExtra("id", 0);

            for (int i = 0; i < chatList.size(); i++) {
                if (chatList.get(i).getId() == id) {
                    chatList.remove(i);
                    break;
                }
            }
            view.notifyAdapterDataChanged();
            return;
        }
        if (requestCode == RESULT_FOR_LOC) {
            String address = data.getStringExtra("address");
            double locLat = data.getExtras().getDouble("lat");
            double locLon = data.getExtras().getDouble("lon");
            sendLocation(locLat, locLon, address);
        } else if (requestCode == PHOTO_REQUEST_TAKEPHOTO) {
            BitmapUtils.getScaleBitmapFromFile(pendingImageFile, 640, 640);
            // The camera wrote to pendingImageFile, which is sent as a type 2 message with a
            // duration of 1.
            saveVoiceMessage(pendingImageFile, 2);
        } else if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (null == data || null == data.getData()) {
                return;
            }
            Uri selectedImage = data.getData();
            Bitmap bitmap = null;
            BitmapFactory.Options options;

            try {
                ContentResolver resolver = context.getContentResolver();

                options = new BitmapFactory.Options();
                // The first decode reads only the bounds. computeSampleSize then gets 640 and 640
                // * 640 to pick the sample size, and the second decode loads the reduced bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(resolver.openInputStream(selectedImage), null, options);
                options.inSampleSize = BitmapUtils.computeSampleSize(options, 640, 640 * 640);
                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeStream(resolver.openInputStream(selectedImage), null, options);
                pendingImageFile = Utils.getImageFilePath(account, System.currentTimeMillis() + "", imei);
                // The image is sent only if the bitmap was written to the new file. Any exception
                // here is swallowed, so a failed pick sends nothing.
                if (BitmapUtils.saveBitmapToFile(bitmap, pendingImageFile)) {
                    saveVoiceMessage(pendingImageFile, 2);
                }
                bitmap.recycle();
            } catch (Exception e) {
            }
        }
    }

    private void syncMessages() {
        // Runs on its own thread after the first page. It first marks stale sends, then marks
        // incoming items read, then copies the voice folder.
        new Thread(new Runnable() {
            @Override
            public void run() {
                markTimedOutMessages();
                markIncomingRead();
                LoveSdk.getLoveSdk().copyVoiceFolder();
            }
        }).start();
    }

    class HistoryLoaderThread extends Thread {
        @Override
        public void run() {
            try {
                // The limit is {offset, count}: page 0 gives {0, 10} and page 2 gives {20, 10}.
                int[] limit = new int[]{(pageIndex * pageSize), pageSize};
                if (imei != null) {
                    historyBeans = LoveAroundDataBase.getInstance(context).getPagedOtherVoices(userName, imei, limit);
                    if (historyBeans.size() == 0) noMoreHistory = true;
                    else noMoreHistory = false;
                    // The page is reversed before it is inserted at the front, so it shows in the
                    // opposite order to the query's. page keeps this list even if a later load
                    // reassigns historyBeans.
                    Collections.reverse(historyBeans);
                    final ArrayList<ChatBean> page = historyBeans;
                    loadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            chatList.addAll(0, page);
                        }
                    });
                    if (firstLoad) {
                        loadHandler.sendEmptyMessage(INIT_GET_NEXT_PAGE_INFO);
                        firstLoad = false;
                    } else {
                        loadHandler.sendEmptyMessage(GET_NEXT_PAGE_INFO);
                    }
                }
            } catch (Exception e) {
                e.getCause();
            }
        }
    }

    private void hideKeyboard() {
        view.notifyHidekeyboard();
    }

    public ArrayList<View> getPageViews() {
        return pageViews;
    }

    public Bitmap getDefaultGirlBitmap() {
        return defaultGirlBitmap;
    }

    public Bitmap getDefaultBitmap() {
        return defaultBitmap;
    }

    public boolean isMultiDelMode() {
        return multiDelMode;
    }

    public HashMap<Long, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    public List<List<String>> getExpressPages() {
        return expressPages;
    }
    /**
     * A raw Comparator for Strings. Any other argument type throws ClassCastException, and the
     * order is plain String.compareTo, which compares UTF-16 code units.
     */
    public class PinyinComparator implements Comparator {
        @Override
        public int compare(Object str, Object str1) {

            String s1 = (String) str;

            String s2= (String) str1;

            return compareStrings(s1,s2);
        }

        public int compareStrings(String s1, String s2) {
            return s1.compareTo(s2);
        }

    }
    public void deleteSelectedChats() {
        // setDelAuto(2) runs on every item in the loop, selected or not, but only the selected
        // items go to the batch update. They leave the list, and multi-delete mode ends, only
        // after the database reports success; on failure a toast is shown.
        final ArrayList<ChatBean> onDel = new ArrayList<>();
        for (ChatBean chat : chatList) {
            if (chat.isMultiDel) {
                onDel.add(chat);
            }
            chat.setDelAuto(2);
        }
        LoveAroundDataBase.getInstance(context).updateVoiceDelAutoBatch(onDel, new LoveAroundDataBase.InotifyDBhasChange() {
            @Override
            public void onChange(Object... objs) {
                chatList.removeAll(onDel);
                multiDelMode = false;
                view.updateRightViewTextVisible(View.GONE);
                view.notifyAdapterDataChanged();
            }

            @Override
            public void err(int... errorCode) {
                view.notifyLongToast(context.getString(R.string.update_faild));
            }
        });
    }

    public void release() {
        // Pending messages on both handlers are removed before view is set to null, so queued
        // refreshes cannot reach a released view. The receiver is unregistered, and context is
        // cleared last because the earlier steps still use it.
        handler.removeCallbacksAndMessages(null);
        loadHandler.removeCallbacksAndMessages(null);
        if (imei != null) {
            int notiId = Integer.parseInt(imei.substring(imei.length() - 4, imei.length()));
            cancelNotification(notiId);
        }
        MyMediaPlayer.getInstance(context, account).stopPlaying();
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
