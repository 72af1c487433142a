/*
 * Shows a list of MyZan notices fetched with getZanNotices, with pull-to-refresh and paging. The
 * first request asks for exactly the unread count passed to newInstance. If that count is nonzero,
 * a "read more" footer is used instead of scroll paging; once a further load succeeds, the footer
 * is removed and scrolling to the bottom loads more. offset tracks how many notices are held and
 * is sent with each request, loading blocks overlapping loads, and loadGeneration lets onRefresh
 * discard responses to earlier requests. Tapping a notice opens PostDetailActivity for its post.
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
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.adapters.MyZanAdapter;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.models.MyZan;

import java.util.ArrayList;

public class MyMessageFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Activity activity;
    private ListView listView;
    private MyZanAdapter adapter;
    private ArrayList<MyZan> zanList;
    /**
     * True while a request is outstanding; footer taps and scroll paging do nothing while it is
     * set.
     */
    private boolean loading;
    /**
     * Limit for the first request; setupAdapter zeroes it, after which requests use 10.
     */
    private int unreadZanCount;
    /**
     * Number of rows on screen, updated by onScroll and compared with the list size before the
     * bottom toast.
     */
    private int visibleCount;
    private View footerView;
    /**
     * Ensures the bottom toast appears once per refresh; onRefresh clears it.
     */
    private boolean reachedBottom;
    private SwipeRefreshLayout refreshLayout;
    private Handler handler;
    private int offset = 0;
    private int totalCount;
    /**
     * Incremented by onRefresh; a callback whose captured value differs belongs to an older
     * request and is ignored.
     */
    private int loadGeneration;
    /**
     * Posted with a 100 ms delay on a first load and removed when any load finishes, so a response
     * faster than that never shows the spinner.
     */
    private Runnable showRefreshTask = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(true);
        }
    };

    public static MyMessageFragment2 newInstance(int unreadZanCount) {
        Bundle args = new Bundle();
        args.putInt("intent_key_unread_zan_count", unreadZanCount);
        MyMessageFragment2 fragment = new MyMessageFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.mforum_fragment_my_message, container, false);
        // The argument is read only while no adapter exists. A view rebuilt after loading keeps
        // the 0 that setupAdapter leaves, so the footer is not added again.
        if (adapter == null) {
            unreadZanCount = getArguments().getInt("intent_key_unread_zan_count", 0);
        }
        initViews(view);
        return view;
    }


    private void initViews(View view) {
        view.findViewById(R.id.reply_area).setVisibility(View.GONE);
        handler = new Handler();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);
        // The delayed spinner is used only when nothing has loaded yet.
        if (zanList == null) {
            handler.postDelayed(showRefreshTask, 100);
        }
        listView = (ListView) view.findViewById(R.id.my_message_list);
        // A view rebuilt after data arrived reuses the adapter and gets scroll paging at once; its
        // new ListView has no footer.
        if (adapter != null) {
            listView.setAdapter(adapter);
            setScrollListener();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The footer ("read more") sits right after the last item
                if (zanList.size() == position) {
                    // A tap during a running load is ignored, so the same offset is not requested
                    // twice.
                    if (loading) {
                        return;
                    }
                    loadZans();
                    // Replaces the footer text with a progress indicator; onError restores the
                    // text, and a success removes the footer in setupAdapter.
                    footerView.findViewById(R.id.read_more_progress).setVisibility(View.VISIBLE);
                    footerView.findViewById(R.id.read_more_text).setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(activity, PostDetailActivity.class);
                    intent.putExtra("postId", zanList.get(position).getPostId());
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // zanList stays null until a usable response arrives, so a failed first load is tried
        // again the next time the page becomes visible.
        if (isVisibleToUser && zanList == null) {
            loadZans();
        }
    }

    /**
     * The first call builds the adapter and picks footer or scroll paging from the unread count.
     * Later calls refresh the list and, if the footer is still attached, switch to scroll paging.
     * Either way offset ends as the number of notices held.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new MyZanAdapter(activity, zanList);
            listView.setAdapter(adapter);
            if (unreadZanCount != 0) {
                footerView = LayoutInflater.from(activity).inflate(R.layout.mforum_unread_foot, null, false);
                listView.addFooterView(footerView);
                unreadZanCount = 0;
            } else {
                setScrollListener();
            }
        } else {
            adapter.notifyDataSetChanged();
            if (listView.getFooterViewsCount() > 0) {
                setScrollListener();
                listView.removeFooterView(footerView);
            }
        }
        // Example: with 3 unread, the first request is limit 3 at offset 0, offset becomes 3, and
        // the next request asks for 10 from offset 3.
        offset = zanList.size();
    }

    private void setScrollListener(){
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Acts only when scrolling stops with the last notice visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == zanList.size() - 1) {
                    if (!loading) {
                        // Example: totalCount 25 with 20 held loads the next batch. With all 25
                        // held and 8 rows visible, the toast shows, but a list shorter than the
                        // visible row count stays silent.
                        if (zanList.size() < totalCount) {
                            loading = true;
                            loadZans();
                        }else if (zanList.size() >= visibleCount) {
                            if (!reachedBottom) {
                                reachedBottom = true;
                                ToastUtils2.showToast(getActivity(), R.string.all_already_reach_bottom);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
            }
        });
    }

    private void loadZans() {
        loading = true;
        // Captures the generation so the callback can tell whether onRefresh ran after this
        // request was sent.
        final int generation = loadGeneration;
        ForumApiClient.getInstance().getZanNotices(offset, unreadZanCount == 0 ? 10 : unreadZanCount, new ResponseHandler.ResultCallback<MaxResponse<MyZan>>() {
            @Override
            public void onSuccess(MaxResponse<MyZan> result) {
                // Stale responses leave loading and the spinner alone; the newer request started
                // by onRefresh settles them.
                if (generation != loadGeneration) {
                    return;
                }
                if (result != null && result.getResults() != null) {
                    if (zanList == null) {
                        zanList = new ArrayList<>();
                    }
                    totalCount = result.getCount();
                    zanList.addAll(result.getResults());
                    setupAdapter();
                } else {
                    ToastUtils2.logError("get post success,but none");
                    ToastUtils2.showToast(activity, R.string.activity_my_post_get_failed);
                }
                loading = false;
                // Cancels the delayed spinner if it has not fired yet, then hides any spinner
                // already shown.
                handler.removeCallbacks(showRefreshTask);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                if (generation != loadGeneration) {
                    return;
                }
                handler.removeCallbacks(showRefreshTask);
                refreshLayout.setRefreshing(false);
                loading = false;
                // footerView exists only once a footer was added; restoring its text lets the user
                // tap it to retry.
                if (footerView != null) {
                    footerView.findViewById(R.id.read_more_progress).setVisibility(View.GONE);
                    footerView.findViewById(R.id.read_more_text).setVisibility(View.VISIBLE);
                }
                ToastUtils2.showToast(activity, R.string.activity_my_post_get_failed);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Bumping the generation makes any in-flight response be ignored, which is why loading can
        // be reset here without waiting for it.
        loadGeneration++;
        offset = 0;
        totalCount = 0;
        loading = false;
        reachedBottom = false;
        // Emptying the list and notifying the adapter clears the screen before the new first batch
        // arrives.
        if (zanList != null) {
            zanList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        loadZans();
    }
}
