// Stand-in for Umeng's update SDK (which cannot be had here): receives the result of
// UmengUpdateAgent.update(Context). Status 0 = update found, 1 = none, 2 = no Wi-Fi, 3 = timeout.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
