package com.galsatra.licai.user;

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
import com.galsatra.licai.main.Lock9ViewActivity;
import com.galsatra.licai.main.WebViewActivity;
import com.galsatra.licai.main.ZiCanHeader;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Product;
import com.galsatra.licai.product.ProductActivity;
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

public class JoinSuccActivity extends Activity {
	ActionBar actionBar;
	WebView webView1;
	View loading;
	GetDataTask getDataTask;
	/**
	 * url is the page path from the intent, info is inline HTML used when url is null, and oldurl
	 * is the last address GetDataTask loaded.
	 */
	String url, info, oldurl;
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private PtrClassicFrameLayout mPtrFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("注册成功");
		this.webView1 = (WebView) findViewById(R.id.webView1);
		this.loading = (View) findViewById(R.id.loading);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		// header
		final ZiCanHeader header = new ZiCanHeader(this);
		mPtrFrame.setHeaderView(header);
		mPtrFrame.addPtrUIHandler(header);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// Pull-to-refresh reloads oldurl, the last address GetDataTask built, so its appKey and
		// time are not renewed; while no address was built (the H5 key failed), it asks for the
		// key again. Inline info is used only when no url was given.
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (url != null) {
					// Normalizes the activity's url in place: "/app/regSuc.html?x=1" becomes
					// JsonUtil.h5url + "/app/regSuc.html".
					if (!url.startsWith("http")) {
						url = JsonUtil.h5url + url;
					}
					if (url.indexOf("?") > -1) {
						url = url.substring(0, url.indexOf("?"));
					}
					if (oldurl != null) {
						webView1.loadUrl(oldurl);
					} else if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
						getDataTask = new GetDataTask();
						getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, "refresh");
					}
				} else if (info != null) {
					// Strips CR, LF and tab characters, then loads the HTML with no base URL.
					info = info.replaceAll("[\\r\\n\\t]", "");
					webView1.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		// Turns on JavaScript plus DOM and database storage for the H5 page.
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.getSettings().setDomStorageEnabled(true);
		webView1.getSettings().setDatabaseEnabled(true);
		webView1.getSettings().setDefaultTextEncodingName("utf-8");
		this.url = this.getIntent().getStringExtra("url");
		this.info = this.getIntent().getStringExtra("info");
		webView1.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("qxapp://")) {
					url = url.substring(8);
					String[] temp = url.split("[?]");
					String type = temp[0];
					Map<String, String> params = new HashMap<String, String>();
					if (temp.length > 1) {
						String[] pars = temp[1].split("[&]");
						for (String par : pars) {
							String[] vals = par.split("[=]");
							params.put(vals[0], vals.length > 1 ? vals[1] : "");
						}
					}
					if (type.equals("share")) {
						// Share text comes from the shareDesc param, and the whole param map goes
						// to CustomShareBoard. The window is dimmed to half alpha while the board
						// shows at the bottom; any exception is only logged.
						try {
							mController.setShareContent(params.get("shareDesc"));
							mController.getConfig().closeToast();
							CustomShareBoard customShareBoard = new CustomShareBoard(JoinSuccActivity.this, params);
							ColorDrawable cd = new ColorDrawable(0x000000);
							customShareBoard.setBackgroundDrawable(cd);
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.alpha = 0.5f;
							getWindow().setAttributes(lp);
							customShareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (type.equals("qixiangbao")) {
						// This branch and productlist both return to MainActivity's tab 1 through
						// its static instance. They differ only in the inner pager page: 1 here, 0
						// for productlist.
						Intent intent = new Intent(JoinSuccActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						JoinSuccActivity.this.startActivity(intent);
						MainActivity.instance.setCurrentItem(1);
						MainActivity.instance.licaiFragment.viewPager1.setCurrentItem(1);
					} else if (type.equals("login")) {
						// gohome is passed on as loginNext and is null when the link has no such
						// param.
						String gohome = params.get("gohome");
						Intent intent = new Intent(JoinSuccActivity.this, LoginActivity.class);
						intent.putExtra("loginNext", gohome);
						JoinSuccActivity.this.startActivity(intent);
					} else if (type.equals("productlist")) {
						Intent intent = new Intent(JoinSuccActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						JoinSuccActivity.this.startActivity(intent);
						MainActivity.instance.setCurrentItem(1);
						MainActivity.instance.licaiFragment.viewPager1.setCurrentItem(0);
					} else if (type.equals("productdetail")) {
						Intent pi = new Intent(JoinSuccActivity.this, ProductActivity.class);
						// Only the product id is set on the Product handed to ProductActivity.
						Product p = new Product();
						p.setIdProduct(params.get("idProduct"));
						pi.putExtra("product", p);
						JoinSuccActivity.this.startActivity(pi);
					} else if (type.equals("more")) {
						Intent intent = new Intent(JoinSuccActivity.this, MoreActivity.class);
						JoinSuccActivity.this.startActivity(intent);
					} else if (type.equals("feedback")) {
						Intent intent = new Intent(JoinSuccActivity.this, FeedbackActivity.class);
						JoinSuccActivity.this.startActivity(intent);
					} else if (type.equals("register")) {// 立即注册
						Intent intent = new Intent(JoinSuccActivity.this, LoginActivity.class);
						intent.putExtra("state", "register");
						JoinSuccActivity.this.startActivity(intent);
					}
				} else if (url.startsWith("tel:")) {
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					JoinSuccActivity.this.startActivity(it);
				} else {
					// Other links reach the page through GetDataTask, so the key and timestamp are
					// added. A link clicked while a task is running is dropped.
					if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
						getDataTask = new GetDataTask();
						getDataTask.execute(url, "refresh");
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap bitmap) {
				// Hides the loading view and ends any pull-to-refresh animation as soon as a page
				// begins loading.
				loading.setVisibility(View.INVISIBLE);
				mPtrFrame.refreshComplete();
			}
		});
		webView1.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// Prepares sharing, selects MainActivity's tab 0 and opens the gesture-lock screen, with a
		// skip button, on top of this page.
		MainActivity.instance.initShare();
		MsgUtil.sendToast(this, "right", "注册成功，请设置手势密码");
		Intent intent = new Intent(this, Lock9ViewActivity.class);
		intent.putExtra("buttonname", "跳  过");
		this.startActivity(intent);
		MainActivity.instance.setCurrentItem(0);
	}

	@Override
	public void onResume() {
		// Reloads the page on every resume, including the return from the gesture-lock screen,
		// with a fresh key and timestamp. It is skipped while a load is still running.
		if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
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

	@Override
	public void finish() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		MainActivity.instance.setCurrentItem(0);
		super.finish();
	}

	/**
	 * 获取H5的appKey，并加载页面
	 * 
	 */
	private class GetDataTask extends AsyncTask<String, String, String> {
		/**
		 * This url shadows the activity's field. It and appKey are set only when the key request
		 * succeeds.
		 */
		String appKey, url;

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			JsonReData re;

			re = MainJson.getH5Key();
			if (re.isSuss()) {
				appKey = (String) re.getDefaultValue();
				url = params[0];
				msg = params[1];
			} else {
				msg = re.getRespMsg();
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			if ("intent".equals(result)) {
				// Intent mode opens the address in WebViewActivity from MainActivity.instance
				// instead of in this WebView.
				Intent intent = new Intent(MainActivity.instance, WebViewActivity.class);
				if (url.indexOf("?") > -1) {
					url = url.substring(0, url.indexOf("?"));
				}
				intent.putExtra("url", url + "?appKey=" + appKey + "&appType=android&time=" + System.currentTimeMillis());
				MainActivity.instance.startActivity(intent);
			} else if ("refresh".equals(result)) {
				// A null task url means no url extra was given, so inline info is shown. Otherwise
				// "/app/regSuc.html" becomes h5url +
				// "/app/regSuc.html?appKey=<key>&appType=android&time=<ms>".
				if (url != null) {
					if (!url.startsWith("http")) {
						url = JsonUtil.h5url + url;
					}
					if (url.indexOf("?") > -1) {
						url = url.substring(0, url.indexOf("?"));
					}
					oldurl = url + "?appKey=" + appKey + "&appType=android&time=" + System.currentTimeMillis();
					webView1.loadUrl(oldurl);
				} else if (info != null) {
					info = info.replaceAll("[\\r\\n\\t]", "");
					webView1.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
				}
			} else {
				// On failure the message is toasted on MainActivity and the refresh header is
				// released, since no page start will release it.
				MsgUtil.sendToast(MainActivity.instance, "error", result);
				mPtrFrame.refreshComplete();
			}
		}

	}

}
