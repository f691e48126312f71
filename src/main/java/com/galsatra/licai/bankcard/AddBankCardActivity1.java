/*
 * Runs the first step of adding a bank card: the user picks a bank from a list fetched from the
 * server, picks a city in a two-wheel dialog and types the card number. The chosen bank lives in
 * the bank field's tag, and the city in cityCode and cityTxt. When Next is pressed, ButtonTask
 * checks these fields in the background and asks BankJson to validate the card against the bank.
 * On success it builds a BankCard, passes it with the incoming order extras to
 * AddBankCardActivity2 and finishes. On response code 0008 it asks MainActivity to log in again,
 * and any other failure is shown as a toast.
 */
package com.galsatra.licai.bankcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotec.view.wheelcity.AddressData;
import com.renvotec.view.wheelcity.OnWheelChangedListener;
import com.renvotec.view.wheelcity.WheelView;
import com.renvotec.view.wheelcity.adapters.ArrayWheelAdapter;
import com.renvotec.view.wheelview.WheelMain;
import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.basic.MessageDialog;
import com.galsatra.licai.json.BankJson;
import com.galsatra.licai.model.BankCard;
import com.galsatra.licai.model.BankSupport;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

//添加银行卡
//步骤1
public class AddBankCardActivity1 extends Activity {
	
	ActionBar actionBar;
	TextView nameEditText;
	TextView bankEditText;
	TextView cityEditText;
	EditText bankcardEditText;
	Button button;
	
	String type;//操作方式
	
	//如果是投资时添加银行卡，将以下这些数据带回去
	public String orderId;
	public String realAmt;
	public String tckAmt;
	
	ImageView imageView1;
	RelativeLayout relativeLayout1;
	ListView selectbank;
	
	WheelMain wheelMain;
	/**
	 * Defaults used if the city dialog is saved without turning either wheel. Only saving the
	 * dialog overwrites these values, with the place its wheels were turned to (wheelTxt and
	 * wheelCode), so a cancelled choice is dropped.
	 */
	private String cityTxt = "北京市,市区";
	private String cityCode  = "1101";
	private String wheelTxt;
	private String wheelCode;
	
	/**
	 * Holds the last validation task so the Next button can tell whether one is still running.
	 */
	ButtonTask buttonTask;
	
	/**
	 * Position of the chosen bank in banksupports, and the only row whose check mark getView
	 * shows. It starts at 0, so the first row is marked before any choice is made.
	 */
	int selected = 0;
	
	SelectBankAdapter adapter;
	
	List<BankSupport> resups;//返回的支持的银行
	/**
	 * Rows behind the bank list, filled from resups when GetDataTask succeeds. getView and the
	 * item click handler read them by position.
	 */
	List<BankSupport> banksupports = new ArrayList<BankSupport>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbank1);
		
		// Not read in this step, only forwarded to step 2.
		type = this.getIntent().getStringExtra("type");
		
		// orderId and tckAmt are only forwarded; realAmt also takes part in the single-payment
		// limit check in ButtonTask.
		orderId = this.getIntent().getStringExtra("orderId");
		realAmt = this.getIntent().getStringExtra("realAmt");
		tckAmt = this.getIntent().getStringExtra("tckAmt");
		
		actionBar = new ActionBar(this);

		nameEditText = (TextView) this.findViewById(R.id.nameEditText);
		bankEditText = (TextView) this.findViewById(R.id.bankEditText);
		cityEditText = (TextView) this.findViewById(R.id.cityEditText);
		bankcardEditText = (EditText) this.findViewById(R.id.bankcardEditText);
		button=(Button) this.findViewById(R.id.btn_login);
		imageView1=(ImageView)this.findViewById(R.id.imageView1);
		
		relativeLayout1=(RelativeLayout)this.findViewById(R.id.relativeLayout1);
		
		selectbank = (ListView)this.findViewById(R.id.selectbank);
		
		initData();
		
	}

	
	private void initData(){
		actionBar.getTitle().setText("添加银行卡");
		
		nameEditText.setText(FristActivity.user.getName());
		bankcardEditText.addTextChangedListener(new MyWatcher(bankcardEditText));
		
		//下一步
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task starts only when none exists or the last one is FINISHED, so taps
				// during a pending request do nothing. A fresh instance is needed because an
				// AsyncTask can run only once.
				if(buttonTask==null||buttonTask.getStatus()==AsyncTask.Status.FINISHED){
					buttonTask = new ButtonTask();
					buttonTask.execute("");
				}
			}
		});
		
		//选择银行
		bankEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list overlays the form and is hidden again by picking a row, the action bar
				// back button or the back key.
				selectbank.setVisibility(View.VISIBLE);
			}
		});
		
		//选择城市
		cityEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset on each opening so that a place turned to in a cancelled dialog is not
				// saved by a later one.
				wheelTxt = cityTxt;
				wheelCode = cityCode;
				View view=dialogm();
				MyAlertDialog dialog=new MyAlertDialog(AddBankCardActivity1.this)
						.builder().setTitle("选择开户地").setView(view)
						.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {}
						});
				dialog.setPositiveButton("保存", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cityTxt = wheelTxt;
						cityCode = wheelCode;
						cityEditText.setText(cityTxt);
					}
				});
				dialog.show();
			}
		});
		
		adapter = new SelectBankAdapter();
		
		selectbank.setAdapter(adapter);
		
		selectbank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//选择银行
				bankEditText.setText(banksupports.get(position).getBankName());
				// The tag carries the chosen BankSupport, which ButtonTask reads for the null
				// check, the bank id and the single-payment limit.
				bankEditText.setTag(banksupports.get(position));
				selectbank.setVisibility(View.INVISIBLE);
				
				// Redrawing moves the check mark to the newly picked row.
				selected = position;
				adapter.notifyDataSetChanged();
			}
		});
		

		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog.Builder builder = new MessageDialog.Builder(AddBankCardActivity1.this);
				builder.setMessage("为了保障您的账户资金安全,该银行卡持卡人信息须与实名认证信息一致");
				builder.setTitle("提示");

				builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
				builder.create().show();
			}
		});
		
		actionBar.getBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors onKeyDown: the first back press only closes an open bank list.
				if(selectbank.getVisibility()==View.VISIBLE){
					selectbank.setVisibility(View.INVISIBLE);
				}else{
					finish();
				}
			}
		});
		
		//需要联网获取支持银行卡列表
		GetDataTask getDataTask = new GetDataTask();
		// Runs once per onCreate; if it fails, the bank list stays empty.
		getDataTask.execute();
		
	}
	
	/**
	 * 城市选择
	 * @return
	 */
	private View dialogm(){
		// Builds the province and city wheels, which write the place they are turned to into
		// wheelTxt and wheelCode for the dialog's save button.
		View view=LayoutInflater.from(this).inflate(R.layout.wheelcity_cities_layout,null);
		
		final WheelView country = (WheelView) view.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(2);
		// The province index also selects the row of CITIES and C_ID, so the three arrays must
		// stay aligned.
		country.setViewAdapter(new ArrayWheelAdapter<String>(this, AddressData.PROVINCES));
		
		final String[][] cities = AddressData.CITIES; //所有cities
		final WheelView city = (WheelView) view.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(0);
		// Starts with the first province's cities, to go with the province wheel's first entry.
		city.setViewAdapter(new ArrayWheelAdapter<String>(this, cities[0]));
		city.setCurrentItem(0);

		country.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The city wheel is reset to index 0 first. Otherwise the old city index could run
				// past the end of the new province's city array when wheelTxt and wheelCode are
				// built.
				updateCities(city, cities, newValue);
				wheelTxt=AddressData.PROVINCES[country.getCurrentItem()]+","+AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
				wheelCode = String.valueOf(AddressData.C_ID[country.getCurrentItem()][city.getCurrentItem()]);
			}
		});

		city.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Text has the form "province,city", like the default "北京市,市区", and the code is
				// the C_ID entry at the same two indices. Example: indices (2, 0) give
				// PROVINCES[2] + "," + CITIES[2][0] and C_ID[2][0] as a string.
				wheelTxt=AddressData.PROVINCES[country.getCurrentItem()]+","+AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
				wheelCode = String.valueOf(AddressData.C_ID[country.getCurrentItem()][city.getCurrentItem()]);
			}
		});
		
		return view;
	}
	
	/**
	 * 更新市
	 * @param city
	 * @param cities
	 * @param index
	 */
	private void updateCities(WheelView city, String cities[][], int index) {
		// Fills the city wheel with the province's cities through a fresh adapter at text size 18.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 ) {     //按下返回键时先收起银行列表
		   if(selectbank.getVisibility()==View.VISIBLE){
			   selectbank.setVisibility(View.INVISIBLE);
			   // Consuming the key keeps the activity open; otherwise the default handling
			   // finishes it.
			   return true;
		   }
		  }
		    return super.onKeyDown(keyCode, event);

		 }


	/**
	 * Returns a result code: "intent" to go to step 2, "login" when the server answers 0008, or
	 * otherwise a message to show as a toast.
	 */
	private class ButtonTask extends AsyncTask<String, String, String>  {
		
		String errormsg;
		
		@Override
		protected String doInBackground(String... params) {
			// Spaces are removed before the checks and the server call, and onPostExecute removes
			// them the same way for the BankCard.
			String bankcardNostr = bankcardEditText.getText().toString().replaceAll(" ","");
			
			BankSupport bankSupport = (BankSupport)bankEditText.getTag();
			
			// The checks run in this order, and the message of the first one that fails is
			// returned.
			if(bankSupport==null){
				return "请选择银行卡";
			}
			if(cityCode == null||"".equals(cityCode)){
				return "请选择开户地";
			}
			
			if("".equals(cityEditText.getText())){
				return "请选择开户地";
			}
			
			if(bankcardNostr.equals("")){
				return "请输入银行卡号";
			}
			// Example: "6222 0200 0000" has 12 digits once the spaces are removed, so it is
			// rejected.
			if(bankcardNostr.length()<15){
				return "银行卡号太短";
			}
			
			String bankId = bankSupport.getBankId();
			Float oneLimitAmt = Float.valueOf(bankSupport.getOneLimitAmt());
			
			// Applies only when a payment amount came in with the intent. With a limit of 50000, a
			// realAmt of 60000 fails, while 50000 passes because the test is strictly less than.
			if(realAmt!=null&&!realAmt.equals("")){
				if(oneLimitAmt<Float.valueOf(realAmt)){
					return "支付金额大于该银行单笔最大限额";
				}
			}
			
			//验证银行卡号，获取银行卡信息
			JsonReData re = BankJson.cardBinValidation(bankcardNostr,bankId);
			// On failure, code 0008 keeps the server's message for the relogin prompt, and any
			// other code shows that message directly.
			if(re.isSuss()){
				return "intent";
			}else{
				
				if("0008".equals(re.getRespCode())){
					errormsg = re.getRespMsg();
					return "login";
				}else{
					return re.getRespMsg();
				}
				
			}
				
		}

		@Override
		protected void onPostExecute(String re) {
			if("login".equals(re)){
				// The relogin prompt receives the server's message saved in doInBackground.
				MainActivity.instance.relogin(AddBankCardActivity1.this, errormsg);
			}else if("intent".equals(re)){
				
				Intent intent=new Intent(AddBankCardActivity1.this,AddBankCardActivity2.class);
				// The name comes from the shown text and the id from the tag, so both reflect the
				// last bank picked from the list.
				BankCard bankcard = new BankCard();
				bankcard.setBankName(bankEditText.getText().toString());
				bankcard.setBankId(((BankSupport)bankEditText.getTag()).getBankId());
				bankcard.setOpenBankCityCode(cityCode);
				bankcard.setCardNo(bankcardEditText.getText().toString().replaceAll(" ", ""));
				
				// Step 2 reads this back with getSerializableExtra.
				intent.putExtra("bankcard", bankcard);
				intent.putExtra("type", type);
				
				intent.putExtra("orderId", orderId);
				intent.putExtra("realAmt", realAmt);
				intent.putExtra("tckAmt", tckAmt);
				// idproduct and succ are copied from this activity's own intent without being read
				// here.
				intent.putExtra("idproduct", getIntent().getStringExtra("idproduct"));
				intent.putExtra("succ", getIntent().getStringExtra("succ"));
				
				AddBankCardActivity1.this.startActivity(intent);
				// Finishing removes step 1 from the back stack, so going back from step 2 skips
				// it.
				AddBankCardActivity1.this.finish();
			}else{
				MsgUtil.sendToast(AddBankCardActivity1.this, "error", re);
			}
		}

	}
	
	
	/**
	 * Fetches the supported banks. A result of "intent" means resups now holds the list; anything
	 * else is the server's message.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String>  {
		@Override
		protected String doInBackground(Void... params) {
			JsonReData re = BankJson.getBankSupportList();
			if(re.isSuss()){
				resups = (List<BankSupport>)re.getDefaultValue();
				return "intent";
			}else{
				return re.getRespMsg();
			}
				
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equals("intent")){//获取数据成功
				// Appends rather than replaces the existing rows.
				adapter.addAll(resups);
			}
		}

	}
	
	
	/**
	 * Shows each bank's name, single and daily limit text and logo, with a check mark on the
	 * selected row.
	 */
	class SelectBankAdapter extends BaseAdapter{

		public SelectBankAdapter(){
		}
		
		public void addAll(List<BankSupport> list){
			if(resups!=null){  
				banksupports.addAll(list);
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {
			return banksupports.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LineHolder bankcardHolder;
	        // Rows are recycled: a new row inflates item_selectbank and keeps its views in a
	        // LineHolder tag, and a reused row gets that holder back. Every view below must
	        // therefore be set on each call.
	        if (convertView == null) {
	        	bankcardHolder = new LineHolder();
	        	convertView = LayoutInflater.from(AddBankCardActivity1.this).inflate(R.layout.item_selectbank, null);
	        	
	        	bankcardHolder.image1 = (ImageView)convertView.findViewById(R.id.image1);
	        	bankcardHolder.imageView4 = (ImageView)convertView.findViewById(R.id.imageView4);
	        	bankcardHolder.textView1 = (TextView)convertView.findViewById(R.id.textView1);
	        	bankcardHolder.textView2 = (TextView)convertView.findViewById(R.id.textView2);
	        	bankcardHolder.textView3 = (TextView)convertView.findViewById(R.id.textView3);
	        	
	            convertView.setTag(bankcardHolder);
	        } else {
	        	bankcardHolder = (LineHolder) convertView.getTag();
	        }
	        
	        BankSupport bank = banksupports.get(position);
	        
	        if(selected==position){
	        	bankcardHolder.image1.setVisibility(View.VISIBLE);
	        }else{
	        	bankcardHolder.image1.setVisibility(View.INVISIBLE);
	        }
	        bankcardHolder.textView1.setText(bank.getBankName());
	        // The limits are shown from the server's description strings, not formatted here.
	        bankcardHolder.textView2.setText("单笔" +bank.getOneLimitAmtDesc());
	        bankcardHolder.textView3.setText("单日" +bank.getDailyLimitAmtDesc());
	        
	        try {
				// The bank logo is looked up by reflection: bank id "XYZ" maps to R.drawable.xyz.
				// If no such drawable exists, the exception is logged and the row shows no icon,
				// not the one a recycled row had.
				Class aclass = Class.forName("com.galsatra.licai.R$drawable");
				Field field = aclass.getField(bank.getBankId().toLowerCase());
				// For a static field the argument of getInt is ignored.
				int drawableId = field.getInt(field);
				bankcardHolder.imageView4.setBackgroundResource(drawableId);
			} catch (Exception e) {
				e.printStackTrace();
				bankcardHolder.imageView4.setBackgroundResource(0);
			}
			return convertView;
		}
	}
	
    /**
     * Cached child views of one bank row.
     */
    class LineHolder { 
    	public ImageView image1;
    	public ImageView imageView4;
    	public TextView textView1;
    	public TextView textView2;
    	public TextView textView3;
    } 
    
	public void onResume() {
		super.onResume();
		// Umeng analytics page tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
