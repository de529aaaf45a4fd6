package com.teldalia.kt.watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.CommunicateSettingActivity;
import com.teldalia.kt.loc.activity.SettingFamilyMembersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** B7: the admin manages the family members bound to the watch. */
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
        waitFor("the members", () -> list.getAdapter().getCount() == 2);
        assertEquals(mum.phone, rowText(list, 0, R.id.new_familynum_item_tv_num));
        assertEquals(gran.phone, rowText(list, 1, R.id.new_familynum_item_tv_num));

        // edit: remove mum
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);
        row(list, 0).findViewById(R.id.new_familynum_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitFor("mum removed", () -> list.getAdapter().getCount() == 1);
        assertEquals(gran.phone, rowText(list, 0, R.id.new_familynum_item_tv_num));
        synchronized (BackEnd.state()) {
            assertNull(BackEnd.state().watch(imei).binding(mum.uuid));
        }

        // edit: gran becomes the admin, the screen closes
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);
        row(list, 0).findViewById(R.id.family_item_manager_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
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
        assertTrue(rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            assertNotEquals(cs.getString(com.teldalia.kt.R.string.setting_fm_title), rowText(rows, i, R.id.getmore3_item_name));
        }
    }

    /** Communication settings, the family members row. */
    private SettingFamilyMembersActivity open() {
        CommunicateSettingActivity cs = Robolectric.buildActivity(CommunicateSettingActivity.class).setup().get();
        ListView rows = cs.findViewById(R.id.communicate_set_list);
        String label = cs.getString(com.teldalia.kt.R.string.setting_fm_title);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (label.equals(((TextView) row.findViewById(R.id.getmore3_item_name)).getText().toString().trim())) {
                rows.performItemClick(row, i, 0);
                ShadowActivity.IntentForResult started = shadowOf(cs).getNextStartedActivityForResult();
                return Robolectric.buildActivity(SettingFamilyMembersActivity.class, started.intent).setup().get();
            }
        }
        throw new AssertionError("no family members row");
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String rowText(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }
}
