/*
 * Lists the user's own posts in a swipe-to-refresh list, ten per page from
 * ForumApiClient.getMyPosts, and opens PostDetailActivity for a tapped post. loadPosts requests
 * the page at pageOffset. On success it appends to posts and calls updateAdapter, which creates or
 * refreshes the PostListAdapter and advances pageOffset to the list size. The scroll listener
 * calls loadPosts again when the list settles on its last row and more posts remain. onRefresh
 * resets paging and reloads from offset 0, and requestSeq lets only the most recently started
 * request apply its result.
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
import com.ixdelin.mobile.module.forum.adapters.PostListAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.models.Post;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPostFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Activity activity;
    private ListView listView;
    private ArrayList<Post> posts;
    private PostListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private Handler handler;
    /**
     * Offset of the next page; updateAdapter sets it to posts.size() and onRefresh resets it to 0.
     */
    private int pageOffset = 0;
    /**
     * Incremented by every loadPosts call; a callback whose captured number no longer matches
     * belongs to an older request and returns early.
     */
    private int requestSeq;

    private String userId;
    /**
     * Total from the latest page response; paging continues while posts.size() is below it.
     */
    private int totalCount; //总量
    private boolean loading; //是否正在加载
    private int visibleItemCount;//可视项目的数量
    /**
     * Limits the end-of-list toast to one showing until onRefresh clears it.
     */
    private boolean bottomHintShown;//底部提示项目是否显示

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
        loadPosts();

        return view;
    }

    private void initViews(View view) {
        handler = new Handler();
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);

        // The delayed spinner is scheduled only while no page has loaded yet.
        if (posts == null) {
            handler.postDelayed(refreshRunnable, 100);
        }

        listView = (ListView) view.findViewById(R.id.my_post_list);
        // A recreated view reattaches the kept adapter; onCreateView still calls loadPosts, which
        // continues from the current pageOffset.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, PostDetailActivity.class);
                intent.putExtra("postId", posts.get(position).getId());
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {

                switch (state) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The list is at the bottom when the last visible row is the last post;
                        // before a first successful load there are no posts to page.
                        boolean scrollDone = posts != null && listView.getLastVisiblePosition() == posts.size() - 1;

                        if (scrollDone && !loading) {
                            // Example: with 10 of 14 loaded, offset 10 is requested. At 14 of 14
                            // the toast shows once, if the list holds at least as many posts as
                            // rows last visible.
                            if (posts.size() < totalCount) {
                                loading = true;
                                loadPosts();
                            } else if (posts.size() >= visibleItemCount && !bottomHintShown) {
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
                MyPostFragment.this.visibleItemCount = visibleItemCount;

            }
        });
    }


    private void updateAdapter() {
        if (adapter == null) {
            adapter = new PostListAdapter(activity, posts, true);
            listView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }

        // Example: after two pages of 10, pageOffset is 20.
        pageOffset = posts.size();
    }

    private void loadPosts() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("admin", Integer.valueOf(userId));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        loading = true;
        // Example: page 2 is in flight with seq 2 when a pull-to-refresh starts seq 3. When page 2
        // answers, 2 differs from 3, so its posts are not appended to the refreshed list.
        final int seq = ++requestSeq;
        ForumApiClient.getInstance().getMyPosts(pageOffset,10, new ResponseHandler.ResultCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> postMaxResponse) {
                if (seq != requestSeq) {
                    return;
                }
                // A null response or null results is treated as a failure and shows a toast;
                // loading and the spinner are still cleared.
                if (postMaxResponse != null && postMaxResponse.getResults() != null) {
                    if (posts == null) {
                        posts = new ArrayList<>();
                    }
                    totalCount = postMaxResponse.getCount();
                    posts.addAll(postMaxResponse.getResults());
                    updateAdapter();
                } else {
                    ToastUtils2.log("get post success,but none");
                    ToastUtils2.show(activity, R.string.activity_my_post_get_failed);
                }

                loading = false;
                handler.removeCallbacks(refreshRunnable);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                if (seq != requestSeq) {
                    return;
                }
                handler.removeCallbacks(refreshRunnable);
                refreshLayout.setRefreshing(false);
                loading = false;
                ToastUtils2.show(activity, R.string.activity_my_post_get_failed);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clears paging state and the kept list, then starts a fresh first-page load.
        pageOffset = 0;
        totalCount = 0;
        loading = false;
        bottomHintShown = false;
        if (posts != null) {
            posts.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        loadPosts();
    }
}
