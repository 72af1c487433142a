/*
 * Shows a paged list of distribution members. Two boolean intent extras choose group or non-group
 * data and new or all members, and they also pick the toolbar title and whether the notice is
 * shown. onCreate reads the extras before setupToolbar, bindViews and loadMembers run, because the
 * title depends on the flags and loadMembers uses the progress bar that bindViews finds. Each
 * successful page is appended to the shared members list, and the adapter is created only on the
 * first page. That same step installs the scroll listener, which asks for the next page of 20 when
 * the list goes idle with the footer on screen.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.adapters.DistributionMemberAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.DistributionMember;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;

public class DistributionMemberActivity extends AccountBaseActivity {

    private View progressBar;
    private View emptyView;
    private View noticeView;
    private ListView listView;
    private View footerView;
    private boolean isNewMember;
    private boolean isGroup;
    /**
     * Total member count taken from the first successful response; paging stops once members
     * reaches it.
     */
    private int totalCount;
    /**
     * Offset sent with the next request, advanced by the size of each page received.
     */
    private int loadingIndex;
    /**
     * Holds the visible item count last reported by onScroll, which is compared with the member
     * count before the bottom toast is shown.
     */
    private int lastVisibleItem;
    private boolean isLoading;             //正在加载
    private boolean hasReachedBottom;      //是否滑动到底
    private ArrayList<DistributionMember> members;
    private DistributionMemberAdapter adapter;
    private String userToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_member_distribution);

        isNewMember = getIntent().getBooleanExtra("is_new_member", false);
        isGroup = getIntent().getBooleanExtra("is_group", false);

        init();
    }

    private void init() {
        setupToolbar();
        bindViews();
        loadMembers();
    }

    private void bindViews() {
        userToken = UserManager.getInstance().getUserToken(this);
        listView = (ListView) findViewById(R.id.distribution_member_list);
        // The footer is added as a non-selectable row, and the scroll listener treats its being on
        // screen as reaching the end of the list.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_listview_footer, null);
        listView.addFooterView(footerView, null, false);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.empty_view);
        noticeView = findViewById(R.id.distribution_member_notice);
        if(isGroup){
            noticeView.setVisibility(View.VISIBLE);
        }else{
            noticeView.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (isGroup){
            if (isNewMember){
                toolbar.setTitle(R.string.distribute_group_month_add_member);
            } else {
                toolbar.setTitle(R.string.distribute_group_member);
            }
        }else{
            if (isNewMember){
                toolbar.setTitle(R.string.distribute_month_add_member);
            } else {
                toolbar.setTitle(R.string.distribute_member);
            }
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showMembers() {
        // The adapter keeps a reference to members, so later pages only need notifyDataSetChanged.
        // The scroll listener is attached here rather than in bindViews, so paging can start only
        // after the first page has loaded.
        if(adapter == null){
            adapter = new DistributionMemberAdapter(this, members, isGroup);
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);
            setupScrollListener();
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    private void loadMembers() {
        progressBar.setVisibility(View.VISIBLE);
        ResponseHandler.ResultCallback<MaxResponse<DistributionMember>> callback = new ResponseHandler.ResultCallback<MaxResponse<DistributionMember>>() {
            @Override
            public void onSuccess(MaxResponse<DistributionMember> response) {
                // Only the first non-null response creates the list and records the total; later
                // pages leave totalCount untouched.
                if (members == null && response != null){
                    members = new ArrayList<>();
                    loadingIndex = 0;
                    totalCount = response.getCount();
                }
                if(response != null){
                    members.addAll(response.getResults());
                    loadingIndex += response.getResults().size();
                    showMembers();
                }
                isLoading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                // The error toast appears only while no page has been shown. A failed later page
                // just clears isLoading, so the next idle scroll at the footer retries from the
                // same offset.
                if (adapter == null){
                    ToastUtils2.showError(DistributionMemberActivity.this, e);
                    listView.setEmptyView(emptyView);
                }
                isLoading = false;
                progressBar.setVisibility(View.GONE);
            }
        };
        // Requests 20 members starting at loadingIndex; for example, with a total of 45 the
        // offsets sent are 0, 20 and 40.
        if (isGroup){
            AccountApiClient.getInstance().getGroupDistributionMember(isNewMember, loadingIndex, 20, callback);
        }else{
            AccountApiClient.getInstance().getDistributionMember(isNewMember, loadingIndex, 20, callback);
        }
    }

    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Runs only when scrolling stops with the footer visible and no request is
                // pending, so one scroll cannot start overlapping loads.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && footerView.isShown() && !isLoading){
                    if (members.size() < totalCount){
                        isLoading = true;
                        loadMembers();
                    }else if(members.size() >= lastVisibleItem - 1 && !hasReachedBottom){
                        hasReachedBottom = true;
                        ToastUtils2.showToast(DistributionMemberActivity.this, R.string.all_already_reach_bottom);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItem = visibleItemCount;
            }
        });
    }

}
