/*
 * Shows a vertically scrolling list of picture posts with their comments, loads more posts as the
 * user nears the end, and lets the user post comments or replies through the input area inherited
 * from BaseCommentActivity. onCreate reads the intent extras and calls initViews, which starts the
 * first load before any adapter exists; the first successful load builds the adapter in
 * setupAdapter, whose scroll listener then triggers further loadPosts calls. In single mode one
 * post is fetched through loadSinglePost instead, and paging stops. The loading, noMoreData and
 * refreshPending flags are shared by the scroll listener, the load-more listener and the network
 * callbacks, and a reply tap stores the target that submitComment later reads.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.DetailPicAdapter;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;

public class DetailPicScrollActivity extends BaseCommentActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set when the user pulls for more while pages may still arrive; the list callback checks it
     * to close the footer once the last page is known.
     */
    private boolean refreshPending;
    /**
     * Post that submitComment writes to: the first loaded post at first, then whichever post a
     * reply tap selects.
     */
    private PostDetail postDetail;
    private String postId;
    private String replyCommentId;
    private String replyUserId;
    /**
     * Blocks overlapping list requests; both callbacks of loadPosts clear it.
     */
    private boolean loading;
    /**
     * Turns true after a page shorter than five posts or after a single-post load, and stops
     * scroll-driven loading.
     */
    private boolean noMoreData;
    private ArrayList<PostDetail> postList = new ArrayList<>();
    private DetailPicAdapter adapter;
    private String title;
    private boolean singlePost;
    private String themeId;
    private String authorId;
    private Toolbar toolbar;

    /**
     * Cached so that onResume can notice a login that happened while the screen was hidden.
     */
    private String userId;
    private DisplayMetrics displayMetrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        userId = UserManager.getInstance().getUserId(this);
        postId = getIntent().getStringExtra("intent_key_post_id");
        title = getIntent().getStringExtra("title");
        singlePost = getIntent().getBooleanExtra("single", false);
        themeId = getIntent().getStringExtra("intent_key_theme_id");
        authorId = getIntent().getStringExtra("intent_key_author_id");
        initViews();
    }

    private void initViews() {
        initToolbar();
        initRecyclerView();
        // refreshPending can only become true through the listener registered below, so the
        // callback never reaches refreshLayout before it is assigned on the next line.
        loadPosts();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh is disabled; only the load-more footer is used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // While pages may still arrive, the listener only records the request for
                // loadPosts to finish later.
                if (!noMoreData && !singlePost) {
                    refreshPending = true;
                    return;
                }
                // With no more pages, or in single mode, the footer closes at once in its
                // no-more-data state.
                layout.setNoMoreData(true);
                layout.finishLoadmoreWithNoMoreData();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mfeed_activity_detail_scroll_pic;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If nobody was logged in when the screen opened and someone is now, loadPosts runs again;
        // in list mode it appends from the current offset, and in single mode it reloads the post.
        if (TextUtils.isEmpty(userId)) {
            userId = UserManager.getInstance().getUserId(this);
            if (!TextUtils.isEmpty(userId)) {
                loadPosts();
            }
        } else {
            userId = UserManager.getInstance().getUserId(this);
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) commentContentLayout.findViewById(R.id.toolbar);
        // A missing title leaves the bar blank until the first loaded post supplies an author
        // name.
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        } else {
            toolbar.setTitle("");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) commentContentLayout.findViewById(R.id.feed_pics_recyclerView);
    }


    private void loadPosts() {
        if (singlePost) {
            loadSinglePost();
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        // Asks for five posts starting at offset postList.size(), so after two full pages the next
        // call passes offset 10.
        FeedService.getInstance().loadPostDetailList(postId, 1, themeId, authorId, postList.size(), 5, new ResponseHandler.ResultCallback<MaxResponse<PostDetail>>() {
            @Override
            public void onSuccess(MaxResponse<PostDetail> result) {
                if (result.getResults() != null) {
                    // A short page, such as 3 of 5, marks the end; a full page of exactly five
                    // leaves noMoreData false, so one more request may come back empty.
                    if (result.getResults().size() < 5) {
                        noMoreData = true;
                    }
                    // Only the first non-empty page sets postDetail and the title; after that the
                    // scroll listener keeps the title current.
                    if (postDetail == null && !result.getResults().isEmpty()) {
                        postDetail = result.getResults().get(0);
                        toolbar.setTitle(postDetail.getAuthorName());
                    }
                    postList.addAll(result.getResults());
                }
                // setupAdapter also attaches the layout manager, the decoration and the scroll
                // listener, so it runs only once, and later pages only notify.
                if (adapter == null) {
                    setupAdapter();
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Closes the footer if the user pulled for more while this page turned out to be
                // the last.
                if (refreshPending && noMoreData && !singlePost) {
                    refreshLayout.setLoadmoreFinished(true);
                    refreshLayout.finishLoadmoreWithNoMoreData();
                }
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                // noMoreData is left unchanged and loading is cleared, so the next scroll near the
                // end retries the same offset.
                ToastUtils2.showError(DetailPicScrollActivity.this, e);
                loading = false;
            }
        });
    }

    private void loadSinglePost() {
        FeedService.getInstance().loadPostDetailWithCounts(postId, 2, 2, new ResponseHandler.ResultCallback<PostDetail>() {
            @Override
            public void onSuccess(PostDetail result) {
                postDetail = result;
                // Replacing the contents keeps a repeat call, such as the one from onResume, at a
                // single entry.
                postList.clear();
                postList.add(result);
                if (adapter == null) {
                    setupAdapter();
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Stops scroll loading and makes the load-more listener close the footer straight
                // away.
                noMoreData = true;
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(DetailPicScrollActivity.this, e);
            }
        });
    }

    private void setupAdapter() {
        adapter = new DetailPicAdapter(this, postList, new DetailPicAdapter.ReplyClickListener() {
            @Override
            public void onReplyClick(String postId, String commentId, String userId, int position) {
                if (!ensureLoggedIn()) {
                    return;
                }
                // The tapped post becomes postDetail and its position is kept, so that
                // submitComment updates the right row; submitComment treats an empty commentId as
                // a top-level comment.
                postDetail = postList.get(position);
                DetailPicScrollActivity.this.postId = postId;
                replyCommentId = commentId;
                replyUserId = userId;
                selectedPosition = position;
                onInputTouched();
                inputArea.setVisibility(View.VISIBLE);

            }
        });

        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        final int margin = PriceFormatter.dpToPx(this, 8);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item except the first gets an 8dp gap above it.
                if (recyclerView.getChildAdapterPosition(view) != 0) {
                    outRect.set(0, margin, 0, 0);
                }
            }
        });
        // Keeps the list from taking focus.
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!noMoreData) {
                    // Loads ahead: with 10 posts loaded, reaching position 8 calls loadPosts, and
                    // the loading flag drops repeat calls while that request is in flight.
                    if (layoutManager.findLastVisibleItemPosition() >= postList.size() - 2) {
                        loadPosts();
                    }

                }
                // The toolbar title follows the author of the first visible post.
                toolbar.setTitle(postList.get(layoutManager.findFirstVisibleItemPosition()).getAuthorName());
            }
        });
    }

    /**
     * Row index saved by a reply tap, used with postList.set and the adapter notifications.
     */
    private int selectedPosition;


    /**
     * Drops further submits until the current request finishes.
     */
    private boolean submitting;

    @Override
    protected void submitComment() {
        if (submitting) {
            return;
        }
        submitting = true;
        // An empty image list is sent as null.
        FeedService.getInstance().postComment(postDetail.getObjectId(), replyCommentId, replyUserId, inputEdit.getText().toString(), uploadedImages.size() == 0 ? null :
                uploadedImages, new ResponseHandler.ResultCallback<Comment>() {
            @Override
            public void onSuccess(Comment result) {
                hideEmojiArea();
                inputEdit.setText("");

                //如果评论正在审中，就不显示
                if (result.getAuditStatus() == 1) {
                    Toast.makeText(DetailPicScrollActivity.this, R.string.mfeed_activity_post_audit_status, Toast.LENGTH_SHORT).show();
                } else {
                    // For a reply, the result's getCommentId is matched against postDetail's
                    // comments; the match gets the reply appended and its reply count and the
                    // post's comment count each raised by one, and only that row is redrawn; with
                    // no match nothing changes locally.
                    if (!TextUtils.isEmpty(replyCommentId)) {
                        if (TextUtils.isEmpty(replyUserId)) {
                            for (Comment comment : postDetail.getComments()) {
                                if (result.getCommentId().equals(comment.getObjectId())) {
                                    comment.getReplys().add(result);
                                    comment.setReplyCount(comment.getReplyCount() + 1);
                                    postDetail.setCommentCount(postDetail.getCommentCount() + 1);
                                    postList.set(selectedPosition, postDetail);
                                    adapter.notifyItemChanged(selectedPosition);
                                    break;
                                }
                            }
                        } else {
                            for (Comment comment : postDetail.getComments()) {
                                if (result.getCommentId().equals(comment.getObjectId())) {
                                    comment.getReplys().add(result);
                                    comment.setReplyCount(comment.getReplyCount() + 1);
                                    postDetail.setCommentCount(postDetail.getCommentCount() + 1);
                                    postList.set(selectedPosition, postDetail);
                                    adapter.notifyItemChanged(selectedPosition);
                                    break;
                                }
                            }
                        }
                    } else {
                        // A new top-level comment goes to the front of the post's comments, and
                        // the whole list redraws.
                        postDetail.getComments().add(0, result);
                        postDetail.setCommentCount(postDetail.getCommentCount() + 1);
                        postList.set(selectedPosition, postDetail);
                        adapter.notifyDataSetChanged();
                    }
                }
                submitting = false;
                // Clearing the reply target makes the next submit a top-level comment unless
                // another reply is tapped.
                replyCommentId = null;
                replyUserId = null;
                resetCommentInput();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(DetailPicScrollActivity.this, e);
                // The reply target fields are not cleared here, so a resubmit still goes to the
                // same comment.
                submitting = false;
                resetCommentInput();
            }
        });
    }

}
