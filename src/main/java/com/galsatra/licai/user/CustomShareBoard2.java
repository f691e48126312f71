/*
 * Pop-up board that shares a title, description, link and image to WeiXin chat or WeiXin Circle
 * through the Umeng social service, using the params values exactly as given with no URL decoding.
 * The constructor builds the view, turns off the service's toasts and slides the panel up from 235
 * dp over 500 ms. A button click builds the content and adds the shareUser value to the share URL
 * as a code parameter. It then stores the content on the controller, posts the share and closes
 * the board. dismiss restores full window opacity.
 */
package com.galsatra.licai.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.util.DensityUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.Map;

public class CustomShareBoard2 extends PopupWindow implements View.OnClickListener {
	private Activity mActivity;
	Map<String, String> params;
	/**
	 * onClick stores the share content on this controller, and performShare then posts it.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private RelativeLayout relativeLayout1;

	public CustomShareBoard2(Activity activity, Map<String, String> params) {
		super(activity);
		this.mActivity = activity;
		this.params = params;
		initView(activity);

		mController.getConfig().closeToast();

		AnimatorSet set = new AnimatorSet();
		// The panel starts 235 dp, converted to pixels, below its resting place and moves to 0
		// over 500 ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(relativeLayout1,
				"translationY", new float[] { DensityUtil.dip2px(235), 0 });
		set.playTogether(animator);
		set.setDuration(500).start();
	}

	@Override
	public void dismiss() {
		// Sets the activity window alpha back to 1 on every close, including those that follow a
		// share.
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 1f;
		mActivity.getWindow().setAttributes(lp);
		super.dismiss();
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.custom_board, null);

		relativeLayout1 = (RelativeLayout) view
				.findViewById(R.id.relativeLayout1);
		view.findViewById(R.id.wechat).setOnClickListener(this);
		view.findViewById(R.id.wechat_circle).setOnClickListener(this);

		setContentView(view);

		ImageView shareimg = (ImageView) view.findViewById(R.id.shareimg);
		// The preview image is banner5's picUrl from MainActivity.instance, not the shareImg entry
		// in params, so MainActivity.instance must already be set.
		MainActivity.instance.imageLoader.displayImage(
				MainActivity.instance.banner5.get("picUrl"), shareimg,
				MainActivity.instance.options);

		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		// The background together with focusability lets outside touches and the back key close
		// the popup.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);

		this.setAnimationStyle(R.style.mypopwindow_anim_style);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wechat:
			try {
				WeiXinShareContent weixinContent = new WeiXinShareContent();
				// Values are passed through as stored, so they must already be decoded text.
				String shareContent = (params.get("shareDesc"));
				weixinContent.setShareContent(shareContent);

				weixinContent.setTitle(params.get("shareTitle"));

				String shareUrl = (params.get("shareUrl"));
				String shareUser = (params.get("shareUser"));

				String sendurl = shareUrl;
				// For example, shareUrl "p?a=1" with shareUser "u9" gives "p?a=1&code=u9", and "p"
				// gives "p?code=u9". A missing shareUrl makes contains throw NullPointerException.
				if (shareUrl.contains("?")) {
					sendurl = sendurl + "&code=" + shareUser;
				} else {
					sendurl = sendurl + "?code=" + shareUser;
				}
				weixinContent.setTargetUrl(sendurl);

				weixinContent.setShareMedia(new UMImage(mActivity, (params
						.get("shareImg"))));

				mController.setShareMedia(weixinContent);
				performShare(SHARE_MEDIA.WEIXIN);
				this.dismiss();
			} catch (Exception e) {
				// Catching Exception also covers runtime failures such as a missing params value.
				// In that case nothing is shared and the board stays open.
				e.printStackTrace();
			}

			break;
		case R.id.wechat_circle:
			try {
				CircleShareContent circleMedia = new CircleShareContent();
				circleMedia.setShareContent((params.get("shareDesc")));

				// Circle content takes its image through setShareImage, while chat content uses
				// setShareMedia.
				circleMedia.setShareImage(new UMImage(mActivity, (params
						.get("shareImg"))));
				circleMedia.setTitle((params.get("shareTitle")));

				String shareUrl = (params.get("shareUrl"));
				String shareUser = (params.get("shareUser"));

				String sendurl = shareUrl;
				if (shareUrl.contains("?")) {
					sendurl = sendurl + "&code=" + shareUser;
				} else {
					sendurl = sendurl + "?code=" + shareUser;
				}
				circleMedia.setTargetUrl(sendurl);

				mController.setShareMedia(circleMedia);
				performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				this.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void performShare(SHARE_MEDIA platform) {
		mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				String showText = platform.toString();
				// 200 is the success code; any other value takes the failure branch.
				if (eCode == 200) {
					showText += "平台分享成功";
				} else {
					showText += "平台分享失败";
				}
			}
		});
	}
}
