/*
 * Buys QXB from the home page button under Robolectric and a test server, paying 1000 from a
 * funded balance. It then checks the success screen, the QXB holding and balance on the server,
 * and the return to main. The second test types bad amounts on the buy screen and reads each
 * toast. Each test gets a fresh server and app from setUp and tearDown.
 */
package com.galsatra.licai.product;

import android.app.Activity;
import android.widget.EditText;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.money.BuyQxbSuccActivity;
import com.galsatra.licai.money.HongBaoWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Buying QXB (奇象宝) from the home page, and the amount checks of its buy screen. */
@RunWith(RobolectricTestRunner.class)
public class BuyQXBTest {

    @Before
    public void setUp() {
        AppRun.startServer();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    @Test
    public void buysQxbWithTheBalance() {
        Funds.funded("13900000011", "5000");
        MainActivity main = (MainActivity) AppRun.startApp();
        main.findViewById(R.id.btn_login).performClick();
        Activity buy = AppRun.next(main);
        // payList being set means the pay options have loaded, so the buy tap that follows goes on
        // to the pay screen; the cap text alone doesn't show that.
        AppRun.waitFor(() -> AppRun.texts(buy).contains("奇象宝每人限购50000元") && ((BuyQXBActivity) buy).payList != null);
        // 50,000.00 is what this user may still buy, the full cap for a new buyer.
        assertTrue(AppRun.texts(buy).contains("50,000.00"));
        ((EditText) buy.findViewById(R.id.editText1)).setText("1000");
        buy.findViewById(R.id.btn_noname).performClick();
        Activity pay = Funds.opened(buy);
        assertTrue(AppRun.texts(pay).contains("账户余额"));
        pay.findViewById(R.id.btn_login).performClick();
        Funds.typePayPwd("123456");
        Activity succ = Funds.opened(pay);
        assertTrue(succ instanceof BuyQxbSuccActivity);
        // 0.20 is the income shown for 1000, the same 0.20 a day the holdings test sees.
        AppRun.waitFor(() -> AppRun.texts(succ).contains("0.20元") && Funds.popup() instanceof HongBaoWindow);
        assertTrue(AppRun.texts(succ).contains("投资成功1,000元"));
        assertEquals("1000.00", ProductJson.getMyGalsaTraBao().getData("acctAmt"));
        assertEquals("4000.00", ProductJson.getBalance().getDefaultValue());
        // button2 switches main to tab index 2 and closes the success screen.
        succ.findViewById(R.id.button2).performClick();
        assertEquals(2, main.getCurrentItem());
        assertTrue(succ.isFinishing());
    }

    @Test
    public void amountChecks() {
        AppRun.registeredUser("13900000012", true);
        MainActivity main = (MainActivity) AppRun.startApp();
        main.findViewById(R.id.btn_login).performClick();
        Activity buy = AppRun.next(main);
        AppRun.waitFor(() -> AppRun.texts(buy).contains("奇象宝每人限购50000元") && ((BuyQXBActivity) buy).payList != null);
        buy.findViewById(R.id.btn_noname).performClick();
        AppRun.toast("请输入购买金额");
        // Each pair is the typed amount and the toast expected; 50100 is over the 50000 remaining,
        // and "." counts as no amount.
        String[][] cases = {{"150", "请输入100的整数倍金额"}, {"0", "金额不能为0元"}, {"50100", "购买金额不能超过剩余认购金额"},
                {".", "请输入购买金额"}};
        // The buy screen stays open after each refusal, so all cases run in order on it.
        for (String[] c : cases) {
            ((EditText) buy.findViewById(R.id.editText1)).setText(c[0]);
            buy.findViewById(R.id.btn_noname).performClick();
            AppRun.toast(c[1]);
        }
    }
}
