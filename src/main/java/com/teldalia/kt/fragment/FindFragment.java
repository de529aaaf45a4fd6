/*
 * Displays a web page in a WebView tab whose address is built from a mobile number, and hands
 * every other link the page tries to open to a separate WebActivity. onCreateView sets up the
 * WebView and title bar. When the network is up, it loads the page and, if
 * LoveAroundApp.mUserMobile holds no number, asks the server for user info. NoticeSuccess caches
 * the returned phone and loads the page again with onPageFinished set, so that second load shows
 * no progress dialog. The back key and the title-bar button both step back through WebView
 * history, and updateBackButton keeps the button visible only while history exists.
 */
package com.teldalia.kt.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalia.kt.LoveAroundApp;
import com.teldalia.kt.R;
import com.teldalia.kt.action.GetUserInfoAction;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;
import com.teldalia.kt.res.CustomProgressDialog;
import com.teldalia.kt.utils.Utils;
import com.teldalia.kt.res.activity.WebActivity;
import com.teldalia.kt.utils.RegExp;
import com.umeng.analytics.MobclickAgent;

public class FindFragment extends Fragment implements NetTask.IHttpHandler {
    /**
     * Starts hidden; updateBackButton shows it only while webView has history to go back to.
     */
    private ImageView backButton;
    /**
     * Shown while a page loads. It is set to null after a load error or once the host activity is
     * gone, and from then on no callback of this view shows it again.
     */
    private CustomProgressDialog progressDialog;
    private WebView webView;
    /**
     * loadFindPage overwrites this before the first load. shouldOverrideUrlLoading compares
     * requested addresses against the current value to tell this page from its links.
     */
    private String url = "http://news.portal.example/find.html";

    /**
     * Becomes true only when the user-info reply triggers a reload; while it is true,
     * onPageStarted does not show the progress dialog.
     */
    private boolean onPageFinished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_find, container, false);
        initWebView(root);
        initTitleBar(root);
        // Reset on every view creation so the first load of a new view shows the dialog again.
        onPageFinished = false;
        return root;
    }

    private void initTitleBar(View root) {
        backButton = (ImageView) root.findViewById(R.id.ivTitleBtnLeftButton);
        backButton.setVisibility(View.GONE);
        TextView title = (TextView) root.findViewById(R.id.ivTitleName);
        title.setText(R.string.find_tab);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no history the click does nothing, which is also why the button is kept
                // hidden in that state.
                if (null != webView) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        // The button state is re-checked 100 ms later; e.g. going back from the
                        // second page to the first hides the button again.
                        updateBackButton();
                    }
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View root) {
        webView = (WebView) root.findViewById(R.id.webview);
        webView.setBackgroundColor(getResources().getColor(R.color.color_main_bg));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Passing false lets the page fetch its images from the network.
        webSettings.setBlockNetworkImage(false);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back key-down with history available is consumed. Any other key or action
                // returns false, so the host handles the back key once the first page is reached.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
                    webView.goBack();
                    updateBackButton();
                    return true;
                }
                return false;
            }
        });

        // Created once per view; the WebViewClient callbacks show and dismiss it.
        progressDialog = new CustomProgressDialog(getActivity());
        progressDialog.createDialog(R.drawable.refresh_normal);
        progressDialog.setMessage(getString(R.string.common_loading));

        boolean isNewtorkConnected = Utils.isNetworkConnected(getActivity());
        // Without a connection, nothing is loaded and no user info is requested, so the tab stays
        // empty until the view is created again.
        if(isNewtorkConnected){
            loadFindPage();
            requestUserInfo();
        }
    }

    private void requestUserInfo() {
        // Treats null and "" the same; NoticeSuccess stores "" for a missing phone, so a later
        // view asks the server again.
        if(LoveAroundApp.mUserMobile == null ||LoveAroundApp.mUserMobile.length() < 1){
            // Passes this fragment as handler, so the reply arrives in NoticeSuccess.
            GetUserInfoAction getUserInfoAction = new GetUserInfoAction(getActivity(),this, LoveSdk.getLoveSdk().getUuid());
            getUserInfoAction.sendMessage(false,getString(R.string.tips_network_waiting));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadFindPage() {
        String userMobile = LoveAroundApp.mUserMobile;
        // If no number is cached, the first wearer number that passes RegExp.MobileNoRegExp is
        // used instead. If none passes, userMobile keeps the cached value, and a null cache ends
        // up as the text "null" in the address, e.g. "find-null.html".
        if(LoveAroundApp.mUserMobile == null ||LoveAroundApp.mUserMobile.length() < 1){
            if(LoveSdk.getLoveSdk().getWearers() != null) {
                for (Wearer wearer : LoveSdk.getLoveSdk().getWearers()){
                    if(wearer.userMobile != null && wearer.userMobile.length() > 0 && RegExp.MobileNoRegExp(wearer.userMobile)) {
                        userMobile = wearer.userMobile;
                        break;
                    }
                }
            }
        }
        // The field is updated before loading so shouldOverrideUrlLoading compares against the
        // address actually requested.
        url = "https://news.portal.example/find-" + userMobile + ".html";
        webView.loadUrl(url);
        // Each call installs a new client; the reload from NoticeSuccess replaces the one from the
        // first load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNew) {
                // Blocks navigation when detached, because getString and startActivity below need
                // an activity.
                if (getActivity() == null) {
                    return true;
                }

                // Any address other than the page's own opens in WebActivity, and returning true
                // keeps this WebView on the page. Only the page's own address is loaded here.
                if(!urlNew.equals(url)){
                    Intent intent = new Intent(getActivity(), WebActivity.class);

                    String urlTitle = getString(R.string.find_tab);
                    // Checked in order and the first match wins, so "hezuodisease" must come
                    // before "hezuo". A link containing "hezuodisease" also contains "hezuo" and
                    // would otherwise get the find-doctor title. Unmatched links keep the tab
                    // title.
                    if(urlNew.indexOf("m.120") != -1){
                        urlTitle = getString(R.string.find_tab_askdototor);
                    } else if(urlNew.indexOf("hezuodisease") != -1){
                        urlTitle = getString(R.string.find_tab_baike);
                    } else if(urlNew.indexOf("hezuo") != -1){
                        urlTitle = getString(R.string.find_tab_finddototor);
                    } else if(urlNew.indexOf("http://203.0.113.10:8701/") != -1){
                        urlTitle = getString(R.string.find_tab_shop);
                    } else if(urlNew.indexOf("http://sp.idaddy.cn/w0209/") != -1){
                        urlTitle = getString(R.string.find_tab_story);
                    }
                    intent.putExtra("title", urlTitle);
                    intent.putExtra("url", urlNew);
                    startActivity(intent);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, urlNew);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Drops the dialog reference when the activity is gone so no later callback
                // touches it.
                if (getActivity() == null || getActivity().isFinishing()) {
                    progressDialog = null;
                    return;
                }
                // Skipped during the reload started by NoticeSuccess, and when the dialog is
                // already showing.
                if (!getActivity().isFinishing() && progressDialog != null && !onPageFinished && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (getActivity() == null || getActivity().isFinishing()) {
                    progressDialog = null;
                    return;
                }
                // Dismisses only a visible dialog; the reference is kept for the next load.
                if (!getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (getActivity() == null || getActivity().isFinishing()) {
                    progressDialog = null;
                    return;
                }
                if (!getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // After any load error the dialog is discarded, so later loads in this view run
                // without it.
                progressDialog = null;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }
        });
    }

    private void updateBackButton(){
        // The Handler is bound to the calling thread's looper; the callers here run on the main
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
            }
        },100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page as shown under "F"; onPause ends the same page name.
        MobclickAgent.onPageStart("F");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("F");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes a still-visible dialog before the fragment is destroyed, then drops it.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void NoticeSuccess(KtAction action) {
        if (action instanceof GetUserInfoAction) {
            // A null phone is stored as "", which requestUserInfo and loadFindPage treat as no
            // number.
            LoveAroundApp.mUserMobile = ((GetUserInfoAction) action).getPhone() != null ? ((GetUserInfoAction) action).getPhone() : "";
            boolean isNewtorkConnected = Utils.isNetworkConnected(getActivity());
            if(isNewtorkConnected){
                // Set before reloading so this second load runs without the progress dialog.
                onPageFinished = true;
                loadFindPage();
            }
        }
    }

    /**
     * Errors are ignored: there is no retry, and the page loaded with the fallback number stays.
     */
    @Override
    public void NoticeError(KtAction action, int threadSeq) {

    }

    @Override
    public void NoticeUpDateSuccess(KtAction action) {

    }

    @Override
    public void NoticeHttpError(KtAction action, int error_code) {

    }
}
