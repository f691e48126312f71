/*
 * Sends a real-name verification request built from a name and an ID number. The button hides the
 * keyboard and starts a background task. The task rejects empty or short input, shows a loading
 * overlay through publishProgress, and calls UserJson.nameValidation. On success it updates
 * FristActivity.user with the name, status "1" and a masked ID number, then finishes. A response
 * code of "0008" hands off to MainActivity.relogin with the server message, and any other result
 * is toasted. Because finish is overridden, any exit opens gesture-lock setup when the screen was
 * started with the "lock" extra.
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
import com.galsatra.licai.main.Lock9ViewActivity;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 实名认证界面
 * 
 *
 */
public class NameVerifyActivity extends Activity {
	EditText nametext;
	EditText codetext;
	Button button;
	String name;
	String code;
	ActionBar actionBar;
	RelativeLayout relativeLayout1;
	public View loading2;
	TextView loadingText;
	/**
	 * Holds the "lock" intent extra; when it equals "lock", finish opens lock setup.
	 */
	String lock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nameverify);
		lock=getIntent().getStringExtra("lock");
		nametext=(EditText)findViewById(R.id.et_password);
		codetext=(EditText)findViewById(R.id.et_password1);
		button=(Button)findViewById(R.id.btn_login);
		relativeLayout1=(RelativeLayout)findViewById(R.id.relativeLayout1);
		actionBar=new ActionBar(this);
		actionBar.getTitle().setText("实名认证");
		loading2=findViewById(R.id.loading2);	
		loadingText = (TextView)loading2.findViewById(R.id.loadingText);
		loadingText.setText("认证中");
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					
				}
				new ButtonTask().execute("");
			}
		});
		
		
	}
	
	@Override
	public void finish() {
		// Runs on every finish, including the one after a successful verification.
		if("lock".equals(lock)){
			Intent intent = new Intent(NameVerifyActivity.this,Lock9ViewActivity.class);
			intent.putExtra("buttonname", "跳  过");
			startActivity(intent);
		}
		super.finish();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class ButtonTask extends AsyncTask<String, String,String>{
		String errormsg;
		
		@Override
		protected String doInBackground(String... params) {
			name=nametext.getText().toString();
			code=codetext.getText().toString();
			if(name.equals("")||code.equals("")){
				return "请输入姓名和身份证号";
			}else{
				// ID numbers shorter than 15 characters are rejected before any request; a
				// 14-character entry returns the format message.
				if(code.length()<15){
					return "身份证号格式错误";
				}				
				// Runs onProgressUpdate on the UI thread to show the overlay before the network
				// call; input errors return earlier and never show it.
				publishProgress();
				JsonReData re=UserJson.nameValidation(name, code);
				if(re.isSuss()){
					return "intent";
				}else if("0008".equals(re.getRespCode())){
					errormsg=re.getRespMsg();
					return "relogin";
				}
				return re.getRespMsg();
				
			}

		}
		@Override
		protected void onProgressUpdate(String... time) {
			loading2.setVisibility(View.VISIBLE);
		}		

		@Override
		protected void onPostExecute(String re){
			// The overlay is hidden for every result, whether or not it was shown.
			loading2.setVisibility(View.INVISIBLE);

			if(re.equals("intent")){				
				View view = NameVerifyActivity.this.getWindow().peekDecorView();
				if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				MsgUtil.sendToast(NameVerifyActivity.this, "right", "实名认证成功");
				FristActivity.user.setName(name);
				FristActivity.user.setIdentitySt("1");
				// Keeps the first 6 and last 4 characters; "123456789012345678" becomes "123456
				// **** **** 5678".
				FristActivity.user.setIdentityNo(code.substring(0, 6)+" **** **** "+
				code.substring(code.length()-4));
				NameVerifyActivity.this.finish();
				
			}else if(re.equals("relogin")){
				MainActivity.instance.relogin(NameVerifyActivity.this,errormsg);
			}else{
				MsgUtil.sendToast(NameVerifyActivity.this, "error", re);
			}
		}
		
		
	}
}
