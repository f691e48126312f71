/*
 * Drives the app under Robolectric against a local test server to buy a fixed-term product from
 * the 理财 list. It checks the income shown on the buy screen, the pay screen, the trade-password
 * and SMS popups, and the balance and holdings the server reports afterwards. Each test funds or
 * registers its own user, so the tests share no account. setUp starts the server before any app
 * start and tearDown stops the app. Finding a row, waiting for the next screen and typing on
 * popups are done through Funds.
 */
package com.galsatra.licai.product;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.bankcard.AddBankCardActivity1;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.MyProduct;
import com.galsatra.licai.money.BuyProductSuccActivity;
import com.galsatra.licai.money.HongBaoWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Buying a fixed-term product by the balance or by a bound card, and the checks on the way. */
@RunWith(RobolectricTestRunner.class)
public class BuyProductTest {

    @Before
    public void setUp() {
        // The server must be up before a test registers or funds its user, since Funds.funded
        // calls it directly.
        AppRun.startServer();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    /** 抢购 on the list, pay by balance; a wrong trade password is told in the popup, the right one buys. */
    @Test
    public void buysAProductWithTheBalance() {
        // 5000 is recharged from the bound card, so the 1000 bought here comes from the balance
        // and leaves 4000.00.
        Funds.funded("13900000001", "5000");
        MainActivity main = (MainActivity) AppRun.startApp();
        Activity buy = Funds.buyFromList(main, "稳盈3个月");
        ((EditText) buy.findViewById(R.id.editText1)).setText("1000");
        // The income appears as soon as the amount is typed, before any tap: 20.00 on 1000 for
        // this product.
        assertEquals("20.00元", ((TextView) buy.findViewById(R.id.textView10)).getText().toString());
        buy.findViewById(R.id.btn_noname).performClick();
        Activity pay = Funds.opened(buy);
        assertTrue(AppRun.texts(pay).contains("账户余额"));
        pay.findViewById(R.id.btn_login).performClick();
        // 111111 is not the 123456 set in Funds.funded, so the server rejects it, and the error
        // layout inside the popup must turn visible before its text is read.
        Funds.typePayPwd("111111");
        View popup = Funds.popup().getContentView();
        AppRun.waitFor(() -> popup.findViewById(R.id.dialoglayout).getVisibility() == View.VISIBLE);
        assertEquals("交易密码错误", ((TextView) popup.findViewById(R.id.message)).getText().toString());
        // Closing the error leaves the same popup ready for the password to be typed again.
        popup.findViewById(R.id.positiveButton).performClick();
        Funds.typePayPwd("123456");
        Activity succ = Funds.opened(pay);
        assertTrue(succ instanceof BuyProductSuccActivity);
        // Waiting on both the total and the red-packet popup makes sure the success screen has its
        // answer and the password popup has been replaced. 1,021.25 is the 1000 principal plus the
        // 21.25 income that the holdings screens show.
        AppRun.waitFor(() -> AppRun.texts(succ).contains("1,021.25元") && Funds.popup() instanceof HongBaoWindow);
        assertTrue(AppRun.texts(succ).contains("1,000.00元"));
        assertTrue(Funds.popup().isShowing());
        assertEquals("4000.00", ProductJson.getBalance().getDefaultValue());
        List<MyProduct> held = (List<MyProduct>) ProductJson.getMyProductList("0").getDefaultValue();
        assertEquals("稳盈3个月", held.get(0).getLoanName());
        // textView10 on the success screen opens the holding's detail, which marks it 待计息 right
        // after purchase.
        succ.findViewById(R.id.textView10).performClick();
        Activity detail = AppRun.next(succ);
        AppRun.waitFor(() -> AppRun.texts(detail).contains("待计息"));
        assertTrue(AppRun.texts(detail).contains("稳盈3个月"));
    }

    /** The balance falls short: the bound card pays (within its limit) after the SMS code. */
    @Test
    public void buysAProductByCard() {
        // Balance 500 is below both amounts tried, so every order here is paid by the bound card,
        // whose reserved mobile gets the SMS code.
        String bankMobile = Funds.funded("13900000002", "500");
        MainActivity main = (MainActivity) AppRun.startApp();
        Activity buy = Funds.buyFromList(main, "稳盈3个月");
        ((EditText) buy.findViewById(R.id.editText1)).setText("60000");
        buy.findViewById(R.id.btn_noname).performClick();
        Activity overLimit = Funds.opened(buy);
        assertTrue(AppRun.texts(overLimit).contains("工商银行"));
        overLimit.findViewById(R.id.relativeLayout2).performClick();
        ListView methods = Funds.popup().getContentView().findViewById(R.id.listView1);
        List<List<String>> rows = Funds.rows(methods);
        // Row 0 is the balance with a short-funds note, row 1 the bound card, and row 2 offers a
        // new card.
        assertEquals(Arrays.asList("账户余额支付", "500.00 (余额不足)"), rows.get(0));
        assertEquals("新增一张银行卡", rows.get(2).get(0));
        // Tapping the short balance leaves the popup open, so it can't be chosen; tapping the card
        // closes it.
        methods.performItemClick(methods.getChildAt(0), 0, 0);
        assertTrue(Funds.popup().isShowing());
        methods.performItemClick(methods.getChildAt(1), 1, 0);
        assertFalse(Funds.popup().isShowing());
        overLimit.findViewById(R.id.btn_login).performClick();
        AppRun.toast("金额超过银行卡限额");
        // Finishing this pay screen leaves the buy screen alive for a second order.
        overLimit.finish();

        ((EditText) buy.findViewById(R.id.editText1)).setText("2000");
        buy.findViewById(R.id.btn_noname).performClick();
        Activity pay = Funds.opened(buy);
        pay.findViewById(R.id.btn_login).performClick();
        Dialog sms = Funds.dialog();
        // The resend button only counts down ("重新获取") once the SMS is sent, so the code exists on
        // the server from then on.
        AppRun.waitFor(() -> ((TextView) sms.findViewById(R.id.verify_login)).getText().toString().startsWith("重新获取"));
        sms.findViewById(R.id.button).performClick();
        AppRun.toast("请输入验证码");
        ((EditText) sms.findViewById(R.id.editText1)).setText("12345");
        sms.findViewById(R.id.button).performClick();
        AppRun.toast("验证码长度错误");
        ((EditText) sms.findViewById(R.id.editText1)).setText(AppRun.server.lastSmsCode(bankMobile));
        sms.findViewById(R.id.button).performClick();
        Activity succ = Funds.opened(pay);
        AppRun.waitFor(() -> AppRun.texts(succ).contains("2,000.00元") && Funds.popup() instanceof HongBaoWindow);
        // The card paid, so the balance stays at 500.00.
        assertEquals("500.00", ProductJson.getBalance().getDefaultValue());
        assertEquals(1, ((List<?>) ProductJson.getMyProductList("0").getDefaultValue()).size());
    }

    /**
     * Amount checks; with no card and too little balance the order goes on to binding a new card. The
     * expected income takes the whole rate (6.5%: 1000 for 30 days earns 5.34).
     */
    @Test
    public void amountChecksAndTheNewCardRoute() {
        // A registered user with no card and no balance.
        AppRun.registeredUser("13900000003", true);
        MainActivity main = (MainActivity) AppRun.startApp();
        Activity buy = Funds.buyFromList(main, "稳盈3个月");
        buy.findViewById(R.id.btn_noname).performClick();
        AppRun.toast("请输入购买金额");
        ((EditText) buy.findViewById(R.id.editText1)).setText("250");
        buy.findViewById(R.id.btn_noname).performClick();
        AppRun.toast("请输入100的整数倍金额");
        ((EditText) buy.findViewById(R.id.editText1)).setText("300");
        buy.findViewById(R.id.btn_noname).performClick();
        // With nothing to pay from, confirming 300 opens card binding instead of the pay screen,
        // carrying the order as type pay and realAmt with two decimals.
        Activity bind = Funds.opened(buy);
        assertTrue(bind instanceof AddBankCardActivity1);
        assertEquals("pay", bind.getIntent().getStringExtra("type"));
        assertEquals("300.00", bind.getIntent().getStringExtra("realAmt"));
        Activity days = Funds.buyFromList(main, "月月升30天");
        ((EditText) days.findViewById(R.id.editText1)).setText("1000");
        // 1000 × 6.5% × 30 / 365 = 5.342, shown as 5.34.
        assertEquals("5.34元", ((TextView) days.findViewById(R.id.textView10)).getText().toString());
    }
}
