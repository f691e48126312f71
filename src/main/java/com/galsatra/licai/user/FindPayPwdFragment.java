/*
 * Serves every step of the transaction-password wizard, with the "flag" argument choosing the
 * layout and what the btn_login button does. Step 1 verifies the SMS code, step 2 checks the ID
 * number and step 3 submits the new password, each through its own AsyncTask. Each task reads its
 * inputs from the activity's view tree, calls UserJson and stores certificates on
 * FindPayPwdActivity.instance. It reports its outcome as a string: "intent" or "intent2" to
 * advance, "login" to re-login, and anything else as a message to toast.
 */
package com.galsatra.licai.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.MsgUtil;

public class FindPayPwdFragment extends Fragment {
	
	private int flag;
	private Button button;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments(); //从activity传过来的Bundle
		// Requires an argument bundle holding "flag", as set by the activity's initData.
		flag=bundle.getInt("flag");

		View view=null;
		// Only flags 1 to 3 inflate a layout.
		switch (flag) {
		case 1:
			view=inflater.inflate(R.layout.fragment_findpwd2, container, false);
			// Only the step-1 layout has the resend link, which restarts the activity's SMS
			// request and countdown.
			TextView resend=(TextView) view.findViewById(R.id.resend);
			resend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                  FindPayPwdActivity.instance.resendsms();					
				}
			});
			break;
		case 2:
			view=inflater.inflate(R.layout.fragment_findpwd3, container, false);
			break;
		case 3:
			view=inflater.inflate(R.layout.fragment_findpaypwd4, container, false);
			break;
		default:
			break;
		}
		findViewById(view);
		initData();
		return view;
	}

	private void findViewById(View view) {
		// Every step layout must contain a btn_login button for initData to attach to.
		button=(Button) view.findViewById(R.id.btn_login);
	}
	private void initData() {
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (flag) {
				case 1:
					// A new task starts only when none has run or the last one has finished, so
					// taps during a request are ignored.
					if (buttonTask == null || buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
						buttonTask = new ButtonTask();
						buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					break;
				case 2:
					if (identityNoTask == null || identityNoTask.getStatus() == AsyncTask.Status.FINISHED) {
						identityNoTask = new IdentityNoTask();
						identityNoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				    }
					break;
				case 3:
					if (finishTask == null || finishTask.getStatus() == AsyncTask.Status.FINISHED) {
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
	ButtonTask buttonTask;
	private class ButtonTask extends AsyncTask<String, String, String> {
		private EditText validation;
		String errormsg;
		@Override
		protected String doInBackground(String... params) {
			// The field is found through the activity, which works because the pager keeps every
			// page alive.
			validation = (EditText) getActivity().findViewById(R.id.findvalidation);
			String valCode = validation.getText().toString();
			// An empty code returns the prompt text, which onPostExecute toasts.
			if (valCode.equals(""))
				return "请输入验证码";
			
			String code = valCode;
			// Passes the token saved by the activity's SMS task.
			JsonReData re = UserJson.validationSMS("",code, FindPayPwdActivity.instance.smsToken);
			if (re.isSuss()) {
				FindPayPwdActivity.instance.smsCertCode=re.getData("certCode");
				// An identFlag of "0" returns "intent2", which skips the ID step and jumps to page
				// 2; otherwise page 1 is next.
				if ("0".equals(re.getData("identFlag"))){
				    return "intent2";
				}
				return "intent";
		   }else {
			  if ("0008".equals(re.getRespCode())) {
				  errormsg=re.getRespMsg();
				  return "login";
			   }
			  return re.getRespMsg();
		   }
		}

		@Override
		protected void onPostExecute(String re) {
			// Any result other than the three markers is a message and is shown as an error toast.
			if ("login".equals(re)){
				MainActivity.instance.relogin(getActivity(),errormsg);
			}else if ("intent".equals(re)) {
				FindPayPwdActivity.instance.mViewPager.setCurrentItem(1);
			} else if ("intent2".equals(re)){
				FindPayPwdActivity.instance.mViewPager.setCurrentItem(2);
			}
			else
				MsgUtil.sendToast(FindPayPwdActivity.instance, "error", re);
		}
	}
	
	
    IdentityNoTask identityNoTask;
	private class IdentityNoTask extends AsyncTask<String, String, String>{
		private EditText identityEdit;
		String errormsg;
		@Override
		protected String doInBackground(String... params) {
			identityEdit=(EditText) getActivity().findViewById(R.id.findcardid);
			String identityNo=identityEdit.getText().toString();
			if (identityNo.equals("")){
			   // Only emptiness is checked here, not the length of the entry.
			   return "请输入身份证号后6位";	
			}
			JsonReData re=UserJson.checkIdentityNo(identityNo,"");
			if (re.isSuss()) {
			       // The certificate taken from the default value is kept for the reset call in
			       // step 3.
			       FindPayPwdActivity.instance.identityCertCode=(String) re.getDefaultValue();
			       return "intent";
			   }else {
				  if ("0008".equals(re.getRespCode())) {
					  errormsg=re.getRespMsg();
					  return "login";
				   }
				  return re.getRespMsg();
			   }
		}
		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re)){
				MainActivity.instance.relogin(getActivity(),errormsg);
			}else if ("intent".equals(re)) {
				FindPayPwdActivity.instance.mViewPager.setCurrentItem(2);
			} else
				MsgUtil.sendToast(FindPayPwdActivity.instance, "error", re);
		}
		
	}
	FinishTask finishTask;
	private class FinishTask extends AsyncTask<String, String, String>{
		private EditText resetpwd1;
		private EditText resetpwd2;
		String errormsg;
		@Override
		protected String doInBackground(String... params) {
			 resetpwd1=(EditText) getActivity().findViewById(R.id.resetpwd1);
			 resetpwd2=(EditText) getActivity().findViewById(R.id.resetpwd2);
			 String pwd1=resetpwd1.getText().toString();
			 String pwd2=resetpwd2.getText().toString();
			 // The prompt mentions 6 digits, but only emptiness and equality of the two entries
			 // are checked.
			 if (pwd1.equals("") || pwd2.equals("")){
				 return "请输入6位数字";
			 }
			 if (!pwd1.equals(pwd2)){
				 return "两次输入的密码不一致";
			 }
			 // Both certificates come from earlier steps; identityCertCode is not written when
			 // identFlag skipped step 2.
			 JsonReData re=UserJson.resetJYPwd(pwd1, pwd2,FindPayPwdActivity.instance.smsCertCode, FindPayPwdActivity.instance.identityCertCode);
			 if (re.isSuss()) {
			     return "intent";
			   }else {
				  if ("0008".equals(re.getRespCode())) {
					  errormsg=re.getRespMsg();
					  return "login";
				   }
				  return re.getRespMsg();
			   }
		}
		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re)){
				MainActivity.instance.relogin(getActivity(),errormsg);
			}else if ("intent".equals(re)) {
				// The success toast goes to MainActivity.instance because this activity finishes
				// right after.
				MsgUtil.sendToast(MainActivity.instance, "right", "重置密码成功");
				getActivity().finish();
			} else
				MsgUtil.sendToast(FindPayPwdActivity.instance, "error", re);
		}
	}
	/**
	 * Only calls the superclass.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
