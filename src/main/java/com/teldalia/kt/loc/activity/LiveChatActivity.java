/*
 * Runs a chat screen that shows chat records in a list and hands each user action to a
 * LiveChatPresenter, which calls back through the ILiveChatView methods to fill the adapter, swap
 * toolbars, scroll and show dialogs. The presenter is built in onCreate before any listener is
 * attached, and the adapter exists only after the presenter calls notifyCreateAdapter. A long
 * press opens ItemLongClickDialog, whose multi-delete option sets the shared isDelMultiState flag.
 * That flag changes what a row tap does and what getView draws, and the title's right text then
 * leads to confirmDeleteSelected, showConfirmDialog, a database batch update and removeChats.
 */
package com.teldalia.kt.loc.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.ILiveChatView;
import com.teldalia.kt.loc.presenter.LiveChatPresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class LiveChatActivity extends CustomTitleBarActivity implements View.OnClickListener, ILiveChatView {

    /**
     * Owned by this activity: released and set to null in onDestroy, after which no view callback
     * can reach it.
     */
    private LiveChatPresenter liveChatPresenter;

    private ListView mChat_list;
    private EditText add_new_text;

    /**
     * Null until notifyCreateAdapter runs; notifyChangeMy and notifyChangeXd check for null, while
     * notifyAdapterDataChange and updateMutiDele expect it to be set.
     */
    private ChatAdapter mChatAdapter;

    /**
     * Kept so onDestroy can dismiss the last long-press dialog; each long press replaces it with a
     * new one.
     */
    private ItemLongClickDialog mItemLongClickDialog;

    /**
     * Only one of the two toolbars is visible at a time; notifyChangeMy shows mine_toolbar and
     * notifyChangeXd shows robot_toolbar.
     */
    private RelativeLayout mine_toolbar, robot_toolbar;
    private TextView change_mine, change_robot;

    /**
     * 全局的正在多选删除标志
     */
    boolean isDelMultiState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers in the shared AppUtils.activityS list; onDestroy removes it again.
        AppUtils.activityS.add(this);
        setContentView(R.layout.activity_live_chat);

        liveChatPresenter = new LiveChatPresenter(getApplicationContext(), getClass().getName(), this);
        // initData runs before clearChats, and both run before findView, so the listeners that
        // call the presenter are attached only once it exists.
        liveChatPresenter.initData();
        liveChatPresenter.clearChats();

        findView();
    }

    private void findView() {
        // The title, the left image and rightViewText come from CustomTitleBarActivity; the left
        // image's click ends up in onClick, which sends a command before finishing.
        setTitle(R.string.function_chat);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        mine_toolbar = (RelativeLayout) findViewById(R.id.mine_toolbar);
        robot_toolbar = (RelativeLayout) findViewById(R.id.robot_toolbar);
        change_mine = (TextView) findViewById(R.id.change_mine);
        change_robot = (TextView) findViewById(R.id.change_robot);
        change_robot.setOnClickListener(this);
        change_mine.setOnClickListener(this);
        add_new_text = (EditText) findViewById(R.id.add_new_text);
        mChat_list = (ListView) findViewById(R.id.chat_list);

        // A tap matters only in multi-delete mode, where it toggles the row's selection; a long
        // press always asks the presenter for the delete dialog.
        mChat_list.setOnItemClickListener(mOnItemClickListener);
        mChat_list.setOnItemLongClickListener(onItemLongClickListener);

        add_new_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The action id is compared with KeyEvent.KEYCODE_BACK, whose value is 4, the same
                // number as EditorInfo.IME_ACTION_SEND. Text is sent only for that action id.
                // Returning false lets the editor's default handling run as well.
                if (actionId == KeyEvent.KEYCODE_BACK) {
                    // Surrounding whitespace is trimmed, so input of only spaces sends nothing;
                    // the field is cleared only after a send.
                    String beforeInput = add_new_text.getText().toString().trim();
                    if (!TextUtils.isEmpty(beforeInput)) {
                        liveChatPresenter.sendText(beforeInput);
                        add_new_text.setText("");
                    }
                }

                return false;
            }
        });

        mChat_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging fires at the top of the list: only when row 0 is the first visible row
                // and scrolling has stopped. A fling that comes to rest with row 3 at the top
                // loads nothing.
                if (view.getFirstVisiblePosition() == 0 && SCROLL_STATE_IDLE == scrollState) {
                    liveChatPresenter.loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void notifyCreateAdapter(ArrayList<ChatBean> chatBeen) {
        // The adapter keeps the list reference the presenter passes; it does not copy it.
        mChatAdapter = new ChatAdapter(chatBeen);
        mChat_list.setAdapter(mChatAdapter);
    }

    @Override
    public void notifyToast(String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void updateChatListSelect(int position) {
        // Scrolls the list so the given position becomes the first visible row.
        mChat_list.setSelection(position);
    }

    @Override
    public void notifyShowDialog(String msg) {

    }

    @Override
    public void notifyDismissDialog() {
        // dismissProgressDlg is inherited from the title-bar base activity.
        dismissProgressDlg();
    }

    @Override
    public void notifyRightViewTextVisible(boolean visible) {
        // Only hides; a true value leaves the right text as it is.
        if (!visible) {
            rightViewText.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyAdapterDataChange(ArrayList<ChatBean> arrayList) {
        mChatAdapter.updateInfo(arrayList);
    }

    @Override
    public void updateDelMultiState(boolean isDelMultiState) {
        // Lets the presenter set the flag that the tap listener and getView read.
        this.isDelMultiState = isDelMultiState;
    }

    @Override
    public void notifyChangeMy(ArrayList<ChatBean> arrayList) {
        // "Mine" mode: the text input is shown, and the multi-delete button is hidden along with
        // the robot toolbar.
        mine_toolbar.setVisibility(View.VISIBLE);
        robot_toolbar.setVisibility(View.GONE);
        add_new_text.setVisibility(View.VISIBLE);
        rightViewText.setVisibility(View.GONE);
        if (mChatAdapter != null) {
            mChatAdapter.updateInfo(arrayList);
        }
    }

    @Override
    public void notifyChangeXd(ArrayList<ChatBean> arrayList) {
        // Xd mode hides the text input as well, so onEditorAction cannot be reached while it
        // lasts.
        mine_toolbar.setVisibility(View.GONE);
        robot_toolbar.setVisibility(View.VISIBLE);
        add_new_text.setVisibility(View.GONE);
        rightViewText.setVisibility(View.GONE);
        if (mChatAdapter != null) {
            mChatAdapter.updateInfo(arrayList);
        }
    }

    @Override
    public void showConfirmDialog(final ArrayList<ChatBean> chatBeen) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this).
                createDialog(getString(R.string.text_del_record), getString(com.teldalia.kt.R.string.btn_del), new ConfirmDialog.OnBttonClick() {
                    @Override
                    public void clickcan() {

                    }

                    @Override
                    public void clickOK() {
                        // Only beans flagged isMultiDel go into the batch, so nothing is deleted
                        // if no row was selected.
                        final ArrayList<ChatBean> delMulBeans = new ArrayList<ChatBean>();

                        for (ChatBean chatBean : chatBeen) {
                            if (chatBean.isMultiDel) {
                                delMulBeans.add(chatBean);
                            }
                            chatBean.setDelAuto(2);
                        }

                        // The presenter removes the rows only from the onChange callback, so a
                        // failed update leaves the list as it was and only shows a toast.
                        LoveAroundDataBase.getInstance(LiveChatActivity.this).
                                updateVoiceDelAutoBatch(delMulBeans, new LoveAroundDataBase.InotifyDBhasChange() {
                                    @Override
                                    public void onChange(Object... in) {
                                        liveChatPresenter.removeChats(delMulBeans);
                                    }

                                    @Override
                                    public void err(int... errCode) {
                                        Toast.makeText(LiveChatActivity.this, getString(com.teldalia.kt.R.string.update_faild), Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                });
        confirmDialog.show();
    }

    @Override
    public void updateMutiDele(ArrayList<ChatBean> chatBeen) {
        // Clears the mode before the redraw, so getView hides every row's selection icon.
        isDelMultiState = false;
        rightViewText.setVisibility(View.GONE);
        mChatAdapter.updateInfo(chatBeen);
    }

    @Override
    public void notifyShowDeleteDialog(ArrayList<ChatBean> chatBeen, int position) {
        // The dialog gets the row position and the list it indexes, and reads the bean at that
        // position again when clicked.
        mItemLongClickDialog = new ItemLongClickDialog(this, LoveSdk.getLoveSdk().currentWearer, position, chatBeen);//点击后弹出删除和重发的dialog界面
        mItemLongClickDialog.show();
    }

    /**
     * item点击事件响应：多选删除模式下切换该条的选中状态
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            // Outside multi-delete mode a tap does nothing.
            if (isDelMultiState) {
                liveChatPresenter.toggleMultiDel(position);
            }
        }
    };

    /**
     * item长按事件响应
     */
    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            liveChatPresenter.showDeleteDialog(position);
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    };

    /**
     * 聊天列表适配器
     **/
    class ChatAdapter extends BaseAdapter {
        /**
         * Replaced as a whole by updateInfo; getCount, getItem and getView all index this same
         * list.
         */
        private ArrayList<ChatBean> ChatBeans;

        public ChatAdapter(ArrayList<ChatBean> arrayList) {
            this.ChatBeans = arrayList;
        }

        public void updateInfo(ArrayList<ChatBean> arrayList) {
            this.ChatBeans = arrayList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return ChatBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return ChatBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position, so ids shift when rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            // A new row inflates the layout and looks up its children once, storing them in the
            // tag; a recycled row reads them back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(LiveChatActivity.this).inflate(R.layout.layout_live_chat, null);
                viewHolder.live_chat_delete = (ImageView) convertView.findViewById(R.id.live_chat_delete);

                viewHolder.live_chat_state_right = (ImageView) convertView.findViewById(R.id.live_chat_state_right);
                viewHolder.live_chat_position_send_right = (RelativeLayout) convertView.findViewById(R.id.live_chat_position_send_right);
                viewHolder.live_chat_position_recieve_left = (RelativeLayout) convertView.findViewById(R.id.live_chat_position_recieve_left);
                viewHolder.live_chat_pro_right = (ProgressBar) convertView.findViewById(R.id.live_chat_pro_right);
                viewHolder.live_chat_content_right = (TextView) convertView.findViewById(R.id.live_chat_content_right);
                viewHolder.live_chat_content_left = (TextView) convertView.findViewById(R.id.live_chat_content_left);
                viewHolder.live_chat_time = (TextView) convertView.findViewById(R.id.live_chat_time);
                viewHolder.live_chat_send_icon = (ImageView) convertView.findViewById(R.id.live_chat_send_icon);
                viewHolder.live_chat_reciever_icon = (ImageView) convertView.findViewById(R.id.live_chat_reciever_icon);
                viewHolder.live_chat_content_position_right = (LinearLayout) convertView.findViewById(R.id.live_chat_content_position_right);
                viewHolder.live_chat_content_position_left = (LinearLayout) convertView.findViewById(R.id.live_chat_content_position_left);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The time is set for every row before the send or receive branch is chosen.
            viewHolder.live_chat_time.setText(ChatBeans.get(position).getTimeString());

            final ChatBean bean = ChatBeans.get(position);//从当前的几条数据中拿数据源
            try {
                // Three layouts: rows sent from this side go right with the own icon; received
                // rows whose content holds the marker also go right, with the Xd background and
                // icon; all other received rows go left with the child icon.
                if (ChatBeans.get(position).getSourceSendBoolean()) {
                    viewHolder.live_chat_position_recieve_left.setVisibility(View.GONE);
                    viewHolder.live_chat_position_send_right.setVisibility(View.VISIBLE);

                    // Only fileType 9 fills the text bubble; other types only get the side and
                    // send state set.
                    if (bean.getFileType() == 9) {
                        viewHolder.live_chat_content_position_right.setVisibility(View.VISIBLE);
                        viewHolder.live_chat_content_position_right.setBackgroundResource(R.drawable.item_chat_send_bg_selector);
                        viewHolder.live_chat_content_right.setText(bean.getContent());
                        viewHolder.live_chat_send_icon.setImageResource(R.drawable.hc_mine);
                    }
                    // sendState 0 shows the spinner, 2 hides it, and any other value also shows
                    // the failure icon.
                    if (bean.getSendState() == 0)                             //正在发送
                    {
                        viewHolder.live_chat_pro_right.setVisibility(View.VISIBLE);
                    } else if (bean.getSendState() == 2)//发送成功
                    {
                        viewHolder.live_chat_pro_right.setVisibility(View.GONE);
                    } else //发送失败
                    {
                        viewHolder.live_chat_pro_right.setVisibility(View.GONE);
                        viewHolder.live_chat_state_right.setBackgroundResource(R.drawable.chat_msg_send_fail);
                        viewHolder.live_chat_state_right.setVisibility(View.VISIBLE);
                    }
                } else {
                    String content = bean.getContent();
                    // TextUtils.isEmpty guards null content before contains is called.
                    if (!TextUtils.isEmpty(content) && content.contains("小町:")) {
                        viewHolder.live_chat_position_recieve_left.setVisibility(View.GONE);
                        viewHolder.live_chat_position_send_right.setVisibility(View.VISIBLE);
                        if (bean.getFileType() == 9) {
                            viewHolder.live_chat_content_position_right.setVisibility(View.VISIBLE);
                            viewHolder.live_chat_content_position_right.setBackgroundResource(R.drawable.xd_send_item_selector);
                            // The text shown is the second part after splitting on ':'; content of
                            // the marker, then ':', then "hi" shows "hi", and "a:b:c" would show
                            // only "b".
                            String[] s = bean.getContent().split(":");
                            viewHolder.live_chat_content_right.setText(s[1]);
                            viewHolder.live_chat_send_icon.setImageResource(R.drawable.hc_xd);

                        }
                    } else {
                        viewHolder.live_chat_position_recieve_left.setVisibility(View.VISIBLE);//显示孩子发送的消息
                        viewHolder.live_chat_position_send_right.setVisibility(View.GONE);
                        if (bean.getFileType() == 9) {
                            viewHolder.live_chat_content_position_left.setVisibility(View.VISIBLE);
                            // Content with no ':' splits into one part, so the whole content is
                            // shown; "ok" shows "ok".
                            String[] s = bean.getContent().split(":");
                            if (s.length > 1) {
                                viewHolder.live_chat_content_left.setText(s[1]);
                            } else {
                                viewHolder.live_chat_content_left.setText(bean.getContent());
                            }

                            viewHolder.live_chat_reciever_icon.setImageResource(R.drawable.hc_child);
                        }
                    }
                }

                // In multi-delete mode each row shows a selected or unselected icon from its own
                // isMultiDel flag.
                if (isDelMultiState) {
                    viewHolder.live_chat_delete.setVisibility(View.VISIBLE);
                    if (ChatBeans.get(position).isMultiDel) {
                        viewHolder.live_chat_delete.setBackgroundResource(com.teldalia.kt.R.drawable.ic_chat_item_sel);
                    } else {
                        viewHolder.live_chat_delete.setBackgroundResource(com.teldalia.kt.R.drawable.ic_chat_item_del_un_sel);
                    }
                } else {
                    viewHolder.live_chat_delete.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // An exception thrown while binding is caught here, and the row is returned as
                // bound up to that point.
                e.getCause();
            }

            return convertView;
        }
    }

    /**
     * Static, so it holds no reference to the activity; one instance per inflated row, stored as
     * the row's tag.
     */
    static class ViewHolder {
        TextView live_chat_time, live_chat_content_left, live_chat_content_right;
        ImageView live_chat_send_icon, live_chat_reciever_icon, live_chat_delete, live_chat_state_right;
        RelativeLayout live_chat_position_send_right, live_chat_position_recieve_left;
        ProgressBar live_chat_pro_right;
        LinearLayout live_chat_content_position_right, live_chat_content_position_left;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left title button sends "0" and then finishes; change_mine turns Xd mode off and
        // sends "1", change_robot turns it on and sends "0".
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            liveChatPresenter.sendCommand("0");
            finish();
        } else if (id == R.id.change_mine) {
            liveChatPresenter.setXdMode(false);
            liveChatPresenter.sendCommand("1");
        } else if (id == R.id.change_robot) {
            liveChatPresenter.setXdMode(true);
            liveChatPresenter.sendCommand("0");
        } else if (id == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // rightViewText gets this listener only in ItemLongClickDialog's multi-delete branch,
            // so this case is reached from multi-delete mode.
            liveChatPresenter.confirmDeleteSelected();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every step is inside one try, so an exception skips the steps after it, including
        // release and removal from AppUtils.activityS.
        try {
            // Sets result code 1211 for the activity that launched this one.
            setResult(1211);
            isDelMultiState = false;
            rightViewText.setVisibility(View.GONE);
            // The dialog is dismissed only while not finishing, and only if it is still showing.
            if (!isFinishing() && mItemLongClickDialog != null && mItemLongClickDialog.isShowing()) {
                mItemLongClickDialog.dismiss();
                mItemLongClickDialog = null;
            }
            liveChatPresenter.release();
            liveChatPresenter = null;
            AppUtils.activityS.remove(this);
        } catch (Exception e) {
        }
    }

    /**
     * Offers options for one long-pressed row: play, delete, resend and multi-delete. Every option
     * closes the dialog after it acts.
     */
    class ItemLongClickDialog extends Dialog implements View.OnClickListener {
        TextView play, del, reSend, delMulti;
        View line1, line2;

        int position = 0;
        ArrayList<ChatBean> mChatBeans;
        ChatBean chatBean;

        private ItemLongClickDialog(Context context, Wearer wearer, int position, ArrayList<ChatBean> chatBeen) {
            // Built with the CustomProgressDialog style and cancelable, so back or an outside
            // touch closes it without any action.
            super(context, com.teldalia.kt.R.style.CustomProgressDialog);
            this.position = position;
            this.mChatBeans = chatBeen;
            this.setCancelable(true);
            setContentView(R.layout.dialog_edit_chat_item);

            Utils.setParams(this.getWindow().getAttributes(), context, 0.40, 0.8);

            play = (TextView) findViewById(R.id.tv_edit_chat_time_dialog_play);
            del = (TextView) findViewById(R.id.tv_edit_chat_time_dialog_delete);
            reSend = (TextView) findViewById(R.id.tv_edit_chat_time_dialog_resend);
            delMulti = (TextView) findViewById(R.id.tv_edit_chat_time_dialog_delete_multi);
            line1 = findViewById(R.id.tv_edit_chat_time_dialog_play_line);
            line2 = findViewById(R.id.tv_edit_chat_time_dialog_resend_line);

            chatBean = chatBeen.get(position);
            // Resend is shown only for a row with sendState 1 and sourceSend 1.
            if (chatBean.getSendState() == 1 && chatBean.getSourceSend() == 1)
                reSend.setVisibility(View.VISIBLE);
            else reSend.setVisibility(View.GONE);//不显示

            play.setOnClickListener(this);
            del.setOnClickListener(this);
            reSend.setOnClickListener(this);
            delMulti.setOnClickListener(this);

            // Disables play and resend when the row's recorded file does not exist, and resend
            // when sendState is not 1.
            initBtnState(chatBeen.get(position));

            // File types 1, 2, 5, 8 and 9 hide play, resend and both separators whatever the
            // checks above found, so a type 9 row offers only delete and multi-delete.
            if (chatBean.getFileType() == 1 || chatBean.getFileType() == 2
                    || chatBean.getFileType() == 5 || chatBean.getFileType() == 8
                    || chatBean.getFileType() == 9) {
                play.setVisibility(View.GONE);
                reSend.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
            }
        }

        private void initBtnState(ChatBean chatBean) {
            // getRecordeFile must not return null here, since exists() is called on its result.
            File file = chatBean.getRecordeFile(LiveChatActivity.this);
            if (!file.exists()) {
                play.setEnabled(false);
                reSend.setEnabled(false);
            }

            if (chatBean.getSendState() != 1) {
                reSend.setEnabled(false);
            }
        }

        @Override
        public void onClick(View v) {
            // The bean is read again from the list at the stored position when an option is
            // clicked.
            final ChatBean chatBean = mChatBeans.get(position);
            File file = chatBean.getRecordeFile(LiveChatActivity.this);
            int id = v.getId();
            // Play does nothing here; the dialog is simply dismissed below.
            if (id == R.id.tv_edit_chat_time_dialog_play) {
                // 播放只关闭对话框
            } else if (id == R.id.tv_edit_chat_time_dialog_delete) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(LiveChatActivity.this).
                        createDialog(getString(R.string.text_del_record), getString(com.teldalia.kt.R.string.btn_del), new ConfirmDialog.OnBttonClick() {
                            @Override
                            public void clickcan() {

                            }

                            @Override
                            public void clickOK() {
                                // Deletion happens only after confirmation, and the presenter
                                // receives both the bean and its position.
                                liveChatPresenter.deleteChat(chatBean, position);
                            }
                        });

                confirmDialog.show();
            } else if (id == R.id.tv_edit_chat_time_dialog_resend) {
                // Resend checks again that the file exists and that sendState is 1 before calling
                // the presenter.
                if (file.exists() && chatBean.getSendState() == 1) {
                    liveChatPresenter.resendRecord(chatBean, file, position);
                }
            } else if (id == R.id.tv_edit_chat_time_dialog_delete_multi) {
                //进入可多选删除的模式，用户选择相应记录后，点击删除按钮
                isDelMultiState = true;
                // Turns the title's right text into a delete button whose click reaches the
                // activity's onClick and then confirmDeleteSelected.
                rightViewText.setText(com.teldalia.kt.R.string.btn_del);
                rightViewText.setVisibility(View.VISIBLE);
                rightViewText.setOnClickListener(LiveChatActivity.this);

                // Redraws with the dialog's list so every row shows its selection icon.
                mChatAdapter.updateInfo(mChatBeans);
            }

            // Runs for every option, including play and any id that matched no branch.
            dismiss();
        }

    }
}
