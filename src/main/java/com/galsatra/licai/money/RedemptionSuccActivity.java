/*
 * Result screen after a redemption. It shows the amount passed in as the "realAmt" extra, and
 * fetches and shows the current balance each time it resumes. Creating it sets the static
 * MoneyFragment.refresh flag. Its Back control is hidden. The Done control returns to MainActivity
 * with CLEAR_TOP, selects page 2 and finishes this screen.
 */
package com.galsatra.licai.money;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class RedemptionSuccActivity extends Activity {
	ActionBar actionBar;
	/**
	 * realAmt comes from the intent. balance is written by GetDataTask in the background and
	 * displayed in onPostExecute.
	 */
	String realAmt, balance;
	Map<String, String> datas;

	TextView textView4, textView7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redemptionsucc);
		Intent intent = getIntent();
		realAmt = intent.getStringExtra("realAmt");
		findView();
		initData();
		// Set each time this screen is created. Nothing in this class resets it.
		MoneyFragment.refresh = true;
	}

	private void findView() {
		actionBar = new ActionBar(this);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView7 = (TextView) findViewById(R.id.textView7);
	}

	private void initData() {
		actionBar.getTitle().setText("赎回结果");
		// With Back hidden, the Done control is the visible way out.
		actionBar.getBack().setVisibility(View.INVISIBLE);
		actionBar.getFunction().setVisibility(View.VISIBLE);
		actionBar.getFunction().setText("完成");
		actionBar.getFunction().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RedemptionSuccActivity.this,
						MainActivity.class); // 销毁其他的界面　
				// With CLEAR_TOP, if MainActivity is already in the task, the activities above it
				// are closed instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Calls the static MainActivity instance directly to switch it to item index 2.
				MainActivity.instance.setCurrentItem(2);
				finish();
			}
		});
		textView4.setText(FormatUtil.formatMoney(realAmt) + "元");
	}

	@Override
	public void onResume() {
		// 显示最新金额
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
			// 获取余额
			JsonReData re = ProductJson.getBalance();
			if (re.isSuss()) {
				// The balance is taken from the response's default value and cast to String.
				balance = (String) re.getDefaultValue();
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
				MainActivity.instance
						.relogin(RedemptionSuccActivity.this, errormsg);
			} else if ("intent".equals(re)) {
				textView7.setText(FormatUtil.formatMoney(balance) + "元");
			} else {
				MsgUtil.sendToast(RedemptionSuccActivity.this, "error", re);
			}
		}

	}
}
