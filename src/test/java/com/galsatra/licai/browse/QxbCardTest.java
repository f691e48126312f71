/*
 * Tests the QXB card on the licai tab's second page. open switches tab, taps to the page and waits
 * for the server's annual rate. The tests then read the card's rules, expand and collapse its
 * sections, and follow its links and buy button. The logged-in test deposits through
 * HomeTest.deposit, so a pull shows one deposit and one fewer bonus. It then stops the server to
 * check that a failed pull shows a toast and ends the refresh.
 */
package com.galsatra.licai.browse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.home.HomeTest;
import com.galsatra.licai.model.GalsaTraBao;
import com.galsatra.licai.product.BuyQXBActivity;
import com.galsatra.licai.user.LoginActivity;
import com.galsatra.licai.util.DensityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The QXB card (tab 1, page 1). */
@RunWith(RobolectricTestRunner.class)
public class QxbCardTest {

    @Before
    public void setUp() {
        AppRun.startServer();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    @Test
    public void theCardShowsQxbRulesAndLeadsToItsPagesAndLogin() {
        MainActivity main = HomeTest.startLoggedOut();
        final View card = open(main);
        assertEquals("+1.0%", text(card, R.id.textView15));
        assertEquals("100元起存，金额须为100元的整数倍，每人累计限额5万元。", text(card, R.id.textView11));
        assertEquals("存入次日开始计息，收益每日计入奇象宝账户。", text(card, R.id.textView12));
        assertTrue(text(card, R.id.textView23).endsWith("新用户前3次存入享受1%加息"));
        assertEquals("剩余加息次数：3", text(card, R.id.ewaitext));
        assertEquals("100元起存", text(card, R.id.textView6));

        // Tapping relativeLayout8 sets relativeLayout9's height to 240 dp converted to pixels, and
        // tapping relativeLayout6 sets relativeLayout7's height to 0; the sections open and close
        // through their layout heights.
        card.findViewById(R.id.relativeLayout8).performClick();
        assertEquals(DensityUtil.dip2px(240), card.findViewById(R.id.relativeLayout9).getLayoutParams().height);
        card.findViewById(R.id.relativeLayout6).performClick();
        assertEquals(0, card.findViewById(R.id.relativeLayout7).getLayoutParams().height);

        card.findViewById(R.id.relativeLayout10).performClick();
        assertEquals("/help/protocolService.html", HomeTest.started(main).getStringExtra("url"));
        card.findViewById(R.id.TextView04).performClick();
        assertEquals("/app/protect.html", HomeTest.started(main).getStringExtra("url"));
        card.findViewById(R.id.btn_noname).performClick();
        assertEquals(LoginActivity.class.getName(), HomeTest.started(main).getComponent().getClassName());
    }

    @Test
    public void aPullShowsTheUsersDepositsOrTellsAFailureAndTheVerifiedUserBuys() {
        AppRun.registeredUser("13400000004", true);
        MainActivity main = (MainActivity) AppRun.startApp();
        final View card = open(main);
        // Before any deposit textView3 reads 0; a 100 deposit followed by a pull turns it to 1 and
        // the remaining bonus count from 3 to 2, which appears only once the refresh's answer has
        // arrived.
        assertEquals("0", text(card, R.id.textView3));
        HomeTest.deposit("100");
        HomeTest.pull(card.findViewById(R.id.rotate_header_web_view_frame));
        HomeTest.await(() -> "剩余加息次数：2".equals(text(card, R.id.ewaitext)));
        assertEquals("1", text(card, R.id.textView3));

        card.findViewById(R.id.btn_noname).performClick();
        Intent buy = HomeTest.started(main);
        assertEquals(BuyQXBActivity.class.getName(), buy.getComponent().getClassName());
        // For the verified user, the button opens BuyQXBActivity with a GalsaTraBao extra whose
        // minimum amount, 100, matches the card's.
        assertEquals("100", ((GalsaTraBao) buy.getSerializableExtra("qixiangbao")).getMinAmt());

        AppRun.server.stop();
        HomeTest.pull(card.findViewById(R.id.rotate_header_web_view_frame));
        HomeTest.toast("网络连接失败，请稍后再试");
        // The failed pull must show the network toast and must also leave the frame not
        // refreshing.
        assertFalse(((PtrFrameLayout) card.findViewById(R.id.rotate_header_web_view_frame)).isRefreshing());
    }

    /** Tab 1, page 1, once P004 has filled it. */
    private static View open(MainActivity main) {
        main.findViewById(R.id.tab2_tv).performClick();
        HomeTest.settle();
        // imageView2 on the licai fragment brings up the QXB page; waiting for annualRate to read
        // 6.5 ensures the server's data has filled the card before any text is read.
        main.licaiFragment.getView().findViewById(R.id.imageView2).performClick();
        final View card = main.licaiFragment.qxbFragment.getView();
        HomeTest.await(() -> "6.5".equals(text(card, R.id.annualRate)));
        return card;
    }

    /**
     * Same text lookup as in ProductDetailTest, but inside a view, so ids shared by other pages
     * are not found.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
