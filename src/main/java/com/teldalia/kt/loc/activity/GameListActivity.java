/*
 * Lists the three games and opens GameActivity for the one chosen, with request code 101. When
 * GameActivity returns result 102, meaning a game was still on, this screen sends a close packet
 * for that game number and hand. It then sets isCloseGame until a gameset reply arrives. While the
 * flag is set, choosing a game only shows a wait message.
 */
package com.teldalia.kt.loc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Utils;

/**
 * 游戏列表
 * 从游戏界面返回时，如果游戏仍开启则自动关闭游戏
 */

public class GameListActivity extends CustomTitleBarActivity implements View.OnClickListener {

    private RelativeLayout shoot_rl;
    private RelativeLayout drum_rl;
    private RelativeLayout magic_rl;
    /**
     * Reused for each launch of GameActivity.
     */
    private Intent intent;
    /**
     * True from sending the close packet until a gameset broadcast is handled. It also lets that
     * reply through when this screen is not on top.
     */
    private boolean isCloseGame = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);

        initReceiver();

        setTitle(com.teldalia.kt.R.string.function_game);

        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        shoot_rl = (RelativeLayout) findViewById(R.id.shoot_rl);
        drum_rl = (RelativeLayout) findViewById(R.id.drum_rl);
        magic_rl = (RelativeLayout) findViewById(R.id.magic_rl);

        shoot_rl.setOnClickListener(this);
        drum_rl.setOnClickListener(this);
        magic_rl.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.gameset");
        registerReceiver(broadcastReceiver, filter);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.teldalia.kt.gameset".equals(action)) {
                // The same broadcast is also handled by GameActivity; this screen only reacts when
                // it is on top or its own close request is pending, so replies to GameActivity's
                // own requests are not reported here.
                boolean topActivity = ActivityTaskUtil.isTopActivity(context, GameListActivity.this.getClass().getName());
                if (topActivity || isCloseGame) {
                    // 游戏设置
                    dismissProgressDlg();
                    // Cleared on every status, success or failure, so the game rows open again.
                    isCloseGame = false;
                    String status = intent.getStringExtra("status");
                    // A "0" status is reported as "game closed", since the only request this
                    // screen sends is a close.
                    if ("0".equals(status)) {
                        // 设置成功
                        Toast.makeText(GameListActivity.this, getString(R.string.game_closed), Toast.LENGTH_SHORT).show();
                    } else if (Utils.isNotOnLine(status)) {
                        // The offline message is formatted with the name of LoveSdk's current
                        // wearer.
                        String not_online = String.format(getString(com.teldalia.kt.R.string.not_online), LoveSdk.getLoveSdk().getCurrentWearer().getWearerName());
                        Toast.makeText(GameListActivity.this, not_online, Toast.LENGTH_SHORT).show();
                    } else {
                        String msg = intent.getStringExtra("msg");
                        Toast.makeText(GameListActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shoot_rl:
                // Each game row refuses to open GameActivity while a close request is still
                // pending.
                if (isCloseGame) {
                    Toast.makeText(GameListActivity.this, "正在关闭游戏,请稍等", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(GameListActivity.this, GameActivity.class);
                    intent.putExtra("game_type", "shoot");
                    // Request code 101 is matched in onActivityResult together with result 102.
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.drum_rl:
                if (isCloseGame) {
                    Toast.makeText(GameListActivity.this, "正在关闭游戏,请稍等", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(GameListActivity.this, GameActivity.class);
                    intent.putExtra("game_type", "drum");
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.magic_rl:
                if (isCloseGame) {
                    Toast.makeText(GameListActivity.this, "正在关闭游戏,请稍等", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(GameListActivity.this, GameActivity.class);
                    intent.putExtra("game_type", "magic");
                    startActivityForResult(intent, 101);
                }
                break;
            case com.teldalia.kt.R.id.ivTitleBtnLeftButton:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GameActivity sets result 102 only when a game was still on. num is 0 gun, 1 drum or 2
        // magic; for example, leaving the drum screen with its game on sends a close for game 1.
        if (requestCode == 101 && resultCode == 102) {
            if (data.getExtras() != null) {
                int num = data.getExtras().getInt("num");
                String hand = data.getExtras().getString("hand");
                //这里校验网络情况，如果没有网络则直接返回
                if (!SocketUtils.hasNetwork(this)) {
                    // Without a network no close is sent, and isCloseGame stays false.
                    Toast.makeText(this, getString(com.teldalia.kt.R.string.err_network), Toast.LENGTH_SHORT).show();
                } else {
                    //从游戏界面返回时游戏仍是开启的，自动把游戏关闭
                    showProgressDlg(getString(R.string.game_closing));
                    SocketManager.addGameSetPkg(LoveSdk.getLoveSdk().currentWearer.imei, num, "0", hand);
                    // Set after the packet is queued; the next gameset broadcast clears it,
                    // whether or not this screen is on top.
                    isCloseGame = true;
                }

            }
        }

    }

}
