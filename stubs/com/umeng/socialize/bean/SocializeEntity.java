// Stand-in for Umeng's social share SDK (which cannot be had here): the share record handed to
// SnsPostListener.onComplete. The app only receives it, so it carries nothing.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
