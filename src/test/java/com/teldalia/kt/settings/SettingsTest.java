package com.teldalia.kt.settings;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.AppTest;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.longsocket.SocketManager;

import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the watch-settings tests: a watch of a given model and software, the rows of the settings lists. */
public abstract class SettingsTest extends AppTest {

    /** A new account with one watch of this model and software version, logged in; returns the IMEI. */
    protected String loginWithWatch(String productId, String sVer) {
        String name = uniqueName("1370");
        State.Account a = account(name, "pass123");
        String imei = String.valueOf(860000000000000L + Math.abs(name.hashCode()) % 100000000000L);
        watchOf(a, imei, productId, "Kid");
        BackEnd.addWatch(imei, null, sVer);
        login(name, "pass123");
        waitFor("the watch", () -> LoveSdk.getLoveSdk().getCurrentWearer() != null);
        return imei;
    }

    /** The position of the row bearing this label in a settings list (GetMore3 and its category screens), or -1. */
    private static int position(Activity a, int listId, int labelId) {
        ListView list = (ListView) a.findViewById(listId);
        String label = a.getString(labelId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.getmore3_item_name);
            if (label.equals(name.getText().toString().trim())) {
                return i;
            }
        }
        return -1;
    }

    /** The row bearing this label, as the list shows it now. */
    protected static View row(Activity a, int listId, int labelId) {
        int i = position(a, listId, labelId);
        assertNotNull("no row " + a.getString(labelId), i < 0 ? null : i);
        ListView list = (ListView) a.findViewById(listId);
        return list.getAdapter().getView(i, null, list);
    }

    protected static boolean hasRow(Activity a, int listId, int labelId) {
        return position(a, listId, labelId) >= 0;
    }

    /** Taps the row bearing this label. */
    protected static void clickRow(Activity a, int listId, int labelId) {
        View row = row(a, listId, labelId);
        ListView list = (ListView) a.findViewById(listId);
        int i = position(a, listId, labelId);
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
    }

    /** The second line of the row (the value it shows). */
    protected static String rowValue(Activity a, int listId, int labelId) {
        return ((TextView) row(a, listId, labelId).findViewById(R.id.getmore3_item_name2)).getText().toString();
    }

    /** Sets the time picker the app has just shown and confirms it. */
    protected static void pickTime(int hour, int minute) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof com.teldalia.kt.res.TimePickerDialog) {
            ((com.teldalia.kt.res.TimePickerDialog) d).updateTime(hour, minute);
        } else {
            ((android.app.TimePickerDialog) d).updateTime(hour, minute);
        }
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the image view shows this drawable. */
    protected static boolean shows(ImageView v, int drawableId) {
        return v.getDrawable() != null
                && v.getDrawable().getConstantState() == v.getContext().getDrawable(drawableId).getConstantState();
    }

    /** A setting the server keeps for the watch as a WearerPara (null while unset). */
    protected static String serverSet(String imei, String key) {
        synchronized (BackEnd.state()) {
            return BackEnd.state().watch(imei).sets.get(key);
        }
    }

    /** Drops what the app keeps of the watches and asks the server again, as a new login does. */
    protected void reloadFromServer() {
        LoveSdk.getLoveSdk().trackerData = null;
        SocketManager.addWearerQueryPkg();
        waitFor("the watches from the server", () -> LoveSdk.getLoveSdk().trackerData != null);
    }
}
