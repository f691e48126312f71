package com.galsatra.licai.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.JsonUtil;
import com.galsatra.licai.json.MainJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Product;
import com.galsatra.licai.product.ProductActivity;
import com.galsatra.licai.user.CustomShareBoard;
import com.galsatra.licai.user.FeedbackActivity;
import com.galsatra.licai.user.LoginActivity;
import com.galsatra.licai.user.MoreActivity;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity {
	WebView webView1;
	ActionBar actionBar;
	/**
	 * Page address from the url extra. The pull handler rewrites it in place, but GetDataTask
	 * works on its own copy.
	 */
	String url;
	/**
	 * Raw HTML from the info extra, used only when url is null and loaded without any key fetch.
	 */
	String info;
	View loading;
	String oldurl;
	
	/**
	 * Most recent task. onResume and link taps start a new one only when none exists or it has
	 * FINISHED, while a pull starts one regardless.
	 */
	GetDataTask getDataTask;
	private PtrClassicFrameLayout mPtrFrame;

	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		actionBar = new ActionBar(this);
		webView1 = (WebView)findViewById(R.id.webView1);
		loading=findViewById(R.id.loading);
		
		
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
	    ZiCanHeader header = new ZiCanHeader(this);
		mPtrFrame.setHeaderView(header);
		mPtrFrame.addPtrUIHandler(header);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull reloads through GetDataTask so a fresh key is fetched. A url not starting
				// with http gets JsonUtil.h5url in front, and an app page loses its query so
				// onPostExecute can append its own: h5url plus "p?time=1" becomes h5url plus "p".
				// The thread-pool executor lets this run even while another task is pending.
				if (url != null) 
				{
					if (!url.startsWith("http")) 
					{
						url = JsonUtil.h5url+url;
					}
					if (isAppPage(url) && url.indexOf("?") > -1) 
					{
						url = url.substring(0,url.indexOf("?"));
					}
					
					getDataTask = new GetDataTask();
					getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, "refresh");
				} else if (info != null) 
				{
					// HTML mode skips the key fetch; carriage returns, newlines and tabs are
					// stripped before loading with a null base URL.
					info = info.replaceAll("[\\r\\n\\t]", "");
					webView1.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.getSettings().setDomStorageEnabled(true);
		webView1.getSettings().setDatabaseEnabled(true);
		webView1.getSettings().setDefaultTextEncodingName("utf-8");
		
		
		// These are read after the pull handler is set. The handler reads the fields only when a
		// refresh begins, and onResume, which runs after onCreate, makes the first load.
		url = getIntent().getStringExtra("url");
		info = getIntent().getStringExtra("info");
		webView1.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				if (url.startsWith("qxapp://")) {
					String[] temp = url.substring(8).split("[?]");
					String type = temp[0];
					Map<String, String> params = new HashMap<String, String>();
					if (temp.length > 1) {
						String[] pars = temp[1].split("[&]");
						for (String par : pars) {
							String[] vals = par.split("[=]", 2);
							params.put(vals[0], vals.length > 1 ? vals[1] : "");
						}
					}
					if (type.equals("share")) {
						try {
							CustomShareBoard shareBoard = new CustomShareBoard(
									WebViewActivity.this, params);
							// The share board gets a transparent background, the activity window
							// is dimmed to alpha 0.5 and the board is shown at the bottom. Any
							// exception is only printed.
							ColorDrawable cd = new ColorDrawable(0);
							shareBoard.setBackgroundDrawable(cd);
							WindowManager.LayoutParams lp = WebViewActivity.this
									.getWindow().getAttributes();
							lp.alpha = 0.5f;
							WebViewActivity.this.getWindow().setAttributes(lp);
							shareBoard
									.showAtLocation(WebViewActivity.this
											.getWindow().getDecorView(),
											Gravity.BOTTOM, 0, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if (type.equals("qixiangbao"))
					{
						// CLEAR_TOP brings MainActivity forward, then its tab 1 and inner page 1
						// are selected through the static instance. productlist below does the
						// same with inner page 0.
						Intent intent =new Intent(WebViewActivity.this,MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						MainActivity.instance.setCurrentItem(1);
						MainActivity.instance.licaiFragment.viewPager1.setCurrentItem(1); 
					}else if (type.equals("login")) 
					{
						// loginNext is URL-decoded before LoginActivity receives it; register does
						// the same and also passes state "register".
						String loginNext = Uri.decode(params.get("loginNext"));
						Intent intent =new Intent(WebViewActivity.this,LoginActivity.class);
						intent.putExtra("loginNext", loginNext);
						startActivity(intent);
					}else if (type.equals("productlist")) 
					{
						Intent intent =new Intent(WebViewActivity.this,MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						MainActivity.instance.setCurrentItem(1);
						MainActivity.instance.licaiFragment.viewPager1.setCurrentItem(0); 
					}else if (type.equals("productdetail")) 
					{
						Intent intent = new Intent(WebViewActivity.this,ProductActivity.class);
						// ProductActivity receives a Product carrying only idProduct, with every
						// other field null.
						Product product =new Product();
						product.setIdProduct(params.get("idProduct"));
						intent.putExtra("product", product);
						startActivity(intent);
					}else if (type.equals("more")) 
					{
						Intent intent = new Intent(WebViewActivity.this,MoreActivity.class);
						startActivity(intent);
					}else if (type.equals("feedback")) 
					{
						Intent intent = new Intent(WebViewActivity.this,FeedbackActivity.class);
						startActivity(intent);
					}else if (type.equals("register")) 
					{
						String loginNext = Uri.decode(params.get("loginNext"));
						Intent intent =new Intent(WebViewActivity.this,LoginActivity.class);
						intent.putExtra("state", "register");
						intent.putExtra("loginNext", loginNext);
						startActivity(intent);
					}
				}else if (url.startsWith("tel:")) 
				{
					// 跳電話
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}else 
				{
					// Ordinary links are not loaded here; a task in intent mode opens them in a
					// new WebViewActivity. A tap made while a task is still pending or running is
					// dropped.
					if (getDataTask == null
							|| getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
						getDataTask = new GetDataTask();
						getDataTask.execute(url,"intent");

					}
				}
				// Returning true for every URL means this WebView never navigates by itself.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap bitmap) {
				// Once a page starts loading, the loading view is hidden and any pull-to-refresh
				// animation ends.
				loading.setVisibility(View.INVISIBLE);
				mPtrFrame.refreshComplete();//開始加載時結束刷新
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				
				String title = webView1.getTitle();
				if (title == null || "".equals(title)||"about:blank".equals(title)) {
					title = "奇象理财";
				}
				actionBar.getTitle().setText(title);
			}
		});

		// Having a WebChromeClient lets JavaScript alert dialogs appear; onJsAlert keeps the
		// default handling.
		webView1.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		MainActivity.instance.initShare();
	}
	

	@Override
	public void onResume() {
		// Every resume reloads with a newly fetched key, which also makes the first load after
		// onCreate. This is skipped while an earlier task is still active. A null url is passed
		// through, and the task then falls back to info.
		if (getDataTask == null
				|| getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
			getDataTask = new GetDataTask();
			getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url,"refresh");
			
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Compares hosts case-insensitively with the host of JsonUtil.h5url. A link with no host, such
	 * as a relative path, gives null and is never an app page.
	 */
	private boolean isAppPage(String link) {
		String host = Uri.parse(link).getHost();
		String appHost = Uri.parse(JsonUtil.h5url).getHost();
		return host != null && host.equalsIgnoreCase(appHost);
	}

	/**
	 * Takes a URL and a mode, either intent or refresh. On success the background step returns the
	 * mode; on failure it returns the server message, and onPostExecute branches on that string.
	 * The url and appKey fields are set off the main thread and read on it, and this url shadows
	 * the activity's url.
	 */
	private class GetDataTask extends AsyncTask<String, String, String> {
		

		String url;
		String appKey;
		@Override
		protected String doInBackground(String... params) {
			String result;
			// On failure url and appKey stay null, and the message reaches the error branch of
			// onPostExecute.
			JsonReData re = MainJson.getH5Key();
			if (re.isSuss()) {
				appKey=(String) re.getDefaultValue();
				url=params[0];
				result=params[1];
			} else {

				result=re.getRespMsg();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// For an app page the query is replaced: ".../p?x=1" becomes
			// ".../p?appKey=K&appType=android&time=T", with T the current milliseconds. A url not
			// starting with http gets no prefix in this branch. The new activity is started from
			// MainActivity.instance.
			if ("intent".equals(result)) {
				Intent intent = new Intent(MainActivity.instance,WebViewActivity.class);
				if (isAppPage(url)) {
					if (url.indexOf("?") > -1) {
						url = url.substring(0,url.indexOf("?"));
					}
					intent.putExtra("url", url+"?appKey="+appKey+"&appType=android&time="+System.currentTimeMillis());
				} else {
					intent.putExtra("url", url);
				}
				MainActivity.instance.startActivity(intent);
			} else if ("refresh".equals(result)) {
				// Repeats the normalizing done on a pull, because onResume passes the raw url.
				// With no url, the info HTML is loaded instead.
				if (url != null) {
					if (!url.startsWith("http")) {
						url = JsonUtil.h5url + url;
					}
					if (isAppPage(url)) {
						if (url.indexOf("?") > -1) {
							url = url.substring(0, url.indexOf("?"));
						}
						oldurl=url+"?appKey="+appKey+"&appType=android&time="+System.currentTimeMillis();
					} else {
						oldurl=url;
					}
					webView1.loadUrl(oldurl);
				} else if (info != null) {
					info = info.replaceAll("[\\r\\n\\t]", "");
					webView1.loadDataWithBaseURL(null, info, "text/html",
							"utf-8", null);
				}
			} else {
				// The key fetch failed: the refresh animation stops and the server message is
				// shown as a toast.
				mPtrFrame.refreshComplete();
				MsgUtil.sendToast(MainActivity.instance, "error", result);
			}
		}
	}
}
