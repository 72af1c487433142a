/*
 * Hosts ShopSimpleInfoFragment under a toolbar titled with the shop-introduction string. The shop
 * id arrives as the "intent_key_shop" String extra and is handed to the fragment, which fills
 * fl_content. The toolbar's up arrow finishes the activity.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.ShopSimpleInfoFragment;

/**
 * 商家简介
 */

public class ShopSimpleInfoActivity extends BusinessBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_shop_simple_info);
        // A null id is passed through to the fragment unchanged.
        String id = getIntent().getStringExtra("intent_key_shop");
        initToolbar();
        // replace() puts a new fragment instance into fl_content on each onCreate, including after
        // recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, ShopSimpleInfoFragment.newInstance(id))
                .commit();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.business_shop_simple_info);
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
