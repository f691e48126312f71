/*
 * Shows a popup with the image from imgurl, a button and a close image. The button runs a
 * background request for share data. On success the popup closes and a share board opens at the
 * bottom of the screen over a half-dimmed window. On response code "0008" the user is sent through
 * relogin with the server message. Any other failure shows the response message as an error toast.
 */
package com.galsatra.licai.money;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.user.CustomShareBoard2;
import com.galsatra.licai.util.MsgUtil;

import java.util.Map;

public class HongBaoWindow extends PopupWindow{

	View rootView;
	
	private Activity mActivity;
	
	ImageView imageView1,imageView2;
	
	Button button1;
	
	GetDataTask getDataTask;
	
	 Map<String, String> params;
	
	public HongBaoWindow(Activity activity,String imgurl) {
        super(activity);
        this.mActivity=activity;
        rootView= LayoutInflater.from(activity).inflate(R.layout.popwin_hongbao, null);
        setContentView(rootView);
        
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        
        imageView1=(ImageView)rootView.findViewById(R.id.imageView1);
        imageView2=(ImageView)rootView.findViewById(R.id.imageView2);
        button1=(Button)rootView.findViewById(R.id.button1);
        
        MainActivity.instance.imageLoader.displayImage(imgurl, imageView1,MainActivity.instance.options);
        
        button1.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts a request only when none exists or the last one has finished, so taps
				// while a request is pending are ignored.
				if(getDataTask==null||getDataTask.getStatus()==AsyncTask.Status.FINISHED){
					getDataTask=new GetDataTask();
					getDataTask.execute();
				}
			}
		});
        
        imageView2.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}
	
	@Override
	public void dismiss() {
		WindowManager.LayoutParams lp=mActivity.getWindow().getAttributes();
		lp.alpha=1.0f;
		mActivity.getWindow().setAttributes(lp);
		super.dismiss();
	}
	
	private class GetDataTask extends AsyncTask<Void,Void,String>{
		
		String errormsg;
		@Override
		protected String doInBackground(Void... params) {
			// The return value carries the outcome to onPostExecute: "intent" for success, "login"
			// for code "0008", or else the server's message text.
			String f="";
			JsonReData re= ProductJson.getShare("0");
			if(re.isSuss()){
				// The outer class name is needed because params here means the Void varargs
				// parameter. The stored map is read on the UI thread in onPostExecute, which runs
				// after this method returns.
				HongBaoWindow.this.params=re.getDatas();
				f="intent";
			}else{
				if("0008".equals(re.getRespCode())){
					errormsg=re.getRespMsg();
					f="login";
				}else{
					f=re.getRespMsg();
				}
			}
			return f;
		}
		@Override
		protected void onPostExecute(String f) {
			if("login".equals(f)){
				
				MainActivity.instance.relogin(mActivity, errormsg);
			}else if("intent".equals(f)){
				// Dismissing first resets the window alpha to 1. The 0.5 dimming below comes
				// afterwards, so the closing popup doesn't undo it.
				dismiss();
				CustomShareBoard2 shareBoard=new CustomShareBoard2(mActivity,params);
				// A colour value of 0 gives the share board a fully transparent background.
				ColorDrawable cd = new ColorDrawable(0);     
				shareBoard.setBackgroundDrawable(cd);
				
				WindowManager.LayoutParams lp=mActivity.getWindow().getAttributes();
				lp.alpha=0.5f;
				mActivity.getWindow().setAttributes(lp);
				shareBoard.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}else{
				MsgUtil.sendToast(mActivity,"error",f);
			}
		}
	}

}
