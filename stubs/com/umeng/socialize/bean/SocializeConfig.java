// Stand-in for Umeng's social share SDK (which cannot be had here): the settings of a share
// service, i.e. which platforms openShare offers and in what order.
package com.umeng.socialize.bean;

public class SocializeConfig {
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

    // This stand-in shows no result toasts of its own, so there is nothing to turn off.
    public void closeToast() {
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
    }

    public SHARE_MEDIA[] getPlatforms() {
        return platforms;
    }
}
