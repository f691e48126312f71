/*
 * Tests how the app starts: the guide on first run, the home tab filled from the server, the
 * banners kept when the server is down, the tabs, Back twice to leave, and the start of a
 * logged-in user. Each test gets a fresh server and reset statics from AppRun.startServer and ends
 * with AppRun.stopApp. Screens are followed with AppRun.startApp and AppRun.next. skipGuide and
 * shown are the shared helpers, and skipGuide is package-visible.
 */
package com.galsatra.licai;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.galsatra.licai.main.FindFragment;
import com.galsatra.licai.main.LiCaiFragment;
import com.galsatra.licai.main.MainFragment;
import com.galsatra.licai.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Start, guide, the four tabs and Back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        AppRun.startServer();
    }

    @After
    public void tearDown() throws IllegalAccessException {
        AppRun.stopApp();
    }

    @Test
    public void firstRunShowsTheGuideThenHomeFilledFromTheServer() {
        Activity guide = AppRun.startApp();
        assertTrue(guide instanceof GuideActivity);
        // imageView2 on the fourth page is the control that leaves the guide and starts
        // MainActivity.
        AppRun.lastGuidePage(guide).findViewById(R.id.imageView2).performClick();
        Activity main = AppRun.next(guide);
        assertTrue(main instanceof MainActivity);
        // This product name only appears once the home tab has been filled from the server's
        // reply.
        assertTrue(AppRun.texts(main).contains("稳盈3个月"));
        assertTrue(FristActivity.bannerlist.size() >= 2);

        // A second start in the same test goes straight to MainActivity, since the guide has been
        // left once.
        Activity again = AppRun.startApp();
        assertTrue(again instanceof MainActivity);

        // the banners cached by the last start, when the server can't be reached
        int banners = FristActivity.bannerlist.size();
        AppRun.server.stop();
        // The result is unused: startApp still returns once the splash finishes, even though its
        // requests fail, and only the banner count is checked.
        AppRun.startApp();
        assertEquals(banners, FristActivity.bannerlist.size());
    }

    @Test
    public void tabsSwitchAndTheAssetsTabAsksALoggedOutUserToLogIn() {
        MainActivity main = skipGuide();
        // After each click, shown() finds the visible fragment. Tab 3 starts LoginActivity
        // instead, because nobody is logged in here.
        main.findViewById(R.id.tab2_tv).performClick();
        assertEquals(LiCaiFragment.class, shown(main).getClass());
        main.findViewById(R.id.tab4_tv).performClick();
        assertEquals(FindFragment.class, shown(main).getClass());
        main.findViewById(R.id.tab1_tv).performClick();
        assertEquals(MainFragment.class, shown(main).getClass());
        main.findViewById(R.id.tab3_tv).performClick();
        assertTrue(AppRun.next(main) instanceof LoginActivity);
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = skipGuide();
        // The first Back leaves the activity running; the second, sent straight after it, finishes
        // it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aLoggedInUserStartsOnTheHomeTabWithTheProfileLoaded() {
        AppRun.registeredUser("13800000001", true);
        // Clearing the in-memory token leaves only the saved login, so the profile has to come
        // from the start reading the preferences.
        FristActivity.token = null;
        Activity main = AppRun.startApp();
        assertTrue(main instanceof MainActivity);
        assertTrue(FristActivity.userstate);
        // "1" follows from registeredUser being called with verified true.
        assertEquals("1", FristActivity.user.getIdentitySt());
    }

    /** Starts the app with the guide already seen, as on every run after the first. */
    static MainActivity skipGuide() {
        Activity guide = AppRun.startApp();
        if (guide instanceof GuideActivity) {
            AppRun.lastGuidePage(guide).findViewById(R.id.imageView2).performClick();
            return (MainActivity) AppRun.next(guide);
        }
        return (MainActivity) guide;
    }

    private static Fragment shown(FragmentActivity activity) {
        // Idles the main looper once so the fragment transaction from the tab click has been
        // applied before visibility is read.
        AppRun.waitFor(() -> true);
        // Returns the first visible fragment, or null when none is visible.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
