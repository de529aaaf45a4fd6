/*
 * Tests chat messages against the back end. It covers sending voice recordings, text, emoticons,
 * photos, locations and snapshot requests, and receiving, playing and acknowledging voice. A
 * recording is made by long-pressing the record button and writing bytes into the file
 * MyMediaPlayer hands out, then lifting or dragging with raw touch events. Each test checks both
 * sides: the messages stored for the watch, with their type code and byte count, and the chat
 * bubbles, with send state, file type and read flag. The emoticon pack set by one test is
 * withdrawn after every test so that it never reaches another.
 */
package com.teldalia.kt.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.LocationAlertAmapActivity;
import com.teldalia.kt.loc.activity.VoiceChatActivity;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.utils.LocationMobileAMapUtil;
import com.teldalia.kt.utils.MyMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class VoiceChatTest extends ChatBase {

    /** The back end hands out no emoticon pack again, as before the test that set one. */
    @After
    public void withdrawEmoticonPack() {
        BackEnd.setEmoticonPack(0, null);
    }

    @Test
    public void sendsAVoiceMessageToTheWatch() throws Exception {
        String imei = loginWithWatch("V118");
        VoiceChatActivity a = openChat(imei);
        View record = a.findViewById(R.id.btn_chat_add_new_recorder);
        // Writes 15000 bytes into the recording; the same count must arrive on the server.
        record(record, 15000);
        long t = SystemClock.uptimeMillis();
        // Lifting at (10, 10), near the press point, sends the recording. The drag test lifts at y
        // -400 instead.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor("the message on the server", () -> BackEnd.state().messagesTo(imei).size() == 1);
        waitFor("the bubble sent", () -> bubbles(a) == 1 && bubble(a, 0).getSendState() == 2);
        State.Message m = BackEnd.state().messagesTo(imei).get(0);
        // The server keeps the recording as type DF with all 15000 bytes written.
        assertEquals("DF", m.type);
        assertEquals(15000, m.bytes.length);
    }

    @Test
    public void receivesAndPlaysAVoiceMessageFromTheWatch() {
        String imei = loginWithWatch("V118");
        // The returned id is used below to find this message and read its read flag.
        final String id = BackEnd.watchSends(imei, "DF", new byte[12000], 3000);
        // The notification id is the IMEI's last four digits as a number, so an IMEI ending in
        // 0042 gives 42.
        final int notifyId = Integer.parseInt(imei.substring(imei.length() - 4));
        waitFor("the new-voice notification", () -> notification(notifyId) != null);
        // Opens the chat with the notification's saved intent, as tapping the notification would.
        Intent open = shadowOf(notification(notifyId).contentIntent).getSavedIntent();
        VoiceChatActivity a = Robolectric.buildActivity(VoiceChatActivity.class, open).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.lv_chat_list);
        waitFor("the chat history", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ChatBean bean = (ChatBean) list.getAdapter().getItem(0);
        assertFalse(bean.getSourceSendBoolean());
        // Unread before playing: hasRead is 0 here and must be 1 after the tap.
        assertEquals(0, bean.getHasRead());
        // Registers the downloaded voice file with a 3000 ms duration so that the shadow player
        // can play it when the row is tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bean.getRecordeFile(app).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Scans the stored messages under the state lock for this id. Its read flag is the receipt
        // the app sends after playing.
        waitFor("the read receipt on the server", () -> {
            synchronized (BackEnd.state()) {
                for (State.Message m : BackEnd.state().messages) {
                    if (m.id.equals(id)) {
                        return m.read;
                    }
                }
                return false;
            }
        });
        assertEquals(1, bean.getHasRead());
    }

    @Test
    public void sendsTextAndAnEmoticonInChat() throws Exception {
        // Builds an in-memory zip with one entry, face01.png of four bytes, to serve as the
        // emoticon pack.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("face01.png"));
            z.write(new byte[]{1, 2, 3, 4});
            z.closeEntry();
        }
        // Set before login and cleared again in the @After hook.
        BackEnd.setEmoticonPack(3, zip.toByteArray());
        String imei = loginWithWatch("V118");
        VoiceChatActivity a = openChat(imei);
        click(a, R.id.btn_chat_voice_text);
        EditText text = (EditText) a.findViewById(R.id.et_chat_add_new_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        text.setText("home at six");
        // IME_ACTION_SEND sends the text as the keyboard's send key would.
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        final ViewPager faces = (ViewPager) a.findViewById(R.id.vp_contains);
        // Waits until the face pager's adapter reports one page for the one-entry pack.
        waitFor("the emoticon pack", () -> faces.getAdapter() != null && faces.getAdapter().getCount() == 1);
        click(a, R.id.btn_chat_add_express);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_facechoose).getVisibility());
        waitFor("the emoticon page", () -> faces.getChildCount() == 1);
        GridView grid = (GridView) faces.getChildAt(0);
        // Taps the grid's first item, the face01.png entry of the pack.
        grid.performItemClick(null, 0, 0);
        waitFor("both messages on the server", () -> BackEnd.state().messagesTo(imei).size() == 2);
        // Index 0 is the text and index 1 the emoticon, in the order they were sent.
        State.Message tm = BackEnd.state().messagesTo(imei).get(0);
        State.Message ei = BackEnd.state().messagesTo(imei).get(1);
        assertEquals("TM", tm.type);
        assertTrue(tm.text(), tm.text().contains("home at six"));
        assertEquals("EI", ei.type);
        // The emoticon arrives as the four raw bytes of face01.png.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ei.bytes);
        assertEquals("home at six", bubble(a, 0).getContent());
        assertEquals(1, bubble(a, 1).getFileType());
    }

    @Test
    public void sendsAPhotoAndMyLocationInChat() throws Exception {
        // The exact double comparisons below hold because the same literals are used for the fix.
        phoneAt(22.5431, 114.0579);
        Robolectric.buildActivity(MainActivity.class).setup();
        String imei = loginWithWatch("V118");
        waitFor("the phone's fix", () -> LocationMobileAMapUtil.getLatLng().latitude == 22.5431
                && LocationMobileAMapUtil.getLatLng().longitude == 114.0579);
        VoiceChatActivity a = openChat(imei);
        click(a, R.id.btn_chat_add_pic);
        assertEquals(View.VISIBLE, a.findViewById(R.id.chat_fun_ll).getVisibility());
        click(a, R.id.btn_chat_send_pic);
        // Picks the camera in the picture-source dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.sid_carmea).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        // Skips other activities started for a result until the image-capture intent comes up.
        while (camera != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = shadowOf(a).getNextStartedActivityForResult();
        }
        assertNotNull("the camera", camera);
        // The app names the photo file in EXTRA_OUTPUT. Writing 20000 bytes there gives the photo
        // its size on the server.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[20000]);
        }
        // The result intent is null, so only the EXTRA_OUTPUT file carries the photo.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);

        click(a, R.id.btn_chat_add_pic);
        click(a, R.id.btn_chat_send_loc);
        ShadowActivity.IntentForResult pick = startedForResult(a, LocationAlertAmapActivity.class);
        LocationAlertAmapActivity map = Robolectric.buildActivity(LocationAlertAmapActivity.class, pick.intent).setup().get();
        // The title's right button confirms the map position, after which the map screen sets its
        // result and finishes.
        click(map, com.teldalia.kt.R.id.ivTitleBtnRightText);
        assertTrue(map.isFinishing());
        // Hands the map's result back to the chat, since Robolectric does not deliver it.
        shadowOf(a).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        waitFor("both messages on the server", () -> BackEnd.state().messagesTo(imei).size() == 2);
        State.Message di = BackEnd.state().messagesTo(imei).get(0);
        State.Message po = BackEnd.state().messagesTo(imei).get(1);
        assertEquals("DI", di.type);
        assertEquals(20000, di.bytes.length);
        assertEquals("PO", po.type);
        // The PO text carries the coordinates to six decimal places, so 22.5431 becomes 22.543100.
        assertTrue(po.text(), po.text().contains("\"address\":\"22.543100, 114.057900\""));
        assertEquals(5, bubble(a, 1).getFileType());
    }

    @Test
    public void asksTheWatchForASnapshotAndSeesItArrive() {
        String imei = loginWithWatch("V118");
        VoiceChatActivity a = openChat(imei);
        click(a, R.id.btn_chat_add_pic);
        click(a, R.id.btn_chat_get_pic);
        assertEquals(a.getString(R.string.text_tracker_tp_hint), dialogText(R.id.confirm_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        assertEquals(a.getString(R.string.text_tracker_tp_hint2), ShadowToast.getTextOfLatestToast());
        waitFor("the snapshot in the chat", () -> bubbles(a) == 1);
        assertEquals(2, bubble(a, 0).getFileType());
        assertFalse(bubble(a, 0).getSourceSendBoolean());
        // The snapshot picture file for this IMEI must be non-empty.
        assertTrue(bubble(a, 0).getPicFile(imei).length() > 0);
        // A cmd-updi entry in the watch data shows the request reached the watch; on failure the
        // message lists every line sent.
        assertTrue(BackEnd.sent().toString(), BackEnd.state().watch(imei).data.containsKey("cmd-updi"));
    }

    @Test
    public void aRecordingDraggedAwayIsDroppedTheNextIsSentABlankTextIsNot() throws Exception {
        String imei = loginWithWatch("V118");
        VoiceChatActivity a = openChat(imei);
        View record = a.findViewById(R.id.btn_chat_add_new_recorder);
        File f = record(record, 4000);
        long t = SystemClock.uptimeMillis();
        // Dragging to y -400, far above the button, switches the notice to cancel-sending.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, -400, 0));
        assertEquals(a.getString(R.string.text_cancel_sending_record), text(a, R.id.tv_chat_main_show_notice));
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, -400, 0));
        // Lifting while dragged away deletes the recording file.
        assertFalse(f.exists());
        record(record, 6000);
        // Lifted near the press point this time, so this recording is sent.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor("the next recording on the server", () -> BackEnd.state().messagesTo(imei).size() == 1);

        click(a, R.id.btn_chat_voice_text);
        EditText text = (EditText) a.findViewById(R.id.et_chat_add_new_text);
        text.setText("   ");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A blank text is neither sent nor cleared from the field.
        assertEquals("   ", text.getText().toString());
        // Runs pending main-looper work before counting, so a blank message that was queued would
        // show up.
        shadowOf(Looper.getMainLooper()).idle();
        // Still just the one voice bubble and the one voice message.
        assertEquals(1, bubbles(a));
        assertEquals(1, BackEnd.state().messagesTo(imei).size());
    }

    @Test
    public void theSnapshotConsentIsNotAskedAgainOnceTicked() {
        String imei = loginWithWatch("V118");
        VoiceChatActivity a = openChat(imei);
        click(a, R.id.btn_chat_add_pic);
        click(a, R.id.btn_chat_get_pic);
        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.confirm_check)).setChecked(true);
        consent.findViewById(R.id.confirm_ok).performClick();
        waitFor("the first snapshot", () -> bubbles(a) == 1);

        click(a, R.id.btn_chat_add_pic);
        click(a, R.id.btn_chat_get_pic);
        // The latest dialog is still the first consent, so no new consent dialog was shown after
        // the box was ticked.
        assertSame(consent, ShadowDialog.getLatestDialog());
        waitFor("the second snapshot", () -> bubbles(a) == 2);
    }

    /** A long press on the record button starts a recording, which the microphone fills with this many bytes; returns its file. */
    private File record(View button, int bytes) throws Exception {
        button.performLongClick();
        // The long press makes MyMediaPlayer hand out this file. Overwriting it sets the size that
        // the sent message carries.
        File f = MyMediaPlayer.getInstance(app).getRecordFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }
}
