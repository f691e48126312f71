/*
 * Runs registration, login, logout and forced re-login through Robolectric against the test server
 * that is started before each test. The login activity swaps a join fragment and a login fragment
 * in fragment_place through btn_qtlogin; joinPage and codeTyped drive the join path into the SMS
 * screen. Results are checked in three places: the static FristActivity login fields, the "login"
 * and "user" shared preferences, and the next activity each flow starts. The safe helper is shared
 * with the other user tests as the route into account security.
 */
package com.galsatra.licai.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.home.HomeTest;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.main.Lock9ViewActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register, log in, log out, forced re-login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {

    @Before
    public void setUp() {
        // Each test talks to this server; tearDown stops the app after every test.
        AppRun.startServer();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    @Test
    public void registerWithTheSmsCodeFromTheServer() {
        // With nobody logged in, the assets tab opens the login activity.
        Activity login = Ui.open(Ui.start(), R.id.tab3_tv);
        Activity sms = codeTyped(login, "13500000001");

        // After the code is sent, registration moves to JoinSuccActivity and finishes the login
        // activity. A toast then leads on to gesture setup, whose skip button text is checked.
        Activity succ = Ui.next(sms, JoinSuccActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(AppRun.texts(succ).contains("注册成功"));
        AppRun.toast("注册成功，请设置手势密码");
        assertTrue(AppRun.texts(Ui.next(succ, Lock9ViewActivity.class)).contains("跳  过"));
        // The new user is logged in at once: the static fields hold the mobile and a token, and
        // that token is the one saved in the "login" prefs.
        assertTrue(FristActivity.userstate);
        assertEquals("13500000001", FristActivity.user.getMobile());
        assertEquals(FristActivity.token, prefs("login").getString("token", null));
    }

    @Test
    public void registerChecksTheInputAndTheCode() {
        Ui.loggedOutUser("13500000002", false);
        Activity login = Ui.open(Ui.start(), R.id.tab3_tv);
        View join = joinPage(login);
        // The toggle's text names the other fragment: "我要登录" while the join page shows, "立即注册"
        // once the login page is back.
        assertEquals("我要登录", ((TextView) login.findViewById(R.id.btn_qtlogin)).getText().toString());
        Ui.type(join, R.id.et_usertel, "12345");
        // btn_login stays disabled until both fields have text, so the bad phone number is
        // reported only after the password is typed and the button is tapped.
        assertFalse(join.findViewById(R.id.btn_login).isEnabled());
        Ui.type(join, R.id.et_password, "password1");
        assertTrue(join.findViewById(R.id.btn_login).isEnabled());
        // The checks go phone format, password length, password characters, then the server's
        // already-registered answer for the seeded mobile.
        tapAndSee(join, "手机号格式错误");
        Ui.type(join, R.id.et_usertel, "13500000003");
        Ui.type(join, R.id.et_password, "pass1");
        tapAndSee(join, "密码最短为8位");
        Ui.type(join, R.id.et_password, "password密码");
        tapAndSee(join, "密码格式错误");
        Ui.type(join, R.id.et_usertel, "13500000002");
        Ui.type(join, R.id.et_password, "password1");
        tapAndSee(join, "该手机号已被注册");

        // A fresh mobile reaches the SMS screen; a wrong code there must leave the app logged out.
        Ui.type(join, R.id.et_usertel, "13500000003");
        Ui.tap(join, R.id.btn_login);
        Activity sms = Ui.next(login, JoinSendsmsActivity.class);
        AppRun.smsSent(sms);
        Ui.type(sms.getWindow().getDecorView(), R.id.et_password, Ui.wrong(AppRun.server.lastSmsCode("13500000003")));
        Ui.tap(sms.getWindow().getDecorView(), R.id.btn_login);
        AppRun.toast("验证码错误");
        assertFalse(FristActivity.userstate);

        // Toggling back shows LoginFragment. joinPage depends on this, because it taps the same
        // toggle and waits for the join fragment.
        Ui.tap(login.getWindow().getDecorView(), R.id.btn_qtlogin);
        AppRun.waitFor(() -> true);
        assertEquals("立即注册", ((TextView) login.findViewById(R.id.btn_qtlogin)).getText().toString());
        assertTrue(login.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof LoginFragment);

        View again = joinPage(login);
        // The server is stopped only at the very end, so the last submit fails with the network
        // toast and no later step needs the server.
        AppRun.server.stop();
        Ui.type(again, R.id.et_usertel, "13500000003");
        Ui.type(again, R.id.et_password, "password1");
        tapAndSee(again, "网络连接失败，请稍后再试");
    }

    /** The page after registering could not get its H5 key: a pull asks for it again and the header ends. */
    @Test
    public void aPullOnTheRegisteredPageWithoutItsKey() {
        Activity login = Ui.open(Ui.start(), R.id.tab3_tv);
        Activity sms = codeTyped(login, "13500000009");
        // peekNextStartedActivity sees the queued start without consuming it, so the server can be
        // stopped before AppRun.next opens the page and the page's key request fails.
        AppRun.waitFor(() -> Shadows.shadowOf(sms).peekNextStartedActivity() != null);
        AppRun.server.stop();
        Activity succ = AppRun.next(sms);
        HomeTest.toast("网络连接失败，请稍后再试");
        PtrFrameLayout frame = succ.findViewById(R.id.rotate_header_list_view_frame);
        // A pull repeats the key request, which fails the same way; the refresh header must then
        // end rather than keep spinning.
        HomeTest.pull(frame);
        HomeTest.toast("网络连接失败，请稍后再试");
        HomeTest.await(() -> !frame.isRefreshing());
    }

    /** Back while the login request runs: the login still stands, saved, and nothing breaks when it lands. */
    @Test
    public void aLoginLeftWhileItRuns() {
        Ui.loggedOutUser("13500000010", false);
        MainActivity main = Ui.start();
        main.findViewById(R.id.tab3_tv).performClick();
        AppRun.waitFor(() -> true);
        // The login activity is built from the intent that main started, instead of through
        // Ui.open, so its controller can pause, stop and destroy it while the login request is
        // still out.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        View page = login.get().findViewById(R.id.fragment_place);
        Ui.type(page, R.id.et_usertel, "13500000010");
        Ui.type(page, R.id.et_password, "password1");
        Ui.tap(page, R.id.btn_login);
        login.pause().stop().destroy();
        // Once the request lands, the login is kept: the static state, the token in the "login"
        // prefs and the mobile in the "user" prefs.
        AppRun.landed();
        assertTrue(FristActivity.userstate);
        assertEquals(FristActivity.token, prefs("login").getString("token", null));
        assertEquals("13500000010", prefs("user").getString("mobile", null));
    }

    @Test
    public void logInOpensTheGestureSetup() {
        Ui.loggedOutUser("13500000004", false);
        Activity login = Ui.open(Ui.start(), R.id.tab3_tv);
        View page = login.findViewById(R.id.fragment_place);
        Ui.type(page, R.id.et_usertel, "13500000004");
        // The login button stays disabled while only the phone is typed.
        assertFalse(page.findViewById(R.id.btn_login).isEnabled());
        Ui.type(page, R.id.et_password, "password1");
        Ui.tap(page, R.id.btn_login);

        assertTrue(AppRun.texts(Ui.next(login, Lock9ViewActivity.class)).contains("跳  过"));
        assertTrue(login.isFinishing());
        assertTrue(FristActivity.userstate);
        assertEquals("13500000004", FristActivity.user.getMobile());
        assertEquals(FristActivity.token, prefs("login").getString("token", null));
    }

    @Test
    public void logInChecksThePasswordAfterAskingTheServerAndASwipeCloses() {
        Ui.loggedOutUser("13500000005", false);
        Activity login = Ui.open(Ui.start(), R.id.tab3_tv);
        View page = login.findViewById(R.id.fragment_place);
        Ui.type(page, R.id.et_usertel, "13500000005");
        Ui.type(page, R.id.et_password, "password2");
        // A well-formed wrong password needs the server to reject it; a short password and one
        // containing a Chinese character each get their own local message first.
        tapAndSee(page, "手机号或密码错误");
        Ui.type(page, R.id.et_password, "pass1");
        tapAndSee(page, "密码长度最短为8位");
        Ui.type(page, R.id.et_password, "password1密");
        tapAndSee(page, "密码格式错误");
        assertFalse(FristActivity.userstate);

        // A right swipe from the left edge must close the login activity.
        swipeRight((ViewGroup) login.getWindow().getDecorView());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logOutFromAccountSecurityThenLogInWithTheRememberedMobile() {
        AppRun.registeredUser("13500000006", true);
        MainActivity main = Ui.start();
        // The gesture lock is marked on in the per-mobile prefs file named "lock" plus the mobile,
        // so the test can see logout turn it off.
        prefs("lock13500000006").edit().putBoolean("lockon", true).commit();
        Activity safe = safe(main);
        assertTrue(AppRun.texts(safe).contains("张三,你好!"));
        Ui.tap(safe.getWindow().getDecorView(), R.id.linearLayout7);
        // Cancelling the confirm dialog keeps the user logged in; confirming on the second try
        // logs out.
        Ui.tap(Ui.dialog("您确定要退出登录吗?"), R.id.message_negative);
        assertTrue(FristActivity.userstate);
        Ui.tap(safe.getWindow().getDecorView(), R.id.linearLayout7);
        Ui.tap(Ui.dialog("您确定要退出登录吗?"), R.id.message_positive);

        // Logout finishes the security screen, removes the token but keeps the mobile in the
        // "login" prefs, and turns the gesture lock off.
        assertTrue(safe.isFinishing());
        assertFalse(FristActivity.userstate);
        assertNull(prefs("login").getString("token", null));
        assertEquals("13500000006", prefs("login").getString("mobile", null));
        assertFalse(prefs("lock13500000006").getBoolean("lockon", false));

        Activity login = Ui.open(Ui.start(), R.id.tab3_tv);
        View page = login.findViewById(R.id.fragment_place);
        // The kept mobile is prefilled with its middle four digits masked, so only the password is
        // typed to log back in.
        assertEquals("135****0006", ((TextView) page.findViewById(R.id.et_usertel)).getText().toString());
        Ui.type(page, R.id.et_password, "password1");
        Ui.tap(page, R.id.btn_login);
        Ui.finished(login);
        assertTrue(FristActivity.userstate);
        assertEquals("13500000006", FristActivity.user.getMobile());
    }

    @Test
    public void anExpiredSessionLogsOutAndOpensLogin() {
        AppRun.registeredUser("13500000007", false);
        Activity safe = safe(Ui.start());
        Activity change = Ui.open(safe, R.id.linearLayout2);
        // The session is ended through UserJson.loginout outside the UI, so the change screen
        // still sends its request as if logged in and gets the re-login dialog back.
        UserJson.loginout("");
        Ui.type(change.getWindow().getDecorView(), R.id.et_password, "password1");
        Ui.type(change.getWindow().getDecorView(), R.id.et_password1, "password2");
        Ui.type(change.getWindow().getDecorView(), R.id.et_password2, "password2");
        Ui.tap(change.getWindow().getDecorView(), R.id.btn_login);
        Dialog dialog = Ui.dialog("登录已失效，请重新登录");
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.message_title)).getText().toString());
        Ui.tap(dialog, R.id.message_positive);

        // Confirming opens LoginActivity, finishes the change screen and logs out, and
        // MainActivity's static instance is back on item 0.
        assertTrue(AppRun.next(change) instanceof LoginActivity);
        assertTrue(change.isFinishing());
        assertFalse(FristActivity.userstate);
        assertEquals(0, MainActivity.instance.getCurrentItem());
    }

    @Test
    public void theAssetsTabHasItsOwnReloginDialog() {
        AppRun.registeredUser("13500000008", false);
        MainActivity main = Ui.start();
        // Here the session ends before the assets tab is opened, and tapping the tab alone brings
        // the dialog, without submitting any form.
        UserJson.loginout("");
        main.findViewById(R.id.tab3_tv).performClick();
        Ui.tap(Ui.dialog("登录已失效，请重新登录"), R.id.message_positive);
        assertTrue(AppRun.next(main) instanceof LoginActivity);
        assertFalse(FristActivity.userstate);
        assertEquals(0, main.getCurrentItem());
    }

    /** Assets tab → 账户安全 (SafeActivity with MenuFragment). */
    static Activity safe(MainActivity main) {
        // This assumes a logged-in user, since when logged out the assets tab leads to the login
        // activity instead.
        main.findViewById(R.id.tab3_tv).performClick();
        AppRun.waitFor(() -> true);
        return Ui.open(main, R.id.RelativeLayout02);
    }

    /** Drags from the left edge across two thirds of the screen and lets the panel settle. */
    private static void swipeRight(ViewGroup decor) {
        // All events share the down time t. For example, with w = 480 each of the ten moves adds
        // 32 pixels, so the finger goes from x 5 to 325 at y 400, two thirds of the width. The
        // moves are 10 ms apart, with the looper idled between them.
        long t = SystemClock.uptimeMillis();
        int w = decor.getWidth();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 400, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 5 + i * w / 15, 400, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 5 + 10 * w / 15, 400, 0));
        // Sixty looper steps of 16 ms, about one second in all, each followed by computeScroll on
        // the first child, let the panel's scroll run to its end so the activity can finish.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.getChildAt(0).computeScroll();
        }
    }

    /** Registers this mobile from the join page up to the SMS screen, whose code it types and sends. */
    private static Activity codeTyped(Activity login, String mobile) {
        // The helper returns the SMS activity right after its submit tap, so each caller chooses
        // how to wait for what comes next.
        View join = joinPage(login);
        Ui.type(join, R.id.et_usertel, mobile);
        Ui.type(join, R.id.et_password, "password1");
        Ui.tap(join, R.id.btn_login);
        Activity sms = Ui.next(login, JoinSendsmsActivity.class);
        AppRun.smsSent(sms);
        Ui.type(sms.getWindow().getDecorView(), R.id.et_password, AppRun.server.lastSmsCode(mobile));
        Ui.tap(sms.getWindow().getDecorView(), R.id.btn_login);
        return sms;
    }

    private static View joinPage(Activity login) {
        // Precondition: the login fragment must be showing, because this tap toggles between the
        // two fragments. Fragments here live in the framework fragment manager, not the support
        // one.
        Ui.tap(login.getWindow().getDecorView(), R.id.btn_qtlogin);
        AppRun.waitFor(() -> login.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof JoinInFragment);
        return login.getFragmentManager().findFragmentById(R.id.fragment_place).getView();
    }

    private static void tapAndSee(View page, String toast) {
        Ui.tap(page, R.id.btn_login);
        AppRun.toast(toast);
    }

    private static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE; the files read in this class are "login", "user" and the
        // per-mobile lock file.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }
}
