/*
 * Shows one board's posts in a pull-to-refresh list, loaded 10 at a time through a searchPost
 * query filtered on the board id. onAttach takes the board from the arguments, and onLayoutCreated
 * wires pull-down refresh and load-more to loadPosts. Each successful response is appended, its
 * leading top, recommended or essence posts are moved into pinnedPosts, and updateAdapter passes
 * the result to a NewBoardAdapter. page holds the number of posts already held and is sent as the
 * next request's offset, while refreshing marks a request whose response should replace what is
 * held.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子列表的fragment 最新
 *
 */
public class BoardNewFragment extends LazyLoadFragment implements View.OnClickListener {
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Count from the last usable response; reset to 0 when a refresh starts.
     */
    private int totalCount;
    private Activity activity;
    private ArrayList<Post> posts;
    private ArrayList<Post> pinnedPosts;
    /**
     * Ids of pinned posts, used to keep a flagged post from being pinned twice and handed on to
     * the adapter.
     */
    private HashSet<String> postIds;
    private NewBoardAdapter adapter;
    private Board board;
    /**
     * Item offset, not a page number: after each usable response it becomes posts.size() +
     * pinnedPosts.size(), for example 7 + 3 = 10 after a first batch of 10 with 3 flagged.
     */
    private int page = 0;
    /**
     * Set before a request whose response must clear the held lists before appending; the success
     * handler resets it.
     */
    private boolean refreshing = false;
    private BoardDividerDecoration itemDecoration;

    /**
     * onAttach reads the board back from these arguments, so the fragment has to be created here.
     */
    public static BoardNewFragment newInstance(Board board) {
        Bundle args = new Bundle();
        args.putSerializable("intent_key_board", board);
        BoardNewFragment fragment = new BoardNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * activity, used for the header, footer and divider, was set in onAttach, which runs before
     * the view is built.
     */
    @Override
    protected void onLayoutCreated(View rootView) {
        emptyView = (TextView) rootView.findViewById(R.id.fragment_post_empty_view);
        emptyView.setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srl_board_new);
        refreshLayout.setRefreshHeader(new com.scwang.smartrefresh.header.MaterialHeader(activity));
        refreshLayout.setRefreshFooter(new com.scwang.smartrefresh.layout.footer.ClassicsFooter(activity));
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                refreshing = true;
                page = 0;
                totalCount = 0;
                // The empty view stays hidden while the request runs; updateAdapter shows it again
                // only if the response leaves no posts.
                emptyView.setVisibility(View.GONE);
                loadPosts();
                // The animation stops after 800 ms regardless of whether the response has arrived.
                refreshLayout.finishRefresh(800);
            }
        });
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // At page 0 nothing is held yet, so a load-more there behaves like a refresh and
                // its response replaces the held lists.
                refreshing = page == 0;
                loadPosts();

                refreshLayout.finishLoadmore(800);
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_board);
        layoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        itemDecoration = new BoardDividerDecoration(activity, OrientationHelper.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void refreshData() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    private void loadPosts() {
        JSONObject where = new JSONObject();
        try {
            where.put("boardId", board.getId());
        } catch (JSONException e) {
            // If put fails, the exception is only printed and the query is still sent, without the
            // boardId filter.
            e.printStackTrace();
        }
        // Up to 10 posts from offset page. The sort string lists the top, essence and recommended
        // flags ahead of createdAt, and separatePinnedPosts looks only at the head of the list.
        ForumApiClient.getInstance().searchPost(where, page, 10, "-top,-essence,-recommended,-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> result) {
                // Clearing happens only on success, so a failed refresh keeps what was already
                // shown.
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
                    // All three collections are created together on the first usable response.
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
                    // A null result or result list is treated as a failure and leaves the held
                    // lists unchanged apart from any refresh clearing above.
                    ToastUtils2.logError("get post success,but none");
                    ToastUtils2.showToast(activity, R.string.activity_board_info_post_get_failed);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors leave page and the lists untouched, so the same request can be retried.
                ToastUtils2.log("xyz----------fail-");
                ToastUtils2.showToast(activity, R.string.activity_board_info_post_get_failed);
            }
        });
    }

    // Moves the leading top/recommended/essence posts into the pinned list, skipping duplicates
    private void separatePinnedPosts() {
        // Example: held [E1, P2, T3] becomes pinnedPosts [E1] and posts [P2, T3]. Only the head is
        // examined, so T3 stays, and after a load-more the head is an older unflagged post and
        // nothing moves.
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
        // The first usable response creates the adapter and pins separately; later ones hand the
        // current collections to updatePosts.
        if (adapter == null) {
            ToastUtils2.log("mAdapter = new NewBoardAdapter(mContext, mPosts, mBoard);");
            adapter = new NewBoardAdapter(activity, posts, board);
            page = posts.size() + pinnedPosts.size();
            adapter.setPinnedPosts(pinnedPosts, postIds);
            recyclerView.setAdapter(adapter);
        } else {
            // page is 0 only for a response to a refresh or first load; then a RecyclerView
            // rebuilt by onLayoutCreated without an adapter gets the existing one.
            if (page == 0 && recyclerView.getAdapter() == null)
                recyclerView.setAdapter(adapter);
            ToastUtils2.log("mAdapter !=null");
            page = posts.size() + pinnedPosts.size();
            adapter.updatePosts(posts, pinnedPosts, postIds);
        }
        // This check runs after the adapter update. posts is non-null here because updateAdapter
        // is only reached after the collections were created.
        if (posts.size() + pinnedPosts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public Object getLayout() {
        return R.layout.mforum_fragment_board_new;
    }

    @Override
    protected void initData() throws NullPointerException {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // Must be set before loadPosts, which reads board.getId().
        board = (Board) getArguments().getSerializable("intent_key_board");
    }

    @Override
    protected void lazyLoad() throws NullPointerException {
        // Needs onLayoutCreated to have bound refreshLayout; unlike refreshData there is no null
        // check.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        // Tapping the empty view hides it and triggers a full refresh from offset 0.
        if (v.getId() == R.id.fragment_post_empty_view) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            refreshLayout.autoRefresh();
        }
    }
}
