/*
 * Shows the comment list for one product, whose id comes from the launching intent's "id" extra,
 * under a toolbar whose back arrow closes the screen.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.business.fragments.ProductCommentFragment;

public class ReviewActivity extends BusinessBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_review);
        // The fragment is added only on a fresh start, since after recreation the fragment manager
        // restores the earlier one and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            ProductCommentFragment fragment = ProductCommentFragment.newInstance(
                    getIntent().getStringExtra("id")
            );
            getSupportFragmentManager().beginTransaction().add(
                    R.id.fragment_container, fragment
            ).commit();
        }
        // Posts the toolbar setup to the main thread's queue, so it runs after onCreate has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_review_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
