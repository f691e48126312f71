// Stand-in for Umeng's social share SDK (which cannot be had here): the content of a share to a
// WeChat friend.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class WeiXinShareContent extends BaseShareContent {

    public void setShareMedia(UMImage image) {
        setImage(image);
    }
}
