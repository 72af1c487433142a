/*
 * Shows the product types of one category in a mall. The mall id, category id and category name
 * come from intent extras. The name titles the toolbar, and a ProductTypeFragment built from the
 * two ids fills the fragment container.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.ProductTypeFragment;

public class ShopTypeActivity extends BusinessBaseActivity {

    private String categoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_shop_type);
        String mallId = getIntent().getStringExtra("intent_key_mall_id");
        String categoryId = getIntent().getStringExtra("intent_key_category_id");
        // Kept in a field because initToolbar reads it, so it must be assigned before initToolbar
        // runs.
        categoryName = getIntent().getStringExtra("intent_key_category_name");
        initToolbar();
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores the earlier one, and adding again would stack a second copy in the container.
        if (savedInstanceState == null) {
            ProductTypeFragment fragment = ProductTypeFragment.newInstance(mallId, true, categoryId);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(categoryName);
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
