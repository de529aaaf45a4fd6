/*
 * Hub screen with entries for habit reminders, live chat and taunts, each opening its own
 * activity. HumanComputerInteractPresenter decides whether the live chat entry is shown and
 * whether the live chat and taunt unread dots are visible. It reports these through
 * updatePlayToChat, updateUnread and updateTauntUnread. Coming back from live chat (request 12) or
 * taunts (request 13) hides the matching dot.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IHumanComputerInteractView;
import com.teldalia.kt.loc.presenter.HumanComputerInteractPresenter;

/**
 * 人机互动。
 */
public class HumanComputerInteractActivity extends CustomTitleBarActivity implements View.OnClickListener, IHumanComputerInteractView {
    private RelativeLayout hobby_rl,play_to_chat,taunt_rl;
    private ImageView live_chat_unread;
    private Intent mIntent;
    private ImageView mTauntUnread;
    private HumanComputerInteractPresenter humanComputerInteractPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_human_computer_interact);
        humanComputerInteractPresenter = new HumanComputerInteractPresenter(getApplicationContext(),this);
        findView();

        // Both refreshes run after findView, because their callbacks change the views that
        // findView looks up.
        humanComputerInteractPresenter.refreshStatus();
        humanComputerInteractPresenter.refreshUnread();
    }

    private void findView(){
        setTitle(R.string.function_hci);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        hobby_rl = (RelativeLayout) findViewById(R.id.hobby);

        live_chat_unread = (ImageView) findViewById(R.id.live_chat_unread);
        mTauntUnread = (ImageView)findViewById(R.id.taunt_unread_point);

        taunt_rl = (RelativeLayout) findViewById(R.id.taunt);
        play_to_chat = (RelativeLayout) findViewById(R.id.play_to_chat);
        play_to_chat.setOnClickListener(this);
        hobby_rl.setOnClickListener(this);
        taunt_rl.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only the request code is checked. resultCode and data are ignored, so any return from
        // the child screen clears its dot.
        if(requestCode == 12){
            handler.sendEmptyMessage(1);
        }else if(requestCode == 13){
            mTauntUnread.setVisibility(View.GONE);
        }
    }

    /**
     * Message 1 hides the live chat dot on the main thread; any other what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 1:
                live_chat_unread.setVisibility(View.GONE);
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued message so that the handler holds no pending work for this finished
        // activity.
        handler.removeCallbacksAndMessages(null);
        humanComputerInteractPresenter.release();
        humanComputerInteractPresenter = null;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (id == R.id.hobby) {
            mIntent = new Intent(HumanComputerInteractActivity.this, HobbyActivity.class);
            // The habit screen is started without a request code, so returning from it changes no
            // dot.
            startActivity(mIntent);

        } else if (id == R.id.play_to_chat){
            mIntent = new Intent(HumanComputerInteractActivity.this,LiveChatActivity.class);
            startActivityForResult(mIntent, 12);


        } else if (id == R.id.taunt){
            mIntent = new Intent(HumanComputerInteractActivity.this,TauntActivity.class);
            startActivityForResult(mIntent, 13);
        }
    }

    @Override
    public void updateUnread(boolean flag) {
        if (flag) {
            live_chat_unread.setVisibility(View.VISIBLE);
        } else {
            live_chat_unread.setVisibility(View.GONE);
        }
    }

    @Override
    public void updatePlayToChat(boolean flag) {
        if(flag){
            play_to_chat.setVisibility(View.VISIBLE);
        }else{
            play_to_chat.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateTauntUnread(boolean flag) {
        if (flag) {
            mTauntUnread.setVisibility(View.VISIBLE);
        } else {
            mTauntUnread.setVisibility(View.GONE);
        }
    }
}
