// Stand-in for Umeng's social share SDK (which cannot be had here): holds the share content set
// on it and shares through the system share chooser (ACTION_SEND, text/plain) instead of the
// platforms' own apps.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private UMImage shareImage;
    private WeiXinShareContent weiXinContent;
    private CircleShareContent circleContent;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    // WeChat and Moments content is kept per platform; an image is the default picture.
    public void setShareMedia(UMediaObject media) {
        if (media instanceof WeiXinShareContent) {
            weiXinContent = (WeiXinShareContent) media;
        } else if (media instanceof CircleShareContent) {
            circleContent = (CircleShareContent) media;
        } else if (media instanceof UMImage) {
            shareImage = (UMImage) media;
        }
    }

    // The share board is the system chooser; it carries the first offered platform's content.
    public void openShare(Activity activity, boolean fromSso) {
        SHARE_MEDIA[] platforms = config.getPlatforms();
        send(activity, platforms.length > 0 ? platforms[0] : null);
    }

    /**
     * Unlike Umeng's postShare, which posts to the platform and reports the real outcome, this
     * opens the chooser and always reports success (200) afterwards, even if nothing is shared.
     */
    public void postShare(Activity activity, final SHARE_MEDIA platform,
            final SocializeListeners.SnsPostListener listener) {
        send(activity, platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(platform, 200, new SocializeEntity());
            }
        });
    }

    private void send(Activity activity, SHARE_MEDIA platform) {
        BaseShareContent content = platform == SHARE_MEDIA.WEIXIN ? weiXinContent
                : platform == SHARE_MEDIA.WEIXIN_CIRCLE ? circleContent : null;
        String text = shareContent;
        String title = null;
        if (content != null) {
            text = content.getShareContent();
            title = content.getTitle();
            if (content.getTargetUrl() != null) {
                text = text == null ? content.getTargetUrl() : text + "\n" + content.getTargetUrl();
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
