/*
 * Shows the accumulated profit, taken from the "allProfitAmt" intent extra, above a two-tab pager
 * of QXBOrderFragment lists. Both fragments get type "P", and the second also gets "dingqi". An
 * indicator line half the screen wide follows the pager while it scrolls. When a page settles,
 * changeState recolours and rescales the tab labels. Tapping a tab label selects its page.
 */
package com.galsatra.licai.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.basic.MyViewPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class InComeActivity extends FragmentActivity{
	private TextView tab1_tv,tab2_tv,textView2;
	private ViewPager viewPager1;
	private ActionBar actionBar;
	RelativeLayout relativeLayout;

	String allProfitAmt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		allProfitAmt = getIntent().getStringExtra("allProfitAmt");
		findViewById();
	}

	/**
	 * An overload of Activity.findViewById(int) that takes no arguments and builds the whole
	 * screen. The calls inside it that pass an id resolve to the platform method.
	 */
	private void findViewById() {
		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("累计收益");
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		viewPager1 = (ViewPager) findViewById(R.id.viewPager1);
		tab1_tv = (TextView) findViewById(R.id.tab1_tv);
		tab2_tv = (TextView) findViewById(R.id.tab2_tv);
		textView2 = (TextView) findViewById(R.id.textView2);
		line = findViewById(R.id.line);
		// Tab 1 starts selected, so tab 2's label is shrunk to 90% at once with zero duration.
		ViewPropertyAnimator.animate(tab2_tv).scaleX(0.9f)
		.setDuration(0);
		ViewPropertyAnimator.animate(tab2_tv).scaleY(0.9f)
		.setDuration(0);
		// Each of the two tabs owns half the screen width, for example 540 pixels on a
		// 1080-pixel-wide display.
		line_width = this.getWindowManager().getDefaultDisplay().getWidth()
				/ 2;
		line.getLayoutParams().width = line_width;
		line.requestLayout();
		
		textView2.setText(allProfitAmt);

		mFragments1 = new ArrayList<Fragment>();
		qxbOrderFragment1 = new QXBOrderFragment();
		Bundle mBundle1,mBundle2;
		mBundle1 = new Bundle();
		mBundle1.putString("type", "P");
		qxbOrderFragment1.setArguments(mBundle1);
		mFragments1.add(qxbOrderFragment1);
		qxbOrderFragment2 = new QXBOrderFragment();
		mBundle2 = new Bundle();
		mBundle2.putString("type", "P");
		mBundle2.putString("dingqi", "dingqi");
		qxbOrderFragment2.setArguments(mBundle2);
		mFragments1.add(qxbOrderFragment2);

		mViewPagerAdapter1 = new MyViewPagerAdapter(
				this.getSupportFragmentManager(), mFragments1);

		viewPager1.setAdapter(mViewPagerAdapter1);
		// With a limit of 2 and only two pages, neither fragment is destroyed when the user
		// switches tabs.
		viewPager1.setOffscreenPageLimit(2);

		viewPager1.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				changeState(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				float tagerX;
				// The line moves one full half-width per page plus half the pixel drag, using
				// integer division. On a 1080-pixel display, page 0 dragged 540 pixels gives 0 +
				// 270.
				tagerX = line_width * arg0 + arg2 / 2;
				ViewPropertyAnimator.animate(line)
						.translationX(tagerX)
						.setDuration(0);

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		tab1_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager1.setCurrentItem(0);
			}
		});
		tab2_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager1.setCurrentItem(1);
			}
		});

	}

	/**
	 * Index 0 selects tab 1 and any other index selects tab 2. The selected label turns orange and
	 * grows to full size over 200 ms, while the other turns textcolor2 and shrinks to 90%.
	 */
	private void changeState(int arg0) {
		if (arg0 == 0) {
			tab1_tv.setTextColor(getResources().getColor(R.color.orange));
			tab2_tv.setTextColor(getResources().getColor(R.color.textcolor2));
			ViewPropertyAnimator.animate(tab1_tv).scaleX(1.0f)
					.setDuration(200);
			ViewPropertyAnimator.animate(tab1_tv).scaleY(1.0f)
					.setDuration(200);
			ViewPropertyAnimator.animate(tab2_tv).scaleX(0.9f)
			.setDuration(200);
	ViewPropertyAnimator.animate(tab2_tv).scaleY(0.9f)
			.setDuration(200);
		} else {
			tab2_tv.setTextColor(getResources().getColor(R.color.orange));
			tab1_tv.setTextColor(getResources().getColor(R.color.textcolor2));
			ViewPropertyAnimator.animate(tab1_tv).scaleX(0.9f)
					.setDuration(200);
			ViewPropertyAnimator.animate(tab1_tv).scaleY(0.9f)
					.setDuration(200);
			ViewPropertyAnimator.animate(tab2_tv).scaleX(1.0f)
					.setDuration(200);
			ViewPropertyAnimator.animate(tab2_tv).scaleY(1.0f)
					.setDuration(200);
		}
	}

	/**
	 * The indicator view and its pixel width are set once in findViewById and read by the scroll
	 * listener on every scroll step.
	 */
	private View line;
	private int line_width;
	private List<Fragment> mFragments1;
	private MyViewPagerAdapter mViewPagerAdapter1;
	private QXBOrderFragment qxbOrderFragment1,qxbOrderFragment2;

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
