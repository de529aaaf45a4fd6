package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.ILiveChatView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * X2 陪聊：文字消息（类型 9，IM）按页从数据库读取，新消息由 audiomsgpush 广播送来。
 * In "mine" mode the parent chats with the child (robot replies hidden); in robot ("xd") mode the
 * child chats with the robot (the parent's own messages hidden). The mode is switched on the watch
 * with the "rjjh" command: "1" for the parent, "0" for the robot.
 */
public class LiveChatPresenter {

    private static final String ROBOT_PREFIX = "小町:";
    private static final int INIT_PAGE = 1;
    private static final int NEXT_PAGE = 2;

    private Context context;
    private String activityName;
    private ILiveChatView view;
    private Wearer wearer;
    private String imei;
    private String userName;
    private boolean xdMode = true;
    private ArrayList<ChatBean> chatList = new ArrayList<>();
    private ArrayList<ChatBean> showList = new ArrayList<>();
    private int pageIndex = 0;
    private int pageSize = 20;
    private boolean noMoreData = false;
    private int lastPageCount;
    private PageLoadThread loadThread;

    public LiveChatPresenter(Context context, String activityName, ILiveChatView view) {
        this.context = context;
        this.activityName = activityName;
        this.view = view;
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.audiomsgpush");
        filter.addAction("com.teldalia.kt.audiomsgsend");
        filter.addAction("com.teldalia.kt.audioovertime");
        filter.addAction("com.teldalia.kt.audionotonline");
        context.registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if ("com.teldalia.kt.audiomsgpush".equals(action)) {
                    ChatBean chatBean = (ChatBean) intent.getSerializableExtra("ChatBean");
                    if (chatBean != null && chatBean.getImei().equals(imei) && chatBean.getFileType() == 9) {
                        chatList.add(chatBean);
                        LoveAroundDataBase.getInstance(context).markType9Played(userName, imei);
                        refreshShowList();
                        view.notifyAdapterDataChange(showList);
                        view.updateChatListSelect(showList.size());
                    }
                } else if (imei != null && imei.equals(intent.getStringExtra("imei"))) {
                    // 发送结果：audiomsgsend 成功，超时或不在线为失败
                    int state = "com.teldalia.kt.audiomsgsend".equals(action) ? 2 : 1;
                    updateSendState(Integer.parseInt(intent.getStringExtra("id")), state);
                    if ("com.teldalia.kt.audionotonline".equals(action) && ActivityTaskUtil.isTopActivity(context, activityName)) {
                        view.notifyToast(String.format(context.getString(R.string.not_online), wearer.getWearerName()));
                    }
                }
            } catch (Exception e) {
                e.getCause();
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (view == null) {
                return;
            }
            refreshShowList();
            if (msg.what == INIT_PAGE) {
                view.notifyCreateAdapter(showList);
                view.notifyRightViewTextVisible(false);
                setXdMode(xdMode);
                view.updateChatListSelect(showList.size());
            } else if (msg.what == NEXT_PAGE) {
                view.notifyAdapterDataChange(showList);
                view.updateChatListSelect(lastPageCount);
            }
        }
    };

    class PageLoadThread extends Thread {
        private final int what;
        private final int offset;

        PageLoadThread(int what) {
            this.what = what;
            this.offset = chatList.size();
        }

        @Override
        public void run() {
            int[] limit = new int[]{offset, pageSize};
            ArrayList<ChatBean> page = LoveAroundDataBase.getInstance(context).getPagedVoiceFileType9(userName, imei, limit);
            noMoreData = page.size() == 0;
            // 数据库按时间倒序返回，列表按时间正序显示
            Collections.reverse(page);
            lastPageCount = page.size();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    chatList.addAll(0, page);
                }
            });
            handler.sendEmptyMessage(what);
        }
    }

    public void initData() {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer == null) {
            return;
        }
        imei = wearer.imei;
        userName = LoveSdk.getLoveSdk().getLoginName();
        loadThread = new PageLoadThread(INIT_PAGE);
        loadThread.start();
    }

    /**
     * 进入界面时把陪聊消息标为已读，并清除陪聊通知
     */
    public void clearChats() {
        if (imei == null) {
            return;
        }
        LoveAroundDataBase.getInstance(context).markType9Played(userName, imei);
        try {
            if (NotifiMessage.mNotificationManager != null) {
                NotifiMessage.mNotificationManager.cancel(Integer.parseInt(imei.substring(imei.length() - 4)));
            }
        } catch (Exception e) {
            e.getCause();
        }
    }

    public void loadNextPage() {
        if (imei == null || noMoreData || (loadThread != null && loadThread.isAlive())) {
            return;
        }
        pageIndex++;
        loadThread = new PageLoadThread(NEXT_PAGE);
        loadThread.start();
    }

    public void sendText(String text) {
        if (imei == null) {
            return;
        }
        final ChatBean chat = new ChatBean(0, imei, userName, 1, 1L, System.currentTimeMillis(), 1, 9);
        chat.setContent(text);
        chat.setVoiceType(9);
        LoveAroundDataBase.getInstance(context).insertVoice(context, chat, new LoveAroundDataBase.InotifyDBhasChange() {
            @Override
            public void onChange(Object... objs) {
                chatList.add(chat);
                refreshShowList();
                view.notifyAdapterDataChange(showList);
                view.updateChatListSelect(showList.size());
                SocketManager.addRecordPacket(chat, null, chat.getRecordeTime());
            }

            @Override
            public void err(int... errorCode) {
                view.notifyToast(context.getString(R.string.send_error));
            }
        });
    }

    /**
     * @param cmd "1" 家长陪聊，"0" 机器人陪聊
     */
    public void sendCommand(String cmd) {
        if (imei == null) {
            return;
        }
        SocketManager.addCMDSendPkg("rjjh", imei, "kt*rjjh*" + imei + "*" + LoveSdk.getLoveSdk().getUuid() + "*" + cmd + "*");
    }

    public void setXdMode(boolean xdMode) {
        this.xdMode = xdMode;
        refreshShowList();
        if (xdMode) {
            view.notifyChangeXd(showList);
        } else {
            view.notifyChangeMy(showList);
        }
    }

    public void toggleMultiDel(int position) {
        ChatBean chat = showList.get(position);
        chat.isMultiDel = !chat.isMultiDel;
        view.notifyAdapterDataChange(showList);
    }

    public void showDeleteDialog(int position) {
        view.notifyShowDeleteDialog(showList, position);
    }

    public void confirmDeleteSelected() {
        for (ChatBean chat : showList) {
            if (chat.isMultiDel) {
                view.showConfirmDialog(showList);
                return;
            }
        }
        view.notifyToast(context.getString(R.string.text_msg_not_select));
    }

    public void removeChats(ArrayList<ChatBean> chats) {
        chatList.removeAll(chats);
        for (ChatBean chat : chatList) {
            chat.isMultiDel = false;
        }
        refreshShowList();
        view.updateDelMultiState(false);
        view.updateMutiDele(showList);
    }

    public void deleteChat(final ChatBean chat, int position) {
        LoveAroundDataBase.getInstance(context).deleteVoice(chat, new LoveAroundDataBase.InotifyDBhasChange() {
            @Override
            public void onChange(Object... objs) {
                chatList.remove(chat);
                refreshShowList();
                view.notifyAdapterDataChange(showList);
            }

            @Override
            public void err(int... errorCode) {
                view.notifyToast(context.getString(com.teldalia.kt.R.string.update_faild));
            }
        });
    }

    public void resendRecord(ChatBean chat, File file, int position) {
        chat.setSendState(0);
        LoveAroundDataBase.getInstance(context).updateVoiceSendState(userName, imei, chat.getId() + "", 0, null);
        view.notifyAdapterDataChange(showList);
        SocketManager.addRecordPacket(chat, file, chat.getRecordeTime());
    }

    private void updateSendState(int id, int state) {
        for (int i = chatList.size() - 1; i >= 0; i--) {
            ChatBean chat = chatList.get(i);
            if (chat.getId() == id) {
                chat.setSendState(state);
                view.notifyAdapterDataChange(showList);
                break;
            }
        }
    }

    private void refreshShowList() {
        showList = new ArrayList<>();
        for (ChatBean chat : chatList) {
            boolean robot = !chat.getSourceSendBoolean() && !TextUtils.isEmpty(chat.getContent()) && chat.getContent().contains(ROBOT_PREFIX);
            if (xdMode ? !chat.getSourceSendBoolean() : !robot) {
                showList.add(chat);
            }
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
