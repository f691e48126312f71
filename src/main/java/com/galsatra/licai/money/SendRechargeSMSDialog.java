/*
 * Dialog that confirms a recharge payment with an SMS code, driven by the recharge screen reached
 * through Recharge2Activity.instance. When it is created, it sizes itself and shows the phone
 * number of the selected pay entry. It then starts ReSendTask right away. That task asks the
 * server to send a code, keeps the returned token in smsToken and runs a 60-second countdown on
 * the resend button. The confirm button checks that the typed code has six characters, keeps it in
 * valCode and hands control to Recharge2Activity.instance.payConfirm(), leaving both values in
 * public fields.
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

public class SendRechargeSMSDialog extends Dialog
{

	public String smsToken;
	public String valCode;
	public View loading1;
	public TextView loadingText;
	private Button verify_login;
	private Button button;
	private TextView textView2;
	private EditText editText1;
	ReSendTask reSendTask;

	public SendRechargeSMSDialog(Context context, int theme)
	{
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sendsms);
		setCanceledOnTouchOutside(false);

		verify_login = (Button) findViewById(R.id.verify_login);
		button = (Button) findViewById(R.id.button);
		textView2 = (TextView) findViewById(R.id.textView2);
		editText1 = (EditText) findViewById(R.id.editText1);

		loading1 = findViewById(R.id.loading1);
		loadingText = (TextView) loading1.findViewById(R.id.loadingText);
		loadingText.setText("安全支付中");

		// The mobile number is read from the static Recharge2Activity.instance, so that screen and
		// its pay entry must exist before this dialog is shown.
		textView2.setText("为了保障您的资金安全,该笔交易需短信确认,验证码已发送至手机"
				+ Recharge2Activity.instance.pay.getMobile());

		verify_login.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// A new request starts only when no task exists or the last one has finished;
				// during a countdown the task is still RUNNING, so extra taps are ignored.
				if (reSendTask == null
						|| reSendTask.getStatus() == AsyncTask.Status.FINISHED)
				{
					reSendTask = new ReSendTask();
					reSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});

		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				valCode = editText1.getText().toString();
				// Only the length is checked, not the content: an empty entry and any length other
				// than 6 each get their own toast, and only a 6-character code reaches payConfirm.
				if (valCode.length() == 0)
					MsgUtil.sendToast(Recharge2Activity.instance, "error", "请输入验证码");
				else if (valCode.length() != 6)
					MsgUtil.sendToast(Recharge2Activity.instance, "error", "验证码长度错误");
				else
				{
					Recharge2Activity.instance.payConfirm();
				}
			}
		});

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		WindowManager m = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		// The dialog width is 90 percent of the display width, for example 0.9 × 1080 px gives 972
		// px; the height is left to the layout.
		lp.width = (int) (0.9F * d.getWidth());
		dialogWindow.setAttributes(lp);

		// The first code is requested as soon as the dialog is created, without waiting for a tap.
		if (reSendTask == null || reSendTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			reSendTask = new ReSendTask();
			reSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	private class ReSendTask extends AsyncTask<Integer, Integer, String>
	{
		String errormsg;

		@Override
		protected String doInBackground(Integer... params)
		{
			JsonReData re = ProductJson.sendPaySMS("1",
					Recharge2Activity.instance.orderId,
					Recharge2Activity.instance.realAmt, "",
					Recharge2Activity.instance.pay.getBankcardId(), "", "",
					"", "");
			String s;
			if (re.isSuss())
			{
				smsToken = (String) re.getDefaultValue();
				// Counts from 60 down to 0 inclusive, so 61 updates are published one second
				// apart; an interrupt is only printed and the countdown carries on.
				for (int i = 60; i >= 0; i--)
				{
					publishProgress(i);
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				s = "";
			}
			else if ("0008".equals(re.getRespCode()))
			{
				// Response code "0008" becomes the "login" marker, and the server message is kept
				// for the relogin call.
				errormsg = re.getRespMsg();
				s = "login";
			}
			else
			{
				s = re.getRespMsg();
			}
			return s;
		}

		@Override
		protected void onProgressUpdate(Integer... time)
		{
			// Progress 0 ends the countdown and restores the button; any other value keeps it
			// disabled and shows the seconds left, e.g. 45 shows as "重新获取 45s".
			if (time[0] == 0)
			{
				verify_login.setEnabled(true);
				verify_login.setText("获取验证码");
				verify_login.setTextSize(16);
			}
			else
			{
				verify_login.setEnabled(false);
				verify_login.setText("重新获取 " + time[0] + "s");
				verify_login.setTextSize(14);
			}
		}

		@Override
		protected void onPostExecute(String msg)
		{
			// An empty result means the code was sent and the countdown has already ended; any
			// other text is a server error, which is toasted and re-enables the button at once.
			if ("login".equals(msg))
			{
				MainActivity.instance.relogin(
						Recharge2Activity.instance, errormsg);
			}
			else if (!"".equals(msg))
			{
				MsgUtil.sendToast(Recharge2Activity.instance, "error", msg);
				verify_login.setEnabled(true);
				verify_login.setText("获取验证码");
				verify_login.setTextSize(16);
			}
		}

	}

}
