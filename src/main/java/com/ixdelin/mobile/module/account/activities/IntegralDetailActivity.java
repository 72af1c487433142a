/*
 * Shows the user's point records in a list that grows one page at a time. The records are fetched
 * with the token from UserManager. onCreate sets up the toolbar and views, then requests the first
 * page. Each successful response appends its records, moves the offset forward, and either creates
 * the adapter or refreshes it. Once the adapter exists, a scroll listener requests the next page
 * when scrolling stops with the footer on screen, or shows a one-time notice once all records are
 * held. The loading flag, offset and totalCount are shared by the response callback and the scroll
 * listener.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.adapters.PointDetailAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.PointDetail;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;

public class IntegralDetailActivity extends AccountBaseActivity {
    private ListView listView;
    private View footerView;
    private View progressBar;
    private View emptyView;
    private String userToken;
    private PointDetailAdapter adapter;
    private ArrayList<PointDetail> details;
    /**
     * Number of records received so far, sent as the start position of the next request; for
     * example, after two pages of 20 it is 40.
     */
    private int offset;
    /**
     * Set before a scroll- or tap-triggered request and cleared in both callbacks, so the
     * listeners do not start a second request while one is pending.
     */
    private boolean loading;
    /**
     * Limits the bottom notice to one showing for the life of the activity.
     */
    private boolean bottomReachedShown;
    /**
     * Taken from the first successful response only; later responses do not change it.
     */
    private int totalCount;
    /**
     * Holds the visible row count from the latest onScroll call, not a position.
     */
    private int lastVisibleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_points_detail);
        init();
    }


    private void init(){
        initToolbar();
        initViews();
        loadDetails();
    }

    private void initViews() {
        userToken = UserManager.getInstance().getUserToken(this);
        listView = (ListView) findViewById(R.id.points_details_list);

        // The footer is added as not selectable and before any adapter is set; the scroll listener
        // uses its visibility to tell that the end of the list is on screen.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_listview_footer, null);
        listView.addFooterView(footerView, null, false);

        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.empty_view);
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_points_detail_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * The adapter is built over details only after the first successful page, and the scroll
     * listener is attached at the same time, so paging can never run while details is still null;
     * later pages only refresh it.
     */
    private void showList() {
        if (adapter == null) {
            adapter = new PointDetailAdapter(this, details);
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);
            setScrollListener();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadDetails() {
        // Requests a page of 20 records starting at the current offset.
        AccountApiClient.getInstance().getIntegralDetail(userToken, offset, 20, new ResponseHandler.ResultCallback<MaxResponse<PointDetail>>() {

            @Override
            public void onSuccess(MaxResponse<PointDetail> result) {
                // Only the first successful response creates the list and fixes totalCount; a null
                // result leaves details null, so a later failure still sets up the retry tap.
                if (details == null && result != null) {
                    details = new ArrayList<>();
                    offset = 0;
                    totalCount = result.getCount();
                }

                if (result != null) {
                    details.addAll(result.getResults());
                    // Advances by the number of records actually returned, so a short page still
                    // gives the correct next offset.
                    offset += result.getResults().size();
                    showList();
                }

                loading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                if (details == null) {
                    // The first page failed: show the empty view, and a tap on it requests again.
                    listView.setEmptyView(emptyView);
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!loading) {
                                loading = true;
                                loadDetails();
                            }
                        }
                    });
                }
            }
        });
    }

    private void setScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && footerView.isShown() && !loading) {
                    // More pages remain while fewer records are held than totalCount; for example,
                    // with 40 of 55 held, the next request starts at offset 40.
                    if (details.size() < totalCount) {
                        loading = true;
                        loadDetails();
                    } else if (details.size() >= lastVisibleItem - 1 && !bottomReachedShown) {
                        bottomReachedShown = true;
                        ToastUtils2.show(IntegralDetailActivity.this, R.string.all_already_reach_bottom);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stored only for the bottom-notice check in onScrollStateChanged.
                lastVisibleItem = visibleItemCount;
            }
        });
    }

}
