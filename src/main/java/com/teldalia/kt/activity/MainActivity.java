/*
 * Hosts four fragments in a CustomFragmentTabHost and acts as the view for MainPresenter. The
 * presenter calls back to refresh the home tab, mark unread notices, show dialogs, send the user
 * to login or install an update. onCreate starts a socket login if none is connected, then the
 * presenter and the background service. onResume and onPause tell LoveAroundService and the
 * presenter whether this screen is in front.
 */
package com.teldalia.kt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.teldalia.kt.R;
import com.teldalia.kt.fragment.FindFragment;
import com.teldalia.kt.fragment.HomeFragment1;
import com.teldalia.kt.fragment.InqueryFragment;
import com.teldalia.kt.fragment.SettingFragment;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.loc.service.ServiceUtils;
import com.teldalia.kt.loc.widget.CustomFragmentTabHost;
import com.teldalia.kt.mvp.IMainView;
import com.teldalia.kt.mvp.MainPresenter;
import com.teldalia.kt.res.MyDialog;

import java.io.File;

/**
 * 主界面（启动界面）：首页、发现、查询、我的四个标签。Push warnings, the kick-off dialog, the
 * unread-notice mark and the downloaded update come from MainPresenter.
 */
public class MainActivity extends FragmentActivity implements IMainView {

    /**
     * These tags both add the tabs and find them again; refreshMain looks the home fragment up by
     * TAB_HOME.
     */
    private static final String TAB_HOME = "home";
    private static final String TAB_MINE = "mine";

    /**
     * 首页数据变化时由主界面通知
     */
    public interface INotifyAdapterChange {
        void onDataChanged();
    }

    private MainPresenter mainPresenter;
    private CustomFragmentTabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainPresenter = new MainPresenter(this, getClass().getName(), this);

        tabHost = (CustomFragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.addTab(tabHost.newTabSpec(TAB_HOME).setIndicator(getString(R.string.home_tab)), HomeFragment1.class, null);
        tabHost.addTab(tabHost.newTabSpec("find").setIndicator(getString(R.string.find_tab)), FindFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("inquery").setIndicator(getString(R.string.inquery_tab)), InqueryFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(TAB_MINE).setIndicator(getString(R.string.mine_tab)), SettingFragment.class, null);
        // “我的”菜单是 MyActivity：选中该页时打开它，并回到原来的页
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            // Starts at home because that is the first tab added, which is the one selected on
            // creation.
            private String lastTab = TAB_HOME;

            @Override
            public void onTabChanged(String tabId) {
                if (TAB_MINE.equals(tabId)) {
                    // The mine tab never stays selected: MyActivity opens and the host jumps back
                    // to lastTab, which is why lastTab records only the other tabs. Switching back
                    // fires this listener again with the old tag, which simply stores it again.
                    startActivity(new Intent(MainActivity.this, MyActivity.class));
                    tabHost.setCurrentTabByTag(lastTab);
                } else {
                    lastTab = tabId;
                }
            }
        });

        // 上次登录过时用保存的账号自动登录
        if (!SocketManager.isConnected.get()) {
            // The empty first argument and SocketManager.loginMethod go to LoveSdk as they are;
            // the isConnected check keeps a second login from starting while the socket is
            // connected.
            LoveSdk.getLoveSdk().login("", SocketManager.loginMethod);
        }
        mainPresenter.start();
        ServiceUtils.startLoveRoundService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Raised here and lowered in onPause, so the service and the presenter know when this
        // screen is visible.
        LoveAroundService.isActivityPager = true;
        mainPresenter.setNotifyEnabled(true);
        mainPresenter.updateAroundStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoveAroundService.isActivityPager = false;
        mainPresenter.setNotifyEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released and the field cleared before the activity's own teardown, so
        // its callbacks stop before the views go away.
        mainPresenter.release();
        mainPresenter = null;
        super.onDestroy();
    }

    @Override
    public void refreshMain() {
        Fragment home = getSupportFragmentManager().findFragmentByTag(TAB_HOME);
        // findFragmentByTag returns null if the home fragment has not been created yet, and the
        // instanceof check then skips the call.
        if (home instanceof INotifyAdapterChange) {
            ((INotifyAdapterChange) home).onDataChanged();
        }
    }

    /**
     * 有未读通知时在“我的”标签上显示红点
     */
    @Override
    public void setBusy(boolean busy) {
        // Index 3 is the fourth tab added, mine. The red dot is set as the title TextView's right
        // drawable, and 0 removes it when busy is false.
        View mineTab = tabHost.getTabWidget().getChildTabViewAt(3);
        if (mineTab != null && mineTab.findViewById(android.R.id.title) instanceof TextView) {
            ((TextView) mineTab.findViewById(android.R.id.title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, busy ? R.drawable.record_unread : 0, 0);
        }
    }

    @Override
    public void showTitledMessage(String title, String message) {
        new MyDialog(this).createDialog(title, message, "").show();
    }

    /**
     * 被踢下线
     */
    @Override
    public void showMessage(String message) {
        LoveSdk.getLoveSdk().showForceLogoutDialog(this, message);
    }

    /**
     * 需要重新登录
     */
    @Override
    public void refreshView() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.teldalia.kt.loc.activity.LoginActivity");
        // CLEAR_TOP brings back a LoginActivity already in the task and closes the screens above
        // it, instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 切换设备的弹窗关闭后恢复界面亮度
     */
    @Override
    public void clearDisplay() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Alpha 1 makes this window fully opaque again.
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    /**
     * 安装下载好的新版本
     */
    @Override
    public void showFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
