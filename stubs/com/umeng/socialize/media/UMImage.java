// Stand-in for Umeng's social share SDK (which cannot be had here): a picture to share, given by
// its URL (which may be null).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
