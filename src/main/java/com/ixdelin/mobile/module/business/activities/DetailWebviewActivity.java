/*
 * Shows a product detail screen by placing a ProductWebDetailFragment, built from the "content"
 * and "simple_detail" intent extras, in a container. A toolbar with a back arrow closes the
 * screen.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.ProductWebDetailFragment;

public class DetailWebviewActivity extends AppCompatActivity {

    private String content;
    private String simpleDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_product_detail_web);

        content = getIntent().getStringExtra("content");
        simpleDetail = getIntent().getStringExtra("simple_detail");

        // The fragment is created only on first creation. After recreation, the fragment manager
        // restores it with its original arguments.
        if (savedInstanceState == null) {
            ProductWebDetailFragment fragment = ProductWebDetailFragment.newInstance(content, simpleDetail);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
        // Toolbar setup is posted, so it runs after onCreate returns rather than during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupToolbar();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_product_detail_title);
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
