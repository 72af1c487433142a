/*
 * Pages the user's replies from ForumApiClient.getMyReplyPosts, ten at a time, into a
 * swipe-to-refresh list, and opens the replied post in PostDetailActivity on tap. loadReplies
 * fetches at pageOffset. On success it appends to replies and calls updateAdapter, which attaches
 * or refreshes MyReplyAdapter and advances pageOffset. Settling on the last row while replies is
 * below totalCount loads the next page. onRefresh bumps loadGeneration, resets paging and reloads,
 * so callbacks of requests started before the refresh are discarded.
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
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.adapters.MyReplyAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.models.MyReply;

import java.util.ArrayList;

public class MyReplyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Activity activity;
    private ListView listView;
    private ArrayList<MyReply> replies;
    private MyReplyAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private Handler handler;
    /**
     * Offset of the next page; updateAdapter sets it to replies.size() and onRefresh resets it to
     * 0.
     */
    private int pageOffset = 0;
    /**
     * Total from the latest page response; paging continues while replies.size() is below it.
     */
    private int totalCount; //总量
    private boolean loading; //是否正在加载
    private int visibleItemCount;//可视项目的数量
    private boolean bottomHintShown;//底部提示项目是否显示
    /**
     * Captured by each loadReplies call and incremented by onRefresh; a callback with an older
     * captured value returns without touching state.
     */
    private int loadGeneration;

    /**
     * Delayed by 100 ms and removed when a load ends, so the spinner shows only for slower loads.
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
        View view = inflater.inflate(R.layout.mforum_fragment_my_post, container, false);

        initViews(view);
        loadReplies();

        return view;
    }

    private void initViews(View view) {
        handler = new Handler();
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);

        // The delayed spinner is scheduled only while no page has loaded yet.
        if (replies == null) {
            handler.postDelayed(refreshRunnable, 100);
        }

        listView = (ListView) view.findViewById(R.id.my_post_list);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The null check covers settling before the first success; otherwise the
                        // bottom is the last visible row equal to the last reply's index.
                        boolean scrollDone = replies != null && listView.getLastVisiblePosition() == replies.size() - 1;

                        if (scrollDone && !loading) {
                            // Example: with 10 of 12 loaded, offset 10 is requested. At 12 of 12
                            // the toast shows once, if the list holds at least as many replies as
                            // rows last visible.
                            if (replies.size() < totalCount) {
                                loading = true;
                                loadReplies();
                            } else if (replies.size() >= visibleItemCount && !bottomHintShown) {
                                bottomHintShown = true;
                                ToastUtils2.show(getActivity(), R.string.all_already_reach_bottom);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                MyReplyFragment.this.visibleItemCount = visibleItemCount;

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, PostDetailActivity.class);
                // The tapped row opens the post that the reply belongs to.
                intent.putExtra("postId", replies.get(position).getPostId());
                activity.startActivity(intent);
            }
        });
    }


    /**
     * The adapter is created once and attached whenever the current ListView does not hold it,
     * which covers a recreated view; otherwise it is notified of the appended data.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new MyReplyAdapter(activity, replies);
        }
        if (listView.getAdapter() != adapter) {
            listView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
        // Example: after 10 plus 2 replies, pageOffset is 12.
        pageOffset = replies.size();
    }

    private void loadReplies() {
        // Example: a page request captures generation 0, then a refresh raises it to 1; when the
        // old page answers, 0 differs from 1, so it is ignored.
        final int generation = loadGeneration;
        ForumApiClient.getInstance().getMyReplyPosts(pageOffset, 10, new ResponseHandler.ResultCallback<MaxResponse<MyReply>>() {
            @Override
            public void onSuccess(MaxResponse<MyReply> myReplyMaxResponse) {
                if (generation != loadGeneration) {
                    return;
                }
                // A null response or null results is treated as a failure and shows a toast;
                // loading and the spinner are still cleared.
                if (myReplyMaxResponse != null && myReplyMaxResponse.getResults() != null) {
                    if (replies == null) {
                        replies = new ArrayList<>();
                    }
                    totalCount = myReplyMaxResponse.getCount();
                    replies.addAll(myReplyMaxResponse.getResults());
                    updateAdapter();
                } else {
                    ToastUtils2.log("get post success,but none");
                    ToastUtils2.show(activity, R.string.activity_my_reply_get_failed);
                }

                loading = false;
                handler.removeCallbacks(refreshRunnable);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                if (generation != loadGeneration) {
                    return;
                }
                handler.removeCallbacks(refreshRunnable);
                refreshLayout.setRefreshing(false);
                loading = false;
                ToastUtils2.show(activity, R.string.activity_my_reply_get_failed);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The generation is bumped first, so any request still running is ignored once the state
        // is reset and the fresh load starts.
        loadGeneration++;
        pageOffset = 0;
        totalCount = 0;
        loading = false;
        bottomHintShown = false;
        if (replies != null) {
            replies.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        loadReplies();
    }
}
