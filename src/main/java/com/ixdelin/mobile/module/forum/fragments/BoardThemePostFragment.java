/*
 * Shows the posts of one theme within a board as a paged list, fetching ten at a time through the
 * theme search call and appending each page when the user scrolls to the end. Every usable
 * response is appended to posts, and movePinnedPosts then lifts the leading top, recommended or
 * essence posts into pinnedPosts. refreshAdapter then sets loadedCount and updates the adapter.
 * loadedCount, totalCount and loading are shared by the scroll listener and the request callback
 * to pick the next offset, tell whether pages remain and block overlapping requests. isScrollAtTop
 * reports to the host whether the list sits at its very top.
 */
package com.ixdelin.mobile.module.forum.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.forum.adapters.PostListAdapter;
import com.ixdelin.mobile.module.forum.activities.BoardActivity;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.customscrollview.ObservableListView;
import com.ixdelin.mobile.module.forum.customscrollview.ScrollDirectionListener;
import com.ixdelin.mobile.module.forum.customscrollview.Scrollable;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.Post;

import java.util.ArrayList;
import java.util.HashSet;

public class BoardThemePostFragment extends Fragment implements Scrollable {

    /**
     * Created on the first usable response and kept in the field, so initViews reattaches it after
     * the view is rebuilt.
     */
    private PostListAdapter adapter;
    private ArrayList<Post> posts;//列表本身帖子数据(已排除置顶帖子)
    private ArrayList<Post> pinnedPosts;//置顶帖子数据(为防多次刷新时后续重复，单独拎出管理)
    private HashSet<String> pinnedIds;//置顶帖子id集合(同上)

    private Activity activity;

    private ObservableListView listView;
    /**
     * Offset for the next request, equal to the posts plus pinned posts held after each refresh.
     * For example, 10 results of which 3 are flagged give 7 plus 3, so 10.
     */
    private int loadedCount = 0;
    /**
     * Total reported by the server; onScroll does nothing while it is zero, which covers the time
     * before the first response.
     */
    private int totalCount;
    /**
     * Guards against overlapping requests: onScroll sets it before fetching, and both callbacks
     * clear it.
     */
    private boolean loading;
    /**
     * Set once all posts are loaded and the end is reached, so the end-of-list toast appears at
     * most once per instance.
     */
    private boolean reachedBottom;
    private TextView emptyView;

    //需要参数
    private Board board;
    /**
     * Theme filter passed along with the board id on every request.
     */
    private String themeId;

    /**
     * 工厂实例化
     */
    public static BoardThemePostFragment newInstance(Board board, String themeId) {
        // Board and theme id travel as arguments under these keys and are read back in
        // onCreateView, so they survive re-creation from the arguments.
        Bundle args = new Bundle();
        args.putSerializable("intent_key_board", board);
        args.putString("intent_key_board_theme_id", themeId);
        BoardThemePostFragment fragment = new BoardThemePostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        board = (Board) getArguments().getSerializable("intent_key_board");
        themeId = getArguments().getString("intent_key_board_theme_id");

        //view
        View view = inflater.inflate(com.ixdelin.mobile.module.forum.R.layout.mforum_fragment_board, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting loading makes onScroll ignore the list until this request's callback clears it
        // again. Scrolling therefore cannot start a second fetch meanwhile.
        if (posts != null) {
            loading = true;
        }
        // The request starts at loadedCount, so on a return with posts held it appends after them
        // instead of reloading from the start.
        loadPosts();
    }

    /**
     * 初始化元素
     */
    private void initViews(View view) {

        emptyView = (TextView) view.findViewById(com.ixdelin.mobile.module.forum.R.id.fragment_post_empty_view);

        listView = (ObservableListView) view.findViewById(com.ixdelin.mobile.module.forum.R.id.scroll);
        // Gives the host activity's container view to the list for touch interception, so the host
        // layout must contain that id.
        listView.setTouchInterceptionViewGroup((ViewGroup) activity.findViewById(com.ixdelin.mobile.module.forum.R.id.container));

        // Scroll direction goes to the host only when it implements the listener.
        if (activity instanceof ScrollDirectionListener) {
            listView.setScrollViewCallbacks((ScrollDirectionListener) activity);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When pinned posts exist, row 0 is treated as the pinned block and ignored, and
                // later rows map one lower into posts. For example, row 1 opens posts.get(0).
                int offset = 0;
                if (pinnedPosts != null && pinnedPosts.size() > 0) {
                    if (position == 0) {
                        //点击置顶的帖子
                        return;
                    } else {
                        //点击非置顶帖子
                        offset += 1;
                    }
                }

                // Under BoardActivity, a visitor with no user id is sent to login unless the board
                // allows posts to be read without registering.
                if (activity instanceof BoardActivity) {
                    if (TextUtils.isEmpty(UserManager.getInstance().getUserId(activity))) {
                        if (!((BoardActivity) activity).getBoard().isNotRegisterInPost()) {
                            LoginNavigator.startLogin(activity);
                            return;
                        }
                    }
                }

                Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                intent.putExtra("postId", posts.get(position - offset).getId());
                startActivity(intent);
            }
        });

        // Reattaches the kept adapter to a rebuilt view so loaded posts show without waiting for a
        // response.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (posts == null || totalCount == 0) {
                    return;
                }
                // Acts only when the last adapter row is visible.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (loading) {
                        return;
                    } else {
                        // More remain. For example, with 10 loaded of 25, the next call asks for
                        // 10 from offset 10.
                        if (loadedCount < totalCount) {
                            loading = true;
                            loadPosts();
                        } else {
                            if (loadedCount >= totalCount && !reachedBottom) {
                                reachedBottom = true;
                                // The toast is skipped for lists of three or fewer posts.
                                if (totalCount > 3) {
                                    ToastUtils2.showToast(getActivity(), com.ixdelin.mobile.module.forum.R.string.all_already_reach_bottom);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 移动置顶帖子
     */
    private void movePinnedPosts() {

        // Moves only the leading run of flagged posts and stops at the first ordinary one. Pages
        // appended later sit behind an ordinary post, so their flagged posts remain in posts.
        while (posts.size() > 0) {
            Post post = posts.get(0);
            if (post.isTop() || post.isRecommended() || post.isEssence()) {
                // An id already pinned is removed from posts without being pinned again.
                if (!pinnedIds.contains(posts.get(0).getId())) {
                    pinnedPosts.add(posts.get(0));
                    pinnedIds.add(posts.get(0).getId());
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

    /**
     * loadedCount is set the same way in both branches. The adapter is built once over these
     * lists, and later pages change the same lists and only notify it.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new PostListAdapter(activity, posts, board);
            loadedCount = posts.size() + pinnedPosts.size();
            adapter.setPinnedPosts(pinnedPosts, pinnedIds);
            listView.setAdapter(adapter);
        } else {
            loadedCount = posts.size() + pinnedPosts.size();
            adapter.notifyDataSetChanged();
        }
        // The empty view is shown only when both lists are empty.
        if (posts.size() + pinnedPosts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 请求板块帖子
     */
    private void loadPosts() {

        // Asks for 10 posts of this board and theme from offset loadedCount. The sort keys lead
        // with top, essence and recommended, which suits movePinnedPosts looking only at the head
        // of the list.
        ForumApiClient.getInstance().searchPostsByBoardTheme(board.getId(), themeId, loadedCount, 10, "-top,-essence,-recommended,-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> response) {
                if (response != null && response.getResults() != null) {
                    // The collections are created on the first usable response, and onScroll
                    // returns early while posts is still null.
                    if (posts == null) {
                        posts = new ArrayList<>();
                        pinnedPosts = new ArrayList<>();
                        pinnedIds = new HashSet<>();
                    }
                    totalCount = response.getCount();
                    posts.addAll(response.getResults());
                    //找出置顶
                    movePinnedPosts();
                    //列表最后统一只做一次刷新即可
                    refreshAdapter();
                } else {
                    ToastUtils2.log("get post success,but none");
                    ToastUtils2.showToast(activity, com.ixdelin.mobile.module.forum.R.string.activity_board_info_post_get_failed);
                }
                // Cleared on every success path, including an empty response, so a later
                // end-of-list scroll may request again.
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                ToastUtils2.showToast(activity, com.ixdelin.mobile.module.forum.R.string.activity_board_info_post_get_failed);
            }
        });

    }

    @Override
    public boolean isScrollAtTop() {
        boolean result = false;
        // With row 0 visible, topY is just minus the first child's top. For example, a top of -8
        // gives 8 and returns false. An empty list counts as at top, and a list past row 0 does
        // not.
        if (listView.getCount() > 0 && listView.getFirstVisiblePosition() == 0) {
            final View firstChild = listView.getChildAt(0);
            int topY = -firstChild.getTop() + listView.getFirstVisiblePosition() * firstChild.getHeight();
            result = (topY == 0);
        } else if (listView.getCount() == 0) {
            result = true;
        }
        return result;
    }
}
