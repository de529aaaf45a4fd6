/*
 * Follows the same path as the generation-4 test, but for the list with relation pictures, reached
 * from communication settings. Picking a picture on the edit screen fills in the name, and the
 * server keeps that picture's number as picId.
 */
package com.teldalia.kt.family;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.FamilyNumOperateActivity;
import com.teldalia.kt.loc.activity.NewFamilyNumSetting2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RelationFamilyNumbersTest extends FamilyBase {

    /** From Communication settings a KT04SE opens the list with relation pictures; "mother" is added, saved and listed again. */
    @Test
    public void addsAFamilyNumberWithARelationPicture() {
        String imei = loginWithWatch("KT04SE", "KT04SE_sv70_1");
        ActivityController<NewFamilyNumSetting2Activity> c = fromCommunicationSettings(R.string.setting_familynum, NewFamilyNumSetting2Activity.class);
        NewFamilyNumSetting2Activity a = c.get();
        waitFor("the numbers from the watch", () -> !dialogShown());
        ListView list = (ListView) a.findViewById(R.id.familynum_lists);
        // The last row opens the edit screen for a new number.
        shownRow(list, list.getCount() - 1).performClick();

        Intent edit = startedIntent(FamilyNumOperateActivity.class);
        FamilyNumOperateActivity e = Robolectric.buildActivity(FamilyNumOperateActivity.class, edit).setup().get();
        GridView pictures = (GridView) e.findViewById(R.id.new_fn_edit_gridview);
        // Grid cell 1 puts "Mom" in the name field. It is the picture the server later keeps as
        // picId 1.
        pictures.performItemClick(shownRow(pictures, 1), 1, 0);
        assertEquals("Mom", text(e, R.id.ed_new_fn_edit_name));
        type(e, R.id.ed_new_fn_edit_num, "13977778888");
        // This test does not check that the edit screen finishes. Its result goes back through
        // receiveResult with the intent that started it, and the list shows the new name at row 0.
        click(e, R.id.ivTitleBtnRightText);
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        assertEquals("Mom", text(shownRow(list, 0), R.id.new_familynum_item_name));

        click(a, R.id.ivTitleBtnRightText);
        waitForToast(a.getString(R.string.setting_success));
        assertTrue(a.isFinishing());
        JsonObject kept = serverData(imei, "fnsEx").getAsJsonObject().get("fns").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, kept.get("picId").getAsInt());
        assertEquals("Mom", kept.get("name").getAsString());
        assertEquals("13977778888", kept.get("mobile").getAsString());
        c.pause().stop().destroy();

        // Without emptying the cached map, the rebuilt list could show the entry without asking
        // the server.
        LoveSdk.getLoveSdk().newFamilyNumberMap.clear();
        NewFamilyNumSetting2Activity again = Robolectric.buildActivity(NewFamilyNumSetting2Activity.class).setup().get();
        // This list is waited on through its loading dialog rather than through a row count.
        waitFor("the numbers from the watch", () -> !dialogShown());
        ListView list2 = (ListView) again.findViewById(R.id.familynum_lists);
        assertEquals("13977778888", text(shownRow(list2, 0), R.id.new_familynum_item_tv_num));
        assertEquals("Mom", text(shownRow(list2, 0), R.id.new_familynum_item_name));
    }
}
