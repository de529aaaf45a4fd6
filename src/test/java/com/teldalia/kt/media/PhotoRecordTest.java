package com.teldalia.kt.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J1: pictures the watch took, browsed and deleted. */
public class PhotoRecordTest extends MediaBase {

    @Test
    public void browsesAndDeletesThePicturesFromTheWatch() {
        String imei = loginWithWatch("V118");
        BackEnd.watchSends(imei, "PI", picture(8, 8, "jpg"), 0);
        BackEnd.watchSends(imei, "PI", picture(16, 16, "jpg"), 0);

        String user = Utils.getStringSharedPreferences(app, "key_nameex", SocketManager.loginMethod);
        waitFor("the pictures received", () -> LoveAroundDataBase.getInstance(app).countUnreadType6(user, imei) == 2);

        PhotoRecordListActivity pictures = tile(com.teldalia.kt.R.string.function_pic_rec, PhotoRecordListActivity.class);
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
    }

    @Test
    public void listsTheRecordingsFromTheWatch() {
        String imei = loginWithWatch("V118");
        BackEnd.watchSends(imei, "RV", new byte[3000], 4000);
        String user = Utils.getStringSharedPreferences(app, "key_nameex", SocketManager.loginMethod);
        waitFor("the recording received", () -> LoveAroundDataBase.getInstance(app).countUnreadType7(user, imei) == 1);

        // no screen of the app opens the list of recordings: it is opened as the picture list is, with its type
        PhotoRecordListActivity recordings = Robolectric.buildActivity(PhotoRecordListActivity.class, new Intent(app, PhotoRecordListActivity.class)
                .putExtra("imei", imei).putExtra("type", app.getString(com.teldalia.kt.R.string.function_record_list))).setup().get();
        ListView list = (ListView) recordings.findViewById(R.id.photoRecord_list);
        waitFor("the recording listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("4\"", text(list.getChildAt(0), R.id.record_long));
    }
}
