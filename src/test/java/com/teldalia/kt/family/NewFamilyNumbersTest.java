/*
 * Adds a number to the generation-4 family list through its edit screen, saves it and checks the
 * server's "fnsEx" record. It then rebuilds the list to see the entry come back. Robolectric
 * records started screens without running them, so the test builds the edit screen from the
 * captured intent and hands its result back to the list by hand.
 */
package com.teldalia.kt.family;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.FamilyNumOperate1Activity;
import com.teldalia.kt.loc.activity.NewFamilyNumSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NewFamilyNumbersTest extends FamilyBase {

    /** The generation-4 list: a number added through the edit screen, saved, kept by the watch and listed again. */
    @Test
    public void addsAGeneration4FamilyNumberAndReadsItBack() {
        String imei = loginWithWatch("KT04", "KT04_sv60_1");
        ActivityController<NewFamilyNumSettingActivity> c = Robolectric.buildActivity(NewFamilyNumSettingActivity.class).setup();
        NewFamilyNumSettingActivity a = c.get();
        // The dialog shown while the watch's numbers load goes away once they arrive.
        waitFor("the numbers from the watch", () -> !dialogShown());
        ListView list = (ListView) a.findViewById(R.id.familynum_lists);
        // The last row is the add row.
        shownRow(list, list.getCount() - 1).performClick();

        Intent edit = startedIntent(FamilyNumOperate1Activity.class);
        FamilyNumOperate1Activity e = Robolectric.buildActivity(FamilyNumOperate1Activity.class, edit).setup().get();
        type(e, R.id.ed_new_fn_edit_name, "Aunt");
        type(e, R.id.ed_new_fn_edit_num, "13955556666");
        click(e, R.id.ivTitleBtnRightText);
        assertTrue(e.isFinishing());
        // receiveResult matches the edit intent to the request the list made and delivers the edit
        // screen's result intent as its answer.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        // The new entry takes row 0, ahead of the add row.
        assertEquals("13955556666", text(shownRow(list, 0), R.id.new_familynum_item_tv_num));
        assertEquals("Aunt", text(shownRow(list, 0), R.id.new_familynum_item_name));

        click(a, R.id.ivTitleBtnRightText);
        waitForToast(a.getString(R.string.setting_success));
        assertTrue(a.isFinishing());
        JsonObject kept = serverData(imei, "fnsEx").getAsJsonObject().get("fns").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Aunt", kept.get("name").getAsString());
        assertEquals("13955556666", kept.get("mobile").getAsString());
        c.pause().stop().destroy();

        // Emptying the app's cached map makes the rebuilt list read from the server.
        LoveSdk.getLoveSdk().newFamilyNumberMap.clear();
        NewFamilyNumSettingActivity again = Robolectric.buildActivity(NewFamilyNumSettingActivity.class).setup().get();
        ListView list2 = (ListView) again.findViewById(R.id.familynum_lists);
        // Two rows: the saved entry and the add row.
        waitFor("the numbers from the watch", () -> list2.getAdapter().getCount() == 2);
        assertEquals("13955556666", text(shownRow(list2, 0), R.id.new_familynum_item_tv_num));
        assertEquals("Aunt", text(shownRow(list2, 0), R.id.new_familynum_item_name));
    }
}
