/*
 * Shows one reserve area, picked by the area_index extra, as a list that loads more items in pages
 * of five when the user scrolls to the bottom. The first response is kept as the area and bound
 * into the view by the helper; each later page is appended to that area's item list and bound
 * again. The helper's RecyclerView is taken only after the first bind, so the scroll listener is
 * attached then and drives further calls to loadArea. The loading, noMore and loadedCount fields
 * carry the paging state between the callbacks and the listener.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.helpers.ReserveAreaViewHelper;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

public class ReserveAreaContentActivity extends BusinessBaseActivity {

    private ReserveAreaViewHelper areaHelper;
    private TextView titleView;
    private View areaView;

    private ReserveArea area;

    /**
     * Offset for the next request: the total number of items held so far, updated after each
     * successful page.
     */
    private int loadedCount;
    /**
     * Set by the scroll listener before a request and cleared in both callbacks, so a bottom
     * scroll during a request does not start a second one.
     */
    private boolean loading;
    private boolean noMore = false;
    /**
     * Ensures the end-of-list footer text is set only once.
     */
    private boolean bottomHintShown;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mbusiness_activity_reserve_area_content);
        initViews();
    }

    private void initViews() {
        //初始化
        areaHelper = new ReserveAreaViewHelper(this);

        //初始化Toolbar
        initToolbar();

        areaView = findViewById(R.id.area);

        loadArea();
    }

    private void loadArea() {
        int areIndex = getIntent().getIntExtra("area_index", 8);
        // Requests up to 5 items starting at loadedCount in the current zone; e.g. after two full
        // pages the offset is 10.
        BusinessApi.getInstance().getReserveAreaByIndex(areIndex, CommonApplication.getInstance().getZone(), loadedCount, 5, new ResponseHandler.ResultCallback<ReserveArea>() {
            @Override
            public void onSuccess(ReserveArea result) {
                loading = false;
                if (result != null && result.getResult() != null && result.getResult().getNewAreaResults() != null) {
                    if (area == null) {
                        area = result;
                        areaHelper.bindArea(areaView, area);
                    } else {
                        // Size before appending, e.g. 5 after one page; the smooth scroll then
                        // targets position 4, the last item of the previous page.
                        int positionStart = area.getResult().getNewAreaResults().size();
                        area.getResult().getNewAreaResults().addAll(result.getResult().getNewAreaResults());
                        areaHelper.bindArea(areaView, area);
                        recyclerView.smoothScrollToPosition(positionStart - 1);
                    }
                    areaHelper.refresh();
                    titleView.setText(result.getAlias() == null ? result.getDefaultName() : result.getAlias());
                    int freshedCount = result.getResult().getNewAreaResults().size();
                    // A short page, e.g. 3 items, means the server has no more, so later bottom
                    // scrolls show the end hint instead of requesting.
                    if (freshedCount < 5) {
                        noMore = true;
                    }
                    loadedCount = area.getResult().getNewAreaResults().size();

                    // Attached once, on the first successful response, because the RecyclerView is
                    // taken from the helper after binding.
                    if (recyclerView == null) {
                        recyclerView = areaHelper.getRecyclerView();
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                // canScrollVertically(1) returning false means the list cannot
                                // move further down, so the user has reached the bottom.
                                if (!recyclerView.canScrollVertically(1)) {
                                    if (!loading && !noMore) {
                                        loading = true;
                                        loadArea();
                                    } else if (!bottomHintShown && noMore) {
                                        View view = findViewById(R.id.load_more_footer);
                                        if (view != null) {
                                            ((TextView) view).setText(R.string.all_already_reach_bottom);
                                        }
                                        bottomHintShown = true;
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // A response without an item list also ends paging.
                    noMore = true;
                }
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                ToastUtils2.showError(ReserveAreaContentActivity.this, e);
            }
        });
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        toolbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReserveAreaContentActivity.this, ReserveSearchActivity.class));
            }
        });
        titleView.setText("");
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
