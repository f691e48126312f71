/*
 * Drives the gesture-lock screens under Robolectric against the server started before each test:
 * setting a gesture from the security settings or right after login, the unlock gate at app start
 * with its five-miss lockout, the forgot-gesture and other-account exits, and clearing or changing
 * a gesture. Each test registers a user with its own mobile and, when a gesture must already
 * exist, seeds that user's "lock"+mobile preferences through storeGesture. It then starts the app
 * and follows each newly started screen with AppRun.next. Gestures go in through drag, which feeds
 * synthetic touch events to the grid view. Checks read TextViews, toasts and the preferences file.
 */
package com.galsatra.licai.lock;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.Lock9View;
import com.galsatra.licai.main.Lock9VerifyActivity;
import com.galsatra.licai.main.Lock9ViewSetActivity;
import com.galsatra.licai.main.LockSetActivity;
import com.galsatra.licai.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Set a gesture, unlock at start (five misses lock, forgot gesture, other account), clear or change. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    @Before
    public void setUp() {
        // Every test here relies on this server for registration, login and login-password checks.
        AppRun.startServer();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    @Test
    public void aLoggedInUserSetsAGestureInTheSettingsAndIsAskedForItAtTheNextStart() {
        AppRun.registeredUser("13600000001", false);
        Activity set = lockSettings(AppRun.startApp());
        // Turning the switch on opens the drawing screen, whose right-hand label reads cancel
        // here; after a login it reads skip instead.
        set.findViewById(R.id.switch1).performClick();
        Activity draw = AppRun.next(set);
        assertEquals("取  消", text(draw, R.id.textView3));
        // Four points is the shortest gesture accepted, so this first draw moves the screen to its
        // confirm step.
        drag(draw, 1, 2, 3, 6);
        assertEquals("确认手势密码", text(draw, R.id.textView1));
        // The confirm draw must repeat the same points; on a match the screen toasts success and
        // finishes.
        drag(draw, 1, 2, 3, 6);
        assertEquals("[手势设置成功]", AppRun.toasts().toString());
        assertTrue(draw.isFinishing());

        // With a gesture stored, the next start lands on the verify screen before home.
        Activity gate = AppRun.startApp();
        assertTrue(gate instanceof Lock9VerifyActivity);
        drag(gate, 1, 2, 3, 6);
        assertTrue(AppRun.next(gate) instanceof MainActivity);
    }

    @Test
    public void theSetupAfterLoginWantsFourPointsTwiceAlikeAndSkipSavesNothing() {
        AppRun.registeredUser("13600000002", false);
        // With the login flag cleared, the app starts logged out, so the assets tab leads to the
        // login screen.
        loggedOut();
        Activity main = AppRun.startApp();
        main.findViewById(R.id.tab3_tv).performClick();
        Activity login = AppRun.next(main);
        ((EditText) login.findViewById(R.id.et_usertel)).setText("13600000002");
        ((EditText) login.findViewById(R.id.et_password)).setText("password1");
        // Login is a server request, so the wait on isFinishing is needed before the next screen
        // can be taken.
        login.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor(() -> login.isFinishing());
        Activity draw = AppRun.next(login);
        assertEquals("跳  过", text(draw, R.id.textView3));

        // Three points are rejected with the at-least-four message and the screen stays on its
        // first step.
        drag(draw, 1, 2, 3);
        assertEquals("请连续绘制4个以上的点", text(draw, R.id.textView2));
        // 1-4-7-8 is taken as the first draw; the five-point confirm then differs and is rejected.
        drag(draw, 1, 4, 7, 8);
        drag(draw, 1, 4, 7, 8, 9);
        assertEquals("与上一次绘制不一致，请重新绘制", text(draw, R.id.textView2));
        // After a mismatch, a tap on textView3 returns the screen to its first step with the skip
        // label back.
        draw.findViewById(R.id.textView3).performClick();
        assertEquals("设置手势密码", text(draw, R.id.textView1));
        assertEquals("跳  过", text(draw, R.id.textView3));
        drag(draw, 1, 4, 7, 8);
        assertEquals("确认手势密码", text(draw, R.id.textView1));
        // The first tap leaves the confirm step for the first step, and the second tap skips and
        // finishes.
        draw.findViewById(R.id.textView3).performClick();
        draw.findViewById(R.id.textView3).performClick();
        assertTrue(draw.isFinishing());
        // Skipping saves nothing: the lock flag stays off and the user's lock preferences stay
        // empty.
        assertFalse(FristActivity.lockon);
        assertTrue(draw.getSharedPreferences("lock13600000002", 0).getAll().isEmpty());
    }

    @Test
    public void theRightGestureOpensHomeAndFiveWrongOnesLockItForTenMinutes() {
        AppRun.registeredUser("13600000003", false);
        // 14789 is stored, so the four-point 1-4-7-8 is always a miss here.
        storeGesture("13600000003", "14789");
        Activity gate = AppRun.startApp();
        // Misses one to four count the chances down from 4 to 1.
        for (int left = 4; left > 0; left--) {
            drag(gate, 1, 4, 7, 8);
            assertEquals("手势密码错误，您还有" + left + "次机会", text(gate, R.id.textView2));
        }
        drag(gate, 1, 4, 7, 8);
        assertEquals("错误次数太多，您的账号被锁定10分钟", text(gate, R.id.textView2));
        // Once locked, even the right gesture opens no screen.
        drag(gate, 1, 4, 7, 8, 9);
        assertNull(AppRun.next(gate));

        SharedPreferences lock = gate.getSharedPreferences("lock13600000003", 0);
        // Moving errortime back 9 minutes (540000 ms) still leaves it inside the 10-minute lock,
        // so the next start shows the lock message.
        lock.edit().putLong("errortime", lock.getLong("errortime", 0) - 9 * 60000).commit();
        Activity again = AppRun.startApp();
        assertEquals("错误次数太多，您的账号被锁定10分钟", text(again, R.id.textView2));
        drag(again, 1, 4, 7, 8, 9);
        assertNull(AppRun.next(again));
        // One more minute makes 600000 ms in all, the full 10 minutes, so the right gesture now
        // reaches home.
        lock.edit().putLong("errortime", lock.getLong("errortime", 0) - 60000).commit();
        Activity later = AppRun.startApp();
        drag(later, 1, 4, 7, 8, 9);
        assertTrue(AppRun.next(later) instanceof MainActivity);
    }

    @Test
    public void forgotGestureAsksForTheLoginPasswordAndAnotherAccountLogsOut() {
        AppRun.registeredUser("13600000004", false);
        storeGesture("13600000004", "12589");
        Activity gate = AppRun.startApp();
        // On the gate textView1 is the forgot-gesture link, which opens the password dialog.
        gate.findViewById(R.id.textView1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button2).performClick();
        assertEquals("[请输入密码]", waitToasts().toString());
        ((EditText) dialog.findViewById(R.id.editText1)).setText("password2");
        dialog.findViewById(R.id.button2).performClick();
        assertEquals("[登录密码错误,请重新输入!]", waitToasts().toString());
        ((EditText) dialog.findViewById(R.id.editText1)).setText("password1");
        dialog.findViewById(R.id.button2).performClick();
        AppRun.waitFor(() -> gate.isFinishing());
        // A correct login password leads through two started screens to the drawing screen, the
        // lock preferences are cleared, and the next start skips the gate.
        Activity draw = AppRun.next(AppRun.next(gate));
        assertEquals("取  消", text(draw, R.id.textView3));
        assertTrue(draw.getSharedPreferences("lock13600000004", 0).getAll().isEmpty());
        assertTrue(AppRun.startApp() instanceof MainActivity);

        storeGesture("13600000004", "12589");
        Activity other = AppRun.startApp();
        // textView3 on the gate is the other-account exit: it logs out, clears the lock
        // preferences and leads through two screens to login.
        other.findViewById(R.id.textView3).performClick();
        assertTrue(AppRun.next(AppRun.next(other)) instanceof LoginActivity);
        assertFalse(FristActivity.userstate);
        assertTrue(other.getSharedPreferences("lock13600000004", 0).getAll().isEmpty());
        assertTrue(AppRun.startApp() instanceof MainActivity);
    }

    @Test
    public void theSettingsClearTheGestureWithIt() {
        AppRun.registeredUser("13600000005", false);
        storeGesture("13600000005", "1235");
        Activity gate = AppRun.startApp();
        drag(gate, 1, 2, 3, 5);
        Activity set = lockSettings(AppRun.next(gate));
        // Reached through the gate, the settings show relativeLayout3 as visible.
        assertEquals(View.VISIBLE, set.findViewById(R.id.relativeLayout3).getVisibility());
        // Turning the switch off first asks for the current gesture; drawing it clears the gesture
        // and toasts.
        set.findViewById(R.id.switch1).performClick();
        Activity check = AppRun.next(set);
        drag(check, 1, 2, 3, 5);
        assertEquals("[手势密码已清除]", AppRun.toasts().toString());
        assertTrue(check.isFinishing());
        assertTrue(AppRun.startApp() instanceof MainActivity);
    }

    @Test
    public void changingTheGestureTakesTheOldOneOrAfterFiveMissesTheLoginPassword() {
        AppRun.registeredUser("13600000006", false);
        storeGesture("13600000006", "1235");
        Activity gate = AppRun.startApp();
        drag(gate, 1, 2, 3, 5);
        Activity set = lockSettings(AppRun.next(gate));
        // relativeLayout3 opens the set screen in its check-old-gesture step.
        set.findViewById(R.id.relativeLayout3).performClick();
        Activity check = AppRun.next(set);
        assertTrue(check instanceof Lock9ViewSetActivity);
        for (int left = 4; left > 0; left--) {
            drag(check, 1, 2, 3, 6);
            assertEquals("手势密码错误，您还有" + left + "次机会", text(check, R.id.textView2));
        }
        // The fifth miss here does not lock; it offers the login password instead, reached through
        // textView3.
        drag(check, 1, 2, 3, 6);
        assertEquals("错误次数太多，请使用登录密码验证", text(check, R.id.textView2));
        check.findViewById(R.id.textView3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("password1");
        dialog.findViewById(R.id.button2).performClick();
        AppRun.waitFor(() -> check.isFinishing());
        Activity draw = AppRun.next(check);
        assertEquals("取  消", text(draw, R.id.textView3));
        drag(draw, 7, 8, 9, 6);
        drag(draw, 7, 8, 9, 6);
        assertEquals("[手势设置成功]", AppRun.toasts().toString());
        // The new gesture is stored as the digits of its points in order, so 7-8-9-6 becomes
        // "7896".
        assertEquals("7896", draw.getSharedPreferences("lock13600000006", 0).getString("locknum", ""));
    }

    /** Stores the gesture as Lock9ViewActivity saves it for the user. */
    static void storeGesture(String mobile, String locknum) {
        // Preferences mode 0 is private mode; lockon and locknum are the keys the tests above read
        // back, and locknum holds point digits in order.
        RuntimeEnvironment.getApplication().getSharedPreferences("lock" + mobile, 0).edit()
                .putBoolean("lockon", true).putString("locknum", locknum).commit();
    }

    /** The registered user's login is forgotten, as after a logout. */
    static void loggedOut() {
        // Only userstate in the shared "login" preferences is set to false; no other key is
        // touched.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putBoolean("userstate", false).commit();
    }

    /** From the home screen of a logged-in user: assets tab, 账户安全, 手势密码. */
    static Activity lockSettings(Activity main) {
        // The always-true wait runs only whatever AppRun.waitFor does before checking, letting the
        // tab switch settle before its row is clicked.
        main.findViewById(R.id.tab3_tv).performClick();
        AppRun.waitFor(() -> true);
        main.findViewById(R.id.RelativeLayout02).performClick();
        Activity safe = AppRun.next(main);
        safe.findViewById(R.id.linearLayout4).performClick();
        Activity set = AppRun.next(safe);
        assertTrue(set instanceof LockSetActivity);
        return set;
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a toast (a request may be running), then as AppRun.toasts(). */
    static List<String> waitToasts() {
        // ArrayList.addAll returns true only when it added something, so the wait ends on the
        // first call that gathers at least one toast; earlier calls add nothing.
        List<String> out = new ArrayList<String>();
        AppRun.waitFor(() -> out.addAll(AppRun.toasts()));
        return out;
    }

    /** Drags a finger across the given points (1..9, row by row) of the screen's grid and lifts it. */
    static void drag(Activity activity, int... points) {
        Lock9View view = (Lock9View) activity.findViewById(R.id.lock_9_view);
        long t = SystemClock.uptimeMillis();
        // The grid is the largest centred square: cell is a third of the shorter side, and each
        // axis is offset by half the leftover length.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        for (int i = 0; i < points.length; i++) {
            // Point p sits in column (p-1)%3 and row (p-1)/3 at the cell centre; in a 300x450 view
            // the cell is 100 and the y offset is 75, so point 6 lands at (250, 225).
            float x = (view.getWidth() - 3 * cell) / 2 + cell * ((points[i] - 1) % 3 + 0.5f);
            float y = (view.getHeight() - 3 * cell) / 2 + cell * ((points[i] - 1) / 3 + 0.5f);
            // All events share one down and event time: DOWN on the first point, MOVE on the rest,
            // and UP at the last point's coordinates; with one point that is just DOWN then UP,
            // and with none nothing is sent.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == points.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Lets the view's reaction to the finished gesture run before the caller checks texts or
        // screens.
        AppRun.waitFor(() -> true);
    }
}
