/*
 * Shows the "more" screen: it fills in the installed version name and hides the update badge
 * unless FristActivity.haveupdate is set. Three rows open actions: a manual update check through
 * the update library, an about page in WebViewActivity, and the feedback screen. The update result
 * is sent to the listener field, which shows the update dialog or one of three info toasts.
 */
package com.galsatra.licai.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.main.WebViewActivity;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 更多界面
 *
 */
public class MoreActivity extends Activity {
	ImageView imageView8;

	RelativeLayout relativeLayout2,relativeLayout3,relativeLayout4;
	TextView textView2;

	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		actionBar=new ActionBar(this);
		actionBar.getTitle().setText("更多");
		

		imageView8=(ImageView)findViewById(R.id.imageView8);
		relativeLayout2=(RelativeLayout)findViewById(R.id.relativeLayout2);
		relativeLayout3=(RelativeLayout)findViewById(R.id.relativeLayout3);
		relativeLayout4=(RelativeLayout)findViewById(R.id.relativeLayout4);
		textView2=(TextView)findViewById(R.id.textView2);
		PackageManager manager=this.getPackageManager();
		
		PackageInfo info;
		try {
			// Reads the version name of this app's own package; if the lookup throws, the label
			// keeps its layout text.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			
			textView2.setText("当前版本: "+info.versionName);
			
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}		
		
		
		// The badge on the update row stays visible only when FristActivity.haveupdate is true.
		if(!FristActivity.haveupdate){
			imageView8.setVisibility(View.INVISIBLE);
		}
		relativeLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dialog style
				UmengUpdateAgent.setUpdateUIStyle(0);
				// The listener is set before update() so the check's result reaches the switch
				// below.
				UmengUpdateAgent.setUpdateListener(listener);
				UmengUpdateAgent.update(MoreActivity.this);
				

			}
			
		});
		relativeLayout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent viewer = new Intent(MoreActivity.this,WebViewActivity.class);
				// Passes a relative path; WebViewActivity receives it in the "url" extra.
				viewer.putExtra("url","/app/about-android.html");
				startActivity(viewer);
				

			}
			
		});
		relativeLayout4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent viewer = new Intent(MoreActivity.this,FeedbackActivity.class);
				startActivity(viewer);
				

			}
			
		});				

	}
	/**
	 * Initialised with the instance, before onCreate, so it is ready before any click; status
	 * codes other than 0 to 3 fall through the switch and show nothing.
	 */
	final UmengUpdateListener listener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
            switch (updateStatus) {
            case 0: // has update
                UmengUpdateAgent.showUpdateDialog(MoreActivity.this,updateInfo);
                break;
            case 1: // has no update
            	MsgUtil.sendToast(MoreActivity.this, "info", "已经是最新版本啦!");
                break;
            case 2: // none wifi
            	MsgUtil.sendToast(MoreActivity.this, "info", "没有wifi连接， 只在wifi下更新");
                break;
            case 3: // time out
            	MsgUtil.sendToast(MoreActivity.this, "info", "亲,网络不畅,连接超时了.");

                break;
            }

        }
    };

}
