/*
 * Screen that picks which pay option receives the withdrawal for an order created earlier. From
 * the intent it takes the order id, the real and ticket amounts and the pay-option list, and
 * initData shows the selected option: pay type "1" as account balance, anything else as a bank
 * with its logo and name. Tapping the option row opens ChoosePayActivity as a popup, and the
 * public pay, payList, setPay and static instance let other code change the selection. The button
 * asks for a missing selection, requires the card's opening city, or opens JYPwdActivity with the
 * order parameters.
 */
package com.galsatra.licai.money;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.bankcard.UpdateBankCardActivity;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.basic.MessageDialog;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.BankCard;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Pay;
import com.galsatra.licai.util.BankUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Withdraw2Activity extends Activity
{
	public static Withdraw2Activity instance;
	ActionBar actionBar;
	public RelativeLayout relativeLayout1;
	RelativeLayout relativeLayout2;
	ImageView imageView2;
	Button btn_login;
	public Pay pay;
	TextView textView1;
	TextView textView2;
	/**
	 * Replaced by the intent extra in onCreate and by every successful GetDataTask.
	 */
	public List<Pay> payList = new ArrayList<Pay>();
	private String orderId;
	private String realAmt;
	private String tckAmt;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw2);
		
		orderId=getIntent().getStringExtra("orderId");
		realAmt=getIntent().getStringExtra("realAmt");
		tckAmt=getIntent().getStringExtra("tckAmt");
		payList = (List<Pay>) getIntent().getSerializableExtra("payList");
		
		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("提现");
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		btn_login = (Button)findViewById(R.id.btn_login);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2=(TextView) findViewById(R.id.textView2);
		relativeLayout2.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ChoosePayActivity choose = new ChoosePayActivity(Withdraw2Activity.this, "withdraw",orderId,realAmt,tckAmt,"","");
				// The leading zeros make this literal octal, but its value is 0, a fully
				// transparent color.
				ColorDrawable cd = new ColorDrawable(0000000000);
				choose.setBackgroundDrawable(cd);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// 当弹出Popupwindow时，背景变半透明
				lp.alpha = 0.5f;
				// Setting alpha 0.5 on the activity window dims the screen behind the popup shown
				// at the bottom.
				getWindow().setAttributes(lp);
				choose.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
						0, 0);
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				runButton();
			}
		});
		initData();
		instance=this;
	}
    public void initData()
    {
    	// With a null list nothing is shown or changed.
    	if(payList!=null)
    	{
	    	// The last entry with flag "1" becomes the selection. If none is flagged, this.pay
	    	// keeps any earlier value, so a choice made through setPay survives a refresh only
	    	// when the new list has no flagged entry.
	    	for(Pay pay:payList)
			{
				if(pay.getFlag().equals("1"))
					this.pay=pay;
			}
			if(this.pay!=null)
			{
				// Here pay is the field, since the loop variable is out of scope.
				textView2.setText(pay.getPayValue());
				if("1".equals(pay.getPayType()))
				{
					imageView2.setImageBitmap(null);
					textView1.setText("账户余额");
				}
				else
				{
					String imgurl = "assets://bankimg/"+pay.getBankId().toUpperCase()+".png";
					MainActivity.instance.imageLoader.displayImage(imgurl, imageView2, MainActivity.instance.options);
					textView1.setText(BankUtil.getBankName(pay.getBankId()));
				}
			}
			else
			{
				textView2.setText("请选择一张银行卡");
			}
    	}
    }
	public Pay getPay()
	{
		return pay;
	}
	public void setPay(Pay pay)
	{
		this.pay = pay;
	}
	public void onResume()
	{
		// Reloading on resume means a card changed on another screen is read again before the next
		// tap.
		new GetDataTask().execute();
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
	}
	@Override
	public void finish()
	{
		// Clearing the static handle on finish keeps other code from reaching a closed instance
		// through it.
		instance = null;
		super.finish();
	}
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void runButton()
	{
		// The checks run in order: no selection, then a card whose isBindOpenCity is "0", then the
		// password popup.
		if(pay==null)
			MsgUtil.sendToast(this, "info", "请选择提现到哪张银行卡");
		else if(pay.getIsBindOpenCity().equals("0"))//未补充开户地
		{
			MessageDialog.Builder builder = new MessageDialog.Builder(this);
			builder.setMessage("请先补充银行卡开户地，再完成提现");
			builder.setTitle("提示");
			builder.setPositiveButton("去补充", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(Withdraw2Activity.this,
							UpdateBankCardActivity.class);
					BankCard bankcard=new BankCard();
					// The update screen gets a BankCard that carries only the selected card's id,
					// plus source "withdraw".
					bankcard.setIdCard(pay.getBankcardId());
					intent.putExtra("bankcard", bankcard);
					intent.putExtra("source", "withdraw");
					startActivity(intent);
					
					dialog.dismiss();
				}
			});
			
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		else
		{
			Map<String,String> params=new HashMap<String,String>();
			params.put("type", "withdraw");
			params.put("orderId", orderId);
			params.put("realAmt", realAmt);
			params.put("tckAmt", tckAmt);
			params.put("idcard", pay.getBankcardId());
			params.put("source", "self");
			// The card text is the bank name, two spaces, then the pay value in parentheses.
			params.put("bankinfo", BankUtil.getBankName(pay.getBankId())+"  ("+pay.getPayValue()+")");
			JYPwdActivity jypwd=new JYPwdActivity(this, params);
			
				ColorDrawable cd = new ColorDrawable(0000000000);
				jypwd.setBackgroundDrawable(cd);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// 当弹出Popupwindow时，背景变半透明
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
				jypwd.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
						0, 0);
		}
		
	}
	private class GetDataTask extends AsyncTask<Void, Void, String>
	{
		String errormsg;
		@Override
		protected String doInBackground(Void... params)
		{
			String s;
			JsonReData repay = ProductJson.getPayFunction();
			if (repay.isSuss())
			{
				// A successful reply replaces payList entirely, and initData in onPostExecute then
				// re-picks the flagged entry.
				payList = (List<Pay>) repay.getDefaultValue();
				s= "intent";
			}
			else if ("0008".equals(repay.getRespCode()))
			{
				errormsg = repay.getRespMsg();
				s = "login";
			}
			else
			{
				s = repay.getRespMsg();
			}
			return s;
		}
		@Override
		protected void onPostExecute(String re)
		{
			if ("login".equals(re))
			{
				MainActivity.instance.relogin(Withdraw2Activity.this, errormsg);
			}
			else if ("intent".equals(re))
			{
				initData();
			}
			else
				MsgUtil.sendToast(Withdraw2Activity.this, "error", re);
		}
	}
}
