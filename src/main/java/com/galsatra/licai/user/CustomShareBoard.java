/*
 * Pop-up board with two buttons that share a title, description, link and image to WeiXin chat or
 * WeiXin Circle through the Umeng social service. The constructor builds the view, turns off the
 * service's toasts and slides the panel up from 235 dp below its resting place over 500 ms. Each
 * button URL-decodes the share fields from params as UTF-8 and adds the shareUser value to the
 * share URL as a code parameter. It then stores the content on the controller, posts the share and
 * closes the board. dismiss puts the activity window back to full opacity before closing.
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
	private Activity mActivity;
	Map<String, String> params;
	/**
	 * onClick and performShare share this controller: onClick stores the content with
	 * setShareMedia, and performShare then posts it.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private RelativeLayout relativeLayout1;

	public CustomShareBoard(Activity activity, Map<String, String> params) {
		super(activity);
		this.mActivity = activity;
		this.params = params;
		initView(activity);

		mController.getConfig().closeToast();

		AnimatorSet set = new AnimatorSet();
		// translationY animates from 235 dp, converted to pixels, down to 0, so the panel rises
		// into place from below.
		ObjectAnimator animator = ObjectAnimator.ofFloat(relativeLayout1,
				"translationY",
				new float[] { DensityUtil.dip2px(235), 0 });
		set.playTogether(animator);
		set.setDuration(500).start();
	}

	@Override
	public void dismiss() {
		// Resets the host window alpha to 1 on each dismiss, including the dismiss calls made
		// after a share in onClick.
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

		setContentView(view);

		ImageView shareimg = (ImageView) view.findViewById(R.id.shareimg);
		// The preview image comes from the picUrl entry of MainActivity.instance.banner5, not from
		// params. It is loaded with MainActivity's image loader and options, so
		// MainActivity.instance must be set before the board is built.
		MainActivity.instance.imageLoader.displayImage(
				MainActivity.instance.banner5.get("picUrl"), shareimg,
				MainActivity.instance.options);
		view.findViewById(R.id.wechat_circle).setOnClickListener(this);

		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		// A non-null background together with setFocusable(true) lets the popup close on outside
		// touches and the back key.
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
				// Each field is URL-decoded as UTF-8. An UnsupportedEncodingException jumps to the
				// catch below, which skips both the share and the dismiss.
				weixinContent.setShareContent(URLDecoder.decode(
						params.get("shareDesc"), "utf-8"));
				weixinContent.setTitle(URLDecoder.decode(
						params.get("shareTitle"), "utf-8"));

				String shareUrl = URLDecoder.decode(params.get("shareUrl"),
						"utf-8");
				String shareUser = URLDecoder.decode(params.get("shareUser"),
						"utf-8");

				// "&" joins the code when the URL already has a query and "?" otherwise. For
				// example, "p?a=1" with user "u9" becomes "p?a=1&code=u9", and "p" becomes
				// "p?code=u9".
				String sendurl = shareUrl;
				if (shareUrl.contains("?")) {
					sendurl = sendurl + "&code=" + shareUser;
				} else {
					sendurl = sendurl + "?code=" + shareUser;
				}
				weixinContent.setTargetUrl(sendurl);

				weixinContent.setShareMedia(new UMImage(mActivity, params
						.get("shareImg")));

				// The content must be set on the controller before performShare, which posts
				// whatever media the controller holds.
				mController.setShareMedia(weixinContent);
				performShare(SHARE_MEDIA.WEIXIN);
				this.dismiss();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			break;
		case R.id.wechat_circle:
			try {
				CircleShareContent circleMedia = new CircleShareContent();
				circleMedia.setShareContent(URLDecoder.decode(
						params.get("shareDesc"), "utf-8"));

				// Circle content takes its image through setShareImage, while chat content uses
				// setShareMedia.
				circleMedia.setShareImage(new UMImage(mActivity, params
						.get("shareImg")));
				circleMedia.setTitle(URLDecoder.decode(
						params.get("shareTitle"), "utf-8"));

				String shareUrl = URLDecoder.decode(params.get("shareUrl"),
						"utf-8");
				String shareUser = URLDecoder.decode(params.get("shareUser"),
						"utf-8");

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
			} catch (UnsupportedEncodingException e) {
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
				// Status code 200 counts as success; any other code builds the failure text.
				if (eCode == 200) {
					showText += "平台分享成功";
				} else {
					showText += "平台分享失败";
				}
			}
		});
	}
}
