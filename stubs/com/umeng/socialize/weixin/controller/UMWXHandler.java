// Stand-in for Umeng's social share SDK (which cannot be had here): the WeChat (or, with
// setToCircle(true), Moments) handler. Shares go through the system chooser, so the app id and
// secret are not used and registering needs no work.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
    }

    public void addToSocialSDK() {
    }
}
