/*
 * Lists the homepage posts of one category in a ListView, twenty per page, opening a post's detail
 * screen on tap or sending a signed-out user to login. loadPosts fetches from offset, and
 * refreshList attaches or notifies the adapter and moves offset to the list size. The scroll
 * listener asks for the next page when the last post is on screen and the server reports more. A
 * sticky NameMark event on EventBus calls reload, which restarts from offset 0 so the next
 * response replaces the list. isLoading is set before a scroll-triggered request and cleared by
 * either callback.
 */
package com.ixdelin.mobile.module.forum.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.adapters.PostListAdapter;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.forum.models.Post;
import com.ixdelin.mobile.module.common.api.ResponseHandler;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePostFragment extends Fragment {

    private ListView listView;
    private PostListAdapter adapter;
    private ArrayList<Post> posts;
    private Context context;
    /**
     * Category sent with the homepage request; stays 0 when the fragment has no arguments.
     */
    private int category;
    private boolean isLoading;
    private int totalCount;
    private int offset = 0;
    /**
     * Only ever set to true here, so the end-of-list toast appears at most once per fragment
     * instance.
     */
    private boolean bottomNotified;
    /**
     * Visible row count from the last onScroll, used to tell a list that fits on screen from one
     * that was scrolled to its end.
     */
    private int visibleItemCount;
    private TextView emptyView;

    public static HomePostFragment newInstance(int category) {
        HomePostFragment fragment = new HomePostFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("which", category);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the subscription is sticky, a NameMark posted earlier is delivered during this
        // call, before any view or list exists, and reload then returns at once because posts is
        // still null.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null){
            category = bundle.getInt("which");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.mforum_fragment_homepage_post, container, false);
        initView(rootView);
        // Every new view triggers a load at the current offset; on a recreated view that is the
        // page after what is held, appended to the kept list.
        loadPosts();
        return rootView;
    }

    private void initView(View rootView) {
        emptyView = (TextView) rootView.findViewById(R.id.fragment_post_empty_view);
        listView = (ListView) rootView.findViewById(R.id.scroll);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 未登录跳转登录
                if (TextUtils.isEmpty(UserManager.getInstance().getUserId(context)) && !posts.get(position).isNotRegisterInPost()) {
                    LoginNavigator.toLogin(context);
                } else {
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    intent.putExtra("postId", posts.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        // Re-attaches an adapter kept from an earlier view, so the held posts show before the next
        // response.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        ViewCompat.setNestedScrollingEnabled(listView, true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Acts once scrolling stops with the last post visible. Example: with
                    // totalCount 45 and 40 posts held, the next page is requested at offset 40;
                    // with all 45 held, the bottom toast shows unless the whole list fits on
                    // screen or the toast was shown before.
                    if (listView.getLastVisiblePosition() == posts.size() - 1 && !isLoading) {
                        if (posts.size() < totalCount) {
                            isLoading = true;
                            loadPosts();
                        } else {
                            if (posts.size() < visibleItemCount || bottomNotified) {
                                return;
                            }
                            bottomNotified = true;
                            ToastUtils2.showToast(getActivity(), R.string.all_already_reach_bottom);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                HomePostFragment.this.visibleItemCount = visibleItemCount;
            }
        });
    }

    private void loadPosts() {
        ForumApiClient.getInstance().getHomepagePosts(category, offset, 20, new ResponseHandler.ResultCallback< MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> maxResponse) {
                if (maxResponse != null && maxResponse.getResults() != null) {
                    if (posts == null) {
                        posts = new ArrayList<>();
                    }
                    // offset is 0 on the first load and after reload, so the response replaces the
                    // list; otherwise it is appended as the next page.
                    if (offset == 0) {
                        posts.clear();
                    }
                    totalCount = maxResponse.getCount();
                    posts.addAll(maxResponse.getResults());
                    refreshList();
                }else {
                    ToastUtils2.log("get post success,but none");
                    ToastUtils2.showToast(context, R.string.activity_board_info_post_get_failed);
                }
                // isLoading is cleared on both success paths and in onError, so a failed page can
                // be asked for again by scrolling.
                isLoading = false;
            }

            @Override
            public void onError(Throwable e) {
                isLoading = false;
                ToastUtils2.showToast(context, R.string.activity_board_info_post_get_failed);
            }
        });
    }

    private void refreshList() {
        if (adapter == null) {
            adapter = new PostListAdapter(context, posts, false);
            // offset follows the list size, so after two pages of 20 the next request starts at
            // 40.
            offset = posts.size();
            listView.setAdapter(adapter);
        }
        else {
            offset = posts.size();
            adapter.notifyDataSetChanged();
        }
        if (posts.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
    }

    public void reload() {
        // Nothing has loaded yet when posts is null, and the first load happens in onCreateView.
        if (posts == null)
            return;
        offset = 0;
        loadPosts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBusEvent(AMEvent.NameMark mark) {
        try {
            // Reads the sticky NameMark back from the bus instead of using the parameter; any
            // exception is printed and the event is otherwise ignored.
            AMEvent.NameMark nameMark = EventBus.getDefault().getStickyEvent(AMEvent.NameMark.class);
            if (nameMark != null) {
                reload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
