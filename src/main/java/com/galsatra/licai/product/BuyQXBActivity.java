/*
 * Lets a user buy the product. On creation, a background task loads the product details and the
 * available payment methods. The buy button runs a second task that checks the entered amount,
 * places an order and routes to the next payment screen. The tasks and the UI share state through
 * qxbMap, payList and returnmap, and initData redraws the product views whenever qxbMap arrives. A
 * server response code of "0008" from either task stops the flow and calls
 * MainActivity.instance.relogin with the server message.
 */
package com.galsatra.licai.product;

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
import com.galsatra.licai.bankcard.AddBankCardActivity1;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.main.WebViewActivity;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Pay;
import com.galsatra.licai.money.PayActivity;
import com.galsatra.licai.user.NameVerifyActivity;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuyQXBActivity extends Activity{
	
	ActionBar actionBar;
	private TextView textView1,textView2,textView4,textView5,textView10,xieyi;
	RelativeLayout relativeLayout3;
	private EditText editText1;
	private Button btn_noname;
	/**
	 * Payment methods kept after filtering. Null until GetDataTask loads them, and the buy flow
	 * checks for that. The first entry is read as the account balance.
	 */
	List<Pay> payList;
	/**
	 * Order data from a successful buy call, read by ButtonTask.onPostExecute to fill the next
	 * screen's extras.
	 */
	Map<String, String> returnmap;
	/**
	 * Product fields keyed by server names such as annualRate, extraRate, remainAmt, perMaxAmt and
	 * minInvestAmt; null until loaded.
	 */
	Map<String, String> qxbMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts a load only when no earlier load is still running. It runs on the thread pool so
		// it is not queued behind serial AsyncTasks.
		if (getDataTask == null
				|| getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
			getDataTask = new GetDataTask();
			getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		setContentView(R.layout.activity_buyqxb);
		actionBar = new ActionBar(this);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView10 = (TextView) findViewById(R.id.textView10);
		xieyi = (TextView) findViewById(R.id.xieyi);
		editText1 = (EditText) findViewById(R.id.editText1);
		btn_noname = (Button) findViewById(R.id.btn_noname);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		actionBar.getTitle().setText("购买奇象宝");
		xieyi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BuyQXBActivity.this,WebViewActivity.class);
				intent.putExtra("url", "/help/protocolService.html");
				startActivity(intent);
			}
		});
		btn_noname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Any identity status other than "1" sends the user to name verification instead
				// of buying.
				if (!"1".equals(FristActivity.user.getIdentitySt())) {	
					Intent intent = new Intent(BuyQXBActivity.this,NameVerifyActivity.class);
					startActivity(intent);
					MsgUtil.sendToast(BuyQXBActivity.this, "info", "为了保障您的账户安全,请先进行实名认证");
				}else {
					// A tap while a purchase task is still running is ignored.
					if (buttonTask == null
							|| buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
						buttonTask = new ButtonTask();
						buttonTask.execute();
					}		
				}
			}
		});
		initData();
	}
	
	private void initData() {
		// Called from onCreate and from GetDataTask, and does nothing until qxbMap is loaded. A
		// missing remainAmt, perMaxAmt or minInvestAmt leaves that view unchanged.
		if (qxbMap != null && textView2 != null) {
			textView2.setText(qxbMap.get("annualRate"));
			textView5.setText("%");
			// An extra rate of "0" or empty keeps the plain "%"; otherwise a rate of 2 shows as
			// "+2%".
			if (!qxbMap.get("extraRate").equals("0")&&!qxbMap.get("extraRate").equals("")) {
				textView5.setText("+"+qxbMap.get("extraRate")+"%");
			}
			if (qxbMap.get("remainAmt") != null && !qxbMap.get("remainAmt").equals("")) {
				textView4.setText(FormatUtil.formatMoney(qxbMap.get("remainAmt")));
			}
			if (qxbMap.get("perMaxAmt") != null) {
				textView1.setText("奇象宝每人限购"+qxbMap.get("perMaxAmt") + "元");
			}
			if (qxbMap.get("minInvestAmt") != null) {
				editText1.setHint("请输入" + qxbMap.get("minInvestAmt") + "整数倍的金额");
			}
		}
	}

	GetDataTask getDataTask;
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		String errormsg;
		@Override
		protected String doInBackground(Void... arg0) {
			// Product details are published through onProgressUpdate as soon as they arrive, so
			// the screen fills in before the payment methods finish loading.
			JsonReData re = ProductJson.buyGalsaTraBaoDetail();
			if (re.isSuss()) {
				qxbMap = re.getDatas();
				this.publishProgress();
			}
			JsonReData repay = ProductJson.getPayFunction();
			if (repay.isSuss()) {
				List<Pay> temp = (List<Pay>) repay.getDefaultValue();
				payList = new ArrayList<Pay>();
				for (Pay pay : temp) {
					//实名后都可以通过平台购买。但是如果没有添加银行卡就只有可用余额一种方式。
					if (!pay.getPayType().equals("1") && (pay.getMobile() == null || pay.getMobile().equals(""))) {
						continue;
					}else {
						payList.add(pay);
					}
				}
			} else {
				// Any other payment-method failure leaves payList null, so the buy button keeps
				// answering with the wait message.
				if("0008".equals(repay.getRespCode())){
					errormsg = repay.getRespMsg();
					return "login";
				}
			}
			return "";
		}

		
		protected void onProgressUpdate(Void... time) {
			initData();
		}

		
		protected void onPostExecute(String result) {
			if("login".equals(result)){
				MainActivity.instance.relogin(BuyQXBActivity.this,errormsg);
			}else{
				initData();
			}
		}
	}
	
	ButtonTask buttonTask;
	private class ButtonTask extends AsyncTask<Void, Void, String> {
		String errormsg;
		@Override
		protected String doInBackground(Void... arg0) {
			// Checks run in order and the first failure returns its message, which onPostExecute
			// shows as an error toast.
			if("".equals(editText1.getText().toString())){
				return "请输入购买金额";
			}
			Float money;
			try {
				money = Float.valueOf(editText1.getText().toString());
			} catch (NumberFormatException e) {
				// A lone "." (the field takes decimals) is no amount.
				return "请输入购买金额";
			}
			if (payList == null) {
				return "请稍候";
			}
			// The amount must be a whole multiple of minInvestAmt. With 100, an entry of 250
			// leaves remainder 50 and is rejected; 300 passes.
			if(qxbMap != null && qxbMap.get("minInvestAmt") != null){
				Integer min = Integer.valueOf(qxbMap.get("minInvestAmt"));
				if(!(money%min>0)){}else {
					return "请输入"+min+"的整数倍金额";
				}
			}
			if(money==0){
				return "金额不能为0元";
			}
			String remainAmt = qxbMap != null ? qxbMap.get("remainAmt") : null;
			if (remainAmt != null && !"".equals(remainAmt)) {
				Float remainFloat = Float.valueOf(remainAmt);
				if (money > remainFloat) {
					return "购买金额不能超过剩余认购金额";
				}
			}
			// The balance is the first payment entry's payValue with the text "余额" removed, so
			// "余额500" gives 500.
			Float ye = Float.valueOf(payList.get(0).getPayValue().replace("余额", ""));
			String s = "";
			// Picks the route. With a balance of 500, buying 300 goes to account. Buying 800 goes
			// to addbank when only one payment entry exists, or to oldbank when there are more.
			if (ye.floatValue() >= money) {
				s = "account";
			}else {
				if(payList.size()<2){
					s = "addbank";
				}else {
					s = "oldbank";
				}
			}
			// The order is placed whichever route was picked. If it fails, the server message
			// replaces the route and is shown as an error.
			JsonReData re = ProductJson.buy("4", "",money.toString(), "", "" , "");
			if(re.isSuss()){
				returnmap = re.getDatas();
			}else{
				if("0008".equals(re.getRespCode())){
					errormsg = re.getRespMsg();
					return "login";
				}else{
					s = re.getRespMsg();
				}
			}
			return s;
		}

		
		protected void onPostExecute(String re) {
			if("login".equals(re)){
				MainActivity.instance.relogin(BuyQXBActivity.this,errormsg);
			}else{
				// For account payment, only the first entry is marked selected, and it is passed
				// along with the full list.
				if ("account".equals(re)) {
					Intent intent = new Intent(BuyQXBActivity.this,PayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderId", returnmap.get("orderId"));
					bundle.putString("realAmt", returnmap.get("realAmt"));
					bundle.putString("tckAmt", returnmap.get("tckAmt"));
					for(Pay pay:payList){
						pay.setFlag("0");
					}
					payList.get(0).setFlag("1");
					bundle.putSerializable("payList", (Serializable)payList);
					bundle.putSerializable("pay", payList.get(0));
					bundle.putString("succ","qixiangbao");
					intent.putExtras(bundle);
					startActivity(intent);
				}else if ("addbank".equals(re)) {
					Intent intent = new Intent(BuyQXBActivity.this,AddBankCardActivity1.class);
					intent.putExtra("orderId", returnmap.get("orderId"));
					intent.putExtra("realAmt", returnmap.get("realAmt"));
					intent.putExtra("tckAmt", returnmap.get("tckAmt"));
					intent.putExtra("succ","qixiangbao");
					intent.putExtra("type","pay");
					startActivity(intent);
				}else if ("oldbank".equals(re)) {
					// Passes whichever entry already carries flag "1". If several do, the last one
					// wins; if none does, no pay extra is set.
					Intent intent = new Intent(BuyQXBActivity.this,PayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderId", returnmap.get("orderId"));
					bundle.putString("realAmt", returnmap.get("realAmt"));
					bundle.putString("tckAmt", returnmap.get("tckAmt"));
					bundle.putString("succ","qixiangbao");
					bundle.putSerializable("payList", (Serializable)payList);
					for(Pay pay:payList){
						if(pay.getFlag().equals("1")){
							bundle.putSerializable("pay", pay);
						}
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}else {
					MsgUtil.sendToast(BuyQXBActivity.this, "error", re);
				}		
			}
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
