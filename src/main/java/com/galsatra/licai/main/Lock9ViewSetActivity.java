/*
 * Checks a drawn gesture against the stored lock pattern, then acts on the "type" extra: "clean"
 * turns the gesture lock off and "update" moves on to setting a new pattern. The shared state
 * lives in static FristActivity fields: locknum is the expected pattern, lockon is the on/off flag
 * and errortime is the time of the last lockout, which is also saved to the per-account
 * "lock"+mobile preferences.
 */
package com.galsatra.licai.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.galsatra.licai.FristActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.Lock9View;
import com.galsatra.licai.util.MsgUtil;

public class Lock9ViewSetActivity extends Activity {
	private Lock9View lock9View;
	private String type;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	/**
	 * Wrong attempts left on this screen; it restarts at 5 each time the activity is created.
	 */
	private int trynum=5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type=this.getIntent().getStringExtra("type");
		setContentView(R.layout.activity_lock9viewset);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		lock9View = (Lock9View) findViewById(R.id.lock_9_view);
		// A lockout less than 600 seconds (ten minutes) old still shows the too-many-errors notice
		// when the screen opens.
		if(FristActivity.errortime+600*1000>System.currentTimeMillis()){
			textView2.setText("错误次数太多，请使用登录密码验证");
		}
		textView3.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Login-password verification path; the dialog receives the same type value.
				PasswordDialog dialog=new PasswordDialog(Lock9ViewSetActivity.this,type);
				dialog.show();
				
			}});
		
		lock9View.setCallBack(new Lock9View.CallBack() {

			@Override
			public void onFinish(String password) {
				if (password.equals(FristActivity.locknum)) {
					// Clearing wipes every key in the account's lock preferences, including any
					// saved errortime, along with the in-memory flags.
					if ("clean".equals(type)) {
						FristActivity.lockon=false;
						FristActivity.errortime=0L;
						SharedPreferences lockPreferences = getSharedPreferences("lock"+FristActivity.mobile,
								MODE_PRIVATE);
						SharedPreferences.Editor lockeditor = lockPreferences.edit();
						lockeditor.clear();
						lockeditor.commit();
						MsgUtil.sendToast(Lock9ViewSetActivity.this,"info","手势密码已清除");
						finish();
						
						
					} else if ("update".equals(type)) {
						// For "update", the old pattern only unlocks the set-pattern screen; this
						// screen is finished so Back does not return to it.
						Intent intent = new Intent(
								Lock9ViewSetActivity.this,
								Lock9ViewActivity.class);
						intent.putExtra("buttonname", "取  消");
						startActivity(intent);
						finish();
					}
				} else {
					// Example: the first miss leaves 4 and shows four chances; the fifth miss
					// reaches 0 and starts the lockout below.
					trynum--;
					if(trynum<=0)
					{
						textView2.setText("错误次数太多，请使用登录密码验证");
						textView2.setTextColor(Color.parseColor("#eb4623"));
						ObjectAnimator.ofFloat(textView2, "translationX",
								 0, 25, -25, 25, -25,15, -15, 6, -6, 0).setDuration(1000).start();
						FristActivity.errortime=System.currentTimeMillis();
						SharedPreferences lockPreferences = getSharedPreferences("lock"+FristActivity.mobile,
								MODE_PRIVATE);
						SharedPreferences.Editor lockeditor = lockPreferences.edit();
						lockeditor.putLong("errortime",System.currentTimeMillis());
						lockeditor.commit();
					}
					else
					{
					textView2.setText("手势密码错误，您还有"+trynum+"次机会");
					textView2.setTextColor(Color.parseColor("#eb4623"));
					ObjectAnimator.ofFloat(textView2, "translationX",
							 0, 25, -25, 25, -25,15, -15, 6, -6, 0).setDuration(1000).start();
					}
					// Every miss, including the one that starts the lockout, vibrates once: a 50
					// ms pause, then 200 ms, with -1 meaning no repeat.
					Vibrator vibrator=(Vibrator) getSystemService(VIBRATOR_SERVICE);
					long [] pattern = {50,200};           
					
					vibrator.vibrate(pattern,-1); 
				}
			}
		});
	}
}
