/*
 * Steps shared by the background tests. They create and log in an account with one watch, send the
 * screen in front to the background, and count the frames the mock server sent to a login, taken
 * from BackEnd.sent().
 */
package com.teldalia.kt.background;

import android.content.Intent;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.AppTest;
import com.teldalia.kt.loc.activity.GetMoreActivity3;

import org.robolectric.Robolectric;

/** Shared steps of the background tests: a logged-in account and what the server sent it. */
public abstract class BackgroundTest extends AppTest {

    /** A new account with one watch of this model, logged in; returns the login name. */
    protected String loginWithWatchAs(String productId) {
        // The empty configurer leaves the watch with the account helper's defaults.
        State.Account a = accountWithWatch(productId, w -> { });
        loginAs(a);
        return a.loginName;
    }

    /** The user leaves the app: the screen in front goes to the background. */
    protected void leaveTheApp() {
        // Any screen serves here; it is set up and then paused and stopped, which leaves the app
        // in the background.
        Robolectric.buildActivity(GetMoreActivity3.class, new Intent(app, GetMoreActivity3.class)).setup().pause().stop();
    }

    /** How many frames the server has sent to this login that begin with the text. */
    protected static int framesTo(String login, String start) {
        // Counts lines of the form "login: " followed by the start text. For login "user1" and
        // start "X", both "user1: X…" and "user1: XY…" count, because this is a prefix match.
        int n = 0;
        for (String line : BackEnd.sent()) {
            if (line.startsWith(login + ": " + start)) {
                n++;
            }
        }
        return n;
    }
}
