/*
 * Shows the result screen after a withdrawal: the amount passed in the launching intent, a bank
 * description, and two expected times fetched from the server. Each resume starts a background
 * fetch. Only when that fetch succeeds are the action bar and text views filled, because two of
 * the texts read the fetched map. A code of 0008 hands off to relogin, and any other failure is
 * shown as a toast.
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

public class WithdrawSuccActivity extends Activity {

	ActionBar actionBar;
	String realAmt;
	/**
	 * Filled by GetDataTask on success and null until then, so initData must not run before the
	 * fetch completes.
	 */
	Map<String, String> datas;
	TextView textView6,textView8,textView4,textView5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawsucc);

		realAmt=getIntent().getStringExtra("realAmt");
		
		findView();
		// Sets MoneyFragment's static refresh flag as soon as this screen is created, before any
		// data is fetched.
		MoneyFragment.refresh=true;
	}

	private void findView(){
		actionBar = new ActionBar(this);
		textView6=(TextView) findViewById(R.id.textView6);
		textView8=(TextView) findViewById(R.id.textView8);
		textView4=(TextView) findViewById(R.id.textView4);
		textView5=(TextView) findViewById(R.id.textView5);
		
	}
	
	private void initData(){
		actionBar.getTitle().setText("提现结果");
		actionBar.getBack().setVisibility(View.INVISIBLE);
		actionBar.getFunction().setVisibility(View.VISIBLE);
		actionBar.getFunction().setText("完成");
		actionBar.getFunction().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WithdrawSuccActivity.this,MainActivity.class);
				// CLEAR_TOP drops the screens above an existing MainActivity, so Back does not
				// lead back to this result page.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// The tab switch goes through the static MainActivity instance, which must already
				// exist when the button is pressed.
				MainActivity.instance.setCurrentItem(2);
				finish();
			}
		});
		
		textView4.setText(FormatUtil.formatMoney(realAmt)+"元");
		textView5.setText("预计"+datas.get("currentTime")+"提交银行处理");
		textView6.setText(getIntent().getStringExtra("bankinfo"));
		textView8.setText("预计"+datas.get("profitTime")+"到账");
	}
	


	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		// A new fetch runs on every resume, so coming back to this screen re-reads the times and
		// runs initData again.
		new GetDataTask().execute();
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	private class GetDataTask extends AsyncTask<Void, Void, String> {
		String errormsg ;

		@Override
		protected String doInBackground(Void... params) {
			String re="";
			// The returned tag steers onPostExecute: "intent" on success, "login" for code 0008,
			// and otherwise the server message itself.
			JsonReData rec = ProductJson.getT_1("yyyy-MM-dd","2");  
			if(rec.isSuss()){
				// Written on the background thread and read in initData only after onPostExecute
				// runs on the UI thread.
				datas = rec.getDatas();
				re="intent";
			}else if ("0008".equals(rec.getRespCode())) {
				errormsg = rec.getRespMsg();
				re= "login";
			}else{
				re=rec.getRespMsg();
			}
			return re;
		}
		
		
		@Override
		protected void onPostExecute(String re) {
			if("login".equals(re))
				MainActivity.instance.relogin(WithdrawSuccActivity.this,errormsg);
			else if("intent".equals(re)){
				initData();
			}else
			{
				MsgUtil.sendToast(WithdrawSuccActivity.this, "error", re);
			}
		}
	}
}
