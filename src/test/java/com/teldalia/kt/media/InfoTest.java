/*
 * Checks the web content behind the find tab and behind the info pages by reading the last URL
 * each WebView was asked to load. The portal address is built from the account's phone number held
 * by the back end. Links tapped in the portal are routed by the tab's WebViewClient into a
 * separate WebActivity instead of loading in place.
 */
package com.teldalia.kt.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import com.teldalia.kt.LoveAroundApp;
import com.teldalia.kt.R;
import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.fragment.FindFragment;
import com.teldalia.kt.loc.activity.GetMoreActivity3;
import com.teldalia.kt.res.activity.WebActivity;

import org.junit.Test;

/** The find tab's portal and the info pages (announcements, product instructions). */
public class InfoTest extends MediaBase {

    @Test
    public void theFindTabShowsThePortalForTheUsersNumberAndOpensItsLinks() {
        // Clearing the static number before login keeps a value left by an earlier test out of the
        // portal address.
        LoveAroundApp.mUserMobile = null;
        loginWithWatch("V118");
        // Looks up the account by the uuid the SDK holds after login; its phone number forms the
        // expected portal page name.
        String phone = backend.BackEnd.state().accountByUuid(com.teldalia.kt.loc.LoveSdk.getLoveSdk().getUuid()).phone;
        MainActivity main = main();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("find");
        // Idling the main looper lets the tab switch attach FindFragment before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        FindFragment find = (FindFragment) main.getSupportFragmentManager().findFragmentByTag("find");
        WebView web = (WebView) find.getView().findViewById(R.id.webview);
        String portal = "https://news.portal.example/find-" + phone + ".html";
        // The page loads asynchronously, so the test polls until the expected address is the last
        // one loaded.
        waitFor("the portal of the user's number", () -> portal.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(app.getString(R.string.find_tab), text(find.getView(), R.id.ivTitleName));

        String link = "http://m.120ask.example/doctor";
        // A true result means the WebView keeps its own page and the app opens the link elsewhere:
        // a WebActivity titled with find_tab_askdototor.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(app.getString(R.string.find_tab_askdototor), open.getStringExtra("title"));
        // Building the WebActivity from the captured intent shows that the link travels as an
        // extra and is loaded on setup.
        WebActivity page = org.robolectric.Robolectric.buildActivity(WebActivity.class, open).setup().get();
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void readsTheAnnouncementsAndTheWatchsInstructions() {
        loginWithWatch("V118");
        clickMineRow(mine(), R.string.notice_tv);
        WebActivity notices = waitForStarted(WebActivity.class);
        assertEquals(app.getString(R.string.notice_tv), text(notices, R.id.ivTitleName));
        assertEquals("http://news.example/messageList.html", shadowOf((WebView) notices.findViewById(R.id.webview)).getLastLoadedUrl());

        GetMoreActivity3 more = tile(R.string.function_more, GetMoreActivity3.class);
        ListView rows = (ListView) more.findViewById(com.teldalia.kt.loc.R.id.getmore3_list);
        clickRow(rows, com.teldalia.kt.loc.R.id.getmore3_item_name, app.getString(R.string.getmore_explain));
        WebActivity explain = waitForStarted(WebActivity.class);
        String url = shadowOf((WebView) explain.findViewById(R.id.webview)).getLastLoadedUrl();
        // The instructions page is chosen per watch model, so a V118 watch gets an address ending
        // in its own file name.
        assertTrue(url, url.endsWith("/v118_instructions.html"));
    }
}
