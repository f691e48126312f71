package com.galsatra.licai;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The app as it runs here (README's start command): the backend's stand-in server, then the launcher
 * activity under Robolectric, going on through each screen it opens; prints every screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        AppRun.startServer();
        System.out.println("server stand-in at " + com.galsatra.licai.json.JsonUtil.strurl);
        final FristActivity splash = Robolectric.buildActivity(FristActivity.class).setup().get();
        show(splash);
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        Activity screen = AppRun.next(splash);
        show(screen);
        if (screen instanceof GuideActivity) {
            AppRun.lastGuidePage(screen).findViewById(R.id.imageView2).performClick();
            screen = AppRun.next(screen);
            show(screen);
        }
        if (screen instanceof MainActivity) {
            int[] tabs = {R.id.tab2_tv, R.id.tab4_tv, R.id.tab3_tv};
            for (int tab : tabs) {
                screen.findViewById(tab).performClick();
                AppRun.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return true;
                    }
                });
                show(screen);
                Activity opened = AppRun.next(screen);
                if (opened != null) {
                    show(opened);
                }
            }
        }
        AppRun.server.stop();
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : AppRun.texts(activity)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
