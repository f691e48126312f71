// Stand-in for Umeng's social share SDK (which cannot be had here): the screen WeChat calls back
// after a share or sign-in. Without WeChat there is no result to hand on, so it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
