/*
 * Feedback form: the button sends the et_password2 text as the feedback and the et_password1 text
 * as the mobile number through ButtonTask. doInBackground returns a key string that onPostExecute
 * turns into an action. "intent" shows a thank-you toast and closes the screen, and "login" passes
 * the server message to MainActivity's relogin. Any other value is shown as an error toast.
 */
package com.galsatra.licai.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.MsgUtil;

public class FeedbackActivity extends Activity {
	ActionBar actionBar;
	EditText et_password1, et_password2;
	RelativeLayout relativeLayout1;
	Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("意见反馈");

		et_password1 = (EditText) findViewById(R.id.et_password1);
		et_password2 = (EditText) findViewById(R.id.et_password2);

		btn_login = (Button) findViewById(R.id.btn_login);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);

		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new submission starts only when no task exists or the last one has finished,
				// so repeated taps do not send the same feedback twice.
				if (buttonTask == null
						|| buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
					buttonTask = new ButtonTask();
					buttonTask.execute(new String[] { "" });
				}
			}
		});
	}

	ButtonTask buttonTask;

	private class ButtonTask extends AsyncTask<String, String, String> {
		/**
		 * Server message handed to relogin; it is set only for the "0008" response.
		 */
		String errormsg;

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String content = et_password2.getText().toString();
			String mobile = et_password1.getText().toString();
			// Empty feedback is rejected before any request; the prompt text is returned and shown
			// as an error toast.
			if (content.equals("")) {
				result = "请输入您的意见";
			} else {
				JsonReData re = UserJson.feedback(content, mobile);
				if (re.isSuss()) {
					result = "intent";
				} else if ("0008".equals(re.getRespCode())) {
					// Response code "0008" keeps the server message and returns "login", so
					// onPostExecute starts relogin instead of showing an error toast.
					errormsg = re.getRespMsg();
					result = "login";
				} else {
					result = re.getRespMsg();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re)) {
				MainActivity.instance.relogin(FeedbackActivity.this, errormsg);
			} else if ("intent".equals(re)) {
				MsgUtil.sendToast(FeedbackActivity.this, "info", "小象已收到您的建议,我们会越做越好的!");
				finish();
			} else {
				MsgUtil.sendToast(FeedbackActivity.this, "error", re);
			}
		}
	}

}
