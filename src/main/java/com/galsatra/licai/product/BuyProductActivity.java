/*
 * Lets a user enter an amount to buy the product passed in the intent, shows an estimated return
 * as they type, and places the order. Each resume reloads the agreement text and the pay methods
 * in the background, keeping only entries of pay type "1" or those with a mobile number. The buy
 * button first requires identity status "1". It then runs one ButtonTask at a time, which checks
 * the amount, calls ProductJson.buy and picks the next screen. That screen is PayActivity with the
 * first pay entry, bank-card setup, or PayActivity with the flagged entry.
 */
package com.galsatra.licai.product;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.bankcard.AddBankCardActivity1;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.main.WebViewActivity;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Pay;
import com.galsatra.licai.model.Product;
import com.galsatra.licai.money.PayActivity;
import com.galsatra.licai.user.NameVerifyActivity;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuyProductActivity extends Activity {

	ActionBar actionBar;
	Product product;

	private TextView textView2, textView4, textView5, textView6, textView8,
			xieyi, textView10;
	private EditText editText1;
	private Button btn_noname;
	RelativeLayout relativeLayout;
	/**
	 * Null until GetDataTask succeeds, and ButtonTask treats null as not yet loaded. Its first
	 * entry is read as the account balance.
	 */
	List<Pay> payList;
	/**
	 * Filled by a successful buy call; its orderId, realAmt and tckAmt values are forwarded to the
	 * next screen.
	 */
	Map<String, String> returnmap;
	/**
	 * Set only when the protocol request succeeds and handed to the web view as it stands, null
	 * included.
	 */
	String agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyproduct);

		actionBar = new ActionBar(this);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView8 = (TextView) findViewById(R.id.textView8);
		textView10 = (TextView) findViewById(R.id.textView10);
		xieyi = (TextView) findViewById(R.id.xieyi);
		editText1 = (EditText) findViewById(R.id.editText1);
		btn_noname = (Button) findViewById(R.id.btn_noname);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

		product = (Product) getIntent().getSerializableExtra("product");

		actionBar.getTitle().setText(product.getProdName());
		textView2.setText(product.getAnnualRate());
		textView5.setText("%");
		// The extra rate is shown as "+x%" only when it is neither "0" nor empty; otherwise just
		// the percent sign stays.
		if (!product.getExtraRate().equals("0") && !product.getExtraRate().equals("")) {
			textView5.setText("+" + product.getExtraRate() + "%");
		}
		textView4.setText(product.getPeriod());
		textView6.setText(product.getPeriodDesc());
		textView8.setText(FormatUtil.formatMoney(product.getRemainAmt()));
		editText1.setHint("请输入" + product.getMinAmt() + "整数倍的金额");

		xieyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuyProductActivity.this, WebViewActivity.class);
				intent.putExtra("info", agreement);
				startActivity(intent);
			}
		});

		btn_noname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any identity status other than "1", null included, opens name verification
				// instead of buying.
				if (!"1".equals(FristActivity.user.getIdentitySt())) {
					Intent intent = new Intent(BuyProductActivity.this,
							NameVerifyActivity.class);
					startActivity(intent);
					MsgUtil.sendToast(BuyProductActivity.this, "info",
							"为了保障您的账户安全,请先进行实名认证");
				} else
				{
					// Only one ButtonTask runs at a time, so taps made while one is pending or
					// running are ignored.
					if (buttonTask == null
							|| buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
						buttonTask = new ButtonTask();
						buttonTask.execute();
					}

				}

			}
		});

		editText1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Runs on each keystroke. Empty or non-numeric input makes BigDecimal throw, and
				// the catch then shows 0元.
				try {
					BigDecimal money = new BigDecimal(editText1.getText()
							.toString());
					BigDecimal period = new BigDecimal(product.getPeriod());
					// The whole rate is kept, so "8.5" becomes 0.085. For 10000 over 6 months:
					// 10000*6*0.085/12 = 425.00. Over 30 days at 8: 24000/365 = 65.753 → 65.75,
					// always rounded down.
					BigDecimal lilv = new BigDecimal(product.getAnnualRate())
							.divide(new BigDecimal("100"));
					BigDecimal shouyi;
					// A period in months divides by 12; any other period description is treated as
					// days and divides by 365.
					if (product.getPeriodDesc().equals("个月")) {
						shouyi = money.multiply(period).multiply(lilv)
								.divide(new BigDecimal("12"), 2,
										BigDecimal.ROUND_DOWN);
						textView10.setText(FormatUtil.formatMoney(shouyi
								.toString()) + "元");

					} else {
						shouyi = money.multiply(period).multiply(lilv)
								.divide(new BigDecimal("365"), 2,
										BigDecimal.ROUND_DOWN);
						textView10.setText(FormatUtil.formatMoney(shouyi
								.toString()) + "元");
					}

				} catch (Exception e) {
					textView10.setText("0元");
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

	}

	ButtonTask buttonTask;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		new GetDataTask().execute();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {
		String errormsg;

		@Override
		protected String doInBackground(Void... params) {
			// Both requests run one after the other on this thread, and only the pay-method result
			// decides the return value.
			JsonReData repay = ProductJson.getPayFunction();

			JsonReData rec = ProductJson.getProductProtocol(product
					.getIdProduct());
			if (rec.isSuss()) {
				agreement = (String) rec.getDefaultValue();
			}

			if (repay.isSuss()) {
				List<Pay> temp = (List<Pay>) repay.getDefaultValue();
				payList = new ArrayList<Pay>();
				for (Pay pay : temp) {
					// Kept are entries of pay type "1" or entries with a non-empty mobile number;
					// all others are dropped.
					if (pay.getPayType().equals("1")
							|| (pay.getMobile() != null && !pay.getMobile()
									.equals("")))
						payList.add(pay);
				}

			} else if ("0008".equals(repay.getRespCode())) {
				errormsg = repay.getRespMsg();
				return "login";
			} else {
				// Any other failure is told, and payList stays null.
				return repay.getRespMsg();
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if ("login".equals(result))
				MainActivity.instance.relogin(BuyProductActivity.this, errormsg);
			else {
				// Every non-login result reaches the toast call, including the empty string
				// returned on success.
				MsgUtil.sendToast(BuyProductActivity.this, "error", result);
				super.onPostExecute(result);
			}
		}
	}

	private class ButtonTask extends AsyncTask<Void, Void, String> {
		String errormsg;

		@Override
		protected String doInBackground(Void... params) {
			String re;
			// Checks run in order: empty amount, pay methods not loaded, then not a multiple of
			// the minimum. Each sets a message that ends in a toast.
			if ("".equals(editText1.getText().toString()))
				re = "请输入购买金额";
			else {
				BigDecimal money = new BigDecimal(editText1.getText().toString());
				if (payList == null)
					re = "请稍候";
				else {
				
						Integer min = Integer.valueOf(product.getMinAmt());
						// For example, with a minimum of 100, an amount of 1000 leaves 0 and
						// passes, while 1050 leaves 50 and is rejected.
						if (money.remainder(new BigDecimal(min)).signum() > 0)
							re = "请输入" + min + "的整数倍金额";
						else {
							// The first entry's pay value, with the 余额 label removed, is parsed as
							// the balance.
							BigDecimal yue = new BigDecimal(payList.get(0)
									.getPayValue().replace("余额", ""));

							// With a balance of 500, an amount of 300 gives account. An amount of
							// 800 gives addbank with a single pay entry, or oldbank with two or
							// more.
							if (yue.compareTo(money) >= 0)
								re = "account";
							else if (payList.size() < 2)
								re = "addbank";
							else
								re = "oldbank";

							// The order is placed on all three routes, and a failure replaces the
							// chosen route with login or the server message.
							JsonReData rec = ProductJson.buy("3",
									product.getIdProduct(), money.toPlainString(),
									"", "","");
							// On success returnmap is set, and onPostExecute reads it on every
							// route.
							if (rec.isSuss()) {
								returnmap = rec
										.getDatas();
							} else if ("0008".equals(rec.getRespCode())) {
								errormsg = rec.getRespMsg();
								re = "login";
							} else
								re = rec.getRespMsg();
				
						}
					}

			}
			return re;
		}

		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re))
				MainActivity.instance.relogin(BuyProductActivity.this, errormsg);
			else if ("account".equals(re)) {

				// Clears every flag and then marks the first entry, so the balance entry is the
				// one passed on as pay.
				for (Pay pay : payList) {
					pay.setFlag("0");
				}
				payList.get(0).setFlag("1");

				Intent intent = new Intent(BuyProductActivity.this,
						PayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderId", returnmap.get("orderId"));
				bundle.putString("realAmt", returnmap.get("realAmt"));
				bundle.putString("tckAmt", returnmap.get("tckAmt"));
				bundle.putSerializable("payList", (Serializable) payList);
				bundle.putSerializable("pay", payList.get(0));
				bundle.putString("idproduct", product.getIdProduct());
				bundle.putString("succ", "product");
				intent.putExtras(bundle);
				startActivity(intent);
			} else if ("addbank".equals(re)) {
				// Bank-card setup gets the same order fields as plain extras, plus type "pay".
				Intent intent = new Intent(BuyProductActivity.this,
						AddBankCardActivity1.class);
				intent.putExtra("orderId", returnmap.get("orderId"));
				intent.putExtra("realAmt", returnmap.get("realAmt"));
				intent.putExtra("tckAmt", returnmap.get("tckAmt"));
				intent.putExtra("type", "pay");
				intent.putExtra("idproduct", product.getIdProduct());
				intent.putExtra("succ", "product");
				startActivity(intent);
			} else if ("oldbank".equals(re)) {
				Intent intent = new Intent(BuyProductActivity.this,
						PayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderId", returnmap.get("orderId"));
				bundle.putString("realAmt", returnmap.get("realAmt"));
				bundle.putString("tckAmt", returnmap.get("tckAmt"));
				bundle.putSerializable("payList", (Serializable) payList);
				// Passes the entry flagged "1". If several are flagged the last one wins, and if
				// none is flagged no pay extra is set.
				for (Pay pay : payList) {
					if (pay.getFlag().equals("1"))
						bundle.putSerializable("pay", pay);
				}
				bundle.putString("idproduct", product.getIdProduct());
				bundle.putString("succ", "product");
				intent.putExtras(bundle);
				startActivity(intent);
			} else
				MsgUtil.sendToast(BuyProductActivity.this, "error", re);
		}
	}

}
