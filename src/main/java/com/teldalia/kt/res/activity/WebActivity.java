/*
 * Hosts a WebView page whose address, title, title-bar visibility, share button and extra bar come
 * from Intent extras read in onCreate. Public constants hold fixed page addresses. onCreate wires
 * the title buttons and configures the WebView. Only when the network is connected does it call
 * loadUrl, which starts the load and attaches clients that drive a loading dialog and record the
 * page title. That title feeds toShare, which opens the share panel, and onActivityResult forwards
 * results to the share library. Both the back key and the left button step back through page
 * history before closing the activity.
 */
package com.teldalia.kt.res.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.res.CustomProgressDialog;
import com.teldalia.kt.utils.Utils;
import com.teldalia.kt.res.utils.UMShareUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

public class WebActivity extends Activity {
    private TextView mCenterView;
    private ImageView mLeftImageView, mRightImageView, mMiaoMiaoBar;
    private WebView mWebView;
    private CustomProgressDialog proDialog;
    public static final String URL_FEEDBACK = "http://faq.vendor.example/complain-mobile" + ".html?os=android";
    public static final String URL_LOC_EXPLAINATION = "http://news.vendor.example/position.html";
    public static final String URL_LOC_EXPLAINATION_EN = "http://news.vendor.example/position_en.html";

    // 使用说明跳转
    public static final String URL_EXPLAIN_LAOLE = "https://mp.weixin.qq.com/s?__biz=MzA4MzIxNzE1OA==&mid=505161394&idx=2&sn=d64e80ad38dcc9af33542764f381c1a3&scene=18&key=YOUR_KEY&ascene=1&uin=YOUR_UIN&devicetype=Windows-QQBrowser&version=61030004&pass_ticket=YOUR_PASS_TICKET";
    public static final String URL_EXPLAIN_KT03 = "http://news.vendor.example/old_instructions.html";
    public static final String URL_EXPLAIN_KT04SE = "http://news.vendor.example/kt04se_instructions.html";
    public static final String URL_EXPLAIN_KT04 = "http://news.vendor.example/use_instructions.html";
    public static final String URL_UFO_EXPLAINATION = "http://news.vendor.example/sm_instructions.html";
    public static final String URL_EXPLAIN_V118 = "http://news.vendor.example/v118_instructions.html";
    public static final String URL_EXPLAIN_X2 = "http://news.vendor.example/x2_instructions.html";
    public static final String URL_EXPLAIN_T1601 = "http://news.vendor.example/T1601_instructions.html";
    public static final String URL_EXPLAIN_T1503C = "http://news.vendor.example/T1503C_instructions.html";
    public static final String URL_EXPLAIN_B200 = "http://news.vendor.example/b200_instructions.html";
    public static final String URL_EXPLAIN_T1506 = "http://news.vendor.example/1506_instructions.html";

    /**
     * onCreate replaces title with the app name before reading extras. url stays empty if no extra
     * supplies it, and subTitle is filled only from a loaded page's title.
     */
    private String title = null, url = "", subTitle;
    private boolean isHasTitle = true, isShare = false;
    private boolean isShowMiaoMiaoBar = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        title = getString(R.string.app_name);
        // Each extra is optional and keeps its default when absent. "isshowbar" turns the bar on
        // by its mere presence, whatever value it carries.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            if (b.containsKey("title")) {
                title = b.getString("title");
            }
            if (b.containsKey("url")) {
                url = b.getString("url");
            }
            if (b.containsKey("hasTitle")) {
                isHasTitle = b.getBoolean("hasTitle");
            }
            if (b.containsKey("isShare")) {
                isShare = b.getBoolean("isShare");
            }
            if (b.containsKey("isshowbar")) {
                isShowMiaoMiaoBar = true;
            }
        }

        RelativeLayout rlCommenTitle = (RelativeLayout) findViewById(R.id.rlCommenTitle);
        if (isHasTitle) {
            rlCommenTitle.setVisibility(View.VISIBLE);
        } else {
            rlCommenTitle.setVisibility(View.GONE);
        }

        // initLeftBtn assigns mCenterView, so it must run before the title is set two lines below.
        initLeftBtn();
        initRightBtn();
        mCenterView.setText(title);
        if (title.equals(getString(R.string.feedback_information))) {
        }
        mMiaoMiaoBar = (ImageView) findViewById(R.id.miaomiao_bar_tv);
        if (isShowMiaoMiaoBar) {
            mMiaoMiaoBar.setVisibility(View.VISIBLE);
        }
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage are enabled for the page. Wide view port with overview mode
        // scales the page out to fit the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setBlockNetworkImage(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);// 启用本地存储api

        // On a back key press, the WebView steps back one page while history exists. Returning
        // false otherwise lets the activity handle back and close.
        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        // Without a connection nothing is loaded and no loading dialog is created, so the WebView
        // stays blank.
        if (Utils.isNetworkConnected(this)) {
            loadUrl();
        }
    }

    private void initLeftBtn() {
        mLeftImageView = (ImageView) findViewById(R.id.ivTitleBtnLeftButton);
        mCenterView = (TextView) findViewById(R.id.ivTitleName);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, with the bar shown, a page that is not a root address and some
                // history, the button goes back. With the bar hidden, at a root address, or with
                // no history, it closes the activity.
                if (isShowMiaoMiaoBar && mWebView != null && !isStoryRootUrl(mWebView.getUrl()) && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    private void initRightBtn() {
        mRightImageView = (ImageView) findViewById(R.id.ivTitleBtnRightButton);
        // Unless the isShare extra is true, the right button keeps whatever state the layout gives
        // it and has no click handler.
        if (isShare) {
            mRightImageView.setVisibility(View.VISIBLE);
            mRightImageView.setImageResource(R.drawable.ic_share);
            mRightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toShare();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The dialog is created once per call and cleared after its first dismissal, so only the first
     * page load shows it. Later navigations find proDialog null and show nothing.
     */
    private void loadUrl() {
        proDialog = new CustomProgressDialog(this);
        proDialog.createDialog(R.drawable.refresh_normal);
        proDialog.setMessage(getString(R.string.common_loading));
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A finishing activity drops the dialog reference instead of showing the dialog on
                // a closing window.
                if (isFinishing()) {
                    proDialog = null;
                    return;
                }
                if (!isFinishing() && proDialog != null && !proDialog.isShowing()) {
                    proDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isFinishing()) {
                    proDialog = null;
                    return;
                }
                if (!isFinishing() && proDialog != null && proDialog.isShowing()) {
                    proDialog.dismiss();
                    proDialog = null;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // A load error closes the dialog too, so a failed page does not leave it open.
                if (!isFinishing() && proDialog != null && proDialog.isShowing()) {
                    proDialog.dismiss();
                    proDialog = null;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request, so a page with an invalid certificate
                // does not load.
                handler.cancel();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Kept for toShare, which uses it as both the share title and the share text.
                subTitle = title;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The dialog closes once progress passes 50, for example at 51 of 100, often
                // before onPageFinished fires. Later callbacks then find proDialog null.
                if (newProgress > 50) {
                    if (isFinishing()) {
                        proDialog = null;
                        return;
                    }
                    if (!isFinishing() && proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                        proDialog = null;
                    }
                }
            }

        });
    }

    /**
     * Falls back to the launch title when no page title has arrived, and to the share_url string
     * when no address was given. Both fallbacks are written back into the fields, so later shares
     * reuse them.
     */
    private void toShare() {
        UMShareUtil mUMShareUtil = new UMShareUtil(this);
        UMImage image = new UMImage(this, R.drawable.ic_share_logo);
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = title;
        }
        if (TextUtils.isEmpty(url)) {
            url = getString(R.string.share_url);
        }
        mUMShareUtil.openShare(subTitle, subTitle, url, image);

        mUMShareUtil.setMyDialogListener(new UMShareUtil.OnMySnsPostListener() {

            @Override
            public void doShare() {

            }
        });
    }

    // 是否是故事精品广播顶层网页
    private boolean isStoryRootUrl(String targetUrl) {
        // Matching is a case-insensitive substring search against three fixed addresses, so a URL
        // that contains one of them plus extra query text still counts as a root. Null or empty
        // input returns false.
        boolean isRoot = false;
        if (!TextUtils.isEmpty(targetUrl)) {
            if (targetUrl.toLowerCase().indexOf("http://wemedia.babyting.qq.com/index.php?s=/H5radio/Page/index"
                    .toLowerCase()) != -1
                    || targetUrl.toLowerCase()
                    .indexOf("http://wemedia.babyting.qq.com/index.php?s=h5radio/page/index".toLowerCase
                            ()) != -1
                    || targetUrl.toLowerCase().indexOf("http://sp.idaddy.cn/w0209".toLowerCase()) != -1) {
                isRoot = true;
            }

        }
        return isRoot;
    }

    @Override
    protected void onDestroy() {

        // The reference is cleared and the WebView destroyed before super.onDestroy, so mWebView
        // must not be used afterward.
        if (!isFinishing() && (proDialog != null && proDialog.isShowing())) {
            proDialog.dismiss();
        }
        proDialog = null;
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share panels opened by toShare report back through this result, so it is passed on to
        // the share library.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
