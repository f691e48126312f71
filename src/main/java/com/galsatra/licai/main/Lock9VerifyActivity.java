/*
 * Asks for the saved gesture pattern before the main screen opens. A drawn pattern is compared
 * with FristActivity.locknum: a match opens MainActivity and closes this screen, while each miss
 * uses one of five tries, vibrates and shakes the message. When the tries run out, the current
 * time is stored as errortime in memory and in the account's lock preferences, and for ten minutes
 * after that every draw is refused before it is compared. The forget link opens a password dialog,
 * the logout link wipes login, user and lock state and restarts MainActivity, and Back either
 * closes that dialog or ends the process.
 */
package com.galsatra.licai.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.Lock9View;
import com.galsatra.licai.model.User;

public class Lock9VerifyActivity extends Activity {

    private Lock9View lock9View;
    private TextView textView1,textView2,textView3;
    /**
     * Tries left for this screen instance; it is not saved, so a new instance starts again at
     * five, while the lockout itself lives on in errortime.
     */
    private int trynum=5;
    PasswordDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock9verify);
        textView1=(TextView)findViewById(R.id.textView1);
        textView2=(TextView)findViewById(R.id.textView2);
        textView3=(TextView)findViewById(R.id.textView3);
        lock9View = (Lock9View) findViewById(R.id.lock_9_view);
        // 600000 ms is ten minutes: an errortime of 1,000,000 keeps the lock message up until the
        // clock passes 1,600,000.
        if(FristActivity.errortime+600000>System.currentTimeMillis()){
            textView2.setText("错误次数太多，您的账号被锁定10分钟");
        }
        lock9View.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {
                // The lock check comes first, so during a lockout even the correct pattern is
                // refused and trynum is left unchanged.
                if(FristActivity.errortime+600000>System.currentTimeMillis()){
                    textView2.setText("错误次数太多，您的账号被锁定10分钟");
                    ObjectAnimator.ofFloat(textView2, "translationX", 0, 25, -25, 25, -25,15, -15, 6, -6, 0).setDuration(1000).start();
                    return;
                }
                // An exact string match with the stored pattern.
                if(password.equals(FristActivity.locknum)){
                    Intent intent=new Intent(Lock9VerifyActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    trynum--;
                    // Example: starting at 5, misses one to four report 4, 3, 2 and 1 chances
                    // left, and the fifth brings trynum to 0 and locks.
                    if(trynum<=0){
                        textView2.setText("错误次数太多，您的账号被锁定10分钟");
                        ObjectAnimator.ofFloat(textView2, "translationX", 0, 25, -25, 25, -25,15, -15, 6, -6, 0).setDuration(1000).start();
                        FristActivity.errortime=System.currentTimeMillis();
                        // Saved per account, in the file named lock plus mobile; commit() writes
                        // before returning, so the time is stored even if Back then kills the
                        // process.
                        SharedPreferences lockPreferences=getSharedPreferences("lock"+FristActivity.mobile, MODE_PRIVATE);
                        SharedPreferences.Editor lockeditor=lockPreferences.edit();
                        lockeditor.putLong("errortime", System.currentTimeMillis());
                        lockeditor.commit();
                    }else{
                        textView2.setText("手势密码错误，您还有"+trynum+"次机会");
                        ObjectAnimator.ofFloat(textView2, "translationX", 0, 25, -25, 25, -25,15, -15, 6, -6, 0).setDuration(1000).start();
                    }
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    long [] pattern = {50,200};
                    // Pattern {50,200} waits 50 ms and then vibrates 200 ms; a repeat index of -1
                    // plays it once.
                    vibrator.vibrate(pattern, -1);
                }
            }
        });
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog=new PasswordDialog(Lock9VerifyActivity.this, "forget");

                dialog.show();
            }
        });
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // lock preferences belong to the account being logged out
                String lockName="lock"+FristActivity.mobile;
                // Static session fields are reset first, then each stored preference file.
                FristActivity.userstate=false;
                FristActivity.token=null;
                SharedPreferences loginPreferences=getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor logineditor=loginPreferences.edit();
                // The login file is emptied except for devId and mobile, which are written back so
                // the device id and last phone number remain after logout.
                logineditor.clear();
                logineditor.putString("devId", FristActivity.devId);
                logineditor.putString("mobile", FristActivity.mobile);
                logineditor.commit();
                FristActivity.mobile="";
                FristActivity.user=new User();
                SharedPreferences userPreferences=getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor usereditor=userPreferences.edit();
                usereditor.clear();
                usereditor.commit();
                FristActivity.lockon=false;
                // Clearing errortime also lifts any running lockout.
                FristActivity.errortime=0;
                // Uses the name taken before mobile was emptied above; building it from mobile
                // here would no longer name the logged-out account's file.
                SharedPreferences lockPreferences=getSharedPreferences(lockName, MODE_PRIVATE);
                SharedPreferences.Editor lockeditor=lockPreferences.edit();
                lockeditor.clear();
                lockeditor.commit();
                Intent intent=new Intent(Lock9VerifyActivity.this,MainActivity.class);
                // MainActivity is restarted with open=login as an extra.
                intent.putExtra("open", "login");
                startActivity(intent);
                finish();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }else{
                // Back closes the dialog if it is showing; otherwise the process is killed, so
                // going back never reveals the screens under the lock.
                final int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            }
        }
        // Returns true for every key, so all key presses are consumed here, not just Back.
        return true;
    }
}
