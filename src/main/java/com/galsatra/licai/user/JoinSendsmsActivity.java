/*
 * Second step of sign-up: sends a verification SMS to the mobile number from the intent, then
 * checks the typed code and registers the account. ReSendTask requests the code, keeps the
 * smsToken it returns and runs a 60-second countdown on the resend label. ButtonTask later sends
 * that token with the code and the password. On success it stores the login state and profile in
 * shared preferences and in FristActivity's static fields, opens JoinSuccActivity and closes both
 * this screen and the login screen.
 */
package com.galsatra.licai.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.User;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

public class JoinSendsmsActivity extends Activity {
	TextView textView1;
	ActionBar actionBar;
	EditText validation;
	Button button;
	TextView resend;// 重新获取
	/**
	 * mobile and pwd come from the launching intent. smsToken is written by ReSendTask on a worker
	 * thread and read by ButtonTask, so it stays null until a send succeeds.
	 */
	String mobile, smsToken, pwd;
	private String safToken, actDesc;
	ReSendTask reSendTask;
	ButtonTask buttonTask;
	RelativeLayout relativeLayout1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		mobile = this.getIntent().getStringExtra("mobile");
		pwd = this.getIntent().getStringExtra("pwd");
		findViewById();
		initData();
	}

	private void findViewById() {
		textView1 = (TextView) findViewById(R.id.annualRate);
		validation = (EditText) findViewById(R.id.et_password);
		resend = (TextView) findViewById(R.id.resend);
		button = (Button) findViewById(R.id.btn_login);
		relativeLayout1 = (RelativeLayout) this.findViewById(R.id.relativeLayout1);
		actionBar = new ActionBar(this);

	}

	private void initData() {
		actionBar.getTitle().setText("填写验证码");
		String mobile4 = formatmobile(mobile);
		textView1.setText(mobile4);

		resend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels a countdown that is still running so only one task updates the label;
				// the new task sends a fresh SMS and replaces smsToken.
				if (reSendTask != null && reSendTask.getStatus() != AsyncTask.Status.FINISHED) {
					reSendTask.cancel(true);
				}
				reSendTask = new ReSendTask();
				reSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
			}
		});
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Presses made while a submit is still running are ignored, so the code is not
				// sent twice.
				if (buttonTask == null || buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
					buttonTask = new ButtonTask();
					buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		// Sends the first code as soon as the screen opens.
		if (reSendTask == null || reSendTask.getStatus() == AsyncTask.Status.FINISHED) {
			reSendTask = new ReSendTask();
			reSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		}

	}

	private class ButtonTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String valCode = validation.getText().toString();
			JsonReData re = UserJson.validationSMS(mobile, valCode, smsToken);
			if (re.isSuss()) {
				re = UserJson.join(mobile, "2", "", FristActivity.channel, "", valCode, smsToken, pwd);
				if (re.isSuss()) {
					safToken = re.getData("safToken");
					actDesc = re.getData("actDesc");
					// 保存用户信息
					SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					editor.putBoolean("userstate", true);
					editor.putString("mobile", mobile);
					editor.putString("token", safToken);
					editor.commit();
					FristActivity.userstate = true;
					FristActivity.mobile = mobile;
					FristActivity.token = safToken;
					re = UserJson.getUser();
					if (re.isSuss()) {
						FristActivity.user = (User) re.getDefaultValue();
						SharedPreferences userPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
						Editor usereditor = userPreferences.edit();
						usereditor.putString("mobile", FristActivity.user.getMobile());
						usereditor.putString("name", FristActivity.user.getName());
						usereditor.putString("shortMemCode", FristActivity.user.getShortMemCode());
						usereditor.putString("identityNo", FristActivity.user.getIdentityNo());
						usereditor.putString("nickName", FristActivity.user.getNickName());
						usereditor.putString("headUrl", FristActivity.user.getHeadUrl());
						usereditor.putString("identitySt", FristActivity.user.getIdentitySt());
						usereditor.putString("bankcardSt", FristActivity.user.getBankcardSt());
						usereditor.putString("payPwdSt", FristActivity.user.getPayPwdSt());
						usereditor.putString("memberType", FristActivity.user.getMemberType());
						usereditor.putString("newFlag", FristActivity.user.getNewFlag());
						usereditor.putString("status", FristActivity.user.getStatus());
						usereditor.putString("regTime", FristActivity.user.getRegTime());
						usereditor.commit();
						return "intent";
					}
				}
			}
			return re.getRespMsg();
		}

		@Override
		protected void onPostExecute(String re) {
			if ("intent".equals(re)) {
				Intent intent = new Intent(JoinSendsmsActivity.this, JoinSuccActivity.class);
				intent.putExtra("url", "/app/regSuc.html");
				JoinSendsmsActivity.this.startActivity(intent);

				// Closes the sign-in screen through its static instance as well as this one, so
				// neither stays under the success page.
				LoginActivity.instance.finish();
				JoinSendsmsActivity.this.finish();
			} else {
				MsgUtil.sendToast(JoinSendsmsActivity.this, "error", re);
			}
		}

	}

	private class ReSendTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {

			// On success the returned default value becomes smsToken. The loop then publishes 60
			// down to 0, one second apart, which is 61 updates over about a minute. An empty
			// return means success; anything else is the server message.
			JsonReData re = UserJson.sendSMS(mobile, "1");
			if (re.isSuss()) {
				smsToken = re.getDefaultValue().toString();
				for (int i = 60; i >= 0; i--) {
					publishProgress(i);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return "";
			}
			return re.getRespMsg();
		}

		@Override
		protected void onProgressUpdate(Integer... time) {
			// 0 re-enables the label at 16sp. Any other value keeps it disabled and shows the
			// seconds left at 14sp, e.g. 42 shows "重新获取(42s)".
			if (time[0] == 0) {
				resend.setEnabled(true);
				resend.setText("重新获取");
				resend.setTextSize(16);
			} else {
				resend.setEnabled(false);
				resend.setText("重新获取(" + time[0] + "s)");
				resend.setTextSize(14);
			}
		}

		@Override
		protected void onPostExecute(String msg) {
			if (!"".equals(msg)) {
				MsgUtil.sendToast(JoinSendsmsActivity.this, "error", msg);
			}
		}

	}

	/**
	 * Adds spaces after the last 4, 8 and 11 characters. lens keeps the original length, and each
	 * cut lies left of the spaces already added, so the offsets still match. For example,
	 * "13812345678" becomes "1381234 5678", then "138 1234 5678"; the third split needs more than
	 * 11 characters. Null gives "".
	 */
	private String formatmobile(String mobile1) {
		if (mobile1 == null)
			return "";
		int lens = mobile1.length();
		if (lens > 4) {
			String aa = mobile1.substring(lens - 4);
			String bb = mobile1.substring(0, lens - 4);
			mobile1 = bb + " " + aa;
		}
		if (lens > 8) {
			String aa = mobile1.substring(lens - 8);
			String bb = mobile1.substring(0, lens - 8);
			mobile1 = bb + " " + aa;
		}
		if (lens > 11) {
			String aa = mobile1.substring(lens - 11);
			String bb = mobile1.substring(0, lens - 11);
			mobile1 = bb + " " + aa;
		}
		return mobile1;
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
}
