/*
 * Sets up a gesture pattern in two draws. The first draw (state "one") is kept in locknum and the
 * screen asks for confirmation; a matching second draw (state "two") turns the lock on in
 * FristActivity and saves it in the account's lock preferences before closing. Draws shorter than
 * four are refused with a shaking message, and a mismatch keeps the first draw so the user can try
 * again. textView3 is the caller-named button in the first step and a restart button in the
 * second.
 */
package com.galsatra.licai.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.galsatra.licai.FristActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.Lock9View;
import com.galsatra.licai.util.MsgUtil;

public class Lock9ViewActivity extends Activity{

    private Lock9View lock9View;
    private TextView textView1,textView2,textView3;

    private String state="one";
    private String locknum="";
    private String buttonname="跳  过";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock9view);
        // The caller must supply "buttonname"; a missing extra leaves it null, and the equals call
        // below then throws.
        buttonname=getIntent().getStringExtra("buttonname");
        textView1=(TextView)findViewById(R.id.textView1);
        textView2=(TextView)findViewById(R.id.textView2);
        textView3=(TextView)findViewById(R.id.textView3);
        lock9View = (Lock9View) findViewById(R.id.lock_9_view);
        // Only the "skip" label is drawn in bold; any other label is plain.
        if(buttonname.equals("跳  过")){
            textView3.getPaint().setFakeBoldText(true);
        }else{
            textView3.getPaint().setFakeBoldText(false);
        }
        textView3.setText(buttonname);
        if(!"two".equals(state)){
            textView1.setText("设置手势密码");
        }
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // In the confirm step the button restarts setup, dropping the first draw and
                // restoring the caller's label; in the first step it closes the screen without
                // saving anything.
                if("two".equals(state)){
                    if(buttonname.equals("跳  过")){
                        textView3.getPaint().setFakeBoldText(true);
                    }else{
                        textView3.getPaint().setFakeBoldText(false);
                    }
                    textView3.setText(buttonname);
                    state="one";
                    locknum="";
                    textView1.setText("设置手势密码");
                    textView2.setText("");
                }else{
                    finish();
                }
            }
        });
        lock9View.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {
                // A draw shorter than four characters is refused in either step without changing
                // state.
                if(password.length()>=4){
                    if("two".equals(state)){
                        // A matching second draw saves; a different one shows the mismatch message
                        // but stays in step two, so the next draw is checked against the first
                        // again.
                        if(password.equals(locknum)){
                            FristActivity.lockon=true;
                            FristActivity.locknum=password;
                            // Stored in the file named lock plus the current mobile, the same file
                            // the verify screen writes its lockout time to.
                            SharedPreferences lockPreferences=getSharedPreferences("lock"+FristActivity.mobile, MODE_PRIVATE);
                            SharedPreferences.Editor lockeditor=lockPreferences.edit();
                            lockeditor.putBoolean("lockon", true);
                            lockeditor.putString("locknum", password);
                            lockeditor.commit();
                            MsgUtil.sendToast(Lock9ViewActivity.this, "right", "手势设置成功");
                            finish();
                        }else{
                            textView2.setText("与上一次绘制不一致，请重新绘制");
                            textView2.setTextColor(Color.parseColor("#eb4623"));
                            ObjectAnimator.ofFloat(textView2, "translationX", 0, 25, -25, 25, -25,15, -15, 6, -6, 0).setDuration(1000).start();
                        }
                    }else{
                        state="two";
                        locknum=password;
                        textView1.setText("确认手势密码");
                        // In step two the button reads "reset" and is always plain.
                        textView3.setText("重新设置");
                        textView3.getPaint().setFakeBoldText(false);
                        textView2.setText("");
                    }
                }else{
                    textView2.setText("请连续绘制4个以上的点");
                    textView2.setTextColor(Color.parseColor("#eb4623"));
                    ObjectAnimator.ofFloat(textView2, "translationX", 0, 25, -25, 25, -25,15, -15, 6, -6, 0).setDuration(1000).start();
                }
            }
        });
    }
}
