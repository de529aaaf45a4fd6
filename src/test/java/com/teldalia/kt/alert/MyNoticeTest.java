/*
 * Notices come from the fake server through noticeArrives, which waits until the local database's
 * unread count for the logged-in user rises. The first test finds the unread mark on the Mine menu
 * row and opens the notice list. It then checks that tapping a location notice starts the map
 * screen at its latitude and leaves nothing unread. The second test shows that a type 9 notice
 * opens the charge query for the watch, and that a row picked by long press and its check box is
 * deleted by the title button.
 */
package com.teldalia.kt.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.activity.MyActivity;
import com.teldalia.kt.loc.activity.MyNoticeActivity;
import com.teldalia.kt.loc.activity.NewLocationAlertAmapActivity;
import com.teldalia.kt.loc.activity.QueryChargeActivity;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.LoveSdk;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The notices the watch leaves, read from Mine › my notices. */
public class MyNoticeTest extends AlertAppTest {

    private void noticeArrives(String imei, String function, String content, int type, double lat, double lon) {
        String login = LoveSdk.getLoveSdk().getLoginName();
        // Counting before the call and waiting for a count above it still works when earlier
        // notices are unread.
        int before = LoveAroundDataBase.getInstance(app).countUnreadNotices(login);
        BackEnd.watchNotice(imei, function, function, content, type, lat, lon);
        waitFor("the notice stored", () -> LoveAroundDataBase.getInstance(app).countUnreadNotices(login) > before);
    }

    @Test
    public void readsANoticeFromMineAndOpensItsPlace() {
        String imei = loginWithWatch("V118");
        noticeArrives(imei, "Location", "Kid is at the park", 1, 39.91, 116.39);

        MyActivity mine = mine();
        ListView menu = (ListView) mine.findViewById(R.id.my_list);
        int notices = mineRow(mine, R.string.my_notice);
        assertEquals(View.VISIBLE, row(menu, notices).findViewById(R.id.getmore2_item_unread).getVisibility());
        click(menu, notices);
        MyNoticeActivity a = startedActivity(MyNoticeActivity.class);

        ListView list = (ListView) a.findViewById(R.id.notice_list);
        // Footer rows are left out of the count.
        waitFor("the notice listed", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        shadowOf(list).populateItems();
        View item = list.getChildAt(0);
        assertEquals("Location", text(item, R.id.notice_item_title));
        assertEquals("Kid is at the park", text(item, R.id.notice_item_content));
        assertEquals(View.VISIBLE, item.findViewById(R.id.notice_item_unread).getVisibility());

        shadowOf(list).performItemClick(0);
        // peek leaves the intent in place for getNextStartedActivity below.
        waitFor("the place opened", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent place = shadowOf(app).getNextStartedActivity();
        assertEquals(NewLocationAlertAmapActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(39.91, place.getDoubleExtra("lat", 0), 1e-9);
        // Opening the notice marks it read, so the unread count drops to zero.
        assertEquals(0, LoveAroundDataBase.getInstance(app).countUnreadNotices(LoveSdk.getLoveSdk().getLoginName()));
    }

    @Test
    public void aTariffNoticeOpensTheChargeAndSelectedNoticesAreDeleted() {
        String imei = loginWithWatch("V118");
        noticeArrives(imei, "Tariff", "Balance 12.50", 9, 0, 0);
        noticeArrives(imei, "Location", "Kid is at school", 1, 39.92, 116.4);
        MyNoticeActivity a = Robolectric.buildActivity(MyNoticeActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.notice_list);
        waitFor("the notices listed", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);

        // Position 1 is the tariff notice, so rows are listed newest first: the location notice,
        // which arrived second, sits at 0.
        shadowOf(list).performItemClick(1);
        waitFor("the charge opened", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent charge = shadowOf(app).getNextStartedActivity();
        assertEquals(QueryChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals(imei, charge.getStringExtra("imei"));

        shadowOf(list).populateItems();
        // The rows are laid out again after the long press, before the check box is used.
        list.getChildAt(0).performLongClick();
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.notice_item_check).performClick();
        // The title button deletes the checked location notice at row 0, which leaves Tariff as
        // the only row.
        click(a, R.id.ivTitleBtnRightText);
        waitFor("one notice left", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("Tariff", text(list.getChildAt(0), R.id.notice_item_title));
    }
}
