/*
 * Pages the user's votes from ForumApiClient.getMyVotes, ten at a time, into a swipe-to-refresh
 * list, and opens the voted post in PostDetailActivity on tap. loadVotes fetches at pageOffset. On
 * success it appends to votes and calls updateAdapter, which creates or refreshes MyVoteAdapter
 * and advances pageOffset to the list size. Settling on the last row while votes is below
 * totalCount loads the next page. onRefresh bumps loadGeneration, resets paging and reloads from
 * offset 0.
 */
package com.ixdelin.mobile.module.forum.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.adapters.MyVoteAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.models.MyVote;

import java.util.ArrayList;

public class MyVoteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Activity activity;
    private ListView listView;
    private ArrayList<MyVote> votes;
    private MyVoteAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private Handler handler;
    /**
     * Offset of the next page; updateAdapter sets it to votes.size() and onRefresh resets it to 0.
     */
    private int pageOffset = 0;

    private String userId;
    /**
     * Total from the latest page response; paging continues while votes.size() is below it.
     */
    private int totalCount; //总量
    private boolean loading; //是否正在加载
    private int visibleItemCount;//可视项目的数量
    /**
     * Limits the end-of-list toast to one showing until onRefresh clears it.
     */
    private boolean bottomHintShown;//底部提示项目是否显示
    private int loadGeneration; //Incremented on refresh so replies to earlier requests are ignored

    /**
     * Delayed by 100 ms and removed when a load ends, so quick loads never show the spinner.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        userId = UserManager.getInstance().getUserId(activity);

        View view = inflater.inflate(R.layout.mforum_fragment_my_post, container, false);
        initViews(view);
        loadVotes();

        return view;
    }

    private void initViews(View view) {
        handler = new Handler();
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);

        // The delayed spinner is scheduled only while no page has loaded yet.
        if (votes == null) {
            handler.postDelayed(refreshRunnable, 100);
        }

        listView = (ListView) view.findViewById(R.id.my_post_list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The list counts as scrolled to the end when the last vote is the last
                        // visible row; before a first successful load there are no votes to page.
                        boolean scrollDone = votes != null && listView.getLastVisiblePosition() == votes.size() - 1;

                        if (scrollDone && !loading) {
                            // Example: with 10 of 13 loaded, offset 10 is requested. At 13 of 13
                            // the toast shows once, but only when the list is strictly longer than
                            // the rows last visible: 6 votes with 6 visible rows give no toast.
                            if (votes.size() < totalCount) {
                                loading = true;
                                loadVotes();
                            } else if (votes.size() > visibleItemCount && !bottomHintShown) {
                                bottomHintShown = true;
                                ToastUtils2.show(getActivity(), R.string.all_already_reach_bottom);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the latest visible row count for the end-of-list check.
                MyVoteFragment.this.visibleItemCount = visibleItemCount;

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, PostDetailActivity.class);
                // The tapped row opens the post that the vote belongs to.
                intent.putExtra("postId", votes.get(position).getPostId());
                activity.startActivity(intent);
            }
        });
    }


    /**
     * The first success attaches a new adapter; later successes only notify it of the appended
     * votes.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new MyVoteAdapter(activity, votes);
            listView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }

        // Example: after pages of 10 and 3, pageOffset is 13.
        pageOffset = votes.size();
    }

    private void loadVotes() {
        // Set here so that the scroll check cannot start a second load while this one runs; both
        // callbacks clear it.
        loading = true;
        // Captured so that a callback can tell whether onRefresh has run since this request
        // started.
        final int generation = loadGeneration;
        ForumApiClient.getInstance().getMyVotes(pageOffset, 10, new ResponseHandler.ResultCallback<MaxResponse<MyVote>>() {
            @Override
            public void onSuccess(MaxResponse<MyVote> myVoteMaxResponse) {
                if (generation != loadGeneration) {
                    return;
                }
                // A null response or null results is treated as a failure and shows a toast;
                // loading and the spinner are still cleared.
                if (myVoteMaxResponse != null && myVoteMaxResponse.getResults() != null) {
                    if (votes == null) {
                        votes = new ArrayList<>();
                    }
                    totalCount = myVoteMaxResponse.getCount();
                    votes.addAll(myVoteMaxResponse.getResults());
                    updateAdapter();
                } else {
                    ToastUtils2.log("get post success,but none");
                    ToastUtils2.show(activity, R.string.activity_my_vote_get_failed);
                }

                loading = false;
                handler.removeCallbacks(refreshRunnable);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                // A failure from a request made before the latest refresh is ignored, so it cannot
                // stop the spinner or clear loading for the newer request.
                if (generation != loadGeneration) {
                    return;
                }
                handler.removeCallbacks(refreshRunnable);
                refreshLayout.setRefreshing(false);
                loading = false;
                ToastUtils2.show(activity, R.string.activity_my_vote_get_failed);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The generation is bumped before the state is reset, so late answers from earlier
        // requests cannot append to the emptied list.
        loadGeneration++;
        pageOffset = 0;
        totalCount = 0;
        loading = false;
        bottomHintShown = false;
        if (votes != null) {
            votes.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        loadVotes();
    }
}
