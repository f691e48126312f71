// Stand-in for Umeng's analytics SDK (which cannot be had here): the page-tracking calls the
// activities make in onResume/onPause. Nothing is collected or sent, so both do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
