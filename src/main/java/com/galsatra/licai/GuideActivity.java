/*
 * Builds a four-page guide pager and, when the activity finishes, sends the user on to the next
 * screen. onCreate makes one guide fragment per page, gives each its page number as the "index"
 * argument, and hands the list to the pager adapter. The routing lives in finish(), so every way
 * of closing the guide leads on. It reads the lock and login flags kept as statics on
 * FristActivity, which must already hold their values when the guide closes.
 */
package com.galsatra.licai;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.galsatra.licai.basic.MyViewPagerAdapter;
import com.galsatra.licai.main.FragmentGuide;
import com.galsatra.licai.main.Lock9VerifyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The four guide pages. The splash has already closed, so when the guide closes it opens what
 * the splash would have opened: the gesture check when the lock is on and the user is logged
 * in, otherwise the main screen.
 */
public class GuideActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        List<Fragment> fragments = new ArrayList<Fragment>();
        // Pages are numbered 1 to 4, so the fragments receive "1".."4" rather than zero-based
        // positions.
        for (int i = 1; i <= 4; i++) {
            Bundle args = new Bundle();
            args.putString("index", String.valueOf(i));
            Fragment fragment = new FragmentGuide();
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.guide_pager);
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    public void finish() {
        // A second tap on the last page must not open the next screen twice.
        if (!isFinishing()) {
            Intent intent;
            if (FristActivity.lockon && FristActivity.userstate) {
                intent = new Intent(this, Lock9VerifyActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            // The next screen starts before super.finish(). isFinishing() is still false until
            // that call, so only the first call to finish() gets past the guard.
            startActivity(intent);
        }
        super.finish();
    }
}
