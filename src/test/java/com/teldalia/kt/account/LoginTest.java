/*
 * Drives LoginActivity against the back end. A right password connects and opens MainActivity. A
 * wrong password or an unknown name clears the password field with a toast. Empty fields are
 * refused before anything is sent. QQ sign-in is followed through the screen's own listener, or
 * through its refusal. SocketManager.isConnected and the next started activity or service show
 * what the screen did.
 */
package com.teldalia.kt.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.LoginActivity;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class LoginTest extends AccountBase {

    /** The login screen logs in, says so and opens the main screen. */
    @Test
    public void logsInWithAccountAndPassword() {
        String name = uniqueName("1380");
        account(name, "secret1");
        pressLogin(name, "secret1");
        waitFor("the main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(SocketManager.isConnected.get());
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("com.teldalia.kt.activity.MainActivity", main.getComponent().getClassName());
    }

    /** E108: the wrong password is cleared from its field, with its toast. */
    @Test
    public void wrongPasswordIsCleared() {
        String name = uniqueName("1381");
        account(name, "secret1");
        LoginActivity a = pressLogin(name, "wrong99");
        waitForToast(app.getString(R.string.login_pwd_err));
        assertEquals("", text(a, R.id.login_editpw));
        assertEquals(name, text(a, R.id.login_editname));
        assertFalse(SocketManager.isConnected.get());
    }

    /** E105 for a name the server does not know: the server's reason is shown. */
    @Test
    public void unknownAccountShowsTheServersReason() {
        String unknown = uniqueName("1382");
        LoginActivity a = pressLogin(unknown, "secret1");
        // This toast is the server's own message naming the account, not a string resource.
        waitForToast("account " + unknown + " not found");
        assertEquals("", text(a, R.id.login_editpw));
        assertFalse(SocketManager.isConnected.get());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreNotSent() {
        LoginActivity a = pressLogin("", "secret1");
        assertEquals(app.getString(R.string.login_name_hint), ShadowToast.getTextOfLatestToast());
        // With a name now given, the empty password is the field refused next.
        type(a, R.id.login_editname, "13800000000");
        type(a, R.id.login_editpw, "");
        click(a, R.id.login_btn_login);
        assertEquals(app.getString(R.string.login_pass_hint), ShadowToast.getTextOfLatestToast());
        // No service start means neither empty form got as far as sending.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The first QQ sign-in registers QQ_<open id> once, then logs in with it up to the main screen. */
    @Test
    public void thirdPartySignInRegistersOnceThenLogsIn() throws Exception {
        String openid = uniqueName("oq");
        LoginActivity a = loginScreen();
        // the OAuth host here refuses every sign-in, so the screen's QQ listener gets the open id from the test
        UMAuthListener qq = null;
        // Anonymous classes are named LoginActivity$1, $2 and so on. The loop tries them in turn
        // until it finds the one declared in LoginQQ, and Class.forName throws
        // ClassNotFoundException if it runs past the last one.
        for (int i = 1; qq == null; i++) {
            Class<?> c = Class.forName(LoginActivity.class.getName() + "$" + i);
            if (c.getEnclosingMethod() != null && c.getEnclosingMethod().getName().equals("LoginQQ")) {
                // The constructor of an anonymous class in an instance method takes the enclosing
                // instance, so screen a is passed as its one parameter.
                qq = (UMAuthListener) ReflectionHelpers.callConstructor(c, ClassParameter.from(LoginActivity.class, a));
            }
        }
        // onComplete gets a map whose uid is the open id, as a finished QQ sign-in would deliver
        // it.
        qq.onComplete(SHARE_MEDIA.QQ, 0, Collections.singletonMap("uid", openid));
        waitFor("the main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(SocketManager.isConnected.get());
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // The test expects the registered account QQ_ plus the open id to have source 3.
        assertEquals(3, BackEnd.state().account("QQ_" + openid).source);
        // No account exists under the bare open id, so the prefix is always part of the name.
        assertNull(BackEnd.state().account(openid));
    }

    /** QQ/WeChat sign-in; the OAuth host here refuses, and a missing app is named. */
    @Test
    public void thirdPartyLoginHandlesAFailedOrMissingSignIn() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a package named com.tencent.mobileqq makes QQ look present, so its button
        // gets as far as the refused sign-in. WeChat has no package, so its button is refused at
        // once.
        shadowOf(app.getPackageManager()).installPackage(qq);
        LoginActivity a = loginScreen();
        click(a, R.id.login_btn_qq);
        waitForToast(app.getString(R.string.auth_failed));
        click(a, R.id.login_btn_wx);
        assertEquals(app.getString(R.string.login_no_wx), ShadowToast.getTextOfLatestToast());
        assertNull("no login without a signed-in account", shadowOf(app).getNextStartedService());
        // The third-party row stays shown after both failures.
        assertTrue(a.findViewById(R.id.other_login_ll).isShown());
    }
}
