package com.teldalia.kt.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import backend.BackEnd;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.PhotoRecordListActivity;
import com.teldalia.kt.loc.activity.PhotoShowActivity;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Pictures the watch took, browsed and deleted, and its recordings, picked from the home tile. */
public class PhotoRecordTest extends MediaBase {

    /** The tile asks which list: pictures are browsed and deleted; the recording from the watch is listed. */
    @Test
    public void browsesAndDeletesThePicturesFromTheWatch() {
        String imei = loginWithWatch("V118");
        BackEnd.watchSends(imei, "PI", picture(8, 8, "jpg"), 0);
        BackEnd.watchSends(imei, "PI", picture(16, 16, "jpg"), 0);
        BackEnd.watchSends(imei, "RV", new byte[3000], 4000);

        String user = Utils.getStringSharedPreferences(app, "key_nameex", SocketManager.loginMethod);
        waitFor("the pictures and the recording received", () -> LoveAroundDataBase.getInstance(app).countUnreadType6(user, imei) == 2
                && LoveAroundDataBase.getInstance(app).countUnreadType7(user, imei) == 1);

        PhotoRecordListActivity pictures = Robolectric.buildActivity(PhotoRecordListActivity.class,
                list(com.teldalia.kt.R.string.function_pic_list)).setup().get();
        GridView grid = (GridView) pictures.findViewById(R.id.gv_list);
        waitFor("the pictures listed", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(app.getString(com.teldalia.kt.R.string.function_pic_list), pictures.getTitle().toString());

        click(grid, 0);
        ShadowActivity.IntentForResult open = shadowOf(pictures).getNextStartedActivityForResult();
        ChatBean shown = (ChatBean) open.intent.getSerializableExtra("chatbean");
        assertTrue(shown.getPicFile(shown.getImei()).exists());
        PhotoShowActivity photo = Robolectric.buildActivity(PhotoShowActivity.class, open.intent).setup().get();
        assertEquals(shown.getTimeString(), photo.getTitle().toString());
        click(photo, R.id.ivTitleBtnRightTText);
        ShadowDialog.getLatestDialog().findViewById(com.teldalia.kt.R.id.confirm_ok).performClick();
        assertTrue(photo.isFinishing());
        shadowOf(pictures).receiveResult(open.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(shown.getPicFile(shown.getImei()).exists());

        PhotoRecordListActivity recordings = Robolectric.buildActivity(PhotoRecordListActivity.class,
                list(com.teldalia.kt.R.string.function_record_list)).setup().get();
        ListView records = (ListView) recordings.findViewById(R.id.photoRecord_list);
        waitFor("the recording listed", () -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
        shadowOf(records).populateItems();
        assertEquals("4\"", text(records.getChildAt(0), R.id.record_long));
    }

    /** The list closed while its first page is still being read: the page that comes back later is dropped. */
    @Test
    public void aPageReadAfterTheListClosedIsDropped() {
        LoveAroundDataBase db = LoveAroundDataBase.getInstance(app);
        String imei = loginWithWatch("V118");
        BackEnd.watchSends(imei, "PI", picture(8, 8, "jpg"), 0);
        String user = Utils.getStringSharedPreferences(app, "key_nameex", SocketManager.loginMethod);
        waitFor("the picture received", () -> db.countUnreadType6(user, imei) == 1);
        Intent pictures = list(com.teldalia.kt.R.string.function_pic_list);

        synchronized (db) {
            ActivityController<PhotoRecordListActivity> c = Robolectric.buildActivity(PhotoRecordListActivity.class, pictures).setup();
            waitFor("the page waiting for the database", () -> pageLoader(Thread.State.BLOCKED));
            c.pause().stop().destroy();
        }
        waitFor("the page read", () -> !pageLoader(null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a page loader of the lists runs, in this state if one is given. */
    private static boolean pageLoader(Thread.State state) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("$PageLoader") && t.isAlive() && (state == null || t.getState() == state)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the pictures and recordings tile and picks the list bearing this label; the Intent of the list it opens. */
    private Intent list(int label) {
        clickTile(main(), com.teldalia.kt.R.string.function_pic_rec);
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        clickRow(types, android.R.id.text1, app.getString(label));
        return waitForStartedIntent(PhotoRecordListActivity.class);
    }
}
