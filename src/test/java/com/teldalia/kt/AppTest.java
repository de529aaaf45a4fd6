/*
 * Tests write accounts and watches straight into BackEnd's shared State, log in through the real
 * login screen and then drive the app. waitFor is the common loop: it advances the main looper in
 * step with the wall clock, plays out the services the app started or stopped, and polls a
 * condition. The other helpers read and tap views, lists, dialogs and toasts, or feed the phone's
 * location, network, Bluetooth scans and pictures. tearDownApp ends the socket, destroys the
 * services and waits for the socket thread to finish. It then resets the app's static state so the
 * next test starts as a fresh process would.
 */
package com.teldalia.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;
import backend.State;

import com.amap.api.maps.model.LatLng;
import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.activity.MyActivity;
import com.teldalia.kt.fragment.HomeFragment1;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.LoginActivity;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.utils.BleUtils;
import com.teldalia.kt.utils.LocationMobileAMapUtil;
import com.umeng.message.PushAgent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests: the app under Robolectric against the back-end stand-in. The host part
 * that Robolectric leaves out is done here: services the app starts are created and started.
 * The steps the tests share (a logged-in watch, the screens' lists, dialogs, toasts, the
 * phone's position, network and Bluetooth) are here too.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected Application app;
    /**
     * Services this test has created, keyed by their class name, so a second start reaches the
     * running instance; insertion order is the order in which they were created.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // Sends the app's Log output to standard out.
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** Ends the session; what the app keeps per process is set back as a new process has it. */
    @After
    public void tearDownApp() {
        // The socket is ended before the services are destroyed and before the session is cleared,
        // so the socket loop can stop while the session it uses still exists.
        LoveSdk.endSocket(app);
        for (ServiceController<? extends Service> s : services.values()) {
            s.destroy();
        }
        services.clear();
        // the session's socket loop ends before the next test: one still running would take the next
        // SocketManager's running flag for its own and keep AsyncTask's serial executor from its loop
        long end = System.currentTimeMillis() + 20000;
        // Polls every 20 ms and fails the test if the loop is still running after 20 s.
        while (!socketLoopEnded()) {
            assertTrue("the socket loop does not end", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Resets the singleton's session, flags and model map, the push tags, the service's flag,
        // the connection flag and the static location fields to their start values.
        LoveSdk.getLoveSdk().clearSession();
        LoveSdk.getLoveSdk().alertEnabledFlag = false;
        LoveSdk.getLoveSdk().deviceModelMap.clear();
        LoveSdk.getLoveSdk().notifyEnabled = true;
        PushAgent.getInstance(app).getTagManager().update(null);
        LoveAroundService.isActivityPager = false;
        SocketManager.isConnected.set(false);
        ReflectionHelpers.setStaticField(LocationMobileAMapUtil.class, "latLng", new LatLng(0, 0));
        ReflectionHelpers.setStaticField(LocationMobileAMapUtil.class, "address", "");
    }

    /**
     * A new login name, unique in this run: the prefix and seven digits from the back end's id
     * counter, which every test sandbox shares (a counter of this class would start again in each).
     */
    protected static String uniqueName(String prefix) {
        // The id is parsed as a number and padded to seven digits, so an id of "42" gives prefix
        // "1390" the name "13900000042".
        return prefix + String.format("%07d", Long.parseLong(BackEnd.state().newId()));
    }

    /** An account on the back end, as registering leaves it. */
    protected static State.Account account(String loginName, String password) {
        State s = BackEnd.state();
        // The server reads this same State object, so every change to it is made while holding its
        // lock.
        synchronized (s) {
            State.Account a = new State.Account();
            a.loginName = loginName;
            a.password = password;
            a.uuid = "u" + loginName;
            a.phone = loginName;
            s.accounts.put(loginName, a);
            return a;
        }
    }

    /** A watch bound to the account on the back end (first binding is the admin), as binding leaves it. */
    protected static String watchOf(State.Account a, String imei, String productId, String childName) {
        // Registers the watch with the server first; watchOrNew then returns that entry, or
        // creates one.
        BackEnd.addWatch(imei, productId, null);
        State s = BackEnd.state();
        synchronized (s) {
            State.Watch w = s.watchOrNew(imei);
            State.Binding b = new State.Binding();
            b.wearerId = s.newId();
            b.uuid = a.uuid;
            // The first binding on a watch gets isAdmin 1 and every later binding gets 0.
            b.isAdmin = w.bindings.isEmpty() ? 1 : 0;
            b.fields.addProperty("relationship", 0);
            w.profile.addProperty("name", childName);
            w.bindings.add(b);
            // The new wearer id comes from the same counter that uniqueName uses.
            return b.wearerId;
        }
    }

    /** The IMEI the tests give the watch of this login name (one of uniqueName): 86 and the name's number, so no two names share one. */
    protected static String imeiOf(String loginName) {
        // Takes the last seven characters of the name as a number, so "13900000042" gives "86"
        // followed by "0000000000042", 15 digits in all.
        return String.format("86%013d", Long.parseLong(loginName.substring(loginName.length() - 7)));
    }

    /** A new account (password "pass123") with the watch imeiOf(its name) of the model, the child "Kid", set up as given on the back end. */
    protected static State.Account accountWithWatch(String productId, Consumer<State.Watch> setUp) {
        State.Account a = account(uniqueName("1390"), "pass123");
        String imei = imeiOf(a.loginName);
        watchOf(a, imei, productId, "Kid");
        synchronized (BackEnd.state()) {
            // setUp runs under the state's lock, so it can change the watch while the server
            // cannot see a half-finished update.
            setUp.accept(BackEnd.state().watch(imei));
        }
        return a;
    }

    /** A new account with one watch of the model, set up as given on the back end first, logged in; returns the watch's IMEI. */
    protected String loginWith(String productId, Consumer<State.Watch> setUp) {
        State.Account a = accountWithWatch(productId, setUp);
        loginAs(a);
        return imeiOf(a.loginName);
    }

    /** A new account with one watch of the model, logged in; returns the watch's IMEI. */
    protected String loginWithWatch(String productId) {
        return loginWith(productId, w -> { });
    }

    /** A new account with one watch of this model and software version, logged in; returns the IMEI. */
    protected String loginWithWatch(String productId, String sVer) {
        return loginWith(productId, w -> w.sVer = sVer);
    }

    /** Logs the account in and waits until its watches are loaded. */
    protected void loginAs(State.Account a) {
        login(a.loginName, a.password);
        // Waits for the login's wearer list to load; without this wait, tests would read a null
        // current wearer.
        waitFor("the watch", () -> LoveSdk.getLoveSdk().getCurrentWearer() != null);
    }

    /** Starts and stops the services the app asked for, as the system would: a running one gets the new start. */
    @SuppressWarnings("unchecked")
    protected void runStartedServices() {
        Intent i;
        // Services are torn down first: those stopped through stopService, then those that stopped
        // themselves. A service stopped and then started again in the same pass is therefore built
        // afresh.
        while ((i = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
            if (s != null) {
                s.destroy();
            }
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> s = it.next();
            if (shadowOf(s.get()).isStoppedBySelf()) {
                it.remove();
                s.destroy();
            }
        }
        // A start for a running service only delivers the new intent to onStartCommand; otherwise
        // the service is built from its class name, created and recorded.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            try {
                if (s == null) {
                    s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
                    services.put(name, s);
                }
                s.withIntent(i).startCommand(0, 0);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper, its clock going with real time, and started services until the condition holds (20 s at most). */
    protected void waitFor(String what, Callable<Boolean> condition) {
        // The deadline is 20 s of real time; last marks how far the main looper's clock has
        // already been moved.
        long end = System.currentTimeMillis() + 20000;
        long last = System.currentTimeMillis();
        try {
            while (true) {
                long now = System.currentTimeMillis();
                // Moves the looper's clock by the real time that has passed since the previous
                // pass, so delayed tasks the app posted fire as they would on a device.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
                runStartedServices();
                // The condition is checked only after the looper and the services have run, so one
                // pass can both produce a result and see it.
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // A timeout keeps its own message; any other exception thrown by the condition is
            // wrapped in IllegalStateException.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the app's socket loops have ended: no thread runs SocketManager.loop any more. */
    protected boolean socketLoopEnded() {
        // Searches every live thread's stack for a frame in SocketManager.loop, so a thread that
        // is only blocked inside the loop still counts as running.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(SocketManager.class.getName()) && e.getMethodName().equals("loop")) {
                    return false;
                }
            }
        }
        return true;
    }

    protected void waitForToast(final String text) {
        waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in through the login screen; returns once the socket is logged in and the screen, done, is gone. */
    protected void login(String loginName, String password) {
        // setup takes the screen through create, start and resume, so its views can be filled and
        // clicked.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        ((EditText) a.findViewById(R.id.login_editname)).setText(loginName);
        ((EditText) a.findViewById(R.id.login_editpw)).setText(password);
        a.findViewById(R.id.login_btn_login).performClick();
        // Both must hold: the socket reports it is connected and the login screen has closed
        // itself.
        waitFor("login", () -> SocketManager.isConnected.get() && a.isFinishing());
        // The controller is taken through its remaining lifecycle so that no login screen is left
        // alive into the test.
        c.pause().stop().destroy();
    }

    /** Drops what the app keeps of the watches and asks the server again, as a new login does. */
    protected void reloadFromServer() {
        // Clearing trackerData first means the wait below is met only by a new answer from the
        // server, not by data loaded earlier.
        LoveSdk.getLoveSdk().trackerData = null;
        SocketManager.addWearerQueryPkg();
        waitFor("the watches from the server", () -> LoveSdk.getLoveSdk().trackerData != null);
    }

    /** A setting the server keeps for the watch as a WearerPara (null while unset). */
    protected static String serverSet(String imei, String key) {
        synchronized (BackEnd.state()) {
            // Reads the watch's stored setting under the state's lock; the watch must already
            // exist on the server.
            return BackEnd.state().watch(imei).sets.get(key);
        }
    }

    /** The Intent of the activity the app started last, which is of the type. */
    protected Intent startedIntent(Class<? extends Activity> type) {
        // Takes one intent from the shadow's queue of started activities, so each call uses up one
        // entry, and asserts the intent is for the given type.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertTrue("no activity started", i != null);
        assertTrue("started " + i.getComponent(), i.getComponent().getClassName().equals(type.getName()));
        return i;
    }

    /** The activity the app started last, created and shown. */
    protected <T extends Activity> T startedActivity(Class<T> type) {
        return Robolectric.buildActivity(type, startedIntent(type)).setup().get();
    }

    /** Waits until the app starts an activity of the type (others it starts meanwhile are passed over); returns its Intent. */
    protected Intent waitForStartedIntent(final Class<? extends Activity> type) {
        // The one-element array lets the lambda hand its result back, since a lambda cannot assign
        // a captured local variable.
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent i;
            // Drains the queue on each poll and drops intents of other types, stopping at the
            // first match.
            while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** As waitForStartedIntent, the activity created and shown. */
    protected <T extends Activity> T waitForStarted(Class<T> type) {
        return Robolectric.buildActivity(type, waitForStartedIntent(type)).setup().get();
    }

    /** The screen of the type as the app opens it for a watch: the watch's IMEI in the "imei" extra. */
    protected <T extends Activity> ActivityController<T> openFor(Class<T> type, String imei) {
        // The controller is returned after setup, so the test can continue the screen's lifecycle
        // itself.
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra("imei", imei)).setup();
    }

    /** Forgets the activities started so far. */
    protected void clearStarted() {
        // Empties the started-activity queue, so the next startedIntent sees only activities
        // started after this call.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drained
        }
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // A missing id fails with the id number, not with a NullPointerException.
        if (v == null) {
            throw new AssertionError("no view " + id);
        }
        v.performClick();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static void type(View v, int id, String text) {
        EditText e = (EditText) v.findViewById(id);
        // The failure message gives the resource name of the id.
        assertTrue("no field " + v.getResources().getResourceEntryName(id), e != null);
        e.setText(text);
    }

    protected static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    /** Whether the image view shows this drawable. */
    protected static boolean shows(ImageView v, int drawableId) {
        // Two drawables loaded from the same resource share one ConstantState, so comparing the
        // states tells whether the view shows that resource.
        return v.getDrawable() != null
                && v.getDrawable().getConstantState() == v.getContext().getDrawable(drawableId).getConstantState();
    }

    /** A finger put down on the view at the first point {x, y}, moved through the next ones and lifted at the last; one point is a tap. */
    protected static void touch(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        // The events are timed 25 ms per array index: touch(v, 10, 20, 30, 40) puts the finger
        // down at (10, 20) at time t, moves it to (30, 40) at t+50 and lifts it there at t+100.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 25, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        // With a single point no move is sent, and the finger lifts at t+50 where it went down.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 25, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** The row at this position, as the list's adapter makes it. */
    protected static View row(AdapterView<?> list, int i) {
        // The adapter builds a new view each time, not the one currently on screen.
        return list.getAdapter().getView(i, null, list);
    }

    /** The position of the row whose text view shows this text, or -1. */
    protected static int position(AdapterView<?> list, int textId, String text) {
        if (list.getAdapter() == null) {
            return -1;
        }
        // Rows are built and compared one by one; rows without the text view are skipped, and the
        // shown text is trimmed before it is compared.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(textId) != null && text.equals(text(row, textId).trim())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a row, as the user does, with its view as the list shows it. */
    protected static void click(AdapterView<?> list, int i) {
        // Lays out the list's children, so the row at i can be found among the views that are
        // shown.
        shadowOf(list).populateItems();
        // Child indexes count from the first visible row. If row i is not laid out, the adapter's
        // view for it is used instead.
        View v = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(v != null ? v : row(list, i), i, list.getAdapter().getItemId(i));
    }

    /** Taps the row whose text view shows this text. */
    protected static void clickRow(AdapterView<?> list, int textId, String text) {
        int i = position(list, textId, text);
        assertTrue("no row " + text, i >= 0);
        click(list, i);
    }

    /** Whether a settings list (GetMore3 and its category screens) has a row bearing this label. */
    protected static boolean hasRow(Activity a, int listId, int labelId) {
        // The label is looked up as a string resource and matched against the name view of each
        // settings row.
        return position((AdapterView<?>) a.findViewById(listId), R.id.getmore3_item_name, a.getString(labelId)) >= 0;
    }

    /** The row of a settings list bearing this label, as the list shows it now. */
    protected static View row(Activity a, int listId, int labelId) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
        int i = position(list, R.id.getmore3_item_name, a.getString(labelId));
        assertTrue("no row " + a.getString(labelId), i >= 0);
        return row(list, i);
    }

    /** Taps the row of a settings list bearing this label. */
    protected static void clickRow(Activity a, int listId, int labelId) {
        clickRow((AdapterView<?>) a.findViewById(listId), R.id.getmore3_item_name, a.getString(labelId));
    }

    /** Taps the row bearing this label in a settings list (of the screen menu, in its list view listId); returns the screen the row opened, created and shown. */
    protected <T extends Activity> ActivityController<T> openFromList(Class<? extends Activity> menu, int listId, int labelId, Class<T> screen) {
        // The menu screen is built fresh and left open; only the screen the click started is
        // returned.
        clickRow(Robolectric.buildActivity(menu).setup().get(), listId, labelId);
        return Robolectric.buildActivity(screen, startedIntent(screen)).setup();
    }

    /** Presses the screen's save (the title bar's right text), waits until the screen closes on the answer, and checks the toast it leaves. */
    protected void save(Activity a, int toastId) {
        click(a, R.id.ivTitleBtnRightText);
        // The screen closes only once the server has answered, so waiting for it to finish also
        // waits for the answer.
        waitFor("the answer to the save", a::isFinishing);
        assertEquals(a.getString(toastId), ShadowToast.getTextOfLatestToast());
    }

    /** The home tab's screen (HomeFragment1) of the main screen. */
    protected static View home(MainActivity main) {
        // Searches the support fragment manager's fragments and fails if there is no HomeFragment1
        // among them.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment1) {
                return f.getView();
            }
        }
        throw new AssertionError("no home fragment");
    }

    /** Taps the home grid's tile bearing this label, once the grid shows it. */
    protected void clickTile(MainActivity main, int label) {
        final GridView grid = (GridView) home(main).findViewById(R.id.gridview);
        final String want = app.getString(label);
        // The tiles can appear only after data arrives, so the grid is polled until the label
        // shows, and only then clicked.
        waitFor("the tile " + want, () -> position(grid, R.id.title, want) >= 0);
        click(grid, position(grid, R.id.title, want));
    }

    /** The mine menu, as its tab opens it. */
    protected MyActivity mine() {
        // Built directly with an intent for MyActivity, not through a tab.
        return Robolectric.buildActivity(MyActivity.class, new Intent(app, MyActivity.class)).setup().get();
    }

    /** The position of the mine menu's row bearing this label. */
    protected static int mineRow(MyActivity mine, int label) {
        ListView rows = (ListView) mine.findViewById(R.id.my_list);
        String want = mine.getString(label);
        // A mine-menu row can carry its label in either of two text views, so the second one is
        // tried when the first has no match.
        int i = position(rows, R.id.getmore2_item_name, want);
        if (i < 0) {
            i = position(rows, R.id.getmore2_item_name22, want);
        }
        assertTrue("no row " + want + " in the mine menu", i >= 0);
        return i;
    }

    /** Taps the mine menu's row bearing this label. */
    protected static void clickMineRow(MyActivity mine, int label) {
        click((ListView) mine.findViewById(R.id.my_list), mineRow(mine, label));
    }

    /** Whether the app shows a dialog (its progress dialog, say) now. */
    protected static boolean dialogShown() {
        // Only the latest dialog is checked; one that has been created but dismissed counts as not
        // shown.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** The text of a view of the dialog shown last, or null when none shows. */
    protected static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, when it is hidden, or when it lacks the view.
        if (d == null || !d.isShowing() || d.findViewById(id) == null) {
            return null;
        }
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Sets the time picker the app has just shown and confirms it. */
    protected static void pickTime(int hour, int minute) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The app can show either its own TimePickerDialog or the platform's, and both are
        // AlertDialogs, so they share the positive button.
        if (d instanceof com.teldalia.kt.res.TimePickerDialog) {
            ((com.teldalia.kt.res.TimePickerDialog) d).updateTime(hour, minute);
        } else {
            ((android.app.TimePickerDialog) d).updateTime(hour, minute);
        }
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper until idle, so the work posted by the button click is done before
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the picture dialog the app shows: a picture from the gallery, cropped by the system's crop screen into the file the app names. */
    protected static void choosePhoto(Activity a, byte[] jpeg) {
        // Tapping this dialog view makes the app ask for a picture from the gallery; the result
        // handed back is a content Uri.
        ShadowDialog.getLatestDialog().findViewById(R.id.sid_location).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The gallery result must lead to the system crop action.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The app reads the cropped image from the file named in EXTRA_OUTPUT, so the bytes are
        // written there, with its folders created, before the crop result is delivered.
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        try {
            Files.write(out.toPath(), jpeg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The crop result carries an empty Bundle, which leaves the app to read the picture from
        // the file.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtras(new Bundle()));
    }

    /** The notification the app posted last under the id, or null. */
    protected Notification notification(int id) {
        // Returns the notification that the shadow notification manager holds under this id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The phone's own GPS fix. */
    protected void phoneAt(double lat, double lon) {
        // The permissions are granted and the GPS provider is enabled first, so the app is able to
        // read the last known location set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix is set as GPS's last known location and stamped with the current time.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** The active network, as a phone reports it (type and type name). */
    protected void network(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // Writes the type name straight into the NetworkInfo field by reflection.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** The watch advertises its BLE name to every scan running now. */
    protected static void advertise(String imei) {
        // Every advertisement comes from this one fixed device address; only the name changes with
        // the IMEI.
        BluetoothDevice watch = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The name is built by BleUtils from an MD5 of the IMEI, so it matches what the app looks
        // for when it scans for that watch.
        shadowOf(watch).setName(BleUtils.getUartName(BleUtils.EncoderByMd5(imei)));
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // Every callback registered at this moment gets the device with an RSSI of -60 and an
            // empty scan record; scans started later get nothing.
            scan.onLeScan(watch, -60, new byte[0]);
        }
    }

    /** A picture of the size in colours, as PNG or JPEG ("png", "jpg") bytes. */
    protected static byte[] picture(int width, int height, String format) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red rises with x and green with y, and blue stays at 128. For example, with a
                // width of 100, x = 50 gives red 50*255/100 = 127.
                img.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 128);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
