/*
 * Shows the signed-in user's account totals with pull-to-refresh and an animated wave view.
 * onCreateView binds the views, wires taps that open detail screens and starts an endless
 * wave-shift animation. onResume and each pull start GetDataTask, which stores the response map in
 * the shared field money off the UI thread and then fills the text views on it. After a successful
 * fetch, updateValue checks the static refresh flag to decide whether TextViewTask counts the
 * total-asset figure up from zero. A "0008" response instead shows a dialog whose dismissal logs
 * the user out, and UIHand raises or lowers the wave amplitude as the pull header moves.
 */
package com.galsatra.licai.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.bankcard.MyBankActivity;
import com.galsatra.licai.basic.MessageDialog;
import com.galsatra.licai.basic.WaveView;
import com.galsatra.licai.json.MainJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.money.BalanceActivity;
import com.galsatra.licai.money.MoneyDetailActivity;
import com.galsatra.licai.money.Recharge1Activity;
import com.galsatra.licai.product.InComeActivity;
import com.galsatra.licai.product.MyProductActivity;
import com.galsatra.licai.product.MyQXBActivity;
import com.galsatra.licai.product.OrderActivity;
import com.galsatra.licai.user.LoginActivity;
import com.galsatra.licai.user.SafeActivity;
import com.galsatra.licai.util.DensityUtil;
import com.galsatra.licai.util.FormatUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoneyFragment extends Fragment {
	private View mView;
	private PtrClassicFrameLayout mPtrFrame;
	private ScrollView mScrollView;
	RelativeLayout relativeLayout1, relativeLayout2, relativeLayout4,
			relativeLayout5, relativeLayout6, relativeLayout7, relativeLayout8,
			relativeLayout11, relativeLayout02;
	TextView annualRate, textView3, textView5, textView10, textView11,
			function, textView1;
	WaveView mWaveView;
	View view10;
	private AnimatorSet mAnimatorSet;
	/**
	 * Static, so it is shared by every instance. It starts true, so the first successful fetch
	 * animates the total. Pulls and the first fristrun call set it again, and updateValue clears
	 * it.
	 */
	public static boolean refresh = true;
	DecimalFormat df = null;
	ImageView imageView09, imageView5;
	/**
	 * Written by GetDataTask on its background thread and read by the click listeners and
	 * TextViewTask. It stays null until the first successful fetch, and the listeners leave out
	 * their extras while it is null.
	 */
	Map<String, String> money;
	TextViewTask textViewTask;
	MessageDialog dialog;
	GetDataTask getDataTastk;
	UIHand uihand;
	/**
	 * Makes fristrun take effect only on its first call for this fragment instance.
	 */
	boolean frist = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_money, container, false);
		findViewById(mView);
		initData();
		mScrollView = (ScrollView) mView.findViewById(R.id.rotate_header_scroll_view);
		mPtrFrame = (PtrClassicFrameLayout) mView.findViewById(R.id.rotate_header_web_view_frame);
		final ZiCanHeader header = new ZiCanHeader(getActivity());
		mPtrFrame.setHeaderView(header);
		mPtrFrame.addPtrUIHandler(header);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull only starts a refresh when the scroll view is already scrolled to its
				// top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mScrollView, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				mPtrFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A new fetch starts only when none is running, so repeated pulls never
						// run two at once. If one is already running, its onPostExecute calls
						// refreshComplete and retracts the header. Setting refresh makes the
						// count-up replay after this fetch.
						if (getDataTastk == null
								|| getDataTastk.getStatus() == AsyncTask.Status.FINISHED) {
							MoneyFragment.refresh = true;
							getDataTastk = new GetDataTask();
							getDataTastk.execute();
						}
					}
				}, 100);

			}
		});
		// Registered next to the header handler, so both receive the pull state callbacks.
		mPtrFrame.addPtrUIHandler(new UIHand());
		initanim();

		return mView;
	}

	/**
	 * Moves waveShiftRatio from 0 to 1 every 1000 ms, linearly until the view is destroyed, so the
	 * wave scrolls without a visible restart.
	 */
	private void initanim() {
		List<Animator> animators = new ArrayList<>();
		// nineoldandroids finds the setter for "waveShiftRatio" on WaveView by reflection, so
		// renaming that setter would silently break the animation.
		ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(mWaveView,"waveShiftRatio", 0f, 1f);
		waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
		waveShiftAnim.setDuration(1000);
		waveShiftAnim.setInterpolator(new LinearInterpolator());
		animators.add(waveShiftAnim);
		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.playTogether(animators);
		mWaveView.setShowWave(true);
		mAnimatorSet.start();
	}

	private void findViewById(View view) {
		relativeLayout1 = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
		view10 = view.findViewById(R.id.view10);
		relativeLayout4 = (RelativeLayout) view.findViewById(R.id.relativeLayout4);
		relativeLayout5 = (RelativeLayout) view.findViewById(R.id.relativeLayout5);
		relativeLayout6 = (RelativeLayout) view.findViewById(R.id.relativeLayout6);
		relativeLayout7 = (RelativeLayout) view.findViewById(R.id.relativeLayout7);
		relativeLayout8 = (RelativeLayout) view.findViewById(R.id.relativeLayout8);
		relativeLayout11 = (RelativeLayout) view.findViewById(R.id.relativeLayout11);
		relativeLayout02 = (RelativeLayout) view.findViewById(R.id.RelativeLayout02);
		annualRate = (TextView) view.findViewById(R.id.annualRate);
		textView3 = (TextView) view.findViewById(R.id.textView3);
		textView5 = (TextView) view.findViewById(R.id.textView5);
		textView10 = (TextView) view.findViewById(R.id.textView10);
		textView11 = (TextView) view.findViewById(R.id.textView11);
		function = (TextView) view.findViewById(R.id.function);
		textView1 = (TextView) view.findViewById(R.id.textView1);
		imageView09 = (ImageView) view.findViewById(R.id.ImageView09);
		imageView5 = (ImageView) view.findViewById(R.id.imageView5);
		mWaveView = (WaveView) view.findViewById(R.id.wave);
		// The font is read from assets again each time the view is created and applied only to the
		// five amount labels.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/helveticaneue-light.otf");
		annualRate.setTypeface(face);
		textView3.setTypeface(face);
		textView5.setTypeface(face);
		textView10.setTypeface(face);
		textView11.setTypeface(face);

		// 这是顶一个平店，Android4.4版本以前的系统不支持所以设置了当版本小于4.4的时候抹去改平店用原生Android的实适栏
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Both casts need the views' parent to be a RelativeLayout. On pre-KitKat devices
			// view10 collapses to zero height and the wave is pushed down by 120 dp, converted to
			// pixels.
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) view10.getLayoutParams(); // 取控件当前的布局参数
			linearParams.height = 0;
			view10.setLayoutParams(linearParams);

			RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) mWaveView.getLayoutParams(); // 取控件当前的布局参数
			linearParams1.topMargin = DensityUtil.dip2px(120);
			mWaveView.setLayoutParams(linearParams1);
		}
	}

	private void initData() {
		// 如果账户安全级别小于2级的时候账户异常标识则显示(app安全性的一个指数)
		if ("1".equals(FristActivity.user.getIdentitySt())&& "1".equals(FristActivity.user.getPayPwdSt())) {
			imageView09.setVisibility(View.INVISIBLE);
		} else {
			imageView09.setVisibility(View.VISIBLE);
		}
		
		//累计收益
		relativeLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),InComeActivity.class);
				if (money != null) {
					// The amount is formatted before it is passed on, while the balance extras
					// below pass the raw map string. The map key "banlance" is read as the
					// response names it.
					intent.putExtra("allProfitAmt",FormatUtil.formatMoney(money.get("allProfitAmt")));
				}
				getActivity().startActivity(intent);
			}
		});
		//可用余额
		relativeLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),BalanceActivity.class);
				if (money != null) {
					intent.putExtra("balance", money.get("banlance"));
				}
				getActivity().startActivity(intent);
			}
		});
		//企享保
		relativeLayout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyQXBActivity.class);
				startActivity(intent);
			}
		});
		//记息通
		relativeLayout5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记息通
				Intent intent = new Intent(getActivity(),MyProductActivity.class);
				startActivity(intent);
			}
		});
		//体验金
		relativeLayout6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 体验金
				Intent intent = new Intent(MainActivity.instance,
						WebViewActivity.class);
				intent.putExtra("url", "/app/ticket/myInvest.html");
				startActivity(intent);
			}
		});
		//优惠券
		relativeLayout7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 优惠券
				Intent intent = new Intent(MainActivity.instance,
						WebViewActivity.class);
				intent.putExtra("url", "/app/ticket/myHike.html");
				startActivity(intent);
			}
		});
		//我的银行卡
		relativeLayout8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 银行卡
				Intent intent = new Intent(getActivity(), MyBankActivity.class);
				getActivity().startActivity(intent);
			}
		});
		//交易记录
		relativeLayout11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 交易记录
				Intent intent = new Intent(getActivity(), OrderActivity.class);
				getActivity().startActivity(intent);
			}
		});
		//账户安全
		relativeLayout02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 账户安全
				Intent intent = new Intent(getActivity(), SafeActivity.class);
				getActivity().startActivity(intent);
			}
		});
		//总资产
		annualRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 资产
				Intent intent = new Intent(getActivity(), MoneyDetailActivity.class);
				getActivity().startActivity(intent);

			}
		});
		//充值
		function.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 充值
				Intent intent = new Intent(getActivity(), Recharge1Activity.class);
				if (money != null) {
					intent.putExtra("balance", money.get("banlance"));
				}
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * The flag is cleared before money is checked, so a call made while money is null still uses
	 * up the pending animation. The task also does not restart while a previous count-up is
	 * running, and "0" is the starting value.
	 */
	public void updateValue() {
		if (refresh) {
			refresh = false;
			if (money != null
					&& (textViewTask == null || textViewTask.getStatus() == AsyncTask.Status.FINISHED)) {
				textViewTask = new TextViewTask();
				textViewTask.execute("0");
			}
		}
	}

	/**
	 * Sets refresh only on the first call, so the next updateValue animates once.
	 */
	public void fristrun() {
		if (frist) {
			frist = false;
			refresh = true;
		}
	}

	/**
	 * Ties the wave height to the pull header: it rises while a pull prepares and sinks when the
	 * header resets.
	 */
	class UIHand implements PtrUIHandler{

		@Override
		public void onUIReset(PtrFrameLayout frame) {
			// Above 0.001 the amplitude animates from a fixed 0.05 down to 0.0001 over 3 s, rather
			// than from its current value. Otherwise it is set straight to 0.0001 with no
			// animation.
			if(mWaveView.getAmplitudeRatio()>0.001f){
				ObjectAnimator.ofFloat(mWaveView,"amplitudeRatio",0.05f,0.0001f).setDuration(3000).start();
			}else{
				mWaveView.setAmplitudeRatio(0.0001f);
			}
		}

		@Override
		public void onUIRefreshPrepare(PtrFrameLayout frame) {
			// Ramps the amplitude from 0.0001 to 0.05 over 2 s while the user starts pulling.
			ObjectAnimator.ofFloat(mWaveView, "amplitudeRatio", 0.0001f, 0.05f).
			setDuration(2000).start();
		}

		@Override
		public void onUIRefreshBegin(PtrFrameLayout frame) {

		}

		@Override
		public void onUIRefreshComplete(PtrFrameLayout frame) {

		}

		@Override
		public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
				PtrIndicator ptrIndicator) {
			
		}
		
	}
	
	/**
	 * Returns "login" for response code "0008" and "" for everything else. errormsg carries that
	 * case's message from the worker thread to onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		String errormsg;
		@Override
		protected String doInBackground(Void... params) {
			// 解析json
			JsonReData re = MainJson.getMyMoney();
			// On any other failure money keeps its previous map, so the screen keeps showing the
			// last good data.
			if (re.isSuss()) {
				money = re.getDatas();
			} else {
				if ("0008".equals(re.getRespCode())) {
					errormsg = re.getRespMsg();
					return "login";
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// refreshComplete runs in both branches so the pull header always retracts. The dialog
			// check stops a second dialog from stacking on a visible one.
			if ("login".equals(result)) {
				mPtrFrame.refreshComplete();
				if (dialog == null || !dialog.isShowing()) {
					MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
					builder.setMessage(errormsg);
					builder.setTitle("提示");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog = builder.create();
					// Runs however the dialog closes, including the positive button. It switches
					// to tab 0, logs out and opens the login screen.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							MainActivity.instance.setCurrentItem(0);
							MainActivity.instance.loginOut();
							Intent intent = new Intent(getActivity(),LoginActivity.class);
							startActivity(intent);						
						}
					});
					dialog.show();
				}
			} else {
				if (money != null) {
					if ("1".equals(FristActivity.user.getIdentitySt())
							&& "1".equals(FristActivity.user.getPayPwdSt())) {
						imageView09.setVisibility(View.INVISIBLE);
					} else {
						imageView09.setVisibility(View.VISIBLE);
					}
					// 显示总资产
					annualRate.setText(FormatUtil.formatMoney(money
							.get("totalAsset")));
					// 总收益
					textView3.setText(FormatUtil.formatMoney(money
							.get("allProfitAmt")));
					// 可用余额
					textView5.setText(FormatUtil.formatMoney(money
							.get("banlance")));
					// 钱享保
					textView10.setText(FormatUtil.formatMoney(money
							.get("qxPayAmount")));
					// The text and imageView5 appear only when the value is above 0. Zero or a
					// negative value clears the text and hides the icon.
					Double active = Double.valueOf(money
							.get("extraToActiveCapital"));
					// 如果待激活本金》0，才显示待激活本金和其数量
					if (active > 0) {
						textView1.setText(FormatUtil.formatMoney1(active)
								+ "元本金待激活");
						imageView5.setVisibility(View.VISIBLE);
					} else {
						textView1.setText("");
						imageView5.setVisibility(View.INVISIBLE);
					}
					// 正在放大的资产
					textView11.setText(FormatUtil.formatMoney(money
							.get("bondAmount")));
					// Called after annualRate is filled, so a pending count-up overwrites that
					// text with values rising from 0.
					updateValue();
				}
				// 下拉刷新收回
				mPtrFrame.refreshComplete();

				super.onPostExecute(result);

			}
		}
	}

	/**
	 * Counts annualRate from params[0] to totalAsset in 67 steps of 7 ms, taking at least 469 ms.
	 * For example, with a start of 0 and an end of 670 the step is 10, so it publishes 0, 10, …,
	 * 660 and onPostExecute then shows 670.
	 */
	private class TextViewTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			double start = Double.valueOf(params[0]);
			double end = FormatUtil.getMoney(money.get("totalAsset"));
			double jiange = (end - start) / 67;
			for (int i = 0; i < 67; i++) {
				publishProgress(FormatUtil.formatMoney(start));
				try {
					Thread.sleep(7l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				start += jiange;
			}
			// The final text is formatted again from the map instead of the accumulated sum, so
			// rounding drift from repeated additions never reaches the last value shown.
			return FormatUtil.formatMoney(money.get("totalAsset"));
		}

		@Override
		protected void onProgressUpdate(String... params) {
			annualRate.setText(params[0]);
		}

		@Override
		protected void onPostExecute(String param) {
			annualRate.setText(param);
		}
	}

	// 设置水位的最初状态
	@Override
	public void onResume() {
		// 登录后查询数据
		if (FristActivity.userstate) {
			// Fetching happens only while logged in and when no fetch is already running.
			if (getDataTastk == null
					|| getDataTastk.getStatus() == AsyncTask.Status.FINISHED) {
				getDataTastk = new GetDataTask();
				getDataTastk.execute();
			}
		} else {
			// 如果未登录
			if (MainActivity.instance.getCurrentItem() == 2) {
				// 顾客视图
				Intent viewer = new Intent(MainActivity.instance,
						LoginActivity.class);
				// Runs when the user is logged out and this page (index 2) is current. It opens
				// login and moves the pager and tab checks back to the first tab.
				startActivity(viewer);
				MainActivity.instance.setCurrentItem(0);
				MainActivity.instance.tab1Tv.setChecked(true);
				MainActivity.instance.tab2Tv.setChecked(false);
				MainActivity.instance.tab3Tv.setChecked(false);
			}
		}
		// The threshold here is 0.01, unlike 0.001 in onUIReset. Above it, the amplitude animates
		// down from its current value over 3 s; below it, it snaps flat.
		if(mWaveView.getAmplitudeRatio()>0.01f){
			ObjectAnimator.ofFloat(mWaveView,"amplitudeRatio",mWaveView.getAmplitudeRatio(),0.0001f).
			setDuration(3000).start();
		}else{
			mWaveView.setAmplitudeRatio(0.0001f);
		}

		super.onResume();
	}

	// The wave's endless animation goes with the view that onCreateView started it for.
	@Override
	public void onDestroyView() {
		// Cancelling ends the infinite repeat so it no longer drives this view's wave. A recreated
		// view gets a new set from onCreateView.
		mAnimatorSet.cancel();
		super.onDestroyView();
	}
}
