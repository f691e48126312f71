/*
 * Drives the app under Robolectric against a local BackendServer. startServer resets the statics
 * the app keeps between tests and points JsonUtil's base URLs at the server's port.
 * registeredUser, bought and paidByCard set up accounts and orders by calling the app's own
 * request classes directly, while startApp and next follow the activities the app starts. The
 * app's requests run on real AsyncTask threads, so waitFor spins the main looper until a condition
 * holds, and landed and settle are built on it. Each test calls startServer before and stopApp
 * after, because the server and the FristActivity statics are shared by every helper here.
 */
package com.galsatra.licai;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsatra.licai.json.JsonUtil;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.User;
import com.github.johnpersano.supertoasts.ManagerSuperToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.nineoldandroids.animation.ValueAnimator;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.BackendServer;

/**
 * Runs the app under Robolectric against the backend's stand-in server (stubs/stubserver): starts the
 * server, points JsonUtil at it, starts activities the way the app starts them and waits for the
 * background work that the app does on its own threads.
 */
public final class AppRun {
    /**
     * Set by startServer and read by the SMS and payment helpers through lastSmsCode, and by tests
     * that stop it early; every helper that touches it needs startServer to have run first.
     */
    public static BackendServer server;

    private AppRun() {
    }

    /** A fresh server for each test, and the process-wide state the app keeps in statics reset. */
    public static BackendServer startServer() {
        // Animations and SuperToasts are process-wide, so ones left by the previous test would
        // still be running or queued when this test reads the screen.
        ValueAnimator.clearAllAnimations();
        SuperToast.cancelAllSuperToasts();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The URLs below are built from whatever port() reports after start(0), not from a fixed
        // port; strurl gets the /api path and h5url is the bare host.
        server = BackendServer.start(0);
        JsonUtil.strurl = "http://localhost:" + server.port() + "/api";
        JsonUtil.h5url = "http://localhost:" + server.port();
        // These statics outlive a test in the same process; clearing them makes every test start
        // logged out, with an empty User, the lock off and both counters at zero.
        FristActivity.userstate = false;
        FristActivity.mobile = null;
        FristActivity.token = null;
        FristActivity.devId = null;
        FristActivity.user = new User();
        FristActivity.lockon = false;
        FristActivity.lastuse = 0;
        FristActivity.errortime = 0;
        // Cleared too, so no MainActivity from an earlier test is reachable through it.
        MainActivity.instance = null;
        return server;
    }

    /**
     * Registers {@code mobile} (password "password1") through the app's own requests, real-name verified
     * when asked, and saves the login as LoginFragment does, so the next start of the app is logged in.
     */
    public static void registeredUser(String mobile, boolean verified) {
        // The register SMS reply carries its token as the default value; the code itself is read
        // back from the server with lastSmsCode, which needs server set.
        String smsToken = (String) UserJson.sendSMS(mobile, "1").getDefaultValue();
        JsonReData join = UserJson.join(mobile, "2", "", FristActivity.channel, "", server.lastSmsCode(mobile), smsToken, "password1");
        // A refused join stops the test here with the server's own message instead of failing
        // later at start.
        if (!join.isSuss()) {
            throw new AssertionError(join.getRespMsg());
        }
        // The same safToken is what gets saved as the login below; it is set before the
        // verification request is made.
        FristActivity.token = join.getData("safToken");
        // Because of the short-circuit, the verification request is sent only when verified is
        // true.
        if (verified && !UserJson.nameValidation("张三", "110101199001011234").isSuss()) {
            throw new AssertionError("real-name check refused");
        }
        // commit, not apply, writes the preferences synchronously, so the next startApp already
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putBoolean("userstate", true).putString("mobile", mobile).putString("token", FristActivity.token).commit();
        // With the gui preference saved as well, startApp goes to MainActivity without the guide,
        // which callers rely on when they cast its result.
        RuntimeEnvironment.getApplication().getSharedPreferences("gui", 0).edit().putString("gui", "1.0").commit();
    }

    /** Buys by the balance through the app's requests: T001 then T003 type 1 (fixed product or QXB). */
    public static void bought(String type, String prodId, String amt) {
        // The T001 reply's orderId and realAmt go into the confirmation; every other field is
        // empty except the last.
        JsonReData order = ProductJson.buy(type, prodId, amt, "", "", "");
        paid(ProductJson.payConfirm("1", order.getData("orderId"), "", order.getData("realAmt"), "", "", "", "", "",
                "", "", "123456"));
    }

    /** Orders (T001 of this type) and pays with the bound card reserved to bankMobile: T002 type 1, T003 type 3. */
    public static void paidByCard(String type, String prodId, String amt, String cardId, String bankMobile) {
        // realAmt from the order, not amt, is what the SMS and confirmation carry, so an amount
        // the server adjusted is the one paid.
        JsonReData order = ProductJson.buy(type, prodId, amt, "", "", "");
        String orderId = order.getData("orderId"), realAmt = order.getData("realAmt");
        String smsToken = (String) ProductJson.sendPaySMS("1", orderId, realAmt, "", cardId, "", "", "", "")
                .getDefaultValue();
        // The card SMS goes to bankMobile, so its code is read from the server under that number,
        // not the user's.
        paid(ProductJson.payConfirm("3", orderId, realAmt, "", server.lastSmsCode(bankMobile), smsToken, cardId, "", "",
                "", "", ""));
    }

    /**
     * Turns a refused payment into a test failure carrying the server's message; a successful
     * reply is not looked at further.
     */
    private static void paid(JsonReData pay) {
        if (!pay.isSuss()) {
            throw new AssertionError(pay.getRespMsg());
        }
    }

    /**
     * Ends the test's app work before the next test is set up (each test class calls it @After). It cancels
     * the tasks held by the test's screens and dialogs, so that no SMS countdown, which runs for a minute,
     * publishes to an old screen (its label's setText lays the whole window out, even during the next test's
     * set-up, when no application exists), lets the rest land (see settle) and stops the server.
     */
    public static void stopApp() throws IllegalAccessException {
        // Shown dialogs are gathered along with activities in every lifecycle stage, because a
        // dialog can hold a countdown task just as a screen can.
        List<Object> screens = new ArrayList<Object>(ShadowDialog.getShownDialogs());
        for (Stage stage : Stage.values()) {
            screens.addAll(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage));
        }
        for (Object screen : screens) {
            // Only fields declared on the screen's own class are searched, not inherited ones;
            // each non-null AsyncTask field is cancelled with interruption.
            for (Field field : screen.getClass().getDeclaredFields()) {
                if (AsyncTask.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(screen);
                    if (task != null) {
                        task.cancel(true);
                    }
                }
            }
        }
        // settle runs before the server stops, so requests already in flight get their answers
        // rather than connection errors.
        settle();
        server.stop();
    }

    /**
     * Runs the main looper until the serial tasks are done and the pooled ones too, or three seconds have
     * passed (a cancelled countdown's thread sleeps out its minute but publishes nothing more), so that
     * what they post lands while the test's screens are still there.
     */
    private static void settle() {
        // AsyncTask's pool executor is a ThreadPoolExecutor, and the cast is what allows asking
        // for its active count.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The cap is 3000 ms because a cancelled countdown keeps a pool thread busy for up to its
        // minute. Without the cap the active count would not reach zero, and waitFor's 20 s limit
        // would fail the test.
        final long end = System.currentTimeMillis() + 3000;
        // The serial queue is drained first; the pool wait then covers whatever is still running.
        landed();
        waitFor(() -> pool.getActiveCount() == 0 || System.currentTimeMillis() > end);
    }

    /** Lets the app's queued background work (AsyncTask.execute, the serial executor) land. */
    public static void landed() {
        // The serial executor runs one task at a time, so this marker sets done only after every
        // earlier execute() has run. Meanwhile waitFor keeps idling the main looper, so the
        // results those tasks post land too.
        final boolean[] done = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** The texts of the toasts (SuperToasts, which queue) shown since the last call; then all are dismissed. */
    public static List<String> toasts() {
        // waitFor(() -> true) does not wait: it idles the main looper once, so toasts posted by
        // finished work are queued before the queue is read.
        waitFor(() -> true);
        List<String> out = new ArrayList<String>();
        // Only toasts still in the manager's queue are seen; cancelling them afterwards empties
        // it, which is why the next call reports only newer ones.
        for (SuperToast toast : toastQueue()) {
            out.add(toast.getText().toString());
        }
        SuperToast.cancelAllSuperToasts();
        return out;
    }

    /** Waits until a toast with this text has been shown (a request may be running), then dismisses all. */
    public static void toast(final String text) {
        // Unlike toasts(), this polls, so a toast that follows a request's reply is waited for up
        // to waitFor's 20 s limit.
        waitFor(() -> toastShown(text));
        SuperToast.cancelAllSuperToasts();
    }

    /** Whether a toast with this text has been shown and not yet dismissed. */
    public static boolean toastShown(String text) {
        for (SuperToast toast : toastQueue()) {
            if (text.equals(toast.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Queue<SuperToast> toastQueue() {
        try {
            // Both fields are private, so they are read by reflection; if the names do not match
            // the library's fields, the call fails with a RuntimeException.
            Field manager = ManagerSuperToast.class.getDeclaredField("mManagerSuperToast");
            Field queue = ManagerSuperToast.class.getDeclaredField("mQueue");
            manager.setAccessible(true);
            queue.setAccessible(true);
            Object instance = manager.get(null);
            // Before any toast has been shown the singleton is still null, and that is read as an
            // empty queue rather than an error.
            return instance == null ? new ArrayDeque<SuperToast>() : (Queue<SuperToast>) queue.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's requests run on real threads). */
    public static void waitFor(Callable<Boolean> condition) {
        // The overall limit is 20000 ms. Each pass runs everything due on the main looper, then
        // sleeps 20 ms so the background threads can get on.
        long end = System.currentTimeMillis() + 20000;
        try {
            // The condition is checked before the first idle, so one that already holds returns
            // after just the final idle.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // This final idle runs the work posted by the step that made the condition true.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until the screen's resend label counts down: the SMS is sent and the screen holds its token. */
    public static void smsSent(Activity screen) {
        // The countdown text appears once the SMS request has answered; reading the code from the
        // server before this could return an older one.
        waitFor(() -> ((TextView) screen.findViewById(R.id.resend)).getText().toString().startsWith("重新获取("));
    }

    /** Starts the launcher activity and returns the screen it opens once the splash is done. */
    public static Activity startApp() {
        // setup() takes the splash through create, start, resume and visible; it finishes itself
        // when its start work is done, which the wait below detects.
        final FristActivity splash = Robolectric.buildActivity(FristActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        return next(splash);
    }

    /** Starts the activity that {@code from} started last (or null when it started none). */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is returned once and a second call on the same screen gives the next start or null.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // The class comes from the intent's component name, so only explicit intents can be
            // followed here.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The intent is passed in, so the new activity reads the same extras the app put
            // there.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Pages the guide to its fourth page and returns that page's view. */
    public static View lastGuidePage(Activity guide) {
        ((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(3);
        // Idling lets the pager create the fourth page's fragment before the fragments are
        // searched.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment page : ((FragmentActivity) guide).getSupportFragmentManager().getFragments()) {
            // Pages are matched by their "index" argument, a string counting from "1", so pager
            // item 3 is the page with "4".
            if ("4".equals(page.getArguments().getString("index"))) {
                return page.getView();
            }
        }
        throw new AssertionError("no fourth guide page");
    }

    /** The texts of the shown TextViews (buttons and fields included) under the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Walks depth-first in child order. An invisible or gone view is skipped together with all its
     * children, and texts are trimmed with blank ones dropped, so tests can match exact strings
     * with contains.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
