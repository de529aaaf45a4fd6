/*
 * Drives the screen that adds a watch by IMEI and also edits an existing child. Adding follows a
 * fixed order. The watch must be known to the backend, and its relation data is loaded into
 * LoveSdk once the IMEI is typed. A code is requested from the watch and typed back, a relation is
 * picked on RelationShipActivity, and a name must pass the screen's checks. Editing is reached
 * from the child-info screen and saves name, height and avatar. After each save, backend state is
 * read under its lock.
 */
package com.teldalia.kt.watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.ChildMessageActivity;
import com.teldalia.kt.loc.activity.HandAddChildActivity;
import com.teldalia.kt.loc.activity.RelationShipActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HandAddChildTest extends WatchTest {

    @Test
    public void addsAWatchByHandWithTheCodeTheWatchShows() {
        String imei = newImei();
        // handAdd logs in with another watch first, so this one is added as a second child.
        HandAddChildActivity a = handAdd(imei);
        type(a, R.id.objectmsg_imei, imei);
        // Waiting until the loaded imei matches keeps later steps from running against the first
        // watch's relation data.
        waitFor("the watch's relations", () -> LoveSdk.getLoveSdk().relationData != null
                && imei.equals(LoveSdk.getLoveSdk().relationData.imei));

        // the watch shows a code, the parent types it in
        click(a, R.id.objectmsg_code);
        // Confirming asks for the code. Once the success toast shows, the screen also shows the
        // watch's phone number from the backend.
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_markerdrag_ok).performClick();
        waitFor("the code", () -> a.getString(R.string.getcode_success).equals(ShadowToast.getTextOfLatestToast()));
        State.Watch w = BackEnd.state().watch(imei);
        assertEquals(w.mobile, text(a, R.id.objectmsg_watchphone));

        // relation: the second picture, "dad"'s name as the list gives it
        click(a, R.id.objectmsg_relation);
        // RelationShipActivity is started for a result, so its result is handed back by hand with
        // receiveResult after it finishes.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RelationShipActivity.class.getName(), pick.intent.getComponent().getClassName());
        RelationShipActivity r = Robolectric.buildActivity(RelationShipActivity.class, pick.intent).setup().get();
        GridView grid = r.findViewById(R.id.reletion_gridview);
        // Position 1 is the second picture. The name then shown in add_name is read back rather
        // than hard-coded, so the test follows whatever text the list gives it.
        grid.performItemClick(null, 1, 0);
        String relation = text(r, R.id.add_name);
        click(r, com.teldalia.kt.R.id.ivTitleBtnRightText);
        assertTrue(r.isFinishing());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        assertEquals(relation, text(a, R.id.objectmsg_relation));

        type(a, R.id.objectmsg_name, "Tom");
        type(a, R.id.objectmsg_phone, "13900001111");
        // The code typed is the last one the backend issued for this watch.
        type(a, R.id.ed_objectmsg_code, BackEnd.lastCode(imei));
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);

        waitFor("the watch added", () -> a.getString(R.string.add_childsuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
        synchronized (BackEnd.state()) {
            assertEquals("Tom", w.profile.get("name").getAsString());
            // The binding is found by the logged-in account's uuid. relationshipPic 1 matches the
            // grid position picked.
            State.Binding b = w.binding(BackEnd.state().account(LoveSdk.getLoveSdk().getLoginName()).uuid);
            assertEquals(relation, b.fields.get("relationshipName").getAsString());
            assertEquals(1, b.fields.get("relationshipPic").getAsInt());
        }
    }

    @Test
    public void refusesAnAddWithoutImeiNameOrTheWatchsCode() {
        String imei = newImei();
        HandAddChildActivity a = handAdd(imei);

        // Asking for the code before any IMEI is typed is refused with the IMEI hint.
        click(a, R.id.objectmsg_code);
        assertEquals(a.getString(R.string.addobject_imei_hint), ShadowToast.getTextOfLatestToast());

        type(a, R.id.objectmsg_imei, imei);
        waitFor("the watch's relations", () -> LoveSdk.getLoveSdk().relationData != null
                && imei.equals(LoveSdk.getLoveSdk().relationData.imei));
        type(a, R.id.objectmsg_watchphone, "13800002222");
        type(a, R.id.objectmsg_phone, "13900001111");
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);
        // The checks run in a fixed order, so each fix brings the next message. An empty name
        // comes first, then Jo Jo refused with the person-name hint, then Kid, already the first
        // watch's child's name, refused with the name-check hint. With Tom the missing code is
        // reported.
        assertEquals(a.getString(R.string.addobject_name_hint), ShadowToast.getTextOfLatestToast());
        type(a, R.id.objectmsg_name, "Jo Jo");
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);
        assertEquals(a.getString(R.string.edit_hint_personname), ShadowToast.getTextOfLatestToast());
        type(a, R.id.objectmsg_name, "Kid");
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);
        assertEquals(a.getString(R.string.addobject_checkname_hint), ShadowToast.getTextOfLatestToast());

        type(a, R.id.objectmsg_name, "Tom");
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);
        assertEquals(a.getString(R.string.addobject_code_hint), ShadowToast.getTextOfLatestToast());

        // A wrong code passes the screen's checks but is refused by the server. Its message
        // becomes the toast, and no binding is made.
        type(a, R.id.ed_objectmsg_code, "000000");
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);
        waitFor("the server's answer", () -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        synchronized (BackEnd.state()) {
            assertTrue(BackEnd.state().watch(imei).bindings.isEmpty());
        }
    }

    @Test
    public void editsTheChildsProfileWithANewAvatar() {
        String imei = newImei();
        loginWithChild("V118", imei);
        ChildMessageActivity info = childInfo(0);
        // In the child-info screen the title's right button opens this same screen for editing,
        // prefilled with the child's data.
        click(info, com.teldalia.kt.R.id.ivTitleBtnRightButton);
        HandAddChildActivity a = startedActivity(HandAddChildActivity.class);
        assertEquals("Kid", text(a, R.id.objectmsg_name));

        // avatar: a picture from the gallery, cropped
        click(a, R.id.objectmsg_photo);
        byte[] jpeg = picture(136, 136, "jpg");
        // choosePhoto passes these JPEG bytes through the gallery pick and the crop. The server
        // must then hold exactly the same bytes.
        choosePhoto(a, jpeg);

        type(a, R.id.objectmsg_name, "Lily");
        type(a, R.id.objectmsg_height, "131");
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);

        waitFor("the profile saved", () -> a.getString(R.string.update_childsuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
        synchronized (BackEnd.state()) {
            State.Watch w = BackEnd.state().watch(imei);
            assertEquals("Lily", w.profile.get("name").getAsString());
            // Height is typed as text and compared as a float within 0.01.
            assertEquals(131f, w.profile.get("height").getAsFloat(), 0.01f);
            assertArrayEquals(jpeg, w.avatar);
        }
        // The new avatar also reaches the SDK's image map for the current wearer.
        assertNotNull(LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getCurrentWearer().getWearerId()));
    }

    /** The server keeps an empty birth date for the child: the parent opens the child's info and edits it, and the form shows today's date. */
    @Test
    public void editsAChildWhoseBirthDateIsEmpty() {
        String imei = newImei();
        State.Account acc = newAccount();
        childOf(acc, imei, "V118", "Kid");
        synchronized (BackEnd.state()) {
            // The dob is an empty string, not a missing property. The form then falls back to
            // today's date in yyyy-MM-dd.
            BackEnd.state().watch(imei).profile.addProperty("dob", "");
        }
        loginAs(acc);
        ChildMessageActivity info = childInfo(0);
        click(info, com.teldalia.kt.R.id.ivTitleBtnRightButton);
        HandAddChildActivity a = startedActivity(HandAddChildActivity.class);
        assertEquals("Kid", text(a, R.id.objectmsg_name));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(a, R.id.objectmsg_birthday));
    }

    /** Logged in with a first watch, the screen to add another by hand; the new watch imei is known to the server. */
    private HandAddChildActivity handAdd(String imei) {
        loginWithChild("V118", newImei());
        // The new watch exists on the backend but is bound to no account. The refusal test checks
        // it stays unbound.
        BackEnd.addWatch(imei, "V118", null);
        // The intent carries no extras, which opens the screen for adding rather than editing.
        return Robolectric.buildActivity(HandAddChildActivity.class, new Intent(app, HandAddChildActivity.class)).setup().get();
    }
}
