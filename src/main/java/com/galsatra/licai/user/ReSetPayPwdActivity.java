/*
 * Lets the user either change an existing trade password or set one for the first time, picking
 * the mode from whether FristActivity.user.getPayPwdSt() equals "1". The layout, the views looked
 * up, the title, the checks and the server call all branch on that same flag, so they must stay in
 * step. A tap on the button runs ButtonTask, which checks the fields and calls UserJson off the UI
 * thread, then returns a code string. onPostExecute turns that code into a relogin, a success path
 * that marks the password as set and closes the screen, or an error toast.
 */
package com.galsatra.licai.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

public class ReSetPayPwdActivity extends Activity{
	ActionBar actionBar;
	RelativeLayout relativeLayout1;
	EditText et_password,et_password1,et_password2;
	Button button;
	TextView textView1;
	ButtonTask buttonTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only activity_resetpaypwd has et_password and textView1, so in set mode those fields are
		// never assigned, and ButtonTask reads et_password only in change mode.
		if("1".equals(FristActivity.user.getPayPwdSt())){
			setContentView(R.layout.activity_resetpaypwd);
		}else{
			setContentView(R.layout.activity_resetpaypwd2);
		}
		findViewById();
		initData();
	}
	
	private void findViewById() {
		actionBar = new ActionBar(this);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		if("1".equals(FristActivity.user.getPayPwdSt())){
			et_password = (EditText) findViewById(R.id.et_password);
			textView1 = (TextView) findViewById(R.id.textView1);
			textView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text link switches to FindPayPwdActivity and closes this screen in place
					// of it.
					Intent intent=new Intent(ReSetPayPwdActivity.this,FindPayPwdActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
		et_password1 = (EditText) findViewById(R.id.et_password1);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		button = (Button) findViewById(R.id.btn_login);
	}
	
	private void initData() {
		if("1".equals(FristActivity.user.getPayPwdSt())){
			actionBar.getTitle().setText("修改交易密码");
		}else{
			actionBar.getTitle().setText("设置交易密码");
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task starts only when none exists or the last one has finished, so taps
				// while a request is pending do nothing.
				if(buttonTask==null||buttonTask.getStatus() == AsyncTask.Status.FINISHED){
					buttonTask=new ButtonTask();
					buttonTask.execute("");
				}
			}
		});
	}
	private class ButtonTask extends AsyncTask<String, Integer, String> {
		/**
		 * Carries the server message from the background thread to onPostExecute for the relogin
		 * case only.
		 */
		String errormsg;
		@Override
		protected String doInBackground(String... params) {
			// Returning the empty string shows nothing, because MsgUtil.sendToast skips empty
			// messages.
			String re = "";
			JsonReData jsonReData;
			if("1".equals(FristActivity.user.getPayPwdSt())){
				String password = et_password.getText().toString();
				String password1 = et_password1.getText().toString();
				String password2 = et_password2.getText().toString();
				if(password.equals("")||password1.equals("")||password2.equals(""))
					return re;
				// Mismatch is checked before length here: "12345" and "123456" give the mismatch
				// message, while "12345" typed twice gives the length message.
				if (!password1.equals(password2))
					return "两次输入的密码不一致";
				if(password1.length()!=6)
					return "请输入任意6位数字";
				// An old password shorter than 6 characters is rejected locally, without a server
				// call.
				if(password.length()<6)
					return "原密码错误";
				jsonReData=UserJson.updateJYPwd(password,password1);
				
			}else{
				String password1 = et_password1.getText().toString();
				String password2 = et_password2.getText().toString();
				if(password1.equals("")||password2.equals(""))
					return re;
				// In set mode, length is checked before mismatch, the reverse of the change-mode
				// order.
				if(password1.length()!=6)
					return "请输入任意6位数字";
				if (!password1.equals(password2))
					return "两次输入的密码不一致";
				jsonReData=UserJson.setJYPwd(password1);
			}
			// Maps the reply to codes for onPostExecute: "intent" on success, "login" for response
			// code "0008", otherwise the server's own message.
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
				MainActivity.instance.relogin(ReSetPayPwdActivity.this,errormsg);
			}else if ("intent".equals(re)) {
				// 隐藏虚拟键盘
				View view = getWindow().peekDecorView();
				// peekDecorView can return null when the window has no decor view yet, so the
				// keyboard is hidden only when one exists.
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				if("1".equals(FristActivity.user.getPayPwdSt())){
					MsgUtil.sendToast(ReSetPayPwdActivity.this, "right", "密码修改成功");
				}else{
					MsgUtil.sendToast(ReSetPayPwdActivity.this, "right", "密码设置成功");
				}
				// Runs after the toast choice, which reads the old flag; setting "1" makes the
				// next visit open in change mode.
				FristActivity.user.setPayPwdSt("1");
				finish();
			} else {
				MsgUtil.sendToast(ReSetPayPwdActivity.this, "error", re);
			}
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// The onResume and onPause calls are paired so the analytics agent can time each visit to
		// this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
