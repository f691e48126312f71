/*
 * Runs the SMS-code step for binding, changing or paying with a bank card, chosen by the "type"
 * extra ("add", "update", "pay", "recharge" or "withdraw"). onCreate reads the card and order
 * extras, and initData immediately starts ReSendTask, which requests a code and stores refNo and
 * smsToken. ButtonTask then sends the typed code together with those tokens, so a code request
 * must have succeeded before the confirm step. ButtonTask returns a marker string, and its
 * onPostExecute uses it to choose the next screen: a success screen, a trade-password popup,
 * relogin or an error toast.
 */
package com.galsatra.licai.bankcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.BankJson;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.BankCard;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.money.BuyProductSuccActivity;
import com.galsatra.licai.money.BuyQxbSuccActivity;
import com.galsatra.licai.money.JYPwdActivity;
import com.galsatra.licai.money.PayActivity;
import com.galsatra.licai.money.Recharge2Activity;
import com.galsatra.licai.money.RechargeSuccActivity;
import com.galsatra.licai.money.Withdraw2Activity;
import com.galsatra.licai.user.NameVerifyActivity;
import com.galsatra.licai.util.BankUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加银行卡界面
 * 
 */
public class AddBankCardActivity3 extends Activity {
	/**
	 * Card read from the "bankcard" extra. Both tasks dereference it, so the extra must be
	 * present.
	 */
	BankCard bankcard;
	String type;
	TextView mobileText;
	EditText validation;
	TextView resend;
	Button button;
	RelativeLayout relativeLayout;
	ActionBar actionBar;
	/**
	 * Set only by a successful ReSendTask for the add, update and withdraw types. ButtonTask
	 * passes it back on confirm.
	 */
	String refNo;
	/**
	 * For the pay and recharge types this comes from the response's default value rather than the
	 * "smsToken" field.
	 */
	String smsToken;
	public String orderId;
	public String realAmt;
	public String tckAmt;
	ButtonTask buttonTask;
	/**
	 * Static handle so other screens can reach the open instance, for example to call runbutton.
	 * It is set after the views are built.
	 */
	public static AddBankCardActivity3 instance;
	public View loading2;
	public TextView loadingText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbank3);
		this.bankcard = (BankCard) getIntent().getSerializableExtra("bankcard");
		this.type = getIntent().getStringExtra("type");
		this.orderId = getIntent().getStringExtra("orderId");
		this.realAmt = getIntent().getStringExtra("realAmt");
		this.tckAmt=getIntent().getStringExtra("tckAmt");
		findViewById();
		initData();
		instance = this;
	}

	private void findViewById() {
		mobileText = (TextView) findViewById(R.id.annualRate);
		validation = (EditText) findViewById(R.id.et_password);
		resend = (TextView) findViewById(R.id.resend);
		button = (Button) findViewById(R.id.btn_login);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		actionBar = new ActionBar(this);
		loading2 = findViewById(R.id.loading2);
		loadingText = (TextView) loading2.findViewById(R.id.loadingText);
		// The loading label shown while ButtonTask runs depends on the flow. Any other type leaves
		// the layout's own text.
		if ("add".equals(type)) {
			loadingText.setText("绑卡中");
		} else if ("update".equals(type)) {
			loadingText.setText("请稍候");
		} else if ("pay".equals(type)) {
			loadingText.setText("安全支付中");
		} else if ("recharge".equals(type)) {
			loadingText.setText("安全支付中");
		} else if ("withdraw".equals(type)) {
			loadingText.setText("请稍候");
		}
	}

	private void initData() {
		actionBar.getTitle().setText("添加银行卡");
		if ("update".equals(type)) {
			actionBar.getTitle().setText("修改银行卡");
		}
		// Sets the heading, shows the card's phone number with spaces, then wires both buttons and
		// sends the first code request without waiting for a tap.
		String mobile = formatmobile(bankcard.getMobile());
		mobileText.setText(mobile);
		
		resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new request starts only if none is running. ReSendTask stays running through
				// its whole countdown, so taps during that time do nothing.
				if (reSendTask == null || reSendTask.getStatus() == AsyncTask.Status.FINISHED) {
					reSendTask = new ReSendTask();
					reSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View focusview = getWindow().peekDecorView();
				if (focusview != null) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(focusview.getWindowToken(), 0);
				}
				// Users whose identity status is not "1" are sent to name verification instead,
				// and the code is not submitted.
				if (!"1".equals(FristActivity.user.getIdentitySt())) {
					Intent intent = new Intent(AddBankCardActivity3.this, NameVerifyActivity.class);
					AddBankCardActivity3.this.startActivity(intent);
					MsgUtil.sendToast(AddBankCardActivity3.this, "info", "为了保障您的账户安全,请先进行实名认证");
				}else{
					if (buttonTask == null || buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
						buttonTask = new ButtonTask();
						buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
				
			}
		});
		if (reSendTask == null || reSendTask.getStatus() == AsyncTask.Status.FINISHED) {
			reSendTask = new ReSendTask();
			reSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Inserts spaces counting back from the end, using the original length throughout. Each new
	 * space goes to the left of the earlier ones, so the offsets still point at the same digits.
	 * For example, "13812345678" (length 11) becomes "1381234 5678" and then "138 1234 5678".
	 * Strings of four or fewer characters are returned unchanged.
	 */
	private String formatmobile(String mobile) {
		if (mobile == null)
			return "";
		int len = mobile.length();
		if (len > 4)
			mobile = mobile.substring(0, len - 4) + " " + mobile.substring(len - 4);
		if (len > 8)
			mobile = mobile.substring(0, len - 8) + " " + mobile.substring(len - 8);
		if (len > 11)
			mobile = mobile.substring(0, len - 11) + " " + mobile.substring(len - 11);
		return mobile;
	}

	/**
	 * Requests the SMS code through the endpoint that matches the type, then runs the resend
	 * countdown on the worker thread. It returns "" on success, "login" for response code "0008",
	 * and otherwise the server message.
	 */
	private class ReSendTask extends AsyncTask<Void, Integer, String> {
		String errormsg;

		@Override
		protected String doInBackground(Void... params) {
			String msg;
			JsonReData re = null;
			if ("add".equals(type)) {
				re = BankJson.addCardSendSMS(bankcard.getBankId(), bankcard.getCardNo(), bankcard.getMobile(),
						bankcard.getOpenBankCityCode());
			} else if ("update".equals(type)) {
				re = BankJson.updateCardSendSMS(bankcard.getIdCard(), bankcard.getMobile());
			} else if ("pay".equals(type)) {
				re = ProductJson.sendPaySMS("2", orderId, realAmt, "", "", bankcard.getCardNo(), bankcard.getMobile(), bankcard.getBankId(), bankcard.getOpenBankCityCode());
			} else if ("recharge".equals(type)) {
				re = ProductJson.sendPaySMS("2", orderId, realAmt, "", "", bankcard.getCardNo(), bankcard.getMobile(), bankcard.getBankId(), bankcard.getOpenBankCityCode());
			} else if ("withdraw".equals(type)) {
				re = BankJson.addCardSendSMS(bankcard.getBankId(), bankcard.getCardNo(), bankcard.getMobile(), bankcard.getOpenBankCityCode());
			}
			if (re.isSuss()) {
				// For the add, update and withdraw types both tokens come from named fields. For
				// pay and recharge only smsToken is used.
				if("add".equals(type)||"update".equals(type)||"withdraw".equals(type)){
					refNo = re.getData("refNo");
					smsToken = re.getData("smsToken");
				}else{
					smsToken = (String) re.getDefaultValue();
				}
				// Publishes 60 down to 0, once a second, which is 61 updates over about a minute.
				// Because the task is still running the whole time, it also acts as the resend
				// lock.
				for (int i = 60; i >= 0; i--) {
					publishProgress(i);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				msg = "";
			} else {
				if ("0008".equals(re.getRespCode())) {
					errormsg=re.getRespMsg();
					msg="login";
				}else{
					msg=re.getRespMsg();
				}
			}
			return msg;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Reaching 0 turns the resend button back on. Any other value keeps it disabled and
			// shows the seconds left.
			if (values[0] == 0) {
				resend.setEnabled(true);
				resend.setText("重新获取");
				resend.setTextSize(16);
			} else {
				resend.setEnabled(false);
				resend.setText("重新获取(" + values[0] + "s)");
				resend.setTextSize(14);
			}
		}

		@Override
		protected void onPostExecute(String msg) {
			if("login".equals(msg)){
				MainActivity.instance.relogin(AddBankCardActivity3.this, errormsg);
			}else{
				// An empty message means the request succeeded, and the countdown has already
				// reset the button. On failure the button is reset here so the user can try again.
				if (!"".equals(msg)) {
					MsgUtil.sendToast(AddBankCardActivity3.this, "error", msg);
					resend.setEnabled(true);
					resend.setText("重新获取");
					resend.setTextSize(16);
				}
			}
		}
	}

	ReSendTask reSendTask;

	/**
	 * Starts confirmation under the same one-at-a-time guard as the button click, but skips the
	 * identity check.
	 */
	public void runbutton() {
		if (buttonTask == null || buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
			buttonTask = new ButtonTask();
			buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Checks that the code is exactly 6 characters and shows the loading overlay. It then confirms
	 * through the endpoint for the type using refNo, smsToken and the code. It returns "intent" on
	 * success, "paypwd" for code "0003", "login" for "0008", and otherwise a message to toast.
	 */
	private class ButtonTask extends AsyncTask<String, String, String> {
		String errormsg;
		String idcard;
		@Override
		protected String doInBackground(String... params) {
			String msg;
			String str = validation.getText().toString();
			if (str.length() == 0) {
				msg = "请输入验证码";
			} else if (str.length() != 6) {
				msg = "验证码长度错误";
			} else {
				// Called from the worker thread so that onProgressUpdate shows loading2 on the UI
				// thread before the network call.
				publishProgress();
				JsonReData re = null;
				if ("add".equals(type)) {
					re = BankJson.confirmCardBind(bankcard.getBankId(), bankcard.getCardNo(), bankcard.getMobile(), bankcard.getOpenBankCityCode(), refNo, smsToken, str, "0");
				} else if ("update".equals(type)) {
					re = BankJson.updateCardConfirm("1", bankcard.getIdCard(), bankcard.getMobile(), bankcard.getOpenBankCityCode(), refNo, smsToken, str, "0");
				} else if ("pay".equals(type)) {
					re = ProductJson.payConfirm("2", orderId, realAmt, "", str, smsToken, "", bankcard.getCardNo(), bankcard.getMobile(), bankcard.getBankId(), bankcard.getOpenBankCityCode(), "");
				} else if ("recharge".equals(type)) {
					re = ProductJson.payConfirm("2", orderId, realAmt, "", str, smsToken, "", bankcard.getCardNo(), bankcard.getMobile(), bankcard.getBankId(), bankcard.getOpenBankCityCode(), "");
				} else if ("withdraw".equals(type)) {
					re = BankJson.confirmCardBind(bankcard.getBankId(),bankcard.getCardNo(), bankcard.getMobile(), bankcard.getOpenBankCityCode(), refNo, smsToken, str, "0");
					// Saved only for the withdraw type; it is later passed to the trade-password
					// popup as "idcard".
					idcard=(String) re.getDefaultValue();
				}
				if (re.isSuss()) {
					msg = "intent";
				} else {
					if("0003".equals(re.getRespCode())){
						msg="paypwd";
					}else if("0008".equals(re.getRespCode())){
						errormsg=re.getRespMsg();
						msg="login";
					}else{
						msg=re.getRespMsg();
					}
				}
			}
			return msg;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			loading2.setVisibility(View.VISIBLE);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String re) {
			if("login".equals(re)){
				MainActivity.instance.relogin(AddBankCardActivity3.this, errormsg);
			}else if ("intent".equals(re)) {
				// Every successful branch ends by finishing this screen. Pay and recharge also
				// close their own calling screens if those are still open.
				if (type.equals("update")) {
					MsgUtil.sendToast(AddBankCardActivity3.this, "right", "修改成功");
				} else if (type.equals("add")) {
					MsgUtil.sendToast(AddBankCardActivity3.this, "right", "绑卡成功");
				} else if (type.equals("pay")) {
					// The "succ" extra picks the success screen. Any other value opens no success
					// screen, but PayActivity is still closed.
					if("product".equals(AddBankCardActivity3.this.getIntent().getStringExtra("succ"))){
						Intent intent = new Intent(AddBankCardActivity3.this, BuyProductSuccActivity.class);
						intent.putExtra("idproduct", AddBankCardActivity3.this.getIntent().getStringExtra("idproduct"));
						intent.putExtra("realAmt", AddBankCardActivity3.this.realAmt);
						AddBankCardActivity3.this.startActivity(intent);
					}else if("qixiangbao".equals(AddBankCardActivity3.this.getIntent().getStringExtra("succ"))){
						Intent intent = new Intent(AddBankCardActivity3.this, BuyQxbSuccActivity.class);
						intent.putExtra("realAmt", AddBankCardActivity3.this.realAmt);
						AddBankCardActivity3.this.startActivity(intent);
					}
					if(PayActivity.instance!=null){
						PayActivity.instance.finish();
					}
				} else if (type.equals("recharge")) {
					Intent intent = new Intent(AddBankCardActivity3.this, RechargeSuccActivity.class);
					intent.putExtra("realAmt", AddBankCardActivity3.this.realAmt);
					AddBankCardActivity3.this.startActivity(intent);
					if(Recharge2Activity.instance!=null)
						Recharge2Activity.instance.finish();
				}else if(type.equals("withdraw")){
					MsgUtil.sendToast(AddBankCardActivity3.this, "right", "绑卡成功,请输入交易密码完成提现。");
					
					// Final because the anonymous task below reads these values after this method
					// has returned.
					final Map<String,String> params=new HashMap<String, String>();
					params.put("type", type);
					params.put("orderId", orderId);
					params.put("realAmt", realAmt);
					params.put("tckAmt", AddBankCardActivity3.this.tckAmt);
					params.put("idcard", idcard);
					params.put("source", "self");
					// Last four digits of the card number. For example, "6222000012345678" gives
					// "尾号5678".
					String weihao="尾号"+bankcard.getCardNo().substring(bankcard.getCardNo().length()-4);
					params.put("bankinfo", BankUtil.getBankName(bankcard.getBankId())+"  ("+weihao+")");
					// If the withdraw screen is not open, it is started first, and the popup waits
					// until that screen has set its static instance.
					if(Withdraw2Activity.instance==null){
						Intent intent = new Intent(AddBankCardActivity3.this, Withdraw2Activity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("realAmt", realAmt);
						intent.putExtra("tckAmt", AddBankCardActivity3.this.tckAmt);
						AddBankCardActivity3.this.startActivity(intent);
						//等待提现界面初始化完成
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... param) {
								// Checks every 100 ms until Withdraw2Activity.instance is set.
								// onPostExecute then attaches the popup to that screen on the UI
								// thread.
								while(Withdraw2Activity.instance==null){
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								return null;
							}
							
							@Override
							protected void onPostExecute(Void result) {
								JYPwdActivity jypwd=new JYPwdActivity(Withdraw2Activity.instance, params);
								ColorDrawable dw = new ColorDrawable(00000000);
								jypwd.setBackgroundDrawable(dw);
								WindowManager.LayoutParams lp = Withdraw2Activity.instance.getWindow().getAttributes();
								// Dims the host window to half opacity behind the bottom popup.
								lp.alpha = 0.5f;
								Withdraw2Activity.instance.getWindow().setAttributes(lp);
								jypwd.showAtLocation(Withdraw2Activity.instance.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else{
						JYPwdActivity jypwd=new JYPwdActivity(Withdraw2Activity.instance, params);
						ColorDrawable dw = new ColorDrawable(00000000);
						jypwd.setBackgroundDrawable(dw);
						WindowManager.LayoutParams lp = Withdraw2Activity.instance.getWindow().getAttributes();
						lp.alpha = 0.5f;
						Withdraw2Activity.instance.getWindow().setAttributes(lp);
						jypwd.showAtLocation(Withdraw2Activity.instance.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
					}
				}
				AddBankCardActivity3.this.finish();
			} else if("paypwd".equals(re)){
				// Hides the overlay and opens the trade-password popup over this screen with
				// source "addbank". This screen stays open.
				loading2.setVisibility(View.INVISIBLE);
				Map<String,String> params=new HashMap<String, String>();
				params.put("type", type);
				params.put("source", "addbank");
				JYPwdActivity jypwd=new JYPwdActivity(AddBankCardActivity3.this, params);
				ColorDrawable dw = new ColorDrawable(00000000);
				jypwd.setBackgroundDrawable(dw);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				AddBankCardActivity3.this.getWindow().setAttributes(lp);
				jypwd.showAtLocation(AddBankCardActivity3.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			} else {
				MsgUtil.sendToast(AddBankCardActivity3.this, "error", re);
				loading2.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed while the loading overlay is visible, so the screen cannot be
		// left during confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && loading2.getVisibility() == View.VISIBLE) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cleared with the screen, so the static field keeps no closed screen and its views.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
