/*
 * Covers three password paths: the forgot-password screen reached from login, the change screen
 * reached from the mine menu, and the change screen's refusals. Codes that would go to a phone are
 * read with BackEnd.lastCode. Results are checked on the State.Account objects the back end keeps,
 * which the tests hold from before the change.
 */
package com.teldalia.kt.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.ChangePassWordActivity;
import com.teldalia.kt.loc.activity.ForgetPassWordActivity;
import com.teldalia.kt.loc.activity.LoginActivity;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AccountBase {

    /** The reset code goes to the account's phone; the new password is stored and login opens again. */
    @Test
    public void resetsAForgottenPassword() {
        String name = uniqueName("1383");
        State.Account a = account(name, "secret1");
        click(loginScreen(), R.id.login_btn_forgetpw);
        ForgetPassWordActivity f = startedActivity(ForgetPassWordActivity.class);
        type(f, R.id.ed_forgetpassword_name, name);
        click(f, R.id.tv_forgetpassword_next);
        // The name step gives way to the phone step only after the server answers, so the test
        // waits for the visibility switch rather than checking at once.
        waitFor("the second step", () -> f.findViewById(R.id.layout_forgetpass_phone).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, f.findViewById(R.id.layout_forgetpass_name).getVisibility());

        type(f, R.id.ed_forgetpassword_newpass, "newpass2");
        type(f, R.id.ed_forgetpassword_repass, "newpass2");
        type(f, R.id.ed_forgetpassword_code, BackEnd.lastCode(name));
        click(f, R.id.forgetpassword_btn_ok);
        waitForToast("password changed");
        // a is the account object held in the back-end state, so the new password shows here
        // without a fresh lookup.
        assertEquals("newpass2", a.password);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(f.isFinishing());
    }

    /** From the mine menu; the server stores the new password, the session ends and login opens. */
    @Test
    public void changesThePasswordAndLogsOut() {
        State.Account a = loginWithWatchToMain();
        clickMineRow(mine(), R.string.pwd_modify_tv);
        ChangePassWordActivity c = startedActivity(ChangePassWordActivity.class);
        type(c, R.id.old_password_Et, "pass123");
        type(c, R.id.new_password_Et, "newpass4");
        type(c, R.id.confirm_password_Et, "newpass4");
        click(c, R.id.change_password_tv);
        // The app starts the login screen after a change, and the wait ends at that start.
        waitFor("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        assertEquals("newpass4", a.password);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SocketManager.isConnected.get());
        // Ending the session sets the SDK's wearers to null and the stored password to an empty
        // string.
        assertNull(LoveSdk.getLoveSdk().getWearers());
        assertEquals("", Utils.getStringSharedPreferences(app, "password", SocketManager.loginMethod));
    }

    /** The form refuses an unchanged password itself; a wrong old password is refused by the server. */
    @Test
    public void changeRefusesAWrongOrUnchangedPassword() {
        String name = uniqueName("1384");
        State.Account a = account(name, "pass123");
        loginToMain(name, "pass123");
        // Built directly rather than from the menu. loginToMain has already left the socket
        // connected.
        ChangePassWordActivity c = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
        type(c, R.id.old_password_Et, "pass123");
        type(c, R.id.new_password_Et, "pass123");
        type(c, R.id.confirm_password_Et, "pass123");
        click(c, R.id.change_password_tv);
        // The form refuses an identical old and new password itself, with a string resource. The
        // server refuses the wrong old password with its own text below.
        waitForToast(app.getString(R.string.change_pass_oldnew));

        type(c, R.id.old_password_Et, "guess99");
        type(c, R.id.new_password_Et, "newpass4");
        type(c, R.id.confirm_password_Et, "newpass4");
        click(c, R.id.change_password_tv);
        waitForToast("wrong old password");
        assertEquals("pass123", a.password);
        // The refusal keeps the session connected and the screen open for another try.
        assertTrue(SocketManager.isConnected.get());
        assertFalse(c.isFinishing());
    }
}
