// Stand-in for Umeng's update SDK (which cannot be had here): the details of a new version,
// shown by UmengUpdateAgent.showUpdateDialog.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
}
