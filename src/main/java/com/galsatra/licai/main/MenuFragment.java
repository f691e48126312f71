/*
 * Builds the account menu screen: it inflates the layout, stores its views in fields, and then
 * attaches click handlers that open login, identity verification, password reset, gesture lock,
 * feedback or web pages, or start an update check. Which header panel shows depends on the static
 * login flag in FristActivity, and login() fills the logged-in panel from FristActivity.user. The
 * public methods haveupdate, noupdate, login and setPayPwdSuss let other code toggle badges and
 * panels later. findViewById must run before initView, because every handler and login() read the
 * fields it sets.
 */
package com.galsatra.licai.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.MessageDialog;
import com.galsatra.licai.user.FeedbackActivity;
import com.galsatra.licai.user.LoginActivity;
import com.galsatra.licai.user.NameVerifyActivity;
import com.galsatra.licai.user.ReSetPayPwdActivity;
import com.galsatra.licai.user.ReSetPwdActivity;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * Silences the lint warning caused by onCreateView inflating with a null parent.
 */
@SuppressLint("InflateParams")
public class MenuFragment extends Fragment {
	/**
	 * Menu rows; initView gives each row one action, and linearLayout7 is the logout row.
	 */
	LinearLayout linearLayout1;
	LinearLayout linearLayout2;
	LinearLayout linearLayout3;
	LinearLayout linearLayout4;
	LinearLayout linearLayout5;
	LinearLayout linearLayout6;
	LinearLayout linearLayout7;
	LinearLayout linearLayout8;
	LinearLayout linearLayout9;
	LinearLayout linearLayout10;
	LinearLayout linearLayout11;

	Button button1;

	ImageView header_face1;
	ImageView header_face2;
	/**
	 * relativeLayout1 is the logged-in header and relativeLayout2 the logged-out one holding
	 * button1; the code always makes one visible and the other invisible.
	 */
	public RelativeLayout relativeLayout1;
	public RelativeLayout relativeLayout2;

	/**
	 * imageView1 shows while identity is unverified, imageView2 while no pay password is set, and
	 * imageView3 and imageView4 follow haveupdate and noupdate.
	 */
	ImageView imageView1;
	ImageView imageView2;
	ImageView imageView3;// 配置中心那里,我的框框里面
	ImageView imageView4;
	ImageView namev;
	TextView nametext;

	TextView id_header_url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent the root element's layout_ attributes are not applied, because there
		// is no container to build layout params from.
		View rootView = inflater.inflate(R.layout.fragment_menu, null);
		// Must come first: initView and login() use these fields, and calling them earlier throws
		// NullPointerException.
		findViewById(rootView);// 获取文件下面的id
		initView(rootView);// 这是点击事件的位置
		return rootView;
	}

	/**
	 * Each cast assumes the layout's view type and throws ClassCastException if it differs; an
	 * absent id leaves the field null until it is first used.
	 */
	private void findViewById(View rootView) {
		linearLayout1 = (LinearLayout) rootView
				.findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) rootView
				.findViewById(R.id.linearLayout2);
		linearLayout3 = (LinearLayout) rootView
				.findViewById(R.id.linearLayout3);
		linearLayout4 = (LinearLayout) rootView
				.findViewById(R.id.linearLayout4);
		linearLayout5 = (LinearLayout) rootView
				.findViewById(R.id.linearLayout5);
		linearLayout6 = (LinearLayout) rootView
				.findViewById(R.id.linearLayout6);
		linearLayout7 = (LinearLayout) rootView
				.findViewById(R.id.linearLayout7);// 退出
		linearLayout8 = (LinearLayout) rootView
				.findViewById(R.id.linearLayout8);
		linearLayout9 = (LinearLayout) rootView
				.findViewById(R.id.linearLayout9);
		linearLayout10 = (LinearLayout) rootView
				.findViewById(R.id.linearLayout10);
		linearLayout11 = (LinearLayout) rootView
				.findViewById(R.id.linearLayout11);
		button1 = (Button) rootView.findViewById(R.id.button1);
		relativeLayout1 = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout2);
		header_face1 = (ImageView) rootView.findViewById(R.id.header_face1);
		header_face2 = (ImageView) rootView.findViewById(R.id.header_face2);

		imageView1 = (ImageView) rootView.findViewById(R.id.imageView1); // 没有实名认证
		imageView2 = (ImageView) rootView.findViewById(R.id.imageView2); // 小红点 设置支付密码
		imageView3 = (ImageView) rootView.findViewById(R.id.imageView3);// 配置中心的小红点
		imageView4 = (ImageView) rootView.findViewById(R.id.imageView4);// 配置中心的小红点

		namev = (ImageView) rootView.findViewById(R.id.namev);// 到底实名了没
		nametext = (TextView) rootView.findViewById(R.id.nametext);

		id_header_url = (TextView) rootView.findViewById(R.id.id_header_url);
	}

	/**
	 * Callable from outside, but only after onCreateView has bound the badge fields.
	 */
	public void noupdate() {
		imageView3.setVisibility(View.INVISIBLE);
		imageView4.setVisibility(View.INVISIBLE);
	}

	public void haveupdate() {
		imageView3.setVisibility(View.VISIBLE);
		imageView4.setVisibility(View.VISIBLE);
	}

	private void initView(final View rootView) {
		linearLayout7.setOnClickListener(new View.OnClickListener() { // 退出登录

					@Override
					public void onClick(View v) {
						MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
						builder.setMessage("您确定要退出登录吗?");
						builder.setTitle("提示");
						builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() 
										{
											@Override
											public void onClick(DialogInterface dialog,	int which) 
											{
												// Clears the login through the static
												// MainActivity.instance, then closes the dialog and
												// finishes the hosting activity, not just this
												// fragment.
												MainActivity.instance.loginOut();
												dialog.dismiss();
												getActivity().finish();
											}
										});
						builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() 
										{
											@Override
											public void onClick( DialogInterface dialog, int which) 
											{
												dialog.dismiss();
											}
										});
						builder.create().show();
					}
				});
		button1.setOnClickListener(new View.OnClickListener() { // 点击按钮弹登陆框

					@Override
					public void onClick(View v) {
						Intent viewer = new Intent(getActivity(),
								LoginActivity.class);
						getActivity().startActivity(viewer);
					}
				});
		//是否登陆
		if (FristActivity.userstate) {
			login();
		} else {
			relativeLayout1.setVisibility(View.INVISIBLE);
			relativeLayout2.setVisibility(View.VISIBLE);
		}

		// 实名认证
		linearLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent viewer = new Intent(getActivity(),
						NameVerifyActivity.class);
				getActivity().startActivity(viewer);
			}
		});
		
		// 登陆密码验证
		linearLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent viewer = new Intent(getActivity(),
						ReSetPwdActivity.class);
				getActivity().startActivity(viewer);
			}
		});
	
		//设置支付密码
		linearLayout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent viewer = new Intent(getActivity(),
						ReSetPayPwdActivity.class);
				getActivity().startActivity(viewer);
			}
		});

		// 关于我们
		linearLayout5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewer3 = new Intent(getActivity(),
						WebViewActivity.class);
				viewer3.putExtra("url",
						"/app/about-android.html");
				getActivity().startActivity(viewer3);
			}
		});
	
		linearLayout9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewer2 = new Intent(getActivity(),
						WebViewActivity.class);
				viewer2.putExtra("url",
						"/app/about-android.html");
				getActivity().startActivity(viewer2);
			}
		});

		// 版本更新
		linearLayout11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is registered before update() so the result of this check reaches
				// the listener field below.
				UmengUpdateAgent.setUpdateUIStyle(0);
				UmengUpdateAgent.setUpdateListener(listener);
				UmengUpdateAgent.update(getActivity());
			}
		});
		
		//手势密码
		linearLayout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LockSetActivity.class);
				// Uses the fragment's own startActivity, unlike the other rows, which go through
				// getActivity().
				startActivity(intent);
			}
		});
		// 反馈与投诉
		linearLayout6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewer2 = new Intent(getActivity(),
						FeedbackActivity.class);
				getActivity().startActivity(viewer2);
			}
		});

		linearLayout8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检查版本更新
				UmengUpdateAgent.setUpdateUIStyle(0);
				UmengUpdateAgent.setUpdateListener(listener);
				UmengUpdateAgent.update(getActivity());
			}
		});
	
		linearLayout10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewer2 = new Intent(getActivity(),
						FeedbackActivity.class);
				getActivity().startActivity(viewer2);
			}
		});
	}
	
	/**
	 * Shared by both update rows (linearLayout8 and linearLayout11), so the same status handling
	 * applies whichever row starts the check.
	 */
	final UmengUpdateListener listener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			// Nothing is shown once the fragment has left its screen.
			if (getActivity() == null) {
				return;
			}
			// Only statuses 0 to 3 produce feedback; any other value is ignored silently.
			switch (updateStatus) {
			case 0: // has update
				// Passes the response through so the update library's own dialog can offer the new
				// version.
				UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
				break;
			case 1: // has no update
				MsgUtil.sendToast(getActivity(), "info", "已经是最新版本啦!");
				break;
			case 2: // none wifi
				MsgUtil.sendToast(getActivity(), "info", "没有wifi连接， 只在wifi下更新");
				break;
			case 3: // time out
				MsgUtil.sendToast(getActivity(), "info", "亲,网络不畅,连接超时了.");
				break;
			}
		}
	};
	
	// 登陆跳转后的显示
	public void login() {
		// Requires FristActivity.user to be non-null; it swaps the headers and greets the user by
		// name.
		relativeLayout1.setVisibility(View.VISIBLE);
		relativeLayout2.setVisibility(View.INVISIBLE);
		id_header_url.setText(FristActivity.user.getName() + ",你好!");
		// Putting the constant first makes a null status count as unverified: for null or "0", the
		// badge and icon show, the text invites verification and the row stays clickable.
		if ("1".equals(FristActivity.user.getIdentitySt())) {
			imageView1.setVisibility(View.INVISIBLE);
			namev.setVisibility(View.INVISIBLE);
			nametext.setText("已实名");
			// Disabling the row stops a verified user from reopening the verification screen; the
			// else branch turns it back on when the status changes.
			linearLayout1.setEnabled(false);
		} else {
			imageView1.setVisibility(View.VISIBLE);
			namev.setVisibility(View.VISIBLE);
			nametext.setText("实名认证");
			linearLayout1.setEnabled(true);
		}

		// Same null-tolerant check: only the exact value "1" hides the pay-password badge.
		if ("1".equals(FristActivity.user.getPayPwdSt())) {
			imageView2.setVisibility(View.INVISIBLE);
		} else {
			imageView2.setVisibility(View.VISIBLE);
		}
	}
	
	//设置支付密码成功
	public void setPayPwdSuss() {
		// Hides the badge without reading FristActivity.user again, so a later login() call resets
		// it from the stored status.
		imageView2.setVisibility(View.INVISIBLE);
	}
	

}
