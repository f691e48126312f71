/*
 * Shows an order's amount and the chosen payment source, and confirms payment either from the
 * account balance or by a bank card checked with an SMS code. onCreate reads the order values and
 * the chosen Pay from the launching Intent. The source row opens ChoosePayActivity as a bottom
 * popup, and the pay button checks limits before showing JYPwdActivity for balance or
 * SendPaySMSDialog for a card. payConfirm runs GetDataTask, which reads the code and token from
 * dialog, so it expects that dialog to have been created first; the reply routes to a success
 * screen, a password popup, relogin or a toast.
 */
package com.galsatra.licai.money;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Pay;
import com.galsatra.licai.util.BankUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayActivity extends Activity {
	ActionBar actionBar;
	RelativeLayout relativeLayout1;
	RelativeLayout relativeLayout2;
	Button btn_login;
	ImageView imageView2;
	ImageView imageView3;
	TextView textView1;
	TextView textView2;
	TextView textView3;
	
	/**
	 * Order values come from the Intent as strings and are forwarded unchanged to the popups and
	 * to the server call.
	 */
	public String orderId;
	public String realAmt;
	public String tckAmt;
	/**
	 * The initializer is replaced in onCreate by the Intent extra, which is null if the extra is
	 * absent.
	 */
	public List<Pay> payList = new ArrayList<Pay>();
	/**
	 * Null means no payment source is chosen, and the pay button then only shows a toast; setPay
	 * replaces it.
	 */
	public Pay pay;
	/**
	 * Set at the end of onCreate; GetDataTask uses it as the context for its error toast.
	 */
	public static PayActivity instance;
	/**
	 * Created on each card-payment click and read later by payConfirm's task and by onKeyDown.
	 */
	SendPaySMSDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		
		orderId = getIntent().getStringExtra("orderId");
		realAmt = getIntent().getStringExtra("realAmt");
		tckAmt = getIntent().getStringExtra("tckAmt");
		payList = (List<Pay>) getIntent().getSerializableExtra("payList");
		pay = (Pay) getIntent().getSerializableExtra("pay");
		
		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("支付");
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		btn_login = (Button) findViewById(R.id.btn_login);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		
		relativeLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String succ = getIntent().getStringExtra("succ");
				String idproduct = getIntent().getStringExtra("idproduct");
				ChoosePayActivity choose=new ChoosePayActivity(PayActivity.this,"pay",orderId,realAmt,tckAmt,succ,idproduct); 

				// The literal is octal zero, so the popup background is fully transparent; the
				// dimming comes from the window alpha of 0.5 set next.
				ColorDrawable cd = new ColorDrawable(0000000000);
				choose.setBackgroundDrawable(cd);		
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = (float) 0.5;
				getWindow().setAttributes(lp);
				choose.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,0);
			}
		});
		
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pay==null) {
					MsgUtil.sendToast(PayActivity.this,"info","请选择一个支付方式");
					return;
				}
				// Pay type "1" is the balance (initData shows the wallet icon for it). For
				// example, payValue "80.00" and realAmt "100.00" give 80 < 100, so it stops with
				// the insufficient-balance toast.
				if ("1".equals(pay.getPayType())) {
					Float money = Float.valueOf(pay.getPayValue());
					if (money < Float.valueOf(realAmt)) {
						MsgUtil.sendToast(PayActivity.this,"error","您的余额不足,请选择其他的支付方式");
						return;
					}
					// The password popup gets the full order context, with source "self" marking
					// that it was opened from this button.
					Map<String,String> map = new HashMap<String,String>();
					map.put("type", "pay");
					map.put("orderId", orderId);
					map.put("realAmt", realAmt);
					map.put("tckAmt", tckAmt);
					map.put("idproduct", getIntent().getStringExtra("idproduct"));
					map.put("succ", getIntent().getStringExtra("succ"));
					map.put("source", "self");

					JYPwdActivity jypwd = new JYPwdActivity(PayActivity.this,map); 
					ColorDrawable cd = new ColorDrawable(0000000000);
					jypwd.setBackgroundDrawable(cd);		
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = (float) 0.5;
					getWindow().setAttributes(lp);
					jypwd.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,0);
				} else {
					// Card path: the card's single-payment limit caps the amount, e.g. limit
					// "5000" and realAmt "6000" stop with the over-limit toast.
					Float max = Float.valueOf(pay.getOnceLimitAmt());
					if (max < Float.valueOf(realAmt)) {
						MsgUtil.sendToast(PayActivity.this,"error","金额超过银行卡限额");
						return;
					}
					// Kept in the field so payConfirm and onKeyDown can reach the SMS dialog's
					// code, token and loading view.
					dialog = new SendPaySMSDialog(PayActivity.this,R.style.FullHeightDialog);
					dialog.show();
				}
			}
		});
		
		// Runs only after all views are found, since it writes into them.
		initData();
		
		instance = this;
	}
	
	public void initData(){
		if (pay!=null) {
			textView2.setText(pay.getPayValue());
			if ("1".equals(pay.getPayType())) {
				imageView2.setImageResource(R.drawable.icon_qianbao);
				textView1.setText("账户余额");
			} else {
				String imgurl = "assets://bankimg/"+pay.getBankId().toUpperCase()+".png";
				MainActivity.instance.imageLoader.displayImage(imgurl, imageView2, MainActivity.instance.options);
				textView1.setText(BankUtil.getBankName(pay.getBankId()));
			}
			// An empty limit description hides the hint; INVISIBLE keeps the layout space so the
			// row does not shift.
			if (pay.getOnceLimitDesc().equals("")) {
				imageView3.setVisibility(View.INVISIBLE);
				textView3.setText("");
			} else {
				imageView3.setVisibility(View.VISIBLE);
				textView3.setText("本次本卡最多可支付"+pay.getOnceLimitDesc());
			}
		}
	}
	
	/**
	 * Only replaces the field; initData must be called afterwards to redraw the source row.
	 */
	public void setPay(Pay pay) {
		this.pay = pay;
	}
	/**
	 * While the SMS dialog's loading view is visible, the first back press is consumed so the page
	 * cannot be left mid-confirmation; repeated key events go to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && dialog!=null && dialog.loading1!=null
				&& dialog.loading1.getVisibility() == View.VISIBLE) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A new task starts only when none exists or the last one finished, so calls during a running
	 * confirmation are ignored.
	 */
	public void payConfirm() {
		if (getDataTask == null
				|| getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
			getDataTask = new GetDataTask();
			getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	GetDataTask getDataTask;

	/**
	 * The String result is either a route key ("intent", "paypwd", "login") or the server's
	 * message to show.
	 */
	private class GetDataTask extends AsyncTask<Void, String, String> {
		String errormsg;
		
		@Override
		protected String doInBackground(Void... params) {
			// Called with no values, it makes onProgressUpdate run on the UI thread and show the
			// spinner before the network call.
			publishProgress();
			String re = "";
			JsonReData payconfirm = ProductJson.payConfirm(
					"3", orderId, realAmt, "", dialog.valCode, dialog.smsToken, 
					pay.getBankcardId(), "", "", "", "", "");
			// Success, "0003" and "0008" map to route keys; "0008" also keeps the server message
			// for the relogin prompt.
			if (payconfirm.isSuss()) {
				re = "intent";
			} else if ("0003".equals(payconfirm.getRespCode())) {
				re = "paypwd";
			} else if ("0008".equals(payconfirm.getRespCode())) {
				re = "login";
				errormsg = payconfirm.getRespMsg();
			} else {
				// Any other reply returns the server message itself, which onPostExecute shows as
				// an error toast.
				re = payconfirm.getRespMsg();
			}
			return re;
		}
		
		@Override
		protected void onProgressUpdate(String... time) {
			dialog.loading1.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re)) {
				MainActivity.instance.relogin(PayActivity.this,errormsg);
			} else if (re.equals("intent")) {
				// The "succ" extra picks the success screen; with any other value no screen
				// starts, but the dialog is still closed and the page finished.
				if ("product".equals(getIntent().getStringExtra("succ"))) {
					Intent intent = new Intent(PayActivity.this,BuyProductSuccActivity.class);
					intent.putExtra("idproduct", getIntent().getStringExtra("idproduct"));
					intent.putExtra("realAmt", realAmt);
					startActivity(intent);
				} else if ("qixiangbao".equals(getIntent().getStringExtra("succ"))) {
					Intent intent = new Intent(PayActivity.this,BuyQxbSuccActivity.class);
					intent.putExtra("realAmt", realAmt);
					startActivity(intent);
				}
				dialog.cancel();
				finish();
			} else if ("paypwd".equals(re)) {
				// The SMS dialog closes and the password popup opens with source "pay" and no
				// order fields.
				dialog.cancel();
				Map<String,String> map = new HashMap<String,String>();
				map.put("type", "pay");
				map.put("source","pay");

				JYPwdActivity jypwd = new JYPwdActivity(PayActivity.this,map); 
				ColorDrawable cd = new ColorDrawable(0000000000);
				jypwd.setBackgroundDrawable(cd);		
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = (float) 0.5;
				getWindow().setAttributes(lp);
				jypwd.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,0);
			} else {
				// Hides the spinner but leaves the SMS dialog open so the user can try again.
				dialog.loading1.setVisibility(View.INVISIBLE);
				MsgUtil.sendToast(instance, "error", re);
			}
		}
	}
	
	public void onResume(){
		super.onResume();
		// MobclickAgent's onResume and onPause are paired in the two lifecycle methods to track
		// the page session.
		MobclickAgent.onResume(this);
	}
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
