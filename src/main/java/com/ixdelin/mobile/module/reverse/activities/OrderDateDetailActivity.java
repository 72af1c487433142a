/*
 * Lists the dates of a reservation order. It splits the underscore-joined "intent_key_date" extra
 * into an array and hands that array, together with the reserve type and count extras, to a
 * DateReserveAdapter on the list view.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.DateReserveAdapter;

public class OrderDateDetailActivity extends ReserveBaseActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_order_date_detail);
        initViews();
    }


    private void initViews() {
        initToolbar();
        initList();
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_reserve_order_detail_txt);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void initList() {
        // The date extra must be present, because split is called on it directly.
        String selectDateStr = getIntent().getStringExtra("intent_key_date");
        // A missing type extra defaults to 0, and a missing count defaults to 1.
        int reserveType = getIntent().getIntExtra("intent_key_reserve_type", 0);
        int reserveCount = getIntent().getIntExtra("intent_key_reserve_count", 1);
        // For example, "a_b_c" becomes {"a", "b", "c"}; String.split drops trailing empty pieces,
        // so "a_b_" gives only {"a", "b"}.
        String[] selectDateArrays = selectDateStr.split(("_"));
        listView = (ListView) findViewById(R.id.list);
        DateReserveAdapter dateReserveAdapter = new DateReserveAdapter(this, selectDateArrays, reserveType, reserveCount);
        listView.setAdapter(dateReserveAdapter);
    }
}
