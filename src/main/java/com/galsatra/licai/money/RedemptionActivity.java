/*
 * Full-screen version of the redemption form, with its own action bar titled for redemption.
 * onCreate fills the views, publishes the activity through the static instance, and starts
 * GetDataTask to fetch and show acctAmt. The button checks identity status and that the amount is
 * not empty before ButtonTask sends it. Task results use the markers "intent" for success, "login"
 * for code "0008", or the server's message for a toast. Success opens RedemptionSuccActivity and
 * finishes this activity. onResume and onPause report to MobclickAgent in pairs.
 */
package com.galsatra.licai.money;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.user.NameVerifyActivity;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

public class RedemptionActivity extends Activity {
	/**
	 * Points to the most recently created instance. This class sets it in onCreate and never
	 * clears it.
	 */
	public static RedemptionActivity instance;
	ActionBar actionBar;
	RelativeLayout relativeLayout1;
	TextView textView2;
	/**
	 * Filled by GetDataTask on a background thread. It is shown only from onPostExecute on the UI
	 * thread.
	 */
	String acctAmt = "";
	Button btn_login;
	private EditText et_password2;
	String money;
	ButtonTask buttonTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redemption);
		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("赎回");
		textView2 = (TextView) findViewById(R.id.textView2);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		btn_login = (Button) findViewById(R.id.btn_login);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unverified users (any status other than "1", null included) are sent to
				// NameVerifyActivity, and nothing is submitted.
				if (!"1".equals(FristActivity.user.getIdentitySt())) {
					Intent intent = new Intent(RedemptionActivity.this,
							NameVerifyActivity.class);
					startActivity(intent);
					MsgUtil.sendToast(RedemptionActivity.this, "info", "为了保障您的账户安全,请先进行实名认证");
					return;
				}
				String amount = et_password2.getText().toString();
				// Only an empty field is caught here. Any other text goes to the server as typed.
				if ("".equals(amount)) {
					MsgUtil.sendToast(RedemptionActivity.this, "error", "请输入赎回金额");
					return;
				}
				// Keeps at most one submission in flight. Taps while it is pending are ignored and
				// leave its amount as it is.
				if (buttonTask == null
						|| buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
					money = amount;
					buttonTask = new ButtonTask();
					buttonTask.execute();
				}
			}
		});
		// Shows the starting value before the fetch replaces it.
		textView2.setText(FormatUtil.formatMoney(acctAmt));
		// Set before the fetch starts, so the instance is already published while that request
		// runs.
		instance = this;
		new GetDataTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume is matched by the onPause call below, so analytics sees paired events.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs once per onCreate. It reports the outcome as a marker string that onPostExecute
	 * switches on.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		String errormsg;

		@Override
		protected String doInBackground(Void... params) {
			JsonReData re = ProductJson.getMyGalsaTraBao();
			if (re.isSuss()) {
				acctAmt = re.getData("acctAmt");
				return "intent";
			} else if ("0008".equals(re.getRespCode())) {
				errormsg = re.getRespMsg();
				return "login";
			} else {
				return re.getRespMsg();
			}
		}

		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re)) {
				MainActivity.instance.relogin(RedemptionActivity.this, errormsg);
			} else if ("intent".equals(re)) {
				textView2.setText(FormatUtil.formatMoney(acctAmt));
			} else {
				MsgUtil.sendToast(RedemptionActivity.this, "error", re);
			}
		}
	}

	private class ButtonTask extends AsyncTask<Void, Void, String> {

		String errormsg;

		@Override
		protected String doInBackground(Void... params) {
			// money is the field set when this task was started. The second argument is always
			// empty here.
			JsonReData re = ProductJson.redemingQXB(money, "");
			if (re.isSuss()) {
				return "intent";
			} else if ("0008".equals(re.getRespCode())) {
				errormsg = re.getRespMsg();
				return "login";
			}
			return re.getRespMsg();
		}

		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re)) {
				// Relogin gets this activity as its context.
				MainActivity.instance.relogin(RedemptionActivity.this, errormsg);
			} else if ("intent".equals(re)) {
				Intent intent = new Intent(RedemptionActivity.this,
						RedemptionSuccActivity.class);
				// The submitted amount travels to the result screen as "realAmt".
				intent.putExtra("realAmt", money);
				startActivity(intent);
				// Removes the form from the back stack once the redemption has succeeded.
				finish();
			} else {
				MsgUtil.sendToast(RedemptionActivity.this, "error", re);
			}
		}
	}
}
