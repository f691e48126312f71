/*
 * Runs a three-step wizard for resetting the transaction password, with one FindPayPwdFragment
 * page per step in a ViewPager. Opening the screen immediately requests an SMS code through
 * ReSendTask, which stores the returned token and counts the resend label down. The fragments
 * reach this activity through the static instance field: they read smsToken, write smsCertCode and
 * identityCertCode for later steps, and move the pager themselves. The back button and back key
 * step one page back, and onPageSelected recolors the step labels and slides a marker along the
 * progress bar.
 */
package com.galsatra.licai.user;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.basic.MyViewPagerAdapter;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 找回交易密码Activity
 * */
public class FindPayPwdActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	ActionBar actionBar;
	
	/**
	 * Public because the fragments' tasks switch pages through instance.mViewPager.
	 */
	public ViewPager mViewPager;
	/**
	 * Written by the step-2 identity check and sent with the new password in step 3.
	 */
	public String identityCertCode;
	public String smsCertCode;
	private MyViewPagerAdapter mViewPagerAdapter;
	private List<Fragment> mFragments;
	/**
	 * Set at the end of onCreate; fragments and their tasks reach the shared fields and resendsms
	 * through it.
	 */
	public static FindPayPwdActivity instance;
	TextView textView1;
	TextView textView2;
	TextView textView3;
	public RelativeLayout relativelayout1;
	private ProgressBar progressBar1;
	private ImageView point;
	/**
	 * Token returned when the SMS is sent; the step-1 fragment sends it back with the entered
	 * code.
	 */
	public String smsToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpaypwd);
		findViewById();
		initData();
		instance = this;
	}

	private void findViewById() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		relativelayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		point = (ImageView) findViewById(R.id.point);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView1 = (TextView) findViewById(R.id.textView1);
		actionBar=new ActionBar(this);
	}

	private void initData() {
		mFragments = new ArrayList<Fragment>();
		FindPayPwdFragment fragment1 = new FindPayPwdFragment();
		Bundle mBundle = new Bundle();
		// The flag tells each fragment which layout to inflate and which task its button runs,
		// numbered 1 to 3 in page order.
		mBundle.putInt("flag", 1);
		fragment1.setArguments(mBundle);
		mFragments.add(0, fragment1);
		FindPayPwdFragment fragment2 = new FindPayPwdFragment();
		Bundle mBundle1 = new Bundle();
		mBundle1.putInt("flag", 2);
		fragment2.setArguments(mBundle1);
		mFragments.add(1, fragment2);
		FindPayPwdFragment fragment3 = new FindPayPwdFragment();
		Bundle mBundle2 = new Bundle();
		mBundle2.putInt("flag", 3);
		fragment3.setArguments(mBundle2);
		mFragments.add(2, fragment3);		
		
		
		mViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), mFragments);		        
        mViewPager.setAdapter(mViewPagerAdapter);
        // A limit of 3 keeps all three pages alive, so fragment tasks can still find fields such
        // as findvalidation through the activity's view tree, and typed input survives paging.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(this);
        actionBar.getTitle().setText("找回交易密码");
        actionBar.getBack().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mViewPager.getCurrentItem()!=0)
				mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
				else finish();
			}
		});
        // Sends the SMS as soon as the wizard opens, with an empty phone argument.
        resendsms();
	}
    
    
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key acts, and returning true consumes it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (mViewPager.getCurrentItem() != 0)
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int arg0) {
		// Labels up to the current step turn orange and later ones turn grey; textView1 is never
		// recolored.
		if (arg0 >= 1)
			textView2.setTextColor(Color.parseColor("#f67047"));
		else
			textView2.setTextColor(Color.parseColor("#666666"));
		if (arg0 >= 2)
			textView3.setTextColor(Color.parseColor("#f67047"));
		else
			textView3.setTextColor(Color.parseColor("#666666"));
		
		// Three steps leave two gaps. With a 400px bar and a 40px point, tag is 180, so page 2
		// moves the point 360px.
		float tag = (progressBar1.getWidth() - point.getWidth()) / 2.0f;
		float tagerX = tag * arg0;
		ViewPropertyAnimator.animate(point).translationX(tagerX).setDuration(500);
		
		// Pages 0, 1 and 2 give progress 0, 50 and 100.
		progressBar1.setProgress(arg0 * 50);
	}
	ReSendTask reSendTask;
	class ReSendTask extends AsyncTask<Integer, Integer, String> {

		String errormsg;
		@Override
		protected String doInBackground(Integer... params) {
			JsonReData re = UserJson.sendSMS("", "3");
			if (re.isSuss()) {
				smsToken = re.getDefaultValue().toString();
				// Each tick sleeps one second before publishing, so 60s first appears after a
				// second and the task ends right after showing 1s.
				for (int i = 60; i > 0; i--) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					publishProgress(i);
				}
				return "";
			} else {
				// Response code "0008" is routed to relogin, with the server message saved in
				// errormsg.
				if ("0008".equals(re.getRespCode())) {
					errormsg = re.getRespMsg();
					return "login";
				} else
					return re.getRespMsg();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... time) {
			// The resend label lives in the step-1 fragment layout, so the lookup can return null
			// before that page is inflated.
			TextView resend = (TextView) findViewById(R.id.resend);
			if (resend != null) {
				// The first tick disables the label until onPostExecute re-enables it.
				if (time[0] == 60)
					resend.setEnabled(false);
				resend.setText("重新获取(" + time[0] + "s)");
				resend.setTextSize(14);
			}
		}

		@Override
		protected void onPostExecute(String re) {
			// Returns early, so the label keeps its countdown text.
			if ("login".equals(re)) {
				MainActivity.instance.relogin(FindPayPwdActivity.this,
						errormsg);
				return;
			}
			// A non-empty result is the server message; an empty one means success.
			if (re != null && !re.equals(""))
				MsgUtil.sendToast(FindPayPwdActivity.this, "error", re);
			TextView resend = (TextView) findViewById(R.id.resend);
			if (resend != null) {
				resend.setEnabled(true);
				resend.setText("重新获取");
				resend.setTextSize(16);
			}
		}
	}
	public void resendsms() {
		// Any running countdown is cancelled before a new request; a cancelled AsyncTask skips
		// onPostExecute.
		if (reSendTask != null && reSendTask.getStatus() != AsyncTask.Status.FINISHED) {
			reSendTask.cancel(true);
		}
		reSendTask = new ReSendTask();
		// The thread pool keeps the minute-long countdown from holding up other AsyncTasks; the 0
		// argument is not read.
		reSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
	}
	/**
	 * 页面统计
	 * **/
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
