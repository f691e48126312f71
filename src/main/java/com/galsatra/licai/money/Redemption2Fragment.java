/*
 * Lets the user redeem an amount from inside a fragment. When the view is created it shows
 * acctAmt, starts GetDataTask to fetch it, and redraws the balance when the fetch returns. The
 * button first checks identity status and that the amount is not empty, then runs ButtonTask with
 * that amount. Both tasks pass back a marker string: "intent" on success, "login" for response
 * code "0008", or else the server message, which is shown as a toast. After a successful
 * redemption the fragment opens RedemptionSuccActivity with the submitted amount and finishes its
 * host activity.
 */
package com.galsatra.licai.money;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.user.NameVerifyActivity;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;

public class Redemption2Fragment extends Fragment {
	private View mView;
	TextView textView2;
	/**
	 * GetDataTask writes this on its background thread, and onPostExecute reads it on the UI
	 * thread after the write.
	 */
	String acctAmt = "";

	Button btn_login;
	private EditText et_password2;
	/**
	 * Holds the amount that the current ButtonTask sends. The success intent reads it again.
	 */
	String money;
	ButtonTask buttonTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_redemption2, container,
				false);
		textView2 = (TextView) mView.findViewById(R.id.textView2);
		et_password2 = (EditText) mView.findViewById(R.id.et_password2);
		btn_login = (Button) mView.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only status "1" goes on. Any other value, null included, opens verification and
				// stops here.
				if (!"1".equals(FristActivity.user.getIdentitySt())) {
					Intent intent = new Intent(getActivity(),
							NameVerifyActivity.class);
					startActivity(intent);
					MsgUtil.sendToast(getActivity(), "info", "为了保障您的账户安全,请先进行实名认证");
					return;
				}
				String amount = et_password2.getText().toString();
				// Only empty text is rejected. Whitespace or other text goes to the request
				// unchanged.
				if ("".equals(amount)) {
					MsgUtil.sendToast(getActivity(), "error", "请输入赎回金额");
					return;
				}
				// A new request starts only if none has run or the last one finished, so taps
				// while a request is pending send nothing and leave its amount as it is.
				if (buttonTask == null
						|| buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
					money = amount;
					buttonTask = new ButtonTask();
					buttonTask.execute();
				}
			}
		});
		textView2.setText(FormatUtil.formatMoney(acctAmt));
		// A new fetch starts each time the view is created, for example when the fragment comes
		// back from the back stack.
		new GetDataTask().execute();
		return mView;
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {
		String errormsg;

		@Override
		protected String doInBackground(Void... params) {
			JsonReData re = ProductJson.getMyGalsaTraBao();
			if (re.isSuss()) {
				acctAmt = re.getData("acctAmt");
				return "intent";
			} else if ("0008".equals(re.getRespCode())) {
				errormsg = re.getRespMsg();
				return "login";
			} else {
				return re.getRespMsg();
			}
		}

		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re)) {
				MainActivity.instance.relogin(getActivity(), errormsg);
			} else if ("intent".equals(re)) {
				textView2.setText(FormatUtil.formatMoney(acctAmt));
			} else {
				MsgUtil.sendToast(getActivity(), "error", re);
			}
		}
	}

	private class ButtonTask extends AsyncTask<Void, Void, String> {

		String errormsg;

		@Override
		protected String doInBackground(Void... params) {
			// The second argument is always empty here.
			JsonReData re = ProductJson.redemingQXB(money, "");
			if (re.isSuss()) {
				return "intent";
			} else if ("0008".equals(re.getRespCode())) {
				errormsg = re.getRespMsg();
				return "login";
			}
			return re.getRespMsg();
		}

		@Override
		protected void onPostExecute(String re) {
			// The user may have left the screen while the request ran.
			if (getActivity() == null) {
				return;
			}
			if ("login".equals(re)) {
				MainActivity.instance.relogin(getActivity(), errormsg);
			} else if ("intent".equals(re)) {
				Intent intent = new Intent(getActivity(),
						RedemptionSuccActivity.class);
				// Passes on the amount the user entered, not an amount taken from the response.
				intent.putExtra("realAmt", money);
				startActivity(intent);
				// Finishes the host activity, so Back on the success screen does not return to
				// this form.
				getActivity().finish();
			} else {
				MsgUtil.sendToast(getActivity(), "error", re);
			}
		}
	}
}
