/*
 * Shows the outcome of a finished recharge: the amount from the "realAmt" extra and the account
 * balance, fetched in the background each time the screen resumes. onCreate also raises the static
 * MoneyFragment.refresh flag. The action bar's "完成" button and button1 both return to
 * MainActivity, clearing the activities above it. They then select page 2 or page 1 and finish
 * this screen.
 */
package com.galsatra.licai.money;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.main.MoneyFragment;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class RechargeSuccActivity extends Activity {
	
	ActionBar actionBar;
	TextView textView6;
	TextView textView7;
	Button button1;
	Map<String, String> datas;
	String realAmt;
	String balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechargesucc);
		realAmt = getIntent().getStringExtra("realAmt");
		findView();
		initData();
		// Set once when the screen is created, not on each resume.
		MoneyFragment.refresh = true;
	}
	
	private void findView() {
		actionBar = new ActionBar(this);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView7 = (TextView) findViewById(R.id.textView7);
		button1 = (Button) findViewById(R.id.button1);
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		actionBar.getTitle().setText("充值结果");
		// The action bar's back arrow is hidden; its function button is turned into the "完成"
		// button.
		actionBar.getBack().setVisibility(View.INVISIBLE);
		actionBar.getFunction().setVisibility(View.VISIBLE);
		actionBar.getFunction().setText("完成");
		actionBar.getFunction().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RechargeSuccActivity.this,MainActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought
				// forward and the activities above it are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Called on the static MainActivity.instance right after startActivity, so that
				// instance must be non-null here.
				MainActivity.instance.setCurrentItem(2);
				RechargeSuccActivity.this.finish();
			}
		});
		textView6.setText(FormatUtil.formatMoney(realAmt)+"元");
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RechargeSuccActivity.this,MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MainActivity.instance.setCurrentItem(1);
				RechargeSuccActivity.this.finish();
			}
		});
	}
	@Override
	public void onResume() {
		// A new task is created on every resume, so the balance is fetched again each time the
		// user returns to this screen.
		new GetDataTask().execute();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		String errormsg;
		@Override
		protected String doInBackground(Void... params) {
			String str ="";
			JsonReData re = ProductJson.getBalance();
			if (re.isSuss()) {
				// The default value is cast to String on the background thread and formatted with
				// the "元" suffix only on success in onPostExecute.
				balance = (String) re.getDefaultValue();
				str = "intent";
			}else if ("0008".equals(re.getRespCode())) {
				errormsg = re.getRespMsg();
				str = "login";
			} else {
				str = re.getRespMsg();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re)) {
				MainActivity.instance.relogin(RechargeSuccActivity.this, errormsg);
			} else if ("intent".equals(re)){
				textView7.setText(FormatUtil.formatMoney(balance)+"元");
			}else {
				MsgUtil.sendToast(RechargeSuccActivity.this, "error", re);
			}
		}
	}
}
