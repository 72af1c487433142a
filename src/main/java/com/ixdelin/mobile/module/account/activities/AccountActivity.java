/*
 * Hosts AccountFragment in a fragment container and wires the toolbar's back arrow to finish. A
 * login action of 10 makes the activity close once the fragment reports login finished. Calls to
 * start an activity for a result are routed to the visible AccountFragment so it receives the
 * result, and back is blocked while login is required but no user id is stored.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.ixdelin.mobile.module.account.fragments.AccountFragment;
import com.ixdelin.mobile.module.common.utils.UserManager;

public class AccountActivity extends AccountBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            AccountFragment fragment = new AccountFragment();
            int loginAction = getIntent().getIntExtra("intent_key_login_action", 0);
            if (loginAction == 10) {
                fragment.setLoginFinishListener(new LoginFinishListener() {
                    @Override
                    public void onLoginFinished() {
                        finish();
                    }
                });
            }

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
            // Posted so it runs after the queued fragment commit, which is also executed on the
            // main thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    initToolbar();
                }
            });
        }
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Starting through the fragment routes the result to its onActivityResult; the fragment is
        // matched by simple class name, and without a match the activity handles the call itself.
        for (Fragment fragment :
                getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && fragment.isVisible()
                    && fragment.getClass().getSimpleName().equals("AccountFragment")) {
                fragment.startActivityForResult(intent, requestCode);
                return;
            }
        }

        super.startActivityForResult(intent, requestCode);
    }

    public interface LoginFinishListener {
        void onLoginFinished();
    }

    @Override
    public void onBackPressed() {
        // With must_login set to 1 and an empty user id, back press does nothing.
        if (getResources().getInteger(R.integer.must_login) == 1 && TextUtils.isEmpty(UserManager.getInstance().getUserId(this))){
            return;
        }
        super.onBackPressed();
    }
}
