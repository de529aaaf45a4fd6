/*
 * Lets the user turn one of three games (gun, drum, magic wand) on or off for the current wearer,
 * and choose which hand plays. The game comes from the launching intent's "game_type" extra. The
 * starting state is read from LoveSdk's gameDataMap, or from a saved "game&state&startTime"
 * preference string when the map has no entry. Tapping the start button sends a game-set packet
 * through SocketManager. The reply arrives as a "com.teldalia.kt.gameset" broadcast, and only
 * status "0" commits the new state through dealResult. "com.teldalia.kt.gamepush" broadcasts
 * resync the state, and leaving while a game runs returns result 102 with the game number and
 * hand.
 */
package com.teldalia.kt.loc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.GameData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.PreferenceUtil;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 游戏设置（射击、打鼓、魔法棒）
 *
 */
public class GameActivity extends CustomTitleBarActivity {

    // 游戏类型
    public static final String GAME_GUN = "gun";
    /**
     * These codes are the values of currentGame and also the first field of the saved preference
     * string, so changing them stops earlier saved strings from matching.
     */
    public static final String GAME_DRUM = "gu";
    public static final String GAME_MAGIC = "mfb";
    // 游戏开关状态
    public static final int GAME_DISABLED = 0;
    /**
     * These values are written as the second field of the saved string and read back with
     * Integer.parseInt.
     */
    public static final int GAME_ENABLED = 1;
    //左右手0左，1右
    public static final String GAME_HAND_LEFT = "0";
    /**
     * The hand string is passed as-is into the game-set packet and returned to the caller in the
     * "hand" extra.
     */
    public static final String GAME_HAND_RIGHT = "1";
    // 当前游戏类型
    private String currentGame = GAME_GUN;
    // 当前游戏开关状态
    private int currentGameState = GAME_DISABLED;
    /**
     * onClick and setRightOrLeft compare this field by reference with the two constants, so it is
     * only ever assigned one of them.
     */
    private String hand = GAME_HAND_RIGHT;
    // 控件
    private TextView mBtnStartGame;
    private ViewPager mGamePager;
    private Wearer mWearer;
    /**
     * Holds the start time in epoch milliseconds as a string; it is set when an open succeeds, or
     * read back from preferences. While it is null, string concatenation writes it into the saved
     * string as "null".
     */
    private String mStartTime;
    // 游戏状态
    private int gunState = GAME_DISABLED;
    /**
     * Together with gunState and magicState, at most one is GAME_ENABLED; every path that enables
     * one disables the other two.
     */
    private int drumState = GAME_DISABLED;
    private int magicState = GAME_DISABLED;
    private RelativeLayout rlLeft;
    private RelativeLayout rlRight;
    private TextView tvLeft;
    private TextView tvRigh;
    LinearLayout rlHand;

    /**
     * Handles replies to this screen's own open and close requests, as well as game pushes. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.teldalia.kt.gameset".equals(action)) {
                //游戏设置
                dismissProgressDlg();
                // "0" means the change was accepted, Utils.isNotOnLine picks out the offline
                // status, and any other status shows the "msg" text from the reply.
                String status = intent.getStringExtra("status");

                if ("0".equals(status)) {
                    //设置成功
                    dealResult();
                } else if (Utils.isNotOnLine(status)){
                    String not_online = String.format(getString(R.string.not_online), mWearer.getWearerName());
                    Toast.makeText(GameActivity.this, not_online, Toast.LENGTH_SHORT).show();
                }else {
                    String msg = intent.getStringExtra("msg");
                    Toast.makeText(GameActivity.this, msg, Toast.LENGTH_LONG).show();
                }

            } else if ("com.teldalia.kt.gamepush".equals(action)) {
                //游戏推送
                if (mWearer != null) {
                    // The push carries no state itself; the state is read from LoveSdk's map,
                    // keyed by the wearer's IMEI.
                    GameData gameData = LoveSdk.getLoveSdk().gameDataMap.get(mWearer.imei);
                    if (gameData != null) {
                        if (gameData.enable) {
                            //true说明现在正在游戏，根据时间判断是否超时
                            boolean overtime = overTime(gameData.time);
                            // An expired push marks the game stopped; overTime has already reset all
                            // three per-game states as a side effect.
                            if (!overtime) {
                                //没有超时，那么初始化
                                initGameState(gameData.game);
                            } else {
                                currentGameState = GAME_DISABLED;
                            }
                        } else {
                            //false说明结束游戏
                            currentGameState = GAME_DISABLED;
                        }
                        // initGameState changes nothing when the pushed game differs from this
                        // screen's game, so in that case the button is repainted with the
                        // unchanged currentGameState.
                        updateGameStartBtn(currentGameState);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.teldalia.kt.loc.R.layout.activity_game);

        // initIntentData runs first because it sets gameType and currentGame, which initGameState
        // and updateGameStartBtn compare against.
        initIntentData();
        initData();

        findView();

        setOnClickListener();

        // The receiver is registered only after findView, because its handler repaints
        // mBtnStartGame and rlHand.
        initReceiver();
        setRightOrLeft();
        // Added to AppUtils.activityS here and removed again in onDestroy.
        AppUtils.activityS.add(this);
    }

    public void initIntentData() {
        mWearer = LoveSdk.getLoveSdk().getCurrentWearer();
        // 接受外部传入的游戏类型
        Bundle bundle = getIntent().getExtras();
        // Without a "game_type" extra, gameType stays null, no title is set, and currentGame keeps
        // its GAME_GUN default. The extra values "shoot", "magic" and "drum" differ from the
        // internal game codes.
        if (bundle != null && bundle.containsKey("game_type")) {
            gameType = bundle.getString("game_type");
        }
        //动态控制标题
        if ("shoot".equals(gameType)) {
            setTitle(com.teldalia.kt.loc.R.string.game_type_gun);
            currentGame = GAME_GUN;
        } else if ("magic".equals(gameType)) {
            setTitle(com.teldalia.kt.loc.R.string.game_type_magic);
            currentGame = GAME_MAGIC;
        } else if ("drum".equals(gameType)) {
            setTitle(com.teldalia.kt.loc.R.string.game_type_drum);
            currentGame = GAME_DRUM;
        }
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.gameset");
        filter.addAction("com.teldalia.kt.gamepush");
        registerReceiver(broadcastReceiver, filter);
    }

    private void initData() {
        mWearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (mWearer != null) {
            // Live data in the map takes precedence; the saved preference is read only when the
            // map has no entry for this IMEI.
            GameData gameData = LoveSdk.getLoveSdk().gameDataMap.get(mWearer.imei);
            if (gameData != null) {
                //正在游戏且没有超时，那么初始化
                if (gameData.enable && !overTime(gameData.time)) {
                    initGameState(gameData.game);
                } else {
                    //未在游戏或已超时
                    currentGameState = GAME_DISABLED;
                }
            } else {
                // The saved value is keyed by "key_game_" plus the wearer name. For example,
                // "gu&1&123" splits into three fields: state 1, game "gu", start time "123". With
                // state 0, currentGame falls back to GAME_GUN.
                String gameState = Utils.getStringSharedPreferences(GameActivity.this, "key_game_" + LoveSdk.getLoveSdk().currentWearer.getWearerName(), SocketManager.loginMethod);
                String[] split = gameState.split("&");
                // Any other number of fields leaves every state at its default of GAME_DISABLED.
                if (split != null && split.length == 3) {
                    String state = split[1];
                    currentGameState = Integer.parseInt(state);
                    currentGame = currentGameState == GAME_ENABLED ? split[0] : GAME_GUN;
                    mStartTime = split[2];
                    // Only a numeric start time is checked. "null" is what gets saved when no open
                    // has succeeded on that screen.
                    if (mStartTime != null && mStartTime.length() > 1 && !mStartTime.equals("null")) {

                        overTime(Long.parseLong(mStartTime));
                    }
                    // Copies the restored state into the matching per-game field, which
                    // btnStartGame reads to decide whether to open or close.
                    if (currentGame.equals(GAME_GUN)) {
                        gunState = currentGameState;
                    } else if (currentGame.equals(GAME_DRUM)) {
                        drumState = currentGameState;
                    } else if (currentGame.equals(GAME_MAGIC)) {
                        magicState = currentGameState;
                    }

                }
            }

        }
    }

    /**
     * Game numbers are 0 gun, 1 drum and 2 magic, the same numbers used in game-set packets. For
     * example, game 1 on the drum screen enables drumState and currentGameState, while game 1 on
     * the gun screen changes nothing. Numbers outside 0 to 2 are ignored.
     */
    private void initGameState(int game) {
        //还在游戏中
        switch (game) {
            case 0:
                //枪
                if (currentGame.equals(GAME_GUN)) {
                    gunState = GAME_ENABLED;
                    currentGameState = GAME_ENABLED;
                    drumState = GAME_DISABLED;
                    magicState = GAME_DISABLED;
                }
                break;
            case 1:
                //鼓
                if (currentGame.equals(GAME_DRUM)) {
                    gunState = GAME_DISABLED;
                    drumState = GAME_ENABLED;
                    currentGameState = GAME_ENABLED;
                    magicState = GAME_DISABLED;
                }
                break;
            case 2:
                //魔幻
                if (currentGame.equals(GAME_MAGIC)) {
                    gunState = GAME_DISABLED;
                    drumState = GAME_DISABLED;
                    magicState = GAME_ENABLED;
                    currentGameState = GAME_ENABLED;
                }
                break;
        }
    }

    /**
     * 判断游戏是否超时，超时则重置所有游戏状态
     *
     * @param time
     * @return true超过时间 false未超时
     */
    private boolean overTime(long time) {
        boolean isOtverTime = false;

        Date date = new Date();
        // Elapsed milliseconds are compared with the configured duration in minutes. A 10-minute
        // setting gives 600000 ms, so a game started exactly 600000 ms ago already counts as
        // expired because of the >=.
        long cha = date.getTime() - time;
        if (cha >= PreferenceUtil.getGameDuration(this) * 60 * 1000) {
            Log.d("zdk","超时了");
            gunState = GAME_DISABLED;
            drumState = GAME_DISABLED;
            magicState = GAME_DISABLED;
            isOtverTime = true;
        }

        return isOtverTime;
    }

    // 游戏类型
    private String gameType;

    /**
     * 视图初始化
     */
    private void findView() {
        // The title bar's left image acts as the back button and is handled in onClick.
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        rlHand = (LinearLayout) findViewById(com.teldalia.kt.loc.R.id.rl_hand);
        rlLeft = (RelativeLayout) findViewById(com.teldalia.kt.loc.R.id.rl_left);
        rlRight = (RelativeLayout) findViewById(com.teldalia.kt.loc.R.id.rl_right);
        tvLeft = (TextView) findViewById(com.teldalia.kt.loc.R.id.tv_left);
        tvRigh = (TextView) findViewById(com.teldalia.kt.loc.R.id.tv_right);
        mBtnStartGame = (TextView) findViewById(com.teldalia.kt.loc.R.id.game_game_start);
        mGamePager = (ViewPager) findViewById(com.teldalia.kt.loc.R.id.game_pager);

        // The first paint happens before the pager code below resets currentGame from gameType, so
        // it uses whatever initData left in currentGame.
        updateGameStartBtn(currentGameState);

        LayoutInflater mInflater = LayoutInflater.from(this);
        // All three pages are inflated, but only the one for gameType is added to the pager.
        View guV = mInflater.inflate(com.teldalia.kt.loc.R.layout.game_gun_item, null);
        View drumV = mInflater.inflate(com.teldalia.kt.loc.R.layout.game_drum_item, null);
        View magicV = mInflater.inflate(com.teldalia.kt.loc.R.layout.game_magic_item, null);

        // The pager holds at most one page, so there is nothing to swipe to; an unknown or null
        // gameType leaves it empty.
        List<View> mListViews = new ArrayList<>();
        //动态添加界面
        if ("shoot".equals(gameType)) {
            mListViews.add(guV);
            currentGame = GAME_GUN;
        } else if ("magic".equals(gameType)) {
            mListViews.add(magicV);
            currentGame = GAME_MAGIC;
        } else if ("drum".equals(gameType)) {
            mListViews.add(drumV);
            currentGame = GAME_DRUM;
        }
        mGamePager.setAdapter(new MyPagerAdapter(mListViews));

        // This paints the hand selector, which onCreate paints again after setOnClickListener.
        refreshViews();
    }

    private void setOnClickListener() {
        rlLeft.setOnClickListener(this);
        rlRight.setOnClickListener(this);
        mBtnStartGame.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("G"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("G");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDlg();
        // Pairs with the registration in initReceiver.
        unregisterReceiver(broadcastReceiver);
        // The state field is written as 0 here whatever currentGameState holds, together with the
        // game and start time. A later visit without map data then restores the game as stopped.
        String gameSave = currentGame + "&" + 0 + "&" + mStartTime;
        if (LoveSdk.getLoveSdk().currentWearer != null) {
            Utils.setSharedPreferencesAll(GameActivity.this, gameSave,"key_game_" + LoveSdk.getLoveSdk().currentWearer.getWearerName(), SocketManager.loginMethod);
        }

        AppUtils.activityS.remove(this);
    }

    @Override
    public void onClick(View v) {
        // When any game is on, leaving saves the state and returns result 102 with the game number
        // (shoot 0, drum 1, magic 2) and the hand, so the caller can close that game. When no game
        // is on, no result is set.
        if (v.getId() == R.id.ivTitleBtnLeftButton) {
            if (gunState == GAME_ENABLED
                    || drumState == GAME_ENABLED
                    || magicState == GAME_ENABLED) {
                Intent intent = new Intent();
                String gameSave = currentGame + "&" + currentGameState + "&" + mStartTime;
                if (LoveSdk.getLoveSdk().currentWearer != null) {
                    Utils.setSharedPreferencesAll(GameActivity.this, gameSave,"key_game_" + LoveSdk.getLoveSdk().currentWearer.getWearerName(), SocketManager.loginMethod);
                }
                // 根据当前游戏来返回ordinal
                if ("shoot".equals(gameType)) {
                    intent.putExtra("num", 0);
                } else if ("magic".equals(gameType)) {
                    intent.putExtra("num", 2);
                } else if ("drum".equals(gameType)) {
                    intent.putExtra("num", 1);
                }
                intent.putExtra("hand", hand);
                setResult(102, intent);
            }
            finish();
        } else if (v == rlLeft) {
            // Tapping the hand already selected does nothing. The chosen hand only takes effect
            // with the next open or close request.
            if (hand != GAME_HAND_LEFT) {
                hand = GAME_HAND_LEFT;
                setRightOrLeft();
            }
        } else if (v == rlRight) {
            if (hand != GAME_HAND_RIGHT) {
                hand = GAME_HAND_RIGHT;
                setRightOrLeft();
            }
        } else if (v.getId() == com.teldalia.kt.loc.R.id.game_game_start) {
            btnStartGame();
        }
    }

    private void setRightOrLeft() {
        // The selected side gets the white border and title-coloured text; the other side gets the
        // blue border and white text.
        if (hand == GAME_HAND_LEFT) {
            //左
            rlLeft.setBackgroundResource(com.teldalia.kt.loc.R.drawable.border_white);
            rlRight.setBackgroundResource(com.teldalia.kt.loc.R.drawable.border_blue);
            tvLeft.setTextColor(getResources().getColor(R.color.color_title));
            tvRigh.setTextColor(getResources().getColor(R.color.white));
        } else {
            //右
            rlLeft.setBackgroundResource(com.teldalia.kt.loc.R.drawable.border_blue);
            rlRight.setBackgroundResource(com.teldalia.kt.loc.R.drawable.border_white);
            tvLeft.setTextColor(getResources().getColor(R.color.white));
            tvRigh.setTextColor(getResources().getColor(R.color.color_title));
        }
    }

    /**
     * 刷新界面显示
     */
    private void refreshViews() {
        setRightOrLeft();
    }

    /**
     * 开关游戏
     */
    private void btnStartGame() {

        // currentGameState is set to the requested state before any reply arrives, so dealResult
        // can tell whether an open or a close succeeded. The per-game fields change only on
        // success, and they decide the toggle direction.
        if (currentGame.equals(GAME_GUN)) {
            if (gunState == GAME_ENABLED) {
                closeGame(0);
                currentGameState = GAME_DISABLED;
            } else {
                openGame(0);
                currentGameState = GAME_ENABLED;
            }
        } else if (currentGame.equals(GAME_DRUM)) {
            if (drumState == GAME_ENABLED) {
                closeGame(1);
                currentGameState = GAME_DISABLED;
            } else {
                openGame(1);
                currentGameState = GAME_ENABLED;
            }
        } else if (currentGame.equals(GAME_MAGIC)) {
            if (magicState == GAME_ENABLED) {
                closeGame(2);
                currentGameState = GAME_DISABLED;
            } else {
                openGame(2);
                currentGameState = GAME_ENABLED;
            }
        }
    }

    /**
     * 开启游戏
     *
     * @param gameNum
     */
    private void openGame(int gameNum) {
        // With no network, a toast is shown and nothing is sent; a missing wearer or IMEI returns
        // without any message.
        if (!SocketUtils.hasNetwork(this)) {
            Toast.makeText(this, getString(R.string.err_network), Toast.LENGTH_SHORT).show();
        } else {
            if (mWearer == null || mWearer.imei == null) {
                return;
            }

            // During the wearer's forbidden time the open is refused, and the message chosen
            // depends on whether the tracker supports silence mode.
            boolean inForbiddenTime = LoveSdk.getLoveSdk().isInForbiddenTime(mWearer.imei);
            if (inForbiddenTime) {
                String msg = FunUtils.isTrackerSupportSilenceMode(LoveSdk.getLoveSdk().currentWearer.imei) ? getString(com.teldalia.kt.loc.R.string.game_disable1)
                        : getString(com.teldalia.kt.loc.R.string.game_disable);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                return;
            }

            // The progress dialog stays open until the gameset broadcast dismisses it; "1"
            // requests the game on, using the currently selected hand.
            showProgressDlg(getString(com.teldalia.kt.loc.R.string.game_opening));
            SocketManager.addGameSetPkg(LoveSdk.getLoveSdk().currentWearer.imei, gameNum, "1", hand);
        }
    }


    /**
     * 关闭游戏
     *
     * @param gameNum
     */
    private void closeGame(int gameNum) {
        // Unlike openGame, closing skips the wearer and forbidden-time checks; "0" requests the
        // game off.
        if (!SocketUtils.hasNetwork(this)) {
            Toast.makeText(this, getString(R.string.err_network), Toast.LENGTH_SHORT).show();
        } else {
            showProgressDlg(getString(com.teldalia.kt.loc.R.string.game_closing));
            SocketManager.addGameSetPkg(LoveSdk.getLoveSdk().currentWearer.imei, gameNum, "0", hand);
        }
    }

    /**
     * 游戏开关成功后修改界面显示
     */
    private void dealResult() {
        // Relies on currentGameState still holding the state requested in btnStartGame. A
        // successful open stores the current epoch milliseconds as mStartTime, which overTime
        // later measures against the game duration.
        if (currentGameState == GAME_ENABLED) {
            mStartTime = String.valueOf(new Date().getTime());
            Toast.makeText(this, getString(com.teldalia.kt.loc.R.string.game_opened), Toast.LENGTH_SHORT).show();
            openGameSuccess(currentGame);
        } else {
            Toast.makeText(this, getString(com.teldalia.kt.loc.R.string.game_closed), Toast.LENGTH_SHORT).show();
            closeGameSuccess();
        }
    }

    /**
     * Enables only the given game and disables the other two, keeping at most one game on.
     */
    private void openGameSuccess(String game) {

        if (game.equals(GAME_GUN)) {
            gunState = GAME_ENABLED;
            drumState = GAME_DISABLED;
            magicState = GAME_DISABLED;
        } else if (game.equals(GAME_DRUM)) {

            drumState = GAME_ENABLED;
            gunState = GAME_DISABLED;
            magicState = GAME_DISABLED;
        } else if (game.equals(GAME_MAGIC)) {

            magicState = GAME_ENABLED;
            gunState = GAME_DISABLED;
            drumState = GAME_DISABLED;
        }

        refreshViews();
        updateGameStartBtn(currentGameState);
    }

    /**
     * After a successful close, all three games count as off, whichever one was on.
     */
    private void closeGameSuccess() {
        gunState = GAME_DISABLED;
        drumState = GAME_DISABLED;
        magicState = GAME_DISABLED;

        refreshViews();
        updateGameStartBtn(currentGameState);
    }

    /**
     * 跳转界面
     *
     * @param state
     */
    private void switchPage(int state) {
        if (state == GAME_ENABLED) {
            if (currentGame.equals(GAME_GUN)) {
                mGamePager.setCurrentItem(0);
            } else if (currentGame.equals(GAME_DRUM)) {
                mGamePager.setCurrentItem(1);
            } else if (currentGame.equals(GAME_MAGIC)) {
                mGamePager.setCurrentItem(2);
            }
        } else {
            mGamePager.setCurrentItem(0);
        }
    }

    /**
     * 更新开关游戏按钮
     *
     * @param state
     */
    private void updateGameStartBtn(int state) {
        //动态设置开关按钮
        if ("shoot".equals(gameType) && GAME_GUN.equals(currentGame)) {
            // The close style shows only when gameType and currentGame name the same game and the
            // state is enabled. The hand selector is hidden while a game runs, so the hand can
            // only be changed before starting.
            if (state == GAME_ENABLED) {
                mBtnStartGame.setBackgroundResource(com.teldalia.kt.loc.R.drawable.game_close_btn);
                mBtnStartGame.setText(com.teldalia.kt.loc.R.string.game_close_game);
                rlHand.setVisibility(View.GONE);
            } else {
                mBtnStartGame.setBackgroundResource(com.teldalia.kt.loc.R.drawable.query_money);
                mBtnStartGame.setText(com.teldalia.kt.loc.R.string.game_begin_game);
                rlHand.setVisibility(View.VISIBLE);
            }
        } else if ("drum".equals(gameType) && GAME_DRUM.equals(currentGame)) {
            if (state == GAME_ENABLED) {
                mBtnStartGame.setBackgroundResource(com.teldalia.kt.loc.R.drawable.game_close_btn);
                mBtnStartGame.setText(com.teldalia.kt.loc.R.string.game_close_game);
                rlHand.setVisibility(View.GONE);
            } else {
                mBtnStartGame.setBackgroundResource(com.teldalia.kt.loc.R.drawable.query_money);
                mBtnStartGame.setText(com.teldalia.kt.loc.R.string.game_begin_game);
                rlHand.setVisibility(View.VISIBLE);
            }
        } else if ("magic".equals(gameType) && GAME_MAGIC.equals(currentGame)) {
            if (state == GAME_ENABLED) {
                mBtnStartGame.setBackgroundResource(com.teldalia.kt.loc.R.drawable.game_close_btn);
                mBtnStartGame.setText(com.teldalia.kt.loc.R.string.game_close_game);
                rlHand.setVisibility(View.GONE);
            } else {
                mBtnStartGame.setBackgroundResource(com.teldalia.kt.loc.R.drawable.query_money);
                mBtnStartGame.setText(com.teldalia.kt.loc.R.string.game_begin_game);
                rlHand.setVisibility(View.VISIBLE);
            }
        } else {
            // Reached when gameType is null or disagrees with currentGame, and always shows the
            // start style.
            mBtnStartGame.setBackgroundResource(com.teldalia.kt.loc.R.drawable.query_money);
            mBtnStartGame.setText(com.teldalia.kt.loc.R.string.game_begin_game);
            rlHand.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 页码适配器
     */
    private class MyPagerAdapter extends PagerAdapter {
        /**
         * Adds and removes the prebuilt views instead of inflating them, so each position maps to
         * exactly one view in the list.
         */
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages.
            return mListViews != null && mListViews.size() > 0 ? mListViews.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the title back button in onClick and returns false after
        // finishing. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 当前状态为已经开始游戏才保存数据
            if (gunState == GAME_ENABLED
                    || drumState == GAME_ENABLED
                    || magicState == GAME_ENABLED) {
                Intent intent = new Intent();
                String gameSave = currentGame + "&" + currentGameState + "&" + mStartTime;
                if (LoveSdk.getLoveSdk().currentWearer != null) {
                    Utils.setSharedPreferencesAll(GameActivity.this, gameSave,"key_game_" + LoveSdk.getLoveSdk().currentWearer.getWearerName(), SocketManager.loginMethod);
                }
                // 根据当前游戏来返回ordinal
                if ("shoot".equals(gameType)) {
                    intent.putExtra("num", 0);
                } else if ("magic".equals(gameType)) {
                    intent.putExtra("num", 2);
                } else if ("drum".equals(gameType)) {
                    intent.putExtra("num", 1);
                }
                intent.putExtra("hand", hand);
                setResult(102, intent);
            }
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

}
