/*
 * Shows the paged usage history of one shopping card, whose number and id arrive as intent extras.
 * Creation sets up the toolbar, binds the views and requests the first page of 20 records,
 * starting at offset loadedCount. Each successful reply is appended to records and pushed to the
 * list through updateAdapter. The adapter and scroll listener are created only after the first
 * successful reply. From then on, each time scrolling stops, the listener either requests the next
 * page or, once every record is held, shows an end-of-list toast a single time.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.adapters.ShoppingCardUsedAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ShoppingCardUseRecord;

import java.util.ArrayList;

public class ShoppingCardUsedListActivity extends AccountBaseActivity{

    private TextView cardNoView;
    private ListView detailsList;

    private View emptyView;
    private View progressBar;

    /**
     * Read from the "cardId" extra in bindViews, which must run before loadRecords because the
     * request uses it.
     */
    long cardId;
    private ArrayList<ShoppingCardUseRecord> records;
    /**
     * Set by the scroll listener before it requests a page and cleared when the reply or error
     * arrives, so a second idle scroll state cannot start an overlapping request.
     */
    private boolean loading;
    private int loadedCount;
    /**
     * Record count reported by the first reply; paging stops once records reaches it.
     */
    private int totalCount;
    private int visibleCount;
    private boolean bottomToastShown;
    private ShoppingCardUsedAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_shopping_card_used_list);
        init();
    }

    private void init(){
        setupToolbar();
        bindViews();
        loadRecords();
    }

    private void bindViews(){
        cardNoView = (TextView)findViewById(R.id.tv_card_no);
        detailsList = (ListView)findViewById(R.id.details_list);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.empty_view);
        Bundle extras = getIntent().getExtras();
        String cardNo = extras.getString("cardNo");
        cardId = extras.getLong("cardId");
        cardNoView.setText(String.format(getString(R.string.text_shopping_card_number), cardNo));
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.text_shopping_card_used_record);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The first call creates the adapter over records and installs the empty view and scroll
     * listener. Later calls only refresh, since the adapter holds the same list that onSuccess
     * appends to.
     */
    private void updateAdapter(){
        if(adapter == null){

            adapter = new ShoppingCardUsedAdapter(this, records);
            detailsList.setAdapter(adapter);
            detailsList.setEmptyView(emptyView);
            setupScrollListener();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadRecords(){
        progressBar.setVisibility(View.VISIBLE);
        CommonRequests.getInstance().getShoppingCardUseRecordList(cardId, loadedCount, 20, new ResponseHandler.ResultCallback<MaxResponse<ShoppingCardUseRecord>>() {
            @Override
            public void onSuccess(MaxResponse<ShoppingCardUseRecord> response) {
                // Only the first non-null reply creates the list and takes the total. A null reply
                // leaves records null, so no adapter and no scroll listener get installed.
                if(records == null && response != null){
                    records = new ArrayList<>();
                    loadedCount = 0;
                    totalCount = response.getCount();
                }

                if(response != null){
                    records.addAll(response.getResults());
                    // Example: with totalCount 45, pages arrive at offsets 0, 20 and 40. After the
                    // third, records holds 45, so the listener stops requesting.
                    loadedCount += response.getResults().size();
                    updateAdapter();
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void setupScrollListener(){
        detailsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, load the next page or tell once that the end is reached
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!loading) {
                        if (records.size() < totalCount) {
                            loading = true;
                            loadRecords();
                        } else {
                            // visibleCount comes from onScroll. For example, 12 records with 9
                            // rows on screen gives 12 >= 8, so the toast is shown, and
                            // bottomToastShown keeps it to once per activity.
                            if (records.size() >= visibleCount - 1 && !bottomToastShown) {
                                bottomToastShown = true;
                                ToastUtils2.showToast(ShoppingCardUsedListActivity.this, R.string.all_already_reach_bottom);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
            }
        });
    }
}
