package com.teldalia.kt.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldalia.kt.R;
import com.teldalia.kt.activity.MyActivity;
import com.teldalia.kt.loc.activity.OfflineMapActivity;
import com.teldalia.kt.loc.activity.OfflineMapListActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OfflineMapTest extends LocationBase {

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.offline_city_name)).getText()).append('=')
                    .append(((Button) row.findViewById(R.id.offline_download_btn)).getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void downloadsAndRemovesACityMap() {
        loginWithWatch("KT04");
        MyActivity mine = Robolectric.buildActivity(MyActivity.class).setup().get();
        ListView menu = (ListView) mine.findViewById(R.id.my_list);
        String label = app.getString(R.string.offline_map);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (label.equals(((TextView) row.findViewById(R.id.getmore2_item_name)).getText().toString())) {
                menu.performItemClick(row, i, i);
            }
        }
        OfflineMapActivity o = startedActivity(OfflineMapActivity.class);
        ListView list = (ListView) o.findViewById(R.id.offline_map_list);
        waitFor("the watch's city", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.println("ROWS " + rows(list));
        click(o, R.id.ivTitleBtnRightButton);
        Intent pick = shadowOf(o).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<OfflineMapListActivity> lc = Robolectric.buildActivity(OfflineMapListActivity.class, pick).setup();
        OfflineMapListActivity l = lc.get();
        ExpandableListView ex = (ExpandableListView) l.findViewById(R.id.ex_list);
        StringBuilder g = new StringBuilder();
        for (int i = 0; i < ex.getExpandableListAdapter().getGroupCount(); i++) {
            g.append(ex.getExpandableListAdapter().getGroup(i)).append('[');
            for (int j = 0; j < ex.getExpandableListAdapter().getChildrenCount(i); j++) g.append(ex.getExpandableListAdapter().getChild(i, j)).append(',');
            g.append(']');
        }
        System.out.println("GROUPS " + g);
        ex.expandGroup(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 杭州市
        int flat = ex.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        ex.performItemClick(ex.getExpandableListAdapter().getChildView(2, 0, false, null, ex), flat, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("RESULT " + shadowOf(l).getResultCode() + " " + shadowOf(l).getResultIntent());
        shadowOf(o).receiveResult(pick, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("ROWS " + rows(list));
    }
}
