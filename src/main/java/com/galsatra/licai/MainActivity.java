/*
 * Hosts the app's four bottom tabs, each backed by a fragment stacked in the one container
 * fragment1 and switched by hiding the others and then showing the chosen one or creating it on
 * first use. onCreate wires the tab buttons and starts an update check. It may open a login or
 * lock screen, depending on the "open" extra. It then pre-adds two fragments and selects tab 0.
 * loginOut and relogin clear the session held in FristActivity's static fields and in three
 * preference files, then send the user to login. A static instance field lets other screens reach
 * the current activity.
 */
package com.galsatra.licai;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galsatra.licai.basic.MessageDialog;
import com.galsatra.licai.main.FindFragment;
import com.galsatra.licai.main.LiCaiFragment;
import com.galsatra.licai.main.Lock9ViewActivity;
import com.galsatra.licai.main.MainFragment;
import com.galsatra.licai.main.MoneyFragment;
import com.galsatra.licai.model.User;
import com.galsatra.licai.user.LoginActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Assigned as the last step of onCreate; relogin uses it as the context for starting the login
	 * screen.
	 */
	public static MainActivity instance;

	public FindFragment findFragment;
	public MoneyFragment moneyFragment;
	public LiCaiFragment licaiFragment;
	MainFragment mainFragment;

	/**
	 * Tab index 0 to 3 in setCurrentItem maps to tab1Tv to tab4Tv, and that method keeps exactly
	 * one of them checked.
	 */
	public RadioButton tab1Tv, tab2Tv, tab3Tv, tab4Tv;

	// 按两次退出程序
	private long mkeyTime;

	public Map<String, String> banner5 = new HashMap<String, String>();

	public static final String ACTION_FRAGMENT_SELECTED = "cn.trinea.android.demo.ACTION_FRAGMENT_SELECTED";
	public static final String EXTRA_SELECTED_POSITION = "selected_position";
	public static final String EXTRA_INDEX = "index";

	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in onCreate by getSimpleOptions.
	 */
	public DisplayImageOptions options;

	public RelativeLayout relativeMain;

	private String open;

	MessageDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// Picks a screen to open on top at startup: "login" opens LoginActivity and "lock" opens
		// the pattern lock screen with a cancel label. Any other value, including null, opens
		// nothing, since the comparisons call equals on the literal.
		open = getIntent().getStringExtra("open");

		options = getSimpleOptions();

		tab1Tv = (RadioButton) findViewById(R.id.tab1_tv);
		tab2Tv = (RadioButton) findViewById(R.id.tab2_tv);
		tab3Tv = (RadioButton) findViewById(R.id.tab3_tv);
		tab4Tv = (RadioButton) findViewById(R.id.tab4_tv);

		tab1Tv.setOnClickListener(this);
		tab2Tv.setOnClickListener(this);
		tab3Tv.setOnClickListener(this);
		tab4Tv.setOnClickListener(this);

		UmengUpdateAgent.setUpdateUIStyle(0);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// The listener only records whether an update exists; the dialog style and the any-network
		// setting are applied before update() starts the check.
		UmengUpdateAgent.setUpdateListener(listener);
		UmengUpdateAgent.update(MainActivity.this);
		if ("login".equals(open)) {
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
		}else if ("lock".equals(open)) {
			Intent intent = new Intent(MainActivity.this, Lock9ViewActivity.class);
			intent.putExtra("buttonname", "取  消");
			startActivity(intent);
		}
		// Both fragments are added here before setCurrentItem(0), so that call finds them non-null
		// and hides them while it adds MainFragment; every fragment shares container fragment1 and
		// is seen only through hide and show.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		findFragment = new FindFragment();
		licaiFragment = new LiCaiFragment();

		fragmentTransaction.add(R.id.fragment1, licaiFragment);
		fragmentTransaction.add(R.id.fragment1, findFragment).commit();

		setCurrentItem(0);

		initShare();
		instance = this;
	}

	/**
	 * The lock file name is built before mobile is blanked, because it is keyed by the account
	 * being logged out; for example, mobile 123 gives file lock123.
	 */
	public void loginOut() {
		// lock preferences belong to the account being logged out
		String lockName = "lock" + FristActivity.mobile;
		FristActivity.userstate = false;
		FristActivity.token = null;
		SharedPreferences loginPreferences = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor logineditor = loginPreferences.edit();
		// clear() is applied before the puts of the same edit, so after commit the login file
		// holds only devId and mobile.
		logineditor.clear();
		logineditor.putString("devId", FristActivity.devId);
		logineditor.putString("mobile", FristActivity.mobile);
		logineditor.commit();

		FristActivity.mobile = "";
		FristActivity.user = new User();

		SharedPreferences userPreferences = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor usereditor = userPreferences.edit();
		usereditor.clear();
		usereditor.commit();

		FristActivity.lockon = false;
		FristActivity.errortime = 0;
		SharedPreferences lockPreferences = getSharedPreferences(lockName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor lockeditor = lockPreferences.edit();
		lockeditor.clear();
		lockeditor.commit();

		// Called after all stored and static state is reset, so both fragments see the logged-out
		// values.
		findFragment.weblogout();
		mainFragment.updateproduct();
	}

	public void relogin(final Activity activity, String message) {
		// A dialog that is already showing makes the call do nothing, so repeated session reports
		// yield one prompt.
		if (dialog == null||!dialog.isShowing()) {
			MessageDialog.Builder builder = new MessageDialog.Builder(activity);
			builder.setMessage(message);
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			// Any dismissal, whether by the button or otherwise, runs the logout sequence.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// CLEAR_TOP brings this activity forward and removes those above it. Tab 0 is
					// selected and state cleared before login opens, then the calling activity is
					// finished.
					Intent intent = new Intent(activity, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					setCurrentItem(0);
					loginOut();
					Intent intent11 = new Intent(MainActivity.instance,
							LoginActivity.class);
					startActivity(intent11);
					activity.finish();
				}
			});
			dialog.show();
		}
	}

	// 更新的侦听
	final UmengUpdateListener listener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			// Only status 0 sets haveupdate; other statuses leave it unchanged.
			switch (updateStatus) {
			case 0:
				FristActivity.haveupdate = true;
				break;
			}
		}
	};

	private int currentItem = 0;

	// 切换显示的Fragment
	public void setCurrentItem(int w) {
		// currentItem is recorded even for w outside 0..3, where no case runs and the begun
		// transaction is never committed.
		currentItem = w;
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		switch (w) {
		// 首页
		case 0:
			if (licaiFragment != null) {
				fragmentTransaction.hide(licaiFragment);
			}
			if (moneyFragment != null) {
				fragmentTransaction.hide(moneyFragment);
			}
			if (findFragment != null) {
				fragmentTransaction.hide(findFragment);
			}
			if (mainFragment == null) {
				mainFragment = new MainFragment();
				fragmentTransaction.add(R.id.fragment1, mainFragment);
			} else {
				fragmentTransaction.show(mainFragment);
			}
			// Allowing state loss lets the switch run after the state has been saved; such a
			// change is not kept if the activity is restored.
			fragmentTransaction.commitAllowingStateLoss();
			tab1Tv.setChecked(true);
			tab2Tv.setChecked(false);
			tab3Tv.setChecked(false);
			tab4Tv.setChecked(false);
			break;

		case 1:
			if (mainFragment != null) {
				fragmentTransaction.hide(mainFragment);
			}
			if (moneyFragment != null) {
				fragmentTransaction.hide(moneyFragment);
			}
			if (findFragment != null) {
				fragmentTransaction.hide(findFragment);
			}
			if (licaiFragment == null) {
				licaiFragment = new LiCaiFragment();
				fragmentTransaction.add(R.id.fragment1, licaiFragment);
			} else {
				fragmentTransaction.show(licaiFragment);
			}
			fragmentTransaction.commitAllowingStateLoss();
			tab2Tv.setChecked(true);
			tab1Tv.setChecked(false);
			tab3Tv.setChecked(false);
			tab4Tv.setChecked(false);
			break;

		case 2:
			if (mainFragment != null) {
				fragmentTransaction.hide(mainFragment);
			}
			if (licaiFragment != null) {
				fragmentTransaction.hide(licaiFragment);
			}
			if (findFragment != null) {
				fragmentTransaction.hide(findFragment);
			}
			if (moneyFragment == null) {
				moneyFragment = new MoneyFragment();
				fragmentTransaction.add(R.id.fragment1, moneyFragment);
			} else {
				fragmentTransaction.show(moneyFragment);
			}
			fragmentTransaction.commitAllowingStateLoss();
			tab3Tv.setChecked(true);
			tab1Tv.setChecked(false);
			tab2Tv.setChecked(false);
			tab4Tv.setChecked(false);
			// Runs on every switch to this tab, after the fragment is sure to exist.
			moneyFragment.fristrun();
			break;
		case 3:
			if (mainFragment != null) {
				fragmentTransaction.hide(mainFragment);
			}
			if (licaiFragment != null) {
				fragmentTransaction.hide(licaiFragment);
			}
			if (moneyFragment != null) {
				fragmentTransaction.hide(moneyFragment);
			}
			if (findFragment == null) {
				findFragment = new FindFragment();
				fragmentTransaction.add(R.id.fragment1, findFragment);
			} else {
				fragmentTransaction.show(findFragment);
			}
			fragmentTransaction.commitAllowingStateLoss();
			tab4Tv.setChecked(true);
			tab1Tv.setChecked(false);
			tab2Tv.setChecked(false);
			tab3Tv.setChecked(false);
			// Runs on every switch to this tab, after the fragment is sure to exist.
			findFragment.dang();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1_tv:
			setCurrentItem(0);
			break;
		case R.id.tab2_tv:
			setCurrentItem(1);
			// Tapping this tab also returns its pager to the first page each time.
			licaiFragment.viewPager1.setCurrentItem(0);
			break;
		case R.id.tab3_tv:
			// This tab needs a logged-in user; otherwise login opens and tab 0 is reselected, so
			// the third button does not stay checked.
			if (FristActivity.userstate) {
				setCurrentItem(2);
			} else {
				Intent viewer = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivity(viewer);
				setCurrentItem(0);
			}
			break;
		case R.id.tab4_tv:
			setCurrentItem(3);
			break;
		}
	}

	private DisplayImageOptions getSimpleOptions() {
		// Images are cached in memory and on disk and scaled to exactly fit their views.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can track each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back needs two presses within 2000 ms. For example, presses at t=0 and t=1500 finish the
		// activity, while presses at t=0 and t=2500 only reset the timer and show the toast again.
		// Returning true consumes the key, so the first press never closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点两次退出此程序
			if (System.currentTimeMillis() - mkeyTime > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// ------------分享------------
	String appID = "YOUR_WECHAT_APP_ID";
	String appSecret = "YOUR_WECHAT_APP_SECRET";
	public boolean readyshare = false;

	public void initShare() {
		// The flag is per activity instance, so the handlers are registered once for each
		// MainActivity.
		if (!readyshare) {
			readyshare = true;
			UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
			wxHandler.addToSocialSDK();
			// Same credentials as the chat handler; setToCircle makes this one post to WeChat
			// Moments.
			UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(MainActivity.this,
					"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qqSsoHandler.addToSocialSDK();
			// QQ and QZone register with the same app id and key.
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
					MainActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qZoneSsoHandler.addToSocialSDK();
		}
	}

	QZoneSsoHandler qZoneSsoHandler;

	UMWXHandler wxHandler;

	UMWXHandler wxCircleHandler;

	UMQQSsoHandler qqSsoHandler;

	/**
	 * Returns the last value passed to setCurrentItem, which may lie outside 0..3.
	 */
	public int getCurrentItem() {
		return currentItem;
	}

}
