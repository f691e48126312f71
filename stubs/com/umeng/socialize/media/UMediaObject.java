// Stand-in for Umeng's social share SDK (which cannot be had here): anything that can be passed
// to UMSocialService.setShareMedia.
package com.umeng.socialize.media;

public interface UMediaObject {
}
