/*
 * Hosts the login form and the registration form in one container and flips between them with a
 * card animation. The login fragment is added first without a back-stack entry, so the back-stack
 * count tells which form is showing: 0 for login and 1 for registration. The underlined text
 * button at the bottom toggles the form through addTransition and swaps its label to match. A
 * "state" extra of "register" opens straight on the registration form. The static instance exposes
 * loginNext to LoginFragment, which reads it once a login succeeds.
 */
package com.galsatra.licai.user;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends Activity{
	private ActionBar actionBar;
	private LoginFragment loginFragment;
	private TextView button1;
	/**
	 * Read from the "loginNext" intent extra; LoginFragment opens MainActivity after a successful
	 * login only when it equals "main".
	 */
	public String loginNext;
	/**
	 * Set in initData to the most recently created LoginActivity; LoginFragment's login task reads
	 * loginNext through it.
	 */
	public static LoginActivity instance;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginNext=getIntent().getStringExtra("loginNext");
		// Converts 32 dp to pixels for the edge zone that starts the swipe, for example 64 px at a
		// density of 2.0.
		float touchSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
				// A swipe from the left edge closes the activity once its speed passes 2400 or it
				// is dragged past a quarter of the width.
				SlidrConfig config = new SlidrConfig.Builder()
				               .position(SlidrPosition.LEFT)
				               .velocityThreshold(2400)
				               .distanceThreshold(0.25f) 
				               .touchSize(touchSize)
				               .build();
				 Slidr.attach(this,config);
		 
		// The views must be bound before initData uses button1 and actionBar, and the login
		// fragment must be added before the register branch below replaces it.
		findViewById();
		initData();
		String state=getIntent().getStringExtra("state");
		if("register".equals(state)){
			Fragment secondFragment = new JoinInFragment();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();

			fragmentTransaction
			.setCustomAnimations(
					R.anim.card_flip_horizontal_right_in,
					R.anim.card_flip_horizontal_left_out, 
					R.anim.card_flip_horizontal_left_in,
					R.anim.card_flip_horizontal_right_out
					);
			fragmentTransaction.replace(R.id.fragment_place,secondFragment);
			// Pushing an entry makes the back-stack count 1, which addTransition reads as
			// "registration is showing".
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();					

			button1.setText("我要登录");
		}
	}
	private void findViewById(){
		button1 = (TextView) findViewById(R.id.btn_qtlogin);
		actionBar = new ActionBar(this);
	}
	private void initData(){
		
			actionBar.getTitle().setText("");
			loginFragment = new LoginFragment();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			
			// Added without addToBackStack, so the login form is the base of the stack and the
			// count stays 0.
			fragmentTransaction.add(R.id.fragment_place,loginFragment);
			fragmentTransaction.commit();					
		
		button1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		button1.getPaint().setAntiAlias(true);//抗锯齿
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addTransition(v);		
				
				
			}
		});
		instance=this;
	}
	
	public void addTransition(View view) {
	JoinInFragment friststpFragment;
	
		// At most one entry is ever pushed, so 0 means login is showing and the branch pushes
		// registration; otherwise popping returns to login.
		if(getFragmentManager().getBackStackEntryCount()==0){
			friststpFragment = new JoinInFragment();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();

			fragmentTransaction
			.setCustomAnimations(
					R.anim.card_flip_horizontal_right_in,
					R.anim.card_flip_horizontal_left_out, 
					R.anim.card_flip_horizontal_left_in,
					R.anim.card_flip_horizontal_right_out
					);
			fragmentTransaction.replace(R.id.fragment_place,friststpFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();					

			button1.setText("我要登录");
		}else{
		    getFragmentManager().popBackStack(); 
			
			button1.setText("立即注册");	
		}				
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// Back finishes the whole activity, even while the registration form is on the back stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			this.finish();
			
            return true;

        }else{
		
        return super.onKeyDown(keyCode, event);                   
        }
        	
		

	}


	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are reported as a pair so the analytics library can time each visit to
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
