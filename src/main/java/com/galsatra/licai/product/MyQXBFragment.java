/*
 * Fragment card that shows a profit rate and a bonus rate. On each resume, GetDataTask loads both
 * via ProductJson.getGalsaTraBaoJiaXi on a pool thread. onPostExecute then fills the views through
 * initData, asks MainActivity.instance to relogin when the response code is "0008", or toasts the
 * message. Views are looked up once in onCreateView, before any resume-triggered task can finish.
 */
package com.galsatra.licai.product;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.main.WebViewActivity;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.MsgUtil;

public class MyQXBFragment extends Fragment {
	private View mView;
	String addProfit,profitRate;
	private ImageView imageView1;
	private TextView annualRate,textView15,textView1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_myqxb, container, false);
		findViewById();
		return mView;
	}

	private void findViewById() {
		imageView1=(ImageView) mView.findViewById(R.id.imageView1);
		annualRate =(TextView) mView.findViewById(R.id.annualRate);
		textView15=(TextView) mView.findViewById(R.id.textView15);
		textView1=(TextView) mView.findViewById(R.id.textView1);
	}

	/**
	 * Runs only after a successful fetch and attaches the image's click listener each time. When
	 * addProfit is null, textView15 and textView1 keep their previous text.
	 */
	private void initData() {
		if(profitRate!=null) {
			annualRate.setText(profitRate);
		}
		if(addProfit!=null) {
			if(addProfit.equals("0") ||addProfit.equals("")) {
				textView15.setText("%");
			}else {
				textView15.setText("+"+addProfit+"%");
			}
			// The label always includes the value, so "0" reads as a 0% bonus while textView15
			// shows a bare "%".
			textView1.setText("特权加息"+ addProfit+"%");
		}
		imageView1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyQXBFragment.this.getActivity(),WebViewActivity.class);
				intent.putExtra("url", "/app/ticket/myHike.html");
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResume() {
		new GetDataTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
		super.onResume();
	}

	private class GetDataTask extends AsyncTask<String, String, String> {
		/**
		 * Carries the relogin message from doInBackground to onPostExecute, because the returned
		 * state is the "login" marker, not the message.
		 */
		String errormsg;
		@Override
		protected String doInBackground(String... params) {
			String state;
			JsonReData re=ProductJson.getGalsaTraBaoJiaXi();
            if(re.isSuss()){
            	profitRate=re.getData("profitRate");
            	addProfit=re.getData("addProfit");
            	state="intent";
            }else{
            	// "0008": session expired, user must log in again
            	if("0008".equals(re.getRespCode())){
            		errormsg=re.getRespMsg();
            		state="login";
            	}else{
            		state=re.getRespMsg();
            	}
            }

			return state;
		}

		@Override
		protected void onPostExecute(String result) {
			if ("login".equals(result)) {
				// Hands the hosting activity and the server message to MainActivity's relogin
				// flow.
				MainActivity.instance.relogin(MyQXBFragment.this.getActivity(), errormsg);
			} else {
				if ("intent".equals(result)) {
					initData();
				} else {
					MsgUtil.sendToast(MyQXBFragment.this.getActivity(), "error", result);
				}
			}
		}
	}
}
