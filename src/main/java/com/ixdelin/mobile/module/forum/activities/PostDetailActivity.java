/*
 * Shows one forum post with its author, images, likes and optional poll, pages through its
 * replies, and lets the user reply with text, emoji and up to nine images. The user can also vote,
 * like, reward points, share or report the post, and with permission pin or delete it. onCreate
 * reads the post id, builds the views, then loadPost fetches the post; its success binds the data
 * and requests the first page of replies. Reply paging shares pageIndex, totalReplies, loadingMore
 * and allRepliesLoaded between the scroll listener, the owner-only toggle and the two loaders.
 * Sending uploads any selected images first, then posts the reply and resets the input state.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.Manifest;
import com.tbruyelle.rxpermissions2.RxPermissions;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.maxleap.utils.MLUtils;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.adapters.CommentImgAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiActionAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiGridAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiPagerAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.TextHighlighter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.StatusBarHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.MessageUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ImageUploader;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.AppConfigManager;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.PhotoUtils;
import com.ixdelin.mobile.module.common.utils.LinkUtils;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.widget.DensityUtils;
import com.ixdelin.mobile.module.common.widget.EmojiLayout;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.adapters.ReplyAdapter;
import com.ixdelin.mobile.module.forum.adapters.VoteAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.listeners.ReplyActionListener;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.forum.utils.ProfileNavigator;
import com.ixdelin.mobile.module.forum.models.Option;
import com.ixdelin.mobile.module.forum.models.Post;
import com.ixdelin.mobile.module.forum.models.Reply;
import com.ixdelin.mobile.module.forum.models.ReplyPostBody;
import com.ixdelin.mobile.module.forum.models.ReplyResponse;
import com.ixdelin.mobile.module.forum.models.ShangPostBody;
import com.ixdelin.mobile.module.forum.models.User;
import com.ixdelin.mobile.module.forum.widget.CheckableButton;
import com.ixdelin.mobile.module.forum.widget.SFScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 帖子详情页面：帖子内容、投票及评论
 */

public class PostDetailActivity extends ForumBaseActivity implements View.OnClickListener, ReplyActionListener {

    private TextView commentButton;

    private SFScrollView scrollView;
    private ListView replyListView;
    /**
     * True from the moment the scroll listener triggers a load until that load's callback clears
     * it; both loaders return early while it is set.
     */
    private boolean loadingMore = false;
    /**
     * Total reported by the last reply-page response. It starts at 11 and the owner-only toggle
     * resets it to 11, so loadOwnerReplies passes its size check while fewer than 11 replies are
     * held, until a response supplies the real count.
     */
    private int totalReplies = 11;
    /**
     * Zero-based page of replies to request next; each page is 10 replies, so the offset sent is
     * pageIndex × 10, and a response for page 0 replaces the list instead of appending to it.
     */
    private int pageIndex = 0;
    /**
     * Last vertical scroll offset reported by the scroll view's listener.
     */
    private int scrollPosition = 0;
    /**
     * Replies shown in the list; this same list object is handed to ReplyAdapter, so changes made
     * here appear after notifyDataSetChanged.
     */
    private List<Reply> replies = new ArrayList<>();

    private RelativeLayout postContentLayout;
    private TextView titleText;
    private TextView subtitleText;
    private TextView contentText;
    private TextView zansText;
    private View zanArea;
    private TextView userNameText;
    private ImageView userAvatar;
    private ImageButton shareButton;
    private ImageButton selectButton;
    private ImageView detailActionIcon;
    private TextView topMenuItem;
    private TextView commentCountText;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private TextView titleView;
    private ReplyAdapter replyAdapter;
    private CheckableButton ownerOnlyButton;
    private Button menuButton;
    private View topBadge;
    private View recommendBadge;
    private View essenceBadge;
    private String postId;
    private Post post;
    /**
     * Local reply counter behind the comment count label; set from the post on every bind and
     * incremented after each successful send without refetching the post.
     */
    private int replyCount;

    /**
     * Set only after a successful delete; finish reports it to the caller as is_del.
     */
    private boolean postDeleted;

    /**
     * This activity while it is alive; onDestroy sets it to null, and the progress and reset
     * helpers check it before touching dialogs.
     */
    private Context hostContext;

    /**
     * Read once in onCreate; empty for a guest, which blocks profile opening and drops the uid
     * parameter from shared links.
     */
    private String currentUserId;

    private SimpleDateFormat dateFormat;
    private BottomSheetDialog bottomSheet;

    /** 投票 **/
    private VoteAdapter voteAdapter;
    private RecyclerView voteRecyclerView;
    private TextView voteDeadlineText;
    private TextView voteCountText;
    private TextView voteSubmitView;
    private ViewStub voteViewStub;
    /**
     * Set to true by loadHasPosts when its request reports a positive count.
     */
    private boolean hasPosts = false;

    private RelativeLayout originContentLayout;
    protected View bottomInputArea;
    private LinearLayout commentArea;
    /**
     * Index of the reply opened in PostReplyActivity; used when request 10 returns, to update that
     * reply's nested replies.
     */
    private int replyPosition;
    /**
     * Set once the loaded replies reach the server count. After that loadReplies only shows a
     * toast, and sendReply appends new replies locally instead of waiting for paging.
     */
    boolean allRepliesLoaded;
    private LinearLayout imageList;
    /**
     * The user's point balance, reread in every onResume; the reward dialog refuses amounts above
     * it and does not open at zero or below.
     */
    long integral;


    protected EditText chatInput;
    protected TextView chatSend;

    protected ImageView emojiButton;

    protected EmojiLayout emojiLayout;

    protected ViewPager emojiViewPager;
    protected Indicator emojiIndicator;
    protected List<GridView> emojiGridViews;
    protected ImageView addButton;
    protected EmojiPagerAdapter emojiPagerAdapter;

    protected List<GridView> functionGridViews;
    protected RecyclerView recyclerImg;
    protected CommentImgAdapter commentImgAdapter;
    /**
     * Local paths of images chosen for the pending reply, at most nine; filled by the gallery
     * picker or the camera and emptied by resetCommentState.
     */
    protected ArrayList<String> selectedImagePaths = new ArrayList<>();

    /**
     * Values returned by the image uploader for the selected images; sendReply attaches them to
     * the reply body only when the list is non-empty.
     */
    protected List<String> uploadPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mforum_activity_post_detail);
        hostContext = this;
        postId = getIntent().getStringExtra("postId");
        currentUserId = UserManager.getInstance().getUserId(hostContext);
        initViews();

        // Starts the liked-posts request with this post id; only the hasPosts flag depends on its
        // result.
        loadHasPosts(postId);

        // loadPost binds the post and then loads the first reply page, so the reply list stays
        // empty until the post has arrived.
        loadPost();
    }
    private void initViews() {
        // Formats the post's creation time, to the minute, in the subtitle under the title.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText(R.string.activity_post_detail_title);
        ownerOnlyButton = (CheckableButton) findViewById(R.id.owner_only);
        ownerOnlyButton.setOnClickListener(this);
        scrollView = (SFScrollView) findViewById(R.id.scrollView);
        replyListView = (ListView) findViewById(R.id.recycler_view);
        // The adapter gets this activity as its ReplyActionListener, so delete and open actions on
        // rows come back to onStoreyDelete, onReplyDelete and openReply.
        replyAdapter = new ReplyAdapter(hostContext, replies, this);
        replyListView.setAdapter(replyAdapter);
        shareButton = (ImageButton) findViewById(R.id.post_share);
        selectButton = (ImageButton) findViewById(R.id.post_select);
        bottomInputArea = findViewById(R.id.mfourm_bottom_input_area);
        originContentLayout = (RelativeLayout) findViewById(R.id.rl_mforum_origin_content);
        commentButton = (TextView) findViewById(R.id.post_comment);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the compact comment bar hides it and opens the full input area with the
                // keyboard; false selects that branch of toggleCommentArea.
                toggleCommentArea(false);
            }
        });
        commentArea = (LinearLayout) findViewById(R.id.comment_area);
        commentCountText = (TextView) findViewById(R.id.post_comment_count);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        zanArea = findViewById(R.id.post_zan_area);
        imageList=(LinearLayout) findViewById(R.id.image_list);
        menuButton = (Button) findViewById(R.id.post_menu);


        postContentLayout = (RelativeLayout) findViewById(R.id.post_content_layout);
        detailActionIcon = (ImageView) postContentLayout.findViewById(R.id.post_detail_action);
        userNameText = (TextView) postContentLayout.findViewById(R.id.post_user_name);
        userAvatar = (ImageView) postContentLayout.findViewById(R.id.post_user_avatar);
        titleText = (TextView) postContentLayout.findViewById(R.id.post_title);
        subtitleText = (TextView) postContentLayout.findViewById(R.id.post_subtitle);
        contentText = (TextView) postContentLayout.findViewById(R.id.post_content);
        zansText = (TextView) postContentLayout.findViewById(R.id.post_zans);
        voteViewStub = (ViewStub) findViewById(R.id.post_vote_viewstub);
        // initEmojiLayout finds chatInput, the emoji views and the send button; toggleCommentArea,
        // the touch handling and onBackPressed all rely on these fields.
        initEmojiLayout();
        setupClickListeners();
        setupListListeners();
        topBadge = findViewById(R.id.board_post_top);
        recommendBadge = findViewById(R.id.board_post_recommend);
        essenceBadge = findViewById(R.id.board_post_essence);
        // The subscription is sticky, so registering delivers any stored NameMark event at once to
        // onBusEvent, which can start a post load here in addition to the one onCreate starts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void finish() {
        // Only when the post was loaded does the caller receive its current pin state and whether
        // it was deleted; otherwise no result is set.
        if (post != null) {
            Intent result = new Intent();
            result.putExtra("is_top", post.isTop());
            result.putExtra("is_del", postDeleted);
            setResult(RESULT_OK, result);
        }
        super.finish();
    }

    private void setupClickListeners() {
        // Sets the same back handler and owner-only listener that initViews already set; each
        // later set replaces the earlier listener.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        shareButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        ownerOnlyButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    private void sendReply() {
        // For a guest the login screen opens and the loading dialog shown by the send button is
        // dismissed; nothing is sent.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId(hostContext))) {
            LoginNavigator.launch(PostDetailActivity.this);
            hideProgress();
            return;
        }
        ToastUtils2.logInfo("uploadPaths.size()-->"+uploadPaths.size());
        // The image-aware body is used only when the uploader returned values, and the leading 1
        // is passed unchanged in both forms. Example: two uploaded images give a body with that
        // list and a count of 2.
        ReplyPostBody replyPostBody = uploadPaths.size() > 0 ? new ReplyPostBody(1, postId, chatInput.getText().toString().trim(), uploadPaths, uploadPaths.size()) : new ReplyPostBody(1, postId, chatInput.getText().toString().trim());
        ForumApiClient.getInstance().postReply(replyPostBody, new ResponseHandler.ResultCallback<ReplyResponse>() {
            @Override
            public void onSuccess(ReplyResponse replyResponse) {

                // Pre-increments the counter, so a post bound with 4 replies shows 5 after the
                // first successful send.
                commentCountText.setText(String.format(getString(R.string.activity_post_detail_reply_count), ++replyCount));
                // A reply that comes back under review is counted but not added to the list; only
                // a success toast is shown.
                if (replyResponse.isAudit()) {
                    ToastUtils2.showToast(hostContext, getString(R.string.activity_post_detail_reply_success));
                } else if (allRepliesLoaded) {
                    Reply reply = new Reply();
                    // The response's creation time is a millisecond string; it is parsed as a
                    // long, wrapped in a Date and turned into the reply's string form with
                    // MLUtils.dateToString.
                    reply.setCreatedAt(MLUtils.dateToString(new Date(Long.parseLong(replyResponse.getCreatedAt()))));
                    reply.setObjectId(replyResponse.getId());
                    reply.setReplyUserId(post.getAdminUser().getId());
                    User user = new User();
                    user.setId(currentUserId);
                    user.setNickname(UserManager.getInstance().getNickname(hostContext));
                    user.setIcon(UserManager.getInstance().getIcon(hostContext));
                    reply.setUser(user);
                    if (replies.size() > 0) {
                        // The floor number follows the last loaded reply: if the last one is floor
                        // 7, the new one is floor 8; an empty list starts at floor 1.
                        reply.setStorey(replies.get(replies.size() - 1).getStorey() + 1);
                    } else {
                        reply.setStorey(1);
                    }
                    reply.setContent(chatInput.getText().toString().trim());

                    List<String> list = new ArrayList<>();
                    // The uploaded values are copied into a new list because uploadPaths itself is
                    // cleared by resetCommentState right after this callback.
                    if (uploadPaths.size() != 0) {
                        list.addAll(uploadPaths);
                        reply.setImages(list);
                    }
                    replies.add(reply);
                    replyAdapter.notifyDataSetChanged();
                }
                // Clearing the text, showing the comment bar again and dropping images happen only
                // after the server answered, so the typed text stays in place while the request
                // runs.
                chatInput.setText("");
                toggleCommentArea(true);
                resetCommentState();
            }

            @Override
            public void onError(Throwable t) {
                // On failure the same reset runs, so the typed text remains but the selected
                // images are dropped and the input area closes.
                progressBar.setVisibility(View.GONE);
                toggleCommentArea(true);
                resetCommentState();
                ToastUtils2.showToast(hostContext, R.string.server_error);
            }
        });
    }

    /**
     * true shows the compact comment bar and hides the input area; false reverses that, opens the
     * keyboard and closes the emoji panel.
     */
    private void toggleCommentArea(boolean show) {
        if (show) {
            commentArea.setVisibility(View.VISIBLE);
            bottomInputArea.setVisibility(View.GONE);
        } else {
            commentArea.setVisibility(View.GONE);
            bottomInputArea.setVisibility(View.VISIBLE);
            // Content height is pinned before the keyboard and panel change and released 200 ms
            // later, so the post area does not jump while the window resizes.
            lockContentHeight();
            DensityUtils.showKeyboard(chatInput);
            emojiLayout.setVisibility(false);
            ToastUtils2.logDebug("close Emoj");
            unlockContentHeightDelayed();
            addButton.setImageResource(R.mipmap.btn_option_normal);
            emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch before the activity's views get it; only the initial press is
        // checked, and the event is always passed on so the touched view still reacts.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused EditText's rectangle in window coordinates; points
     * exactly on an edge count as outside, and any other focused view, or none, gives false.
     * Example: an input at top 1500 with height 120 spans 1500 to 1620, so a press at y 1400 is
     * outside and one at y 1550, with x inside, is not.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * A null token, as for a view without a window, is skipped so getSystemService is not called
     * needlessly.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void setupListListeners() {
        // Tapping a row opens that reply's thread; request code 10 routes the result to the
        // nested-reply update in onActivityResult, and replyPosition remembers which row to
        // update.
        replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PostDetailActivity.this, PostReplyActivity.class);
                replyPosition = position;
                intent.putExtra("reply", replies.get(position));
                intent.putExtra("postid", postId);
                startActivityForResult(intent, 10);
            }
        });
        SFScrollView.ScrollChangedListener scrollChangedListener = new SFScrollView.ScrollChangedListener() {
            @Override
            public void onVerticalScrolled(int y) {
                // The bottom counts as reached when offset plus visible height reaches the content
                // height: with 3000 px of content and an 1800 px viewport, any y of 1200 or more
                // triggers a load.
                int height = scrollView.getHeight();
                View view = scrollView.getChildAt(0);
                int bottom = view.getMeasuredHeight();
                scrollPosition = y;
                if (y + height >= bottom) {
                    if (loadingMore) {
                        return;
                    } else {
                        // Loads the next page from whichever source the owner-only button
                        // currently selects.
                        if (ownerOnlyButton.isChecked()) {
                            loadOwnerReplies();
                        } else {
                            loadReplies();
                        }
                        // The flag is set after the load call, so the loader's own loadingMore
                        // check passes for this call while later scroll events are ignored until
                        // the callback clears it.
                        loadingMore = true;
                    }
                }
            }
        };
        scrollView.setScrollChangedListener(scrollChangedListener);
    }

    private void bindPostData() {
        // Badges are only made visible here; hiding the pin badge is done by the pin toggle in
        // bindOwnerActions.
        if (post.isTop()) {
            topBadge.setVisibility(View.VISIBLE);
        }
        if (post.isRecommended()) {
            recommendBadge.setVisibility(View.VISIBLE);
        }
        if (post.isEssence()) {
            essenceBadge.setVisibility(View.VISIBLE);
        }

        View.OnClickListener userDetailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No profile opens for a guest or when the viewer is the author.
                if (TextUtils.isEmpty(currentUserId) || currentUserId.equals(post.getAdminUser().getId())) {
                    return;
                }
                ProfileNavigator.open(hostContext, post.getAdminUser());
            }
        };

        ImageLoader2.with(hostContext).load(ImageUrlUtils.buildUrl(hostContext, post.getAdminUser().getIcon(), 45, 45)).centerCrop().placeholder(R.mipmap.ic_timeline_head).error(R.mipmap.ic_timeline_head).into(userAvatar);
        userAvatar.setOnClickListener(userDetailClickListener);
        String title = post.getTitle();
        // Type 2 marks a poll: the vote label is put in front of the title and, while the user has
        // not voted, a single- or multiple-choice suffix is added by selectNumber; 3 allowed
        // choices gives the multiple suffix, 1 gives the single one.
        if (post.getType() == 2) {
            title = hostContext.getString(R.string.activity_board_info_post_vote) + title;
            if (!post.isVote()) {
                if (post.getSelectNumber() > 1) {
                    title = title + hostContext.getString(R.string.activity_board_info_post_vote_many_choice);
                } else {
                    title = title + hostContext.getString(R.string.activity_board_info_post_vote_single_choice);
                }
            }
            // Highlights characters 0 to 4 of the composed title, the start where the vote label
            // was prepended.
            SpannableString colorTitle = TextHighlighter.highlight(hostContext, title, R.color.color_forum_blue, 0, 4);
            titleText.setText(colorTitle);
        } else {
            // A non-poll post with an empty title shows a placeholder string instead.
            titleText.setText(TextUtils.isEmpty(title) ? hostContext.getString(R.string.activity_board_info_post_title_placeholder) : title);
        }
        // The server's creation time string is parsed by MLUtils and reformatted with dateFormat.
        subtitleText.setText(dateFormat.format(MLUtils.stringToDate(post.getCreatedAt())));
        contentText.setText(post.getContent());
        // Makes links in the content tappable; it runs after setText so it works on the final
        // text.
        LinkUtils.linkify(this, contentText);
        userNameText.setText(post.getAdminUser().getNickname());
        userNameText.setOnClickListener(userDetailClickListener);
        selectButton.setSelected(post.isZan());
        // The action icon appears only when the user holds at least one admin permission for this
        // post.
        if (post.getAdminPermissions() != null && !post.getAdminPermissions().isEmpty()) {
            detailActionIcon.setVisibility(View.VISIBLE);
            detailActionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bottom sheet is built on the first tap and reused; only the pin item's
                    // label is refreshed on each show, from post.isTop().
                    if (bottomSheet == null) {
                        bottomSheet = new BottomSheetDialog(hostContext);
                        View bottomSheetLayout = LayoutInflater.from(hostContext).inflate(R.layout.mforum_item_bottom_dialog, null, false);
                        bottomSheet.setContentView(bottomSheetLayout);
                        bottomSheetLayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomSheet.dismiss();
                            }
                        });
                        bindOwnerActions(bottomSheetLayout);
                        topMenuItem = (TextView) bottomSheetLayout.findViewById(R.id.top);
                    }
                    topMenuItem.setText(post.isTop() ? R.string.forum_item_bottom_dialog_top_cancel : R.string.forum_item_bottom_dialog_top);
                    bottomSheet.show();
                }
            });
        }

        // Old image views are removed first, so rebinding after a reload does not duplicate
        // images.
        imageList.removeAllViews();
        if (post.getImgs() != null) {
            for (final String imgs : post.getImgs()) {
                ImageView imageView = new ImageView(hostContext);
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imgParams.gravity = Gravity.CENTER_HORIZONTAL;
                // A fixed 15-pixel gap above each image.
                imgParams.topMargin = 15;
                imageView.setLayoutParams(imgParams);
                ImageLoader2.with(hostContext).load(ImageUrlUtils.buildUrl(hostContext, imgs, -1, 0)).placeholder(R.mipmap.def_item_details).error(R.mipmap.def_item_details).into(imageView);
                imageList.addView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PostDetailActivity.this, ImageSlideViewerActivity.class);
                        intent.putExtra("pics", post.getImgs());
                        // indexOf returns the first equal URL, so when a post lists the same image
                        // twice, both copies open the viewer at the first one.
                        intent.putExtra("position", post.getImgs().indexOf(imgs));
                        startActivity(intent);
                    }
                });
            }
        } else {
            // With no image list the container is made invisible rather than gone, so it still
            // keeps its space in the layout.
            imageList.setVisibility(View.INVISIBLE);
        }

        // Poll views are set up only for type-2 posts, and the vote adapter is rebuilt on every
        // bind.
        if (post.getType() == 2) {
            initVoteViews();
            voteAdapter = new VoteAdapter(hostContext, post, post.getVoteType());
            voteRecyclerView.setAdapter(voteAdapter);
            voteCountText.setText(String.format(hostContext.getString(R.string.activity_post_detail_vote_count), post.getVoteUserCount()));

            // A user who already voted gets a disabled submit button.
            if (post.isVote()) {
                voteSubmitView.setEnabled(false);
            }
            // Both values are compared in whole seconds: an expiry 90 s ahead gives remaining 90
            // and shows the formatted deadline, while 0 or less shows the expired text and also
            // disables submit.
            long now = Calendar.getInstance().getTimeInMillis()/1000;
            long remaining = post.getVoteExpirationTime()/1000-now;
            if (remaining>0)
            {
                String voteExpirationTimeText = DateFormatUtils.format(post.getVoteExpirationTime(), "yyyy-MM-dd HH:mm:ss");
                voteDeadlineText.setText(String.format(getString(R.string.activity_post_detail_vote_deadline), voteExpirationTimeText));

            }
            else {
                voteDeadlineText.setText(R.string.activity_post_detail_vote_already_expire);
                voteSubmitView.setEnabled(false);
            }


        }
        // The local counter restarts from the server count on every bind, dropping any earlier
        // local increments.
        replyCount = post.getReplyCount();
        commentCountText.setText(String.format(getString(R.string.activity_post_detail_reply_count), post.getReplyCount()));

        // Draws the like line from post.getZans(); addZan and removeZan call it again after
        // changing that list.
        refreshLikeList();
    }

    /**
     * Shows up to two liker names followed by the like-count text; the whole area is hidden when
     * nobody has liked the post.
     */
    private void refreshLikeList() {
        if (post.getZans().size() > 0) {
            zanArea.setVisibility(View.VISIBLE);
            zansText.setText("");
            for (int i = 0; i < post.getZans().size(); i++) {
                // Only the first two likers are named; the count text still uses the full list
                // size.
                if (i >= 2) {
                    break;
                }
                final User zanUser = post.getZans().get(i);
                // Empty nicknames are replaced inside the shared User object itself, so the
                // anonymous label stays for later redraws.
                if (TextUtils.isEmpty(zanUser.getNickname())) {
                    zanUser.setNickname(hostContext.getString(R.string.activity_post_detail_anonymous_user));
                }
                String postFix = "";
                // A comma follows every named liker except the last in the list: three likers give
                // "A,B," before the count text, and two give "A,B".
                if (i != post.getZans().size() - 1) {
                    postFix = ",";
                }
                SpannableString userNameSpan = new SpannableString(zanUser.getNickname() + postFix);
                // The click span covers the nickname only, not the comma, and opens the liker's
                // profile unless the viewer is a guest or is that liker.
                userNameSpan.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(hostContext.getResources().getColor(R.color.text_color_blue));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        if (TextUtils.isEmpty(currentUserId) || currentUserId.equals(zanUser.getId())) {
                            return;
                        }
                        ProfileNavigator.open(hostContext, zanUser);
                    }
                }, 0, zanUser.getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                zansText.append(userNameSpan);
            }
            zansText.append(String.format(getString(R.string.activity_post_detail_like_count), post.getZans().size()));
            // LinkMovementMethod is needed for the ClickableSpans in this TextView to receive
            // taps.
            zansText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            zanArea.setVisibility(View.GONE);
        }
    }

    private void initVoteViews() {
        // A ViewStub loses its parent once inflated, so it is inflated on the first call only;
        // later calls, after a reload, find the already inflated views by id.
        if (voteViewStub.getParent() != null) {
            voteViewStub.inflate();
        }
        voteRecyclerView = (RecyclerView) findViewById(R.id.vote_recycler_view);
        voteDeadlineText = (TextView) findViewById(R.id.vote_deadline);
        voteCountText = (TextView) findViewById(R.id.vote_count_tv);
        voteSubmitView = (TextView) findViewById(R.id.vote_submit);
        // Vote type 2 lays the options out in a two-column grid and type 1 in a vertical list; any
        // other type gets no layout manager here.
        if (post.getVoteType() == 2) {
            voteRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else if (post.getVoteType() == 1) {
            voteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        voteSubmitView.setOnClickListener(this);
    }

    private void loadPost() {
        // Also called again from onBusEvent; pageIndex is reset to 0 before the replies load, so
        // the first page replaces the current list.
        ForumApiClient.getInstance().getPost(postId, new ResponseHandler.ResultCallback<Post>() {
            @Override
            public void onSuccess(Post post) {
                pageIndex = 0;
                PostDetailActivity.this.post = post;
                bindPostData();
                loadReplies();
            }

            @Override
            public void onError(Throwable t) {
                ToastUtils2.showToast(hostContext, R.string.server_error);
            }
        });
    }

    private void loadReplies() {
        if (loadingMore) {
            return;
        }
        if (allRepliesLoaded) {
            ToastUtils2.showToast(hostContext, R.string.all_already_reach_bottom);
            return;
        }
        // Requests 10 replies starting at offset pageIndex × 10; for pageIndex 2 that is offset
        // 20.
        ForumApiClient.getInstance().getReplyList(postId, pageIndex * 10, 10, new ResponseHandler.ResultCallback<MaxResponse<Reply>>() {
            @Override
            public void onSuccess(MaxResponse<Reply> response) {
                progressBar.setVisibility(View.GONE);
                // The server total is stored for the size check in loadOwnerReplies as well.
                totalReplies = response.getCount();
                if (pageIndex == 0) {
                    replies.clear();
                }
                replies.addAll(response.getResults());
                // With 25 replies on the server, pages of 10, 10 and 5 bring the list to 25, and
                // allRepliesLoaded is set after the third page.
                if (replies.size() >= response.getCount()) {
                    allRepliesLoaded = true;
                }
                // The page advances only after a success, so a failed request retries the same
                // offset on the next scroll.
                pageIndex++;
                loadingMore = false;
                replyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable t) {
                // Errors only clear the loading state and progress bar; no message is shown.
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void loadOwnerReplies() {
        if (loadingMore) {
            return;
        }
        // Stops when the held replies reach the last reported total, instead of using
        // allRepliesLoaded.
        if (replies.size() >= totalReplies) {
            ToastUtils2.showToast(hostContext, R.string.all_already_reach_bottom);
            return;
        }
        // Same 10-per-page offsets as loadReplies, filtered to the author's user id; this loader
        // never sets allRepliesLoaded.
        ForumApiClient.getInstance().getReplyListByUser(postId, post.getAdminUser().getId(), pageIndex * 10, 10, new ResponseHandler.ResultCallback<MaxResponse<Reply>>() {
            @Override
            public void onSuccess(MaxResponse<Reply> response) {
                progressBar.setVisibility(View.GONE);
                totalReplies = response.getCount();
                if (pageIndex == 0) {
                    replies.clear();
                }
                replies.addAll(response.getResults());
                pageIndex++;
                loadingMore = false;
                replyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable t) {
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.post_share) {
            sharePost();
        } else if (id == R.id.post_select) {
            // A guest is sent to login before liking or unliking.
            if (TextUtils.isEmpty(UserManager.getInstance().getUserId(hostContext))) {
                LoginNavigator.launch(hostContext);
                return;
            }
            if (post == null) {
                return;
            }
            // The button state flips before the request, while post.isZan and the like list change
            // only when the server confirms.
            if (post.isZan()) {
                selectButton.setSelected(false);
                removeZan(postId);
            } else {
                selectButton.setSelected(true);
                addZan(postId);
            }
        } else if (id == R.id.owner_only) {
            // Switching the filter resets paging and both flags, then loads page 0 of the new
            // source; the old replies stay visible until that response clears them.
            pageIndex = 0;
            totalReplies = 11;
            loadingMore = false;
            allRepliesLoaded = false;
            // toggle runs before the check, so isChecked already gives the newly chosen mode.
            ownerOnlyButton.toggle();
            if (ownerOnlyButton.isChecked()) {
                loadOwnerReplies();
            } else {
                loadReplies();
            }
        } else if (id == R.id.post_menu) {
            showMoreMenu();
        } else if (id == R.id.vote_submit) {
            submitVote();
        }
    }

    private void submitVote() {
        if (voteAdapter == null) {
            return;
        }
        // Nothing is sent until at least one option is selected.
        if (voteAdapter.getSelectedOptions().size() == 0) {
            ToastUtils2.showToast(hostContext, getString(R.string.activity_post_detail_select_one_option_first));
            return;
        }
        List<Option> options = voteAdapter.getSelectedOptions();
        // Only option numbers are sent: selected options numbered 1 and 3 become the array {1, 3}.
        int[] optionsNumber = new int[options.size()];
        for (int i = 0; i < options.size(); i++) {
            optionsNumber[i] = options.get(i).getNumber();
        }
        progressBar.setVisibility(View.VISIBLE);
        ForumApiClient.getInstance().voteOnPost(postId, optionsNumber, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                // After a successful vote the post is fetched again so the counts and adapter show
                // the new totals; submit stays disabled even if that refresh fails.
                voteSubmitView.setEnabled(false);
                ForumApiClient.getInstance().getPost(postId, new ResponseHandler.ResultCallback<Post>() {
                    @Override
                    public void onSuccess(Post data) {
                        progressBar.setVisibility(View.GONE);
                        post = data;
                        voteCountText.setText(String.format(hostContext.getString(R.string.activity_post_detail_vote_count), post.getVoteUserCount()));
                        voteAdapter = new VoteAdapter(hostContext, post, post.getVoteType());
                        voteRecyclerView.setAdapter(voteAdapter);
                    }

                    @Override
                    public void onError(Throwable t) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void sharePost() {
        if (post == null) {
            return;
        }
        // Poll posts are shared with postType 1, all others with 0.
        int type = post.getType() == 2 ? 1 : 0;
        String miniProgramPath = HostUtil.getMiniProgramPath(this, "/pages/forum/detail/index", "board/" + postId + "/detail");
        boolean isCustomShare = hostContext.getResources().getBoolean(R.bool.mini_program_share_is_new);
        // When the mini_program_share_is_new flag is true, an empty string is passed as the
        // mini-program path.
        String miniProgramUrl = isCustomShare ? "" : miniProgramPath;
        String uidParam = TextUtils.isEmpty(currentUserId) ? "" : "&uid="+currentUserId;
        // Example: post id "abc", a poll, and user "u1" give host +
        // "/forum/post/abc?postType=1&uid=u1"; a guest's link has no uid part.
        String url = HostUtil.getHost(this) + "/forum/post/" + postId + "?postType=" + type + uidParam;
        // An empty title falls back to the app name, and the post content is used as the
        // description.
        HostUtil.share(PostDetailActivity.this, new ShareContent.Builder()
                .miniProgramPath(miniProgramUrl)
                .title(TextUtils.isEmpty(post.getTitle()) ? getString(R.string.ixdelin_app_name) : post.getTitle())
                .desc(post.getContent())
                .picUrl(null)//URL to thumbnail image.
                .shareUrl(url)
                .build());
    }

    private void showMoreMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The order items are added in sets the index handled by handleMenuSelection: 0 is reward,
        // 1 is report.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.mforum_item_select_dialog);
        arrayAdapter.add(getString(R.string.activity_post_detail_shang));
        arrayAdapter.add(getString(R.string.activity_post_detail_report_title));

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleMenuSelection(which);
            }
        });
        builder.show();
    }

    private void handleMenuSelection(int which) {
        switch (which) {
            case 0:
                // Rewarding needs a logged-in user; reporting does not.
                if (TextUtils.isEmpty(UserManager.getInstance().getUserId(this))) {
                    LoginNavigator.launch(this);
                } else {
                    showRewardDialog();
                }
                break;
            case 1:
                reportPost();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume so the reward dialog uses the balance as stored after returning
        // from other screens; the stored string is parsed with Long.parseLong.
        integral = Long.parseLong(UserManager.getInstance().getIntegral(hostContext));
    }

    private void showRewardDialog() {
        // With a balance of zero or less, only a low-points toast appears and no dialog is built.
        if (integral <= 0) {
            ToastUtils2.showToast(PostDetailActivity.this, R.string.activity_integral_low);
            return;
        }
        final View rewardLayout = getLayoutInflater().inflate(R.layout.mforum_layout_shang, null);

        final RelativeLayout contentLayout = (RelativeLayout) rewardLayout.findViewById(R.id.dialog_content);

        ImageView postAvatarImage = (ImageView) rewardLayout.findViewById(R.id.tips_user_avatar);
        final EditText rewardView = (EditText) rewardLayout.findViewById(R.id.tips_et);
        TextView rewardInfo = (TextView) rewardLayout.findViewById(R.id.tips_info);
        Button submitButton = (Button) rewardLayout.findViewById(R.id.tips_submit);
        final CheckBox customCheck = (CheckBox) rewardLayout.findViewById(R.id.tips_anoymous);

        final LinearLayout successLayout = (LinearLayout) rewardLayout.findViewById(R.id.dialog_success_layout);
        final LinearLayout loadingLayout = (LinearLayout) rewardLayout.findViewById(R.id.ll_loading);
        final TextView successView = (TextView) rewardLayout.findViewById(R.id.success_tv);

        ImageView contentIconImage = (ImageView) rewardLayout.findViewById(R.id.icon);
        // mutate gives this icon its own drawable state, so the colour filter does not change
        // other uses of the same drawable resource.
        final Drawable diamond = contentIconImage.getDrawable().mutate();
        diamond.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        contentIconImage.setImageDrawable(diamond);
        // 2000 is the per-reward maximum, shown here and checked again on submit.
        rewardInfo.setText(String.format(getString(R.string.activity_integral_gift_most), 2000));
        ImageLoader2.with(hostContext).load(ImageUrlUtils.buildUrl(hostContext, post.getAdminUser().getIcon(), 45, 45)).centerCrop().placeholder(R.mipmap.ic_user).error(R.mipmap.ic_user).into(postAvatarImage);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(rewardLayout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DensityUtils.hideKeyboard(rewardView);
                final String rewardCountString = rewardView.getText().toString();
                if (TextUtils.isEmpty(rewardCountString)) {
                    ToastUtils2.showToast(PostDetailActivity.this, R.string.activity_integral_gift_input_hint);
                    return;
                }
                // Example: with a balance of 500, entering 300 is sent, 600 is refused as above
                // the balance, and 2500 is refused by the 2000 cap before the balance is checked.
                int rewardCount = Integer.parseInt(rewardCountString);
                if (rewardCount > 2000) {
                    ToastUtils2.showToast(PostDetailActivity.this, String.format(getString(R.string.activity_integral_gift_most), 2000));
                    return;
                }
                if (rewardCount > integral) {
                    MessageUtils.showMessage(PostDetailActivity.this, R.string.activity_integral_low, null);
                    return;
                }
                loadingLayout.setVisibility(View.VISIBLE);
                // The loading layout shows and the dialog's root is disabled while the request
                // runs.
                rewardLayout.setEnabled(false);
                ShangPostBody shangPostBody = new ShangPostBody();
                shangPostBody.setPostId(postId);
                shangPostBody.setUserId(currentUserId);
                shangPostBody.setToUserId(post.getAdminUser().getId());
                // A checked box sends type 2, an unchecked one type 1.
                shangPostBody.setType(customCheck.isChecked() ? 2 : 1);
                shangPostBody.setIntegral(rewardCount);
                ForumApiClient.getInstance().postReward(shangPostBody, new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        loadingLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.INVISIBLE);
                        successLayout.setVisibility(View.VISIBLE);
                        // The success text echoes the entered string, then the user record is
                        // fetched again and stored.
                        successView.setText(String.format(getString(R.string.activity_post_detail_shang_count), rewardCountString));
                        refreshUserSession();
                        // The dialog closes itself 3000 ms after success if it is still showing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }, 3000);

                    }

                    @Override
                    public void onError(Throwable t) {
                        loadingLayout.setVisibility(View.GONE);
                        // Failure shows the throwable's message and closes the dialog at once.
                        ToastUtils2.showToast(PostDetailActivity.this, t.getMessage());
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    private void refreshUserSession() {
        String userId = UserManager.getInstance().getUserId(this);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        CommonRequests.getInstance().getUser(userId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                try {
                    // The user JSON is read from the body, the stored session token is added to
                    // it, and the whole object is saved; any parse or save exception, and any
                    // request error, is ignored.
                    JSONObject json = new JSONObject(new String(data.bytes()));
                    json.put("sessionToken", UserManager.getInstance().getSessionToken(PostDetailActivity.this));
                    UserManager.getInstance().saveUserInfo(hostContext, json);
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    private void reportPost() {
        ToastUtils.showReport(this);
    }

    private void addZan(String pId) {
        ForumApiClient.getInstance().addZan(pId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                ToastUtils2.showToast(hostContext, getString(R.string.activity_post_detail_add_zan_success));
                // On success the current user is appended to the like list, built from the stored
                // nickname and icon, and the like line is redrawn without refetching the post.
                post.setIsZan(true);
                User user = new User();
                user.setId(currentUserId);
                user.setNickname(UserManager.getInstance().getNickname(hostContext));
                user.setIcon(UserManager.getInstance().getIcon(hostContext));
                post.getZans().add(user);
                refreshLikeList();

            }

            @Override
            public void onError(Throwable t) {
                // On failure only an error toast appears; the button keeps the state set in
                // onClick.
                ToastUtils2.showError(hostContext, t);
            }
        });
    }

    private void removeZan(String pId) {
        ForumApiClient.getInstance().removeZan(pId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                ToastUtils2.showToast(hostContext, getString(R.string.activity_post_detail_delte_zan_success));
                post.setIsZan(false);
                // Removes every like entry carrying the current user's id, so repeated entries go
                // too.
                Iterator<User> iterator = post.getZans().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getId().equals(currentUserId)) {
                        iterator.remove();
                    }
                }

                refreshLikeList();

            }

            @Override
            public void onError(Throwable t) {
                ToastUtils2.showError(hostContext, t);
            }
        });
    }

    /**
     * Sets hasPosts when the liked-posts request for the given id, first 10 items, reports a
     * positive count; errors are ignored.
     */
    private void loadHasPosts(String userId) {
        ForumApiClient.getInstance().getLikedPosts(userId, 0, 10, new ResponseHandler.ResultCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> response) {
                if (response.getCount() > 0) {
                    hasPosts = true;
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }


    @Override
    public void onStoreyDelete(final int position, final int replyPosition) {
        // For a nested delete the listener's second argument is the parent reply index and the
        // first the nested index, so they are passed in that order with type 2.
        confirmDeleteReply(replyPosition, 2, position);
    }

    @Override
    public void onReplyDelete(final int position) {

        // A top-level delete uses type 1; -1 marks that no nested index applies.
        confirmDeleteReply(position, 1, -1);
    }

    private void confirmDeleteReply(final int position, final int type, final int childPosition) {


        final String rId;
        // Type 1 targets the reply at position; any other type targets the nested reply at
        // childPosition inside it.
        if (type == 1) {
            rId = replies.get(position).getObjectId();
        } else {
            rId = replies.get(position).getReplyStorey().get(childPosition).getObjectId();
        }
        // An empty id shows an error toast and no confirmation dialog opens.
        if (TextUtils.isEmpty(rId)) {
            ToastUtils2.showToast(hostContext, "遇到错误无法删除");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.activity_post_detail_delete_reply_tips));
        builder.setPositiveButton(getString(R.string.activity_my_post_del), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                ForumApiClient.getInstance().deleteReply(rId, new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody data) {
                        dialog.dismiss();
                        ToastUtils2.showToast(hostContext, getString(R.string.activity_post_detail_delete_forward_reply));
                        // Local removal happens only after the server confirms. For a top-level
                        // reply the adapter's per-row storey entry at the same index is removed
                        // too when it exists, keeping it aligned with replies, and totalReplies
                        // drops by one.
                        if (type == 1) {
                            replies.remove(position);
                            if (replyAdapter.getStoreyList() != null && replyAdapter.getStoreyList().size() > position) {
                                replyAdapter.getStoreyList().remove(position);
                            }
                            totalReplies--;
                            replyAdapter.notifyDataSetChanged();
                        } else if (type == 2) {
                            // A nested delete changes only the parent reply's storey list.
                            replies.get(position).getReplyStorey().remove(childPosition);
                            replyAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtils2.showToast(hostContext, R.string.server_error);
                    }
                });
            }
        });
        builder.setNegativeButton(getString(R.string.activity_post_detail_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void openReply(int position) {
        // Same as tapping a row: remembers the index for the result and starts PostReplyActivity
        // with request code 10.
        replyPosition = position;
        Intent intent = new Intent(PostDetailActivity.this, PostReplyActivity.class);
        intent.putExtra("reply", replies.get(position));
        intent.putExtra("postid", postId);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request 2 comes from the gallery picker, which was started with the current selection,
        // so its result replaces the whole list.
        if (requestCode == 2) {
            selectedImagePaths.clear();
            selectedImagePaths.addAll(data.getStringArrayListExtra("select_result"));
            refreshImagePreview();

        } else if (requestCode == 3) {
            // Request 3 is the camera; the photo path comes from photoUri as set by takePhoto.
            if (photoUri != null) {
                selectedImagePaths.add(photoUri.getPath());
                refreshImagePreview();
            }
        }
        if (requestCode == 10) {
            // Request 10 returns the nested replies of the opened reply; a missing or empty list
            // leaves that row unchanged.
            final ArrayList<Reply.ReplyStorey> replyStorey = (ArrayList<Reply.ReplyStorey>) data.getSerializableExtra("reply");
            if (replyStorey != null && replyStorey.size() > 0) {
                ToastUtils2.logInfo("REQUEST_REPLY");
                replies.get(replyPosition).setReplyStorey(replyStorey);
                replyAdapter.refreshStoreyList(replyPosition);
                replyAdapter.notifyDataSetChanged();
            }
        }
    }

    private void bindOwnerActions(View view) {
        // Permission 1 enables the pin toggle and permission 2 the delete item; without them the
        // matching item is hidden.
        if (post.getAdminPermissions().contains(1)) {
            view.findViewById(R.id.top).setVisibility(View.VISIBLE);
            view.findViewById(R.id.top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONObject object = new JSONObject();
                    try {
                        // Sends {"top": true} to pin an unpinned post and {"top": false} to unpin
                        // a pinned one.
                        object.put("top", !post.isTop());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    ForumApiClient.getInstance().updatePost(post.getId(), object.toString(), new ResponseHandler.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) {
                            // The local flag, the badge and the pin state later reported by finish
                            // change only after the server accepts; the sheet is then closed.
                            post.setTop(!post.isTop());
                            if (post.isTop()) {
                                topBadge.setVisibility(View.VISIBLE);
                            } else {
                                topBadge.setVisibility(View.GONE);
                            }
                            bottomSheet.dismiss();
                        }

                        @Override
                        public void onError(Throwable t) {
                            ToastUtils2.showToast(hostContext, hostContext.getString(R.string.forum_item_bottom_to_top_failed));
                        }
                    });
                }
            });
        } else {
            view.findViewById(R.id.top).setVisibility(View.GONE);
        }
        if (post.getAdminPermissions().contains(2)) {
            view.findViewById(R.id.del).setVisibility(View.VISIBLE);
            view.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePost();
                }
            });
        } else {
            view.findViewById(R.id.del).setVisibility(View.GONE);
        }
    }

    private void deletePost() {
        new AlertDialog.Builder(hostContext)
                .setMessage(hostContext.getString(R.string.activity_my_post_del_dialog_message))
                .setPositiveButton(R.string.activity_my_post_del, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ForumApiClient.getInstance().deletePost(post.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody responseBody) {
                                // The deletion is marked before finish so that finish passes
                                // is_del true to the caller.
                                postDeleted = true;
                                finish();
                            }

                            @Override
                            public void onError(Throwable t) {
                                ToastUtils2.showToast(hostContext, hostContext.getString(R.string.activity_my_post_del_failed));
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.activity_my_post_del_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the context marks the activity as destroyed. showProgress, hideProgress and
        // resetCommentState check it, so late callbacks skip their dialog work.
        hostContext = null;
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBusEvent(AMEvent.NameMark nameMark) {
        try {
            // Reloads the post when a NameMark sticky event is stored; exceptions raised while
            // starting the reload are printed and ignored.
            AMEvent.NameMark stickyMark = EventBus.getDefault().getStickyEvent(AMEvent.NameMark.class);
            if (stickyMark != null) {
                loadPost();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }



    private LoadingDialog progressDialog;

    public void showProgress() {

        // Builds the loading dialog once and reshows it later. It does nothing after onDestroy has
        // nulled hostContext.
        if (progressDialog == null && hostContext != null) {
            progressDialog = new LoadingDialog.ReminderDialogBuilder(hostContext).setLayout(R.layout.mcommon_dialog_progress_new).create();
            progressDialog.show();
        } else {
            if (hostContext != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void hideProgress() {
        // Does nothing before the dialog was first built or after onDestroy.
        if (progressDialog != null && hostContext != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    private void initEmojiLayout() {
        ToastUtils2.logInfo("initEmojiLayout");
        emojiButton = (ImageView) findViewById(R.id.chat_emoji);
        emojiButton.setOnClickListener(emojiClickListener);
        addButton = (ImageView) findViewById(R.id.chat_add);
        emojiLayout = (EmojiLayout) findViewById(R.id.ly_kvml);

        // An opening keyboard pins the content height and a closing one releases it after the
        // delay; both reset the two button icons.
        emojiLayout.setOnKeyBoardListener(new EmojiLayout.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                lockContentHeight();
                addButton.setImageResource(R.mipmap.btn_option_normal);
                emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
            }

            @Override
            public void onKeyboardHidden() {
                ToastUtils2.logDebug("OnFuncClose-->");
                unlockContentHeightDelayed();
                addButton.setImageResource(R.mipmap.btn_option_normal);
                emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
            }
        });
        chatInput = (EditText) findViewById(R.id.chat_input);
        // When the finger lifts in the input, the height is pinned if the emoji panel is open and
        // released 200 ms later; returning false lets the EditText handle the touch as well.
        chatInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (emojiLayout.getVisibility() == View.VISIBLE) {
                        ToastUtils2.logDebug("mInputView touch mEmojiSelectArea visible");
                        lockContentHeight();
                    }
                    ToastUtils2.logDebug("MotionEvent.ACTION_UP");
                    ToastUtils2.logDebug("mInputView touch unlockContentHeightDelayed delay");
                    unlockContentHeightDelayed();
                }
                return false;
            }
        });
        chatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chatInput.getLayoutParams();
                // Height follows the line count, capped at five: 20 × lines + 16, so 1 line gives
                // 36, 3 lines give 76 and 7 lines give 116 (the five-line cap), passed to
                // PriceFormatter.dpToPx.
                params.height = PriceFormatter.dpToPx(PostDetailActivity.this, 20 * ((chatInput.getLineCount() <= 5) ? chatInput.getLineCount() : 5) + 36 - 20);
                chatInput.setLayoutParams(params);

                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    ToastUtils2.logDebug("mInputView touch mEmojiSelectArea visible");
                    lockContentHeight();
                }
                unlockContentHeightDelayed();
            }
        });

        addButton.setOnClickListener(emojiClickListener);

        chatSend = (TextView) findViewById(R.id.chat_send);
        chatSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only text is refused before anything is uploaded.
                if (TextUtils.isEmpty(chatInput.getText().toString().trim())) {
                    ToastUtils2.showToast(PostDetailActivity.this, "请输入评论内容！");
                    return;
                }
                // The loading dialog stays until resetCommentState, or the login branch of
                // sendReply, hides it.
                showProgress();
                // With images the reply is sent only after the uploads succeed; on upload failure
                // the images are dropped and no reply is sent.
                if (selectedImagePaths.size() > 0) {
                    ImageUploader.create(PostDetailActivity.this)
                            .setImages(selectedImagePaths)
                            .setCallback(new ImageUploader.UploadCallback() {
                                @Override
                                public void onSuccess(ArrayList<String> objects) {
                                    uploadPaths.clear();
                                    uploadPaths.addAll(objects);
                                    sendReply();
                                }

                                @Override
                                public void onError() {
                                    ToastUtils2.showToast(PostDetailActivity.this, R.string.forum_toast_upload_fail);
                                    resetCommentState();
                                }
                            })
                            .start();
                } else {
                    sendReply();
                }
            }
        });

        //表情指示器
        emojiIndicator = (Indicator) findViewById(R.id.emoji_indicator);
        emojiIndicator.setBgDrawableId(R.drawable.ic_indicator_dot_primary_color);
        emojiViewPager = (ViewPager) findViewById(R.id.emoji_viewpager);

        emojiGridViews = new ArrayList<>();
        functionGridViews = new ArrayList<>();
        LinearLayout.LayoutParams emojiParams = (LinearLayout.LayoutParams) emojiViewPager.getLayoutParams();
        // The pager height is four fifths of the emoji layout's current height: 750 gives 600.
        emojiParams.height = 4 * emojiLayout.getCurrentHeight() / 5;

        ArrayList<String> emojiNames = StatusBarHelper.from(this).getEmojiNames();
        // Four emoji pages, each adapter given its page index, laid out in seven columns.
        for (int page = 0; page < 4; page++) {
            GridView emojiGridView = new GridView(this);
            final EmojiGridAdapter emojiGridAdapter = new EmojiGridAdapter(this, emojiNames, page);
            emojiGridView.setAdapter(emojiGridAdapter);
            emojiGridView.setGravity(Gravity.CENTER);
            emojiGridView.setClickable(true);
            emojiGridView.setFocusable(true);

            emojiGridView.setNumColumns(7);
            emojiGridView.setBackgroundColor(getResources().getColor(R.color.white));
            emojiGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

            // Leaves room for three 40-dp rows and splits the rest into three gaps, with half a
            // gap above and below: a 600 px pager with 40 dp = 120 px gives (600 − 360) / 3 = 80
            // spacing and 40 padding.
            int verticalSpace = (emojiParams.height - 3 * PriceFormatter.dpToPx(this, 40)) / 3;
            emojiGridView.setVerticalSpacing(verticalSpace);
            emojiGridView.setPadding(0, verticalSpace / 2, 0, verticalSpace / 2);
            emojiGridViews.add(emojiGridView);

            emojiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A null item acts as the delete key and removes from the input; any other
                    // item inserts its emoji name.
                    if (emojiGridAdapter.getItem(position) == null) {
                        StatusBarHelper.from(PostDetailActivity.this);
                        StatusBarHelper.deleteEmoji(chatInput);
                    } else {
                        StatusBarHelper.from(PostDetailActivity.this);
                        StatusBarHelper.insertEmoji(chatInput, (String) emojiGridAdapter.getItem(position));
                    }
                }
            });
        }

        // A single page of function entries in four columns.
        for (int page = 0; page < 1; page++) {
            GridView functionGridView = new GridView(this);
            final EmojiActionAdapter emojiGridAdapter = new EmojiActionAdapter(this);
            functionGridView.setAdapter(emojiGridAdapter);
            functionGridView.setGravity(Gravity.CENTER);
            functionGridView.setClickable(true);
            functionGridView.setFocusable(true);
            functionGridView.setNumColumns(4);
            functionGridView.setBackgroundColor(getResources().getColor(R.color.white));
            functionGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

            // Leaves room for two 72-dp rows: with 600 px and 72 dp = 216 px, (600 − 432) / 3 =
            // 56, used as spacing and as full-gap padding.
            int verticalSpace = (emojiParams.height - 2 * PriceFormatter.dpToPx(this, 72)) / 3;
            functionGridView.setVerticalSpacing(verticalSpace);
            functionGridView.setPadding(0, verticalSpace, 0, verticalSpace);

            functionGridViews.add(functionGridView);

            functionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Camera at position 0 and gallery at position 1 open only while fewer than
                    // nine images are selected; otherwise a limit toast is shown.
                    if (selectedImagePaths.size() < 9) {
                        switch (position) {
                            case 0:
                                requestCameraPhoto();
                                break;
                            case 1:
                                pickGalleryImages();
                                break;
                        }
                    } else {
                        Toast.makeText(PostDetailActivity.this, getResources().getString(R.string.msg_amount_limit), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
        // The pager starts on the emoji pages; switchEmojiPanel swaps the function grid in and
        // out.
        emojiPagerAdapter = new EmojiPagerAdapter(emojiGridViews);
        emojiViewPager.setAdapter(emojiPagerAdapter);
        // The indicator count matches the four emoji pages.
        emojiIndicator.setCount(4);
        emojiIndicator.setCurrentIndex(0);
        emojiViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int position) {
                emojiIndicator.setCurrentIndex(position);
            }
        });
        emojiPagerAdapter.notifyDataSetChanged();
    }

    protected View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens or switches the panel when it is closed, when the emoji button is pressed
            // while the function grid shows (indicator gone), or when the add button is pressed
            // while the emoji pages show (indicator visible); pressing the button of the panel
            // already open goes to the else branch.
            if (emojiLayout.getVisibility() == View.GONE
                    || (emojiIndicator.getVisibility() == View.GONE && v.getId() == R.id.chat_emoji)
                    || (emojiIndicator.getVisibility() == View.VISIBLE && v.getId() == R.id.chat_add)
                    ) {
                // If the keyboard is up, content height is pinned before the keyboard hides, so
                // the panel takes its place without a jump.
                if (emojiLayout.isKeyboardShown()) {
                    ToastUtils2.logDebug("mEmojiBtn click mEmojiSelectArea GONE keyboard true");
                    lockContentHeight();
                    DensityUtils.hideKeyboard(v);
                }

                emojiLayout.setVisibility(true); // 选择表情时 需要打开emoji布局

                // emoji占总高度的4/5
                LinearLayout.LayoutParams emojiParams = (LinearLayout.LayoutParams) emojiViewPager.getLayoutParams();
                // Recomputed on every open from the layout's current height, and the emoji grids'
                // spacing is updated with the same formula used in initEmojiLayout.
                emojiParams.height = 4 * emojiLayout.getCurrentHeight() / 5;
                emojiViewPager.setLayoutParams(emojiParams);

                for (int i = 0; i < emojiGridViews.size(); i++) {
                    int verticalSpace = (emojiParams.height - 3 * PriceFormatter.dpToPx(hostContext, 40)) / 3;
                    emojiGridViews.get(i).setVerticalSpacing(verticalSpace);
                    emojiGridViews.get(i).setPadding(0, verticalSpace / 2, 0, verticalSpace / 2);
                }

                ToastUtils2.logDebug("mEmojiBtn click mEmojiSelectArea GONE");

                unlockContentHeightDelayed();

                if (v.getId() == R.id.chat_add) {
                    switchEmojiPanel(false);
                } else {
                    switchEmojiPanel(true);
                }
            } else {
                // Pressing the open panel's button again: with the keyboard up it only hides the
                // keyboard; otherwise it opens the keyboard, closes the panel and resets both
                // icons.
                if (emojiLayout.isKeyboardShown()) {
                    DensityUtils.hideKeyboard(chatInput);
                } else {
                    ToastUtils2.logDebug("mEmojiBtn click mEmojiSelectArea VISIBLE keyboard false");
                    lockContentHeight();
                    DensityUtils.showKeyboard(chatInput);

                    emojiLayout.setVisibility(false);
                    ToastUtils2.logDebug("mEmojiBtn click mEmojiSelectArea keyboard false");
                    unlockContentHeightDelayed();
                    addButton.setImageResource(R.mipmap.btn_option_normal);
                    emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
                }

            }
        }
    };

    /**
     * 输入栏切换
     */
    protected void switchEmojiPanel(boolean bMoji ) {

        // true shows the emoji pages with the indicator and a keyboard icon on the emoji button;
        // false shows the function grid, hides the indicator, disables the pager and turns the add
        // button into a close icon. emojiClickListener reads the indicator visibility set here to
        // tell which panel is open.
        if (bMoji) { //选择表情
            emojiViewPager.setEnabled(true);
            emojiIndicator.setVisibility(View.VISIBLE);
            emojiPagerAdapter.setGridViews(emojiGridViews);
            addButton.setImageResource(R.mipmap.btn_option_normal);
            emojiButton.setImageResource(R.mipmap.btn_keyboard_normal);

        } else { // 更多功能
            emojiViewPager.setEnabled(false);
            emojiIndicator.setVisibility(View.GONE);
            emojiPagerAdapter.setGridViews(functionGridViews);
            addButton.setImageResource(R.mipmap.ic_im_close);
            emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
        }
    }

    protected void lockContentHeight() {
        ToastUtils2.logDebug("lockContentHeight");

        // Replaces weight-based sizing with the current pixel height, so the content area keeps
        // its size while the keyboard or panel changes the space below it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) originContentLayout.getLayoutParams();
        params.height = originContentLayout.getHeight();
        params.weight = 0.0F;
        originContentLayout.setLayoutParams(params);
    }

    protected void unlockContentHeightDelayed() {
        ToastUtils2.logDebug("unlockContentHeightDelayed");

        // Posted on chatInput with a 200 ms delay so the keyboard or panel change settles first;
        // it restores weight 1 while the pinned height stays in the params, and any exception is
        // only logged.
        chatInput.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) originContentLayout.getLayoutParams();
                    params.weight = 1.0F;
                    ToastUtils2.logDebug("lockContentHeight-->params.weight = 1.0F;");

                    originContentLayout.setLayoutParams(params);
                } catch (Exception e) {
                    ToastUtils2.logDebug("unlockContentHeightDelayed exception");
                }

            }
        }, 200L);
    }
    @SuppressLint("CheckResult")
    protected void requestCameraPhoto() {
        RxPermissions requester = new RxPermissions(this);
        // Requests storage and camera permissions together; the single boolean is true only when
        // all are granted, and otherwise the app's system settings page opens.
        requester.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            takePhoto();
                        } else {
                            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }
    @SuppressLint("CheckResult")
    protected void pickGalleryImages() {
        RxPermissions requester = new RxPermissions(this);
        requester.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // Opens the multi-image picker for up to nine images, without a camera
                            // tile and preselected with the current list; the result returns as
                            // request 2.
                            ImageSelector.create(PostDetailActivity.this)
                                    .showCamera(false)
                                    .count(9)
                                    .multi()
                                    .origin(selectedImagePaths)
                                    .start(PostDetailActivity.this, 2);
                        } else {
                            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    private Uri photoUri;

    protected void takePhoto() {
        // The 3 matches the camera branch of onActivityResult, which adds photoUri's path to the
        // selection.
        photoUri = PhotoUtils.createImageUri(this, 3);
        AppConfigManager.getInstance().setFlag(true);
    }
    protected void refreshImagePreview() {
        if (selectedImagePaths.size() > 0) {
            // The preview row and its adapter are built on first use; later calls reuse them and
            // reload the data.
            if (commentImgAdapter == null) {

                recyclerImg = (RecyclerView) findViewById(R.id.recycler_img);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                recyclerImg.setLayoutManager(linearLayoutManager);
                commentImgAdapter = new CommentImgAdapter(R.layout.mcomment_item_comment_img, selectedImagePaths);
                commentImgAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        ToastUtils2.logInfo("dd");
                        if (view.getId() == R.id.send_comment_del) {
                            // Deleting removes the path from selectedImagePaths; removing the last
                            // one also hides the preview row.
                            if (selectedImagePaths.size() > 1) {
                                selectedImagePaths.remove(position);
                                commentImgAdapter.notifyDataSetChanged();
                            } else if (selectedImagePaths.size() == 1) {
                                selectedImagePaths.remove(position);
                                commentImgAdapter.notifyDataSetChanged();
                                recyclerImg.setVisibility(View.GONE);
                            }

                        }
                    }
                });
                recyclerImg.setAdapter(commentImgAdapter);
                recyclerImg.setVisibility(View.VISIBLE);
            } else {
                recyclerImg.setVisibility(View.VISIBLE);
                commentImgAdapter.setNewData(selectedImagePaths);
                commentImgAdapter.notifyDataSetChanged();
            }
        }
    }

    protected void resetCommentState() {
        // Adapter data and the preview row are cleared only when images were selected and the
        // activity is alive; the dialog is hidden and both path lists are emptied in every case.
        if (hostContext != null && selectedImagePaths.size() > 0 && commentImgAdapter != null) {
            commentImgAdapter.getData().clear();
            commentImgAdapter.notifyDataSetChanged();
            recyclerImg.setVisibility(View.GONE);
        }
        hideProgress();
        uploadPaths.clear();
        selectedImagePaths.clear();
    }

    @Override
    public void onBackPressed() {
        ToastUtils2.logDebug("onBackPressed");
        // Pending images are dropped on every back press. It then closes, in this order, the
        // keyboard with its panel, the open panel, or the input area; only when none of these is
        // open does the activity go back.
        if (selectedImagePaths.size() > 0)
            resetCommentState();
        if (emojiLayout.isKeyboardShown()) {
            // The panel is hidden 200 ms later, matching the delayed height release.
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200L);

            unlockContentHeightDelayed();
        } else if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200L);

            unlockContentHeightDelayed();
            addButton.setImageResource(R.mipmap.btn_option_normal);
            emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
        } else if (bottomInputArea.getVisibility() == View.VISIBLE) {
            // Closing the input area shows the compact comment bar again instead of leaving the
            // screen.
            bottomInputArea.setVisibility(View.GONE);
            commentArea.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
