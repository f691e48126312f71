/*
 * Withdrawal amount screen. It shows the balance passed in the "balance" extra, and on every
 * resume GetDataTask reloads both the balance and the pay-option list into the shared fields
 * balance and payList. The button first requires identity status "1" and otherwise opens name
 * verification. WithdrawTask then validates the amount, creates a withdrawal order through
 * ProductJson.buy and keeps the reply in returnmap. The size of payList decides the next screen:
 * fewer than two options goes to adding a bank card, otherwise the order and list go on to
 * Withdraw2Activity.
 */
package com.galsatra.licai.money;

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
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Pay;
import com.galsatra.licai.user.NameVerifyActivity;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class Withdraw1Activity extends Activity
{
	/**
	 * Static handle to the latest created instance, set at the end of onCreate and not cleared in
	 * this class.
	 */
	public static Withdraw1Activity instance;
	ActionBar actionBar;
	RelativeLayout relativeLayout1;
	TextView textView2;
	EditText et_password2;
	Button btn_login;
	List<Pay> payList;
	WithdrawTask withdrawTask;
	/**
	 * Starts as the intent extra and is overwritten by GetDataTask whenever the balance request
	 * succeeds.
	 */
	String balance="";
	Map<String,String> returnmap;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw1);
		balance=getIntent().getStringExtra("balance");
		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("提现");
		textView2=(TextView)findViewById(R.id.textView2);
		et_password2=(EditText)findViewById(R.id.et_password2);
		btn_login=(Button)findViewById(R.id.btn_login);
		relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
		
		btn_login.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Users whose identity status is not "1" are sent to name verification, and no
				// withdrawal task is started.
				if(!"1".equals(FristActivity.user.getIdentitySt()))
				{
					Intent intent = new Intent(Withdraw1Activity.this,
							NameVerifyActivity.class);
					startActivity(intent);
					MsgUtil.sendToast(Withdraw1Activity.this,"info","为了保障您的账户安全,请先进行实名认证");
				}
				else if(withdrawTask== null
						||withdrawTask.getStatus() == AsyncTask.Status.FINISHED)
					{
						// Only one withdrawal task runs at a time; taps while one is still running
						// are ignored.
						withdrawTask = new WithdrawTask();
						withdrawTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
			}
		});
		textView2.setText(FormatUtil.formatMoney(balance));
		et_password2.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// 小数点后只能两位
				if (s.toString().contains("."))
				{
					// More than two digits after the point are cut back to two: "12.345" has 6−1−2
					// = 3 decimals, so it becomes subSequence(0, 5) = "12.34" with the cursor at
					// the end. setText fires this watcher again, but the shortened text passes
					// every check.
					if (s.length() - 1 - s.toString().indexOf(".") > 2)
					{
						s = s.toString().subSequence(
								0,
								s.toString().indexOf(".") + 2 + 1);
						et_password2.setText(s);
						et_password2.setSelection(s.length());
					}
				}
				// 小数点不能为第一位
				if (s.toString().trim().substring(0).equals("."))
				{
					s = "0" + s;
					et_password2.setText(s);
					et_password2.setSelection(2);
				}
				// 首位为0时，第二位必须是.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1)
				{
					if (!s.toString().substring(1, 2).equals("."))
					{
						et_password2.setText(s.subSequence(0, 1));
						et_password2.setSelection(1);
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		instance = this;
	}
	public void onResume()
	{
		// Balance and pay options are refreshed on every resume, so coming back from verification
		// or card screens shows current data.
		new GetDataTask().execute();
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
	}
	
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class GetDataTask extends AsyncTask<Void, Void, String>
	{
		String errormsg;

		@Override
		protected String doInBackground(Void... params)
		{
			String s;
			// The two requests run one after another. The result marker depends only on the
			// balance reply. A failed pay-option request leaves payList unchanged, and it stays
			// null until the first success, which makes WithdrawTask answer "请稍候".
			JsonReData re = ProductJson.getBalance();
			JsonReData repay = ProductJson.getPayFunction();
			if (repay.isSuss())
			{
				payList = (List<Pay>) repay.getDefaultValue();
			}
			if (re.isSuss())
			{
				balance = (String) re.getDefaultValue();
				s = "intent";
			}
			else if ("0008".equals(re.getRespCode()))
			{
				errormsg = re.getRespMsg();
				s = "login";
			}
			else
			{
				s = re.getRespMsg();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String re)
		{
			if ("login".equals(re))
			{
				MainActivity.instance.relogin(Withdraw1Activity.this, errormsg);
			}
			else if ("intent".equals(re))
			{
				textView2.setText(FormatUtil
						.formatMoney(balance));
			}
			else
				MsgUtil.sendToast(Withdraw1Activity.this, "error", re);
		}
	}
	private class WithdrawTask extends AsyncTask<Void, Void, String>
    {
		String errormsg;
        @Override
        protected String doInBackground(Void... params)
        {          
        	String s;
        	// The amount text is read on the worker thread, and the checks run in order: empty,
        	// below one, then pay options not yet loaded.
        	if("".equals(et_password2.getText().toString()))
        		s="请输入提现金额";
        	else
        	{
        		BigDecimal money=new BigDecimal(et_password2.getText().toString());
        		// compareTo ignores scale, so "1" and "1.00" both pass while "0.99" is rejected.
        		if(money.compareTo(BigDecimal.ONE)<0)
            		s="提现金额不能小于一元";
            	else if(payList==null)
            		s="请稍候";
            	else
            	{
            		// The route is chosen before the order request. On failure s is overwritten
            		// with "login" or the server message, so "addbank" and "oldbank" only come
            		// back once returnmap has been filled.
            		s=payList.size()<2?"addbank":"oldbank";
            		JsonReData re=ProductJson.buy("2", "", money.toPlainString(), "", "","");
            		if(re.isSuss())
            		{
            			returnmap=re.getDatas();
            		}
            		else if ("0008".equals(re.getRespCode()))
        			{
        				errormsg = re.getRespMsg();
        				s = "login";
        			}
        			else
        			{
        				s = re.getRespMsg();
        			}
            	}
        	}
        	return s;
        }
        @Override
        protected void onPostExecute(String re)
        {
        	if ("login".equals(re))
			{
				MainActivity.instance.relogin(Withdraw1Activity.this, errormsg);
			}
        	else if("addbank".equals(re))
        	{
                // The new-card path passes the order fields with type "withdraw" and finishes this
                // screen, while the existing-card path leaves it on the back stack.
                Intent intent=new Intent(Withdraw1Activity.this,AddBankCardActivity1.class);
                intent.putExtra("orderId", returnmap.get("orderId"));
                intent.putExtra("realAmt", returnmap.get("realAmt"));
                intent.putExtra("tckAmt", returnmap.get("tckAmt"));
                intent.putExtra("type", "withdraw");
                startActivity(intent);
                finish();
        	}
        	else if("oldbank".equals(re))
        	{
        		Intent intent = new Intent(Withdraw1Activity.this,
    					Withdraw2Activity.class);
    			Bundle bundle = new Bundle();
    			bundle.putString("orderId", returnmap.get("orderId"));
    			bundle.putString("realAmt", returnmap.get("realAmt"));
    			bundle.putString("tckAmt",returnmap.get("tckAmt"));
    			//    将多张银行卡的数据传过去
    			bundle.putSerializable("payList", (Serializable) payList);
    			//    选择其中的一张显示
    			for (Pay pay : payList)
    			{
    				// Each entry whose flag is "1" overwrites the "pay" extra, so the last flagged
    				// one wins; if none is flagged, the extra is absent.
    				if (pay.getFlag().equals("1"))
    				{
    					bundle.putSerializable("pay", pay);
    				}
    			}
    			intent.putExtras(bundle);
    			startActivity(intent);
        	}
        	else
				MsgUtil.sendToast(Withdraw1Activity.this, "error", re);
        }
    }
	
}
