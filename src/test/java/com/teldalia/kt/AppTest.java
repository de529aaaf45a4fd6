package com.teldalia.kt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.LoginActivity;
import com.teldalia.kt.loc.longsocket.SocketManager;

import java.time.Duration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Base of the job tests: the app under Robolectric against the back-end stand-in. The host part
 * that Robolectric leaves out is done here: services the app starts are created and started.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    private static final AtomicInteger SEQ = new AtomicInteger();

    protected Application app;
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void tearDownApp() {
        LoveSdk.endSocket(app);
        for (ServiceController<? extends Service> s : services.values()) {
            s.destroy();
        }
        services.clear();
        LoveSdk.getLoveSdk().clearSession();
        LoveSdk.getLoveSdk().alertEnabledFlag = false;
        SocketManager.isConnected.set(false);
    }

    /** A new login name, unique in this run. */
    protected static String uniqueName(String prefix) {
        return prefix + System.nanoTime() % 100000 + SEQ.incrementAndGet();
    }

    /** An account on the back end, as registering leaves it. */
    protected static State.Account account(String loginName, String password) {
        State s = BackEnd.state();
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
        BackEnd.addWatch(imei, productId, null);
        State s = BackEnd.state();
        synchronized (s) {
            State.Watch w = s.watchOrNew(imei);
            State.Binding b = new State.Binding();
            b.wearerId = s.newId();
            b.uuid = a.uuid;
            b.isAdmin = w.bindings.isEmpty() ? 1 : 0;
            b.fields.addProperty("relationship", 0);
            w.profile.addProperty("name", childName);
            w.bindings.add(b);
            return b.wearerId;
        }
    }

    /** A new account with one watch of the given model, logged in; returns the watch's IMEI. */
    protected String loginWithWatch(String productId) {
        String name = uniqueName("1390");
        State.Account a = account(name, "pass123");
        String imei = String.valueOf(860000000000000L + Math.abs(name.hashCode()) % 100000000000L);
        watchOf(a, imei, productId, "Kid");
        login(name, "pass123");
        waitFor("the watch", () -> LoveSdk.getLoveSdk().getCurrentWearer() != null);
        return imei;
    }

    /** Starts and stops the services the app asked for, as the system would: a running one gets the new start. */
    @SuppressWarnings("unchecked")
    protected void runStartedServices() {
        Intent i;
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
        long end = System.currentTimeMillis() + 20000;
        long last = System.currentTimeMillis();
        try {
            while (true) {
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
                runStartedServices();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through the login screen and waits until the socket is logged in. */
    protected void login(String loginName, String password) {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        ((EditText) a.findViewById(R.id.login_editname)).setText(loginName);
        ((EditText) a.findViewById(R.id.login_editpw)).setText(password);
        a.findViewById(R.id.login_btn_login).performClick();
        waitFor("login", () -> SocketManager.isConnected.get());
    }

    /** The activity the app started last, created and shown. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startedActivity(Class<T> type) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertTrue("no activity started", i != null);
        assertTrue("started " + i.getComponent(), i.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, i).setup().get();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + id);
        }
        v.performClick();
    }
}
