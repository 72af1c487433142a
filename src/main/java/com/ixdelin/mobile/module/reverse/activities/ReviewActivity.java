/*
 * Shows a CommentFragment for the id passed as the "id" extra, under a toolbar whose up arrow
 * closes the screen.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.fragments.CommentFragment;

public class ReviewActivity extends ReserveBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_review);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack two copies.
        if (savedInstanceState == null) {
            String productId = getIntent().getStringExtra("id");
            CommentFragment commentFragment = CommentFragment.newInstance(productId, false);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, commentFragment).commit();
        }
        // The post puts initToolbar on the current thread's message queue, so it runs after
        // onCreate returns rather than at this point.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.reserve_activity_review_title);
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
