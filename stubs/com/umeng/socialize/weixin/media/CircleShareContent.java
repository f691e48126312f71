// Stand-in for Umeng's social share SDK (which cannot be had here): the content of a share to
// WeChat Moments.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class CircleShareContent extends BaseShareContent {

    public void setShareImage(UMImage image) {
        setImage(image);
    }
}
