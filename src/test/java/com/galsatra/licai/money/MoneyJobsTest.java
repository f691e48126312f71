/*
 * Exercises the money flows under Robolectric against the test server: the assets tab with its
 * count-up total and moving wave, the asset-detail ring chart, the balance screen, recharge from a
 * bound card with an SMS code, withdrawal with the six-digit trade password, and redeeming QXB
 * back into the balance. Each test first builds server-side state through funded, card and the
 * JSON client classes, then starts the app and drives screens by clicks. Results are read from
 * TextViews, dialogs, popups and canvas shadows. opened waits for each next started screen, while
 * amount and confirmBySms chain the steps shared by recharge and withdraw. Balances are checked on
 * screen and also through ProductJson after each change.
 */
package com.galsatra.licai.money;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.bankcard.AddBankCardActivity1;
import com.galsatra.licai.bankcard.UpdateBankCardActivity;
import com.galsatra.licai.basic.WaveView;
import com.galsatra.licai.json.BankJson;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Pay;
import com.galsatra.licai.product.MyQXBActivity;
import com.galsatra.licai.user.LoginActivity;
import com.galsatra.licai.util.FormatUtil;
import com.renretor.widgets.FitChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Recharge, withdraw, balance, assets tab, asset detail, redeem QXB. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    @Before
    public void setUp() {
        AppRun.startServer();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    @Test
    public void assetsTabShowsTheTotalsCountingUpOverTheMovingWave() {
        // A recharge of 1000 followed by 300 into product "4" (QXB) and 200 into "P1001" leaves a
        // balance of 500 within a total of 1000.
        funded("13800000011", "1000", true);
        AppRun.bought("4", "", "300");
        AppRun.bought("3", "P1001", "200");
        MainActivity main = (MainActivity) AppRun.startApp();
        View tab = assets(main);
        List<String> shown = new ArrayList<String>();
        TextView total = (TextView) tab.findViewById(R.id.annualRate);
        // Records every text the total shows, so the test can see the intermediate values of the
        // count-up.
        total.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // The count-up must take more than 30 steps and end exactly on the formatted total.
        AppRun.waitFor(() -> shown.size() > 30 && "1,000.00".equals(shown.get(shown.size() - 1)));
        float midway = Float.valueOf(shown.get(shown.size() / 2).replace(",", ""));
        // A middle sample strictly between 0 and 1000 shows the count passes through intermediate
        // values instead of jumping to the end.
        assertTrue(midway > 0 && midway < 1000);
        assertEquals("0.29", FormatUtil.formatMoney(0.29)); // a count-up step as the double holds it
        // textView5, textView10 and textView11 hold balance, QXB and bonds: 500, 300 and 200 of
        // the 1000 total.
        assertEquals("500.00", text(tab.findViewById(R.id.textView5)));
        assertEquals("300.00", text(tab.findViewById(R.id.textView10)));
        assertEquals("200.00", text(tab.findViewById(R.id.textView11)));
        assertEquals("5,000元本金待激活", text(tab.findViewById(R.id.textView1)));
        // With a trade password set, the warning icon stays invisible; the next test shows it
        // without one.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.ImageView09).getVisibility());

        WaveView wave = (WaveView) tab.findViewById(R.id.wave);
        float shift = wave.getWaveShiftRatio();
        // Advancing the main looper by 300 ms must move the wave's shift, proving its animation
        // runs on that looper.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotEquals(shift, wave.getWaveShiftRatio(), 0.001f);
        assertTrue(wave.getAmplitudeRatio() < 0.05f);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888));
        wave.layout(0, 0, 100, 40);
        wave.draw(canvas);
        // One 100x40 draw makes exactly one path draw, the single wave shape.
        assertEquals(1, ((ShadowLegacyCanvas) Shadow.extract(canvas)).getPathPaintHistoryCount());

        // commitNow removes the fragment at once, so the following 300 ms of looper time already
        // runs without it.
        main.getSupportFragmentManager().beginTransaction().remove(main.moneyFragment).commitNow();
        shift = wave.getWaveShiftRatio();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(shift, wave.getWaveShiftRatio(), 0.0001f); // the wave's view is gone
    }

    @Test
    public void assetsTabWarnsOfAMissingTradePasswordAndAnExpiredSessionLogsOut() {
        // "0" skips the recharge and false skips the trade password, leaving an empty account
        // without one.
        funded("13800000021", "0", false);
        MainActivity main = (MainActivity) AppRun.startApp();
        // The stored token is replaced after start, so the tab's request is answered as an expired
        // session.
        FristActivity.token = "expired";
        assertEquals(View.VISIBLE, assets(main).findViewById(R.id.ImageView09).getVisibility());

        // Confirming the expired-session dialog logs out, returns to the first tab and opens
        // login.
        dialog("登录已失效，请重新登录").findViewById(R.id.message_positive).performClick();
        AppRun.waitFor(() -> true);
        assertFalse(FristActivity.userstate);
        assertEquals(0, main.getCurrentItem());
        assertTrue(opened(main) instanceof LoginActivity);
    }

    @Test
    public void assetDetailShowsTheTotalsAndARingOfTheThreeParts() {
        funded("13800000031", "1000", true);
        AppRun.bought("4", "", "300");
        AppRun.bought("3", "P1001", "200");
        MainActivity main = (MainActivity) AppRun.startApp();
        // A tap on the total opens the asset detail.
        assets(main).findViewById(R.id.annualRate).performClick();
        Activity detail = opened(main);
        AppRun.waitFor(() -> "1,000.00".equals(text(detail, R.id.textView2)));
        assertTrue(AppRun.texts(detail).contains("资产明细"));
        assertEquals("500.00", text(detail, R.id.textView6));
        assertEquals("300.00", text(detail, R.id.textView7));
        assertEquals("200.00", text(detail, R.id.textView8));

        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        detail.findViewById(R.id.pie_chart).draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // Arc 0 is the full grey ring; arcs 1 to 6 alternate gap and part, so they alone sum to
        // 360 degrees.
        assertEquals(7, drawn.getArcPaintHistoryCount()); // the grey ring, then gap, balance, gap, QXB, gap, bonds
        float sweeps = 0;
        for (int i = 1; i < 7; i++) {
            sweeps += drawn.getDrawnArc(i).sweepAngle;
        }
        assertEquals(360f, sweeps, 0.01f);
        ShadowCanvas.ArcPaintHistoryEvent balance = drawn.getDrawnArc(2), qxb = drawn.getDrawnArc(4), bonds = drawn.getDrawnArc(6);
        assertEquals(detail.getResources().getColor(R.color.orange), balance.paint.getColor());
        assertEquals(detail.getResources().getColor(R.color.green), qxb.paint.getColor());
        assertEquals(detail.getResources().getColor(R.color.skyblue), bonds.paint.getColor());
        // The part sweeps keep the ratio of the amounts: 500:300 is 5/3 and 300:200 is 3/2, after
        // the three gaps are taken out of 360.
        assertEquals(5f / 3f, balance.sweepAngle / qxb.sweepAngle, 0.001f);
        assertEquals(3f / 2f, qxb.sweepAngle / bonds.sweepAngle, 0.001f);
        // QXB starts where balance ends plus the gap between them, so the parts run in order
        // around the ring.
        assertEquals(qxb.startAngle, balance.startAngle + balance.sweepAngle + drawn.getDrawnArc(3).sweepAngle, 0.01f);
    }

    @Test
    public void balanceShowsTheServerBalanceAndLeadsToRechargeAndWithdraw() {
        funded("13800000041", "250", true);
        MainActivity main = (MainActivity) AppRun.startApp();
        Activity balance = balanceScreen(main);
        AppRun.waitFor(() -> "250.00".equals(text(balance, R.id.textView2)));
        assertTrue(AppRun.texts(balance).contains("账户余额"));
        // Both buttons open from the same balance screen, and each next screen shows the same
        // 250.00 balance.
        balance.findViewById(R.id.btn_chongzhi).performClick();
        Activity recharge = opened(balance);
        assertTrue(recharge instanceof Recharge1Activity);
        assertEquals("250.00", text(recharge, R.id.textView2));
        balance.findViewById(R.id.btn_tixian).performClick();
        Activity withdraw = opened(balance);
        assertTrue(withdraw instanceof Withdraw1Activity);
        assertEquals("250.00", text(withdraw, R.id.textView2));
    }

    @Test
    public void rechargeTwiceByTheBoundCardRaisesTheBalance() {
        String bankMobile = funded("13800000051", "0", true);
        MainActivity main = (MainActivity) AppRun.startApp();
        assets(main).findViewById(R.id.function).performClick();
        // function on the assets tab opens recharge; 150 goes through step one to step two.
        Activity step2 = amount(opened(main), "150");
        assertEquals("工商银行", text(step2, R.id.textView1));
        // Step two shows the bound card's bank and the card limit of 50,000.
        assertEquals("本次本卡最多可转入5万元", text(step2, R.id.textView3));
        Activity done = confirmBySms(step2, bankMobile);
        assertTrue(done instanceof RechargeSuccActivity);
        // textView7 holds the new balance and textView6 the amount recharged; the first recharge
        // makes both 150.
        AppRun.waitFor(() -> "150.00元".equals(text(done, R.id.textView7)));
        assertEquals("150.00元", text(done, R.id.textView6));

        done.findViewById(R.id.function).performClick();
        MainActivity again = (MainActivity) AppRun.next(done);
        Activity balance = balanceScreen(again);
        AppRun.waitFor(() -> "150.00".equals(text(balance, R.id.textView2)));
        balance.findViewById(R.id.btn_chongzhi).performClick();
        Activity second = amount(opened(balance), "200");
        // relativeLayout2 opens the pay-method popup over the second recharge.
        second.findViewById(R.id.relativeLayout2).performClick();
        ListView methods = (ListView) popup().getContentView().findViewById(R.id.listView1);
        assertEquals(2, methods.getAdapter().getCount()); // the card and 新增一张银行卡; no balance row
        assertEquals("新增一张银行卡", rowText(methods, 1));
        // Picking row 0, the card, closes the popup and keeps that card on step two.
        methods.performItemClick(null, 0, 0);
        assertFalse(popup().isShowing());
        assertEquals("工商银行", text(second, R.id.textView1));
        Activity done2 = confirmBySms(second, bankMobile);
        // 150 already held plus 200 makes the 350.00 new balance.
        AppRun.waitFor(() -> "350.00元".equals(text(done2, R.id.textView7)));
        assertEquals("200.00元", text(done2, R.id.textView6));
    }

    @Test
    public void rechargeChecksTheAmountTheCardLimitAndTheCodeAndSetsAMissingTradePassword() {
        // Without a bound card, recharge's go button opens add-card with type "recharge".
        AppRun.registeredUser("13800000061", true);
        MainActivity main = (MainActivity) AppRun.startApp();
        assets(main).findViewById(R.id.function).performClick();
        Activity first = opened(main);
        waitForMethods(first);
        type(first, "100");
        first.findViewById(R.id.btn_login).performClick();
        Activity addCard = opened(first);
        assertTrue(addCard instanceof AddBankCardActivity1);
        assertEquals("recharge", addCard.getIntent().getStringExtra("type"));

        // The second card helper binds a card, so the rest of the test recharges through it.
        String bankMobile = card("13800000069");
        assets(main).findViewById(R.id.function).performClick();
        Activity recharge = opened(main);
        waitForMethods(recharge);
        EditText amount = (EditText) recharge.findViewById(R.id.et_password2);
        // The amount field keeps two decimals ("12.345" to "12.34"), turns a lone "." into "0."
        // and drops what follows a leading zero ("05" to "0").
        amount.setText("12.345");
        assertEquals("12.34", amount.getText().toString());
        amount.setText(".");
        assertEquals("0.", amount.getText().toString());
        amount.setText("05");
        assertEquals("0", amount.getText().toString());
        amount.setText("");
        recharge.findViewById(R.id.btn_login).performClick();
        AppRun.toast("请输入充值金额");
        amount.setText("0.5");
        recharge.findViewById(R.id.btn_login).performClick();
        AppRun.toast("充值金额不能小于一元");
        // 60000 passes step one's checks, and the card limit of 50,000 is only enforced when step
        // two submits.
        amount.setText("60000");
        recharge.findViewById(R.id.btn_login).performClick();
        Activity tooMuch = opened(recharge);
        tooMuch.findViewById(R.id.btn_login).performClick();
        AppRun.toast("金额超过银行卡限额");

        assets(main).findViewById(R.id.function).performClick();
        Activity step2 = amount(opened(main), "100");
        step2.findViewById(R.id.btn_login).performClick();
        Dialog sms = ShadowDialog.getLatestDialog();
        // An empty code and a three-digit code are rejected before any request.
        sms.findViewById(R.id.button).performClick();
        AppRun.toast("请输入验证码");
        ((EditText) sms.findViewById(R.id.editText1)).setText("123");
        sms.findViewById(R.id.button).performClick();
        AppRun.toast("验证码长度错误");
        // The resend label shows once the code has been sent, so only then can the server's last
        // code be read.
        AppRun.waitFor(() -> text(sms.findViewById(R.id.verify_login)).startsWith("重新获取"));
        ((EditText) sms.findViewById(R.id.editText1)).setText(AppRun.server.lastSmsCode(bankMobile));
        sms.findViewById(R.id.button).performClick();
        // With no trade password yet, a correct code closes the SMS dialog and opens the
        // trade-password popup to set one.
        AppRun.waitFor(() -> popup() instanceof JYPwdActivity && popup().isShowing());
        assertFalse(sms.isShowing());
        assertEquals("请先设置您的6位数交易密码", popupText(R.id.textView1));
        // The six digits go in twice, set then confirm, and only then does the recharge finish.
        typePwd("123456");
        AppRun.waitFor(() -> "再次确认您的6位数交易密码".equals(popupText(R.id.textView1)));
        typePwd("123456");
        Activity done = opened(step2);
        assertTrue(done instanceof RechargeSuccActivity);
        AppRun.waitFor(() -> "100.00元".equals(text(done, R.id.textView7)));
    }

    @Test
    public void withdrawPartWithTheTradePasswordAfterAWrongOne() {
        funded("13800000071", "500", true);
        MainActivity main = (MainActivity) AppRun.startApp();
        Activity balance = balanceScreen(main);
        balance.findViewById(R.id.btn_tixian).performClick();
        Activity step1 = opened(balance);
        AppRun.waitFor(() -> "500.00".equals(text(step1, R.id.textView2)));
        // Withdrawing 200 of 500 goes to step two, a Withdraw2Activity.
        Activity step2 = amount(step1, "200");
        assertTrue(step2 instanceof Withdraw2Activity);
        // The card number ends in the bank mobile's last four digits; for this user the bank
        // mobile ends in 0079, so the tail reads 0079.
        AppRun.waitFor(() -> "尾号0079".equals(text(step2, R.id.textView2)));
        assertEquals("工商银行", text(step2, R.id.textView1));
        step2.findViewById(R.id.btn_login).performClick();
        // A wrong trade password shows the error layout inside the popup; its positive button
        // dismisses it so the right one can be typed.
        typePwd("654321");
        AppRun.waitFor(() -> popup().getContentView().findViewById(R.id.dialoglayout).getVisibility() == View.VISIBLE);
        assertEquals("交易密码错误", popupText(R.id.message));
        popup().getContentView().findViewById(R.id.positiveButton).performClick();
        typePwd("123456");
        Activity done = opened(step2);
        assertTrue(done instanceof WithdrawSuccActivity);
        AppRun.waitFor(() -> "200.00元".equals(text(done, R.id.textView4)));
        assertEquals("工商银行  (尾号0079)", text(done, R.id.textView6));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The submit date is checked as today; the arrival date is checked only by its pattern.
        assertEquals("预计" + today + "提交银行处理", text(done, R.id.textView5));
        assertTrue(text(done, R.id.textView8).matches("预计\\d{4}-\\d\\d-\\d\\d到账"));
        // 500 less 200 leaves 300 on the server, and after returning home the assets tab shows the
        // same.
        assertEquals("300.00", ProductJson.getBalance().getDefaultValue());

        done.findViewById(R.id.function).performClick();
        MainActivity again = (MainActivity) AppRun.next(done);
        View tab = assets(again);
        AppRun.waitFor(() -> "300.00".equals(text(tab.findViewById(R.id.textView5))));
    }

    @Test
    public void withdrawChecksTheAmountAndHasTheMissingOpeningCitySuppliedFirst() {
        funded("13800000081", "500", true);
        // With the card's opening city removed, submitting step two first asks for it.
        AppRun.server.dropCardCities("13800000081");
        MainActivity main = (MainActivity) AppRun.startApp();
        Activity balance = balanceScreen(main);
        balance.findViewById(R.id.btn_tixian).performClick();
        Activity step1 = opened(balance);
        // Empty, under one yuan and over the 500 balance are each rejected on step one by a toast.
        waitForMethods(step1);
        step1.findViewById(R.id.btn_login).performClick();
        AppRun.toast("请输入提现金额");
        type(step1, "0.5");
        step1.findViewById(R.id.btn_login).performClick();
        AppRun.toast("提现金额不能小于一元");
        type(step1, "600");
        step1.findViewById(R.id.btn_login).performClick();
        AppRun.toast("账户余额不足");

        Activity step2 = amount(step1, "100");
        AppRun.waitFor(() -> "尾号0089".equals(text(step2, R.id.textView2)));
        step2.findViewById(R.id.btn_login).performClick();
        Dialog ask = dialog("请先补充银行卡开户地，再完成提现");
        ask.findViewById(R.id.message_positive).performClick();
        Activity update = opened(step2);
        assertTrue(update instanceof UpdateBankCardActivity);
        // btn_pos confirms the city picker of the update screen; success toasts, finishes it and
        // goes straight on to the trade-password popup.
        ShadowDialog.getLatestDialog().findViewById(com.zf.iosdialog.R.id.btn_pos).performClick();
        AppRun.toast("修改开户地成功");
        assertTrue(update.isFinishing());
        AppRun.waitFor(() -> popup() instanceof JYPwdActivity && popup().isShowing());
        typePwd("123456");
        assertTrue(opened(step2) instanceof WithdrawSuccActivity);
        // 500 less 100 leaves 400.
        assertEquals("400.00", ProductJson.getBalance().getDefaultValue());
    }

    @Test
    public void withdrawKeepsTheCentsOfALargeAmount() {
        String bankMobile = funded("13800000101", "50000", true);
        String cardId = ((Pay) ((List<?>) ProductJson.getPayFunction().getDefaultValue()).get(1)).getBankcardId();
        // Two more card payments of 50000 bring the balance to 150000 in all, 50000 from funded
        // plus two more.
        AppRun.paidByCard("1", "", "50000", cardId, bankMobile);
        AppRun.paidByCard("1", "", "50000", cardId, bankMobile);
        MainActivity main = (MainActivity) AppRun.startApp();
        Activity balance = balanceScreen(main);
        balance.findViewById(R.id.btn_tixian).performClick();
        Activity step2 = amount(opened(balance), "140000.01");
        AppRun.waitFor(() -> "尾号0109".equals(text(step2, R.id.textView2)));
        step2.findViewById(R.id.btn_login).performClick();
        typePwd("123456");
        assertTrue(opened(step2) instanceof WithdrawSuccActivity);
        // 150000 − 140000.01 = 9999.99: the cent of a nine-digit amount must survive the
        // arithmetic.
        assertEquals("9999.99", ProductJson.getBalance().getDefaultValue());
    }

    @Test
    public void aCardBoundWhileWithdrawingOnlyDimsTheWithdrawScreenForTheTradePassword() {
        funded("13800000111", "500", true);
        String cardId = ((Pay) ((List<?>) ProductJson.getPayFunction().getDefaultValue()).get(1)).getBankcardId();
        // Removing the only card means withdrawing first walks through binding a new one.
        assertTrue(BankJson.removeCard(cardId, "123456").isSuss());
        MainActivity main = (MainActivity) AppRun.startApp();
        Activity balance = balanceScreen(main);
        balance.findViewById(R.id.btn_tixian).performClick();
        // Here the screen after the amount is card binding, which lists 10 banks once loaded.
        Activity step1 = amount(opened(balance), "100");
        ListView banks = (ListView) step1.findViewById(R.id.selectbank);
        AppRun.waitFor(() -> banks.getAdapter().getCount() == 10);
        banks.performItemClick(null, 0, 0);
        step1.findViewById(R.id.cityEditText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        ((EditText) step1.findViewById(R.id.bankcardEditText)).setText("6222020012345678");
        step1.findViewById(R.id.btn_login).performClick();
        Activity step2 = opened(step1);
        type(step2, "13800000119");
        step2.findViewById(R.id.btn_login).performClick();
        Activity step3 = opened(step2);
        // The binding then takes a mobile on one screen and the SMS code sent to it on the next.
        AppRun.smsSent(step3);
        ((EditText) step3.findViewById(R.id.et_password)).setText(AppRun.server.lastSmsCode("13800000119"));
        step3.findViewById(R.id.btn_login).performClick();
        Activity withdraw = opened(step3);
        String title = withdraw.getWindow().getAttributes().getTitle().toString();
        AppRun.waitFor(() -> popup() instanceof JYPwdActivity && popup().isShowing());
        // While the trade-password popup shows, the withdraw screen is dimmed to 0.5 alpha and
        // keeps its own window title.
        assertEquals(0.5f, withdraw.getWindow().getAttributes().alpha, 0); // only dimmed: still its own window
        assertEquals(title, withdraw.getWindow().getAttributes().getTitle().toString());
        typePwd("123456");
        assertTrue(opened(withdraw) instanceof WithdrawSuccActivity);
        assertEquals("400.00", ProductJson.getBalance().getDefaultValue());
    }

    @Test
    public void redeemQxbIntoTheBalance() throws InterruptedException {
        funded("13800000091", "1000", true);
        // Balance 700 and QXB 300 after buying.
        AppRun.bought("4", "", "300");
        MainActivity main = (MainActivity) AppRun.startApp();
        assets(main).findViewById(R.id.relativeLayout4).performClick();
        Activity qxb = opened(main);
        assertTrue(qxb instanceof MyQXBActivity);
        qxb.findViewById(R.id.button2).performClick();
        Activity redeem = opened(qxb);
        AppRun.waitFor(() -> "300.00".equals(text(redeem, R.id.textView2)));
        assertTrue(AppRun.texts(redeem).contains("赎回"));
        redeem.findViewById(R.id.btn_login).performClick();
        AppRun.toast("请输入赎回金额");
        // An empty amount and 400, over the 300 QXB balance, are each rejected by a toast.
        type(redeem, "400");
        redeem.findViewById(R.id.btn_login).performClick();
        AppRun.toast("赎回金额超过奇象宝余额");
        type(redeem, "100");
        redeem.findViewById(R.id.btn_login).performClick();
        while (!"200.00".equals(ProductJson.getMyGalsaTraBao().getData("acctAmt"))) {
            Thread.sleep(20); // served; the reply waits for the main looper, so the request is still pending
        }
        // The typed 50 is never redeemed, as QXB ends at 200, not 150.
        type(redeem, "50");
        redeem.findViewById(R.id.btn_login).performClick(); // ignored while pending
        Activity done = opened(redeem);
        assertTrue(done instanceof RedemptionSuccActivity);
        assertEquals("100.00元", text(done, R.id.textView4));
        // 700 in balance plus the 100 redeemed makes 800.
        AppRun.waitFor(() -> "800.00元".equals(text(done, R.id.textView7)));
        assertEquals("200.00", ProductJson.getMyGalsaTraBao().getData("acctAmt"));
    }

    // ---- steps ----

    /**
     * A verified, logged-in user (the next start is logged in) with one ICBC card reserved to the
     * returned mobile (the user's with a last digit 9), the trade password 123456 when asked, and
     * {@code amt} recharged from the card.
     */
    private static String funded(String mobile, String amt, boolean payPwd) {
        // The true flag makes the user verified; the bank mobile replaces the mobile's last digit
        // with 9, so one ending in 11 gets a bank mobile ending in 19.
        AppRun.registeredUser(mobile, true);
        String bankMobile = card(mobile.substring(0, 10) + "9");
        if (payPwd) {
            assertTrue(UserJson.setJYPwd("123456").isSuss());
        }
        // An amount of "0" skips the recharge; otherwise the card, entry 1 of the pay list, pays
        // amt into the balance.
        if (Float.valueOf(amt) > 0) {
            String cardId = ((Pay) ((List<?>) ProductJson.getPayFunction().getDefaultValue()).get(1)).getBankcardId();
            AppRun.paidByCard("1", "", amt, cardId, bankMobile);
        }
        return bankMobile;
    }

    /** Binds an ICBC card reserved to bankMobile for the logged-in user, its number ending in the mobile's last 4 digits. */
    private static String card(String bankMobile) {
        // substring(7) of an 11-digit mobile is its last four digits, which end the card number
        // and show as the tail on withdraw screens.
        String cardNo = "622202020011" + bankMobile.substring(7);
        JsonReData sms = BankJson.addCardSendSMS("ICBC", cardNo, bankMobile, "1101");
        // Binding is two requests: the first sends the SMS and returns refNo and smsToken, and the
        // confirm needs both plus the code the server last sent to that mobile.
        assertTrue(BankJson.confirmCardBind("ICBC", cardNo, bankMobile, "1101", sms.getData("refNo"),
                sms.getData("smsToken"), AppRun.server.lastSmsCode(bankMobile), "0").isSuss());
        return bankMobile;
    }

    /** Tab 资产, then 可用余额: the balance screen. */
    private static Activity balanceScreen(MainActivity main) {
        // relativeLayout2 on the assets tab is the available-balance row.
        assets(main).findViewById(R.id.relativeLayout2).performClick();
        Activity balance = opened(main);
        assertTrue(balance instanceof BalanceActivity);
        return balance;
    }

    /** On a recharge or withdraw amount screen: waits for its pay methods, types the amount, goes on. */
    private static Activity amount(Activity step1, String amt) {
        waitForMethods(step1);
        type(step1, amt);
        // btn_login is the go-on button on both amount screens and on the redeem screen.
        step1.findViewById(R.id.btn_login).performClick();
        return opened(step1);
    }

    /** Confirms the recharge on step 2 with the SMS code the server sent to the card's mobile. */
    private static Activity confirmBySms(Activity step2, String bankMobile) {
        step2.findViewById(R.id.btn_login).performClick();
        Dialog sms = ShadowDialog.getLatestDialog();
        // The dialog's textView2 must end with the card's mobile, showing where the code went.
        assertTrue(text(sms.findViewById(R.id.textView2)).endsWith(bankMobile));
        // Waits for the resend label so the code has been sent before it is read from the server.
        AppRun.waitFor(() -> text(sms.findViewById(R.id.verify_login)).startsWith("重新获取"));
        ((EditText) sms.findViewById(R.id.editText1)).setText(AppRun.server.lastSmsCode(bankMobile));
        sms.findViewById(R.id.button).performClick();
        return opened(step2);
    }

    /** Waits until the recharge or withdraw amount screen has loaded its pay methods. */
    private static void waitForMethods(Activity step1) {
        // Any screen that is not Recharge1Activity is cast to Withdraw1Activity, so another type
        // throws ClassCastException inside the wait.
        AppRun.waitFor(() -> (step1 instanceof Recharge1Activity ? ((Recharge1Activity) step1).payList
                : ((Withdraw1Activity) step1).payList) != null);
    }

    private static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_password2)).setText(text);
    }

    /** Waits until {@code from} has started another screen, and builds that one. */
    private static Activity opened(Activity from) {
        // peekNextStartedActivity leaves the intent in place, so AppRun.next can still take it
        // afterwards.
        AppRun.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return AppRun.next(from);
    }

    private static PopupWindow popup() {
        // The trade-password popup is a JYPwdActivity, as the instanceof checks above show.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String popupText(int id) {
        return text(popup().getContentView().findViewById(id));
    }

    /** Taps six digits on the trade-password popup now open. */
    private static void typePwd(String pwd) {
        View keys = popup().getContentView();
        int[] ids = {R.id.input0, R.id.input1, R.id.input2, R.id.input3, R.id.input4, R.id.input5, R.id.input6,
                R.id.input7, R.id.input8, R.id.input9};
        for (char c : pwd.toCharArray()) {
            // c - '0' turns a digit into its key index 0 to 9; any other character indexes outside
            // ids and throws.
            keys.findViewById(ids[c - '0']).performClick();
        }
    }

    private static String rowText(ListView list, int position) {
        // Builds the row afresh from the adapter with no view to reuse, so rows that are not shown
        // can be read too.
        return text(list.getAdapter().getView(position, null, list).findViewById(R.id.textView1));
    }

    /** The shown dialog, once its message is this text. */
    private static Dialog dialog(String message) {
        // The dialog must both show and carry this exact message, so an older dialog never
        // matches.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.message_text))));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps tab 资产 and returns its view (the other tabs use some of the same ids). */
    private static View assets(MainActivity main) {
        main.findViewById(R.id.tab3_tv).performClick();
        // Waits until both the fragment and its view exist, as the tab's content is not there at
        // once after the click.
        AppRun.waitFor(() -> main.moneyFragment != null && main.moneyFragment.getView() != null);
        return main.moneyFragment.getView();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
