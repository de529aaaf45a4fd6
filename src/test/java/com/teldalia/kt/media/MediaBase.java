package com.teldalia.kt.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldalia.kt.AppTest;
import com.teldalia.kt.R;
import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.activity.MyActivity;
import com.teldalia.kt.fragment.HomeFragment1;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the media tests share: the home grid's tiles, rows of lists and grids, started screens and toasts. */
abstract class MediaBase extends AppTest {

    protected MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the home grid's tile bearing this label and returns the screen it opens. */
    protected <T extends Activity> T tile(int label, Class<T> type) {
        return tileController(label, type).get();
    }

    protected <T extends Activity> ActivityController<T> tileController(int label, Class<T> type) {
        MainActivity main = main();
        View home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment1) {
                home = f.getView();
            }
        }
        assertTrue("no home fragment", home != null);
        final GridView grid = (GridView) home.findViewById(R.id.gridview);
        final String want = app.getString(label);
        waitFor("the tile " + want, () -> position(grid, R.id.title, want) >= 0);
        click(grid, position(grid, R.id.title, want));
        return started(type);
    }

    /** The mine menu, as its tab opens it. */
    protected MyActivity mine() {
        return Robolectric.buildActivity(MyActivity.class, new Intent(app, MyActivity.class)).setup().get();
    }

    /** Taps the mine menu's row bearing this label. */
    protected static void mineRow(MyActivity mine, int label) {
        ListView rows = (ListView) mine.findViewById(R.id.my_list);
        String want = mine.getString(label);
        int i = position(rows, R.id.getmore2_item_name, want);
        if (i < 0) {
            i = position(rows, R.id.getmore2_item_name22, want);
        }
        assertTrue("no row " + want, i >= 0);
        click(rows, i);
    }

    /** The position of the row whose text view shows this text, or -1. */
    protected static int position(AdapterView<?> list, int textId, String text) {
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(textId) != null && text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    protected static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps a row, as the user does, with its view as the list shows it. */
    protected static void click(AdapterView<?> list, int i) {
        shadowOf(list).populateItems();
        View v = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(v != null ? v : row(list, i), i, list.getAdapter().getItemId(i));
    }

    /** Waits until the screen's loading dialog is gone. */
    protected void waitForLoaded() {
        waitFor("loaded", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    protected void waitForToast(final String text) {
        waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the app starts an activity of the type (others started meanwhile are passed over) and shows it. */
    protected <T extends Activity> T waitForStarted(final Class<T> type) {
        return started(type).get();
    }

    /** As waitForStarted, with the controller to drive the screen's life. */
    protected <T extends Activity> ActivityController<T> started(final Class<T> type) {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
