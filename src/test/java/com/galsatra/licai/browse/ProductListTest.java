/*
 * Exercises the paged product list on the licai tab's first page. It checks row texts and button
 * states, and where a row and its button lead for logged-out and unverified users. It also checks
 * how reaching the footer loads the next page, and how a pull or a failed load ends paging. The
 * static helpers are shared with ProductDetailTest. list must come first, since it switches tab
 * and waits for the first page. row scrolls before returning a child, because a ListView keeps
 * children only for visible rows.
 */
package com.galsatra.licai.browse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.home.HomeTest;
import com.galsatra.licai.model.Product;
import com.galsatra.licai.product.ProductActivity;
import com.galsatra.licai.user.LoginActivity;
import com.galsatra.licai.user.NameVerifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The product list. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    @Before
    public void setUp() {
        AppRun.startServer();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    @Test
    public void theListPagesTenAtATimeAndItsRowsLeadOn() {
        MainActivity main = HomeTest.startLoggedOut();
        ListView list = list(main);
        // Row 2 is full: its button shows the full label and is disabled, while row 0's button
        // still offers to buy.
        View full = row(list, 2);
        assertEquals("安享12个月", ((TextView) full.findViewById(R.id.annualRate)).getText().toString());
        assertEquals("已满额", ((TextView) full.findViewById(R.id.button1)).getText().toString());
        assertFalse(full.findViewById(R.id.button1).isEnabled());
        View open = row(list, 0);
        assertEquals("抢购", ((TextView) open.findViewById(R.id.button1)).getText().toString());

        open.findViewById(R.id.relativeLayout1).performClick();
        // The row body opens ProductActivity with the product as an extra, while the row's own
        // button sends a logged-out user to LoginActivity.
        Intent detail = HomeTest.started(main);
        assertEquals(ProductActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P1001", ((Product) detail.getSerializableExtra("product")).getIdProduct());
        open.findViewById(R.id.button1).performClick();
        assertEquals(LoginActivity.class.getName(), HomeTest.started(main).getComponent().getClassName());

        // The first page is ten rows plus the footer (count 11); reaching the footer loads the
        // next page and the count becomes 13, three more rows. Reaching the bottom again finds the
        // last child, the footer, INVISIBLE.
        toBottom(list);
        HomeTest.await(() -> list.getCount() == 13);
        toBottom(list);
        assertEquals(View.INVISIBLE, list.getChildAt(list.getChildCount() - 1).getVisibility());
    }

    @Test
    public void anUnverifiedBuyerMeetsTheIdentityGateAndPullOrAFailedLoadEndPaging() {
        AppRun.registeredUser("13400000002", false);
        MainActivity main = (MainActivity) AppRun.startApp();
        ListView list = list(main);
        // For an unverified user, the buy button starts NameVerifyActivity and shows a toast;
        // HomeTest.toast waits for that toast and then cancels it.
        row(list, 0).findViewById(R.id.button1).performClick();
        assertEquals(NameVerifyActivity.class.getName(), HomeTest.started(main).getComponent().getClassName());
        HomeTest.toast("为了保障您的账户安全,请先进行实名认证.");

        toBottom(list);
        HomeTest.await(() -> list.getCount() == 13);
        // row(list, 0) scrolls back until row 0 is fully shown before the pull; the refresh
        // reloads one page, so the count returns to 11.
        row(list, 0);
        HomeTest.pull(main.licaiFragment.productFragment.getView().findViewById(R.id.rotate_header_list_view_frame));
        HomeTest.await(() -> list.getCount() == 11);

        // With the server stopped, the next-page request fails: the footer becomes INVISIBLE and
        // the count stays at 11, with no rows added.
        AppRun.server.stop();
        toBottom(list);
        final View footer = list.getChildAt(list.getChildCount() - 1);
        HomeTest.await(() -> footer.getVisibility() == View.INVISIBLE);
        assertEquals(11, list.getCount());
    }

    /** Tab 1, page 0, once its first page has loaded (ten rows and the footer). */
    static ListView list(MainActivity main) {
        // The settle lets the tab switch and the fragment's layout finish before the fragment's
        // view is looked up.
        main.findViewById(R.id.tab2_tv).performClick();
        HomeTest.settle();
        final ListView list = (ListView) main.licaiFragment.productFragment.getView().findViewById(R.id.rotate_header_list_view);
        HomeTest.await(() -> list.getCount() == 11);
        return list;
    }

    /** Drags the list up until its last row (the load-more footer) shows. */
    static void toBottom(ListView list) {
        // Swiping stops once the last position is visible, or after ten swipes, so a list that
        // cannot scroll further cannot keep the loop going.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            HomeTest.swipeUp(list);
        }
    }

    /** The row at the position, scrolled into view. */
    static View row(ListView list, int position) {
        // Scrolls up in 100-pixel steps while the position lies above the first visible one; for
        // position 0 it also continues while the first child's top is above 0, so row 0 ends fully
        // in view. The position must lie inside the list.
        while (position < list.getFirstVisiblePosition() || position == 0 && list.getChildAt(0).getTop() < 0) {
            list.scrollListBy(-100);
        }
        while (position > list.getLastVisiblePosition()) {
            list.scrollListBy(100);
        }
        HomeTest.settle();
        // getChildAt counts from the first visible row, so the position is offset by it: position
        // 2 with first visible position 1 gives child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
