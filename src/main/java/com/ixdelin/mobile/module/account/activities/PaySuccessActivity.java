/*
 * Shows a payment-success screen with a titled toolbar and closes itself three seconds after
 * creation. It does this by posting a delayed finish on a Handler created in onCreate, on the main
 * thread.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;


public class PaySuccessActivity extends AccountBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_pay_success);
        initToolbar();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    /**
     * No up arrow or navigation listener is set, so the screen is left by the timer or by the back
     * action.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_pay_success);
        setSupportActionBar(toolbar);
    }

}
