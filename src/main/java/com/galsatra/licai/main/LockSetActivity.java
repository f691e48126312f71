/*
 * Settings screen for the gesture lock. The switch turns the lock on by opening the set-pattern
 * screen, or off by opening the verification screen in "clean" mode. A row opens verification in
 * "update" mode to change the pattern. The switch stores nothing itself: onResume re-reads
 * FristActivity.lockon, so a cancelled change snaps the switch back.
 */
package com.galsatra.licai.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.umeng.analytics.MobclickAgent;

public class LockSetActivity extends Activity{
	ActionBar actionBar;
	
	private Switch switch1;
	/**
	 * True while onResume sets the switch from code, so the listener ignores those changes instead
	 * of launching screens.
	 */
	private boolean event=false;
	private RelativeLayout relativeLayout3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockset);
		actionBar = new ActionBar(this);
		relativeLayout3=(RelativeLayout) findViewById(R.id.relativeLayout3);
		switch1=(Switch) findViewById(R.id.switch1);
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(!event)
				{
					if(arg1){
						Intent intent = new Intent(
								LockSetActivity.this,
								Lock9ViewActivity.class);
						intent.putExtra("buttonname", "取  消");
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(
								LockSetActivity.this,
								Lock9ViewSetActivity.class);
						intent.putExtra("type", "clean");
						startActivity(intent);
					}
				}
			}});
		relativeLayout3.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(
						LockSetActivity.this,
						Lock9ViewSetActivity.class);
				intent.putExtra("type", "update");
				startActivity(intent);
						
				
			}});
	}
	public void onResume() {
		event=true;
		// The change-pattern row is only visible while the lock is on.
		if(FristActivity.lockon) {
			switch1.setChecked(true);
			relativeLayout3.setVisibility(View.VISIBLE);
		}
		else {
			switch1.setChecked(false);
			relativeLayout3.setVisibility(View.INVISIBLE);
		}
		event=false;
		super.onResume();
		// Analytics session tracking, paired with the call in onPause below.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
