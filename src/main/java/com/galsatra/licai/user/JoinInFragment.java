/*
 * Registration entry screen: the user types a phone number and password, can toggle the password
 * between masked and plain, and taps a button that becomes enabled once both fields are non-empty.
 * The tap runs ButtonTask, which asks the server whether the mobile is registered. If the check
 * succeeds, the task checks the password's length and characters, and if the number is not yet
 * registered it starts JoinSendsmsActivity with the mobile and password. A text link opens the
 * registration protocol page in WebViewActivity.
 */
package com.galsatra.licai.user;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsatra.licai.R;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.main.WebViewActivity;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.MsgUtil;

public class JoinInFragment extends Fragment {
	private Button btn_login;
	private ImageView close, sea;
	private EditText username, pwd;
	/**
	 * True means the password is shown as plain text. initData ends by setting it to true.
	 */
	private boolean show = false;
	ButtonTask buttonTask;
	TextView textView1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_join, container, false);
		findViewById(view);
		initData();
		return view;
	}

	private void findViewById(View view) {
		username = (EditText) view.findViewById(R.id.et_usertel);
		pwd = (EditText) view.findViewById(R.id.et_password);
		sea = (ImageView) view.findViewById(R.id.sea);
		close = (ImageView) view.findViewById(R.id.close);
		btn_login = (Button) view.findViewById(R.id.btn_login);
		textView1 = (TextView) view.findViewById(R.id.textView1);
	}

	private void initData() {
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the username field is cleared; the password stays.
				username.setText("");

			}
		});
		sea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the state, and the icon and transformation method change with it.
				if (show) {
					show = false;
					sea.setImageResource(R.drawable.login_see);
					pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					show = true;
					sea.setImageResource(R.drawable.login_unsee);
					pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});
		pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both watchers run the same test, so typing order does not matter; these
				// listeners only ever enable the button.
				if (!username.getText().toString().equals("")
						&& !pwd.getText().toString().equals("")) {
					btn_login.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!username.getText().toString().equals("")
						&& !pwd.getText().toString().equals("")) {
					btn_login.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btn_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonTask == null
						|| buttonTask.getStatus() == Status.FINISHED) {
					buttonTask = new ButtonTask();
					// Runs on AsyncTask's default executor; the empty-string argument is not read.
					buttonTask.execute("");
				}

			}
		});
		textView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				// Passes a relative page path under the "url" extra.
				intent.putExtra("url", "/help/protocolReg.html");
				startActivity(intent);
			}
		});
		// Starts with the password visible, so the first tap on the eye icon masks it.
		show = true;
		sea.setImageResource(R.drawable.login_unsee);
		pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private class ButtonTask extends AsyncTask<String, Integer, JsonReData> {
		/** The mobile the server checks; a later edit of the field goes to no next step unchecked. */
		String mobile;

		@Override
		protected JsonReData doInBackground(String... params) {
			mobile = username.getText().toString();
			String password = pwd.getText().toString();
			JsonReData re = null;
			// If either field is empty, the result is null and onPostExecute does nothing.
			if (!"".equals(mobile) && !"".equals(password)) {
				re = UserJson.checkMobile(mobile);
			}
			return re;
		}

		protected void onPostExecute(JsonReData re) {
			if (re != null) {
				// The password is read again here, on the UI thread, when the result arrives.
				String password = pwd.getText().toString();
				if (re.isSuss()) {
					// The length and character checks run only after the server check succeeds.
					if (password.length() < 8) {
						MsgUtil.sendToast(getActivity(), "error", "密码最短为8位");
					} else {
						char[] chars = password.toCharArray();
						for (char c : chars) {
							int i = c;
							// Only printable ASCII from 32 to 126 is allowed. For example a space
							// (32) passes, but a tab (9) or any Chinese character shows the format
							// error and stops.
							if (i < 32 || i > 126) {
								MsgUtil.sendToast(getActivity(), "error",
										"密码格式错误");
								return;
							}
						}
						String chkResult = re.getDefaultValue().toString();
						// A value of "1" means the number is already registered; any other value
						// continues to the SMS step.
						if ("1".equals(chkResult)) {
							MsgUtil.sendToast(getActivity(), "error", "该手机号已被注册");
						} else {
							Intent intent = new Intent(getActivity(),
									JoinSendsmsActivity.class);
							// This is the mobile read in doInBackground, the same value the server
							// checked.
							intent.putExtra("mobile", mobile);
							intent.putExtra("pwd", password);
							startActivity(intent);
						}
					}
				} else {
					// On failure, the server's message is shown only for input of at least 11
					// characters starting with "1". Anything else gets the generic format error.
					if (mobile.length() >= 11 && mobile.startsWith("1")) {
						MsgUtil.sendToast(getActivity(), "error",
								re.getRespMsg());
					} else {
						MsgUtil.sendToast(getActivity(), "error", "手机号格式错误");
					}
				}
			}
		}
	}

}
