/*
 * Tests for the friends a watch makes over Bluetooth, listed and edited from the app. Static
 * helpers seed friends straight into BackEnd.state() and read them back under its lock. One test
 * uses the dedicated friends screen of a T1503C; the other uses a V118, where friends appear as
 * contact rows. Each renames one friend through a dialog, removes another, and checks both the
 * list and the backend's copy.
 */
package com.teldalia.kt.family;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackEnd;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.BluFriendsActivity;
import com.teldalia.kt.loc.activity.SettingCTTSActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BluetoothFriendsTest extends FamilyBase {

    /** A friend the watch made over Bluetooth with another watch. */
    static void befriend(String imei, String friendImei, String name) {
        // Seeding happens under the state lock because the backend may read the same list. The
        // mobile is "13" plus the imei from index 6: "861111111111111" gives "13111111111". The
        // imei needs at least 6 characters.
        synchronized (BackEnd.state()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", BackEnd.state().newId());
            o.addProperty("imei", friendImei);
            o.addProperty("picId", 0);
            o.addProperty("pic", "");
            o.addProperty("name", name);
            o.addProperty("friendMobile", "13" + friendImei.substring(6));
            BackEnd.state().watch(imei).friends.add(o);
        }
    }

    /**
     * Returns a deep copy, so the caller can read it outside the lock without seeing later backend
     * changes.
     */
    static JsonObject serverFriend(String imei, int i) {
        synchronized (BackEnd.state()) {
            return BackEnd.state().watch(imei).friends.get(i).deepCopy();
        }
    }

    static int serverFriends(String imei) {
        synchronized (BackEnd.state()) {
            return BackEnd.state().watch(imei).friends.size();
        }
    }

    /** The watch's Bluetooth friends listed from Communication settings, one renamed and one removed. */
    @Test
    public void renamesAndRemovesBluetoothFriends() {
        String imei = loginWithWatch("T1503C", "T1503C_sv70_1");
        befriend(imei, "861111111111111", "Tom");
        befriend(imei, "862222222222222", "Ann");
        BluFriendsActivity a = fromCommunicationSettings(R.string.getmore_blufriends, BluFriendsActivity.class).get();
        ListView list = (ListView) a.findViewById(R.id.blu_friends_list);
        waitFor("the friends from the watch", () -> list.getAdapter().getCount() == 2);
        assertEquals("Tom", text(shownRow(list, 0), R.id.blu_friends_name));

        // Tapping a row opens the rename dialog, prefilled with the current name.
        list.performItemClick(shownRow(list, 0), 0, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("Tom", ((EditText) rename.findViewById(R.id.edit_dialog_content)).getText().toString());
        ((EditText) rename.findViewById(R.id.edit_dialog_content)).setText("Timmy");
        rename.findViewById(R.id.hint_markerdrag_ok).performClick();
        waitFor("the new name", () -> "Timmy".equals(text(shownRow(list, 0), R.id.blu_friends_name)));
        assertEquals("Timmy", serverFriend(imei, 0).get("name").getAsString());
        // Renaming changes only the name; the friend's imei is kept.
        assertEquals("861111111111111", serverFriend(imei, 0).get("imei").getAsString());

        // The title's right button switches the list into edit mode, which shows each row's remove
        // icon.
        click(a, R.id.ivTitleBtnRightText);
        View remove = shownRow(list, 1).findViewById(R.id.blu_friends_icon);
        assertTrue(remove.isShown());
        remove.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        // Ann, at row 1, is removed, so Timmy stays as the single row and the single server
        // friend.
        waitFor("the friend removed", () -> list.getAdapter().getCount() == 1);
        assertEquals(1, serverFriends(imei));
        assertEquals("Timmy", text(shownRow(list, 0), R.id.blu_friends_name));
    }

    /** On a contacts watch the friends are rows of the contact list: one renamed through its dialog, one swiped away and saved. */
    @Test
    public void renamesAndRemovesFriendsInTheContactList() {
        String imei = loginWithWatch("V118", "V118_sv80_1");
        befriend(imei, "861111111111111", "Tom");
        befriend(imei, "862222222222222", "Ann");
        SettingCTTSActivity a = Robolectric.buildActivity(SettingCTTSActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.familynum_lists);
        // The two friends plus the list's trailing row make 3.
        waitFor("the contacts from the watch", () -> list.getAdapter().getCount() == 3);
        assertEquals("Tom", text(shownRow(list, 0), R.id.new_familynum_item_name));

        // A touch with no horizontal movement acts as a tap and opens the rename dialog.
        touchRow(list, 0, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_dialog_content)).setText("Timmy");
        rename.findViewById(R.id.hint_markerdrag_ok).performClick();
        waitFor("the new name", () -> "Timmy".equals(text(shownRow(list, 0), R.id.new_familynum_item_name)));
        assertEquals("Timmy", serverFriend(imei, 0).get("name").getAsString());

        // A touch moving 200 px left reveals the row's delete button, which is removed locally and
        // sent only on save.
        touchRow(list, 1, -200);
        shownRow(list, 1).findViewById(R.id.new_familynum_item_delete).performClick();
        // Clearing the toasts lets waitForToast see only the save's answer.
        ShadowToast.reset(); // the rename was answered with the same toast
        click(a, R.id.ivTitleBtnRightText);
        waitForToast(a.getString(R.string.setting_success));
        assertEquals(1, serverFriends(imei));
        // One friend plus the trailing row.
        waitFor("the list again", () -> list.getAdapter().getCount() == 2);
    }
}
