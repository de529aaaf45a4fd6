package com.teldalia.kt.watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.ChildMessageActivity;
import com.teldalia.kt.loc.activity.ObjectManagementActivity;
import com.teldalia.kt.loc.activity.ScanCodeAddActivity;
import com.teldalia.kt.res.RoundBGRelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My children listed, a child's info and device status, and a watch deleted. */
public class ChildrenTest extends WatchTest {

    @Test
    public void listsMyChildrenFromTheHomeScreen() {
        State.Account a = newAccount();
        childOf(a, newImei(), "V118", "Kid");
        childOf(a, newImei(), "T1601", "Ann");
        loginAs(a);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clearStarted();

        home(main).findViewById(com.teldalia.kt.R.id.ivTitleBtnLeftButton).performClick();
        ObjectManagementActivity list = startedActivity(ObjectManagementActivity.class);
        ListView rows = list.findViewById(R.id.object_list);
        waitFor("the list", () -> rows.getAdapter().getCount() == 2 && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Kid", text(row(rows, 0), R.id.object_item_name));
        assertEquals("Ann", text(row(rows, 1), R.id.object_item_name));

        rows.performItemClick(null, 1, 0);
        Intent info = shadowOf(list).getNextStartedActivity();
        assertEquals(ChildMessageActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(1, info.getIntExtra("position", -1));

        click(list, com.teldalia.kt.R.id.ivTitleBtnRightButton);
        assertEquals(ScanCodeAddActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsAChildsInfoAndTheWatchsStatus() {
        String imei = newImei();
        State.Account a = newAccount();
        childOf(a, imei, "V118", "Kid");
        synchronized (BackEnd.state()) {
            State.Watch w = BackEnd.state().watch(imei);
            w.avatar = picture(77, 77, "png");
            w.avatarLut = "1";
            w.power = 62;
        }
        loginAs(a);
        waitFor("the avatar", () -> LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getCurrentWearer().getWearerId()) != null);

        ChildMessageActivity c = childInfo(0);
        assertEquals("Kid", text(c, R.id.objectmsg_name));
        assertEquals(imei, text(c, R.id.objectmsg_imei));
        assertEquals("2015-03-07", text(c, R.id.objectmsg_birthday));
        assertEquals("Father", text(c, R.id.objectmsg_relation));
        assertEquals(a.phone, text(c, R.id.objectmsg_phone));
        assertEquals("62%", text(c, R.id.objectmsg_battery_num));
        assertEquals(77, ((RoundBGRelativeLayout) c.findViewById(R.id.objectmsg_photo)).getBackground().getIntrinsicWidth());

        // the watch reports a lower battery
        synchronized (BackEnd.state()) {
            BackEnd.state().watch(imei).power = 18;
        }
        BackEnd.moveWatch(imei, 39.9, 116.4);
        waitFor("the new battery level", () -> "18%".equals(text(c, R.id.objectmsg_battery_num)));
    }

    /** Back on the list after the only watch was unbound elsewhere: the query's empty answer closes the waiting dialog. */
    @Test
    public void anEmptyAnswerClosesTheWaitingDialog() {
        State.Account a = newAccount();
        String imei = newImei();
        childOf(a, imei, "V118", "Kid");
        loginAs(a);
        ActivityController<ObjectManagementActivity> c = Robolectric.buildActivity(ObjectManagementActivity.class).setup();
        waitFor("the list", () -> !ShadowDialog.getLatestDialog().isShowing());
        c.pause().stop();
        synchronized (BackEnd.state()) {
            BackEnd.state().watch(imei).bindings.clear();
        }

        c.restart().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("the dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deletesAWatchAndTheNextBecomesCurrent() {
        State.Account a = newAccount();
        String gone = newImei();
        String kept = newImei();
        childOf(a, gone, "V118", "Kid");
        childOf(a, kept, "T1601", "Ann");
        loginAs(a);

        ChildMessageActivity c = childInfo(0);
        assertEquals(gone, text(c, R.id.objectmsg_imei));
        click(c, R.id.objectmsg_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_markerdrag_ok).performClick();

        waitFor("deleted", () -> c.getString(R.string.deleted_childsuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(c.isFinishing());
        assertTrue(shadowOf(c).getResultIntent().getBooleanExtra("isDeleted", false));
        assertEquals(1, LoveSdk.getLoveSdk().getWearers().size());
        assertEquals(kept, LoveSdk.getLoveSdk().getCurrentWearer().imei);
        synchronized (BackEnd.state()) {
            assertNull(BackEnd.state().watch(gone).binding(a.uuid));
            assertNotNull(BackEnd.state().watch(kept).binding(a.uuid));
        }
    }
}
