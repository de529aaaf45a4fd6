/*
 * Tests MyMessageActivity against the account the back end keeps. It covers showing the profile,
 * editing and saving it, refusing a bad e-mail, changing the phone number through
 * AmendPhoneNumActivity, and a request answered after the screen is gone. Account fields are set
 * while holding the monitor of BackEnd.state(). openProfile fills a one-element array, so a test
 * gets the account back along with the screen.
 */
package com.teldalia.kt.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.AmendPhoneNumActivity;
import com.teldalia.kt.loc.activity.MyMessageActivity;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AccountBase {

    /** Logs in, sets the profile the server keeps, and opens it from the mine menu, filled. */
    private MyMessageActivity openProfile(State.Account[] account) {
        State.Account a = loginWithWatchToMain();
        // Both fields change while the state's monitor is held, so code that locks the same state
        // sees them together.
        synchronized (BackEnd.state()) {
            a.name = "Mum";
            a.email = "mum@mail.test";
        }
        account[0] = a;
        clickMineRow(mine(), R.string.per_information_tv);
        MyMessageActivity m = startedActivity(MyMessageActivity.class);
        // The name field fills only when the server's answer arrives, so reading Mum there marks
        // the load as done.
        waitFor("the profile", () -> text(m, R.id.ed_mymessage_name).equals("Mum"));
        return m;
    }

    /** The profile is shown; the title button switches to editing, then saves. */
    @Test
    public void showsAndEditsTheProfile() {
        State.Account[] a = new State.Account[1];
        MyMessageActivity m = openProfile(a);
        assertEquals("mum@mail.test", text(m, R.id.ed_mymessage_email));
        assertEquals(a[0].phone, text(m, R.id.ed_mymessage_phone));
        assertEquals(a[0].loginName, text(m, R.id.ed_mymessage_username));
        // Fields start read-only. The first title-button press makes them editable and turns its
        // text to Save, and the second press saves.
        assertFalse(m.findViewById(R.id.ed_mymessage_name).isEnabled());

        click(m, R.id.ivTitleBtnRightText);
        assertTrue(m.findViewById(R.id.ed_mymessage_name).isEnabled());
        assertEquals(app.getString(R.string.btn_save), text(m, R.id.ivTitleBtnRightText));
        type(m, R.id.ed_mymessage_name, "Mother");
        type(m, R.id.ed_mymessage_email, "mother@mail.test");
        click(m, R.id.ivTitleBtnRightText);
        waitForToast("saved");
        assertTrue(m.isFinishing());
        assertEquals("Mother", a[0].name);
        assertEquals("mother@mail.test", a[0].email);
    }

    /** The profile left before the server answers gets no answer (and does not fail on it). */
    @Test
    public void aProfileLeftBeforeTheAnswerGetsNone() {
        State.Account a = loginWithWatchToMain();
        synchronized (BackEnd.state()) {
            a.name = "Mum";
        }
        clickMineRow(mine(), R.string.per_information_tv);
        CountDownLatch left = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        // the request waits until the screen is gone
        ShadowPausedAsyncTask.overrideExecutor(r -> AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            r.run();
            answered.countDown();
        }));
        // setup starts the profile request under the holding executor. The override is cleared
        // right after, so only the tasks started during setup are held.
        ActivityController<MyMessageActivity> m = Robolectric.buildActivity(MyMessageActivity.class, startedIntent(MyMessageActivity.class)).setup();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The screen is paused, stopped and destroyed before left is released, so the answer comes
        // for an activity that is already destroyed.
        m.pause().stop().destroy();
        left.countDown();
        waitFor("the answer", () -> answered.getCount() == 0);
        // idle runs whatever the task posted back to the main thread. The empty name field shows
        // the late answer was not applied.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(m.get(), R.id.ed_mymessage_name));
    }

    @Test
    public void profileRefusesAnInvalidEmail() {
        State.Account[] a = new State.Account[1];
        MyMessageActivity m = openProfile(a);
        click(m, R.id.ivTitleBtnRightText);
        type(m, R.id.ed_mymessage_email, "mother-at-home");
        click(m, R.id.ivTitleBtnRightText);
        assertEquals(app.getString(R.string.edit_hint_email), ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        assertEquals("mum@mail.test", a[0].email);
    }

    /** From the profile's phone row; the code goes to the new number, which the profile then shows. */
    @Test
    public void changesThePhoneNumber() {
        State.Account[] a = new State.Account[1];
        MyMessageActivity m = openProfile(a);
        String old = a[0].phone;
        click(m, R.id.rl_mymessage_phone);
        // The request Intent is kept so the amend screen's result can later be delivered back to
        // the profile.
        Intent toAmend = shadowOf(m).peekNextStartedActivityForResult().intent;
        AmendPhoneNumActivity p = startedActivity(AmendPhoneNumActivity.class);
        assertEquals(old, text(p, R.id.ed_amendphone_oldnum));

        click(p, R.id.amendphone_btn_code);
        // Asking for a code with no new number is refused with a hint toast.
        assertEquals(app.getString(R.string.amend_phonenum_hint2), ShadowToast.getTextOfLatestToast());
        String neu = uniqueName("1375");
        type(p, R.id.ed_amendphone_newnum, neu);
        click(p, R.id.amendphone_btn_code);
        waitForToast("verification code sent");
        type(p, R.id.ed_amendphone_code, BackEnd.lastCode(neu));
        click(p, R.id.amendphone_btn_ok);
        waitForToast("number changed");
        assertTrue(p.isFinishing());
        assertEquals(neu, a[0].phone);

        // The amend screen's result code and Intent are handed to the profile, and then the
        // profile shows the new number.
        shadowOf(m).receiveResult(toAmend, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals(neu, text(m, R.id.ed_mymessage_phone));
    }
}
