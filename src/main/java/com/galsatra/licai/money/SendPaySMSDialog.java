/*
 * Dialog that sends a payment SMS code for the current order in PayActivity.instance and collects
 * the code. onCreate builds the views and sizes the window. It then starts ReSendTask, which
 * requests the SMS and then counts down on the resend button. A tap on resend starts a new task
 * only once the previous one has finished. The confirm button stores the typed code in valCode and
 * calls PayActivity.instance.payConfirm(). smsToken is filled when a send succeeds. The dialog
 * reads the order, amount, mobile and bank card from PayActivity.instance, so that instance and
 * its pay must be set before the dialog is created.
 */
package com.galsatra.licai.money;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.MsgUtil;

public class SendPaySMSDialog extends Dialog {

	private EditText editText1;
	private Button button;
	private TextView textView2;
	private Button verify_login;
	/**
	 * Public so that code outside can reach them. This class only sets the label text.
	 */
	public View loading1;
	public TextView loadingText;

	/**
	 * valCode is set on each confirm tap. smsToken is set on a background thread only after a
	 * successful send.
	 */
	public String valCode, smsToken;

	ReSendTask reSendTask;

	public SendPaySMSDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_sendsms);
		// Touches outside the dialog do not dismiss it. Cancelling with the Back key is left as
		// the Dialog default.
		this.setCanceledOnTouchOutside(false);
		verify_login = (Button) findViewById(R.id.verify_login);
		button = (Button) findViewById(R.id.button);
		textView2 = (TextView) findViewById(R.id.textView2);
		editText1 = (EditText) findViewById(R.id.editText1);
		textView2.setText("为了保障您的资金安全,该笔交易需短信确认,验证码已发送至手机"
				+ PayActivity.instance.pay.getMobile());
		loading1 = findViewById(R.id.loading1);
		loadingText = (TextView) loading1.findViewById(R.id.loadingText);
		loadingText.setText("安全支付中");
		verify_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// During the countdown the task is still RUNNING, so these taps do nothing.
				if (reSendTask == null
						|| reSendTask.getStatus() == AsyncTask.Status.FINISHED) {
					reSendTask = new ReSendTask();
					// The 60-second countdown runs on the thread pool instead of the serial
					// default executor, so it does not hold up other AsyncTasks started with
					// execute().
					reSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				valCode = editText1.getText().toString();
				// Only the length is checked: empty text gets one message, and any length other
				// than 6 gets another. The characters themselves are not validated.
				if (valCode.length() == 0) {
					MsgUtil.sendToast(PayActivity.instance, "error", "请输入验证码");
					return;
				} else if (valCode.length() != 6) {
					MsgUtil.sendToast(PayActivity.instance, "error", "验证码长度错误");
					return;
				}
				PayActivity.instance.payConfirm();
			}

		});
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		WindowManager m = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

		// Width is 90% of the display width. For example, a 1080-pixel-wide display gives
		// (int)(972.0F) = 972.
		lp.width = (int) (d.getWidth() * 0.9F); // 宽度为屏幕90%
		dialogWindow.setAttributes(lp);
		// The first SMS is requested as soon as the dialog is created, with no tap needed.
		if (reSendTask == null
				|| reSendTask.getStatus() == AsyncTask.Status.FINISHED) {
			reSendTask = new ReSendTask();
			reSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class ReSendTask extends AsyncTask<Integer, Integer, String> {
		String errormsg;

		@Override
		protected String doInBackground(Integer... params) {
			// Order, amount and bank card come from PayActivity.instance. The first argument is
			// "1" and the remaining ones are empty.
			JsonReData re = ProductJson.sendPaySMS("1",
					PayActivity.instance.orderId, PayActivity.instance.realAmt,
					"", PayActivity.instance.pay.getBankcardId(), "", "", "",
					"");
			if (re.isSuss()) {
				smsToken = (String) re.getDefaultValue();
			} else {
				if ("0008".equals(re.getRespCode())) {
					errormsg = re.getRespMsg();
					return "login";
				}
				return re.getRespMsg();
			}
			// Publishes 61 values, 60 down to 0, and sleeps one second after each one. After 0
			// re-enables the button, the task stays RUNNING for one more second, so resend taps
			// during that second are ignored.
			int i = 60;
			while (i >= 0) {
				publishProgress(i);
				i--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the countdown carries on.
					e.printStackTrace();
				}
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... time) {
			// At 0 the button is re-enabled with its original label at size 16. Any other value
			// disables it and shows the seconds at size 14, for example 45 becomes "重新获取 45s".
			if (time[0] == 0) {
				SendPaySMSDialog.this.verify_login.setEnabled(true);
				SendPaySMSDialog.this.verify_login.setText("获取验证码");
				SendPaySMSDialog.this.verify_login.setTextSize(16);
			} else {
				SendPaySMSDialog.this.verify_login.setEnabled(false);
				SendPaySMSDialog.this.verify_login.setText("重新获取 " + time[0]
						+ "s");
				SendPaySMSDialog.this.verify_login.setTextSize(14);
			}
		}

		@Override
		protected void onPostExecute(String msg) {
			if ("login".equals(msg)) {
				MainActivity.instance.relogin(PayActivity.instance, errormsg);
			} else if (!"".equals(msg)) {
				MsgUtil.sendToast(PayActivity.instance, "error", msg);
				SendPaySMSDialog.this.verify_login.setEnabled(true);
				SendPaySMSDialog.this.verify_login.setText("获取验证码");
				SendPaySMSDialog.this.verify_login.setTextSize(16);
			}
		}
	}
}
