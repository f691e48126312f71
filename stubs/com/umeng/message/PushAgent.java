// Stand-in for Umeng's push SDK (which cannot be had here): one agent per process whose
// start-up calls do nothing, as no push service can be reached.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
    }

    public void setDebugMode(boolean debug) {
    }

    public void onAppStart() {
    }
}
