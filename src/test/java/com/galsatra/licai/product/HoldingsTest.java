/*
 * Checks the 资产 tab for a user whose buying history setUp builds through the server before the app
 * starts. Each test opens one screen from the tab and compares what its lists show. Rows are
 * compared as "name amount" strings through shown and showsRows, which wait until the lists are
 * filled from the server; pages finds the two lists of a ViewPager screen. Two tests stop the
 * server partway to show that a failed reload keeps the earlier rows. QXB's 0.20 a day for 31 days
 * is 6.20, which with the 5.34 from 月月升30天 makes 11.54.
 */
package com.galsatra.licai.product;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.ProductJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What a user who has bought and held for a month sees under tab 资产: income, the QXB
 * holding and its records, the fixed-term holdings with detail and contract, the transaction records.
 */
@RunWith(RobolectricTestRunner.class)
public class HoldingsTest {

    private static final String MOBILE = "13900000021";
    /**
     * Set in setUp; every test opens its screen from it.
     */
    private MainActivity main;
    /**
     * The root view of the 资产 fragment, where each test taps its entry.
     */
    private View assets;

    /**
     * 20000 recharged; 1000 in 稳盈3个月 and 1000 in 月月升30天; 1500 into QXB, 500 redeemed; then 31 days
     * pass: QXB earns 0.20 a day on 1000, 月月升30天 pays back 1000 + 5.34. The app then starts on tab 资产.
     */
    @Before
    public void setUp() {
        AppRun.startServer();
        Funds.funded(MOBILE, "20000");
        // Purchases go straight to the server, so the UI is only used from the 资产 tab on.
        AppRun.bought("3", "P1001", "1000");
        AppRun.bought("3", "P1002", "1000");
        AppRun.bought("4", "", "1500");
        // 1500 in and 500 out leave 1000 in QXB, on which the daily income is earned.
        assertTrue(ProductJson.redemingQXB("500", "").isSuss());
        AppRun.server.passDays(MOBILE, 31);
        main = (MainActivity) AppRun.startApp();
        main.findViewById(R.id.tab3_tv).performClick();
        // Waiting for the total to read 11.54 makes sure the fragment holds the data of the aged
        // account before any test taps.
        AppRun.waitFor(() -> main.moneyFragment != null && main.moneyFragment.getView() != null
                && "11.54".equals(text(main.moneyFragment.getView(), R.id.textView3)));
        assets = main.moneyFragment.getView();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    @Test
    public void accumulatedIncome() {
        assets.findViewById(R.id.relativeLayout1).performClick();
        Activity income = AppRun.next(main);
        assertEquals("11.54", text(income, R.id.textView2));
        View[] lists = pages(income, R.id.rotate_header_list_view);
        // Page 0 lists QXB daily income, of which 10 rows are loaded; page 1 has only the
        // fixed-term income.
        assertEquals("收益 +0.20", shown(lists[0]).get(0));
        assertEquals(10, count(lists[0]));
        assertEquals(Arrays.asList("收益 +5.34"), shown(lists[1]));
    }

    @Test
    public void myQxb() {
        assets.findViewById(R.id.relativeLayout4).performClick();
        Activity qxb = AppRun.next(main);
        // 1006.20 is the 1000 held plus 6.20 earned over 31 days.
        AppRun.waitFor(() -> "1006.20".equals(text(qxb, R.id.textView3)));
        assertEquals("0.20", text(qxb, R.id.annualRate));
        assertEquals("+1.0%", text(qxb, R.id.textView15));
        View[] lists = pages(qxb, R.id.rotate_header_list_view);
        assertEquals(Arrays.asList("存入 +1500.00"), shown(lists[0]));
        assertEquals(Arrays.asList("赎回 -500.00"), shown(lists[1]));
        qxb.findViewById(R.id.button1).performClick();
        // button1 leads to buying more QXB, button2 to redemption.
        assertTrue(AppRun.next(qxb) instanceof BuyQXBActivity);
        qxb.findViewById(R.id.button2).performClick();
        assertTrue(AppRun.next(qxb) instanceof com.galsatra.licai.money.RedemptionActivity);
    }

    @Test
    public void qxbRecordsWithTheFilter() {
        assets.findViewById(R.id.relativeLayout4).performClick();
        Activity qxb = AppRun.next(main);
        AppRun.waitFor(() -> "1006.20".equals(text(qxb, R.id.textView3)));
        qxb.findViewById(R.id.relativeLayout2).performClick();
        Activity records = AppRun.next(qxb);
        View list = records.findViewById(R.id.rotate_header_list_view);
        assertEquals("奇象宝明细", text(records, R.id.title));
        assertEquals("1006.20", text(records, R.id.textView2));
        assertEquals("收益 +0.20", shown(list).get(0));
        // The unfiltered records have 20 rows loaded.
        assertEquals(20, count(list));
        // Each filter's view id is kept as a string next to its title and row and parsed back for
        // the click.
        String[][] filters = {{"" + R.id.relativeLayout4, "赎回明细", "赎回 -500.00"},
                {"" + R.id.relativeLayout3, "存入明细", "存入 +1500.00"}};
        for (String[] f : filters) {
            records.findViewById(R.id.linearLayout1).performClick();
            records.findViewById(Integer.parseInt(f[0])).performClick();
            assertEquals(f[1], text(records, R.id.title));
            showsRows(list, f[2]);
        }
        // a failed reload keeps the rows it had, once
        AppRun.server.stop();
        records.findViewById(R.id.linearLayout1).performClick();
        records.findViewById(R.id.relativeLayout1).performClick();
        AppRun.landed();
        // The deposit row from the previous filter is still there after the reload fails.
        showsRows(list, "存入 +1500.00");
    }

    @Test
    public void myFixedTermProducts() {
        assets.findViewById(R.id.relativeLayout5).performClick();
        // both answers land before the first layout makes the pages' views
        ActivityController<MyProductActivity> early = Robolectric.buildActivity(MyProductActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).create();
        // Waiting here, before start and resume, lets page two's data arrive before its views
        // exist; the screen must still show it once laid out.
        AppRun.waitFor(() -> early.get().myProductFragment2.myproducts.size() == 1);
        Activity mine = early.start().resume().visible().get();
        // 21.25 is the income 稳盈3个月 pays at maturity (1021.25 less 1000).
        AppRun.waitFor(() -> "21.25".equals(text(mine, R.id.textView4)));
        assertEquals("1,000.00", text(mine, R.id.textView2));
        View[] lists = pages(mine, R.id.listView1);
        assertEquals(Arrays.asList("稳盈3个月 1,000.00"), shown(lists[0]));
        assertEquals(Arrays.asList("月月升30天 1,000.00"), shown(lists[1]));
    }

    @Test
    public void holdingDetailPlanAndContract() {
        assets.findViewById(R.id.relativeLayout5).performClick();
        Activity mine = AppRun.next(main);
        ListView held = (ListView) pages(mine, R.id.listView1)[0];
        // Waits for the list to have rows before clicking the first.
        Funds.rows(held);
        held.performItemClick(held.getChildAt(0), 0, 0);
        Activity detail = AppRun.next(mine);
        AppRun.waitFor(() -> "稳盈3个月".equals(text(detail, R.id.annualRate)));
        // The detail shows amount, status, rate and bonus, term, repayment way, the plan's steps
        // and the 1021.25 due at maturity.
        assertTrue(AppRun.texts(detail).containsAll(Arrays.asList("1,000.00", "计息中", "8.0", "+0.5%", "3个月",
                "到期还本付息", "投资成功", "开始计息", "到期回款", "1021.25")));
        // The contract link has no id used here, so it is found by its text.
        clickText(detail, "投资合同");
        Activity contract = AppRun.next(detail);
        assertTrue(contract.getIntent().getStringExtra("info").contains("稳盈3个月投资合同"));
    }

    @Test
    public void transactionRecordsWithTheFilters() {
        assets.findViewById(R.id.relativeLayout11).performClick();
        Activity records = AppRun.next(main);
        View list = records.findViewById(R.id.rotate_header_list_view);
        // Seven records: the recharge, three investments, the 5.34 income, the 1000 payback and
        // the 500 redemption.
        AppRun.waitFor(() -> count(list) == 7);
        assertEquals("收益 +5.34", shown(list).get(0));
        // Each entry is a filter's title followed by the rows it should show; withdrawal shows
        // none.
        String[][] filters = {{"充值明细", "充值 +20000.00"}, {"提现明细"}, {"投资明细", "投资 -1500.00", "投资 -1000.00",
                "投资 -1000.00"}, {"收益明细", "收益 +5.34"}, {"回本明细", "回本 +1000.00"}, {"赎回明细", "赎回 +500.00"}};
        ListView menu = records.findViewById(R.id.selectbank);
        for (int i = 0; i < filters.length; i++) {
            records.findViewById(R.id.linearLayout1).performClick();
            Funds.rows(menu);
            // Menu position 0 is skipped, so filter i sits at position i + 1.
            menu.performItemClick(menu.getChildAt(i + 1), i + 1, 0);
            assertEquals(filters[i][0], text(records, R.id.title));
            showsRows(list, Arrays.copyOfRange(filters[i], 1, filters[i].length));
        }
        AppRun.server.stop();
        records.findViewById(R.id.linearLayout1).performClick();
        // With the server down, picking position 1 (充值明细) fails with a toast, and the list keeps
        // the redemption row.
        menu.performItemClick(menu.getChildAt(1), 1, 0);
        AppRun.toast("网络连接失败，请稍后再试");
        AppRun.landed();
        showsRows(list, "赎回 +500.00");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Each shown row of a list as "name amount" (a record's date left out). */
    private static List<String> shown(View list) {
        Funds.rows(list);
        return nameAndAmount(list);
    }

    private static List<String> nameAndAmount(View list) {
        List<String> out = new ArrayList<>();
        for (List<String> row : Funds.shownRows(list)) {
            // Index 1 of a row, the date, is left out.
            out.add(row.get(0) + " " + row.get(2));
        }
        return out;
    }

    /** Waits until the list shows just these rows ("name amount"), loaded anew. */
    private static void showsRows(View list, String... rows) {
        // Checking the count as well rejects a list that shows these rows but has more loaded.
        AppRun.waitFor(() -> nameAndAmount(list).equals(Arrays.asList(rows)) && count(list) == rows.length);
    }

    /** Rows the list holds (loaded pages), footer left out. */
    private static int count(View list) {
        // getCount includes footers, so they are subtracted.
        return ((ListView) list).getCount() - ((ListView) list).getFooterViewsCount();
    }

    private static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Clicks the first TextView, depth first, whose text matches, and stops there; returns whether
     * one was clicked.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The lists of the two pages of a screen's ViewPager. */
    private static View[] pages(Activity activity, int listId) {
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewPager1);
        // Both page views must be built before their lists can be read.
        AppRun.waitFor(() -> pager.getChildCount() == 2);
        return new View[] {pager.getChildAt(0).findViewById(listId), pager.getChildAt(1).findViewById(listId)};
    }
}
