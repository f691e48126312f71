/*
 * Shows an account summary of last profit, balance, invested amount and total profit, reloaded
 * every time the fragment resumes. The number view and three areas open MyQXBOrderActivity with a
 * "type" extra: "P" from the number view and relativeLayout4, "I" from relativeLayout3, and ""
 * from relativeLayout2. GetDataTask stores the server values in the fragment's fields and initData
 * copies them into the text views.
 */
package com.galsatra.licai.product;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.R;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.MsgUtil;

public class MyQXB2Fragment extends Fragment {
	private View mView;
	private TextView annualRate;
	private TextView textView3;
	private TextView textView5;
	private TextView textView7;
	RelativeLayout relativeLayout2;
	RelativeLayout relativeLayout3;
	RelativeLayout relativeLayout4;

	String lastProfit;
	String acctAmt;
	String totalProfit;
	String investAmt;
	String expectProfit;
	String privilegeAmt;
	String profitRate;
	String addProfit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_myqxb2, container, false);
		findViewById();
		return mView;
	}
	
	

	/**
	 * Needs mView, so it runs only after the layout is inflated in onCreateView.
	 */
	private void findViewById() {
		annualRate = (TextView) mView.findViewById(R.id.annualRate);
		textView3 = (TextView) mView.findViewById(R.id.textView3);
		textView5 = (TextView) mView.findViewById(R.id.textView5);
		textView7 = (TextView) mView.findViewById(R.id.textView7);
		
		relativeLayout2 = (RelativeLayout) mView.findViewById(R.id.relativeLayout2);
		relativeLayout3 = (RelativeLayout) mView.findViewById(R.id.relativeLayout3);
		relativeLayout4 = (RelativeLayout) mView.findViewById(R.id.relativeLayout4);



		annualRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MyQXBOrderActivity.class);
				intent.putExtra("type", "P");
				startActivity(intent);
			}
		});
		relativeLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MyQXBOrderActivity.class);
				intent.putExtra("type", "");
				startActivity(intent);
			}
		});
		relativeLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MyQXBOrderActivity.class);
				intent.putExtra("type", "I");
				startActivity(intent);
				
			}
		});
		relativeLayout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MyQXBOrderActivity.class);
				intent.putExtra("type", "P");
				startActivity(intent);
			}
		});
		

	}

	/**
	 * A null lastProfit keeps whatever annualRate already shows; the other three views are set
	 * even when their value is null.
	 */
	private void initData() {
		if (lastProfit != null) {
			annualRate.setText(lastProfit);
		}
		textView3.setText(acctAmt);
		
		textView5.setText(investAmt);
		textView7.setText(totalProfit);
	}

	@Override
	public void onResume() {

		// Runs on the thread pool rather than the default serial executor, so this reload does not
		// wait behind other AsyncTasks.
		new GetDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		super.onResume();
	}
	private class GetDataTask extends AsyncTask<String, String, String> {

		/**
		 * Returns "intent" on success, otherwise the server's message to be shown as a toast; no
		 * relogin path is taken here.
		 */
		@Override
		protected String doInBackground(String... params) {
			JsonReData re = ProductJson.getMyGalsaTraBao();
			if (re.isSuss()) {
				lastProfit = re.getData("lastProfit");
				acctAmt = re.getData("acctAmt");
				totalProfit = re.getData("totalProfit");
				investAmt = re.getData("investAmt");

				return "intent";
			} else {
				return re.getRespMsg();
			}
		}
		@Override
		protected void onPostExecute(String result) {
			// The page was left while loading: there is nothing to show the result on.
			if (getActivity() == null) {
				return;
			}
			if ("intent".equals(result)) {
				initData();
			} else {
				MsgUtil.sendToast(getActivity(), "error", result);
			}
		}
	}
}
