/*
 * Shows the recharge confirmation screen for an order whose id, real amount, tckAmt, pay list and
 * chosen pay arrive as intent extras. Tapping the pay row opens a ChoosePayActivity popup over a
 * dimmed window. The confirm button checks that a pay is chosen and that realAmt fits its
 * single-transaction limit, then opens a SendRechargeSMSDialog. payConfirm sends the confirmation
 * with the dialog's valCode and smsToken and the pay's bank card. Its result leads to the success
 * screen, a pay-password popup, relogin or an error toast.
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

public class Recharge2Activity extends Activity{
	
	/**
	 * Assigned as the last step of onCreate, so it holds the most recently created screen and
	 * other code can reach it statically.
	 */
	public static Recharge2Activity instance;
	
	public List<Pay> payList = new ArrayList<Pay>();
	public Pay pay;
	
	ActionBar actionBar;
	RelativeLayout relativeLayout1;
	RelativeLayout relativeLayout2;
	Button btn_login;
	ImageView imageView2;
	TextView textView1;
	TextView textView2;
	TextView textView3;
	SendRechargeSMSDialog dialog;
	
	public String orderId;
	public String realAmt;
	public String tckAmt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge2);
		orderId = getIntent().getStringExtra("orderId");
		realAmt = getIntent().getStringExtra("realAmt");
		tckAmt = getIntent().getStringExtra("tckAmt");
		// Unchecked cast of the serialized extra; if the intent carries no "payList" this replaces
		// the initial empty list with null.
		payList = (List<Pay>) getIntent().getSerializableExtra("payList");
		pay = (Pay) getIntent().getSerializableExtra("pay");
		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("充值");
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		btn_login = (Button) findViewById(R.id.btn_login);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		
		relativeLayout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the chooser in "recharge" mode with this order's data; the last two
				// arguments are passed empty.
				ChoosePayActivity choose = new ChoosePayActivity(Recharge2Activity.this,"recharge",orderId,realAmt,tckAmt,"","");
				ColorDrawable cd = new ColorDrawable(0x000000);
				choose.setBackgroundDrawable(cd);
				// Halves the whole window's alpha to dim the screen behind the popup, which is
				// anchored to the bottom of the decor view.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
				choose.showAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
			}
		});
		
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pay==null){
					MsgUtil.sendToast(Recharge2Activity.this, "info", "请选择一个支付方式");
				}else{
					// Both strings must parse as floats. For example, a limit of "5000" and a
					// realAmt of "6000" gives 5000 < 6000, so the error toast is shown and no
					// dialog opens; an equal amount is allowed.
					Float max = Float.valueOf(pay.getOnceLimitAmt());
					if(max<Float.valueOf(realAmt)){
						MsgUtil.sendToast(Recharge2Activity.this, "error", "金额超过银行卡限额");
					}else{
						// Kept in a field because payConfirm reads its valCode and smsToken, and
						// onKeyDown and the task read its loading1 view.
						dialog = new SendRechargeSMSDialog(Recharge2Activity.this,R.style.FullHeightDialog);
						dialog.show();
					}
					
				}
				
			}
		});
		
		initData();
		
		instance = this;

	}
	
	/**
	 * Copies the chosen pay into the views and does nothing when pay is null. Pay type "1" is the
	 * account balance, shown without an image. Any other type loads the bank logo from assets,
	 * keyed by the upper-cased bankId.
	 */
	public void initData(){
		if(pay!=null){
			textView2.setText(pay.getPayValue());
			if("1".equals(pay.getPayType())){
				imageView2.setImageBitmap(null);
				textView1.setText("账户余额");
			}else{
				String imgurl = "assets://bankimg/"+pay.getBankId().toUpperCase()+".png";
				MainActivity.instance.imageLoader.displayImage(imgurl,
						imageView2, MainActivity.instance.options);
				textView1.setText(BankUtil.getBankName(pay.getBankId()));
			}
			textView3.setText("本次本卡最多可转入"+pay.getOnceLimitDesc());
		}
	}
	
	/**
	 * Only stores the pay; the views change only when initData runs afterwards.
	 */
	public void setPay(Pay pay){
		this.pay = pay;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ignore the back key while the payment request is in progress
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && dialog!=null && dialog.loading1!=null && dialog.loading1.getVisibility()==View.VISIBLE) {
			// Only the first press (repeat count 0) is consumed; a later repeat or any other key
			// falls through to default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Allows one request at a time: a new task starts only when none exists or the previous one
	 * has finished. Calls while one is pending or running are dropped. dialog and pay must already
	 * be set, since the task reads both.
	 */
	public void payConfirm() {
		if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
			getDataTask = new GetDataTask();
			getDataTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	GetDataTask getDataTask;

	/**
	 * doInBackground turns the response into one token ("intent", "paypwd", "login") or the server
	 * message, and onPostExecute dispatches on it on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, String, String> {
		String errormsg;

		@Override
		protected String doInBackground(Void... params) {
			String str;
			// Publishing with no values still triggers onProgressUpdate on the UI thread, which
			// shows the spinner before the blocking network call.
			publishProgress();
			JsonReData re = ProductJson.payConfirm("3", orderId, realAmt,"", dialog.valCode, dialog.smsToken,
						pay.getBankcardId(),"","","","","");

			if (re.isSuss()) {
				str = "intent";
			} else if ("0003".equals(re.getRespCode())) {
				str = "paypwd";
			} else if ("0008".equals(re.getRespCode())) {
				errormsg = re.getRespMsg();
				str = "login";
			} else {
				str = re.getRespMsg();
			}
			return str;
		}
		

		@Override
		protected void onProgressUpdate(String... time) {
			dialog.loading1.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re)) {
				MainActivity.instance.relogin(Recharge2Activity.this, errormsg);
			} else if (re.equals("intent")) {
				Intent intent = new Intent(Recharge2Activity.this,
						RechargeSuccActivity.class);
				intent.putExtra("realAmt", realAmt);
				startActivity(intent);
				// The dialog is cancelled and this screen finished, so going back from the success
				// screen does not return here.
				dialog.cancel();
				Recharge2Activity.this.finish();
			} else if ("paypwd".equals(re)) {
				// The SMS dialog is closed before the pay-password popup opens, which dims the
				// window just as the pay chooser does.
				dialog.cancel();
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "recharge");
				params.put("source", "recharge");

				JYPwdActivity jypwd = new JYPwdActivity(Recharge2Activity.this,
						params);

				ColorDrawable cd = new ColorDrawable(0x000000);
				jypwd.setBackgroundDrawable(cd);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
				jypwd.showAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
			} else {
				// Hiding the spinner also lets onKeyDown pass the back key through again, because
				// that check looks at this view's visibility.
				dialog.loading1.setVisibility(View.INVISIBLE);
				MsgUtil.sendToast(Recharge2Activity.this, "error", re);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume and pause of this screen to the Umeng analytics SDK.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
