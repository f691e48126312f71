/*
 * Shows the user's holdings screen. On each resume, GetDataTask fetches the account figures on a
 * pool thread and stores them in the activity's String fields. On success, initData copies them
 * into the text views; on failure, a toast shows the response message. The private findViewById
 * builds the views, the click listeners and a two-page ViewPager of QXBOrderFragment instances
 * with type arguments "I" and "O". Scrolling slides an indicator line half the display wide, and
 * selecting a page restyles the two tab labels through changeState.
 */
package com.galsatra.licai.product;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.MyViewPagerAdapter;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.main.WebViewActivity;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.money.RedemptionActivity;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyQXBActivity extends FragmentActivity {
	private TextView annualRate, textView3, textView5, textView10,textView15,
			textView6, button1,button2;
	private ImageView back;
	RelativeLayout relativeLayout2,relativeLayout4,relativeLayout8,relativeLayout;
	private ViewPager viewPager1;
	private MyViewPagerAdapter mViewPagerAdapter1;
	private List<Fragment> mFragments1;
	private QXBOrderFragment qxbOrderFragment1, qxbOrderFragment2;
	TextView tab1_tv, tab2_tv;
	private View line;
	private int line_width;
	/**
	 * Written by GetDataTask.doInBackground on a worker thread and read on the UI thread by
	 * initData and the click handlers; all are null until the first successful fetch.
	 */
	String addProfit,privilegeAmt,investAmt,acctAmt,lastProfit,totalProfit,expectProfit,profitRate;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myqxb);
		// Calls the private no-argument overload below, not the framework lookup; it builds every
		// view, listener and pager page once per creation.
		findViewById();
	}

	private void findViewById() {
		back = (ImageView) findViewById(R.id.back);
		button1 = (TextView) findViewById(R.id.button1);
		button2 = (TextView) findViewById(R.id.button2);
		annualRate = (TextView) findViewById(R.id.annualRate);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView10 = (TextView) findViewById(R.id.textView10);
		textView15 = (TextView) findViewById(R.id.textView15);
		textView6 = (TextView) findViewById(R.id.textView6);

		// Only the three large figures get the light typeface; the other labels keep the layout
		// font.
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/helveticaneue-light.otf");
		annualRate.setTypeface(face);
		textView3.setTypeface(face);
		textView5.setTypeface(face);

		//总金额
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		//我的投资
		relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
		//持有加息特权券
		relativeLayout8 = (RelativeLayout) findViewById(R.id.relativeLayout8);

		
		relativeLayout=(RelativeLayout) findViewById(R.id.relativeLayout);
		
		viewPager1=(ViewPager) findViewById(R.id.viewPager1);
		tab1_tv = (TextView) findViewById(R.id.tab1_tv);
		tab2_tv = (TextView) findViewById(R.id.tab2_tv);
        line=(View)findViewById(R.id.line);
        
        // Shrinks tab 2 to 90% with zero duration so the first frame matches changeState(0)
        // without animating.
        ViewPropertyAnimator.animate(tab2_tv).scaleX(0.9f).setDuration(0);
		ViewPropertyAnimator.animate(tab2_tv).scaleY(0.9f).setDuration(0);
		
		// One indicator slot per tab: half the display width, e.g. 540 on a 1080-pixel display.
		line_width = this.getWindowManager().getDefaultDisplay().getWidth() / 2;
		line.getLayoutParams().width = line_width;
		line.requestLayout();
		


		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyQXBActivity.this.finish();

			}
		});

		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyQXBActivity.this, BuyQXBActivity.class);
				startActivity(intent);
				
			}
		});
		
		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyQXBActivity.this, RedemptionActivity.class);
				startActivity(intent);
			}
		});
		
		mFragments1 = new ArrayList<Fragment>();
		qxbOrderFragment1 = new QXBOrderFragment();
		Bundle mBundle1 = new Bundle();
		mBundle1.putString("type", "I");
		qxbOrderFragment1.setArguments(mBundle1);
		mFragments1.add(qxbOrderFragment1);

		qxbOrderFragment2 = new QXBOrderFragment();
		Bundle mBundle2 = new Bundle();
		mBundle2.putString("type", "O");
		qxbOrderFragment2.setArguments(mBundle2);
		mFragments1.add(qxbOrderFragment2);

		mViewPagerAdapter1 = new MyViewPagerAdapter(getSupportFragmentManager(),
				mFragments1);
		viewPager1.setAdapter(mViewPagerAdapter1);
		// Keeps neighbouring pages attached, so both order fragments stay created while the user
		// swipes between them.
		viewPager1.setOffscreenPageLimit(2);
		// viewPager设置变化监听
		viewPager1.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeState(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// move the tab indicator line along with the page scroll
				float tagerX = line_width * position + positionOffsetPixels / 2;
				// Half the scrolled page pixels moves the half-width line one slot per page.
				// Example: line_width 540, position 0, positionOffsetPixels 540 gives 0 + 270 =
				// 270, and position 1 with offset 0 gives 540. The division is integer, so odd
				// pixel offsets lose the half.
				ViewPropertyAnimator.animate(line).translationX(tagerX).setDuration(0);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		tab1_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setCurrentItem fires onPageSelected, so tab taps restyle the labels through
				// changeState rather than here.
				viewPager1.setCurrentItem(0);
			}
		});
		tab2_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager1.setCurrentItem(1);
			}
		});

		relativeLayout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The total-amount row opens the order list with an empty type, while the
				// annualRate tap below passes "P". Both forward acctAmt and investAmt from the
				// latest successful fetch, which are null before one arrives.
				Intent intent = new Intent(MyQXBActivity.this, MyQXBOrderActivity.class);
				intent.putExtra("type", "");
				intent.putExtra("acctAmt", acctAmt);
				intent.putExtra("investAmt", investAmt);
				startActivity(intent);

			}
		});
		annualRate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyQXBActivity.this, MyQXBOrderActivity.class);
				intent.putExtra("type", "P");
				intent.putExtra("acctAmt", acctAmt);
				intent.putExtra("investAmt", investAmt);
				startActivity(intent);

			}
		});
		relativeLayout4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyQXBActivity.this, WebViewActivity.class);
				// Passes a relative page path; WebViewActivity receives only this "url" extra.
				intent.putExtra("url", "/app/ticket/myInvest.html");
				startActivity(intent);


			}
		});
		relativeLayout8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyQXBActivity.this, WebViewActivity.class);
				intent.putExtra("url", "/app/ticket/myHike.html");
				startActivity(intent);
			}
		});

	}

	/**
	 * Position 0 highlights tab 1 and any other position highlights tab 2. The selected label
	 * turns orange at full scale; the other takes textcolor2 at 90%, both over 200 ms.
	 */
	private void changeState(int position) {
		if (position == 0) {
			tab1_tv.setTextColor(this.getResources().getColor(R.color.orange));
			tab2_tv.setTextColor(this.getResources()
					.getColor(R.color.textcolor2));
			ViewPropertyAnimator.animate(tab1_tv).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(tab1_tv).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(tab2_tv).scaleX(0.9f).setDuration(200);
			ViewPropertyAnimator.animate(tab2_tv).scaleY(0.9f).setDuration(200);
		} else {
			tab2_tv.setTextColor(this.getResources().getColor(R.color.orange));
			tab1_tv.setTextColor(this.getResources()
					.getColor(R.color.textcolor2));
			ViewPropertyAnimator.animate(tab1_tv).scaleX(0.9f).setDuration(200);
			ViewPropertyAnimator.animate(tab1_tv).scaleY(0.9f).setDuration(200);
			ViewPropertyAnimator.animate(tab2_tv).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(tab2_tv).scaleY(1.0f).setDuration(200);
		}

	}


	/**
	 * Runs on the UI thread from onPostExecute. When lastProfit is null, annualRate keeps its
	 * previous text; the other views are set unconditionally.
	 */
	private void initData() {
		if (lastProfit != null) {
			annualRate.setText(lastProfit);
		}
		textView3.setText(acctAmt);
		textView5.setText(privilegeAmt);
		textView10.setText(profitRate);
		// Null, empty or "0" shows a bare "%"; otherwise, e.g., "1.5" shows "+1.5%".
		if(addProfit==null || addProfit.equals("") || addProfit.equals("0")) {
			textView15.setText("%");
		}else {
			textView15.setText("+"+addProfit + "%");
		}
		textView6.setText(expectProfit);

	}

	@Override
	public void onResume() {
		// Starts a fresh fetch on every resume, so returning from purchase or redemption reloads
		// the figures. The pool executor lets it run alongside other AsyncTasks instead of queuing
		// on the serial default.
		new GetDataTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
		super.onResume();
		// Umeng session tracking needs onResume and onPause paired per activity.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * doInBackground returns the marker "intent" on success or the server's response message on
	 * failure, and onPostExecute branches on that string.
	 */
	private class GetDataTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String state;
            // Blocking request, kept off the UI thread by running inside doInBackground.
            JsonReData re=ProductJson.getMyGalsaTraBao();
            if(re.isSuss()){
            	lastProfit=re.getData("lastProfit");
            	acctAmt=re.getData("acctAmt");
            	totalProfit=re.getData("totalProfit");
            	investAmt=re.getData("investAmt");
            	profitRate=re.getData("profitRate");
            	addProfit=re.getData("addProfit");
            	privilegeAmt=re.getData("privilegeAmt");
            	expectProfit=re.getData("expectProfit");
            	state="intent";
            }else{
            	state=re.getRespMsg();
            }

			return state;
		}

		@Override
		protected void onPostExecute(String result) {
				if ("intent".equals(result)) {
					initData();
				} else {
					MsgUtil.sendToast(MyQXBActivity.this, "error", result);
				}
		}
	}

}
