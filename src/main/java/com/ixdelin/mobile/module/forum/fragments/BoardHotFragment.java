/*
 * Shows one board's posts in a pull-to-refresh list, fetched with getHotReplyPosts using a limit
 * of 10. onAttach takes the board from the fragment arguments, and onLayoutCreated wires the
 * refresh and load-more gestures, both of which run loadPosts. Each successful response is
 * appended to posts. separatePinnedPosts then moves its leading top, recommended or essence
 * entries into pinnedPosts, and updateAdapter hands both lists to a NewBoardAdapter and sets page
 * to the number of posts held. The refreshing flag, set before a request, tells the response
 * handler to empty the held lists first so the result replaces them.
 */
package com.ixdelin.mobile.module.forum.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.AppInitializer;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.adapters.BoardDividerDecoration;
import com.ixdelin.mobile.module.forum.adapters.NewBoardAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.fragments.base.LazyLoadFragment;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.Post;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 帖子列表的fragment 热门
 *
 */
public class BoardHotFragment extends LazyLoadFragment implements View.OnClickListener {
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    TextView emptyView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Count reported by the last usable response; a refresh resets it to 0.
     */
    private int totalCount;
    private Activity activity;
    private ArrayList<Post> posts;
    private ArrayList<Post> pinnedPosts;
    /**
     * Ids of the posts placed in pinnedPosts, so a flagged post that comes back in a later
     * response is not pinned twice; the adapter receives the same set.
     */
    private HashSet<String> postIds;
    private NewBoardAdapter adapter;
    private Board board;
    /**
     * Despite the name, this is an item offset rather than a page number. Example: a first
     * response of 10 posts with 2 flagged leaves 8 + 2, so updateAdapter sets page to 10 and the
     * next load continues from 10.
     */
    private int page = 0;
    /**
     * True while the next successful response should replace, not extend, the held lists; the
     * success handler resets it.
     */
    private boolean refreshing = false;
    private BoardDividerDecoration itemDecoration;

    /**
     * Stores the board under the key that onAttach reads back. A fragment created without these
     * arguments has a null getArguments(), and onAttach would fail on it.
     */
    public static BoardHotFragment newInstance(Board board) {
        Bundle args = new Bundle();
        args.putSerializable("intent_key_board", board);
        BoardHotFragment fragment = new BoardHotFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.mforum_fragment_board_new;
    }

    @Override
    protected void initData() throws NullPointerException {

    }

    /**
     * Binds the views and gestures. activity is already set here because onAttach runs before the
     * fragment's view is created.
     */
    @Override
    protected void onLayoutCreated(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_board);
        emptyView = (TextView) rootView.findViewById(R.id.fragment_post_empty_view);
        emptyView.setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srl_board_new);
        refreshLayout.setRefreshFooter(new com.scwang.smartrefresh.layout.footer.ClassicsFooter(activity));
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // Starts over: the response will clear the held lists, and page 0 makes the
                // request begin from the first post.
                refreshing = true;
                page = 0;
                totalCount = 0;
                loadPosts();
                // Ends the refresh animation after 800 ms whatever state the request is in; the
                // list changes separately, when the response arrives.
                refreshLayout.finishRefresh(800);
            }
        });
        // Leaves page as is, so the request continues after the posts already held. At 0 the
        // request starts from the beginning, so its result replaces the held posts.
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                refreshing = page == 0;
                loadPosts();
                refreshLayout.finishLoadmore(800);
            }
        });
        layoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        itemDecoration = new BoardDividerDecoration(activity, OrientationHelper.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

    }

    @Override
    public void refreshData() {
        // AppInitializer.init() runs on every external refresh call. refreshLayout is null until
        // onLayoutCreated has run, so without it nothing is triggered.
        AppInitializer.init();
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void loadPosts() {
        // Asks for up to 10 posts from offset page. The sort string lists the top, essence and
        // recommended flags ahead of createdAt, and separatePinnedPosts relies on flagged posts
        // leading the response.
        ForumApiClient.getInstance().getHotReplyPosts(board.getId(), page, 10, "-top,-essence,-recommended,-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> result) {
                ToastUtils2.log("hot-----------" + page + refreshing);
                // Clearing waits for a successful response, so a refresh whose request fails
                // leaves the old posts on screen.
                if (refreshing) {
                    refreshing = false;
                    if (posts != null) {
                        posts.clear();
                    }
                    if (pinnedPosts != null) {
                        pinnedPosts.clear();
                    }
                    if (postIds != null) {
                        postIds.clear();
                    }
                }
                if (result != null && result.getResults() != null) {
                    ToastUtils2.log("hot-----------2" + page + refreshing);
                    // The three collections are created together on the first usable response, so
                    // they are either all present or all null.
                    if (posts == null) {
                        posts = new ArrayList<>();
                        pinnedPosts = new ArrayList<>();
                        postIds = new HashSet<>();
                    }
                    totalCount = result.getCount();
                    posts.addAll(result.getResults());

                    separatePinnedPosts();
                    updateAdapter();
                } else {
                    // A null result or a null result list counts as a failure. The held lists stay
                    // as they are (already emptied if this was a refresh), and a toast is shown.
                    ToastUtils2.logError("hot--.get post success,but none");
                    ToastUtils2.showToast(activity, R.string.activity_board_info_post_get_failed);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.log("hot----------fail-");
                // An error changes no held state: page and the lists stay as before, so the same
                // load can simply be repeated.
                ToastUtils2.showToast(activity, R.string.activity_board_info_post_get_failed);
            }
        });
    }

    // Moves the leading top/recommended/essence posts into the pinned list, skipping duplicates
    private void separatePinnedPosts() {
        // Example: held [T1, R2, P3, T4] gives pinnedPosts [T1, R2] and posts [P3, T4]; the loop
        // stops at P3, so T4 stays in posts. On a load-more the head is an earlier unflagged post,
        // so nothing moves.
        while (posts.size() > 0) {
            Post post = posts.get(0);
            if (post.isTop() || post.isRecommended() || post.isEssence()) {
                if (!postIds.contains(posts.get(0).getId())) {
                    pinnedPosts.add(posts.get(0));
                    postIds.add(posts.get(0).getId());
                }
                posts.remove(0);
                if (posts.size() == 0) {
                    break;
                }
            } else {
                break;
            }
        }
    }

    private void updateAdapter() {
        ToastUtils2.log("hot-->" + posts.size() + pinnedPosts.size());
        // The empty view appears when neither list holds a post, for example after a refresh whose
        // response had no results.
        if (posts == null && pinnedPosts == null || (posts.size() + pinnedPosts.size() == 0)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The first usable response builds the adapter and gives it the pinned posts separately;
        // later responses pass all current collections to updatePosts.
        if (adapter == null) {
            ToastUtils2.log("hot--->mAdapter = new NewBoardAdapter(mContext, mPosts, mBoard);");
            adapter = new NewBoardAdapter(activity, posts, board);
            page = posts.size() + pinnedPosts.size();
            adapter.setPinnedPosts(pinnedPosts, postIds);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // A RecyclerView without an adapter gets the existing one back only on a response to a
            // request from offset 0. That case arises when onLayoutCreated builds a new
            // RecyclerView while this fragment keeps its adapter.
            if (page == 0 && recyclerView.getAdapter() == null)
                recyclerView.setAdapter(adapter);
            ToastUtils2.log("hot-->mAdapter !=null");
            page = posts.size() + pinnedPosts.size();
            adapter.updatePosts(posts, pinnedPosts, postIds);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // board must be set before loadPosts runs, because the request uses board.getId().
        board = (Board) getArguments().getSerializable("intent_key_board");
    }

    @Override
    protected void lazyLoad() throws NullPointerException {
        // Assumes onLayoutCreated has already bound refreshLayout, which refreshData checks for
        // and this method does not.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        // Tapping the empty view hides it and starts the same refresh as a pull-down, so the list
        // reloads from offset 0.
        if (v.getId() == R.id.fragment_post_empty_view) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            refreshLayout.autoRefresh();
        }
    }
}
