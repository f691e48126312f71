// Stand-in for Umeng's social share SDK (which cannot be had here): the QQ sign-in/share handler.
// Shares go through the system chooser, so the app id and key are not used and registering needs
// no work.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void addToSocialSDK() {
    }
}
