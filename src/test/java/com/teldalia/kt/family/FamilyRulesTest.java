/*
 * Exercises the checks the family-number, contact and balance screens make before anything reaches
 * the server. Each test seeds the watch through FamilyBase, opens the screen directly and provokes
 * one refusal. It then asserts the toast text, that the screen stays open and, where a record
 * exists, that the server's copy is unchanged.
 */
package com.teldalia.kt.family;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.ContactsOperateActivity;
import com.teldalia.kt.loc.activity.FamilyNumOperate1Activity;
import com.teldalia.kt.loc.activity.FamilyNumOperateActivity;
import com.teldalia.kt.loc.activity.NewFamilyNumSetting2Activity;
import com.teldalia.kt.loc.activity.NewFamilyNumSettingActivity;
import com.teldalia.kt.loc.activity.QueryChargeActivity;
import com.teldalia.kt.loc.activity.SettingCTTSActivity;
import com.teldalia.kt.loc.activity.SettingFamilyNumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The checks the family-number and contact screens make before sending, and what they do when the watch is off. */
public class FamilyRulesTest extends FamilyBase {

    /** A one-digit number stops the save before anything is sent. */
    @Test
    public void aOneDigitLegacyNumberIsNotSent() {
        String imei = loginWithWatch("KT01W", "KT01W_sv30_1");
        SettingFamilyNumActivity a = Robolectric.buildActivity(SettingFamilyNumActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.set_familynum_list);
        type(shownRow(list, 0), R.id.familynum_item_et_name, "13911112222");
        // The first row is valid, so the refusal comes from the one-digit second row.
        type(shownRow(list, 1), R.id.familynum_item_et_name, "7");
        click(a, R.id.ivTitleBtnRightText);
        // The toast is asserted straight after the click, because the check runs before any
        // request is made. No dialog opens for it.
        assertEquals(a.getString(R.string.set_familynum_new_num_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShown());
        assertFalse(a.isFinishing());
        // serverData returns null because no "fns" record was ever written.
        assertNull(serverData(imei, "fns"));
    }

    /** The edit screen refuses an empty name, a short number, and a name or number another entry has. */
    @Test
    public void theEditScreenRefusesMissingOrRepeatedEntries() {
        String imei = loginWithWatch("KT04", "KT04_sv60_1");
        // One stored entry: the list then counts 2, that entry plus the add row at position 1.
        storeNumbers(imei, "fnsEx", "fns", number("Aunt", "13955556666", 8));
        NewFamilyNumSettingActivity a = Robolectric.buildActivity(NewFamilyNumSettingActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.familynum_lists);
        waitFor("the numbers from the watch", () -> list.getAdapter().getCount() == 2);
        shownRow(list, 1).performClick();
        FamilyNumOperate1Activity e = startedActivity(FamilyNumOperate1Activity.class);
        View v = e.getWindow().getDecorView();

        // The checks run name first, then number. A number with no name gets the name message. A
        // name already in use ("Aunt") gets the second name message. A new name with a one-digit
        // number gets the number message. A number already in use gets the second number message.
        type(v, R.id.ed_new_fn_edit_num, "13977778888");
        click(e, R.id.ivTitleBtnRightText);
        assertEquals(e.getString(R.string.set_familynum_new_name_hint), ShadowToast.getTextOfLatestToast());
        type(v, R.id.ed_new_fn_edit_name, "Aunt");
        click(e, R.id.ivTitleBtnRightText);
        assertEquals(e.getString(R.string.set_familynum_new_name_hint2), ShadowToast.getTextOfLatestToast());
        type(v, R.id.ed_new_fn_edit_name, "Ann");
        type(v, R.id.ed_new_fn_edit_num, "1");
        click(e, R.id.ivTitleBtnRightText);
        assertEquals(e.getString(R.string.set_familynum_new_num_hint), ShadowToast.getTextOfLatestToast());
        type(v, R.id.ed_new_fn_edit_num, "13955556666");
        click(e, R.id.ivTitleBtnRightText);
        assertEquals(e.getString(R.string.set_familynum_new_num_hint2), ShadowToast.getTextOfLatestToast());
        // After every refusal the edit screen stays open.
        assertFalse(e.isFinishing());
    }

    /** A relation another entry already has cannot be picked again, and its picture is marked taken. */
    @Test
    public void aRelationInUseCannotBePickedTwice() {
        String imei = loginWithWatch("KT04SE", "KT04SE_sv70_1");
        // The stored entry uses picture 1, so that cell in the relation grid is taken.
        storeNumbers(imei, "fnsEx", "fns", number("Mom", "13977778888", 1));
        NewFamilyNumSetting2Activity a = Robolectric.buildActivity(NewFamilyNumSetting2Activity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.familynum_lists);
        waitFor("the numbers from the watch", () -> list.getAdapter().getCount() == 2);
        shownRow(list, 1).performClick();
        FamilyNumOperateActivity e = startedActivity(FamilyNumOperateActivity.class);
        GridView pictures = (GridView) e.findViewById(R.id.new_fn_edit_gridview);
        // The cell at position 1 shows its taken mark.
        assertTrue(shownRow(pictures, 1).findViewById(R.id.relation_dialog_item_icon2).isShown());
        // Picking the taken cell leaves the name empty, while picking cell 0 fills in its relation
        // name.
        pictures.performItemClick(shownRow(pictures, 1), 1, 0);
        assertEquals("", text(e, R.id.ed_new_fn_edit_name));
        pictures.performItemClick(shownRow(pictures, 0), 0, 0);
        assertEquals("Dad", text(e, R.id.ed_new_fn_edit_name));
    }

    /** A contact list saved unchanged sends nothing; a contact saved while the watch is off is refused with its name. */
    @Test
    public void contactsNeedAChangeAndTheWatchOn() {
        String imei = loginWithWatch("V118", "V118_sv80_1");
        // Contacts live under the key "ctts", with an array field of the same name.
        storeNumbers(imei, "ctts", "ctts", number("Mother", "13900003333", 1));
        SettingCTTSActivity a = Robolectric.buildActivity(SettingCTTSActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.familynum_lists);
        waitFor("the contacts from the watch", () -> list.getAdapter().getCount() == 2);
        // Saving without any change is refused with a toast alone and no dialog.
        click(a, R.id.ivTitleBtnRightText);
        assertEquals(a.getString(R.string.set_familynum_ctts_no_change), ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShown());

        // The watch goes offline before the contact edit screen opens. That screen is built
        // directly on the first contact, position 0.
        watchOnline(imei, false);
        ContactsOperateActivity e = Robolectric.buildActivity(ContactsOperateActivity.class,
                new Intent(a, ContactsOperateActivity.class).putExtra("position", 0)).setup().get();
        type(e, R.id.ed_new_fn_edit_num, "13900009999");
        click(e, R.id.ivTitleBtnRightText);
        // Expects the not_online text with the watch's name filled in. The screen stays open and
        // the server keeps the old number.
        waitForToast(String.format(e.getString(R.string.not_online), "Kid"));
        assertFalse(e.isFinishing());
        assertEquals("13900003333", serverData(imei, "ctts").getAsJsonObject().getAsJsonArray("ctts")
                .get(0).getAsJsonObject().get("mobile").getAsString());
    }

    /** A balance query to a switched-off watch says so and frees the buttons at once. */
    @Test
    public void aChargeQueryToAnOfflineWatchIsRefused() {
        String imei = loginWithWatch("V118", "V118_sv80_1");
        watchOnline(imei, false);
        QueryChargeActivity a = Robolectric.buildActivity(QueryChargeActivity.class).setup().get();
        click(a, R.id.btn_queryf_charge);
        // The click disables the buttons at once. They are enabled again once the offline toast
        // has shown, and no charge text is written.
        assertFalse(a.findViewById(R.id.btn_queryf_charge).isEnabled());
        waitForToast(String.format(a.getString(R.string.not_online), "Kid"));
        assertTrue(a.findViewById(R.id.btn_queryf_charge).isEnabled());
        assertTrue(a.findViewById(R.id.btn_queryf_flow).isEnabled());
        assertEquals("", text(a, R.id.queryf_charge_tv));
    }

    /** A tap on the empty space below the rows opens nothing and keeps the list; a tap on the add row then opens a new number. */
    @Test
    public void aTapBelowTheRowsKeepsTheList() {
        String imei = loginWithWatch("KT04SE", "KT04SE_sv70_1");
        storeNumbers(imei, "fnsEx", "fns", number("Mom", "13977778888", 1));
        NewFamilyNumSetting2Activity a = Robolectric.buildActivity(NewFamilyNumSetting2Activity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.familynum_lists);
        waitFor("the numbers from the watch", () -> list.getAdapter().getCount() == 2);
        // The point 100 pixels below the bottom of row 1, which is both the add row and the last
        // row, is empty list space inside the 20000-pixel layout of shownRow.
        touch(list, 600, shownRow(list, 1).getBottom() + 100);
        touchRow(list, 1, 0);
        // Idling the main looper runs the click the tap posted, so the start of the add screen is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        Intent add = startedIntent(FamilyNumOperateActivity.class);
        // The add row starts the edit screen with empty name and mobile extras.
        assertEquals("", add.getStringExtra("name"));
        assertEquals("", add.getStringExtra("mobile"));
    }
}
