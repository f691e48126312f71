/*
 * Drives the login-password and trade-password screens through Robolectric against the test server
 * that AppRun starts before each test and stops with the app after it. Each test seeds a user with
 * its own mobile and walks the screens with the Ui helpers, expecting each step's toast. It then
 * checks the outcome with UserJson calls that go straight to the server rather than through the
 * UI. The find-password activities are pager flows: page finds a page by its fragment's "flag"
 * argument, while onPage waits on the pager's zero-based current item, so flag n is item n-1. The
 * trade-password popup is driven through Robolectric's latest popup window and its digit keypad.
 */
package com.galsatra.licai.user;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.FristActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.bankcard.UpdateBankCardActivity;
import com.galsatra.licai.json.BankJson;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Find the login password, change it, set and change the trade password, find it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Every test needs the running server, because AppRun.server.lastSmsCode and the UserJson
     * checks read from it; tearDown calls AppRun.stopApp after each test, whether it passed or
     * failed.
     */
    @Before
    public void setUp() {
        AppRun.startServer();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    @Test
    public void resetTheLoginPasswordWithSmsAndId() {
        // The second argument to loggedOutUser is true here and false in the page-check test. With
        // true the flow stops at the ID-number page (flag 3). With false the code check jumps from
        // pager item 1 straight to item 3, the new-password page.
        Ui.loggedOutUser("13500000010", true);
        Activity find = findLoginPwd();
        // Typing, tapping and waiting for item 1 means the pager moved to the page with flag 2;
        // each type, tap and onPage group below advances one page the same way.
        Ui.type(page(find, 1), R.id.findphone, "13500000010");
        Ui.tap(page(find, 1), R.id.btn_login);
        onPage(find, 1);
        // The code is read from the server's record of the last SMS to this mobile, only after the
        // phone page has been submitted and the pager has moved on.
        Ui.type(page(find, 2), R.id.findvalidation, AppRun.server.lastSmsCode("13500000010"));
        Ui.tap(page(find, 2), R.id.btn_login);
        onPage(find, 2);
        Ui.type(page(find, 3), R.id.findcardid, "011234");
        Ui.tap(page(find, 3), R.id.btn_login);
        onPage(find, 3);
        Ui.type(page(find, 4), R.id.resetpwd1, "password2");
        Ui.type(page(find, 4), R.id.resetpwd2, "password2");
        Ui.tap(page(find, 4), R.id.btn_login);

        // Success is checked three ways: the toast, the activity finishing, and a fresh server
        // login with the new password.
        AppRun.toast("重置密码成功");
        assertTrue(find.isFinishing());
        assertTrue(UserJson.login("13500000010", "password2").isSuss());
    }

    @Test
    public void resetTheLoginPasswordChecksEachPage() {
        Ui.loggedOutUser("13500000011", false);
        Activity find = findLoginPwd();
        // The phone page is checked empty, then at ten digits (too short), then with a well-formed
        // but unregistered number, which only the server can reject.
        tapAndSee(page(find, 1), "请输入手机号码");
        Ui.type(page(find, 1), R.id.findphone, "1350000001");
        tapAndSee(page(find, 1), "手机号码太短了");
        Ui.type(page(find, 1), R.id.findphone, "13500000099");
        tapAndSee(page(find, 1), "该手机号码未注册");
        Ui.type(page(find, 1), R.id.findphone, "13500000011");
        Ui.tap(page(find, 1), R.id.btn_login);
        onPage(find, 1);

        tapAndSee(page(find, 2), "请输入短信验证码");
        // Ui.wrong is applied to the real code and the typed value is expected to be rejected;
        // only the real code then moves the pager.
        Ui.type(page(find, 2), R.id.findvalidation, Ui.wrong(AppRun.server.lastSmsCode("13500000011")));
        tapAndSee(page(find, 2), "验证码错误");
        Ui.type(page(find, 2), R.id.findvalidation, AppRun.server.lastSmsCode("13500000011"));
        Ui.tap(page(find, 2), R.id.btn_login);
        // Waiting for item 3 rather than 2 shows that this user's flow skipped the ID page, so
        // page(find, 4) is the next one used.
        onPage(find, 3);

        tapAndSee(page(find, 4), "请输入新密码");
        // Each bad pair breaks one rule only, so each toast maps to one check: two different
        // eight-letter values for the mismatch, then two equal five-letter values for the
        // eight-character minimum.
        Ui.type(page(find, 4), R.id.resetpwd1, "password2");
        Ui.type(page(find, 4), R.id.resetpwd2, "password3");
        tapAndSee(page(find, 4), "两次输入的密码不一致");
        Ui.type(page(find, 4), R.id.resetpwd1, "pass2");
        Ui.type(page(find, 4), R.id.resetpwd2, "pass2");
        tapAndSee(page(find, 4), "密码长度最少为8位");
        Ui.type(page(find, 4), R.id.resetpwd1, "password2");
        Ui.type(page(find, 4), R.id.resetpwd2, "password2");
        Ui.tap(page(find, 4), R.id.btn_login);
        AppRun.toast("重置密码成功");
        assertTrue(UserJson.login("13500000011", "password2").isSuss());
    }

    @Test
    public void changeTheLoginPassword() {
        // The account-security screen is reached straight from the assets tab, so registeredUser
        // must leave this user logged in. loggedOutUser does not, which is why its assets tab
        // leads to the login screen in findLoginPwd.
        AppRun.registeredUser("13500000012", false);
        // linearLayout2 opens the login-password change screen, and the title text confirms which
        // screen opened.
        Activity change = Ui.open(RegisterLoginTest.safe(Ui.start()), R.id.linearLayout2);
        View form = change.getWindow().getDecorView();
        assertTrue(AppRun.texts(change).contains("修改登录密码"));
        fill(form, "password1", "password2", "password2");
        Ui.tap(form, R.id.btn_login);

        AppRun.toast("修改密码成功");
        assertTrue(change.isFinishing());
        assertTrue(UserJson.login("13500000012", "password2").isSuss());
    }

    @Test
    public void changeTheLoginPasswordChecksTheFields() {
        AppRun.registeredUser("13500000013", false);
        Activity change = Ui.open(RegisterLoginTest.safe(Ui.start()), R.id.linearLayout2);
        View form = change.getWindow().getDecorView();
        // The checks run from field rules to the server: new-password length, mismatch, a short
        // old password caught locally, then a well-formed wrong old password that the server
        // rejects with its own message.
        fill(form, "password1", "pass2", "pass2");
        tapAndSee(form, "请输入8-20位任意字符");
        fill(form, "password1", "password2", "password3");
        tapAndSee(form, "两次输入的密码不一致");
        fill(form, "pass1", "password2", "password2");
        tapAndSee(form, "原密码错误");
        fill(form, "password9", "password2", "password2");
        tapAndSee(form, "原登录密码错误");
        // An empty old password gives no toast to wait for, so AppRun.landed is used instead. The
        // screen stays open and password1 still logs in, which shows nothing changed.
        fill(form, "", "password2", "password2");
        Ui.tap(form, R.id.btn_login);
        AppRun.landed();
        assertFalse(change.isFinishing());
        assertTrue(UserJson.login("13500000013", "password1").isSuss());
    }

    @Test
    public void setThenChangeTheTradePassword() {
        AppRun.registeredUser("13500000014", false);
        Activity safe = RegisterLoginTest.safe(Ui.start());
        assertEquals(View.VISIBLE, safe.findViewById(R.id.imageView2).getVisibility());
        // The same row opens the set screen now and the change screen once a trade password
        // exists; the title text tells which one opened.
        Activity set = Ui.open(safe, R.id.linearLayout3);
        assertTrue(AppRun.texts(set).contains("设置交易密码"));
        // null skips the old-password field, because only the change form fills it.
        fill(set.getWindow().getDecorView(), null, "123456", "123456");
        Ui.tap(set.getWindow().getDecorView(), R.id.btn_login);
        AppRun.toast("密码设置成功");
        assertTrue(set.isFinishing());
        // getPayPwdSt is read from the server's user record, and "1" is the value expected once a
        // trade password is set.
        assertEquals("1", ((User) UserJson.getUser().getDefaultValue()).getPayPwdSt());

        Activity change = Ui.open(safe, R.id.linearLayout3);
        assertTrue(AppRun.texts(change).contains("修改交易密码"));
        fill(change.getWindow().getDecorView(), "123456", "654321", "654321");
        Ui.tap(change.getWindow().getDecorView(), R.id.btn_login);
        AppRun.toast("密码修改成功");
        // updateJYPwd takes the current password first, as the reset test's call with 111111 also
        // shows. Success here proves 654321 is now set, and the call sets it back to 123456.
        assertTrue(UserJson.updateJYPwd("654321", "123456").isSuss());
    }

    @Test
    public void tradePasswordChecks() {
        AppRun.registeredUser("13500000015", false);
        Activity safe = RegisterLoginTest.safe(Ui.start());
        View set = Ui.open(safe, R.id.linearLayout3).getWindow().getDecorView();
        // On the set form, five digits fail the six-digit rule, then a mismatched pair fails. The
        // password is then set through UserJson, and the row is opened from a fresh MainActivity
        // so it now leads to the change form.
        fill(set, null, "12345", "12345");
        tapAndSee(set, "请输入任意6位数字");
        fill(set, null, "123456", "123457");
        tapAndSee(set, "两次输入的密码不一致");
        UserJson.setJYPwd("123456");

        View change = Ui.open(RegisterLoginTest.safe(Ui.start()), R.id.linearLayout3).getWindow().getDecorView();
        // The change form is checked in this order: mismatch, new-password length, a short old
        // password, then a six-digit old password that the server rejects as the wrong trade
        // password.
        fill(change, "123456", "654321", "654322");
        tapAndSee(change, "两次输入的密码不一致");
        fill(change, "123456", "65432", "65432");
        tapAndSee(change, "请输入任意6位数字");
        fill(change, "12345", "654321", "654321");
        tapAndSee(change, "原密码错误");
        fill(change, "111111", "654321", "654321");
        tapAndSee(change, "交易密码错误");
    }

    @Test
    public void theTradePasswordPopupSetsAPasswordBeforeRemovingACard() {
        AppRun.registeredUser("13500000018", true);
        // The card is bound through BankJson by passing back the refNo and smsToken from the send
        // step together with the server's SMS code, so the bank list starts with one row.
        JsonReData sms = BankJson.addCardSendSMS("ICBC", "6222020000000000018", "13500000018", "1101");
        BankJson.confirmCardBind("ICBC", "6222020000000000018", "13500000018", "1101", sms.getData("refNo"),
                sms.getData("smsToken"), AppRun.server.lastSmsCode("13500000018"), "1");
        MainActivity main = Ui.start();
        main.findViewById(R.id.tab3_tv).performClick();
        AppRun.waitFor(() -> true);
        Activity banks = Ui.open(main, R.id.relativeLayout8);
        ListView list = (ListView) banks.findViewById(R.id.rotate_header_list_view);
        // Item 0 is clicked only after relativeLayout1 on the bank screen has become visible.
        AppRun.waitFor(() -> banks.findViewById(R.id.relativeLayout1).getVisibility() == View.VISIBLE);
        list.performItemClick(null, 0, 0);
        Activity card = Ui.next(banks, UpdateBankCardActivity.class);
        // No trade password exists yet, so the function button on the card screen opens the
        // set-password popup before any removal happens.
        Ui.tap(card.getWindow().getDecorView(), R.id.function);

        View popup = popup(null);
        assertEquals("设置交易密码", text(popup, R.id.title));
        assertEquals("请先设置您的6位数交易密码", text(popup, R.id.textView1));
        // Each six-digit entry brings a new popup content view, so popup(previous) waits for that
        // new view instead of returning the old one at once.
        popup = popup(keys(popup, "123456"));
        assertEquals("再次确认您的6位数交易密码", text(popup, R.id.textView1));
        // A mismatched confirmation shows a toast and returns to the first prompt.
        popup = popup(keys(popup, "123457"));
        AppRun.toast("2次输入的密码不一致,请重新设置");
        assertEquals("请先设置您的6位数交易密码", text(popup, R.id.textView1));
        // Read inside out: type 123456 at the first prompt, wait for the confirm prompt, type
        // 123456 again, and the card removal then completes.
        keys(popup(keys(popup, "123456")), "123456");

        AppRun.toast("银行卡解绑成功");
        assertTrue(card.isFinishing());
        // Both the app's static user and the server record must show the trade password as set,
        // and the server's card list must now be empty.
        assertEquals("1", FristActivity.user.getPayPwdSt());
        assertEquals("1", ((User) UserJson.getUser().getDefaultValue()).getPayPwdSt());
        assertEquals(0, ((List<?>) BankJson.getCardList().getDefaultValue()).size());
    }

    @Test
    public void resetTheTradePasswordWithSmsAndId() {
        AppRun.registeredUser("13500000016", true);
        UserJson.setJYPwd("123456");
        Activity change = Ui.open(RegisterLoginTest.safe(Ui.start()), R.id.linearLayout3);
        // textView1 on the change screen opens FindPayPwdActivity and finishes the change screen.
        Activity find = Ui.open(change, R.id.textView1);
        assertTrue(change.isFinishing());
        assertTrue(find instanceof FindPayPwdActivity);
        // This flow has no phone page: flag 1 is the SMS code, flag 2 the ID suffix and flag 3 the
        // new six-digit password. AppRun.smsSent is awaited before the code is read.
        AppRun.smsSent(find);
        Ui.type(page(find, 1), R.id.findvalidation, AppRun.server.lastSmsCode("13500000016"));
        Ui.tap(page(find, 1), R.id.btn_login);
        onPage(find, 1);
        Ui.type(page(find, 2), R.id.findcardid, "011234");
        Ui.tap(page(find, 2), R.id.btn_login);
        onPage(find, 2);
        Ui.type(page(find, 3), R.id.resetpwd1, "111111");
        Ui.type(page(find, 3), R.id.resetpwd2, "111111");
        Ui.tap(page(find, 3), R.id.btn_login);

        AppRun.toast("重置密码成功");
        assertTrue(find.isFinishing());
        // The first argument is the current password, so success proves that 111111 took effect.
        assertTrue(UserJson.updateJYPwd("111111", "222222").isSuss());
    }

    @Test
    public void resetTheTradePasswordChecksEachPage() {
        AppRun.registeredUser("13500000017", true);
        UserJson.setJYPwd("123456");
        Activity find = Ui.open(Ui.open(RegisterLoginTest.safe(Ui.start()), R.id.linearLayout3), R.id.textView1);
        AppRun.smsSent(find);
        // Each page is checked empty, then with one bad value, and is then passed with the right
        // value. The test ends at the mismatch on the last page, without submitting a valid pair.
        tapAndSee(page(find, 1), "请输入验证码");
        Ui.type(page(find, 1), R.id.findvalidation, AppRun.server.lastSmsCode("13500000017"));
        Ui.tap(page(find, 1), R.id.btn_login);
        onPage(find, 1);
        tapAndSee(page(find, 2), "请输入身份证号后6位");
        Ui.type(page(find, 2), R.id.findcardid, "999999");
        // 999999 is rejected as the wrong ID suffix, while 011234 passes for the seeded users in
        // this file.
        tapAndSee(page(find, 2), "身份证号不正确");
        Ui.type(page(find, 2), R.id.findcardid, "011234");
        Ui.tap(page(find, 2), R.id.btn_login);
        onPage(find, 2);
        tapAndSee(page(find, 3), "请输入6位数字");
        Ui.type(page(find, 3), R.id.resetpwd1, "111111");
        Ui.type(page(find, 3), R.id.resetpwd2, "111112");
        tapAndSee(page(find, 3), "两次输入的密码不一致");
    }

    /** Logged out: assets tab → login → 忘记密码？ */
    private static Activity findLoginPwd() {
        // With nobody logged in, the assets tab opens the login activity, and tv_wenti there opens
        // the find-password screen.
        Activity login = Ui.open(Ui.start(), R.id.tab3_tv);
        Activity find = Ui.open(login, R.id.tv_wenti);
        assertTrue(AppRun.texts(find).contains("找回登录密码"));
        return find;
    }

    /** The view of the pager page whose fragment has this "flag". */
    private static View page(Activity activity, int flag) {
        // The search covers the support fragment manager's fragments and skips those without
        // arguments. Flags start at 1 while pager items start at 0. If no page matches, an
        // AssertionError naming the flag is thrown.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("flag") == flag) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + flag);
    }

    private static void onPage(Activity activity, int index) {
        // The index compared is the pager's zero-based item; for example onPage(find, 2) passes
        // once the page with flag 3 is showing.
        AppRun.waitFor(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem() == index);
    }

    /** Types the digits on the popup's keypad. */
    private static View keys(View popup, String digits) {
        // keys[i] is the button for digit i, so each char maps by d - '0'. For example '5' gives
        // index 5, which is input5. A non-digit char gives an index outside 0..9 and throws.
        int[] keys = {R.id.input0, R.id.input1, R.id.input2, R.id.input3, R.id.input4, R.id.input5, R.id.input6,
                R.id.input7, R.id.input8, R.id.input9};
        for (char d : digits.toCharArray()) {
            popup.findViewById(keys[d - '0']).performClick();
        }
        return popup;
    }

    /** Waits for a trade-password popup other than {@code old} to be showing, and returns its view. */
    private static View popup(View old) {
        // The content views are compared by identity. With old null, any showing popup passes;
        // with a view passed in, only a different content view passes.
        AppRun.waitFor(() -> {
            PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && p.getContentView() != old;
        });
        // The latest popup is read again after the wait, which guaranteed it is showing and is not
        // the old view.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View root, int id) {
        // id must name a TextView under root; a missing view or a view of another type throws
        // here.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void fill(View form, String old, String pwd1, String pwd2) {
        // A null old leaves et_password untouched, for the set form, where only the new pair is
        // typed.
        if (old != null) {
            Ui.type(form, R.id.et_password, old);
        }
        Ui.type(form, R.id.et_password1, pwd1);
        Ui.type(form, R.id.et_password2, pwd2);
    }

    private static void tapAndSee(View page, String toast) {
        // Every form in this file submits through btn_login, and the toast is awaited right after
        // the tap.
        Ui.tap(page, R.id.btn_login);
        AppRun.toast(toast);
    }
}
