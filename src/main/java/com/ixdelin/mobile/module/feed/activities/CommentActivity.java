/*
 * Shows one post's comments in a list and lets the user post top-level comments or replies.
 * Creation wires the toolbar and list from the base layout, reads a post id from the intent and
 * loads the post detail. The adapter and the input area only appear once that load succeeds.
 * Choosing reply in the adapter stores the parent comment and target user ids; the next submit
 * sends them and clears them after success. Back presses first close the emoji panel or keyboard,
 * and only then leave the screen.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.DensityUtils;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.CommentAdapter;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.PostDetail;

public class CommentActivity extends BaseCommentActivity {

    private PostDetail post;
    private RecyclerView commentList;
    private CommentAdapter commentAdapter;
    /**
     * Null or empty means the next submit posts a top-level comment; set by the adapter's reply
     * listener.
     */
    private String parentCommentId;
    private String replyToUserId;
    /**
     * Guards against overlapping posts: set before the request starts and cleared in both
     * callbacks.
     */
    private boolean submitting;
    /**
     * Cached so onResume can tell when the user went from logged out to logged in.
     */
    private String userId;

    @Override
    protected int getLayoutId() {
        return R.layout.mfeed_activity_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEmojiViews();

        // Read after initEmojiViews has already started loading, so the first load does not depend
        // on login.
        userId = UserManager.getInstance().getUserId(this);
    }

    private void initEmojiViews() {

        setupToolbar();
        findCommentList();

        // A missing extra gives null, which loadPost ignores, leaving the list empty.
        String postId = getIntent().getStringExtra("intent_key_post_id");
        loadPost(postId);
    }

    private void setupToolbar() {
        // The toolbar and list are looked up inside commentContentLayout, which comes from the
        // base activity.
        Toolbar toolbar = (Toolbar) commentContentLayout.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mfeed_item_post_comment);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void findCommentList() {
        commentList = (RecyclerView) commentContentLayout.findViewById(R.id.feed_pics_recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reload the post once the user has logged in while away
        if (TextUtils.isEmpty(userId)) {
            userId = UserManager.getInstance().getUserId(this);
            if (!TextUtils.isEmpty(userId)) {
                String postId = getIntent().getStringExtra("intent_key_post_id");
                loadPost(postId);
            }
        } else {
            // Refreshing the cache here means that after a logout, the next resume sees an empty
            // id again and reloads once the user logs back in.
            userId = UserManager.getInstance().getUserId(this);
        }
    }

    @Override
    public void onBackPressed() {
        ToastUtils2.log("onBackPressed");

        // With the keyboard up, the emoji panel is hidden after a 200 ms delay and the content
        // height is unlocked, without leaving the screen.
        if (emojiLayout.isKeyboardShown()) {
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200);
            unlockContentHeightDelayed();
            DensityUtils.showSoftInput(inputEdit);
        } else if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200);
            unlockContentHeightDelayed();
            addBtn.setImageResource(R.drawable.btn_option_normal);
            emojiBtn.setImageResource(R.drawable.btn_emoji_normal);
        } else {
            // The activity closes only when neither the keyboard nor the emoji panel is showing.
            super.onBackPressed();
        }
    }

    private void loadPost(String postId) {
        if (TextUtils.isEmpty(postId)) {
            return;
        }
        // On success the result replaces post and a fresh adapter is built, so every load,
        // including one from onResume, resets the list. Errors only show a toast.
        FeedService.getInstance().loadPostDetailWithCounts(postId, 5000, 5000, new ResponseHandler.ResultCallback<PostDetail>() {
            @Override
            public void onSuccess(PostDetail p) {
                post = p;
                setupCommentList();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(CommentActivity.this, e);
            }
        });
    }

    private void setupCommentList() {

        commentAdapter = new CommentAdapter(this, post, false, new CommentAdapter.OnReplyListener() {
            @Override
            public void onReply(String parentCommentId, String replyToUserId) {
                // Stored for the next submitComment call.
                CommentActivity.this.parentCommentId = parentCommentId;
                CommentActivity.this.replyToUserId = replyToUserId;

                DensityUtils.requestSoftInput(inputEdit);
            }
        });

        commentList.setAdapter(commentAdapter);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        // The list cannot take focus, so it does not pull focus away from the input field.
        commentList.setFocusable(false);
        commentList.setFocusableInTouchMode(false);


        inputEdit.setVisibility(View.VISIBLE);
        inputArea.setVisibility(View.VISIBLE);

        // The input area becomes visible and the keyboard opens only after the post has loaded.
        unlockContentHeightDelayed();
        DensityUtils.showSoftInput(inputEdit);
    }

    @Override
    protected void submitComment() {
        // A user who is not logged in gets the input reset and nothing is sent.
        if (!ensureLoggedIn()) {
            resetCommentInput();
            return;
        }

        // Taps made while a request is in flight are dropped.
        if (submitting) {
            return;
        }

        submitting = true;

        // An empty image list is sent as null rather than as an empty list.
        FeedService.getInstance().postComment(
                post.getObjectId(),
                parentCommentId,
                replyToUserId,
                inputEdit.getText().toString(),
                uploadedImages.size() == 0 ? null : uploadedImages,
                new ResponseHandler.ResultCallback<Comment>() {
                    @Override
                    public void onSuccess(Comment result) {
                        hideProgress();
                        inputEdit.setText("");

                        // A status of 1 only shows the audit toast, and the new comment is not
                        // inserted into the list.
                        if (result.getAuditStatus() == 1) {
                            ToastUtils2.showToast(CommentActivity.this, R.string.mfeed_activity_post_audit_status);
                        } else if (!TextUtils.isEmpty(parentCommentId)) {
                            if (TextUtils.isEmpty(replyToUserId)) {
                                for (Comment parentComment : post.getComments()) {
                                    if (result.getCommentId().equals(parentComment.getObjectId())) {
                                        parentComment.getReplys().add(result);
                                        parentComment.setReplyCount(parentComment.getReplyCount() + 1);
                                        post.setCommentCount(post.getCommentCount() + 1);
                                        commentAdapter.notifyItemChanged(post.getComments().indexOf(parentComment));
                                        break;
                                    }
                                }
                            } else {
                                for (Comment parentComment : post.getComments()) {
                                    if (result.getCommentId().equals(parentComment.getObjectId())) {
                                        parentComment.getReplys().add(result);
                                        parentComment.setReplyCount(parentComment.getReplyCount() + 1);
                                        post.setCommentCount(post.getCommentCount() + 1);

                                        commentAdapter.notifyItemChanged(post.getComments().indexOf(parentComment));
                                        break;
                                    }
                                }
                            }
                        } else {
                            // A new top-level comment goes first in the list, and the whole list
                            // is refreshed.
                            post.getComments().add(0, result);
                            post.setCommentCount(post.getCommentCount() + 1);
                            commentAdapter.notifyDataSetChanged();
                        }
                        // The reply target is cleared only after success.
                        submitting = false;
                        parentCommentId = null;
                        replyToUserId = null;
                        resetCommentInput();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showError(CommentActivity.this, e);
                        // The reply target is kept on failure, so a retry goes to the same
                        // comment.
                        submitting = false;
                        resetCommentInput();
                    }
                }
        );
    }

    private View.OnClickListener inputToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The keyboard opens only for a logged-in user.
            if (!ensureLoggedIn()) {
                return;
            }

            DensityUtils.requestSoftInput(inputEdit);
        }
    };
}
