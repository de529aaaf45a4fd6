/*
 * Runs the home screen with an account holding two children's watches of different models. It
 * switches the current wearer through the popup the avatar opens, then checks that the header, the
 * function tiles and the requests sent to the backend follow the newly chosen watch. Which watch
 * starts as current is left to the app, so the test reads it first and targets the other one.
 * sentSince reads only the backend messages logged after a given index, and titles builds each
 * tile view from the grid's adapter to read its title.
 */
package com.teldalia.kt.watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.R;
import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.Wearer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home device switcher. */
public class SwitchWatchTest extends WatchTest {

    @Test
    public void switchesTheCurrentWatchOnTheHomeScreen() {
        State.Account a = newAccount();
        childOf(a, newImei(), "X926", "Ann");
        childOf(a, newImei(), "V118", "Kid");
        loginAs(a);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = home(main);
        Wearer before = LoveSdk.getLoveSdk().getCurrentWearer();
        // The header is filled in after setup() returns, so the test waits until it names the
        // current wearer.
        waitFor("the home screen", () -> before.name.equals(text(home, R.id.device_child_name)));
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        // the grid has the room below the child's name, not one row of a scroll view
        waitFor("the tiles laid out in rows", () -> grid.getChildCount() > grid.getNumColumns());
        String video = main.getString(R.string.video_chat);
        // the video call tile is the V118 watch's only
        assertEquals("Kid".equals(before.name), titles(grid).contains(video));
        // With two wearers this picks the one that is not current: current at index 0 gives 1,
        // otherwise 0. It assumes the list holds exactly these two.
        int position = LoveSdk.getLoveSdk().getWearers().indexOf(before) == 0 ? 1 : 0;
        Wearer target = LoveSdk.getLoveSdk().getWearers().get(position);
        // The messages already sent are counted now, so the later check starts from this index and
        // sees only what the switch caused.
        int sentBefore = BackEnd.sent().size();

        home.findViewById(R.id.circle_head_Img).performClick();
        // The avatar click must open a popup window whose rows follow LoveSdk's wearer order,
        // since the row is looked up by the same position.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView devices = popup.getContentView().findViewById(R.id.deviceList);
        assertEquals(target.name, text(devices.getAdapter().getView(position, null, devices), R.id.device_child_name));
        // getView with no recycled view builds a fresh, unattached row, so the click listener that
        // switches the wearer has to be set in getView itself.
        devices.getAdapter().getView(position, null, devices).findViewById(R.id.change_device_rl).performClick();

        // The switch is checked right after the click returns: the popup closed, the current
        // wearer replaced and the header renamed, with no waiting.
        assertFalse(popup.isShowing());
        assertSame(target, LoveSdk.getLoveSdk().getCurrentWearer());
        assertEquals(target.name, text(home, R.id.device_child_name));
        boolean x2 = "Ann".equals(target.name);
        // The model label is expected as the target watch's product id in lower case.
        assertEquals(x2 ? "x926" : "v118", text(home, R.id.device_type_name));
        // the X2 kids' phone has the app manager tile, the V118 watch has not
        assertEquals(x2, titles(grid).contains(main.getString(R.string.function_app_manager)));
        assertEquals(!x2, titles(grid).contains(video));
        // the watch's wishes and software versions are asked for
        waitFor("the watch's data", () -> sentSince(sentBefore).contains("R_Q_WISHES")
                && sentSince(sentBefore).contains("R_Q_TRACKER_INFO&0&") && sentSince(sentBefore).contains(target.imei));
    }

    /**
     * Joins the messages sent since index from into one text; from must not exceed the current
     * count, or subList throws.
     */
    private static String sentSince(int from) {
        java.util.List<String> sent = BackEnd.sent();
        return String.join("\n", sent.subList(from, sent.size()));
    }

    private static java.util.List<String> titles(GridView grid) {
        java.util.List<String> list = new java.util.ArrayList<>();
        // Every tile is built through the adapter rather than read from the grid's children, so
        // tiles that are not laid out count too.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            list.add(text(grid.getAdapter().getView(i, null, grid), R.id.title));
        }
        return list;
    }
}
