/*
 * Shows a password prompt and, once the server confirms the password, clears the locally stored
 * lock settings for the current mobile number. After clearing, it acts on the type given to the
 * constructor. Tapping button2 starts a CheckPwdTask, which calls UserJson.checkPwd off the main
 * thread. The task returns either the marker "intent" for a confirmed password or a message to
 * toast. For "forget", "clean" and "update" the result resets FristActivity.lockon and errortime
 * the same way, then either reopens MainActivity, just finishes, or opens Lock9ViewActivity.
 */
package com.galsatra.licai.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.MsgUtil;

/**
 * 解锁对话框
 */
public class PasswordDialog extends Dialog{
	private Button	button1, button2	;
	private EditText editText1 ;
	Activity activity;
	String type;
	/**
	 * type selects the action after a correct password ("forget", "clean" or "update"); with any
	 * other value a correct password changes nothing and the dialog stays open.
	 */
	public PasswordDialog(Activity context  , String type) {
		super(context, R.style.FullHeightDialog);
		this.activity = context;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_password);
		setCanceledOnTouchOutside(false);

		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		editText1 = (EditText) findViewById(R.id.editText1);
		
		button1.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		button2.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one check runs at a time: a new task starts only when none exists or the
				// last one has FINISHED, so taps while a request is pending are ignored.
				if(checkPwdTask == null || checkPwdTask.getStatus() == AsyncTask.Status.FINISHED){
					checkPwdTask = new CheckPwdTask();
					// The thread-pool executor runs the check in parallel instead of queuing it
					// behind other AsyncTasks on the default serial executor.
					checkPwdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				
			}
		});
		
		 Window dialogWindow = this.getWindow(); 
		 WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		 dialogWindow.setGravity (Gravity.CENTER); 
		 // The dialog is sized to 90% of the display width, e.g. a 1080-pixel-wide screen gives a
		 // width of 972.
		 lp.width = (int)( 0.9F * ( (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());    
		 dialogWindow.setAttributes(lp); 
	}
	CheckPwdTask checkPwdTask ; 
	private class CheckPwdTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... ids) {
			String pwd = editText1.getText().toString() ;
			String message = "" ;
			// An empty field is rejected locally and no server call is made.
			if("".equals(pwd)){
				message ="请输入密码";
			}else{
				JsonReData re = UserJson.checkPwd(pwd);
				if(re.isSuss()){
					
					String data = (String) re.getDefaultValue();
					// A successful call returning "1" means the password matches; any other value
					// counts as a wrong password, and a failed call passes the server's own
					// message through.
					if ("1".equals(data)) {
						message = "intent" ;
					} else {
						message = "登录密码错误,请重新输入!" ;
					}
				}else{
					message = re.getRespMsg() ;
				}
				
				
			}
			return message;
		}
		@Override
		protected void onPostExecute(String message) {
			// Any result other than "intent" clears the field and shows the result as an error
			// toast.
			if("intent".equals(message))
			{
				  if("forget".equals(type))
				  {
						FristActivity.lockon = false;
						FristActivity.errortime = 0;
						// The preferences file is "lock" plus FristActivity.mobile, so only the
						// current number's lock data is cleared; commit writes it synchronously
						// before the next screen starts.
						SharedPreferences sp = activity.getSharedPreferences("lock" + FristActivity.mobile, Context.MODE_PRIVATE);
						SharedPreferences.Editor lockeditor = sp.edit();
						lockeditor.clear();
						lockeditor.commit();
						Intent it = new Intent(activity,MainActivity.class);
						it.putExtra("open", "lock");
						activity.startActivity(it);
						activity.finish();
						
				  }else if("clean".equals(type))
				  {
						FristActivity.lockon = false;
						FristActivity.errortime = 0;
						SharedPreferences sp = activity.getSharedPreferences("lock" + FristActivity.mobile, Context.MODE_PRIVATE);
						SharedPreferences.Editor lockeditor = sp.edit();
						lockeditor.clear();
						lockeditor.commit();
						activity.finish();
						dismiss();
						
				  }else if("update".equals(type))
				  {
					  // For "update" the pattern screen is started first with its button label,
					  // then the old lock data is cleared and both dialog and activity are closed.
					  Intent it = new Intent(activity, Lock9ViewActivity.class);
					  it.putExtra("buttonname", "取  消");
					  activity.startActivity(it);
						FristActivity.lockon = false;
						FristActivity.errortime = 0;
						SharedPreferences sp = activity.getSharedPreferences("lock" + FristActivity.mobile, Context.MODE_PRIVATE);
						SharedPreferences.Editor lockeditor = sp.edit();
						lockeditor.clear();
						lockeditor.commit();
						dismiss();
						activity.finish();
				  }
				
			}else{
				
				editText1.setText("");
				MsgUtil.sendToast(activity, "error", message);
			}
			
			
		}

	}

	 
}
