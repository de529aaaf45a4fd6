/*
 * Tests the family-member list as the admin and as a non-admin. The first test switches the screen
 * into edit mode with the title button, removes one member, then hands the admin role to the
 * other, confirming a dialog each time. The second test checks that a non-admin sees no member row
 * at all. open() builds the member screen from the intent the communication-settings row starts.
 */
package com.teldalia.kt.watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.CommunicateSettingActivity;
import com.teldalia.kt.loc.activity.SettingFamilyMembersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The admin manages the family members bound to the watch. */
public class FamilyMembersTest extends WatchTest {

    @Test
    public void removesAMemberAndHandsOverTheAdminRole() {
        String imei = newImei();
        State.Account admin = newAccount();
        State.Account mum = newAccount();
        State.Account gran = newAccount();
        childOf(admin, imei, "V118", "Kid");
        childOf(mum, imei, "V118", "Kid");
        childOf(gran, imei, "V118", "Kid");
        loginAs(admin);

        SettingFamilyMembersActivity a = open();
        ListView list = a.findViewById(R.id.familymems_lv);
        // Three accounts are bound but only two rows appear, since the logged-in admin is not
        // listed. Rows follow binding order: mum, then gran.
        waitFor("the members", () -> list.getAdapter().getCount() == 2);
        assertEquals(mum.phone, text(row(list, 0), R.id.new_familynum_item_tv_num));
        assertEquals(gran.phone, text(row(list, 1), R.id.new_familynum_item_tv_num));

        // edit: remove mum
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);
        // The delete control on a row is used only after the title button has put the list into
        // edit mode.
        row(list, 0).findViewById(R.id.new_familynum_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitFor("mum removed", () -> list.getAdapter().getCount() == 1);
        assertEquals(gran.phone, text(row(list, 0), R.id.new_familynum_item_tv_num));
        synchronized (BackEnd.state()) {
            assertNull(BackEnd.state().watch(imei).binding(mum.uuid));
        }

        // edit: gran becomes the admin, the screen closes
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);
        // Edit mode is switched on again before the manager control is used on gran's row, now the
        // only row.
        row(list, 0).findViewById(R.id.family_item_manager_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        // The hand-over ends with the screen finishing. The server then holds isAdmin 0 for the
        // old admin and 1 for gran.
        waitFor("the hand-over", a::isFinishing);
        synchronized (BackEnd.state()) {
            State.Watch w = BackEnd.state().watch(imei);
            assertEquals(0, w.binding(admin.uuid).isAdmin);
            assertEquals(1, w.binding(gran.uuid).isAdmin);
        }
    }

    @Test
    public void onlyTheAdminManagesTheMembers() {
        String imei = newImei();
        State.Account admin = newAccount();
        State.Account mum = newAccount();
        childOf(admin, imei, "V118", "Kid");
        childOf(mum, imei, "V118", "Kid");
        loginAs(mum);

        CommunicateSettingActivity cs = Robolectric.buildActivity(CommunicateSettingActivity.class).setup().get();
        ListView rows = cs.findViewById(R.id.communicate_set_list);
        // Asserting the list is non-empty keeps the missing-row check from passing on an unloaded
        // list.
        assertTrue(rows.getAdapter().getCount() > 0);
        assertFalse(hasRow(cs, R.id.communicate_set_list, com.teldalia.kt.R.string.setting_fm_title));
    }

    /** Communication settings, the family members row. */
    private SettingFamilyMembersActivity open() {
        CommunicateSettingActivity cs = Robolectric.buildActivity(CommunicateSettingActivity.class).setup().get();
        clickRow(cs, R.id.communicate_set_list, com.teldalia.kt.R.string.setting_fm_title);
        // The row starts its screen for a result, so the intent is taken from the for-result queue
        // and a real activity is built from it.
        ShadowActivity.IntentForResult started = shadowOf(cs).getNextStartedActivityForResult();
        return Robolectric.buildActivity(SettingFamilyMembersActivity.class, started.intent).setup().get();
    }
}
