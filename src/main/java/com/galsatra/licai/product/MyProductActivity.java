/*
 * Shows the user's fixed-term products as two swipeable list pages under a header with remaining
 * amount and profit. onCreate builds the views, then starts two GetDataTask loads with arguments
 * "0" and "1". Each load writes its results into the activity's fields and, on success, calls
 * initData, which pushes whatever has arrived so far into the header and the two MyProductFragment
 * pages. Page changes, by swipe or by tab tap, go through one listener that slides the underline
 * and restyles the tabs.
 */
package com.galsatra.licai.product;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.basic.MyViewPagerAdapter;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.MyProduct;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyProductActivity  extends FragmentActivity{
	ActionBar actionBar;
	TextView textView2;
	TextView textView4;
	
	/**
	 * Holds the two MyProductFragment pages, in the order the adapter shows them.
	 */
	ViewPager viewPager1;
	List<Fragment> mFragments;

	MyViewPagerAdapter mViewPagerAdapter;

	MyProductFragment myProductFragment1;
	MyProductFragment myProductFragment2;
	
	TextView tab1_tv;
	TextView tab2_tv;
	private View line;
	/**
	 * Half the screen width in pixels, which is both the underline's width and the distance it
	 * moves per page.
	 */
	private int line_width;
	RelativeLayout relativeLayout;
	
	
	/**
	 * Filled only by the "0" load, so it stays null until that load succeeds.
	 */
	private String remainAmt;
	private String remainProfit;
	private List<MyProduct> myProductlist1;
	private List<MyProduct> myProductlist2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myproduct);

		findViewById();
		// Page 0 is filled by the "0" request and page 1 by the "1" request; the two requests
		// finish independently.
		new GetDataTask().execute("0");
		new GetDataTask().execute("1");
	}

	/**
	 * Binds the views, sizes the underline, builds both fragments and wires the tabs to the pager;
	 * it must run before either GetDataTask finishes, because initData uses the fields set here.
	 */
	private void findViewById() {

		actionBar = new ActionBar(this);
		
		textView2 =  (TextView)findViewById(R.id.textView2);
		textView4 =  (TextView)findViewById(R.id.textView4);
		
		viewPager1 = (ViewPager) findViewById(R.id.viewPager1);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		tab1_tv = (TextView) findViewById(R.id.tab1_tv);
		tab2_tv = (TextView) findViewById(R.id.tab2_tv);
		line = (View) findViewById(R.id.line);

		// Page 0 is shown first, so tab 2 starts at the unselected 0.9 scale with no animation
		// time, matching what changeState does for page 0.
		ViewPropertyAnimator.animate(tab2_tv).scaleX(0.9f).setDuration(0);
		ViewPropertyAnimator.animate(tab2_tv).scaleY(0.9f).setDuration(0);
		// With two tabs the underline spans half the screen; on a 1080 px wide display line_width
		// is 540.
		line_width = getWindowManager().getDefaultDisplay().getWidth() / 2;
		line.getLayoutParams().width = line_width;
		line.requestLayout();
		
		actionBar.getTitle().setText("定期理财");
		mFragments = new ArrayList<Fragment>();


		myProductFragment1 = new MyProductFragment();
		mFragments.add(myProductFragment1);
		myProductFragment2 = new MyProductFragment();
		mFragments.add(myProductFragment2);
	
	
		mViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), mFragments);
		viewPager1.setAdapter(mViewPagerAdapter);
		// Keeps both pages' views alive, so a list handed to a fragment stays shown after the user
		// swipes away and back.
		viewPager1.setOffscreenPageLimit(2);
		viewPager1.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				changeState(arg0);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The underline moves half as far as the page. Dragging halfway from page 0 on a
				// 1080 px screen gives position 0 and positionOffsetPixels 540, so the line moves to
				// 0 × 540 + 270 = 270.
				float tagerX = line_width * position + positionOffsetPixels / 2;
				ViewPropertyAnimator.animate(line).translationX(tagerX).setDuration(0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Tapping a tab only moves the pager; the colour, scale and underline changes then come
		// from the page-change listener.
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
	 * Called after each successful load, so it may run twice; the null checks let the first call
	 * show only what has arrived and leave the rest untouched.
	 */
	private void initData() {
		if (remainAmt != null) {
		textView2.setText(FormatUtil.formatMoney(remainAmt));
		}
		if (remainProfit != null) {
			textView4.setText(FormatUtil.formatMoney(remainProfit));
		}
		if (myProductlist1 != null) {
		myProductFragment1.setProduct(myProductlist1);
		}
		if (myProductlist2 != null) {
			myProductFragment2.setProduct(myProductlist2);
		}
		
	}

	/**
	 * Page 0 makes tab 1 orange at full size and tab 2 textcolor2 at 0.9 scale; any other index
	 * does the reverse, each over 200 ms.
	 */
	private void changeState(int pageindex) {
		if (pageindex == 0) {
			tab1_tv.setTextColor(getResources().getColor(R.color.orange));
			tab2_tv.setTextColor(getResources().getColor(R.color.textcolor2));
			ViewPropertyAnimator.animate(tab1_tv).scaleX(1f).setDuration(200);
			ViewPropertyAnimator.animate(tab1_tv).scaleY(1f).setDuration(200);
			ViewPropertyAnimator.animate(tab2_tv).scaleX(0.9f).setDuration(200);
			ViewPropertyAnimator.animate(tab2_tv).scaleY(0.9f).setDuration(200);
		} else {
			tab2_tv.setTextColor(getResources().getColor(R.color.orange));
			tab1_tv.setTextColor(getResources().getColor(R.color.textcolor2));
			ViewPropertyAnimator.animate(tab1_tv).scaleX(0.9f).setDuration(200);
			ViewPropertyAnimator.animate(tab1_tv).scaleY(0.9f).setDuration(200);
			ViewPropertyAnimator.animate(tab2_tv).scaleX(1f).setDuration(200);
			ViewPropertyAnimator.animate(tab2_tv).scaleY(1f).setDuration(200);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	
/**
 * Returns "intent" on success, "login" when the response code is "0008", or otherwise the server's
 * message, which onPostExecute shows as a toast.
 */
private class GetDataTask extends AsyncTask<String, String, String> {

	String errormsg;
	
	@Override
	protected String doInBackground(String... params) {

		JsonReData re = ProductJson.getMyProductList(params[0]);
		if (re.isSuss()) {
			// Only the "0" request carries the header totals; any other argument fills only the
			// second list.
			if ("0".equals(params[0])) {
				remainAmt = re.getData("remainAmt");
				remainProfit = re.getData("remainProfit");
				myProductlist1 = (List<MyProduct>) re.getDefaultValue();
			}else{
				myProductlist2 = (List<MyProduct>) re.getDefaultValue();
			}
			return "intent";
			
		} else {
			if ("0008".equals(re.getRespCode())) {
				// Kept for onPostExecute, which passes it to relogin on the main thread.
				errormsg = re.getRespMsg();
				return "login";
			} else {
				return re.getRespMsg();
			}

		}
	}

	@Override
	protected void onPostExecute(String result) {
		if ("login".equals(result)) {
			MainActivity.instance.relogin(MyProductActivity.this, errormsg);

		} else if ("intent".equals(result)) {
			initData();

		} else {
			MsgUtil.sendToast(MyProductActivity.this, "error", result);
		}
	}
}
}
