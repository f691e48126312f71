/*
 * Loads the user's asset summary once when the screen is created. It shows the total and three
 * component amounts as formatted text, and also as a ring chart whose colored segments are
 * separated by gaps in the background color. A failure other than an expired session leaves the
 * screen unfilled.
 */
package com.galsatra.licai.money;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.MainJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.util.FormatUtil;
import com.renretor.widgets.FitChart;
import com.renretor.widgets.FitChartValue;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class MoneyDetailActivity extends Activity {
	ActionBar actionBar;
	TextView textView2;
	TextView textView6;
	TextView textView7;
	TextView textView8;
	
	FitChart fitChart;

	Map<String, String> money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moneydetail);
		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("资产明细");
		
		textView2 = (TextView) findViewById(R.id.textView2);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView7 = (TextView) findViewById(R.id.textView7);
		textView8 = (TextView) findViewById(R.id.textView8);
		fitChart = (FitChart) findViewById(R.id.pie_chart);
		// One request per creation; returning to the screen does not reload the figures.
		new GetDataTask().execute();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library records how long this page stays in the
		// foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 资产信息请求
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		String errormsg;

		@Override
		protected String doInBackground(Void... params) {
			JsonReData re = MainJson.getMyMoney();
			// On success the response map is stored. Failures other than 0008 fall through to "",
			// leaving money null, so onPostExecute draws nothing.
			if (re.isSuss()) {
				money =re.getDatas();
			} else if ("0008".equals(re.getRespCode())) {
				errormsg = re.getRespMsg();
				return "login";
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if ("login".equals(result)) {
				MainActivity.instance.relogin(MoneyDetailActivity.this, errormsg);
			} else {
				// 显示数据
				if (money != null) {
					textView2.setText(FormatUtil.formatMoney(money.get("totalAsset")));
					textView6.setText(FormatUtil.formatMoney(money.get("banlance")));
					textView7.setText(FormatUtil.formatMoney(money.get("qxPayAmount")));
					textView8.setText(FormatUtil.formatMoney(money.get("bondAmount")));
					Float totalmoney = Float.valueOf(money.get("totalAsset"));
					Float wuliu = Float.valueOf(money.get("banlance"));
					Float qxiang = Float.valueOf(money.get("qxPayAmount"));
					Float renquan = Float.valueOf(money.get("bondAmount"));
					// 各扇区之间的间隔
					Float jiange = totalmoney / 354f *2f;
					fitChart.setMinValue(0f);
					final Resources resources = getResources();
					final Collection<FitChartValue> values = new ArrayList<FitChartValue>();
					// The gap before the balance segment appears only when the balance is nonzero
					// and at least one other segment is nonzero too.
					if((wuliu.floatValue()!=0f&&renquan.floatValue()!=0f)||(wuliu.floatValue()!=0f&&qxiang.floatValue()!=0f)){
						values.add(new FitChartValue(jiange, resources.getColor(R.color.background)));
					}
					values.add(new FitChartValue(wuliu, resources.getColor(R.color.orange)));
					if(qxiang.floatValue()!=0){
						values.add(new FitChartValue(jiange, resources.getColor(R.color.background)));
					}
					values.add(new FitChartValue(qxiang, resources.getColor(R.color.green)));
					if(renquan.floatValue()!=0f){
						values.add(new FitChartValue(jiange, resources.getColor(R.color.background)));
					}
					values.add(new FitChartValue(renquan, resources.getColor(R.color.skyblue)));
					// The maximum is the sum of all segments plus gaps, so together they fill the
					// ring. For example, balance 100, bond 254 and total 354 give gaps of 2 and 2,
					// and a maximum of 2+100+0+2+254 = 358.
					Float zhandiao = 0f;
					for(FitChartValue fit:values){
						zhandiao = zhandiao+fit.getValue();
					}
					fitChart.setMaxValue(zhandiao);
					fitChart.setValues(values);
				}
				super.onPostExecute(result);
			}
		}
	}
}
