/*
 * Drives the offline map screens end to end: a watch is logged in at fixed coordinates and the
 * screen is opened from Mine. The city picker is built by hand from the intent the screen starts
 * for a result, and its result is fed back the same way. Rows are compared as one string of
 * "city=button;" entries, so the whole list is checked at once. The second test checks that on
 * Wi-Fi the map screen itself offers a download after its delay.
 */
package com.teldalia.kt.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.OfflineMapActivity;
import com.teldalia.kt.loc.activity.OfflineMapListActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Offline maps, from Mine, and offered on the map screen for the watch's city. */
public class OfflineMapTest extends LocationBase {

    /** The rows of the offline map screen as "city=button". */
    private static String rows(ListView list) {
        // Returns an empty string while the adapter is not set; the null guard is re-read on every
        // pass of the loop.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            sb.append(text(row, R.id.offline_city_name)).append('=').append(text(row, R.id.offline_download_btn)).append(';');
        }
        return sb.toString();
    }

    /**
     * Builds one expected entry in the same "city=button;" form that rows produces, taking the
     * button label from resources.
     */
    private static String row(String city, int button, android.content.Context c) {
        return city + "=" + c.getString(button) + ";";
    }

    private OfflineMapActivity openFromMine() {
        clickMineRow(mine(), R.string.offline_map);
        return startedActivity(OfflineMapActivity.class);
    }

    @Test
    public void downloadsAndRemovesACityMap() {
        loginWith("KT04", w -> w.moveTo(39.90, 116.40));
        OfflineMapActivity maps = openFromMine();
        ListView list = (ListView) maps.findViewById(R.id.offline_map_list);
        // the city the watch is in comes first
        waitFor("the watch's city", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(row("北京市", R.string.download, app), rows(list));

        click(maps, R.id.ivTitleBtnRightButton);
        // The picker is started for a result, which Robolectric records but does not run, so the
        // test builds the picker from that recorded intent.
        Intent pick = shadowOf(maps).getNextStartedActivityForResult().intent;
        OfflineMapListActivity cities = Robolectric.buildActivity(OfflineMapListActivity.class, pick).setup().get();
        ExpandableListView groups = (ExpandableListView) cities.findViewById(R.id.ex_list);
        ExpandableListAdapter catalogue = groups.getExpandableListAdapter();
        assertEquals("直辖市", catalogue.getGroup(0));
        assertEquals("浙江省", catalogue.getGroup(2));
        assertEquals("杭州市", catalogue.getChild(2, 0));
        groups.expandGroup(2);
        // Runs pending main-thread work so the expansion is applied before flat positions are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // performItemClick takes a flat list position, not a group and child pair: with only group
        // 2 expanded, the headers of groups 0, 1 and 2 come first, so its first child is at flat
        // position 3.
        int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        groups.performItemClick(catalogue.getChildView(2, 0, false, null, groups), flat, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        // Advancing the clock two seconds lets delayed work after the confirmation run before the
        // result code is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(200, shadowOf(cities).getResultCode());

        // Hands the picker's result back with the same intent, so the map screen sees the answer
        // to its own request.
        shadowOf(maps).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(row("北京市", R.string.download, app) + row("杭州市", R.string.complete_download, app), rows(list));

        // Index 1 is the city just added; its button now offers removal, which is confirmed in the
        // dialog.
        View hangzhou = list.getAdapter().getView(1, null, list);
        hangzhou.findViewById(R.id.offline_download_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        // The toast is polled because removal completes asynchronously.
        waitFor("the map removed", () -> app.getString(R.string.operation_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(row("北京市", R.string.download, app), rows(list));
    }

    /** On Wi-Fi the map screen asks the geocode service for the watch's city and offers its map (after 10 s). */
    @Test
    public void offersTheMapOfTheWatchsCityOnWifi() {
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        openMap(loginWith("KT04", w -> w.moveTo(39.90, 116.40)));
        // Each poll advances the main looper by one second, so the screen's timed offer comes due
        // after enough polls.
        waitFor("the offer", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return app.getString(R.string.download_map).equals(dialogText(R.id.confirm_message));
        });
    }
}
