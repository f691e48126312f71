/*
 * Result screen for a purchase identified only by the paid amount. It sets MoneyFragment.refresh,
 * fetches details with getQxbSucc on each resume, and fills the views through initData when the
 * reply succeeds. As in the product result screen, GetDataTask stores datas and triggers a
 * one-time delayed red-packet popup through LoadShareTask. button1 runs ButtonTask to fetch share
 * parameters and open a share board at the bottom. Response code "0008" leads to relogin, and
 * other failures to a toast of the server message.
 */
package com.galsatra.licai.money;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.main.MoneyFragment;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.user.CustomShareBoard2;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class BuyQxbSuccActivity extends Activity {

	TextView textView1,textView3,textView4,textView5,textView8;
	/**
	 * Shows the expected daily profit taken from datas.
	 */
	TextView textView7;
	
	Button button1,button2;
	ActionBar actionBar;
	/**
	 * datas is filled by GetDataTask and read by initData and LoadShareTask. params is filled by
	 * ButtonTask and handed to the share board.
	 */
	Map<String, String> datas,params;
	String realAmt;
	ButtonTask buttonTask;
	/**
	 * Non-null after the first successful load, which keeps the popup from being scheduled again
	 * on later resumes.
	 */
	LoadShareTask loadShareTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyqxbsucc);
		realAmt = getIntent().getStringExtra("realAmt");
		findView();
		
		// Sets the shared static flag on creation, before any server reply arrives.
		MoneyFragment.refresh = true;
	}
	
	private void findView() {
		actionBar = new ActionBar(this);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView7 = (TextView) findViewById(R.id.textView7);
		textView8 = (TextView) findViewById(R.id.textView8);
		
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		
		
	}

	private void initData() {
		actionBar.getTitle().setText("支付结果");
		actionBar.getBack().setVisibility(View.INVISIBLE);
		// Gives the function action its label here. Both it and button2 then return to
		// MainActivity, select tab 2 and finish this screen.
		actionBar.getFunction().setText("完成");
		actionBar.getFunction().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(BuyQxbSuccActivity.this, MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP drops activities stacked above an existing MainActivity,
				// so the purchase-flow screens leave the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				startActivity(intent);
				MainActivity.instance.setCurrentItem(2);
				BuyQxbSuccActivity.this.finish();
			}
		});
		
		button2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent;
				intent = new Intent(BuyQxbSuccActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				startActivity(intent);
				MainActivity.instance.setCurrentItem(2);
				BuyQxbSuccActivity.this.finish();
			}
		});
		
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Starts a share fetch only when none exists or the previous one finished, because
				// an AsyncTask can run only once.
				if(buttonTask==null||buttonTask.getStatus()==AsyncTask.Status.FINISHED){
					buttonTask = new ButtonTask();
					buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		
		
		// The headline amount uses formatMoney1, while the other screens here format amounts with
		// formatMoney.
		textView1.setText("投资成功"+FormatUtil.formatMoney1(realAmt)+"元");
		// Base rate is shown without its own percent sign; textView4 supplies the suffix.
		textView3.setText(datas.get("annualRate"));
		String extraRate = datas.get("extraRate");
		// A null, empty or "0" extraRate shows only "%" after the base rate. Otherwise, for
		// example, annualRate "6.0" with extraRate "1.5" reads "6.0" followed by "+1.5%".
		if(extraRate==null || extraRate.equals("") || extraRate.equals("0")){
			textView4.setText("%");
		}else{
			textView4.setText("+"+datas.get("extraRate")+"%");
		}
		textView5.setText(datas.get("profitStartDate")+"开始计息");
		textView7.setText(datas.get("expectProfitPerDay")+"元");
		textView8.setText(datas.get("profitToAcctDay")+"收益到账");
	}
	
	@Override
	public void onResume() {
		// Uses execute(), the serial default executor, while the click-started and popup tasks use
		// the thread pool. It runs on every resume.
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
			String re="err";
			JsonReData jsonReData;
			// Only the paid amount is sent. On success the reply's data map becomes datas.
			jsonReData = ProductJson.getQxbSucc(realAmt);
			
			if(jsonReData.isSuss()){
				datas = jsonReData.getDatas();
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
				MainActivity.instance.relogin(BuyQxbSuccActivity.this, errormsg);
			}else if("intent".equals(re)){
				initData();
				// The red packet shows once, after the first successful load.
				if(loadShareTask==null){
					loadShareTask = new LoadShareTask();
					loadShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}else{
				MsgUtil.sendToast(BuyQxbSuccActivity.this, "error", re);
			}
		}
	}
	
	
	private class LoadShareTask extends AsyncTask<Void, Void, String> {
		String errormsg;
		@Override
		protected String doInBackground(Void... params) {
			String re="";
			try {
				// Acts only as a delay: the popup appears about one second after the first
				// successful load.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return re;
		}

		@Override
		protected void onPostExecute(String re) {
			// Reads the picture URL from datas, filled by the GetDataTask that started this task.
			HongBaoWindow hongbao = new HongBaoWindow(BuyQxbSuccActivity.this, datas.get("redPacketPicUrl"));
			ColorDrawable cd = new ColorDrawable(-00000);
			hongbao.setBackgroundDrawable(cd);
			WindowManager.LayoutParams lp = getWindow().getAttributes();  
			// Dims this activity's window to half opacity while the popup is shown.
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
			hongbao.showAtLocation(
					BuyQxbSuccActivity.this.getWindow().getDecorView(), 
					Gravity.CENTER, 0, 0);
		}
	}
	
	private class ButtonTask extends AsyncTask<Void, Void, String> {

		String errormsg;
		
		@Override
		protected String doInBackground(Void... pp) {
			String re="err";
			JsonReData jsonReData;

			// Requests share data with the argument "0". On success the returned map becomes
			// params for CustomShareBoard2.
			jsonReData = ProductJson.getShare("0");
			
			if(jsonReData.isSuss()){
				params = jsonReData.getDatas();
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
				MainActivity.instance.relogin(BuyQxbSuccActivity.this, errormsg);
			}else if("intent".equals(re)){
				
				CustomShareBoard2 shareBoard = new CustomShareBoard2(BuyQxbSuccActivity.this,params);
				ColorDrawable cd = new ColorDrawable(-00000);
				shareBoard.setBackgroundDrawable(cd);
				WindowManager.LayoutParams lp = getWindow().getAttributes();  
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
				// Anchored to the decor view, so the board sits at the bottom of the whole window.
				shareBoard.showAtLocation(
						BuyQxbSuccActivity.this.getWindow().getDecorView(), 
						Gravity.BOTTOM, 0, 0);
			}else{
				MsgUtil.sendToast(BuyQxbSuccActivity.this, "error", re);
			}
		}
	}
}
