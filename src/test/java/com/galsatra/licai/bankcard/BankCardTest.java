/*
 * Tests the bank-card screens: the card list, adding a card in three steps, binding one while
 * recharging, changing a card's city or reserved mobile, removing a card and the checks on each
 * input. Users are registered, and sometimes cards bound, directly through the app's request
 * classes. The screens are then reached from the assets tab and driven with clicks, typed text,
 * wheel drags and the keypad popup. After each flow the server is asked through BankJson what was
 * stored. Each step waits for its activity to finish before AppRun.next picks up the one it
 * started.
 */
package com.galsatra.licai.bankcard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.BankJson;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.model.BankCard;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.money.Recharge1Activity;
import com.galsatra.licai.money.RechargeSuccActivity;
import com.galsatra.licai.user.NameVerifyActivity;
import com.renvotec.view.wheelcity.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My bank cards, add one, change its city or reserved mobile, remove it. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    @Before
    public void setUp() {
        AppRun.startServer();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    @Test
    public void myCardsListsEachCardWithItsBankLogo() {
        AppRun.registeredUser("13700000001", true);
        // Both cards are bound before the list is opened, so its first load already holds them.
        bindCard("ICBC", "6222020012345678", "13700000001", "1101");
        bindCard("CMB", "6225880087654321", "13700000001", "3101");
        MyBankActivity list = openMyCards();
        final ListView rows = (ListView) list.findViewById(R.id.rotate_header_list_view);
        assertEquals(2, rows.getAdapter().getCount());
        // Numbers show their first and last four digits with the middle masked: 6222020012345678
        // becomes 6222 **** **** 5678.
        assertTrue(AppRun.texts(list).contains("6222 **** **** 5678"));
        assertTrue(AppRun.texts(list).contains("6225 **** **** 4321"));
        // function is visible once cards exist; the next test checks it is invisible when there
        // are none.
        assertEquals(View.VISIBLE, list.findViewById(R.id.function).getVisibility());
        // The logo arrives later than the row, so this polls until the first row's image has
        // become a bitmap.
        AppRun.waitFor(() -> ((ImageView) rows.getChildAt(0).findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aVerifiedUserAddsACardInThreeSteps() {
        AppRun.registeredUser("13700000002", true);
        MyBankActivity list = openMyCards();
        // With no card, function is hidden and row 0 is the entry that starts
        // AddBankCardActivity1.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.function).getVisibility());
        ListView rows = (ListView) list.findViewById(R.id.rotate_header_list_view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final AddBankCardActivity1 step1 = (AddBankCardActivity1) AppRun.next(list);
        final ListView banks = (ListView) step1.findViewById(R.id.selectbank);
        // The bank list is filled by a request, so this polls until all ten banks the tests rely
        // on have arrived.
        AppRun.waitFor(() -> banks.getAdapter().getCount() == 10);
        step1.findViewById(R.id.bankEditText).performClick();
        assertEquals(View.VISIBLE, banks.getVisibility());
        // A null view with a position picks the bank by index, here 5.
        banks.performItemClick(null, 5, 0);
        assertEquals("招商银行", text(step1, R.id.bankEditText));
        step1.findViewById(R.id.cityEditText).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        // Item 2 on the province wheel and item 1 on the city wheel give the city asserted next,
        // stored as code 1302.
        drag((WheelView) wheels.findViewById(R.id.wheelcity_country), 2);
        drag((WheelView) wheels.findViewById(R.id.wheelcity_city), 1);
        wheels.findViewById(R.id.btn_pos).performClick();
        assertEquals("河北省,唐山市", text(step1, R.id.cityEditText));
        step1.findViewById(R.id.cityEditText).performClick(); // turned, then cancelled: the saved city stays
        drag((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelcity_country), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertEquals("河北省,唐山市", text(step1, R.id.cityEditText));
        EditText number = (EditText) step1.findViewById(R.id.bankcardEditText);
        // The field formats as it is typed into, with a space after every four digits.
        number.setText("6225880012345678");
        assertEquals("6225 8800 1234 5678", number.getText().toString());
        // btn_login is the next button on all three steps.
        step1.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor(() -> step1.isFinishing());
        final AddBankCardActivity2 step2 = (AddBankCardActivity2) AppRun.next(step1);
        // Step 2 shows the bank chosen in step 1 and the last four digits of its number, which
        // shows the values travel between steps.
        assertEquals("招商银行  尾号5678", text(step2, R.id.et_password3));
        ((EditText) step2.findViewById(R.id.et_password2)).setText("13700000099");
        step2.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor(() -> step2.isFinishing());
        final AddBankCardActivity3 step3 = (AddBankCardActivity3) AppRun.next(step2);
        // Step 3 shows the reserved mobile typed in step 2, grouped 3-4-4.
        assertEquals("137 0000 0099", text(step3, R.id.annualRate));
        // smsSent comes first, because the code is only right once the server has sent it.
        AppRun.smsSent(step3);
        ((EditText) step3.findViewById(R.id.et_password)).setText(AppRun.server.lastSmsCode("13700000099"));
        step3.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor(() -> step3.isFinishing());
        assertTrue(AppRun.toasts().contains("绑卡成功"));
        // Asks the server directly, so this checks what was stored, not what the screens showed.
        List<BankCard> cards = (List<BankCard>) BankJson.getCardList().getDefaultValue();
        assertEquals(1, cards.size());
        assertEquals("CMB", cards.get(0).getBankId());
        assertEquals("1302", cards.get(0).getOpenBankCityCode());
        assertEquals("13700000099", cards.get(0).getMobile());
    }

    /** The other SMS path: a card bound while recharging (T002/T003 type 2), the trade password set first. */
    @Test
    public void aCardIsBoundWhileRechargingAfterSettingTheTradePassword() throws Exception {
        AppRun.registeredUser("13700000003", true);
        MainActivity main = (MainActivity) AppRun.startApp();
        main.findViewById(R.id.tab3_tv).performClick();
        // The assets tab builds its views after the click, so they are polled for.
        AppRun.waitFor(() -> main.findViewById(R.id.function) != null);
        main.findViewById(R.id.function).performClick();
        final Recharge1Activity recharge = (Recharge1Activity) AppRun.next(main);
        // payList is private and filled by a request; it is read by reflection to know the
        // recharge screen's load has answered before the amount is typed.
        final Field payList = Recharge1Activity.class.getDeclaredField("payList");
        payList.setAccessible(true);
        AppRun.waitFor(() -> payList.get(recharge) != null);
        ((EditText) recharge.findViewById(R.id.et_password2)).setText("6000");
        recharge.findViewById(R.id.btn_login).performClick();
        // With no card bound, confirming the recharge finishes the screen and starts the add-card
        // flow.
        AppRun.waitFor(() -> recharge.isFinishing());
        final AddBankCardActivity1 step1 = (AddBankCardActivity1) AppRun.next(recharge);
        final ListView banks = (ListView) step1.findViewById(R.id.selectbank);
        AppRun.waitFor(() -> banks.getAdapter().getCount() == 10);
        // Position 9 picks a bank whose limit refuses the 6000 amount on the next tap; position 0
        // then passes.
        banks.performItemClick(null, 9, 0);
        step1.findViewById(R.id.cityEditText).performClick();
        // Confirming untouched wheels keeps their first items, which gives the city asserted next,
        // stored as code 1101.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertEquals("北京市,市区", text(step1, R.id.cityEditText));
        ((EditText) step1.findViewById(R.id.bankcardEditText)).setText("6222020012345678");
        assertEquals("支付金额大于该银行单笔最大限额", toastAfter(() -> step1.findViewById(R.id.btn_login).performClick()));
        banks.performItemClick(null, 0, 0);
        step1.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor(() -> step1.isFinishing());
        final AddBankCardActivity2 step2 = (AddBankCardActivity2) AppRun.next(step1);
        ((EditText) step2.findViewById(R.id.et_password2)).setText("13700000003");
        step2.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor(() -> step2.isFinishing());
        final AddBankCardActivity3 step3 = (AddBankCardActivity3) AppRun.next(step2);
        AppRun.smsSent(step3);
        ((EditText) step3.findViewById(R.id.et_password)).setText(AppRun.server.lastSmsCode("13700000003"));
        step3.findViewById(R.id.btn_login).performClick();
        // Here confirming the code does not finish step 3 yet: a popup asks first for a trade
        // password, since this user has none.
        AppRun.waitFor(() -> popup() != null);
        View setPwd = popup().getContentView();
        assertEquals("设置交易密码", ((TextView) setPwd.findViewById(R.id.title)).getText().toString());
        assertEquals("请先设置您的6位数交易密码", ((TextView) setPwd.findViewById(R.id.textView1)).getText().toString());
        typePassword(setPwd, "135790");
        // The wait ends once the latest popup shows a different content view, the confirmation
        // keypad.
        AppRun.waitFor(() -> popup().getContentView() != setPwd);
        View confirm = popup().getContentView();
        assertEquals("再次确认您的6位数交易密码", ((TextView) confirm.findViewById(R.id.textView1)).getText().toString());
        typePassword(confirm, "135790");
        // The matching second entry lets the flow finish step 3 and open the success screen.
        AppRun.waitFor(() -> step3.isFinishing());
        Activity done = AppRun.next(step3);
        assertTrue(done instanceof RechargeSuccActivity);
        // The amount is shown with a thousands separator and two decimals, so 6000 appears as
        // 6,000.00.
        AppRun.waitFor(() -> AppRun.texts(done).contains("6,000.00元"));
        List<BankCard> cards = (List<BankCard>) BankJson.getCardList().getDefaultValue();
        assertEquals(1, cards.size());
        assertEquals("ICBC", cards.get(0).getBankId());
        assertEquals("1101", cards.get(0).getOpenBankCityCode());
    }

    @Test
    public void aCardsCityIsChangedWithTheWheelAndItsReservedMobileBySms() {
        AppRun.registeredUser("13700000004", true);
        bindCard("ICBC", "6222020012345678", "13700000004", "1101");
        MyBankActivity list = openMyCards();
        ListView rows = (ListView) list.findViewById(R.id.rotate_header_list_view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final UpdateBankCardActivity card = (UpdateBankCardActivity) AppRun.next(list);
        // The details arrive by request; code 1101 from bindCard shows as the same city text as
        // the default wheel choice.
        AppRun.waitFor(() -> "北京市,市区".equals(text(card, R.id.textView3)));
        assertEquals("13700000004", text(card, R.id.textView4));
        assertEquals("修改手机号", text(card, R.id.updatephone));
        // The idCard from the extra the list passed identifies the card when it is fetched again
        // from the server below.
        String idCard = ((BankCard) card.getIntent().getSerializableExtra("bankcard")).getIdCard();

        card.findViewById(R.id.textView3).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        drag((WheelView) wheels.findViewById(R.id.wheelcity_country), 2);
        drag((WheelView) wheels.findViewById(R.id.wheelcity_city), 1);
        // Confirming the wheel sends the change straight away; the poll waits for the reply to
        // update the text.
        wheels.findViewById(R.id.btn_pos).performClick();
        AppRun.waitFor(() -> "河北省,唐山市".equals(text(card, R.id.textView3)));
        assertTrue(AppRun.toasts().contains("修改开户地成功"));
        assertEquals("1302", ((BankCard) BankJson.getCard(idCard).getDefaultValue()).getOpenBankCityCode());

        // The same step 2 and 3 screens serve the reserved-mobile change, under a different title.
        card.findViewById(R.id.updatephone).performClick();
        final AddBankCardActivity2 step2 = (AddBankCardActivity2) AppRun.next(card);
        assertEquals("修改银行卡", text(step2, R.id.title));
        ((EditText) step2.findViewById(R.id.et_password2)).setText("13700000044");
        step2.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor(() -> step2.isFinishing());
        final AddBankCardActivity3 step3 = (AddBankCardActivity3) AppRun.next(step2);
        AppRun.smsSent(step3);
        ((EditText) step3.findViewById(R.id.et_password)).setText(AppRun.server.lastSmsCode("13700000044"));
        step3.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor(() -> step3.isFinishing());
        assertTrue(AppRun.toasts().contains("修改成功"));
        BankCard changed = (BankCard) BankJson.getCard(idCard).getDefaultValue();
        assertEquals("13700000044", changed.getMobile());
        // The city changed earlier is still stored, so changing the mobile keeps the card's other
        // fields.
        assertEquals("1302", changed.getOpenBankCityCode());
    }

    @Test
    public void aCardIsRemovedWithTheTradePassword() {
        AppRun.registeredUser("13700000005", true);
        bindCard("ICBC", "6222020012345678", "13700000005", "1101");
        bindCard("CMB", "6225880087654321", "13700000005", "3101");
        // The trade password is set up front through the request class, so the keypad below checks
        // against it.
        assertTrue(UserJson.setJYPwd("246810").isSuss());
        MyBankActivity list = openMyCards();
        ListView rows = (ListView) list.findViewById(R.id.rotate_header_list_view);
        // Row 0 is the first card bound, the one expected to be gone at the end.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final UpdateBankCardActivity card = (UpdateBankCardActivity) AppRun.next(list);
        card.findViewById(R.id.function).performClick();
        View keypad = popup().getContentView();
        // A wrong password shows an error dialog inside the same popup view; its positive button
        // closes it, and the same keypad then takes the right password.
        typePassword(keypad, "111111");
        final View dialog = keypad.findViewById(R.id.dialoglayout);
        AppRun.waitFor(() -> dialog.getVisibility() == View.VISIBLE);
        assertEquals("交易密码错误", ((TextView) keypad.findViewById(R.id.message)).getText().toString());
        keypad.findViewById(R.id.positiveButton).performClick();
        typePassword(keypad, "246810");
        AppRun.waitFor(() -> card.isFinishing());
        assertTrue(AppRun.toasts().contains("银行卡解绑成功"));
        // popup() still returns the removal popup as the latest one shown, and by now it has been
        // dismissed.
        assertFalse(popup().isShowing());
        List<BankCard> cards = (List<BankCard>) BankJson.getCardList().getDefaultValue();
        assertEquals(1, cards.size());
        assertEquals("CMB", cards.get(0).getBankId());
    }

    /** The identity gate, then each step's checks: local messages first, then the server's. */
    @Test
    public void addingACardAsksForRealNameThenRefusesIncompleteInputAtEachStep() {
        // false leaves the user unverified, so the add row gives a toast and leads to
        // NameVerifyActivity.
        AppRun.registeredUser("13700000006", false);
        final MyBankActivity list = openMyCards();
        ListView rows = (ListView) list.findViewById(R.id.rotate_header_list_view);
        assertEquals("为了保障您的账户安全,请先进行实名认证", toastAfter(() -> rows.performItemClick(rows.getChildAt(0), 0, 0)));
        final NameVerifyActivity verify = (NameVerifyActivity) AppRun.next(list);
        ((EditText) verify.findViewById(R.id.et_password)).setText("张三");
        ((EditText) verify.findViewById(R.id.et_password1)).setText("110101199001011234");
        verify.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor(() -> verify.isFinishing());
        // Once verified, the same row on the same list now opens step 1.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final AddBankCardActivity1 step1 = (AddBankCardActivity1) AppRun.next(list);
        final ListView banks = (ListView) step1.findViewById(R.id.selectbank);
        AppRun.waitFor(() -> banks.getAdapter().getCount() == 10);
        final View next = step1.findViewById(R.id.btn_login);
        // Each tap of next gives one local message, in order: bank, city, number, too short, bad
        // format. Cancelling the wheel leaves the city unset, just as if it had never been opened.
        assertEquals("请选择银行卡", toastAfter(next::performClick));
        banks.performItemClick(null, 0, 0);
        assertEquals("请选择开户地", toastAfter(next::performClick));
        step1.findViewById(R.id.cityEditText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertEquals("请选择开户地", toastAfter(next::performClick));
        step1.findViewById(R.id.cityEditText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertEquals("请输入银行卡号", toastAfter(next::performClick));
        EditText number = (EditText) step1.findViewById(R.id.bankcardEditText);
        // 14 digits are too short, 20 are refused as a bad format, and the 16 below pass.
        number.setText("62220200123456");
        assertEquals("银行卡号太短", toastAfter(next::performClick));
        number.setText("62220200123456789012");
        assertEquals("银行卡号格式错误", toastAfter(next::performClick));
        number.setText("6222020012345678");
        next.performClick();
        AppRun.waitFor(() -> step1.isFinishing());

        final AddBankCardActivity2 step2 = (AddBankCardActivity2) AppRun.next(step1);
        ((EditText) step2.findViewById(R.id.et_password2)).setText("1370000");
        assertEquals("手机号太短了,短了", toastAfter(() -> step2.findViewById(R.id.btn_login).performClick()));
        // The code sent at registration is noted so the wait below can tell when the card SMS has
        // replaced it; smsSent is not used here.
        final String registerCode = AppRun.server.lastSmsCode("13700000006");
        ((EditText) step2.findViewById(R.id.et_password2)).setText("13700000006");
        step2.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor(() -> step2.isFinishing());

        final AddBankCardActivity3 step3 = (AddBankCardActivity3) AppRun.next(step2);
        AppRun.waitFor(() -> !registerCode.equals(AppRun.server.lastSmsCode("13700000006")));
        EditText code = (EditText) step3.findViewById(R.id.et_password);
        final View confirm = step3.findViewById(R.id.btn_login);
        assertEquals("请输入验证码", toastAfter(confirm::performClick));
        code.setText("12345");
        assertEquals("验证码长度错误", toastAfter(confirm::performClick));
        // A code of the right length that cannot match: 000000, or 111111 if the real code happens
        // to be 000000.
        code.setText(AppRun.server.lastSmsCode("13700000006").equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(confirm::performClick));
        // loading2 back to invisible shows the refused request has ended with no spinner left.
        assertEquals(View.INVISIBLE, step3.findViewById(R.id.loading2).getVisibility());
        assertEquals(0, ((List<?>) BankJson.getCardList().getDefaultValue()).size());
    }

    /** Binds a card through the app's own requests (M004, then M005 with the code the server sent). */
    static void bindCard(String bankId, String cardNo, String mobile, String city) {
        // The refNo and smsToken from the SMS reply are passed back together with the code the
        // server sent to mobile; a refused bind fails with the server's message.
        JsonReData sms = BankJson.addCardSendSMS(bankId, cardNo, mobile, city);
        JsonReData bind = BankJson.confirmCardBind(bankId, cardNo, mobile, city, sms.getData("refNo"),
                sms.getData("smsToken"), AppRun.server.lastSmsCode(mobile), "0");
        assertTrue(bind.getRespMsg(), bind.isSuss());
    }

    /** Drags the wheel up, as a finger would, until the item at {@code target} is in the middle. */
    static void drag(WheelView wheel, int target) {
        // Each move goes 5 px up from y = 1000, using the loop index as the event time. The loop
        // stops when the wheel reports the target or after 400 moves (2000 px), and the finger
        // lifts at the last position. If the target is never reached, the caller's text assertion
        // fails instead.
        float y = 1000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 0; i < 400 && wheel.getCurrentItem() != target; i++) {
            y -= 5;
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 10, y, 0));
    }

    static PopupWindow popup() {
        // The latest PopupWindow shown in the application, as tracked by its shadow; null before
        // any has been shown, which is why callers poll it.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the digits on the trade-password popup's keypad. */
    static void typePassword(View popup, String digits) {
        // keys[i] is the button for digit i, so c - '0' picks it; digits may only contain 0 to 9,
        // since any other character indexes outside the array.
        int[] keys = {R.id.input0, R.id.input1, R.id.input2, R.id.input3, R.id.input4, R.id.input5,
                R.id.input6, R.id.input7, R.id.input8, R.id.input9};
        for (char c : digits.toCharArray()) {
            popup.findViewById(keys[c - '0']).performClick();
        }
    }

    /** Runs the tap and returns the text of the toast it brings. */
    static String toastAfter(Runnable tap) {
        // Toasts already queued are read and dismissed first, so only the one this tap brings is
        // returned.
        AppRun.toasts();
        tap.run();
        final List<String> shown = new ArrayList<String>();
        // addAll returns true once at least one text has arrived, which ends the wait; the first
        // one in the queue is returned.
        AppRun.waitFor(() -> shown.addAll(AppRun.toasts()));
        return shown.get(0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the app (logged in) and opens assets tab -> 我的银行卡, waiting for the first list. */
    static MyBankActivity openMyCards() {
        MainActivity main = (MainActivity) AppRun.startApp();
        main.findViewById(R.id.tab3_tv).performClick();
        // relativeLayout8 exists only once the assets fragment has inflated its view, so it is
        // polled for before being clicked to open MyBankActivity.
        AppRun.waitFor(() -> main.findViewById(R.id.relativeLayout8) != null);
        main.findViewById(R.id.relativeLayout8).performClick();
        final MyBankActivity list = (MyBankActivity) AppRun.next(main);
        // relativeLayout1 becomes visible when the card list's first load has answered.
        AppRun.waitFor(() -> list.findViewById(R.id.relativeLayout1).getVisibility() == View.VISIBLE);
        return list;
    }
}
