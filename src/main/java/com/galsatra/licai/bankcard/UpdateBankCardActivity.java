/*
 * This screen shows one saved bank card and lets the user change it in three ways. The delete
 * button opens a transaction-password popup, the phone button opens AddBankCardActivity2, and the
 * opening-city label opens a two-wheel province and city dialog. dialogm builds that dialog, and
 * its wheels write cityTxt and cityCode, which ButtonTask sends when the user saves. Each onResume
 * reloads the card from the server with GetDataTask and then redraws the views with initData. When
 * opened from the withdraw flow, a successful city save hands control back to Withdraw2Activity
 * and closes this screen.
 */
package com.galsatra.licai.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotec.view.wheelcity.AddressData;
import com.renvotec.view.wheelcity.OnWheelChangedListener;
import com.renvotec.view.wheelcity.WheelView;
import com.renvotec.view.wheelcity.adapters.ArrayWheelAdapter;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.BankJson;
import com.galsatra.licai.model.BankCard;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.money.JYPwdActivity;
import com.galsatra.licai.money.Withdraw2Activity;
import com.galsatra.licai.util.BankUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class UpdateBankCardActivity extends Activity{
	/**
	 * Starts as the card passed in the intent and is later replaced by the server copy in
	 * GetDataTask. Every view and request reads from this field.
	 */
	BankCard bankcard;
	RelativeLayout relativeLayout1;
	TextView textView1,textView2,textView3,textView4,updatephone;
	ImageView imageView1;
	ActionBar actionBar;
	/**
	 * The place chosen in the city dialog, set to the place its wheels open on and changed as they
	 * turn. cityCode must stay the code of the place named in cityTxt.
	 */
	private String cityTxt = "北京市,市区";
	private String cityCode = "1101";
	/**
	 * The value "withdraw" makes onCreate open the city dialog at once, and makes a successful
	 * save return to the withdraw screen.
	 */
	private String source;
	/**
	 * Set at the end of onCreate and cleared in onDestroy only while it still points to this
	 * screen, so other screens can reach the live one.
	 */
	public static UpdateBankCardActivity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatebank1);
		bankcard = (BankCard) this.getIntent().getSerializableExtra("bankcard");
		source=this.getIntent().getStringExtra("source");
		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("修改银行卡");
		actionBar.getFunction().setText("删除");
		actionBar.getFunction().setVisibility(View.VISIBLE);
		actionBar.getFunction().setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				// The popup gets the action "removecard", this card's id and the source "self".
				params.put("type", "removecard");
				params.put("idcard", bankcard.getIdCard());
				params.put("source", "self");
				JYPwdActivity jypwd = new JYPwdActivity(UpdateBankCardActivity.this, params);
				ColorDrawable cd = new ColorDrawable(0x000000); 
				//设置弹出窗体的背景 
				jypwd.setBackgroundDrawable(cd); 
				// Dims this window to half opacity behind the popup, which is anchored to the
				// bottom of the decor view.
				WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.alpha=0.5f;
				getWindow().setAttributes(lp);
				jypwd.showAtLocation(UpdateBankCardActivity.this.getWindow().getDecorView(), 
				        Gravity.BOTTOM, 0, 0);
			}
			
		});
		textView1 = (TextView) this.findViewById(R.id.annualRate);
		textView2 = (TextView) this.findViewById(R.id.textView2);
		textView3 = (TextView) this.findViewById(R.id.textView3);
		textView4 = (TextView) this.findViewById(R.id.textView4);
		updatephone=(TextView) this.findViewById(R.id.updatephone);
		imageView1 = (ImageView) this.findViewById(R.id.imageView1);
		relativeLayout1 = (RelativeLayout) this.findViewById(R.id.relativeLayout1);
		textView3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The wheels open on the place the label shows. With no city set, the label holds
				// the prompt text, which has no comma, so the wheels open on province 0 and city
				// 0.
				View view = dialogm(textView3.getText().toString());
				MyAlertDialog dialog1 = new MyAlertDialog(UpdateBankCardActivity.this).builder()
				.setTitle("选择开户地").setView(view).setNegativeButton("取消", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				dialog1.setPositiveButton("保存", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only save runs ButtonTask; cancel does nothing. A choice left on the
						// wheels stays in cityTxt and cityCode until the next dialogm call resets
						// them.
						new ButtonTask().execute();
					}
				});
				dialog1.show();
			}
		});
		updatephone.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UpdateBankCardActivity.this,AddBankCardActivity2.class);
				intent.putExtra("bankcard", bankcard);
				// Passes the current card with the type "update", so the next screen edits this
				// card instead of adding a new one.
				intent.putExtra("type", "update");
				startActivity(intent);
			}

		});
		// Fills the views from the intent card right away; onResume then reloads the card from the
		// server and fills them again.
		initData();
		if("withdraw".equals(source)){
			// The same dialog as a tap on the label, opened without a tap when the user comes from
			// the withdraw flow.
			View view = dialogm(textView3.getText().toString());
			MyAlertDialog dialog1 = new MyAlertDialog(this).builder()
			.setTitle("选择开户地").setView(view).setNegativeButton("取消", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			dialog1.setPositiveButton("保存", new OnClickListener() {
				@Override
				public void onClick(View v) {
					new ButtonTask().execute();
				}
			});
			dialog1.show();
		}
		instance=this;
	}
	private void initData() {
		textView1.setText(bankcard.getCardNo());
		textView2.setText(bankcard.getName());
		// An empty mobile string means no phone is bound. The hint turns grey and the button
		// offers the card upgrade instead of a phone change.
		if("".equals(bankcard.getMobile())){
			textView4.setText("未绑定手机号");
			textView4.setTextColor(Color.parseColor("#999999"));
			updatephone.setText("升级支付卡");
		}else{
			textView4.setText(bankcard.getMobile());
			textView4.setTextColor(Color.parseColor("#666666"));
			updatephone.setText("修改手机号");
		}
		if(bankcard.getBankId() != null && !bankcard.getBankId().equals("")){
			String imgurl = "assets://bank/"+bankcard.getBankId().toLowerCase()+".png";
			MainActivity.instance.imageLoader.displayImage(imgurl, imageView1, MainActivity.instance.options);
		}
		// A city code of two characters or fewer counts as not set, and the label shows the orange
		// prompt. Otherwise the label shows the text BankUtil.getCity returns for the code.
		if(bankcard.getOpenBankCityCode() != null && bankcard.getOpenBankCityCode().length()>2){
			textView3.setText(BankUtil.getCity(bankcard.getOpenBankCityCode()));
			textView3.setTextColor(Color.parseColor("#666666"));
		}else{
			textView3.setText("*请补充该卡开户地");
			textView3.setTextColor(Color.parseColor("#f67047"));
		}
	}
	/**
	 * 设置选择地址的dialog
	 * 
	 * @param cityText
	 * @return
	 */
	private View dialogm( String cityText) {
		int citynum = 0;
		int countrynum = 0;
		// The label is split into province and city at the comma. A name that is not found leaves
		// its index at 0, and since the loops do not stop early, the last match wins.
		if (!(cityText.equals("")) &&cityText.contains(",")) {
			String item1 = cityText.split(",")[0];
			String item2 = cityText.split(",")[1];
			for (int i = 0; i < AddressData.PROVINCES.length; i++) {
				String pro = AddressData.PROVINCES[i];
				if (pro.equals(item1)) {
					countrynum = i;
				}
			}
			// The city is looked up only in the matched province's list, or in province 0's list
			// if no province matched.
			String[] curcity = AddressData.CITIES[countrynum];
			for (int i = 0; i < curcity.length; i++) {
				String pro = curcity[i];
				if (pro.equals(item2)) {
					citynum = i;
				}
			}
		}
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.wheelcity_cities_layout, null);

		final WheelView country = (WheelView) contentView
				.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(2);
		country.setViewAdapter(new ArrayWheelAdapter<String>(this,
				AddressData.PROVINCES));

		final String cities[][] = AddressData.CITIES;
		final WheelView city = (WheelView) contentView
				.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(0);
		city.setViewAdapter(new ArrayWheelAdapter<String>(this, cities[0]));
		city.setCurrentItem(0);

		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The city wheel is reset to item 0 for the new province before the indexes are
				// read, so the city index always fits the new province's list.
				updateCities(city, cities, newValue);
				cityTxt = AddressData.PROVINCES[country.getCurrentItem()]
						+ "," + AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
				cityCode = AddressData.C_ID[country.getCurrentItem()][city.getCurrentItem()]+"";
			}
		});

		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cityTxt = AddressData.PROVINCES[country.getCurrentItem()]
						+ "," + AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
				cityCode = AddressData.C_ID[country.getCurrentItem()][city.getCurrentItem()]+"";
			}
		});
		country.setCurrentItem(countrynum);
		city.setCurrentItem(citynum);
		// The choice starts as the place the wheels open on, so one cancelled earlier is dropped.
		cityTxt = AddressData.PROVINCES[countrynum] + "," + AddressData.CITIES[countrynum][citynum];
		cityCode = AddressData.C_ID[countrynum][citynum] + "";
		return contentView;
	}

	/**
	 * 根据当前对应的省份，更新城市列表
	 */
	private void updateCities(WheelView city, String cities[][], int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}
	/**
	 * Returns a tag: "intent" on success, "login" for response code 0008 with the message kept in
	 * errormsg, the server message for other failures, or "" when nothing was sent.
	 */
	private class ButtonTask extends AsyncTask<String, String, String> {
		String errormsg;
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// A request is sent only when the chosen "province,city" text differs from what the
			// label shows. Otherwise the result stays empty, and onPostExecute shows nothing, as
			// the city is unchanged.
			if (!textView3.getText().toString().equals(cityTxt)) {
				// Sends the card id and the chosen cityCode; every other argument is a fixed
				// value.
				JsonReData re =  BankJson.updateCardConfirm("0", bankcard.getIdCard(),
						"",cityCode,"","","","0");
				if (re.isSuss()) {
					result = "intent";
				}else if("0008".equals(re.getRespCode())){
					result="login";
					errormsg=re.getRespMsg();
				} else {
					result = re.getRespMsg();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String re) {
			if("login".equals(re)){
				MainActivity.instance.relogin(UpdateBankCardActivity.this, errormsg);
			} else if ("intent".equals(re)) {
				MsgUtil.sendToast(UpdateBankCardActivity.this, "right", "修改开户地成功");
				// The label and the card's code are updated locally, so saving the same choice
				// again sends no request.
				textView3.setText(cityTxt);
				bankcard.setOpenBankCityCode(cityCode);
				// In the withdraw flow, this marks the pending payment as having its opening city
				// set, runs the withdraw action again and closes this screen.
				if("withdraw".equals(source)){
					Withdraw2Activity.instance.pay.setIsBindOpenCity("1");
					Withdraw2Activity.instance.runButton();
					finish();
				}
			} else if (!"".equals(re)) {
				MsgUtil.sendToast(UpdateBankCardActivity.this, "error", re);
			}
		}
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, including the first one after onCreate and each return from
		// AddBankCardActivity2, so a changed phone number shows up here.
		new GetDataTask().execute();
		super.onResume();
		MobclickAgent.onResume(this);
	}
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		String errormsg;
		@Override
		protected String doInBackground(Void... params) {
			String result;
			JsonReData re = BankJson.getCard(bankcard.getIdCard());
			if (re.isSuss()) {
				// The card is replaced on the background thread; initData redraws the views from
				// it on the main thread in onPostExecute.
				bankcard = (BankCard) re.getDefaultValue();
				result = "intent";
			}else if("0008".equals(re.getRespCode())){
				result="login";
				errormsg=re.getRespMsg();
			}  else {
				result = re.getRespMsg();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String re) {
			if("login".equals(re)){
				MainActivity.instance.relogin(UpdateBankCardActivity.this, errormsg);
			}else if ( re.equals("intent")) {
				initData();
			} else {
				// Any other result, such as the server's failure message, is shown as an error
				// toast.
				MsgUtil.sendToast(UpdateBankCardActivity.this, "error", re);
			}
		}

	}
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics library can time each visit to this
		// screen.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Cleared with the screen, so the static field keeps no closed screen and its views.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
