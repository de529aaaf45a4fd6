package com.teldalia.kt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.State;

import com.teldalia.kt.AppTest;
import com.teldalia.kt.activity.MyActivity;
import com.teldalia.kt.loc.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the account tests share: typing into a screen's fields and waiting for a toast. */
abstract class AccountBase extends AppTest {

    protected static void type(Activity a, int id, String text) {
        EditText e = (EditText) a.findViewById(id);
        assertTrue("no field " + a.getResources().getResourceEntryName(id), e != null);
        e.setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected void waitForToast(final String text) {
        waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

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

    /** Logs in through the login screen up to the main screen it opens; returns that screen's intent. */
    protected Intent loginToMain(String name, String password) {
        login(name, password);
        waitFor("the main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("com.teldalia.kt.activity.MainActivity", main.getComponent().getClassName());
        return main;
    }

    /** A new account (password "pass123") with a V118 watch, logged in up to the main screen. */
    protected State.Account loginWithWatchToMain() {
        String name = uniqueName("1390");
        State.Account a = account(name, "pass123");
        watchOf(a, String.valueOf(860000000000000L + Math.abs(name.hashCode()) % 100000000000L), "V118", "Kid");
        loginToMain(name, "pass123");
        return a;
    }

    /** The mine menu, as its tab shows it. */
    protected MyActivity mineMenu() {
        return Robolectric.buildActivity(MyActivity.class, new Intent(app, MyActivity.class)).setup().get();
    }

    /** Clicks the row of the mine menu that shows this label. */
    protected static void clickRow(MyActivity a, int label) {
        ListView list = (ListView) a.findViewById(com.teldalia.kt.R.id.my_list);
        ListAdapter adapter = list.getAdapter();
        String want = a.getString(label);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (want.equals(((TextView) row.findViewById(com.teldalia.kt.R.id.getmore2_item_name)).getText().toString())
                    || want.equals(((TextView) row.findViewById(com.teldalia.kt.R.id.getmore2_item_name22)).getText().toString())) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + want + " in the mine menu");
    }
}
