/*
 * Shows one board's posts for one board theme as a pull-to-refresh list that pages ten posts at a
 * time. A pull reaches the refresh listener, as does autoRefresh from lazyLoad, refreshData or a
 * tap on the empty view; the listener resets paging and sets refreshing, while load-more calls
 * loadPosts at the current offset. Each response is appended to posts, then sortTopPosts moves the
 * leading run of top, essence or recommended posts into topPosts. refreshAdapter then hands both
 * lists to the adapter and moves offset past them. The board and theme id are read from the
 * arguments in onAttach, before any request is made.
 */
package com.ixdelin.mobile.module.forum.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashSet;

public class BoardPostFragment2 extends LazyLoadFragment implements View.OnClickListener {
    private Board board;
    private String boardThemeId;
    /**
     * Posts shown below the pinned ones; a flagged post stays here when it does not lead the list
     * (see sortTopPosts).
     */
    private ArrayList<Post> posts;
    private ArrayList<Post> topPosts;
    /**
     * Ids of posts already moved into topPosts, used to skip a second copy of the same pinned
     * post; cleared together with topPosts on refresh and handed to the adapter.
     */
    private HashSet<String> postIds;
    TextView emptyView;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private NewBoardAdapter postAdapter;
    /**
     * Number of posts fetched so far, pinned and normal together, and so the start of the next
     * page request; a refresh resets it to 0.
     */
    private int offset = 0;
    private int totalCount;
    /**
     * Set by a refresh so that the next successful response replaces the held posts instead of
     * appending, and so that load-more does nothing until that response arrives.
     */
    private boolean refreshing = false;
    private BoardDividerDecoration itemDecoration;

    /**
     * Stores the board and theme id under the keys that onAttach reads back; both must be present
     * before loadPosts runs, because it reads board.getId().
     */
    public static BoardPostFragment2 newInstance(Board board, String boardThemeId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_key_board", board);
        bundle.putString("intent_key_board_theme_id", boardThemeId);

        BoardPostFragment2 fragment = new BoardPostFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public Object getLayout() {
        return R.layout.mforum_fragment_board_new;
    }

    @Override
    protected void onLayoutCreated(View rootView) {
        emptyView = (TextView) rootView.findViewById(R.id.fragment_post_empty_view);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srl_board_new);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_board);
        emptyView.setOnClickListener(this);

        refreshLayout.setRefreshHeader(new com.scwang.smartrefresh.header.MaterialHeader(context));
        refreshLayout.setRefreshFooter(new com.scwang.smartrefresh.layout.footer.ClassicsFooter(context));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Paging restarts from the first page, but the held lists are only cleared once
                // the response arrives in loadPosts, so the old posts stay on screen meanwhile.
                refreshing = true;
                offset = 0;
                totalCount = 0;
                emptyView.setVisibility(View.GONE);
                loadPosts();
                // finishRefresh is called right after loadPosts returns rather than from its
                // callback, so the header closes after the fixed delay whatever the response does.
                refreshlayout.finishRefresh(800);
            }
        });
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more path. With refreshing false, the next page is appended to what is
                // already held, starting at the current offset. While a refresh is pending, the
                // first page is still to come, so no further page is requested.
                if (refreshing) {
                    refreshlayout.finishLoadmore();
                    return;
                }
                refreshing = false;
                loadPosts();
                refreshlayout.finishLoadmore(800);
            }
        });
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        itemDecoration = new BoardDividerDecoration(context, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void refreshData() {
        // refreshLayout is only set in onLayoutCreated, so a call made before the layout exists
        // does nothing.
        if (refreshLayout != null) {
            AppInitializer.initialize();
            refreshLayout.autoRefresh();
        }
    }

    private void loadPosts() {
        // Asks for ten posts from offset with a sort list that names the top, essence and
        // recommended flags ahead of createdAt; sortTopPosts only pulls flagged posts from the
        // front of posts, so it depends on them coming first.
        ForumApiClient.getInstance().searchPostsByBoardTheme(board.getId(), boardThemeId, offset, 10, "-top,-essence,-recommended,-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> maxResponse) {
                // Clearing here, at the first response after a refresh, turns that response into a
                // replacement of everything held; refreshing is also dropped when the response
                // carries no results.
                if (refreshing) {
                    refreshing = false;
                    if (posts != null) {
                        posts.clear();
                    }
                    if (topPosts != null) {
                        topPosts.clear();
                    }
                    if (postIds != null) {
                        postIds.clear();
                    }
                }
                if (maxResponse != null && maxResponse.getResults() != null) {
                    // The three collections are created together, so after the first response with
                    // results none of them is null, which sortTopPosts and refreshAdapter rely on.
                    if (posts == null) {
                        posts = new ArrayList<>();
                        topPosts = new ArrayList<>();
                        postIds = new HashSet<>();
                    }
                    totalCount = maxResponse.getCount();
                    posts.addAll(maxResponse.getResults());
                    sortTopPosts();//排出置顶帖子
                    refreshAdapter();
                } else {
                    ToastUtils2.log("get post success,but none");
                    ToastUtils2.showToast(context, R.string.activity_board_info_post_get_failed);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(context, R.string.activity_board_info_post_get_failed);
            }
        });
    }

    /**
     * Moves posts from the head of posts into topPosts while the head is top, recommended or
     * essence, and stops at the first post that is none of these or when posts runs out. A flagged
     * head whose id is already in postIds is removed without being added again. Example: posts
     * [T1, E2, N3, T4] leaves topPosts [T1, E2] and posts [N3, T4]. On a later page, posts already
     * begins with an older unflagged post, so nothing moves.
     */
    private void sortTopPosts() {
        while (true) {
            if (posts.size() > 0) {
                Post post = posts.get(0);
                if (post.isTop() || post.isRecommended() || post.isEssence()) {
                    if (!postIds.contains(posts.get(0).getId())) {
                        topPosts.add(posts.get(0));
                        postIds.add(posts.get(0).getId());
                    }
                    posts.remove(0);
                    if (posts.size() == 0) {
                        break;
                    }
                }
                else {
                    break; //直到posts的第一个post不是置顶的跳出循环
                }
            }
            else {
                break;
            }
        }
    }

    private void refreshAdapter() {
        if (postAdapter == null) {
            postAdapter = new NewBoardAdapter(context, posts, board);
            // offset counts both lists because pinned posts came from the same server pages: a
            // first page of ten with two pinned leaves 8 in posts and 2 in topPosts, so the next
            // request starts at 10.
            offset = posts.size() + topPosts.size();
            postAdapter.setPinnedPosts(topPosts, postIds);
            recyclerView.setAdapter(postAdapter);
            postAdapter.notifyDataSetChanged();
        } else {
            // offset is still 0 here only when this response answers a refresh; the adapter is
            // re-attached if the RecyclerView has none.
            if (offset == 0) {
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(postAdapter);
                }
            }
            offset = posts.size() + topPosts.size();
            postAdapter.updatePosts(posts, topPosts, postIds);
        }

        // The empty view shows only when neither list holds anything; tapping it starts a refresh
        // (see onClick).
        if (posts.size() + topPosts.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Expects the arguments written by newInstance.
        board = (Board) getArguments().getSerializable("intent_key_board");
        boardThemeId = getArguments().getString("intent_key_board_theme_id");
    }

    @Override
    protected void initData() throws NullPointerException {
    }

    @Override
    protected void lazyLoad() throws NullPointerException {
        // Relies on refreshLayout having been set by onLayoutCreated; the refresh it starts loads
        // the first page.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fragment_post_empty_view) {
            if (emptyView.getVisibility() == View.VISIBLE)
                emptyView.setVisibility(View.GONE);
            refreshLayout.autoRefresh();
        }
    }
}
