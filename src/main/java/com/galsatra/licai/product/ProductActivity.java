/*
 * Shows one product's details on a two-page vertical pager: a page of figures and a WebView page.
 * The product arrives as the "product" intent extra. GetDataTask fetches it again by id and
 * replaces the field, then on the UI thread first reruns initData to refill the figures and
 * afterwards loads the product's web page. The buy button sends the user to buying, name
 * verification or login, depending on login and identity state. initData reads only the product
 * field, so it can run both before and after the fetch.
 */
package com.galsatra.licai.product;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.basic.MessageDialog;
import com.galsatra.licai.basic.SpringProgressView;
import com.galsatra.licai.basic.verticalviewpager.PagerAdapter;
import com.galsatra.licai.basic.verticalviewpager.VerticalViewPager;
import com.galsatra.licai.json.JsonUtil;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.main.WebViewActivity;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Product;
import com.galsatra.licai.user.LoginActivity;
import com.galsatra.licai.user.NameVerifyActivity;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ProductActivity extends Activity {
	ActionBar actionBar;
	VerticalViewPager viewPager;
	List<View> viewPageList;
	WebView web;
	/**
	 * Replaced by the fetched product on success, so the buy button and the info dialog use the
	 * newest copy.
	 */
	Product product;
	private TextView productname, textView2, textView4, textView5, textView6,
			textView9, textView16, textView17, textView11, text18, textView19,
			textView20;
	private ImageView imageView2, imageView4;
	private SpringProgressView progressBar1;
	Button btn_noname;
	/**
	 * Limits the progress animation to the first initData call, so the refill after the fetch does
	 * not replay it.
	 */
	boolean frist = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		product = (Product) getIntent().getSerializableExtra("product");
		actionBar = new ActionBar(this);
		viewPager = (VerticalViewPager) findViewById(R.id.viewpager);
		btn_noname = (Button) findViewById(R.id.btn_noname);

		actionBar.getTitle().setText("查看详情");

		btn_noname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user who is not logged in goes to login. A logged-in user with identity status
				// "1" goes to buying with the current product; any other status goes to name
				// verification with a toast.
				if (FristActivity.userstate) {
					if (FristActivity.user.getIdentitySt().equals("1")) {
						Intent intent = new Intent(ProductActivity.this,
								BuyProductActivity.class);
						intent.putExtra("product", product);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ProductActivity.this,
								NameVerifyActivity.class);
						startActivity(intent);
						MsgUtil.sendToast(ProductActivity.this, "info",
								"为了保障您的账户安全,请先进行实名认证.");
					}
				} else {
					Intent intent = new Intent(ProductActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		viewPageList = new ArrayList<View>();
		View cell_top = getLayoutInflater().inflate(
				R.layout.fragment_product1, null);
		viewPageList.add(cell_top);

		View cell_bottom = getLayoutInflater().inflate(R.layout.webview_product,
				null);
		viewPageList.add(cell_bottom);
		web = (WebView) cell_bottom.findViewById(R.id.web_content);
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);

		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// The web page stays blank until GetDataTask's second progress step loads the product's
		// URL.
		web.loadData("", "text/html", "UTF-8");

		viewPager.setAdapter(new MyPagerAdapter());

		productname = (TextView) cell_top.findViewById(R.id.productname);
		textView2 = (TextView) cell_top.findViewById(R.id.textView2);

		textView4 = (TextView) cell_top.findViewById(R.id.textView4);
		textView5 = (TextView) cell_top.findViewById(R.id.textView5);
		textView6 = (TextView) cell_top.findViewById(R.id.textView6);
		textView9 = (TextView) cell_top.findViewById(R.id.textView9);
		textView17 = (TextView) cell_top.findViewById(R.id.textView17);
		textView16 = (TextView) cell_top.findViewById(R.id.textView16);
		textView11 = (TextView) cell_top.findViewById(R.id.textView11);
		text18 = (TextView) cell_top.findViewById(R.id.text18);
		textView19 = (TextView) cell_top.findViewById(R.id.textView19);
		textView20 = (TextView) cell_top.findViewById(R.id.textView20);
		imageView2 = (ImageView) cell_top.findViewById(R.id.imageView2);
		imageView4 = (ImageView) cell_top.findViewById(R.id.imageView4);
		progressBar1 = (SpringProgressView) cell_top
				.findViewById(R.id.progressBar1);
		// The fields are filled first from the product passed in the intent, then again after
		// GetDataTask fetches the current product. Web links (qxapp://productdetail) pass a
		// product that carries only its id, so it waits for the fetch.
		if (product.getProdName() != null) {
			initData();
		}

		new GetDataTask().execute();

	}

	private void initData() {
		productname.setText(product.getProdName());
		textView2.setText(product.getAnnualRate());
		textView5.setText("%");
		// An extra rate of "1.5", for example, shows "+1.5%" beside the rate; "0" or an empty
		// string leaves a bare "%".
		if (!product.getExtraRate().equals("0")
				&& !product.getExtraRate().equals(""))
			textView5.setText("+" + product.getExtraRate() + "%");
		textView4.setText(product.getPeriod());
		textView6.setText(product.getPeriodDesc());
		// A progress of "0.5" becomes 50; the cast truncates, and "1" gives 100, which marks the
		// product as full below.
		int progress = (int) (Float.valueOf(product.getProgress()) * 100);
		if (frist) {
			frist = false;
			ObjectAnimator
					.ofFloat(progressBar1, "currentCount", 0,
							progress).setDuration(1500).start();
		}
		textView9.setText(FormatUtil.formatMoney1(product.getRemainAmt()));
		textView17.setText(product.getReturnType());
		if (progress == 100) {
			// The button is only ever disabled here, never re-enabled, so a later refill with
			// lower progress leaves it disabled.
			btn_noname.setEnabled(false);
			btn_noname.setText("已满额");
		}
		if (product.getProdInvAmt() != null) {
			// The amount is scaled down by 10000 before formatting; "250000", for example, becomes
			// 25.0.
			Double jine = Double.valueOf(product.getProdInvAmt()) / 10000;
			textView19.setText(FormatUtil.formatMoney1(jine));
		}
		MainActivity.instance.imageLoader.displayImage(product.getReturnCashIconUrl(), imageView2, MainActivity.instance.options);
		textView11.setText(product.getReturnCashRule());
		textView16.setText(product.getMinAmt());
		textView20.setText("元起投，数额须为" + product.getMinAmt() + "的整数倍");

		imageView4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail text is read at click time, so it reflects the product as last
				// replaced.
				String info=product.getReturnTypeDetail();
				MessageDialog.Builder builder = new MessageDialog.Builder(
						ProductActivity.this);
				builder.setMessage(info);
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

		text18.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductActivity.this,
						WebViewActivity.class);
				// Passes a relative path under the "url" extra for WebViewActivity to open.
				intent.putExtra("url", "/app/protect.html");
				startActivity(intent);
			}
		});
	}

	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return viewPageList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// With two pages the modulo leaves positions 0 and 1 unchanged.
			container.removeView(viewPageList.get(position
					% viewPageList.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewPageList.get(position % viewPageList.size()));
			// The returned object is the page View itself, which isViewFromObject matches by
			// identity.
			return viewPageList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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

	private class GetDataTask extends AsyncTask<Void, String, String> {
		String errormsg;

		@Override
		protected String doInBackground(Void... params) {
			// The request needs only the id of the product passed in the intent.
			JsonReData re = ProductJson
					.getProduct(product.getIdProduct());
			if (re.isSuss()) {
				product = (Product) re.getDefaultValue();
			} else if ("0008".equals(re.getRespCode())) {
				errormsg = re.getRespMsg();
				return "login";
			}
			// Step "0" refills the figures and step "1" loads the web page, with a 100 ms sleep
			// between them. An interruption is only logged, and step "1" still runs.
			publishProgress("0");
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			publishProgress("1");
			return "";
		}

		@Override
		protected void onProgressUpdate(String... time) {
			if (time[0].equals("0")) {
				initData();
			} else {
				// The page URL is the shared H5 base plus the tab page, with the product id as its
				// query value.
				web.loadUrl(JsonUtil.h5url
						+ "/app/tab.html?product=" + product.getIdProduct());
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if ("login".equals(result)) {
				MainActivity.instance.relogin(ProductActivity.this, errormsg);
			} else {
				super.onPostExecute(result);
			}
		}
	}
}
