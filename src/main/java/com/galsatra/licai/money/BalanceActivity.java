/*
 * Shows the account balance passed in by the launching screen and refreshes it from the server
 * each time the screen resumes. It also offers buttons that open the recharge and withdrawal
 * screens. onCreate stores the extra in balance and fills the views. GetDataTask runs in the
 * background on every onResume: on success it overwrites balance and redraws the text, on response
 * code "0008" it sends the user to relogin, and otherwise it toasts the server message. The
 * buttons read balance at click time, so they forward whichever value was loaded last.
 */
package com.galsatra.licai.money;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

public class BalanceActivity extends Activity{

	ActionBar actionBar;
	RelativeLayout relativeLayout1;
	TextView textView;
	Button btn_chongzhi,btn_tixian;
	/**
	 * Shared between the UI thread and GetDataTask's background thread. It starts as the intent
	 * extra and is replaced by each successful fetch.
	 */
	String balance="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		balance = getIntent().getStringExtra("balance");
		// Views must be bound before initData, which dereferences textView and both buttons.
		findViewById();
		initData();
		
	}
	
	private void findViewById(){
		actionBar = new ActionBar(this);
		textView = (TextView) findViewById(R.id.textView2);
		btn_chongzhi = (Button) findViewById(R.id.btn_chongzhi);
		btn_tixian = (Button) findViewById(R.id.btn_tixian);
	}
	
	
	private void initData(){
		actionBar.getTitle().setText("账户余额");
		
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		
		textView.setText(FormatUtil.formatMoney(balance));
		
		btn_chongzhi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(BalanceActivity.this, Recharge1Activity.class);
				intent.putExtra("balance", balance);
				startActivity(intent);
			}
		});
		
		btn_tixian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(BalanceActivity.this, Withdraw1Activity.class);
				intent.putExtra("balance", balance);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		// Starts the fetch before super.onResume. It runs again on every return from the recharge
		// or withdrawal screens, so the shown balance reflects changes made there.
		new GetDataTask().execute();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}



	/**
	 * 获取账户余额
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		String errormsg;
		@Override
		protected String doInBackground(Void... params) {
			// re serves as both a status tag and an error text. "intent" means success, "login"
			// means the session must be renewed, and anything else is the server message to be
			// shown as a toast.
			String re="err";
			JsonReData jsonReData;
			jsonReData = ProductJson.getBalance();
			
			if(jsonReData.isSuss()){
				// Written on the background thread; onPostExecute later reads it on the UI thread
				// to redraw the text.
				balance = (String) jsonReData.getDefaultValue();
				re="intent";
			}else if("0008".equals(jsonReData.getRespCode())){
				errormsg = jsonReData.getRespMsg();
				re = "login";
			}else{
				re = jsonReData.getRespMsg();
			}
			
			return re;
		}

		@Override
		protected void onPostExecute(String re) {
			if("login".equals(re)){
				// errormsg is set in doInBackground only on the "0008" branch, so it carries the
				// server's message into the relogin call.
				MainActivity.instance.relogin(BalanceActivity.this, errormsg);
			}else if("intent".equals(re)){
				textView.setText(FormatUtil.formatMoney(balance));
				
			}else{
				//错误提示
				MsgUtil.sendToast(BalanceActivity.this, "error", re);
				
			}
		}
	}
}
