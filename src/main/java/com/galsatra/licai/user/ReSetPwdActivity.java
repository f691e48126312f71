/*
 * Changes the login password: the user enters the old password and the new one twice. A tap on the
 * button starts ButtonTask, which checks the fields, calls UserJson.updatePwd off the UI thread
 * and returns a code string. onPostExecute maps "login" to a relogin through
 * MainActivity.instance, "intent" to a success toast and closing the screen, and any other text to
 * an error toast.
 */
package com.galsatra.licai.user;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

public class ReSetPwdActivity extends Activity{
	ActionBar actionBar;
	RelativeLayout relativeLayout1;
	EditText et_password,et_password1,et_password2;
	Button button;
	/**
	 * Holds the last started task so the click handler can tell whether a request is still
	 * running.
	 */
	ButtonTask buttonTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		findViewById();
		initData();
	}
	
	private void findViewById() {
		actionBar = new ActionBar(this);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password1 = (EditText) findViewById(R.id.et_password1);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		button = (Button) findViewById(R.id.btn_login);
	}
	
	private void initData() {
		actionBar.getTitle().setText("修改登录密码");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a task only when there is none or the previous one has finished, so
				// repeated taps during a request are ignored.
				if(buttonTask==null||buttonTask.getStatus() == AsyncTask.Status.FINISHED){
					buttonTask=new ButtonTask();
					buttonTask.execute("");
				}
			}
		});
	}
	
	private class ButtonTask extends AsyncTask<String, Integer, String> {
		String errormsg;
		@Override
		protected String doInBackground(String... params) {
			// An empty result, returned when any field is blank, shows no toast because
			// MsgUtil.sendToast ignores empty text.
			String re = "";
			String password = et_password.getText().toString();
			String password1 = et_password1.getText().toString();
			String password2 = et_password2.getText().toString();
			if(password.equals("")||password1.equals("")||password2.equals(""))
				return re;
			// A new password of 7 characters returns the length message before the two entries are
			// compared.
			if(password1.length()<8)
				return "请输入8-20位任意字符";
			if (!password1.equals(password2))
				return "两次输入的密码不一致";
			// An old password shorter than 8 characters is treated as wrong at once, with no
			// server call.
			if(password.length()<8)
				return "原密码错误";
			JsonReData jsonReData = UserJson.updatePwd(password,password1);
			if (jsonReData.isSuss()) {
				re = "intent";
			}else if("0008".equals(jsonReData.getRespCode())){
				re = "login";
				errormsg=jsonReData.getRespMsg();
			}else
				re = jsonReData.getRespMsg();
			return re;
		}

		@Override
		protected void onPostExecute(String re) {
			if("login".equals(re)){
				MainActivity.instance.relogin(ReSetPwdActivity.this,errormsg);
			}else if ("intent".equals(re)) {
				// 隐藏虚拟键盘
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// The success toast is built on MainActivity.instance instead of this activity,
				// which is finished on the next line.
				MsgUtil.sendToast(MainActivity.instance, "right", "修改密码成功");
				finish();
			} else {
				MsgUtil.sendToast(ReSetPwdActivity.this, "error", re);
			}
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
