/*
 * Hosts a StoreListFragment for choosing a store, built from the ReserveStore list passed as the
 * "stores" extra, under a toolbar whose up arrow acts as back.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.fragments.StoreListFragment;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;

import java.util.ArrayList;

public class ReserveStoreActivity extends ReserveBaseActivity {

    private Toolbar toolbar;

    private ArrayList<ReserveStore> stores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_reserve_store);
        // This is an unchecked cast; an absent extra gives null, which is passed on to the
        // fragment.
        stores = (ArrayList<ReserveStore>) getIntent().getSerializableExtra("stores");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.choose_store_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // replace runs on every onCreate, including after recreation, so a restored fragment in
        // the container is swapped for a new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, StoreListFragment.newInstance(stores)).commit();

    }

}
