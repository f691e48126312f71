/*
 * Shows one product's details and its repayment schedule, and links to its investment contract.
 * The product comes either as a serialized MyProduct under "myproduct" or as an id under
 * "idProduct"; GetDataTask loads the detail record, its schedule and the contract text in the
 * background, then initData fills the views. The function button in the action bar is made visible
 * at once, but it gets its click handler only in initData, so taps before a successful load do
 * nothing.
 */
package com.galsatra.licai.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.main.WebViewActivity;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.MyProduct;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class MyProductDetailActivity extends Activity{
	ActionBar actionBar;
	private LinearLayout linearLayout1;
	private TextView annualRate;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView8;
	private TextView textView9;
	private TextView textView10;
	private TextView textView11;
	RelativeLayout relativeLayout1;
	
	MyProduct myproduct;
	/**
	 * Contract text passed to WebViewActivity; it stays empty when the protocol request fails or
	 * is never made.
	 */
	String agreement="";
	String idProduct;
	
	/**
	 * Detail fields keyed by server names such as "loanName", "amt", "profitRate" and
	 * "periodDesc".
	 */
	Map<String, String> mypMap;
	/**
	 * One map per repayment plan node, read for "nodeStatus", "nodeName", "content" and "nodeAmt".
	 */
	List<Map<String, String>> jihualist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productdetail);
		myproduct = (MyProduct)getIntent().getSerializableExtra("myproduct");
		idProduct = getIntent().getStringExtra("idProduct");
		
		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("项目详情");
		actionBar.getFunction().setTextColor(Color.parseColor("#3ab28c"));
		actionBar.getFunction().setVisibility(View.VISIBLE);
		actionBar.getFunction().setText("投资合同");
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		annualRate = (TextView)findViewById(R.id.annualRate);
		textView1 = (TextView)findViewById(R.id.textView1);
		textView2 = (TextView)findViewById(R.id.textView2);
		textView3 = (TextView)findViewById(R.id.textView3);
		textView8 = (TextView)findViewById(R.id.textView8);
		textView9 = (TextView)findViewById(R.id.textView9);
		textView10 = (TextView)findViewById(R.id.textView10);
		textView11 = (TextView)findViewById(R.id.textView11);
		relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
		new GetDataTask().execute();
	}
	/**
	 * Runs only after the detail request succeeded, so mypMap and jihualist are set here.
	 */
	private void initData() {
		actionBar.getFunction().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyProductDetailActivity.this,WebViewActivity.class);
				intent.putExtra("info", agreement);
				startActivity(intent);
			}
		});
		
		annualRate.setText(mypMap.get("loanName"));
		textView3.setText(FormatUtil.formatMoney(mypMap.get("amt")));
		textView2.setText(mypMap.get("crtTime"));
		textView10.setText(mypMap.get("status"));
		// Without an extra rate the base rate takes the percent sign itself; with one, for example
		// profitRate "8" and extraProfitRate "1.5", textView1 shows "8" and textView8 shows
		// "+1.5%".
		if (mypMap.get("extraProfitRate") == null || mypMap.get("extraProfitRate").equals("")) {
			textView1.setText(mypMap.get("profitRate") + "%");
		}else{
			textView1.setText(mypMap.get("profitRate"));
			textView8.setText("+"+mypMap.get("extraProfitRate") + "%");
		}
		
		textView9.setText(mypMap.get("periodDesc"));
		textView11.setText(mypMap.get("returnTypeDesc"));
		
		// Appends one item_repayment row per plan node to linearLayout1, in list order; rows are
		// added, not replaced.
		for (Map<String, String> jihua : jihualist) {
			View convertView = LayoutInflater.from(this).inflate(R.layout.item_repayment, null);
			String nodeStatus = jihua.get("nodeStatus");
			// These locals shadow the activity's fields of the same names, so inside the loop they
			// refer to the row's own views.
			TextView textView1 = (TextView) convertView.findViewById(R.id.textView1);
			TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
			TextView textView3 = (TextView) convertView.findViewById(R.id.textView3);
			ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			// Status "0" gets the weidao icon and muted colours; any other value gets the yidao
			// icon and an orange amount.
			if ("0".equals(nodeStatus)) {
				textView1.setTextColor(getResources().getColor(R.color.textcolor3));
				textView1.setText(jihua.get("nodeName"));
				imageView1.setImageResource(R.drawable.weidao);
				textView3.setTextColor(getResources().getColor(R.color.textcolor2));
			}else{
				textView1.setTextColor(getResources().getColor(R.color.textcolor2));
				textView1.setText(jihua.get("nodeName"));
				imageView1.setImageResource(R.drawable.yidao);
				textView3.setTextColor(getResources().getColor(R.color.orange));
			}
			textView2.setText(jihua.get("content"));
			textView3.setText(jihua.get("nodeAmt"));
			
			linearLayout1.addView(convertView);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	private class GetDataTask extends AsyncTask<String, String, String> {

		String errormsg;
		
		@Override
		protected String doInBackground(String... params) {
			// Stays null when the product-by-id lookup fails, so the contract request is skipped
			// in that case.
			JsonReData rec = null;
			JsonReData re;
			
			// without a product object, load it by the product id from the intent
			if (myproduct == null) {
				 re = ProductJson.getMyProductByProId(idProduct);
				 if (re.isSuss()) {
					 // The contract is looked up by the loan id taken from the detail response,
					 // since no MyProduct object was passed in.
					 rec = ProductJson.getClaimsProtocol(re.getData("idLoan"));
				 }
			
			}else{
				 re = ProductJson.getMyProduct(myproduct.getIdLoan());
				 rec = ProductJson.getClaimsProtocol(myproduct.getIdLoan());
			}
		
		// A failed contract request is ignored here; only the detail response decides the result.
		if (rec != null && rec.isSuss()) {
			agreement = (String) rec.getDefaultValue();
		}
	
			if (re.isSuss()) {
				mypMap = re.getDatas();
				jihualist = (List<Map<String, String>>) re.getDefaultValue();
				
				return "intent";
				
			} else {
				if ("0008".equals(re.getRespCode())) {
					errormsg = re.getRespMsg();
					return "login";
				} else {
					
					return re.getRespMsg();
				}

			}
		}

		@Override
		protected void onPostExecute(String result) {
			if ("login".equals(result)) {
				MainActivity.instance.relogin(MyProductDetailActivity.this, errormsg);

			} else if ("intent".equals(result)) {
				initData();

			} else {
				MsgUtil.sendToast(MyProductDetailActivity.this, "error", result);
			}
		}
	}
	
}
