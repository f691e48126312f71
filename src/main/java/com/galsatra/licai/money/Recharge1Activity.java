/*
 * Lets an identity-verified user enter a recharge amount, creates the recharge order on the
 * server, and sends them either to add a bank card or to an existing card. onResume runs
 * GetDataTask, which refreshes the balance and rebuilds payList; the button runs RechargeTask,
 * which validates the amount, calls ProductJson.buy and keeps the returned order fields in
 * returnmap. The next screen depends on payList's size, so RechargeTask answers "请稍候" until a
 * fetch has filled payList. A TextWatcher keeps the input a money value with at most two decimals.
 */
package com.galsatra.licai.money;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Pay;
import com.galsatra.licai.user.NameVerifyActivity;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Recharge1Activity extends Activity {
	ActionBar actionBar;
	Button btn_login;
	TextView textView2;
	EditText et_password2;
	RelativeLayout relativeLayout1;
	
	/**
	 * Starts as the Intent extra and is replaced by the fetched balance; FormatUtil formats it for
	 * display.
	 */
	String balance = "";
	/**
	 * Null until the first successful payment-method fetch.
	 */
	List<Pay> payList;
	/**
	 * Kept so a second tap while a recharge request runs starts nothing.
	 */
	RechargeTask rechargeTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge1);
		
		balance = getIntent().getStringExtra("balance");
		
		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("充值");
		textView2 = (TextView) findViewById(R.id.textView2);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		btn_login = (Button) findViewById(R.id.btn_login);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Identity status "1" is required; otherwise the verification screen opens and no
				// request is sent.
				if (!"1".equals(FristActivity.user.getIdentitySt())) {
					Intent intent = new Intent(Recharge1Activity.this,NameVerifyActivity.class);
					startActivity(intent);
					MsgUtil.sendToast(Recharge1Activity.this, "info", "为了保障您的账户安全,请先进行实名认证");
				} else if (rechargeTask == null
						|| rechargeTask.getStatus() == AsyncTask.Status.FINISHED) {
					rechargeTask = new RechargeTask();
					rechargeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		// Shows the Intent's balance at once; onResume's fetch replaces it.
		textView2.setText(FormatUtil.formatMoney(balance));

		et_password2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 删除“.”后面超过2位后的数据
				if (s.toString().contains(".")) {
					// Digits after the dot, e.g. "12.345": 6 - 1 - 2 = 3 > 2, so it is cut to
					// "12.34". setText fires the watcher again, which then finds the text valid.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						et_password2.setText(s);
						et_password2.setSelection(s.length());
					}
				}
				// 如果"."在起始位置,则起始位置自动补0
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					et_password2.setText(s); 
					et_password2.setSelection(2);
				}

				// 如果起始位置为0,并且第二位跟的不是"."，则无法后续输入
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						et_password2.setText(s.subSequence(0, 1));
						et_password2.setSelection(1);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * Filled only by a successful buy call; both bank routes read the order fields from it.
	 */
	Map<String,String> returnmap;
	private class RechargeTask extends AsyncTask<Void, Void, String> {
		String errormsg;
		
		@Override
		protected String doInBackground(Void... params) {
			String re = "";
			if ("".equals(et_password2.getText().toString())) {
				re = "请输入充值金额";
			} else {
				// The watcher limits the text to digits and at most one dot with two decimals, so
				// it parses as a BigDecimal amount.
				BigDecimal money = new BigDecimal(et_password2.getText().toString());
				if (payList==null) {
					re = "请稍候";
				} else if (money.compareTo(BigDecimal.ONE)<0) {
					re = "充值金额不能小于一元";
				} else {
					// The route is chosen before the order call; fewer than two payList entries
					// leads to adding a card. A relogin code or failure message below overwrites
					// it.
					if (payList.size()<2) {
						re = "addbank";
					} else {
						re = "oldbank";
					}
					// toPlainString sends the amount without exponent notation.
					JsonReData buy = ProductJson.buy("1", "", money.toPlainString(), "", "", "");
					if (buy.isSuss()) {
						returnmap = buy.getDatas();
					} else if ("0008".equals(buy.getRespCode())) {
						re = "login";
						errormsg = buy.getRespMsg();
					} else {
						re = buy.getRespMsg();
					}
				}
			} 
			return re;
		}

		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re)) {
				MainActivity.instance.relogin(Recharge1Activity.this,errormsg);
			} else if ("addbank".equals(re)) {
				Intent intent = new Intent(Recharge1Activity.this,AddBankCardActivity1.class);
				intent.putExtra("orderId", returnmap.get("orderId"));
				intent.putExtra("realAmt", returnmap.get("realAmt"));
				intent.putExtra("tckAmt", returnmap.get("tckAmt"));
				intent.putExtra("type", "recharge");
				startActivity(intent);
				finish();
			} else if ("oldbank".equals(re)) {
				Intent intent = new Intent(Recharge1Activity.this,Recharge2Activity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderId", returnmap.get("orderId"));
				bundle.putString("realAmt", returnmap.get("realAmt"));
				bundle.putString("tckAmt", returnmap.get("tckAmt"));
				bundle.putSerializable("payList", (Serializable) payList);
				for (Pay pay: payList) {
					if (pay.getFlag().equals("1")) {
						bundle.putSerializable("pay", pay);
					}
				}
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {
				// Here re is a validation message or the server's error text.
				MsgUtil.sendToast(Recharge1Activity.this, "error", re);
			}
		}
	}
	
	@Override
	public void onResume(){
		// A new fetch starts on every return to this page, so balance and payment methods are
		// refreshed after visits to other screens.
		new GetDataTask().execute();
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private class GetDataTask extends AsyncTask<Void, Void,String > {
		String errormsg;
		
		@Override
		protected String doInBackground(Void... params) {
			//账户余额
			JsonReData balance2 = ProductJson.getBalance();
			
			//支付方式列表
			JsonReData payFunction = ProductJson.getPayFunction();
			if (payFunction.isSuss()) {
				List<Pay> temp = (List<Pay>) payFunction.getDefaultValue();
				// Replaced only when the call succeeds, and only once filled, so RechargeTask never
				// sees a partial list. A failed call keeps the previous list.
				List<Pay> list = new ArrayList<Pay>();
				for (Pay pay: temp) {
					// Keeps balance entries (type "1") and entries with a non-empty mobile number.
					if (pay.getPayType().equals("1") || (pay.getMobile()!=null&&!pay.getMobile().equals("")))
						list.add(pay);
				}
				payList = list;
			}
			
			String re = "";
			// The return value depends only on the balance call; payList was already updated
			// independently above.
			if (balance2.isSuss()) {
				balance = (String) balance2.getDefaultValue();
				re = "intent";
			} else if ("0008".equals(balance2.getRespCode())) {
				re = "login";
				errormsg = balance2.getRespMsg();
			} else {
				re = balance2.getRespMsg();
			}
			return re;
		}
		
		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re)) {
				MainActivity.instance.relogin(Recharge1Activity.this,errormsg);
			} else if ("intent".equals(re)) {
				textView2.setText(FormatUtil.formatMoney(balance));
			} else {
				MsgUtil.sendToast(Recharge1Activity.this, "error", re);
			}
		}
	}
}
