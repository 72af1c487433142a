/*
 * Displays post details one per page in a YViewPager, fetching them from FeedService five at a
 * time and fetching more as the user nears the end, and runs one lazily built comment popup shared
 * by all pages. The first successful fetch builds the pager, and later fetches only notify its
 * adapter. Callers open comments through the public loadComments, which points the shared comment
 * list at one post and pages it in twenty at a time. Sending a comment may first upload the picked
 * images, then posts the text and updates the local list; resetCommentInput returns the image,
 * upload and progress state to empty after each attempt.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.annotation.SuppressLint;
import com.tbruyelle.rxpermissions2.RxPermissions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.adapters.CommentImgAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiActionAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiPagerAdapter;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.AppConfigManager;
import com.ixdelin.mobile.module.common.utils.CameraUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.g.MultiImageUploader;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StatusBarHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.widget.DensityUtils;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.ixdelin.mobile.module.common.widget.PopupDialog;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.CommentAdapter;
import com.ixdelin.mobile.module.feed.adapters.CommentListAdapter;
import com.ixdelin.mobile.module.feed.adapters.PostPagerAdapter;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.feed.view.viewpager.YViewPager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * State is split between the post pager (posts, loadingPosts, noMorePosts) and the comment popup,
 * whose views are created once in showCommentDialog and are null until the first loadComments
 * call; the input and image methods use them without null checks.
 */
public class DetailVideoScrollActivity extends BaseActivity {
    private YViewPager pager;
    private PostPagerAdapter pagerAdapter;

    /**
     * Every post fetched so far, in pager order; its size is also the offset of the next page
     * request, so it should only grow by appending server pages, except in single mode, which
     * replaces it with one entry.
     */
    private ArrayList<PostDetail> posts = new ArrayList<>();
    private DisplayMetrics metrics;
    private String token;
    private PopupDialog commentDialog;
    /**
     * Post whose comments are in the comments list, compared by reference in loadComments;
     * sendComment posts to it and raises its comment count.
     */
    private PostDetail post;
    private TextView commentCountText;
    /**
     * Top-level comments of post, shared with commentAdapter; its size is the offset for the next
     * comment page.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    private RecyclerView picsRecycler;
    private ImageView optionButton;
    private ImageView emojiButton;
    private LinearLayout emojiPanel;
    private EditText inputEditText;
    private TextView sendButton;
    private List<GridView> emojiGrids;
    private List<GridView> optionGrids;
    private EmojiPagerAdapter emojiPagerAdapter;
    private ViewPager emojiPager;
    private Indicator emojiIndicator;
    private CommentListAdapter commentAdapter;
    /**
     * Reply target from tapping a comment; when replyParentId is empty, a send creates a new
     * top-level comment instead of a reply.
     */
    private String replyParentId;
    private String replyUserName;
    private CommentCallback commentCallback;
    /**
     * Set while a postComment request is in flight, so a second tap on send is ignored; cleared in
     * both callbacks.
     */
    private boolean submitting;
    private Context context;
    /**
     * Local paths of images to attach, kept to 9 by the picker limit and the option grid check; a
     * picker result replaces it, and a camera result appends to it.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    private View commentArea;
    protected RecyclerView imageRecycler;
    protected CommentImgAdapter imageAdapter;
    /**
     * Filled from MultiImageUploader's result just before sendComment; when empty, null is passed
     * to postComment instead.
     */
    protected List<String> uploadedImageUrls = new ArrayList<>();
    private LoadingDialog progressDialog;
    private View inputArea;

    /**
     * Guards loadPosts so scrolling near the end cannot start a second page request before the
     * first returns; reset in both callbacks.
     */
    private boolean loadingPosts;
    /**
     * Set once a page comes back with fewer than 5 posts, or after a single-post load; it stops
     * prefetching and lets the last page enable the end-of-list footer.
     */
    private boolean noMorePosts;
    private String postId;
    /**
     * From the "single" extra; when true, every load fetches just postId and replaces the list
     * instead of paging.
     */
    private boolean singleMode;
    private String themeId;
    private String authorId;
    private SmartRefreshLayout refreshLayout;
    private OnLoadmoreListener refreshListener;
    /**
     * Prevents overlapping comment requests, which would both use the same comments.size() offset
     * and add the same page twice.
     */
    private boolean loadingComments;
    private View closeButton;

    /**
     * Reads the display metrics, the current login token and the intent extras that choose which
     * posts to page through, then starts the first load; the pager itself is not built until that
     * load succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_detail_scroll_video);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        context = this;

        token = UserManager.getInstance().getToken(this);

        postId = getIntent().getStringExtra("intent_key_post_id");
        singleMode = getIntent().getBooleanExtra("single", false);
        themeId = getIntent().getStringExtra("intent_key_theme_id");
        authorId = getIntent().getStringExtra("intent_key_author_id");

        setupRefresh();
    }

    /**
     * Dismisses both dialogs so they do not outlive the window, and clears context, which
     * showProgress and hideProgress check, so late network callbacks cannot show a progress dialog
     * for a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.dismiss();
        }
        hideProgress();
        context = null;
    }

    /**
     * The first post request starts before refreshLayout is looked up; its success handler uses
     * refreshLayout, so it depends on the response arriving after this method has returned.
     * Refresh and load-more both start disabled.
     */
    private void setupRefresh() {
        loadPosts();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        // Load-more is only enabled on the last page once noMorePosts is set, so this listener
        // never fetches; it just ends the gesture in the no-more-data state to show that the list
        // has ended.
        refreshListener = new OnLoadmoreListener() {
            @Override
            public void onLoadmore(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                layout.setNoMoreData(true);
                layout.finishLoadmoreWithNoMoreData();
            }
        };
    }

    /**
     * Called once, from the first successful load, with the posts list the adapter keeps reading
     * as pages are appended.
     */
    private void setupViewPager() {
        pager = (YViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new PostPagerAdapter(getSupportFragmentManager(), posts);
        pager.setDirection(0);
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new YViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Prefetches when the second-to-last post is selected; for example, with 10 posts,
            // selecting index 8 requests the page starting at offset 10, so new posts can arrive
            // before the user reaches the end. On the very last page, once the server has run out,
            // the load-more footer is enabled; on any other page it is turned off again.
            @Override
            public void onPageSelected(int position) {
                if (!noMorePosts && position == posts.size() - 2) {
                    loadPosts();
                }
                if (noMorePosts && position == posts.size() - 1) {
                    refreshLayout.setEnableLoadmore(true);
                    refreshLayout.setOnLoadmoreListener(refreshListener);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * When the token was empty and is now present, loadPosts runs again; in paged mode this
     * requests the next page from offset posts.size() and does not clear the list. Otherwise the
     * token is just refreshed, so checkLogin sees the current login state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(token)) {
            token = UserManager.getInstance().getToken(this);
            if (!TextUtils.isEmpty(token)) {
                loadPosts();
            }
        } else {
            token = UserManager.getInstance().getToken(this);
        }
    }

    /**
     * In paged mode, requests up to 5 posts starting at offset posts.size(), passing postId,
     * themeId and authorId through. A page shorter than 5 marks the end; for example, 5 posts
     * followed by a page of 2 leaves posts.size() at 7 with noMorePosts set. If the new last post
     * is already the current page, the footer is enabled here because that page is already
     * selected. Before the pager exists, the current index counts as 0, so a first page of exactly
     * 1 post enables it at once.
     */
    private void loadPosts() {
        if (singleMode) {
            loadSinglePost();
            return;
        }
        if (loadingPosts) {
            return;
        }
        loadingPosts = true;
        FeedService.getInstance().loadPostDetailList(postId, 2, themeId, authorId, posts.size(), 5, new ResponseHandler.ResultCallback<MaxResponse<PostDetail>>() {
            @Override
            public void onSuccess(MaxResponse<PostDetail> result) {
                // A null result list adds nothing and leaves noMorePosts unchanged, but the pager
                // is still built on the first response.
                if (result.getResults() != null) {
                    if (result.getResults().size() < 5) {
                        noMorePosts = true;
                    }
                    posts.addAll(result.getResults());
                    if (noMorePosts && posts.size() - 1 == (pager == null ? 0 : pager.getCurrentItem())) {
                        refreshLayout.setEnableLoadmore(true);
                        refreshLayout.setOnLoadmoreListener(refreshListener);
                    }
                }
                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }

                loadingPosts = false;
            }

            // Only the guard is reset and no retry is scheduled here, so loadPosts has to be
            // called again to try once more.
            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(DetailVideoScrollActivity.this, e);
                loadingPosts = false;
            }
        });
    }

    /**
     * Fetches only postId and replaces the list with it, so repeated calls, such as from onResume,
     * never duplicate the post; noMorePosts is set after the pager has been built or notified.
     */
    private void loadSinglePost() {
        FeedService.getInstance().loadPostDetailWithCounts(postId, 2, 2, new ResponseHandler.ResultCallback<PostDetail>() {
            @Override
            public void onSuccess(PostDetail result) {
                posts.clear();
                posts.add(result);
                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                noMorePosts = true;
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(DetailVideoScrollActivity.this, e);
            }
        });
    }

    /**
     * Loads the next page of up to 20 comments for post at offset comments.size(), and opens the
     * comment dialog if it is not showing. Passing a different PostDetail object, compared by
     * reference rather than by id, clears the list first; passing the same object again appends
     * the following page, so after 20 are loaded the next call asks from offset 20. The given
     * callback replaces any earlier one, even with null. While a request is in flight the whole
     * call is ignored, so the dialog is not opened either.
     */
    public void loadComments(final PostDetail post, CommentCallback commentCallback) {
        if (loadingComments) {
            return;
        }
        loadingComments = true;
        if (this.post != post) {
            comments.clear();
            this.post = post;
        }
        if (commentCallback != null) {
            this.commentCallback = commentCallback;
        } else {
            this.commentCallback = null;
        }
        // The request starts before showCommentDialog creates commentAdapter and commentCountText,
        // and the callbacks use both, relying on the response coming back after this method
        // finishes.
        FeedService.getInstance().loadPostComments(post.getObjectId(), comments.size(), 20, 5000, new ResponseHandler.ResultCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> result) {
                if (result != null) {
                    if (result.getResults() != null) {
                        comments.addAll(result.getResults());
                        commentAdapter.notifyDataSetChanged();
                    }
                    // The header shows the server's total from getCount(), not the number of
                    // comments loaded so far.
                    commentCountText.setText(String.format(getString(R.string.mfeed_activity_detail_pic_comment_no), result.getCount()));
                }
                loadingComments = false;
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(DetailVideoScrollActivity.this, e);
                loadingComments = false;
            }
        });
        // A call made while the dialog is already open only fetches and appends the next page.
        if (commentDialog == null || !commentDialog.isShowing()) {
            showCommentDialog();
        }
    }

    /**
     * Builds the popup and all of its views on the first call and reuses it afterwards, so the
     * dialog view fields are null before the first call; later calls only show it again.
     */
    private void showCommentDialog() {
        if (commentDialog == null) {
            commentDialog = new PopupDialog(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.mfeed_dialog_comment, null);
            commentCountText = (TextView) dialogView.findViewById(R.id.comment_no);
            closeButton = dialogView.findViewById(R.id.comment_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the attachments and progress before dismissing; the dismiss listener
                    // then runs as it does for any other close.
                    resetCommentInput();
                    commentDialog.dismiss();
                }
            });

            //comment area
            commentArea = dialogView.findViewById(R.id.feed_comment_area);
            picsRecycler = (RecyclerView) dialogView.findViewById(R.id.feed_pics_recyclerView);
            imageRecycler = (RecyclerView) dialogView.findViewById(R.id.recycler_img);
            setupCommentList();

            //input area
            setupInputArea(dialogView);

            commentDialog.setContentView(dialogView);

            //dismiss listener
            commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                // Closing the dialog drops the typed text, selected images, callback and the reply
                // target set by tapping a comment.
                @Override
                public void onDismiss(DialogInterface dialog) {
                    inputEditText.setText("");
                    emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
                    optionButton.setImageResource(R.mipmap.btn_option_normal);
                    emojiPanel.setVisibility(View.GONE);
                    resetCommentInput();
                    commentCallback = null;
                    replyParentId = null;
                    replyUserName = null;
                }
            });

        }

        commentDialog.show();
    }

    /**
     * The adapter wraps the shared comments list, so loadComments and sendComment change that list
     * and then only need to notify the adapter. Tapping reply on a comment records its parent id
     * and user name as the reply target and raises the keyboard.
     */
    private void setupCommentList() {
        commentAdapter = new CommentListAdapter(this, comments, new CommentAdapter.OnReplyListener() {
            @Override
            public void onReply(String parentId, String userName) {
                // The reply target stays set until a comment is posted successfully or the dialog
                // closes.
                replyParentId = parentId;
                replyUserName = userName;
                DensityUtils.showKeyboard(inputEditText);
            }
        });
        picsRecycler.setAdapter(commentAdapter);
        picsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // With focus turned off, the list cannot take focus away from the text input.
        picsRecycler.setFocusable(false);
        picsRecycler.setFocusableInTouchMode(false);
    }

    /**
     * Wires the send button and builds both panel contents: four emoji grid pages and one page of
     * attachment actions, which later share emojiPager through showEmojiOrImagePanel. The emoji
     * and option buttons share emojiToggleListener, which tells them apart by view id.
     */
    private void setupInputArea(View dialogView) {
        optionButton = (ImageView) dialogView.findViewById(R.id.chat_add);
        optionButton.setOnClickListener(emojiToggleListener);
        emojiButton = (ImageView) dialogView.findViewById(R.id.chat_emoji);
        emojiButton.setOnClickListener(emojiToggleListener);
        emojiPanel = (LinearLayout) dialogView.findViewById(R.id.ly_kvml);
        inputEditText = (EditText) dialogView.findViewById(R.id.chat_input);
        inputArea = dialogView.findViewById(R.id.mfeed_input_area);
        sendButton = (TextView) dialogView.findViewById(R.id.chat_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is required even when images are attached; it is checked after trimming but
                // sent as typed.
                if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                    ToastUtils2.showToast(DetailVideoScrollActivity.this, "评论文字不能为空！");
                    return;
                }
                // The progress dialog stays up until resetCommentInput runs, which happens after
                // the post succeeds or fails, or after an upload or login failure.
                showProgress();

                // With images selected, they are uploaded first, and sendComment runs only from
                // the uploader's success callback, using the URLs it returns.
                if (selectedImages.size() > 0) {
                    MultiImageUploader.with(context)
                            .setImages(selectedImages)
                            .setCallback(new MultiImageUploader.UploadCallback() {
                                @Override
                                public void onSuccess(ArrayList<String> uploadedUrls) {
                                    uploadedImageUrls.clear();
                                    uploadedImageUrls.addAll(uploadedUrls);
                                    sendComment();
                                }

                                @Override
                                public void onError() {
                                    // On upload failure the selection and progress are cleared but
                                    // the typed text is kept.
                                    ToastUtils2.showToast(context, R.string.forum_toast_upload_fail);
                                    resetCommentInput();
                                }
                            })
                            .upload();
                } else {
                    sendComment();
                }
            }
        });

        emojiIndicator = (Indicator) dialogView.findViewById(R.id.emoji_indicator);
        emojiIndicator.setBgDrawableId(R.drawable.ic_indicator_dot_primary_color);
        emojiPager = (ViewPager) dialogView.findViewById(R.id.emoji_viewpager);
        emojiGrids = new ArrayList<>();
        optionGrids = new ArrayList<>();

        final ArrayList<String> emojiMaps = StatusBarHelper.getInstance(this).getEmojis();

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiPager.getLayoutParams();
        // The panel height is 4/5 of the measured keyboard height; for example, 800 px gives 640
        // px, which the grid spacing below is computed from.
        params.height = DensityUtils.getKeyboardHeight(this) * 4 / 5;

        for (int i = 0; i < 4; i++) {
            final GridView gridView = new GridView(this);
            final EmojiAdapter adapter = new EmojiAdapter(this, emojiMaps, i);
            gridView.setAdapter(adapter);
            gridView.setGravity(Gravity.CENTER);
            gridView.setClickable(true);
            gridView.setFocusable(true);
            gridView.setNumColumns(7);
            gridView.setBackgroundColor(getResources().getColor(R.color.white));
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // The height left after three 40dp rows is split into two gaps between rows, plus top
            // and bottom padding of half a gap each. For example, 640 px with 40dp = 120 px leaves
            // 280, giving spacing 93 and padding 46, for a total of 638 px.
            int space = params.height - PriceFormatter.dpToPx(this, 40) * 3;
            gridView.setVerticalSpacing(space / 3);
            gridView.setPadding(0, space / 6, 0, space / 6);
            emojiGrids.add(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A null item acts as the delete key: it calls deleteEmoji on the input
                    // instead of inserting an emoji.
                    if (adapter.getItem(position) == null) {
                        StatusBarHelper.getInstance(DetailVideoScrollActivity.this);
                        StatusBarHelper.deleteEmoji(inputEditText);
                    } else {
                        StatusBarHelper.getInstance(DetailVideoScrollActivity.this);
                        StatusBarHelper.insertEmoji(inputEditText, (String) adapter.getItem(position));
                    }
                }
            });
        }

        // A single page of actions in a 4-column grid whose two 72dp rows get three equal gaps;
        // for example, 640 px with 72dp = 216 px gives (640 - 432) / 3 = 69 px for the spacing and
        // for the top and bottom padding.
        for (int i = 0; i < 1; i++) {
            final GridView gridView = new GridView(this);
            final EmojiActionAdapter adapter = new EmojiActionAdapter(this);
            gridView.setAdapter(adapter);
            gridView.setGravity(Gravity.CENTER);
            gridView.setClickable(true);
            gridView.setFocusable(true);
            gridView.setNumColumns(4);
            gridView.setBackgroundColor(getResources().getColor(R.color.white));
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            int space = (params.height - PriceFormatter.dpToPx(this, 72) * 2) / 3;
            gridView.setVerticalSpacing(space);
            gridView.setPadding(0, space, 0, space);
            optionGrids.add(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {

                    // New attachments are refused once 9 images are selected; position 0 opens the
                    // camera, position 1 opens the picker, and other positions do nothing.
                    if (selectedImages.size() < 9) {
                        switch (position) {
                            case 0:
                                takePhoto();
                                break;
                            case 1:
                                pickImages();
                                break;
                            default:
                                break;
                        }
                    } else {
                        Toast.makeText(DetailVideoScrollActivity.this,
                                getResources().getString(R.string.msg_amount_limit),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // The pager starts with the emoji grids and four indicator dots; showEmojiOrImagePanel
        // swaps in the action grid when the user switches.
        emojiPagerAdapter = new EmojiPagerAdapter(emojiGrids);
        emojiPager.setAdapter(emojiPagerAdapter);
        emojiIndicator.setCount(4);
        emojiIndicator.setCurrentIndex(0);
        emojiPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                emojiIndicator.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        emojiPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the typed text for post, as a reply when replyParentId is set, with uploadedImageUrls
     * or null when that list is empty. Without a token it starts login and drops the selection
     * instead. On success the new comment is added to the local list unless getAuditStatus() is 1;
     * then state is cleared, commentCallback is told, and the dialog is dismissed, which runs the
     * dismiss listener. On failure only the images and progress are cleared, so the text stays for
     * another try.
     */
    private void sendComment() {
        if (!checkLogin()) {
            resetCommentInput();
            return;
        }

        if (submitting) {
            // A second send during an in-flight post returns here, leaving the first request's
            // callbacks to clear the progress dialog.
            return;
        }
        submitting = true;

        String content = inputEditText.getText().toString();
        FeedService.getInstance().postComment(post.getObjectId(),
                replyParentId, replyUserName, content, uploadedImageUrls.size() == 0 ? null : uploadedImageUrls, new ResponseHandler.ResultCallback<Comment>() {
                    @Override
                    public void onSuccess(Comment result) {
                        emojiPanel.setVisibility(View.GONE);
                        DensityUtils.hideKeyboard((View) inputEditText);
                        inputEditText.setText("");
                        // An audit status of 1 only shows a toast; the comment is not inserted
                        // locally and no count changes.
                        if (result.getAuditStatus() == 1) {
                            ToastUtils2.showToast(DetailVideoScrollActivity.this, R.string.mfeed_activity_post_audit_status);
                        } else {
                            // For a reply, the parent is the loaded top-level comment whose object
                            // id equals the result's getCommentId(). Its reply list and reply
                            // count grow, the post's comment count grows, and only that row is
                            // redrawn. If the parent is not among the loaded comments, nothing
                            // local changes.
                            if (!TextUtils.isEmpty(replyParentId)) {
                                if (TextUtils.isEmpty(replyUserName)) {
                                    for (Comment comment : comments) {
                                        if (result.getCommentId().equals(comment.getObjectId())) {
                                            comment.getReplys().add(result);
                                            comment.setReplyCount(comment.getReplyCount() + 1);
                                            post.setCommentCount(post.getCommentCount() + 1);
                                            commentAdapter.notifyItemChanged(comments.indexOf(comment));
                                            break;
                                        }
                                    }
                                } else {
                                    for (Comment comment : comments) {
                                        if (result.getCommentId().equals(comment.getObjectId())) {
                                            comment.getReplys().add(result);
                                            comment.setReplyCount(comment.getReplyCount() + 1);
                                            post.setCommentCount(post.getCommentCount() + 1);
                                            commentAdapter.notifyItemChanged(comments.indexOf(comment));
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // A new top-level comment goes to index 0 so it appears first, and
                                // the post's comment count rises by one.
                                comments.add(0, result);
                                post.setCommentCount(post.getCommentCount() + 1);
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                        // Clearing the reply target makes the next send a top-level comment unless
                        // another reply is tapped.
                        submitting = false;
                        replyParentId = null;
                        replyUserName = null;

                        if (commentCallback != null) {
                            commentCallback.onCommentSent();
                        }
                        resetCommentInput();
                        // Dismissing fires the dismiss listener, which also clears
                        // commentCallback, so a callback given to loadComments is notified at most
                        // once before it is dropped.
                        commentDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showError(DetailVideoScrollActivity.this, e);
                        submitting = false;
                        resetCommentInput();
                    }
                });
    }

    /**
     * Switches the panel between emoji and actions by swapping the grid list in the same pager;
     * action mode disables paging and hides the indicator. The indicator's visibility also records
     * which content is shown, and emojiToggleListener reads it. Emoji mode puts the keyboard icon
     * on the emoji button, and action mode puts the close icon on the option button.
     */
    protected void showEmojiOrImagePanel(boolean isEmoji) {
        if (isEmoji) {
            emojiPager.setEnabled(true);
            emojiIndicator.setVisibility(View.VISIBLE);
            emojiPagerAdapter.setGrids(emojiGrids);
            optionButton.setImageResource(R.mipmap.btn_option_normal);
            emojiButton.setImageResource(R.mipmap.btn_keyboard_normal);
        } else {
            emojiPager.setEnabled(false);
            emojiIndicator.setVisibility(View.GONE);
            emojiPagerAdapter.setGrids(optionGrids);
            //button
            optionButton.setImageResource(R.mipmap.ic_im_close);
            emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
        }
    }

    /**
     * Uses the token cached in onCreate or onResume rather than a fresh lookup; when it is empty,
     * the login screen is started and false is returned.
     */
    private boolean checkLogin() {
        if (TextUtils.isEmpty(token)) {
            LoginNavigator.startLogin(this);
            return false;
        }
        return true;
    }

    /**
     * Notified after a comment is posted successfully, including one with audit status 1, and only
     * through the callback given to the latest loadComments while the dialog stays open.
     */
    public interface CommentCallback {
        void onCommentSent();
    }

    private View.OnClickListener inputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!checkLogin()) {
                return;
            }
            DensityUtils.showKeyboard(inputEditText);
        }
    };

    /**
     * Opens the panel, or switches its content, when it is hidden or when the tapped button is not
     * the one whose content is showing; a hidden indicator means actions and a visible one means
     * emoji. Tapping the button whose content is already shown closes the panel and returns to the
     * keyboard. For example, with emoji showing, tapping the option button switches to actions,
     * while tapping the emoji button closes the panel.
     */
    protected View.OnClickListener emojiToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (emojiPanel.getVisibility() == View.GONE || (emojiIndicator.getVisibility() == View.GONE && v.getId() == R.id.chat_emoji) || (emojiIndicator.getVisibility() == View.VISIBLE && v.getId() == R.id.chat_add)) {
                emojiPanel.setVisibility(View.VISIBLE);
                // The keyboard is hidden whenever the panel opens, so the two are not shown
                // together.
                DensityUtils.hideKeyboard((View) inputEditText);
                if (v.getId() == R.id.chat_add) {
                    showEmojiOrImagePanel(false);
                } else {
                    showEmojiOrImagePanel(true);
                }

            } else {
                DensityUtils.showKeyboard(inputEditText);
                emojiPanel.setVisibility(View.GONE);
                optionButton.setImageResource(R.mipmap.btn_option_normal);
                emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
            }
        }
    };

    private HashMap<String, String> imagePaths = new HashMap<>();

    /**
     * Requests storage and camera access together; RxPermissions emits a single result that is
     * true only when all are granted. On denial, the app's system settings page is opened instead.
     */
    @SuppressLint("CheckResult")
    protected void takePhoto() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            capturePhoto();
                        } else {
                            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    private Uri photoUri;

    /**
     * Opens the multi-image picker with the current selection preselected and a limit of 9. Its
     * result arrives in onActivityResult under request code 2 and replaces the whole selection, so
     * images deselected in the picker are dropped too.
     */
    @SuppressLint("CheckResult")
    protected void pickImages() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request("android.permission.READ_EXTERNAL_STORAGE")
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            ImageSelector.create(DetailVideoScrollActivity.this)
                                    .showCamera(false)
                                    .count(9)
                                    .multi()
                                    .origin(selectedImages)
                                    .start(DetailVideoScrollActivity.this, 2);
                        } else {
                            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Keeps the Uri returned by CameraUtils so onActivityResult, under request code 3, can add its
     * path when the camera returns.
     */
    protected void capturePhoto() {
        photoUri = CameraUtils.openCamera(this, 3);
        AppConfigManager.getInstance().setPickingImage(true);
    }

    /**
     * Only successful results are used. Code 2 replaces selectedImages with the picker's
     * "select_result" list; code 3 appends the camera photo's path if a Uri was recorded. Both
     * then refresh the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                selectedImages.clear();
                selectedImages.addAll(data.getStringArrayListExtra("select_result"));
                refreshImagePreview();
            } else if (requestCode == 3) {
                if (photoUri != null) {
                    selectedImages.add(photoUri.getPath());
                    refreshImagePreview();
                }
            }
        }
    }

    /**
     * Returns attachment and progress state to empty after each send attempt or close. The preview
     * is emptied and hidden only when images were selected and the preview exists; then progress
     * is hidden and the image lists are cleared. The typed text and reply target are left alone
     * here.
     */
    protected void resetCommentInput() {
        if (selectedImages.size() > 0 && imageAdapter != null && imageRecycler != null) {
            imageAdapter.getData().clear();
            imageAdapter.notifyDataSetChanged();
            imageRecycler.setVisibility(View.GONE);
        }
        hideProgress();
        selectedImages.clear();
        uploadedImageUrls.clear();
        imagePaths.clear();
    }

    /**
     * Does nothing for an empty selection. The first non-empty call builds a horizontal preview
     * adapter over selectedImages; later calls hand it the list again and show the row.
     */
    protected void refreshImagePreview() {
        if (selectedImages.size() > 0) {
            if (imageAdapter == null) {
                imageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                imageAdapter = new CommentImgAdapter(R.layout.mcomment_item_comment_img, selectedImages);
                imageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        ToastUtils2.log("dd");
                        // The delete button removes that image from selectedImages; removing the
                        // last one also hides the preview row.
                        if (view.getId() == R.id.send_comment_del) {
                            if (selectedImages.size() > 1) {
                                selectedImages.remove(position);
                                imageAdapter.notifyDataSetChanged();
                            } else if (selectedImages.size() == 1) {
                                selectedImages.remove(position);
                                imageAdapter.notifyDataSetChanged();
                                imageRecycler.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                imageRecycler.setAdapter(imageAdapter);
                imageRecycler.setVisibility(View.VISIBLE);
            } else {
                imageRecycler.setVisibility(View.VISIBLE);
                imageAdapter.setNewData(selectedImages);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Creates the loading dialog on first use and shows it again afterwards. In the else branch
     * the context test comes first, so a null dialog with a null context, after onDestroy, does
     * nothing instead of being dereferenced.
     */
    public void showProgress() {
        if (progressDialog == null && context != null) {
            progressDialog = new LoadingDialog.ReminderDialogBuilder(context)
                    .setLayout(R.layout.mfeed_dialog_progress)
                    .build();
            progressDialog.show();
        } else {
            if (context != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Does nothing when no dialog exists, when it is already hidden, or when context was cleared
     * in onDestroy.
     */
    public void hideProgress() {
        if (progressDialog != null && context != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
