/*
 * Tests for the contact list of a V118, edited through a separate contact screen. operate() takes
 * the intent the list started, pauses the list and builds the editor from that intent. back()
 * waits for the editor to finish and hands its result to the list before resuming it. The two must
 * be called in that order, because back() replays the intent operate() saved. Checks cover the
 * rows shown, the contacts the backend keeps under "ctts", and a list rebuilt with the cache
 * cleared.
 */
package com.teldalia.kt.family;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import backend.BackEnd;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.ContactsOperateActivity;
import com.teldalia.kt.loc.activity.SettingCTTSActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class ContactsTest extends FamilyBase {

    /**
     * The intent of the editor opened last. receiveResult must be given this same intent so the
     * list matches the result to its request.
     */
    private Intent editIntent;

    /** The contact screen the list opened, in front of the list. */
    private ActivityController<ContactsOperateActivity> operate(ActivityController<SettingCTTSActivity> list) {
        // Takes the next started-for-result intent, so each call consumes one start.
        ShadowActivity.IntentForResult i = shadowOf(list.get()).getNextStartedActivityForResult();
        assertEquals(ContactsOperateActivity.class.getName(), i.intent.getComponent().getClassName());
        editIntent = i.intent;
        // The list is paused as it would be when the editor covers it, so the resume in back()
        // runs its refresh.
        list.pause();
        return Robolectric.buildActivity(ContactsOperateActivity.class, i.intent).setup();
    }

    /** The contact screen saved and closed: its result goes back to the list, which comes to the front again. */
    private void back(ActivityController<SettingCTTSActivity> list, ActivityController<ContactsOperateActivity> e) {
        // The editor finishes only after the watch answers the save, so this wait also covers the
        // server round trip.
        waitFor("the watch's answer", () -> e.get().isFinishing());
        e.pause().stop().destroy();
        shadowOf(list.get()).receiveResult(editIntent, shadowOf(e.get()).getResultCode(), shadowOf(e.get()).getResultIntent());
        list.resume();
    }

    private static JsonArray serverContacts(String imei) {
        // The contacts are an array "ctts" inside the stored "ctts" object.
        return serverData(imei, "ctts").getAsJsonObject().getAsJsonArray("ctts");
    }

    /** A contact added with a relation picture, then its number changed; the watch keeps it, the list shows it, also when opened again. */
    @Test
    public void addsAndEditsAContact() {
        String imei = loginWithWatch("V118", "V118_sv80_1");
        ActivityController<SettingCTTSActivity> c = fromCommunicationSettings(R.string.set_familynum_ctts, SettingCTTSActivity.class);
        // The loading dialog closes once the contacts from the watch have arrived.
        waitFor("the contacts from the watch", () -> !dialogShown());
        ListView list = (ListView) c.get().findViewById(R.id.familynum_lists);

        // The list's last row is the one that opens a new contact.
        shownRow(list, list.getCount() - 1).performClick();
        ActivityController<ContactsOperateActivity> e = operate(c);
        GridView pictures = (GridView) e.get().findViewById(R.id.new_fn_edit_gridview);
        // The first picture fills in the name "Father" and saves picId 0.
        pictures.performItemClick(shownRow(pictures, 0), 0, 0);
        assertEquals("Father", text(e.get(), R.id.ed_new_fn_edit_name));
        type(e.get(), R.id.ed_new_fn_edit_num, "13900001111");
        click(e.get(), R.id.ivTitleBtnRightText);
        back(c, e);
        assertEquals("Father", text(shownRow(list, 0), R.id.new_familynum_item_name));
        assertEquals("13900001111", text(shownRow(list, 0), R.id.new_familynum_item_tv_num));
        JsonObject kept = serverContacts(imei).get(0).getAsJsonObject();
        assertEquals("Father", kept.get("name").getAsString());
        assertEquals(0, kept.get("picId").getAsInt());

        // A tap on the row opens the editor for that contact, prefilled with its number.
        touchRow(list, 0, 0);
        e = operate(c);
        assertEquals("13900001111", text(e.get(), R.id.ed_new_fn_edit_num));
        type(e.get(), R.id.ed_new_fn_edit_num, "13900002222");
        type(e.get(), R.id.ed_new_fn_edit_short_num, "661");
        click(e.get(), R.id.ivTitleBtnRightText);
        back(c, e);
        // Editing replaces the contact rather than adding one, so the count stays at 1.
        assertEquals(1, serverContacts(imei).size());
        assertEquals("13900002222", serverContacts(imei).get(0).getAsJsonObject().get("mobile").getAsString());
        c.pause().stop().destroy();

        // Clearing the cached numbers makes the new screen fetch from the watch.
        LoveSdk.getLoveSdk().newFamilyNumberMap.clear();
        SettingCTTSActivity again = Robolectric.buildActivity(SettingCTTSActivity.class).setup().get();
        ListView list2 = (ListView) again.findViewById(R.id.familynum_lists);
        waitFor("the contacts from the watch", () -> list2.getAdapter().getCount() == 2);
        assertEquals("Father", text(shownRow(list2, 0), R.id.new_familynum_item_name));
        // A number with a short number is shown as mobile, "/", the label, ":" and the short
        // number.
        assertEquals("13900002222/" + again.getString(R.string.set_familynum_new_short_num) + ":661",
                text(shownRow(list2, 0), R.id.new_familynum_item_tv_num));
    }

    /** A contact the watch keeps is swiped away and the list saved; the watch keeps only the other one. */
    @Test
    public void deletesAContact() {
        String imei = loginWithWatch("V118", "V118_sv80_1");
        storeNumbers(imei, "ctts", "ctts", number("Mother", "13900003333", 1), number("Uncle", "13900004444", 9));
        ActivityController<SettingCTTSActivity> c = Robolectric.buildActivity(SettingCTTSActivity.class).setup();
        SettingCTTSActivity a = c.get();
        ListView list = (ListView) a.findViewById(R.id.familynum_lists);
        // The two seeded contacts plus the trailing row make 3.
        waitFor("the contacts from the watch", () -> list.getAdapter().getCount() == 3);

        touchRow(list, 0, -200);
        assertTrue(shownRow(list, 0).findViewById(R.id.new_familynum_item_delete).isShown());
        shownRow(list, 0).findViewById(R.id.new_familynum_item_delete).performClick();
        // After the delete, Uncle moves up to row 0 on the screen before anything is saved.
        assertEquals("Uncle", text(shownRow(list, 0), R.id.new_familynum_item_name));
        click(a, R.id.ivTitleBtnRightText);
        waitForToast(a.getString(R.string.setting_success));
        assertTrue(a.isFinishing());
        JsonArray kept = serverContacts(imei);
        assertEquals(1, kept.size());
        assertEquals("Uncle", kept.get(0).getAsJsonObject().get("name").getAsString());
    }

    /** A contact with its own photo: picked from the gallery, cropped, uploaded, and named by the watch's list. */
    @Test
    public void addsAContactWithItsOwnPhoto() {
        String imei = loginWithWatch("V118", "V118_sv80_1");
        ActivityController<SettingCTTSActivity> c = Robolectric.buildActivity(SettingCTTSActivity.class).setup();
        waitFor("the contacts from the watch", () -> !dialogShown());
        ListView list = (ListView) c.get().findViewById(R.id.familynum_lists);
        shownRow(list, list.getCount() - 1).performClick();
        ActivityController<ContactsOperateActivity> e = operate(c);
        ContactsOperateActivity o = e.get();
        GridView pictures = (GridView) o.findViewById(R.id.new_fn_edit_gridview);
        // The picture at index 11 leads to choosing a photo of one's own instead of a preset
        // picture.
        pictures.performItemClick(shownRow(pictures, 11), 11, 11);
        byte[] jpeg = picture(136, 136, "jpg");
        choosePhoto(o, jpeg);

        type(o, R.id.ed_new_fn_edit_name, "Lulu");
        type(o, R.id.ed_new_fn_edit_num, "13900005555");
        click(o, R.id.ivTitleBtnRightText);
        back(c, e);
        JsonObject kept = serverContacts(imei).get(0).getAsJsonObject();
        assertEquals("Lulu", kept.get("name").getAsString());
        String avatar = kept.get("avatar").getAsString();
        synchronized (BackEnd.state()) {
            // The file stored under the avatar id must match the picked 136×136 JPEG byte for
            // byte.
            assertArrayEquals(jpeg, BackEnd.state().files.get(avatar));
        }
        assertEquals("Lulu", text(shownRow(list, 0), R.id.new_familynum_item_name));
    }

    /** A new contact saved while the watch is off is refused; saved again once the watch is on, the watch keeps it once. */
    @Test
    public void aNewContactSavedAgainAfterARefusalIsKeptOnce() {
        String imei = loginWithWatch("V118", "V118_sv80_1");
        ActivityController<SettingCTTSActivity> c = Robolectric.buildActivity(SettingCTTSActivity.class).setup();
        waitFor("the contacts from the watch", () -> !dialogShown());
        ListView list = (ListView) c.get().findViewById(R.id.familynum_lists);
        shownRow(list, list.getCount() - 1).performClick();
        ActivityController<ContactsOperateActivity> e = operate(c);
        GridView pictures = (GridView) e.get().findViewById(R.id.new_fn_edit_gridview);
        pictures.performItemClick(shownRow(pictures, 0), 0, 0);
        type(e.get(), R.id.ed_new_fn_edit_num, "13900001111");
        watchOnline(imei, false);
        click(e.get(), R.id.ivTitleBtnRightText);
        // While the watch is offline, the save is refused with the not_online toast, and the
        // editor stays open for a retry.
        waitForToast(String.format(e.get().getString(R.string.not_online), "Kid"));

        watchOnline(imei, true);
        click(e.get(), R.id.ivTitleBtnRightText);
        back(c, e);
        // The retry after the refusal leaves a single contact, not two.
        assertEquals(1, serverContacts(imei).size());
        assertEquals("13900001111", serverContacts(imei).get(0).getAsJsonObject().get("mobile").getAsString());
    }
}
