/*
 * Shows a web page in a WebView with pull-to-refresh and turns special links in the page into
 * native screens. The page comes either from a url extra, loaded over the network, or from an info
 * extra holding HTML that is loaded directly. Before each load, GetDataTask fetches a key from the
 * server. Its onPostExecute then loads app addresses with the key, the app type and the current
 * time appended, and loads addresses on other hosts unchanged. onResume, pulls and clicks on app
 * links all go through this task; getDataTask keeps the latest one, and resume and link clicks
 * check it so they don't start a second while it runs.
 */
package com.galsatra.licai.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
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

public class WebView2Activity extends Activity {
	ActionBar actionBar;
	WebView webView1;
	/**
	 * HTML from the intent; used only when url is null.
	 */
	String info;
	String url;
	/**
	 * The exact address last loaded, including key and time.
	 */
	String oldurl;
	View loading;
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private PtrClassicFrameLayout mPtrFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		actionBar = new ActionBar(this);

		webView1 = (WebView) findViewById(R.id.webView1);
		loading = findViewById(R.id.loading);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);

		final ZiCanHeader header = new ZiCanHeader(this);
		mPtrFrame.setHeaderView(header);
		mPtrFrame.addPtrUIHandler(header);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Unlike the fragment, this uses the frame's own content view to decide whether a
				// pull may start.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Reloads the page with a new key, as onResume does. url is only normalised here:
				// "/a.html?x=1" becomes JsonUtil.h5url + "/a.html"; a foreign address keeps its query.
				if (url != null) {
					if (!url.startsWith("http")) {
						url = JsonUtil.h5url + url;
					}
					if (isAppUrl(url) && url.indexOf("?") > -1) {
						url = url.substring(0, url.indexOf("?"));
					}
					getDataTask = new GetDataTask();
					// Runs on the shared thread pool, so it does not wait behind AsyncTasks queued
					// on the default serial executor.
					getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, "refresh");
				} else if (info != null) {
					// Tabs and line breaks are stripped from the HTML; with no url, the page is
					// reloaded directly without fetching a key.
					info = info.replaceAll("[\\r\\n\\t]", "");
					webView1.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
				}

			}
		});

		// JavaScript, DOM storage and the database API are enabled before the first load, which
		// onResume starts.
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.getSettings().setDomStorageEnabled(true);
		webView1.getSettings().setDatabaseEnabled(true);
		webView1.getSettings().setDefaultTextEncodingName("utf-8");

		url = getIntent().getStringExtra("url");
		info = getIntent().getStringExtra("info");
		
		webView1.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// qxapp://<type>?k=v&... links are handled natively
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

					// An unrecognised type does nothing, but the link is still consumed by the
					// return true at the end.
					if (type.equals("share")) {
						try {
							CustomShareBoard shareBoard = new CustomShareBoard(WebView2Activity.this, params);
							// A colour with zero alpha is fully transparent; the window itself is
							// drawn at half opacity while the board shows.
							ColorDrawable cd = new ColorDrawable(0x000000);
							shareBoard.setBackgroundDrawable(cd);

							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.alpha = 0.5f;
							getWindow().setAttributes(lp);

							shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(type.equals("qixiangbao")) {
						// CLEAR_TOP brings back the existing MainActivity, then the static
						// instance switches to tab 1 and inner page 1; "productlist" does the same
						// but selects inner page 0.
						Intent intent = new Intent(WebView2Activity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						MainActivity.instance.setCurrentItem(1);
						MainActivity.instance.licaiFragment.viewPager1.setCurrentItem(1);
						
					} else if (type.equals("login")) {
						// Uri.decode undoes the percent-encoding of the follow-up address handed
						// to the login screen.
						String loginNext = Uri.decode(params.get("loginNext"));
						Intent intent = new Intent(WebView2Activity.this, LoginActivity.class);
						intent.putExtra("loginNext", loginNext);
						startActivity(intent);
					} else if (type.equals("productlist")) {
						Intent intent = new Intent(WebView2Activity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						MainActivity.instance.setCurrentItem(1);
						MainActivity.instance.licaiFragment.viewPager1.setCurrentItem(0);
					} else if (type.equals("productdetail")) {
						Intent intent = new Intent(WebView2Activity.this, ProductActivity.class);
						Product product = new Product();
						// Only the product id is set by this code before the product is passed to
						// ProductActivity.
						product.setIdProduct(params.get("idProduct"));
						intent.putExtra("product", product);
						startActivity(intent);
					} else if (type.equals("more")) {
						Intent intent = new Intent(WebView2Activity.this, MoreActivity.class);
						startActivity(intent);
					} else if (type.equals("feedback")) {
						Intent intent = new Intent(WebView2Activity.this, FeedbackActivity.class);
						startActivity(intent);
					} else if (type.equals("register")) {
						String loginNext = Uri.decode(params.get("loginNext"));
						Intent intent = new Intent(WebView2Activity.this, LoginActivity.class);
						// Opens the same login screen in register mode, with the same decoded
						// follow-up address.
						intent.putExtra("state", "register");
						intent.putExtra("loginNext", loginNext);
						startActivity(intent);
					}

				}else if (url.startsWith("tel:")) {   
                    // Phone links open the dialer with the number filled in; ACTION_DIAL does not
                    // place the call.
                    Uri uri = Uri.parse(url);   
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);   
                    startActivity(intent);  
				}else {
					// Links to other hosts return false so the WebView loads them itself. App
					// links are consumed and reloaded through GetDataTask, which adds a fresh key;
					// a click while a task is running is dropped.
					if (!isAppUrl(url)) {
						return false;
					}
					if (getDataTask == null 
							|| getDataTask.getStatus() == Status.FINISHED) {
						getDataTask = new GetDataTask();
						getDataTask.execute(url, "refresh");
					}
					
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap bitmap) {
				// The loading view is hidden and any pull indicator closed as soon as a page
				// starts, not when it finishes.
				loading.setVisibility(View.INVISIBLE);
				mPtrFrame.refreshComplete();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
		webView1.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});	
		MainActivity.instance.initShare();
	}
	GetDataTask getDataTask;

	/**
	 * A relative path counts as an app address; otherwise the host is compared case-insensitively
	 * with the host of JsonUtil.h5url. For example, "/a.html" is true, and an http address with no
	 * parsable host is false.
	 */
	private static boolean isAppUrl(String u) {
		if (!u.startsWith("http")) {
			return true;
		}
		String host = Uri.parse(u).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(JsonUtil.h5url).getHost());
	}

	@Override
	public void onResume() {
		
	    // Starts before super.onResume, so returning from any screen this page opened reloads it
	    // with a new key.
	    if (getDataTask == null 
				|| getDataTask.getStatus() == Status.FINISHED) {
			getDataTask = new GetDataTask();
			getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, "refresh");
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private class GetDataTask extends AsyncTask<String, String, String> {
		/**
		 * Set only when the key fetch succeeds, and read by onPostExecute only on that path; this
		 * url shadows the activity's field.
		 */
		String appKey;
		String url;
		@Override
		protected String doInBackground(String... params) {
			JsonReData re = MainJson.getH5Key();
			if (re.isSuss()) {
				appKey = (String) re.getDefaultValue();
				url = params[0];
				// The caller's second parameter names the action for onPostExecute, so a
				// successful fetch returns "refresh" or "intent" as given.
				return params[1];
			} else {
				return re.getRespMsg();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Opens the address in a new instance of this activity, started from
			// MainActivity.instance; for an app address, the old query is replaced by the new key
			// and time.
			if ("intent".equals(result)) {
				
				Intent intent = new Intent(MainActivity.instance, WebView2Activity.class);
				if (isAppUrl(url)) {
					if(url.indexOf("?")>-1){
						url=url.substring(0, url.indexOf("?"));
					}
					intent.putExtra("url", url + "?appKey=" + appKey + "&appType=android&time=" + System.currentTimeMillis());
				} else {
					intent.putExtra("url", url);
				}
				MainActivity.instance.startActivity(intent);
				
			} else if("refresh".equals(result)){
	
				// Same normalisation as the pull handler, applied to the task's copy of url. For
				// example, "/a.html?x=1" becomes JsonUtil.h5url +
				// "/a.html?appKey=<key>&appType=android&time=<now>".
				if (url != null) {
					if (!url.startsWith("http")) {
						url = JsonUtil.h5url + url;
					}
					if (isAppUrl(url)) {
						if (url.indexOf("?") > -1) {
							url = url.substring(0, url.indexOf("?"));
						}
						// The keyed address that is loaded.
						oldurl=url + "?appKey=" + appKey + "&appType=android&time=" + System.currentTimeMillis();
					} else {
						oldurl = url;
					}
					webView1.loadUrl(oldurl);
					
				} else if (info != null) {
					info = info.replaceAll("[\\r\\n\\t]", "");
					webView1.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
				}
					
			} else { 
				// On a failed key fetch nothing is loaded; the indicator closes and the server's
				// message is shown as a toast.
				mPtrFrame.refreshComplete();
				MsgUtil.sendToast(MainActivity.instance, "error", result);
				
			}
		}
	}
		
}
