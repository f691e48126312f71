/*
 * Runs the login form: it pre-fills the stored mobile number, toggles password visibility, and
 * runs a background task when the button is pressed. The task logs in, checks the password format,
 * saves the token and the user profile to shared preferences and to the static fields of
 * FristActivity, and returns the sentinel "intent" on success or a message otherwise. On success,
 * onPostExecute loads the gesture-lock settings stored for that mobile number. It then opens
 * MainActivity if the host asked for it, opens lock setup when no lock pattern is saved, and
 * finishes the host. Any other result is shown as an error toast.
 */
package com.galsatra.licai.user;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.main.Lock9ViewActivity;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.User;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;

/**
 * 登陆Fragment
 *
 */
public class LoginFragment extends Fragment {
	private RelativeLayout relativeLayout1;
	private Button btn_login;	
	/**
	 * Kept so a second tap while a login is still running starts nothing; an AsyncTask can run
	 * only once, so a finished one is replaced.
	 */
	ButtonTask buttonTask;
	private EditText username,pwd;
	private ImageView sea,close;
	/**
	 * True while the password is shown in plain text.
	 */
	private boolean show=false;
	private TextView findpwd;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		findViewById(view);
		initData();

		return view;
	}
	
	private void findViewById(View view){
		username = (EditText) view.findViewById(R.id.et_usertel);
		pwd = (EditText) view.findViewById(R.id.et_password);
		sea = (ImageView) view.findViewById(R.id.sea);
		close = (ImageView) view.findViewById(R.id.close);
		btn_login = (Button) view.findViewById(R.id.btn_login);
		 // Looked up in the host activity's layout, not in this fragment's view.
		 relativeLayout1 = (RelativeLayout) getActivity().findViewById(R.id.relativeLayout1);
		findpwd= (TextView) view.findViewById(R.id.tv_wenti);
	}

	private void initData(){
		// The field shows the formatted number while the tag keeps the raw one; doInBackground
		// uses the tag when the shown text is masked.
		username.setText(FormatUtil.formatMobile(FristActivity.mobile));
		username.setTag(FristActivity.mobile);
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the number everywhere it is kept: the field, the static field, and
				// "mobile" in the "login" preferences, so the next visit starts blank.
				username.setText("");
				FristActivity.mobile="";				
				SharedPreferences loginPreferences = getActivity().getSharedPreferences(
						"login", Activity.MODE_PRIVATE);
				Editor logineditor = loginPreferences.edit();// 获取编辑器
				logineditor.putString("mobile", "");
				logineditor.commit();
			}
		});
		
		sea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(show){
					show=false;
					sea.setImageResource(R.drawable.login_see);
					// The password is hidden again and the eye icon is switched back.
					pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					
				}else{
					show=true;
					sea.setImageResource(R.drawable.login_unsee);
					pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());


				}
				
			}
		});
		
		pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Enables login once both fields have text; the username watcher below applies the
				// same check.
				if(!username.getText().toString().equals("")
						&&!pwd.getText().toString().equals("")){
					btn_login.setEnabled(true);
				}

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		username.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!username.getText().toString().equals("")
						&&!pwd.getText().toString().equals("")){
					btn_login.setEnabled(true);
				}

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A task is started only when none exists or the last one has FINISHED, so taps
				// during a running login are ignored.
				if(buttonTask==null
						||buttonTask.getStatus()==Status.FINISHED){
					buttonTask=new ButtonTask();
					buttonTask.execute("");
				}
			}
		});
		findpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent viewer = new Intent(getActivity(),FindPwdActivity.class);
				getActivity().startActivity(viewer);
				
			}
		});
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	private class ButtonTask extends AsyncTask<String, Integer,String>{
		/** The login is saved through the application, so it stands when the screen is left while it runs. */
		final Context context = getActivity().getApplicationContext();

		@Override
		protected String doInBackground(String... params) {
			String mobile=username.getText().toString();
			// A "*" in the field means it still shows the masked pre-fill, so the raw number from
			// the tag is sent instead.
			if(mobile.contains("*")&&username.getTag()!=null){
				mobile=(String) username.getTag();
			}
			String password=pwd.getText().toString();
			// The login request is sent before the password checks below, and a failing check
			// returns its message in place of this result.
			JsonReData re=UserJson.login(mobile, password);
			// Needs at least 8 characters, each a printable ASCII code from 32 to 126; "abc 1234"
			// passes, while a 7-character or non-ASCII password returns a message.
			if(password.length()>=8){
				
				for (int a:password.toCharArray())
				{  
				  if((a<32)||(a>126))
				  //如果超过这个范围，则是特殊字符
				  {  
                     return "密码格式错误";
				  }  
				}
			}else{
				return "密码长度最短为8位";
			}
			// On success the token from the response is saved to the "login" preferences and
			// mirrored in FristActivity, together with the login flag and the number.
			if(re.isSuss()){
				SharedPreferences sharedPreferences = context.getSharedPreferences(
						"login", Activity.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();// 获取编辑器
				editor.putBoolean("userstate", true);
				editor.putString("mobile", mobile);
				editor.putString("token", (String) re.getDefaultValue());
				editor.commit();
				FristActivity.userstate=true;
				FristActivity.mobile=mobile;
				FristActivity.token=(String) re.getDefaultValue();
				//用户登陆信息获取
				JsonReData userre=UserJson.getUser();
				if(userre.isSuss()){
					FristActivity.user=(User) userre.getDefaultValue();
					// Each profile field is copied to the "user" preferences under its own key.
					SharedPreferences userPreferences = context.getSharedPreferences(
							"user", Activity.MODE_PRIVATE);
					Editor usereditor = userPreferences.edit();// 获取编辑器
					usereditor.putString("mobile",FristActivity.user.getMobile());
					usereditor.putString("name",FristActivity.user.getName());
					usereditor.putString("shortMemCode",FristActivity.user.getShortMemCode());
					usereditor.putString("identityNo",FristActivity.user.getIdentityNo());
					usereditor.putString("nickName",FristActivity.user.getNickName());
					usereditor.putString("headUrl",FristActivity.user.getHeadUrl());
					usereditor.putString("identitySt",FristActivity.user.getIdentitySt());

					usereditor.putString("bankcardSt",FristActivity.user.getBankcardSt());
					usereditor.putString("payPwdSt",FristActivity.user.getPayPwdSt());
					usereditor.putString("memberType",FristActivity.user.getMemberType());
					usereditor.putString("newFlag",FristActivity.user.getNewFlag());

					usereditor.putString("status", FristActivity.user.getStatus());
					usereditor.putString("regTime", FristActivity.user.getRegTime());
					usereditor.commit();
					// Sentinel for onPostExecute; any other return value is shown to the user as
					// an error message.
					return "intent";
				}else{			
					return userre.getRespMsg();
				}			
			}else{
				return re.getRespMsg();
			}
		}
		
		@Override
		protected void onPostExecute(String re){
			if("intent".equals(re)){
				// getActivity() is null once the fragment is detached, so the keyboard is hidden
				// only while a window exists.
				View view = getActivity() == null ? null : getActivity().getWindow().peekDecorView();
				if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				
				}
				// Lock settings are stored per account in preferences named "lock" plus the mobile
				// number; lastuse is loaded only while it is still 0.
				SharedPreferences lockPreferences = context.getSharedPreferences(
						"lock"+FristActivity.mobile, Activity.MODE_PRIVATE);
				
				FristActivity.lockon=lockPreferences.getBoolean("lockon", false);
				if(FristActivity.lastuse==0){
					FristActivity.lastuse=lockPreferences.getLong("lastuse", 0);
				}
				FristActivity.locknum=lockPreferences.getString("locknum", "");
				FristActivity.errortime=lockPreferences.getLong("errortime",0);
				
				MainActivity.instance.findFragment.weblogout();
				// The screen was left (Back) while logging in: the login stands, and nothing more
				// opens.
				if (getActivity() == null) {
					return;
				}
				// With loginNext "main", MainActivity is brought to the front, the activities
				// above it are cleared, and it switches to its first tab.
				if("main".equals(LoginActivity.instance.loginNext)){
					Intent intent=new Intent(getActivity(),MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					MainActivity.instance.setCurrentItem(0);

				}
				// An empty stored pattern means no gesture lock is set yet, so lock setup opens
				// with a skip button.
				if("".equals(FristActivity.locknum)){
					Intent intent = new Intent(getActivity(),Lock9ViewActivity.class);
					intent.putExtra("buttonname", "跳  过");
					startActivity(intent);

				}
				getActivity().finish();
				
			}else if (getActivity() != null) {
				MsgUtil.sendToast(getActivity(), "error",re);
			}

			}
		
		
	}

}
