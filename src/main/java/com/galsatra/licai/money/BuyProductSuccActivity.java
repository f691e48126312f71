/*
 * Result screen after a product purchase. It takes the product id and paid amount from the intent,
 * sets MoneyFragment.refresh, and on each resume asks the server for the purchase details. On
 * success GetDataTask stores the reply in datas and calls initData, which fills the rate, the
 * start date and principal plus profit, and wires the buttons. The first success also schedules
 * LoadShareTask, which waits and then shows a red-packet popup built from datas. button1 runs
 * ButtonTask, which fetches share parameters into params and opens a share board at the bottom.
 * All three tasks route response code "0008" to relogin and other failures to a toast.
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
import com.galsatra.licai.product.MyProductDetailActivity;
import com.galsatra.licai.user.CustomShareBoard2;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Map;

public class BuyProductSuccActivity extends Activity {

	TextView textView6,textView7,textView8,textView9,textView10;
	Button button1,button2;
	ActionBar actionBar;
	/**
	 * realAmt is the paid amount. It is sent with the detail request and used as the principal in
	 * the maturity sum, so it must parse as a BigDecimal.
	 */
	String realAmt,idproduct;
	/**
	 * datas is filled by GetDataTask and read by initData and LoadShareTask. params is filled by
	 * ButtonTask for the share board.
	 */
	Map<String, String> datas,params;
	/**
	 * Kept so that a click while a share fetch is still running does not start a second one.
	 */
	ButtonTask buttonTask;
	/**
	 * Stays non-null after its first start, so the popup is scheduled at most once per activity
	 * instance.
	 */
	LoadShareTask loadShareTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyproductsucc);
		idproduct = getIntent().getStringExtra("idproduct");
		realAmt = getIntent().getStringExtra("realAmt");
		findView();
		
		// Sets the shared static flag as soon as the screen is created, before any server reply
		// arrives.
		MoneyFragment.refresh = true;
	}
	
	private void findView() {
		actionBar = new ActionBar(this);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView7 = (TextView) findViewById(R.id.textView7);
		textView8 = (TextView) findViewById(R.id.textView8);
		textView9 = (TextView) findViewById(R.id.textView9);
		textView10 = (TextView) findViewById(R.id.textView10);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		
	}

	private void initData() {
		actionBar.getTitle().setText("支付结果");
		// With back hidden, the only ways out shown here are the function action and button2. Both
		// return to MainActivity.
		actionBar.getBack().setVisibility(View.INVISIBLE);
		actionBar.getFunction().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(BuyProductSuccActivity.this, MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing
				// MainActivity, so the purchase-flow screens leave the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				startActivity(intent);
				// Selects tab index 2 on MainActivity's static instance right after starting it,
				// then closes this screen.
				MainActivity.instance.setCurrentItem(2);
				BuyProductSuccActivity.this.finish();
			}
		});
		
		button2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent;
				intent = new Intent(BuyProductSuccActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				startActivity(intent);
				MainActivity.instance.setCurrentItem(2);
				BuyProductSuccActivity.this.finish();
			}
		});
		
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Creates a new task only when none exists or the last one has finished. An
				// AsyncTask cannot be executed twice, and a running one is left alone.
				if(buttonTask==null||buttonTask.getStatus()==AsyncTask.Status.FINISHED){
					buttonTask = new ButtonTask();
					buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		
		textView6.setText(FormatUtil.formatMoney(realAmt)+"元");
		textView7.setText(datas.get("annualRate")+"%");
		textView8.setText(datas.get("profitStartDate"));
		
		// 到期本息 = 收益 + 本金
		BigDecimal period = new BigDecimal(datas.get("returnProfit"));
		// The maturity total is an exact decimal sum. For example, returnProfit "12.50" plus
		// realAmt "1000" gives "1012.50" before formatting. A non-numeric string throws
		// NumberFormatException.
		BigDecimal benjin = new BigDecimal(realAmt);
		textView9.setText(FormatUtil.formatMoney(period.add(benjin).toString())+"元");
		
		textView10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BuyProductSuccActivity.this, MyProductDetailActivity.class);
				// Passes this screen's product id on under the key "idProduct".
				intent.putExtra("idProduct", idproduct);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResume() {
		// Runs on the thread pool instead of the serial default executor. It runs again on every
		// resume, and each success calls initData again.
		new GetDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
			// Sends the product id and amount. On success the reply's data map becomes datas.
			jsonReData = ProductJson.getProductSucc(idproduct,realAmt);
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
				MainActivity.instance.relogin(BuyProductSuccActivity.this, errormsg);
			}else if("intent".equals(re)){
				initData();
				// The red packet shows once, after the first successful load.
				if(loadShareTask==null){
					loadShareTask = new LoadShareTask();
					loadShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}else{
				MsgUtil.sendToast(BuyProductSuccActivity.this, "error", re);
			}
		}
	}
	
	
	private class LoadShareTask extends AsyncTask<Void, Void, String> {
		String errormsg;
		@Override
		protected String doInBackground(Void... params) {
			String re="";
			try {
				// Acts only as a delay: the popup appears about 1.5 seconds after the first
				// successful load.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return re;
		}

		@Override
		protected void onPostExecute(String re) {
				// Reads the picture URL from datas, which the successful GetDataTask filled before
				// starting this task.
				HongBaoWindow hongbao = new HongBaoWindow(BuyProductSuccActivity.this, datas.get("redPacketPicUrl"));
				ColorDrawable cd = new ColorDrawable(-00000);
				hongbao.setBackgroundDrawable(cd);
				WindowManager.LayoutParams lp = getWindow().getAttributes();  
				// Sets half opacity on this activity's own window while the popup is shown.
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
				hongbao.showAtLocation(
						BuyProductSuccActivity.this.getWindow().getDecorView(), 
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
				MainActivity.instance.relogin(BuyProductSuccActivity.this, errormsg);
			}else if("intent".equals(re)){
				
				CustomShareBoard2 shareBoard = new CustomShareBoard2(BuyProductSuccActivity.this,params);
				ColorDrawable cd = new ColorDrawable(-00000);
				shareBoard.setBackgroundDrawable(cd);
				WindowManager.LayoutParams lp = getWindow().getAttributes();  
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
				// Anchored to the decor view, so the board is placed at the bottom of the whole
				// window.
				shareBoard.showAtLocation(
						BuyProductSuccActivity.this.getWindow().getDecorView(), 
						Gravity.BOTTOM, 0, 0);
			}else{
				MsgUtil.sendToast(BuyProductSuccActivity.this, "error", re);
			}
		}
	}
}
