package com.teldalia.kt.watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.ChildMessageActivity;
import com.teldalia.kt.loc.activity.HandAddChildActivity;
import com.teldalia.kt.loc.activity.RelationShipActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HandAddChildTest extends WatchTest {

    @Test
    public void addsAWatchByHandWithTheCodeTheWatchShows() {
        loginWithChild("V118", newImei());
        String imei = newImei();
        BackEnd.addWatch(imei, "V118", null);

        HandAddChildActivity a = Robolectric.buildActivity(HandAddChildActivity.class,
                new Intent(app, HandAddChildActivity.class)).setup().get();
        ((EditText) a.findViewById(R.id.objectmsg_imei)).setText(imei);
        waitFor("the watch's relations", () -> LoveSdk.getLoveSdk().relationData != null
                && imei.equals(LoveSdk.getLoveSdk().relationData.imei));

        // the watch shows a code, the parent types it in
        click(a, R.id.objectmsg_code);
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_markerdrag_ok).performClick();
        waitFor("the code", () -> a.getString(R.string.getcode_success).equals(ShadowToast.getTextOfLatestToast()));
        State.Watch w = BackEnd.state().watch(imei);
        assertEquals(w.mobile, ((EditText) a.findViewById(R.id.objectmsg_watchphone)).getText().toString());

        // relation: the second picture, "dad"'s name as the list gives it
        click(a, R.id.objectmsg_relation);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RelationShipActivity.class.getName(), pick.intent.getComponent().getClassName());
        RelationShipActivity r = Robolectric.buildActivity(RelationShipActivity.class, pick.intent).setup().get();
        GridView grid = r.findViewById(R.id.reletion_gridview);
        grid.performItemClick(null, 1, 0);
        String relation = ((TextView) r.findViewById(R.id.add_name)).getText().toString();
        click(r, com.teldalia.kt.R.id.ivTitleBtnRightText);
        assertTrue(r.isFinishing());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        assertEquals(relation, ((TextView) a.findViewById(R.id.objectmsg_relation)).getText().toString());

        ((EditText) a.findViewById(R.id.objectmsg_name)).setText("Tom");
        ((EditText) a.findViewById(R.id.objectmsg_phone)).setText("13900001111");
        ((EditText) a.findViewById(R.id.ed_objectmsg_code)).setText(BackEnd.lastCode(imei));
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);

        waitFor("the watch added", () -> a.getString(R.string.add_childsuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
        synchronized (BackEnd.state()) {
            assertEquals("Tom", w.profile.get("name").getAsString());
            State.Binding b = w.binding(BackEnd.state().account(LoveSdk.getLoveSdk().getLoginName()).uuid);
            assertEquals(relation, b.fields.get("relationshipName").getAsString());
            assertEquals(1, b.fields.get("relationshipPic").getAsInt());
        }
    }

    @Test
    public void refusesAnAddWithoutImeiNameOrTheWatchsCode() {
        loginWithChild("V118", newImei());
        String imei = newImei();
        BackEnd.addWatch(imei, "V118", null);
        HandAddChildActivity a = Robolectric.buildActivity(HandAddChildActivity.class,
                new Intent(app, HandAddChildActivity.class)).setup().get();

        click(a, R.id.objectmsg_code);
        assertEquals(a.getString(R.string.addobject_imei_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.objectmsg_imei)).setText(imei);
        waitFor("the watch's relations", () -> LoveSdk.getLoveSdk().relationData != null
                && imei.equals(LoveSdk.getLoveSdk().relationData.imei));
        ((EditText) a.findViewById(R.id.objectmsg_watchphone)).setText("13800002222");
        ((EditText) a.findViewById(R.id.objectmsg_phone)).setText("13900001111");
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);
        assertEquals(a.getString(R.string.addobject_name_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.objectmsg_name)).setText("Tom");
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);
        assertEquals(a.getString(R.string.addobject_code_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.ed_objectmsg_code)).setText("000000");
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);
        waitFor("the server's answer", () -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        synchronized (BackEnd.state()) {
            assertTrue(BackEnd.state().watch(imei).bindings.isEmpty());
        }
    }

    @Test
    public void editsTheChildsProfileWithANewAvatar() throws Exception {
        String imei = newImei();
        loginWithChild("V118", imei);
        ChildMessageActivity info = Robolectric.buildActivity(ChildMessageActivity.class,
                new Intent(app, ChildMessageActivity.class).putExtra("position", 0)).setup().get();
        click(info, com.teldalia.kt.R.id.ivTitleBtnRightButton);
        HandAddChildActivity a = startedActivity(HandAddChildActivity.class);
        assertEquals("Kid", ((EditText) a.findViewById(R.id.objectmsg_name)).getText().toString());

        // avatar: a picture from the gallery, cropped
        click(a, R.id.objectmsg_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.sid_location).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] jpeg = picture(136, 136, "jpg");
        new File(out.getPath()).getParentFile().mkdirs();
        Files.write(new File(out.getPath()).toPath(), jpeg);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent(out.toString()).putExtras(new Bundle()));

        ((EditText) a.findViewById(R.id.objectmsg_name)).setText("Lily");
        ((EditText) a.findViewById(R.id.objectmsg_height)).setText("131");
        click(a, com.teldalia.kt.R.id.ivTitleBtnRightText);

        waitFor("the profile saved", () -> a.getString(R.string.update_childsuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
        synchronized (BackEnd.state()) {
            State.Watch w = BackEnd.state().watch(imei);
            assertEquals("Lily", w.profile.get("name").getAsString());
            assertEquals(131f, w.profile.get("height").getAsFloat(), 0.01f);
            assertArrayEquals(jpeg, w.avatar);
        }
        assertNotNull(LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getCurrentWearer().getWearerId()));
    }
}
