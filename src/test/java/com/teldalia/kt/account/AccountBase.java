/*
 * Gives the account tests their shared steps on top of AppTest: building the login screen, filling
 * and pressing it, and following a login to the main screen. loginToMain only waits until some
 * activity start has been queued, then hands MainActivity to startedIntent.
 */
package com.teldalia.kt.account;

import static org.robolectric.Shadows.shadowOf;

import backend.State;

import com.teldalia.kt.AppTest;
import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.loc.activity.LoginActivity;

import org.robolectric.Robolectric;

/** What the account tests share: the login screen and logging in up to the main screen. */
abstract class AccountBase extends AppTest {

    /**
     * Each call builds a new LoginActivity, which setup runs through create, start and resume.
     */
    protected LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Fills the login screen and presses its login button. */
    protected LoginActivity pressLogin(String name, String password) {
        LoginActivity a = loginScreen();
        type(a, com.teldalia.kt.R.id.login_editname, name);
        type(a, com.teldalia.kt.R.id.login_editpw, password);
        click(a, com.teldalia.kt.R.id.login_btn_login);
        return a;
    }

    /** Logs in through the login screen up to the main screen it opens. */
    protected void loginToMain(String name, String password) {
        login(name, password);
        // The wait only sees that some activity was started. Which one it was is left to
        // startedIntent.
        waitFor("the main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        startedIntent(MainActivity.class);
    }

    /** A new account (password "pass123") with a V118 watch, logged in up to the main screen. */
    protected State.Account loginWithWatchToMain() {
        // The empty lambda leaves the watch as accountWithWatch makes it.
        State.Account a = accountWithWatch("V118", w -> { });
        loginToMain(a.loginName, a.password);
        return a;
    }
}
