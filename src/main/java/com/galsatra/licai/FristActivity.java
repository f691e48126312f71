/*
 * Shows the splash screen while it loads startup data into public static fields, then opens the
 * next screen and closes itself. onCreate reads channel and guide flags from the manifest, starts
 * push and runs LoadTask. LoadTask starts four worker threads: login and user profile, banners,
 * product summary and product list. Each worker sets its own done flag when it finishes. The
 * banner, login and summary workers fall back to SharedPreferences copies when the server call
 * fails. Once every flag is set and the lock settings have been read, onPostExecute opens the
 * guide, main or lock-verify screen and calls finish.
 */
package com.galsatra.licai;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galsatra.licai.json.MainJson;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.main.Lock9VerifyActivity;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Product;
import com.galsatra.licai.model.GalsaTraBao2;
import com.galsatra.licai.model.User;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FristActivity extends Activity {
	/**
	 * Login state, the account's profile and the lock settings live in these public static fields.
	 * LoginThread fills the login fields from the "login" preferences, and LoadTask fills the lock
	 * fields.
	 */
	public static boolean userstate=false;
	public static String mobile=null;
	public static String token=null;
	public static String devId=null;
	public static User user=new User();
	public static boolean haveupdate=false;
	public static boolean lockon;
	public static String locknum;
	public static long lastuse=0;
	public static long errortime;
	public static List<Map<String, String>> bannerlist =new ArrayList<Map<String, String>>();
	public static String channel="";
	public static String showguide="";
	public static List<Product> productList =new ArrayList<Product>();
	/**
	 * Each worker thread sets one of these flags once and LoadTask only reads them. Being volatile
	 * means the polling loop sees writes made on the other threads.
	 */
	private volatile boolean lthread=false;
	private volatile boolean bthread=false;
	private volatile boolean qthread=false;
	private volatile boolean pthread=false;
	/**
	 * Points to the running splash screen from onCreate until finish clears it.
	 */
	public static FristActivity instance;
	public static GalsaTraBao2 qxb2;
	ImageView imageView1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		imageView1=(ImageView) findViewById(R.id.imageView1);
		try {
	        // The channel comes from meta-data in the manifest. SHOW_GUIDE is later compared with
	        // "show" to decide whether the guide reappears after a version change.
	        ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
	        channel=info.metaData.getString("UMENG_CHANNEL");
	        showguide=info.metaData.getString("SHOW_GUIDE");
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
		PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();

        /* Set debug mode */
        mPushAgent.setDebugMode(false);

        PushAgent.getInstance(this).onAppStart();
        // Loading runs off the UI thread; its result string picks the next screen.
        new LoadTask().execute("");
        instance=this;
	}
	@Override
	public void finish() {
		// Clears the static reference so no finished splash screen stays reachable through it.
		instance=null;
		super.finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);		
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	class BannerThread extends Thread {
		public void run() {

			JsonReData bannerjson = MainJson.getBanner("1");
			SharedPreferences settings2 = getSharedPreferences("banner",MODE_PRIVATE);
			// Each banner is cached under keys prefixed with its index, e.g. "0___picUrl",
			// "0___locateUrl" and "0___locationFlag"; a new list replaces the whole cache.
			if (bannerjson.isSuss()) {
				bannerlist = (List<Map<String, String>>) bannerjson.getDefaultValue();
				// Calling clear() on the editor drops every old key when it commits. A shorter new
				// list therefore leaves no stale indices behind, which keeps the size/3 count in
				// the fallback branch correct.
				SharedPreferences.Editor banneredit = settings2.edit().clear();
				for (int i = 0; i < bannerlist.size(); i++) {
					Map<String, String> map = bannerlist.get(i);
					banneredit.putString(i + "___picUrl", map.get("picUrl"));
					banneredit.putString(i + "___locateUrl", map.get("locateUrl"));
					banneredit.putString(i + "___locationFlag", map.get("locationFlag"));
					banneredit.commit();
				}
				banneredit.commit();
			} else {
				bannerlist = new ArrayList<Map<String, String>>();
				// The fallback counts banners as total keys divided by three, since each banner
				// stores exactly three keys. For example, 6 stored keys rebuild banners 0 and 1,
				// and a missing key reads back as "".
				for (int i = 0; i < settings2.getAll().size() / 3; i++) {
					Map<String, String> bannermap = new HashMap<String, String>();
					bannermap.put("picUrl", settings2.getString(i + "___picUrl", ""));
					bannermap.put("locateUrl", settings2.getString(i + "___locateUrl", ""));
					bannermap.put("locationFlag", settings2.getString(i + "___locationFlag", ""));
					bannerlist.add(bannermap);
				}
			}
			// The flag is set on success and on failure, so LoadTask never waits on a failed
			// fetch.
			bthread = true;
		}
	}
	/**
	 * 登录
	 *
	 */
	class LoginThread extends Thread {

		@Override
		public void run() {
			SharedPreferences settings = getSharedPreferences("login", MODE_PRIVATE);
			userstate = settings.getBoolean("userstate", false);
			mobile = settings.getString("mobile", "");
			token = settings.getString("token", "");
			devId = settings.getString("devId", "");
			// A device id is requested from the server only when none is stored. On success it is
			// saved and reused on every later launch. On failure devId stays "" and the request is
			// tried again next launch.
			if ("".equals(devId)) {
				TelephonyManager tm = (TelephonyManager) FristActivity.this
						.getSystemService(TELEPHONY_SERVICE);
				String devVer =  android.os.Build.MODEL;
				String srcVer = android.os.Build.VERSION.RELEASE;
				String imei =tm.getDeviceId();
				JsonReData re = UserJson.getDevId(devVer, srcVer, imei);
				if (re.isSuss()) {
					SharedPreferences.Editor edit = settings.edit();
					edit.putString("devId",(String) re.getDefaultValue());
					edit.commit();
					devId = (String) re.getDefaultValue();
				}
			}
			// The profile is fetched only for a logged-in account. On success every field is
			// mirrored into the "user" preferences. On failure the user is rebuilt from that
			// mirror, with absent keys becoming "".
			if (userstate) {
				JsonReData userre = UserJson.getUser();
				SharedPreferences settings1 = getSharedPreferences("user",
						MODE_PRIVATE);
				if (userre.isSuss()) {
					user = (User) userre.getDefaultValue();
					SharedPreferences.Editor edit = settings1.edit();
					edit.putString("mobile", user.getMobile());
					edit.putString("name", user.getName());
					edit.putString("shortMemCode", user.getShortMemCode());
					edit.putString("identityNo", user.getIdentityNo());
					edit.putString("nickName", user.getNickName());
					edit.putString("headUrl", user.getHeadUrl());
					edit.putString("identitySt", user.getIdentitySt());
					edit.putString("bankcardSt", user.getBankcardSt());
					edit.putString("payPwdSt", user.getPayPwdSt());
					edit.putString("memberType", user.getMemberType());
					edit.putString("newFlag", user.getNewFlag());
					edit.putString("status", user.getStatus());
					edit.putString("regTime", user.getRegTime());
					edit.commit();
				} else {
					user.setMobile(settings1.getString("mobile", ""));
					user.setName(settings1.getString("name", ""));
					user.setShortMemCode(settings1.getString("shortMemCode", ""));
					user.setIdentityNo(settings1.getString("identityNo", ""));
					user.setNickName(settings1.getString("nickName", ""));
					user.setHeadUrl(settings1.getString("headUrl", ""));
					user.setIdentitySt(settings1.getString("identitySt", ""));
					user.setBankcardSt(settings1.getString("bankcardSt", ""));
					user.setPayPwdSt(settings1.getString("payPwdSt", ""));
					user.setMemberType(settings1.getString("memberType", ""));
					user.setNewFlag(settings1.getString("newFlag", ""));
					user.setStatus(settings1.getString("status", ""));
					user.setRegTime(settings1.getString("regTime", ""));
				}			
			}
			lthread = true;
		}

	}
	class QXBThread extends Thread {

		@Override
		public void run() {
			// The product summary follows the same pattern: save every field to "qxb2" on success,
			// or rebuild a fresh object from those saved strings on failure.
			JsonReData qxb2json = ProductJson.getGalsaTraBao2();
			SharedPreferences settings1 = getSharedPreferences("qxb2",MODE_PRIVATE);
			if (qxb2json.isSuss()) {
				qxb2 = (GalsaTraBao2) qxb2json.getDefaultValue();
				SharedPreferences.Editor edit = settings1.edit();
				edit.putString("expectProfit", qxb2.getExpectProfit());
				edit.putString("annualRate", qxb2.getAnnualRate());
				edit.putString("extraRate", qxb2.getExtraRate());
				edit.putString("allProfit", qxb2.getAllProfit());
				edit.putString("allRegCount", qxb2.getAllRegCount());
				edit.putString("allInvestAmt", qxb2.getAllInvestAmt());
				edit.putString("userAmtFlag", qxb2.getUserAmtFlag());
				edit.putString("newFlag", qxb2.getNewFlag());
				edit.putString("activeInvestCount", qxb2.getActiveInvestCount());
				edit.commit();
			} else {
				qxb2= new GalsaTraBao2();
				qxb2.setExpectProfit(settings1.getString("expectProfit", ""));
				qxb2.setAnnualRate(settings1.getString("annualRate", ""));
				qxb2.setExtraRate(settings1.getString("extraRate", ""));
				qxb2.setAllProfit(settings1.getString("allProfit", ""));
				qxb2.setAllRegCount(settings1.getString("allRegCount", ""));
				qxb2.setAllInvestAmt(settings1.getString("allInvestAmt", ""));
				qxb2.setUserAmtFlag(settings1.getString("userAmtFlag", ""));
				qxb2.setNewFlag(settings1.getString("newFlag", ""));
				qxb2.setActiveInvestCount(settings1.getString("activeInvestCount", ""));
			}
			qthread = true;
		}

	}
	
	/**
	 * 产品列表
	 *
	 */
	class ProductThread extends Thread {

		@Override
		public void run() {
			// There is no cached fallback here. When the call fails, productList keeps whatever it
			// already held, which is the empty list on a fresh process.
			JsonReData productjson = ProductJson.getProductList("0", "","");
			
			if (productjson.isSuss()) {
				productList = (List<Product>) productjson.getDefaultValue();
			}
			pthread=true;
		}

	}
	private class LoadTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// All four loads run in parallel; their only link to this task is their done flags.
			new LoginThread().start();
			new BannerThread().start();
			new QXBThread().start();
			new ProductThread().start();
			try {
				// Waits 500 ms before showing the splash image through publishProgress, then
				// another second before reading the lock settings.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			publishProgress();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The lock settings file name is "lock" followed by the current mobile value, so each
			// account keeps its own lock, last-use time and error count.
			SharedPreferences settings2 = getSharedPreferences("lock" + mobile,
					MODE_PRIVATE);
			lockon = settings2.getBoolean("lockon", false);
			// The stored last-use time is loaded only while the static value is still 0, so a
			// value already set in this process is kept.
			if(lastuse==0){
				lastuse=settings2.getLong("lastuse", 0);
			}
			locknum=settings2.getString("locknum", "");
			errortime=settings2.getLong("errortime", 0);
			// Polls every 100 ms and returns only after all four flags are true. It returns "lock"
			// only when the lock is on and a user is logged in; otherwise it returns "intent".
			while (true) {
				if (lthread&&bthread&&qthread&&pthread) {
					if(lockon&&userstate){
						return "lock";
					}else{
						return "intent";
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		protected void onProgressUpdate(String... time) {
			// Runs on the UI thread, so the hidden splash image can be made visible here.
			imageView1.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String re) {
			// The guide opens when no "gui" value is stored, or when SHOW_GUIDE is "show" and the
			// stored version differs from the installed one. For example, stored "1.0", installed
			// "1.1" and "show" open the guide. If SHOW_GUIDE is anything else, the main screen
			// opens instead.
			if (re.equals("intent")) {
				PackageManager manager = FristActivity.this.getPackageManager();
				String version = "";
				try {
					PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
					version = info.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				SharedPreferences sharedPreferences = getSharedPreferences(
						"gui", Activity.MODE_PRIVATE);
				String gui = sharedPreferences.getString("gui", "");
				if (gui.equals("")|| ("show".equals(FristActivity.showguide)&&!gui.equals(version))) {
					SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
					// Storing the current version name makes the guide appear only once per
					// version.
					editor.putString("gui", version);
					editor.commit();// 提交修改
					Intent intent = new Intent(FristActivity.this,
							GuideActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(FristActivity.this,
							MainActivity.class);
					startActivity(intent);
				}
				
				
			} else if (re.equals("lock")) {
				PackageManager manager = FristActivity.this.getPackageManager();
				String version = "";
				try {
					PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
					version = info.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				SharedPreferences sharedPreferences = getSharedPreferences("gui",Activity.MODE_PRIVATE);
				String gui = sharedPreferences.getString("gui", "");
				if (gui.equals("")|| ("show".equals(FristActivity.showguide)&&!gui.equals(version))) {
					SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
					editor.putString("gui", version);
					editor.commit();// 提交修改
					Intent intent = new Intent(FristActivity.this,
							GuideActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(FristActivity.this,
							Lock9VerifyActivity.class);
					startActivity(intent);
				}
				
			}
			// Reached on both result paths, so the splash screen always closes once the next
			// screen has been started.
			FristActivity.this.finish();
			
		}

	}
	

}
