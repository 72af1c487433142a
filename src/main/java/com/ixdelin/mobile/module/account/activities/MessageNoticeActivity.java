/*
 * Shows offline notification messages ten at a time in a pull-to-refresh list. reload resets
 * paging and fetches a first page that replaces the list. Scrolling to the last item while fewer
 * than total messages are held fetches the next page from offset and appends it. Each response
 * first checks that it belongs to the latest request, then updates the list, total and offset and
 * clears loading. A RESULT_OK delivered to onActivityResult triggers a reload.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.adapters.MessageNoticeAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.MessageInfo;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;

/**
 * 通知消息
 */
public class MessageNoticeActivity extends AccountBaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private ProgressBar loadMoreBar;
    private LinearLayoutManager layoutManager;
    private MessageNoticeAdapter adapter;
    /**
     * Passed to the adapter once in initViews and after that only changed in place with clear and
     * addAll.
     */
    private ArrayList<MessageInfo> messages;


    /**
     * loading allows only one request in flight, except that reload starts a new one. total is the
     * server's count. offset is how many messages are held. loadingMore chooses append over replace.
     * requestId marks the latest request; responses to earlier ones are ignored.
     */
    private boolean loading = false;
    private int requestId;
    private int total;
    private int offset;
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_msg_notice);
        messages = new ArrayList<>();

        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.maccount_notification_message_center);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageNoticeActivity.this.finish();
            }
        });
    }

    /**
     * Resets paging so the next response replaces the list. A request already in flight is
     * superseded and its response is ignored.
     */
    private void reload() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingMore = false;
        offset = 0;
        total = 0;
        loading = false;
        loadMoreBar.setVisibility(View.GONE);
        loadMessages();
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_shop);
        emptyView = (TextView) findViewById(R.id.shop_empty_view);
        loadMoreBar = (ProgressBar) findViewById(R.id.shop_progress_bar);
        loadMoreBar.setIndeterminate(true);

        refreshLayout.setColorSchemeResources(R.color.orange,
                R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MessageNoticeAdapter(this, messages);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: with total 25 and 10 messages held, stopping at the last item
                    // requests the next page from offset 10. After two more pages the list holds
                    // 25, and further scrolling starts nothing.
                    if (layoutManager.findLastVisibleItemPosition() + 1 >= recyclerView.getLayoutManager().getItemCount() && messages.size() < total) {
                        // Stays true after this page; only reload sets it back to false.
                        loadingMore = true;
                        loadMessages();
                    }
                }
            }
        });

        // The first page loads only here, after the views and adapter exist, because reload
        // touches the empty view, the list and the progress bar.
        reload();
    }

    private void loadMessages() {
        // Drops the call while a request is in flight; the flag is cleared in the callbacks and by reload.
        if (loading) {
            return;
        }

        loading = true;
        // Captured for each request so its callbacks can tell whether reload has since started a
        // newer one.
        final int id = ++requestId;
        if (loadingMore) {
            loadMoreBar.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setRefreshing(true);
        }

        // Page size 10, starting at offset, the count of messages already held.
        AccountApiClient.getInstance().getOfflineMessage(10, offset, new ResponseHandler.ResultCallback<MaxResponse<MessageInfo>>() {
            @Override
            public void onSuccess(MaxResponse<MessageInfo> result) {
                if (id != requestId) {
                    return;
                }
                if (!loadingMore) {
                    refreshLayout.setRefreshing(false);
                    // total comes from the server count on every first page, even an empty one.
                    total = result.getCount();
                    messages.clear();
                    // An empty first page shows the empty view and leaves offset at the 0 set by
                    // reload.
                    if (result.getResults() != null && !result.getResults().isEmpty()) {
                        messages.addAll(result.getResults());
                        offset = messages.size();
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    loadMoreBar.setVisibility(View.GONE);
                    // An empty next page changes neither total nor offset, so the same page is
                    // requested again on the next stop at the bottom.
                    if (result.getResults() != null && result.getResults().size() > 0) {
                        total = result.getCount();
                        messages.addAll(result.getResults());
                        offset = messages.size();
                    }
                }
                adapter.notifyDataSetChanged();
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                if (id != requestId) {
                    return;
                }
                // A failed first page clears the list and shows the empty view; a failed next page
                // keeps what is already shown.
                if (!loadingMore) {
                    refreshLayout.setRefreshing(false);
                    messages.clear();
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    loadMoreBar.setVisibility(View.GONE);
                }
                // The toast appears only when checkNetwork returns true.
                if (checkNetwork()) {
                    ToastUtils2.showToast(MessageNoticeActivity.this, e.getMessage());
                }
                adapter.notifyDataSetChanged();
                loading = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            reload();
        }
    }
}
