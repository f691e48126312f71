/*
 * Empty activity that takes all its behavior from Umeng's WXCallbackActivity.
 */
package com.galsatra.licai.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity
{
	
}
