/*
 * Runs the app end to end as one JUnit test and prints what each screen shows. It starts the
 * server, opens the splash and follows it to the guide or the home screen, leaving the guide
 * through its last page. It then clicks the second, fourth and third tabs, printing the main
 * screen after each click and any activity a tab opens.
 */
package com.galsatra.licai;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app as it runs here (README's start command): the backend's stand-in server, then the launcher
 * activity under Robolectric, going on through each screen it opens; prints every screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        AppRun.startServer();
        // Prints the API base so the output shows which port this run used.
        System.out.println("server stand-in at " + com.galsatra.licai.json.JsonUtil.strurl);
        final FristActivity splash = Robolectric.buildActivity(FristActivity.class).setup().get();
        show(splash);
        // Unlike AppRun.startApp, this prints the splash before it finishes, so the splash's own
        // texts appear in the output.
        AppRun.waitFor(() -> splash.isFinishing());
        Activity screen = AppRun.next(splash);
        show(screen);
        if (screen instanceof GuideActivity) {
            AppRun.lastGuidePage(screen).findViewById(R.id.imageView2).performClick();
            screen = AppRun.next(screen);
            show(screen);
        }
        if (screen instanceof MainActivity) {
            // Tab 3 comes last because, with nobody logged in, it starts LoginActivity; for the
            // other tabs next finds no started activity and returns null.
            for (int tab : new int[] {R.id.tab2_tv, R.id.tab4_tv, R.id.tab3_tv}) {
                screen.findViewById(tab).performClick();
                show(screen);
                Activity opened = AppRun.next(screen);
                if (opened != null) {
                    show(opened);
                }
            }
        }
        AppRun.server.stop();
    }

    /** Prints the screen once the requests it started have had a second to answer. */
    private static void show(Activity activity) {
        // One second of wall time is spent idling the main looper, so replies that arrive
        // meanwhile are drawn before printing; that is well under waitFor's 20 s limit, so this
        // never times out.
        final long until = System.currentTimeMillis() + 1000;
        AppRun.waitFor(() -> System.currentTimeMillis() > until);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : AppRun.texts(activity)) {
            // Newlines are flattened so each view's text stays on one output line.
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
