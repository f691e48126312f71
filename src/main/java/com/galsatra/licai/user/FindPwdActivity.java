/*
 * Runs a four-step wizard for resetting the login password, with one FindPwdFragment page per step
 * in a ViewPager, each told its step by a "flag" argument. Unlike the transaction-password screen,
 * nothing is sent on creation. resendsms starts ReSendTask, which sends the number typed into
 * findphone. Once the server accepts it, the task moves to page 1 and counts the resend label down
 * for 60 seconds. Shared results, smsToken and the two certificates, live in public fields reached
 * through the static instance.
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
import android.widget.EditText;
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
 * 找回登录密码Activity
 * */
public class FindPwdActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	ActionBar actionBar;
	public ViewPager mViewPager;
	private MyViewPagerAdapter mViewPagerAdapter;
	private List<Fragment> mFragments;
	public static FindPwdActivity instance;
	TextView textView1;
	TextView textView2;
	TextView textView3;
	TextView textView4;
	private ProgressBar progressBar1;
	private ImageView point;
	/**
	 * Token returned when the SMS is sent, needed when the code is verified.
	 */
	public String smsToken;
	public RelativeLayout relativelayout1;
	/**
	 * Both certificates are written by the fragments' tasks through instance.
	 */
	public String smsCertCode;
	public String identityCertCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		findViewById();
		initData();
		// Set last in onCreate; fragments call resendsms and read the shared fields through it.
		instance = this;
	}

	private void findViewById() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		relativelayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		textView1 = (TextView) findViewById(R.id.annualRate);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		point = (ImageView) findViewById(R.id.point);
		actionBar = new ActionBar(this);
	}

	private void initData() {
		mFragments = new ArrayList<Fragment>();
		FindPwdFragment fragment1 = new FindPwdFragment();
		Bundle mBundle = new Bundle();
		// Flags 1 to 4 follow page order and select each fragment's layout and action.
		mBundle.putInt("flag", 1);
		fragment1.setArguments(mBundle);
		mFragments.add(0, fragment1);
		FindPwdFragment fragment2 = new FindPwdFragment();
		Bundle mBundle1 = new Bundle();
		mBundle1.putInt("flag", 2);
		fragment2.setArguments(mBundle1);
		mFragments.add(1, fragment2);
		FindPwdFragment fragment3 = new FindPwdFragment();
		Bundle mBundle2 = new Bundle();
		mBundle2.putInt("flag", 3);
		fragment3.setArguments(mBundle2);
		mFragments.add(2, fragment3);
		FindPwdFragment fragment4 = new FindPwdFragment();
		Bundle mBundle3 = new Bundle();
		mBundle3.putInt("flag", 4);
		fragment4.setArguments(mBundle3);
		mFragments.add(3, fragment4);
		mViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),
				mFragments);
		mViewPager.setAdapter(mViewPagerAdapter);
		// A limit of 4 keeps all four pages alive, so views in any page stay findable through the
		// activity.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.addOnPageChangeListener(this);
		actionBar.getTitle().setText("找回登录密码");
		actionBar.getBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back one page, or closes the wizard from the first page.
				if (mViewPager.getCurrentItem() != 0)
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
				else
					finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key acts, and returning true consumes it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (mViewPager.getCurrentItem() != 0)
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged
	 * (int)
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled
	 * (int, float, int)
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int
	 * )
	 */
	@Override
	public void onPageSelected(int arg0) {
		if (arg0 >= 1)
			textView2.setTextColor(Color.parseColor("#f67047"));
		else
			textView2.setTextColor(Color.parseColor("#666666"));
		if (arg0 >= 2)
			textView3.setTextColor(Color.parseColor("#f67047"));
		else
			textView3.setTextColor(Color.parseColor("#666666"));
		// Each label up to the current step is orange and later ones are grey; textView4 lights up
		// only on the last page.
		if (arg0 >= 3)
			textView4.setTextColor(Color.parseColor("#f67047"));
		else
			textView4.setTextColor(Color.parseColor("#666666"));

		// Four steps leave three gaps. A 400px bar with a 40px point gives a tag of 120, so page 3
		// moves the point 360px.
		float tag = (progressBar1.getWidth() - point.getWidth()) / 3.0f;
		float tagerX = tag * arg0;
		ViewPropertyAnimator.animate(point).translationX(tagerX).setDuration(500);
		 
		// Pages 0 to 3 give progress 0, 50, 100 and 150.
		progressBar1.setProgress(arg0 * 50);
	}

	ReSendTask reSendTask;

	class ReSendTask extends AsyncTask<Integer, Integer, String> {

		private TextView resend;
		private EditText phoneEdit;
		String errormsg;

		@Override
		protected String doInBackground(Integer... params) {
			// Both views are looked up from the activity; resend is kept for the later UI
			// callbacks.
			resend = (TextView) findViewById(R.id.resend);
			phoneEdit = (EditText) findViewById(R.id.findphone);
			String phone = phoneEdit.getText().toString();
			// The typed number is sent with type "2"; an empty number is not checked here.
			JsonReData re = UserJson.sendSMS(phone, "2");
			if (re.isSuss()) {
				smsToken = re.getDefaultValue().toString();
				// The -1 marker asks the UI thread to move to page 1 before the countdown starts.
				publishProgress(-1);
				for (int i = 60; i > 0; i--) {
					// Publishing before sleeping shows 60s at once; after 1s appears, the task
					// waits one more second before finishing.
					publishProgress(i);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Interrupted by cancel(true) in resendsms: this countdown ends here.
						return "";
					}
				}
				return "";
			} else {
				// Code "0008" routes to relogin, with the server message kept in errormsg.
				if ("0008".equals(re.getRespCode())) {
					errormsg = re.getRespMsg();
					return "login";
				} else
					return re.getRespMsg();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... time) {
			// -1 is only the page-switch marker and is never a countdown value.
			if (time[0] == -1) {
				mViewPager.setCurrentItem(1);
			} else {
				// The first tick disables the label until onPostExecute re-enables it.
				if (time[0] == 60)
					resend.setEnabled(false);
				resend.setText("重新获取(" + time[0] + "s)");
				resend.setTextSize(14);
			}
		}

		@Override
		protected void onPostExecute(String re) {
			// Returns early, leaving the label in its countdown state.
			if ("login".equals(re)) {
				MainActivity.instance.relogin(FindPwdActivity.this, errormsg);
				return;
			}
			// A non-empty result is an error message; after it, the label is re-enabled whatever
			// the result.
			if (re != null && !re.equals(""))
				MsgUtil.sendToast(FindPwdActivity.this, "error", re);
			resend.setEnabled(true);
			resend.setText("重新获取");
			resend.setTextSize(16);
		}
	}

	public void resendsms() {
		// Any running countdown is cancelled first; a cancelled AsyncTask skips onPostExecute.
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
		// Page statistics hooks for the Umeng analytics session.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
