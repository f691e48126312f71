/*
 * Drives the product detail screen with Robolectric. Each test opens a detail, from a home card or
 * a list row, and waits for the app's requests to fill it. It then checks the texts, the vertical
 * pager, the info dialog and where each button leads. Every test runs between AppRun.startServer
 * and AppRun.stopApp. The shared stepping helpers come from HomeTest, and the list helpers come
 * from ProductListTest.
 */
package com.galsatra.licai.browse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.SpringProgressView;
import com.galsatra.licai.home.HomeTest;
import com.galsatra.licai.json.JsonUtil;
import com.galsatra.licai.model.Product;
import com.galsatra.licai.product.BuyProductActivity;
import com.galsatra.licai.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A product's detail. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    @Before
    public void setUp() {
        AppRun.startServer();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    @Test
    public void detailShowsTheServersProductAndSwipesUpToItsWebTab() {
        MainActivity main = HomeTest.startLoggedOut();
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        cards.getChildAt(0).findViewById(R.id.relativeLayout1).performClick();
        final Activity detail = AppRun.next(main);
        final WebView web = (WebView) detail.findViewById(R.id.web_content);
        // The web tab loads asynchronously, so the test waits in frames until some URL is
        // recorded; reading it at once could give null and fail the next assertion only because of
        // timing.
        HomeTest.await(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(JsonUtil.h5url + "/app/tab.html?product=P1001", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("稳盈3个月", text(detail, R.id.productname));
        assertEquals("+0.5%", text(detail, R.id.textView5));
        assertEquals("377,000", text(detail, R.id.textView9));
        assertEquals("50", text(detail, R.id.textView19));
        assertEquals("元起投，数额须为100的整数倍", text(detail, R.id.textView20));
        // Three settles advance about 3.6 s of frames (3 × 70 × 17 ms), so the progress bar's
        // animation has reached its final count of 24 before it is read.
        HomeTest.settle();
        HomeTest.settle();
        HomeTest.settle();
        assertEquals(24f, ((SpringProgressView) detail.findViewById(R.id.progressBar1)).getCurrentCount(), 0.01);

        View pager = detail.findViewById(R.id.viewpager);
        // A flick up (direction -1) must move the pager by exactly one page height, and the flick
        // down must bring it back to 0; fling calls computeScroll itself, since nothing is drawn
        // to drive the scroll.
        HomeTest.fling(pager, -1);
        assertEquals(pager.getHeight(), pager.getScrollY());
        HomeTest.fling(pager, 1);
        assertEquals(0, pager.getScrollY());

        detail.findViewById(R.id.imageView4).performClick();
        // getLatestDialog returns the dialog shown most recently, here the one the info icon
        // opened; it is dismissed before the next taps.
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("计息日起满3个月后，本金和收益一次性回到账户余额。",
                ((TextView) info.findViewById(R.id.message_text)).getText().toString());
        info.dismiss();
        detail.findViewById(R.id.text18).performClick();
        assertEquals("/app/protect.html", HomeTest.started(detail).getStringExtra("url"));
        // With no user logged in, the buy button leads to LoginActivity rather than to a purchase
        // screen.
        detail.findViewById(R.id.btn_noname).performClick();
        assertEquals(LoginActivity.class.getName(), HomeTest.started(detail).getComponent().getClassName());
    }

    @Test
    public void aVerifiedUserBuysWhileAFullProductCannotBeBought() {
        // The user is registered and verified before the app starts, so the buy button below leads
        // to BuyProductActivity, not to login or name verification.
        AppRun.registeredUser("13400000003", true);
        MainActivity main = (MainActivity) AppRun.startApp();
        ListView list = ProductListTest.list(main);

        // Row 2 is the full product; the button's label arrives with the server's data, so the
        // test waits for it and only then checks that the button is disabled.
        ProductListTest.row(list, 2).findViewById(R.id.relativeLayout1).performClick();
        Activity full = AppRun.next(main);
        HomeTest.await(() -> "已满额".equals(text(full, R.id.btn_noname)));
        assertFalse(full.findViewById(R.id.btn_noname).isEnabled());

        // Both details are started from main, so each click is followed by its own
        // AppRun.next(main), in order.
        ProductListTest.row(list, 0).findViewById(R.id.relativeLayout1).performClick();
        Activity open = AppRun.next(main);
        open.findViewById(R.id.btn_noname).performClick();
        Intent buy = HomeTest.started(open);
        assertEquals(BuyProductActivity.class.getName(), buy.getComponent().getClassName());
        // The product travels as a Serializable extra, and its id shows that the purchase is for
        // row 0's product, P1001.
        assertEquals("P1001", ((Product) buy.getSerializableExtra("product")).getIdProduct());
    }

    /**
     * Reads a TextView's text by id; a missing id gives a NullPointerException and a view that is
     * not a TextView gives a ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
