/*
 * Lets the user withdraw to a bank card. When its view is created it loads the account data and
 * the pay list, and the entry flagged "1" becomes the default card. The pay row hides the keyboard
 * and opens ChoosePayActivity in "redemption_withdraw" mode. The button runs WithdrawTask, which
 * checks the typed amount and asks the server for a withdraw order. It then opens card binding
 * when the pay list has fewer than two entries; otherwise runButton checks the card's open-city
 * binding and opens the pay-password popup with the order data.
 */
package com.galsatra.licai.money;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.bankcard.AddBankCardActivity1;
import com.galsatra.licai.bankcard.UpdateBankCardActivity;
import com.galsatra.licai.basic.MessageDialog;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.BankCard;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Pay;
import com.galsatra.licai.util.BankUtil;
import com.galsatra.licai.util.MsgUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Redemption1Fragment extends Fragment {
	private View mView;

	ImageView imageView2;
	TextView textView1;
	TextView textView2;
	/**
	 * Filled from the "acctAmt" field when GetDataTask succeeds.
	 */
	String acctAmt = "";
	RelativeLayout relativeLayout2;
	private EditText et_password2;
	Button btn_login;

	List<Pay> payList;

	/**
	 * The chosen card: set by GetDataTask, by initData from the list flags, or from outside
	 * through setPay.
	 */
	Pay pay;

	ButtonTask buttonTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mView = inflater.inflate(R.layout.fragment_redemption1, container,
				false);

		this.imageView2 = (ImageView) mView.findViewById(R.id.imageView2);
		this.textView1 = (TextView) mView.findViewById(R.id.textView1);
		this.textView2 = (TextView) mView.findViewById(R.id.textView2);
		this.et_password2 = (EditText) mView.findViewById(R.id.et_password2);
		this.btn_login = (Button) mView.findViewById(R.id.btn_login);
		relativeLayout2 = (RelativeLayout) mView
				.findViewById(R.id.relativeLayout2);
		relativeLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// peekDecorView returns null while the window has no decor view yet, hence the
				// check before hiding the keyboard.
				View view = getActivity().getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
				ChoosePayActivity choose = new ChoosePayActivity(
						getActivity(), "redemption_withdraw", "", "", "", "",
						"");
				ColorDrawable cd = new ColorDrawable(0x000000);
				choose.setBackgroundDrawable(cd);
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 0.5f;
				getActivity().getWindow().setAttributes(lp);
				choose.showAtLocation(getActivity().getWindow()
						.getDecorView(), Gravity.BOTTOM, 0, 0);
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Allows one withdraw request at a time: taps while a task is pending or running
				// are ignored.
				if (withdrawTask == null
						|| withdrawTask.getStatus() == AsyncTask.Status.FINISHED) {
					withdrawTask = new WithdrawTask();
					withdrawTask
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

			}
		});
		new GetDataTask().execute();
		return this.mView;
	}

	public void setPay(Pay pay) {
		this.pay = pay;
	}

	/**
	 * Picks the last entry whose flag is "1". For example, flags "0","1","1" select the third
	 * entry, and a flagged entry replaces any pay set through setPay. With no flagged entry and no
	 * pay, a prompt is shown instead. When payList is null, nothing changes.
	 */
	public void initData() {
		if (payList != null) {
			for (Pay pay : payList) {
				if (pay.getFlag().equals("1")) {
					this.pay = pay;
				}
			}
			if (pay!=null) {
				textView2.setText(pay.getPayValue());
				if ("1".equals(pay.getPayType())) {
					imageView2.setImageBitmap(null);
					textView1.setText("账户余额");
				} else {
					String imgurl = "assets://bankimg/"
							+ pay.getBankId().toUpperCase() + ".png";
					MainActivity.instance.imageLoader.displayImage(imgurl,
							imageView2, MainActivity.instance.options);
					textView1.setText(BankUtil.getBankName(pay.getBankId()));
				}
			}else{
				textView2.setText("请选择一张银行卡");
			}
		}
	}
	
	String money;
	public void runButton() {
		if(pay==null){
			MsgUtil.sendToast(getActivity(), "info", "请选择提现到哪张银行卡");
		}else if(pay.getIsBindOpenCity().equals("0")){
			MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
			builder.setMessage("请先补充银行卡开户地，再完成提现");
			builder.setTitle("提示");
			builder.setPositiveButton("去补充", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getActivity(),UpdateBankCardActivity.class);
					// Only the card id is set on this BankCard, taken from the pay's bankcardId,
					// together with a source of "withdraw".
					BankCard bankcard = new BankCard();
					bankcard.setIdCard(pay.getBankcardId());
					intent.putExtra("bankcard", bankcard);
					intent.putExtra("source", "withdraw");
					startActivity(intent);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}else{
			// Needs returnmap from a successful WithdrawTask; the "oldbank" path is the one that
			// calls this method after the request succeeds.
			Map<String,String> params = new HashMap<String,String>();
			params.put("type","withdraw");
			params.put("orderId",returnmap.get("orderId"));
			params.put("realAmt",returnmap.get("realAmt"));
			params.put("tckAmt",returnmap.get("tckAmt"));
			params.put("idcard",pay.getBankcardId());
			params.put("source","self");
			// Built as the bank name, two spaces, then the pay value in parentheses.
			params.put("bankinfo",BankUtil.getBankName(pay.getBankId())+"  ("+pay.getPayValue()+")");

			JYPwdActivity jypwd = new JYPwdActivity(getActivity(),params);

			ColorDrawable cd = new ColorDrawable(0x000000);
			jypwd.setBackgroundDrawable(cd);
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			lp.alpha = 0.5f;
			getActivity().getWindow().setAttributes(lp);
			jypwd.showAtLocation(getActivity().getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
		}

	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {

		String errormsg;

		@Override
		protected String doInBackground(Void... params) {
			String str;
			// The two requests run one after the other. The pay list is applied whenever its own
			// request succeeds, even if the account request fails, while the returned token
			// depends only on the account request.
			JsonReData re = ProductJson.getMyGalsaTraBao();
			JsonReData repay = ProductJson.getPayFunction();
			if (repay.isSuss()) {
				// payList and pay are written on the background thread; the views are refreshed
				// only through initData in onPostExecute.
				payList = (List<Pay>) repay.getDefaultValue();
				for (Pay pay:payList) {
					if(pay.getFlag().equals("1")){
						Redemption1Fragment.this.pay = pay;
					}
				}
			}
			if (re.isSuss()) {
				acctAmt = re.getData("acctAmt");
				str = "intent";
			} else if ("0008".equals(re.getRespCode())) {
				errormsg = re.getRespMsg();
				str = "login";
			} else {
				str = re.getRespMsg();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re)) {
				MainActivity.instance
						.relogin(getActivity(), errormsg);
			} else if ("intent".equals(re)) {
				initData();
			} else {
				MsgUtil.sendToast(getActivity(), "error", re);
			}

		}
	}

	WithdrawTask withdrawTask;
	Map<String, String> returnmap;

	private class WithdrawTask extends AsyncTask<Void, Void, String> {

		String errormsg;

		@Override
		protected String doInBackground(Void... params) {
			String str;
			// Checks run in order: empty input, an amount below one, a pay list still loading, and
			// only then the server request.
			if ("".equals(et_password2.getText().toString())) {
				str = "请输入提现金额";
			} else {
				BigDecimal money;
				try {
					money = new BigDecimal(et_password2.getText().toString());
				} catch (NumberFormatException e) {
					// A lone "." is no number: it counts as zero, as "0." does.
					money = BigDecimal.ZERO;
				}
				// For example, "0.5" gives 0.5 < 1 and is refused, while "1" compares equal and
				// passes.
				if (money.compareTo(BigDecimal.ONE) < 0) {
					str = "提现金额不能小于一元";
				} else if (payList == null) {
					str = "请稍候";
				} else {
					// The route is chosen before the request but survives only if it succeeds; a
					// failing request replaces it with "login" or the server's message. A list of
					// one entry leads to card binding.
					str = (payList.size() < 2) ? "addbank" : "oldbank";

					// The amount is sent in plain notation, as typed, so an input of "100" is
					// sent as "100".
					JsonReData re = ProductJson.buy("2", "", money.toPlainString(),
							"", "", "");
					if (re.isSuss()) {
						// Holds the orderId, realAmt and tckAmt that the "addbank" intent and
						// runButton read.
						returnmap = re.getDatas();
					} else if ("0008".equals(re.getRespCode())) {
						errormsg = re.getRespMsg();
						str = "login";
					} else {
						str = re.getRespMsg();
					}
				}
			}
			return str;
		}

		@Override
		protected void onPostExecute(String re) {
			// The user may have left the screen while the request ran.
			if (getActivity() == null) {
				return;
			}
			if ("login".equals(re)) {
				MainActivity.instance
						.relogin(getActivity(), errormsg);
			} else if ("addbank".equals(re)) {
				// Passes the new order's data to card binding with type "withdraw".
				Intent intent = new Intent(getActivity(),
						AddBankCardActivity1.class);
				intent.putExtra("orderId", returnmap.get("orderId"));
				intent.putExtra("realAmt", returnmap.get("realAmt"));
				intent.putExtra("tckAmt", returnmap.get("tckAmt"));
				intent.putExtra("type", "withdraw");
				startActivity(intent);
			} else if ("oldbank".equals(re)) {
				Redemption1Fragment.this.runButton();
			} else {
				MsgUtil.sendToast(getActivity(), "error", re);
			}

		}
	}

	private class ButtonTask extends AsyncTask<Void, Void, String> {

		String errormsg;

		@Override
		protected String doInBackground(Void... params) {
			String str = "";

			JsonReData re = ProductJson.redemingQXB(money, "");
			if (re.isSuss()) {
				str = "intent";
			} else if ("0008".equals(re.getRespCode())) {
				errormsg = re.getRespMsg();
				str = "login";
			} else {
				str = re.getRespMsg();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re)) {
				MainActivity.instance
						.relogin(getActivity(), errormsg);
			} else if ("intent".equals(re)) {
				Intent intent = new Intent(getActivity(),
						RedemptionSuccActivity.class);
				intent.putExtra("realAmt",money);
				startActivity(intent);
				getActivity().finish();
			} else {
				MsgUtil.sendToast(getActivity(), "error", re);
			}

		}
	}

}
