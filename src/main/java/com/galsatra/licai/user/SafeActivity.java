/*
 * Shows the account-security screen: the activity sets the layout and title and hosts one
 * MenuFragment, which it asks to show the logged-in state again each time the screen comes back
 * into view.
 */
package com.galsatra.licai.user;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.main.MenuFragment;

/**
 * Account security: real-name check, login and trade passwords, gesture lock and logout, as
 * listed by MenuFragment.
 */
public class SafeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);
        new ActionBar(this).getTitle().setText("账户安全");
        // Only on first creation: after a recreation the fragment manager restores the
        // MenuFragment already in safe_container, and adding another would stack a second menu
        // over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.safe_container, new MenuFragment()).commit();
        }
    }

    /**
     * Runs after onCreate as well, so the menu is refreshed on first display too; the cast relies
     * on safe_container holding the MenuFragment added in onCreate, and nothing is refreshed while
     * FristActivity.userstate is false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The rows opened from here change the user's state; show it again on return.
        if (FristActivity.userstate) {
            ((MenuFragment) getSupportFragmentManager().findFragmentById(R.id.safe_container)).login();
        }
    }
}
