/*
 * Runs the second step of adding a bank card. It receives the BankCard built by step 1, shows its
 * bank name and last four digits, and asks for the phone number the bank has on file. When Next is
 * pressed, the number is stored in the card, which is sent with the same extras to
 * AddBankCardActivity3 before this screen finishes. The title reads 修改银行卡 when type is "update".
 */
package com.galsatra.licai.bankcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.basic.MessageDialog;
import com.galsatra.licai.model.BankCard;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

//添加银行卡
//步骤2
public class AddBankCardActivity2 extends Activity {
	
	ActionBar actionBar;
	TextView et_password3;
	EditText et_password2;
	Button button;
	ButtonTask buttonTask;
	
	String type;
	
	RelativeLayout relativeLayout1;
	ImageView imageView2;
	
	/**
	 * The card from step 1's intent; this step adds the mobile and forwards the same object.
	 */
	BankCard bankcard;
	
	
	public String orderId;
	public String realAmt;
	public String tckAmt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbank2);
		
		bankcard = (BankCard)this.getIntent().getSerializableExtra("bankcard");
		type = this.getIntent().getStringExtra("type");
		
		orderId = this.getIntent().getStringExtra("orderId");
		realAmt = this.getIntent().getStringExtra("realAmt");
		tckAmt = this.getIntent().getStringExtra("tckAmt");
		
		actionBar = new ActionBar(this);
		
		et_password3 = (TextView)this.findViewById(R.id.et_password3);
		et_password2 = (EditText) this.findViewById(R.id.et_password2);
		button = (Button) this.findViewById(R.id.btn_login);
		relativeLayout1 = (RelativeLayout) this.findViewById(R.id.relativeLayout1);
		
		imageView2 = (ImageView) this.findViewById(R.id.imageView2);
		
		initData();
	}
	
	
	private void initData(){
		actionBar.getTitle().setText("添加银行卡");
		
		if("update".equals(type)){
			actionBar.getTitle().setText("修改银行卡");
		}
		
		String bankname = bankcard.getBankName();
		// Example: card number 6222020000001234 shows the bank name followed by "  尾号1234". A
		// number shorter than four characters would throw here, but step 1 rejects anything under
		// 15.
		et_password3.setText(bankname+"  尾号"+bankcard.getCardNo().substring(bankcard.getCardNo().length()-4));
		
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard as step 1: taps while a task is unfinished are ignored, and each run
				// gets a new task.
				if(buttonTask==null||buttonTask.getStatus()==AsyncTask.Status.FINISHED){
					buttonTask = new ButtonTask();
					buttonTask.execute("");
				}
			}
		});
		
		
		imageView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog.Builder builder = new MessageDialog.Builder(AddBankCardActivity2.this);
				builder.setMessage("银行预留手机号码是办理该银行卡填写的手机号码");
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
	    
	}

	private class ButtonTask extends AsyncTask<String, String, String>  {
		
		@Override
		protected String doInBackground(String... params) {
			String mobile =et_password2.getText().toString();
			
			// Only the length is checked; 11 characters or more passes.
			if(mobile.length()<11){
				return "手机号太短了,短了";
			}else{
				// The mobile goes into the card inside the task, before onPostExecute puts the
				// card into the intent.
				bankcard.setMobile(mobile);
				return "intent";
			}
		}

		@Override
		protected void onPostExecute(String re) {
			if("intent".equals(re)){
				Intent intent;
				
				intent=new Intent(AddBankCardActivity2.this,AddBankCardActivity3.class);
				// The whole set of extras goes on to step 3 unchanged.
				intent.putExtra("bankcard", bankcard);
				intent.putExtra("type", type);
				
				intent.putExtra("orderId", orderId);
				intent.putExtra("realAmt", realAmt);
				intent.putExtra("tckAmt", tckAmt);
				intent.putExtra("idproduct", getIntent().getStringExtra("idproduct"));
				intent.putExtra("succ", getIntent().getStringExtra("succ"));
				
				AddBankCardActivity2.this.startActivity(intent);
				// Finishing removes step 2 from the back stack as well.
				AddBankCardActivity2.this.finish();
				
			}else{
				MsgUtil.sendToast(AddBankCardActivity2.this, "error", re);
			}
		}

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
