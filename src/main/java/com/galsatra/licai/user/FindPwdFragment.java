/*
 * Runs one step of a four-step password reset, picked by the "flag" argument, by inflating that
 * step's layout and tying its btn_login button to one AsyncTask per step. Each task reads fields
 * through the hosting activity and checks them locally. Only when those checks pass does it call a
 * UserJson method off the main thread, returning a string marker. In onPostExecute, "intent" or
 * "intent3" moves the flow on, "login" sends the user to relogin, and any other string is shown as
 * an error toast. Steps pass data through FindPwdActivity.instance: the SMS step stores
 * smsCertCode, the identity step stores identityCertCode, and FinishTask sends both to resetPwd.
 */
package com.galsatra.licai.user;

import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.MsgUtil;

public class FindPwdFragment extends Fragment {
	/**
	 * One field per task type, so a tap while that task is pending or running starts nothing new.
	 */
	ButtonTask buttonTask;
	MobileTask mobileTask;
	IdentityNoTask identityNoTask;
	FinishTask finishTask;
	private Button button;

	/**
	 * Chosen step, 1 to 4; read in onCreateView and again on every button tap.
	 */
	private int flag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A missing "flag" key reads as 0, which matches no case, so only 1 to 4 inflate a layout.
		flag = getArguments().getInt("flag");
		View view=null;
		switch (flag) {
		case 1:
			view = inflater.inflate(R.layout.fragment_findpwd1, container, false);
			break;
		case 2:
			view = inflater.inflate(R.layout.fragment_findpwd2, container, false);
			// The resend link exists only in the step-2 layout and asks the activity to send the
			// SMS again.
			TextView resend = (TextView) view.findViewById(R.id.resend);
			resend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FindPwdActivity.instance.resendsms();
				}
			});
			break;
		case 3:

			view = inflater.inflate(R.layout.fragment_findpwd3, container, false);
			break;
		case 4:
			view = inflater.inflate(R.layout.fragment_findpwd4, container, false);
			break;
		default:
			break;
		}
		// The button must be looked up before initData attaches its listener.
		findViewById(view);
		initData();
		return view;
	}

	private void findViewById(View view) {
		button = (Button) view.findViewById(R.id.btn_login);
	}

	private void initData() {
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (flag) {
				case 1:
					// An AsyncTask instance can run only once, so a new one is made when none
					// exists or the last has FINISHED.
					if (mobileTask == null
							|| mobileTask.getStatus() == Status.FINISHED) {
						mobileTask = new MobileTask();
						// The thread-pool executor lets this task run beside other AsyncTasks
						// instead of queueing on the serial default executor.
						mobileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					break;
				case 2:
					if (buttonTask == null
							|| buttonTask.getStatus() == Status.FINISHED) {
						buttonTask = new ButtonTask();
						buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					break;
				case 3:
					if (identityNoTask == null
							|| identityNoTask.getStatus() == Status.FINISHED) {
						identityNoTask = new IdentityNoTask();
						identityNoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					break;
				case 4:
					if (finishTask == null
							|| finishTask.getStatus() == Status.FINISHED) {
						finishTask = new FinishTask();
						finishTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Step 2 verifies the SMS code against the token the activity holds.
	 */
	private class ButtonTask extends AsyncTask<String, String, String> {
		String errormsg;
		private EditText phoneEdit;
		private EditText validation;

		@Override
		protected String doInBackground(String... params) {
			phoneEdit = (EditText) getActivity().findViewById(R.id.findphone);
			validation = (EditText) getActivity().findViewById(R.id.findvalidation);
			String mobile = phoneEdit.getText().toString();
			String valCode = validation.getText().toString();
			String result = "";
			// An empty code returns a prompt string at once, with no network call.
			if (valCode.equals("")) {
				result = "请输入短信验证码";
			} else {
				JsonReData re = UserJson.validationSMS(mobile, valCode,FindPwdActivity.instance.smsToken);
				if (re.isSuss()) {
					// The certCode is kept on the activity because FinishTask later sends it to
					// resetPwd.
					FindPwdActivity.instance.smsCertCode = re.getData("certCode");
					// An identFlag of "0" gives "intent3", which jumps to pager item 3. Any other
					// value, including a missing one, gives "intent" and item 2.
					if ("0".equals(re.getData("identFlag"))) {
						result = "intent3";
					} else {
						result = "intent";
					}
				}else if("0008".equals(re.getRespCode())){
					errormsg = re.getRespMsg();
					result = "login";
				} else {
					result = re.getRespMsg();
				}
			}
			return result;
		}

		/**
		 * Runs on the UI thread. A string that is not one of the three markers, such as a local
		 * prompt or server message, becomes the toast text.
		 */
		protected void onPostExecute(String re) {
			if("login".equals(re)){
				MainActivity.instance.relogin(getActivity(),errormsg);
			}else if("intent".equals(re)){
				FindPwdActivity.instance.mViewPager.setCurrentItem(2);
			}else if("intent3".equals(re)){
				FindPwdActivity.instance.mViewPager.setCurrentItem(3);
			}else{
				MsgUtil.sendToast(FindPwdActivity.instance, "error", re);
			}
		}
	}

	/**
	 * Step 1 checks the entered mobile number with the server.
	 */
	private class MobileTask extends AsyncTask<String, String, String> {
		String errormsg;
		private EditText phoneEdit;

		@Override
		protected String doInBackground(String... params) {
			phoneEdit = (EditText) getActivity().findViewById(R.id.findphone);
			String result = "";
			String mobile = phoneEdit.getText().toString();

			if (mobile.equals("")) {
				result = "请输入手机号码";
			} else if (mobile.length() < 11) {
				result = "手机号码太短了";
			} else {
				JsonReData re = UserJson.checkMobile(mobile);
				if (re.isSuss()) {
					// A default value of "0" means the number is not registered. Any other value
					// returns "intent", which triggers sending the SMS.
					if ("0".equals(re.getDefaultValue().toString())) {
						result = "该手机号码未注册";
					} else {
						result = "intent";
					}
				}else if("0008".equals(re.getRespCode())){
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
			if("login".equals(re)){
				MainActivity.instance.relogin(getActivity(),errormsg);
			}else if("intent".equals(re)){
				// Success here does not change the pager page; it only asks the activity to send
				// the SMS.
				FindPwdActivity.instance.resendsms();
			}else{
				MsgUtil.sendToast(FindPwdActivity.instance, "error", re);
			}
		}
	}

	/**
	 * Step 3 checks the entered identity digits together with the mobile from the step-1 field.
	 */
	private class IdentityNoTask extends AsyncTask<String, String, String> {
		String errormsg;
		private EditText identityEdit;
		private EditText phoneEdit;

		@Override
		protected String doInBackground(String... params) {
			identityEdit = (EditText) getActivity().findViewById(R.id.findcardid);
			phoneEdit = (EditText) getActivity().findViewById(R.id.findphone);
			String mobile = phoneEdit.getText().toString();
			String identityNo = identityEdit.getText().toString();
			String result = "";
			if (identityNo.equals("")) {
				result = "请输入身份证号后6位";
			} else {
				JsonReData re = UserJson.checkIdentityNo(identityNo,mobile);
				if (re.isSuss()) {	
					// The default value is cast to String and stored for the reset call in step 4.
					FindPwdActivity.instance.identityCertCode = (String) re.getDefaultValue();
					result = "intent";
				}else if("0008".equals(re.getRespCode())){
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
			if("login".equals(re)){
				MainActivity.instance.relogin(getActivity(),errormsg);
			}else if("intent".equals(re)){
				FindPwdActivity.instance.mViewPager.setCurrentItem(3);
			}else{
				MsgUtil.sendToast(FindPwdActivity.instance, "error", re);
			}
		}
	}

	private class FinishTask extends AsyncTask<String, String, String> {
		String errormsg;
		private EditText phoneEdit;
		private EditText resetpwd1;
		private EditText resetpwd2;

		@Override
		protected String doInBackground(String... params) {
			phoneEdit = (EditText) getActivity().findViewById(R.id.findphone);
			resetpwd1 = (EditText) getActivity().findViewById(R.id.resetpwd1);
			resetpwd2 = (EditText) getActivity().findViewById(R.id.resetpwd2);
			String mobile = phoneEdit.getText().toString();
			String pwd1 = resetpwd1.getText().toString();
			String pwd2 = resetpwd2.getText().toString();
			String result = "";
			// The checks run in this order. For example "abc"/"abd" gets the mismatch message
			// before any length check, and "abc1234"/"abc1234" (7 characters) gets the length
			// message.
			if (pwd1.equals("") || pwd2.equals("")) {
				result = "请输入新密码";
			} else if (!pwd1.equals(pwd2)) {
				result = "两次输入的密码不一致";
			} else if (pwd1.length() < 8) {
				result = "密码长度最少为8位";
			} else {
				// Both cert codes come from earlier steps through the activity, and the mobile is
				// read again from the step-1 field.
				JsonReData re = UserJson.resetPwd(pwd1, pwd2, 
						FindPwdActivity.instance.smsCertCode,
						FindPwdActivity.instance.identityCertCode,
						mobile);
				if (re.isSuss()) {
					result = "intent";
				}else if("0008".equals(re.getRespCode())){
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
			if("login".equals(re)){
				MainActivity.instance.relogin(getActivity(),errormsg);
			}else if("intent".equals(re)){
				// The toast goes to MainActivity.instance because this activity is finished on the
				// next line.
				MsgUtil.sendToast(MainActivity.instance, "right", "重置密码成功");
				getActivity().finish();
			}else{
				MsgUtil.sendToast(FindPwdActivity.instance, "error", re);
			}
		}
	}
}
