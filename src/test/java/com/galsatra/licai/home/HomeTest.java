/*
 * Tests the home tab and holds the Robolectric stepping helpers that the browsing tests share.
 * Time is driven by hand: frame moves the fake clock 17 ms and runs the main looper's tasks due by
 * then. settle runs 70 frames, and await repeats frames until a condition holds, then settles. The
 * gesture helpers send MotionEvent sequences between two settles. started and opened wait for the
 * next started activity, and toast waits for a message and then cancels all toasts. deposit calls
 * the app's own request methods directly, outside the screens.
 */
package com.galsatra.licai.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.BankJson;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.main.MainFragment;
import com.galsatra.licai.main.WebViewActivity;
import com.galsatra.licai.model.BankCard;
import com.galsatra.licai.model.Product;
import com.galsatra.licai.product.BuyQXBActivity;
import com.galsatra.licai.product.ProductActivity;
import com.github.johnpersano.supertoasts.SuperToast;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home tab; the test steps shared by the home, browsing and web page tests. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        AppRun.startServer();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    @Test
    public void homeShowsBannersQxbAndProductsAndEachTapLeadsOn() {
        AppRun.registeredUser("13400000001", true);
        final MainActivity main = (MainActivity) AppRun.startApp();
        // The logged-in home shows the QXB rate and the first products but not the full product,
        // which only the list shows.
        assertTrue(AppRun.texts(main).containsAll(Arrays.asList("6.5", "+1.0%", "稳盈3个月", "月月升30天")));
        assertFalse(AppRun.texts(main).contains("安享12个月"));

        // autoView_pager's first child is the carousel itself; its first page's click opens the
        // web page at /app/tab.html.
        ViewGroup carousel = (ViewGroup) ((ViewGroup) main.findViewById(R.id.autoView_pager)).getChildAt(0);
        carousel.getChildAt(0).performClick();
        assertEquals("/app/tab.html", started(main).getStringExtra("url"));

        main.findViewById(R.id.relativeLayout2).performClick();
        Intent slot = started(main);
        assertEquals(WebViewActivity.class.getName(), slot.getComponent().getClassName());
        // The slot's URL has an appKey, the platform and a numeric time, so only its shape is
        // matched.
        assertTrue(slot.getStringExtra("url").matches("/app/ticket/myHike\\.html\\?appKey=\\w+&appType=android&time=\\d+"));

        RecyclerView cards = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        cards.getChildAt(0).findViewById(R.id.button1).performClick();
        Intent card = started(main);
        assertEquals(ProductActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("P1001", ((Product) card.getSerializableExtra("product")).getIdProduct());

        main.findViewById(R.id.btn_login).performClick();
        assertEquals(BuyQXBActivity.class.getName(), started(main).getComponent().getClassName());

        // more moves the main pager to item 1 with the licai pager on page 0, the product list;
        // the settle lets the page change finish first.
        main.findViewById(R.id.more).performClick();
        settle();
        assertEquals(1, main.getCurrentItem());
        assertEquals(0, main.licaiFragment.viewPager1.getCurrentItem());

        // a QXB deposit made meanwhile shows after a pull
        main.findViewById(R.id.tab1_tv).performClick();
        // After the deposit and a pull, textView6 must read 100 and textView15 must read 1.
        deposit("100");
        final View home = home(main);
        pull(home.findViewById(R.id.rotate_header_web_view_frame));
        await(() -> "100".equals(((TextView) home.findViewById(R.id.textView6)).getText().toString()));
        assertEquals("1", ((TextView) home.findViewById(R.id.textView15)).getText().toString());

        // the rest of 月月升30天 sold meanwhile (by the card deposit bound): its card leaves after a pull
        String cardId = ((List<BankCard>) BankJson.getCardList().getDefaultValue()).get(0).getIdCard();
        for (int i = 0; i < 4; i++) {
            AppRun.paidByCard("3", "P1002", "50000", cardId, "13400009999");
        }
        pull(home.findViewById(R.id.rotate_header_web_view_frame));
        await(() -> cards.getChildCount() == 1);
        assertEquals("稳盈3个月", ((TextView) cards.getChildAt(0).findViewById(R.id.productname)).getText().toString());
    }

    @Test
    public void loggedOutBuyOpensTheQxbCardAndFailedRequestsAreToldOrKeepTheData() {
        MainActivity main = startLoggedOut();
        View home = home(main);
        // Logged out, the home's buy button moves to main item 1, licai page 1 (the QXB card) and
        // starts no activity, which the null peek confirms.
        home.findViewById(R.id.btn_login).performClick();
        settle();
        assertEquals(1, main.getCurrentItem());
        assertEquals(1, main.licaiFragment.viewPager1.getCurrentItem());
        assertNull(Shadows.shadowOf(main).peekNextStartedActivity());

        main.findViewById(R.id.tab1_tv).performClick();
        // With the server stopped, tapping relativeLayout3 shows the network error toast and
        // starts nothing; a pull then ends its refresh, and the texts loaded earlier are still on
        // screen.
        AppRun.server.stop();
        home.findViewById(R.id.relativeLayout3).performClick();
        toast("网络连接失败，请稍后再试");
        assertNull(Shadows.shadowOf(main).peekNextStartedActivity());
        final PullToRefreshScrollView frame = (PullToRefreshScrollView) home.findViewById(R.id.rotate_header_web_view_frame);
        pull(frame);
        await(() -> !frame.isRefreshing());
        assertTrue(AppRun.texts(main).containsAll(Arrays.asList("6.5", "稳盈3个月")));
    }

    /** The logged-in user puts money into QXB with a new card, through the app's own requests. */
    public static void deposit(String amt) {
        // Each step needs the previous step's output: setting the trade password, placing a type 4
        // order for its id, sending the pay SMS for a new card to get a token, and confirming with
        // the code logged for 13400009999. Any failure fails the calling test.
        assertTrue(UserJson.setJYPwd("123456").isSuss());
        String orderId = ProductJson.buy("4", "", amt, "", "", "").getData("orderId");
        String smsToken = (String) ProductJson.sendPaySMS("2", orderId, amt, "", "", "6222020000000000001",
                "13400009999", "ICBC", "1100").getDefaultValue();
        assertTrue(ProductJson.payConfirm("2", orderId, amt, "", AppRun.server.lastSmsCode("13400009999"), smsToken,
                "", "6222020000000000001", "13400009999", "ICBC", "1100", "").isSuss());
    }

    /** The app started logged out, past the guide. */
    public static MainActivity startLoggedOut() {
        // commit writes the value synchronously, so it is stored before AppRun.startApp runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("gui", 0).edit().putString("gui", "1.0").commit();
        return (MainActivity) AppRun.startApp();
    }

    /** The home tab's view (the other tabs use some of the same ids). */
    static View home(MainActivity main) {
        // The home fragment is found by type among the attached fragments, so views with ids
        // shared with other tabs cannot be confused; if none is attached, an AssertionError is
        // thrown.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no home tab");
    }

    /** The screen the activity starts next, built (the app's requests may come first). */
    public static Activity opened(final Activity from) {
        // Waits as started does, but then builds the activity through AppRun.next instead of
        // returning only its intent.
        await(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return AppRun.next(from);
    }

    /** The intent of the screen the activity starts next (the app's requests may come first). */
    public static Intent started(final Activity from) {
        await(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, so the next call sees the
        // activity started after it.
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** AppRun.toast, waiting in frames (see await). */
    public static void toast(String message) {
        await(() -> AppRun.toastShown(message));
        // Cancelling every SuperToast clears the screen before the test goes on.
        SuperToast.cancelAllSuperToasts();
    }

    /**
     * Lets 1.2 s pass in frames, so that layout passes and short animations are done. Each
     * frame runs the tasks then due once: a scroller that re-posts itself at once (the pull-down
     * frame's) would keep idleFor at the same instant for ever.
     */
    public static void settle() {
        // 70 frames of 17 ms make 1190 ms, the 1.2 s named above.
        for (int i = 0; i < 70; i++) {
            frame();
        }
    }

    private static void frame() {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // The clock moves first, then only tasks due at or before the new time run, so a task
        // posted during this frame waits for a later frame.
        ShadowSystemClock.advanceBy(Duration.ofMillis(17));
        long now = SystemClock.uptimeMillis();
        // At most 200 tasks per frame, so tasks that keep posting work due at once cannot hold one
        // frame for ever.
        for (int k = 0; k < 200 && !looper.isIdle() && looper.getNextScheduledTaskTime().toMillis() <= now; k++) {
            looper.runOneTask();
        }
    }

    /** AppRun.waitFor in frames (see settle), for screens whose pull-down frame may be moving. */
    public static void await(Callable<Boolean> condition) {
        // The 20 s deadline uses the wall clock, which frames do not move; the 10 ms sleep gives
        // other threads, such as the app's requests, real time between frames.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                frame();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // An AssertionError, from the timeout or from the condition, passes through unchanged;
            // any other exception from the condition is wrapped in a RuntimeException.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A last settle lets the screen finish responding to the change the condition saw.
        settle();
    }

    /**
     * A finger pulls the view down far enough to refresh, and lets go. It starts below the home
     * tab's carousel, whose pager (never drawn here, so never settled) would keep the gesture.
     */
    public static void pull(View view) {
        // The finger goes down at y 200, moves through 230, 240 and 250 to 1000, and lifts at
        // 1000, with 200 ms between events.
        drag(view, 200, 230, 240, 250, 1000, 1000);
    }

    /** A finger slowly drags the view's content up by most of its height, and lets go. */
    public static void swipeUp(View view) {
        float h = view.getHeight();
        // For a height of 1000 the finger goes down at 900, moves through 850, 600 and 300 to 100,
        // and lifts at 100: 800 px up, slowly.
        drag(view, h * .9f, h * .85f, h * .6f, h * .3f, h * .1f, h * .1f);
    }

    /**
     * A quick flick over the view's middle, up (direction -1) or down (1), then half a second of
     * frames that ask the view for its scroll (Robolectric draws nothing, so computeScroll is not
     * called for it).
     */
    public static void fling(View view, int direction) {
        float mid = view.getHeight() / 2f;
        // For a middle of 500 and direction -1, the y values are 600, 580, 500 and 400, with the
        // lift at 400: 200 px up in 80 ms. Direction 1 mirrors this downward.
        dragTimed(view, 20, mid - 100 * direction, mid - 80 * direction, mid, mid + 100 * direction, mid + 100 * direction);
        // 30 frames of 17 ms make 510 ms, during which computeScroll advances the view's scroller.
        for (int i = 0; i < 30; i++) {
            frame();
            view.computeScroll();
        }
    }

    private static void drag(View view, float... ys) {
        dragTimed(view, 200, ys);
    }

    private static void dragTimed(View view, int stepMillis, float... ys) {
        // The first settle finishes pending layout before any touch; the last one lets the
        // gesture's scrolling and callbacks run.
        settle();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first value becomes ACTION_DOWN, the last ACTION_UP and the rest ACTION_MOVE; a
            // single value would send only a DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step by stepMillis from now without moving the fake clock, so the view
            // derives the gesture's speed from these times alone; x stays at 50.
            MotionEvent e = MotionEvent.obtain(t, t + i * stepMillis, action, 50, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }
}
