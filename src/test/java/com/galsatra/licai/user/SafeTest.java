/*
 * Covers real-name verification, the account-security menu rows, feedback, update checks and the
 * More screen, each against the server that AppRun starts for every test. Menu rows are checked by
 * the activity class they open, links by the started intent's target and "url" extra, and replies
 * by toasts. The More screen is reached through the discover tab's WebView by handing the link
 * straight to its WebViewClient.
 */
package com.galsatra.licai.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.main.LockSetActivity;
import com.galsatra.licai.main.WebViewActivity;
import com.galsatra.licai.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Real name, account security, feedback, update check, More/About. */
@RunWith(RobolectricTestRunner.class)
public class SafeTest {

    @Before
    public void setUp() {
        // Each test needs the server; tearDown stops the app afterwards.
        AppRun.startServer();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    @Test
    public void aMoneyActionAsksForTheRealNameWhichThenVerifies() {
        AppRun.registeredUser("13500000020", false);
        MainActivity main = Ui.start();
        main.findViewById(R.id.tab3_tv).performClick();
        AppRun.waitFor(() -> true);
        // For an unverified user, the function button on the assets tab opens a screen whose
        // submit leads to real-name verification, with an explanatory toast.
        Activity recharge = Ui.open(main, R.id.function);
        Activity verify = Ui.open(recharge, R.id.btn_login);
        AppRun.toast("为了保障您的账户安全,请先进行实名认证");
        assertTrue(verify instanceof NameVerifyActivity);
        Ui.type(verify.getWindow().getDecorView(), R.id.et_password, "李四");
        Ui.type(verify.getWindow().getDecorView(), R.id.et_password1, "110101198001011235");
        Ui.tap(verify.getWindow().getDecorView(), R.id.btn_login);

        AppRun.toast("实名认证成功");
        assertTrue(verify.isFinishing());
        // After verifying, the local user holds the ID masked to its first six and last four
        // digits, and the server record shows the same status.
        assertEquals("1", FristActivity.user.getIdentitySt());
        assertEquals("110101 **** **** 1235", FristActivity.user.getIdentityNo());
        assertEquals("1", ((User) UserJson.getUser().getDefaultValue()).getIdentitySt());
    }

    @Test
    public void realNameChecks() {
        AppRun.registeredUser("13500000021", true);
        // Two users are registered and the second one, with false, is the one the screens show;
        // the last ID number typed is expected to be rejected as already verified.
        AppRun.registeredUser("13500000022", false);
        Activity safe = RegisterLoginTest.safe(Ui.start());
        assertTrue(safe.findViewById(R.id.linearLayout1).isEnabled());
        Activity verify = Ui.open(safe, R.id.linearLayout1);
        View form = verify.getWindow().getDecorView();
        Ui.type(form, R.id.et_password, "李四");
        // The checks go missing ID, a 14-digit ID with the wrong format, then a well-formed ID
        // that the server refuses; the screen must stay open throughout.
        tapAndSee(form, "请输入姓名和身份证号");
        Ui.type(form, R.id.et_password1, "11010119800101");
        tapAndSee(form, "身份证号格式错误");
        Ui.type(form, R.id.et_password1, "110101199001011234");
        tapAndSee(form, "该身份证号已被认证");
        assertFalse(verify.isFinishing());
    }

    @Test
    public void everyAccountSecurityRowOpensItsScreen() {
        AppRun.registeredUser("13500000023", false);
        Activity safe = RegisterLoginTest.safe(Ui.start());
        assertTrue(AppRun.texts(safe).contains("账户安全"));
        // row opens each item and returns the activity's class, so each assertion pins one row to
        // its screen; two different rows both lead to feedback.
        assertEquals(NameVerifyActivity.class, row(safe, R.id.linearLayout1));
        assertEquals(ReSetPwdActivity.class, row(safe, R.id.linearLayout2));
        assertEquals(ReSetPayPwdActivity.class, row(safe, R.id.linearLayout3));
        assertEquals(LockSetActivity.class, row(safe, R.id.linearLayout4));
        assertEquals(FeedbackActivity.class, row(safe, R.id.linearLayout6));
        assertEquals(FeedbackActivity.class, row(safe, R.id.linearLayout10));
        // The about rows only start WebViewActivity; the intent is taken from the application's
        // started-activity queue and checked for the about-page url.
        for (int about : new int[] {R.id.linearLayout5, R.id.linearLayout9}) {
            safe.findViewById(about).performClick();
            Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("/app/about-android.html", intent.getStringExtra("url"));
        }
        // Both update rows answer with the up-to-date toast.
        for (int update : new int[] {R.id.linearLayout8, R.id.linearLayout11}) {
            safe.findViewById(update).performClick();
            AppRun.toast("已经是最新版本啦!");
        }
        // This last tap starts an update check whose reply is still out when commitNow removes the
        // menu fragment synchronously.
        safe.findViewById(R.id.linearLayout8).performClick();
        FragmentManager menu = ((FragmentActivity) safe).getSupportFragmentManager();
        menu.beginTransaction().remove(menu.findFragmentById(R.id.safe_container)).commitNow();
        assertTrue(AppRun.toasts().isEmpty()); // the answer comes after the menu has gone
    }

    @Test
    public void sendFeedback() {
        // Feedback is reached from More, with no user logged in.
        Activity feedback = Ui.open(more(Ui.start()), R.id.relativeLayout4);
        View form = feedback.getWindow().getDecorView();
        assertTrue(AppRun.texts(feedback).contains("意见反馈"));
        tapAndSee(form, "请输入您的意见");
        Ui.type(form, R.id.et_password2, "希望增加更多产品");
        Ui.type(form, R.id.et_password1, "13500000024");
        // An empty form is refused; with text and a phone number the reply toast shows and the
        // screen finishes.
        tapAndSee(form, "小象已收到您的建议,我们会越做越好的!");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void checkForUpdatesAtStartAndByHand() {
        Activity more = more(Ui.start());
        // The start-up check finds no update, so the flag stays false and imageView8 stays
        // invisible; the manual check then gives the up-to-date toast.
        assertFalse(FristActivity.haveupdate);
        assertEquals(View.INVISIBLE, more.findViewById(R.id.imageView8).getVisibility());
        more.findViewById(R.id.relativeLayout2).performClick();
        AppRun.toast("已经是最新版本啦!");
    }

    @Test
    public void moreShowsTheVersionAndOpensAbout() {
        Activity more = more(Ui.start());
        assertTrue(AppRun.texts(more).contains("当前版本: 1.0"));
        // relativeLayout3 starts WebViewActivity with the same about url as the about rows on the
        // security screen.
        more.findViewById(R.id.relativeLayout3).performClick();
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/app/about-android.html", intent.getStringExtra("url"));
    }

    /** Discover tab → the page's qxapp://more link → MoreActivity. */
    private static Activity more(MainActivity main) {
        main.findViewById(R.id.tab4_tv).performClick();
        AppRun.waitFor(() -> true);
        // Passing the link to the WebViewClient by hand avoids loading the page; the client's
        // handling of that link is what starts MoreActivity.
        WebView page = (WebView) main.findFragment.getView().findViewById(R.id.webView1);
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "qxapp://more");
        Activity more = Ui.next(main, MoreActivity.class);
        assertTrue(AppRun.texts(more).contains("更多"));
        return more;
    }

    private static Class<?> row(Activity safe, int id) {
        // Only the class is returned, so callers compare screens, not instances.
        return Ui.open(safe, id).getClass();
    }

    private static void tapAndSee(View form, String toast) {
        // Every form in this file submits through btn_login, and the expected toast is awaited
        // right after the tap.
        Ui.tap(form, R.id.btn_login);
        AppRun.toast(toast);
    }
}
