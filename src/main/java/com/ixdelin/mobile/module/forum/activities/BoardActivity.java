/*
 * Shows one forum board. The board id comes from the launching intent; the board is fetched, and
 * only then are the header, a pager of post-list tabs and the touch handling built. The toolbar
 * follow button changes at once when tapped, and goes back if the server reply is not a success.
 * Posting checks, in order, that the user is logged in, that the server allows posting, and the
 * board's points cost, before a full-screen chooser opens. Vertical drags move the content
 * container up by 0 to headerHeight pixels to fold the header away, and a 200 ms animation settles
 * it on release.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.adapters.FragmentListPagerAdapter;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginHelper;
import com.ixdelin.mobile.module.common.utils.SpanUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.forum.customscrollview.ScrollDirection;
import com.ixdelin.mobile.module.forum.customscrollview.ScrollDirectionListener;
import com.ixdelin.mobile.module.forum.customscrollview.Scrollable;
import com.ixdelin.mobile.module.forum.customscrollview.ScrollUtils;
import com.ixdelin.mobile.module.forum.customscrollview.ScrollableView;
import com.ixdelin.mobile.module.forum.customscrollview.TouchInterceptionFrameLayout;
import com.ixdelin.mobile.module.forum.fragments.BoardNewFragment;
import com.ixdelin.mobile.module.forum.fragments.BoardPostFragment;
import com.ixdelin.mobile.module.forum.fragments.BoardThemePostFragment;
import com.ixdelin.mobile.module.forum.models.Board;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BoardActivity extends ForumBaseActivity implements ScrollDirectionListener {

    /**
     * Stays null until getBoard succeeds, and then stays set. The pager, the header views and the
     * posting checks all read it.
     */
    private Board board;
    /**
     * Pixel height of the board header, read in setupViewPager. It is both the pager's top padding
     * and the farthest the container can move up.
     */
    private int headerHeight;
    private TouchInterceptionFrameLayout contentLayout;
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Last direction chosen by shouldInterceptMove. onUp passes it to settleScroll, and it can
     * still hold a value from an earlier gesture.
     */
    private ScrollDirection scrollDirection;
    private int touchSlop;
    /**
     * True while the container itself is moving from a drag it took over. onScrollSettled ignores
     * settle reports from the list while this is set.
     */
    private boolean dragging;
    /**
     * Built on first use by showWritePostDialog and reused after that.
     */
    private Dialog writePostDialog;
    private TextView followButton;
    private TextView titleView;
    /**
     * Read from the intent in loadBoardInfo before any request is sent. Both the follow status
     * check and the follow and unfollow calls use it.
     */
    private String boardId;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mforum_activity_board);

        // These calls must run in this order: loadBoardInfo sets boardId synchronously, and
        // loadFollowStatus sends it right away.
        initToolbar();
        loadBoardInfo();
        loadFollowStatus();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        followButton = (TextView) toolbar.findViewById(R.id.follow);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user is detected by a non-empty stored user id. Without one, the
                // user is sent to login and nothing else happens.
                if (TextUtils.isEmpty(UserManager.getInstance().getUserId(BoardActivity.this))) {
                    LoginNavigator.navigateToLogin(BoardActivity.this);
                    return;
                }

                // The follow state is taken from the button's current label, not from a field. The
                // label flips before the request, so a second tap during the request takes the
                // other branch.
                if (followButton.getText().toString().equals(getString(R.string.activity_board_info_follow_board))) {
                    showUnfollowButton();
                    ForumApiClient.getInstance().addAttention(boardId, new ResponseHandler.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) {
                            try {
                                // The body must be JSON with "attention" equal to "success". A
                                // missing key, a different value, or a read or parse failure all
                                // fall through to the failure toast and put the label back.
                                JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                                if (jsonObject.has("attention") && jsonObject.getString("attention").equals("success")) {
                                    // Posted as a sticky event, so subscribers that register later
                                    // still receive the latest follow change.
                                    EventBus.getDefault().postSticky(new AMEvent.ForumFollowStatusChanged());
                                    ToastUtils2.showToast(BoardActivity.this, R.string.activity_board_info_follow_success);
                                    return;
                                }
                            } catch (Exception e) {
                                // ignore
                            }
                            ToastUtils2.showToast(BoardActivity.this, R.string.activity_board_info_follow_failed);
                            showFollowButton();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils2.showToast(BoardActivity.this, R.string.activity_board_info_follow_failed);
                            showFollowButton();
                        }
                    });
                } else if (followButton.getText().toString().equals(getString(R.string.activity_board_info_unfollow_board))) {
                    if (board != null) {
                        board.isAttentionIn();
                    }
                    // The label is switched to "follow" before removeAttention answers. A failed
                    // reply or an error switches it back to "unfollow".
                    showFollowButton();
                    ForumApiClient.getInstance().removeAttention(boardId, new ResponseHandler.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) {
                            try {
                                JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                                // Success needs "unAttention" equal to "success". Anything else,
                                // including an exception while reading, counts as a failure.
                                if (jsonObject.has("unAttention") && jsonObject.getString("unAttention").equals("success")) {
                                    EventBus.getDefault().postSticky(new AMEvent.ForumFollowStatusChanged());
                                    ToastUtils2.showToast(BoardActivity.this, R.string.activity_board_info_unfollow_success);
                                    return;
                                }
                            } catch (Exception e) {
                                // ignore
                            }
                            ToastUtils2.showToast(BoardActivity.this, R.string.activity_board_info_unfollow_failed);
                            showUnfollowButton();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils2.showToast(BoardActivity.this, R.string.activity_board_info_unfollow_failed);
                            showUnfollowButton();
                        }
                    });
                }
            }
        });
    }

    /**
     * Label, background and text color change together. The click handler compares the label, so
     * the label text is what sets the next action.
     */
    private void showFollowButton() {
        followButton.setText(R.string.activity_board_info_follow_board);
        followButton.setBackgroundResource(R.drawable.bg_toolbar_follow_btn);
        followButton.setTextColor(getResources().getColor(R.color.navigation_bar_fc));
    }

    private void showUnfollowButton() {
        followButton.setText(R.string.activity_board_info_unfollow_board);
        followButton.setBackgroundResource(R.drawable.bg_toolbar_unfollow_btn);
        followButton.setTextColor(getResources().getColor(R.color.text_color_high_light));
    }

    private void setupViewPager() {
        // Runs only after the board has loaded, because each fragment is created with the board.
        headerHeight = getResources().getDimensionPixelSize(R.dimen.board_info_height);

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        // These two tabs are always first. bindBoardInfo adds theme tabs after them, so it must
        // run after this method.
        pagerAdapter.addFragment(BoardNewFragment.newInstance(board), getString(R.string.activity_board_all));
        pagerAdapter.addFragment(BoardPostFragment.newInstance(board), getString(R.string.activity_board_hot));
        // Keeps one page on each side alive, so neighbouring tabs keep their views and scroll
        // positions.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height) +
                getResources().getDimensionPixelSize(R.dimen.margin_tab_height);
        // The pages start below the header and the tab strip. For example, a 200 px header with a
        // 48 px tab and an 8 px margin gives 256 px of top padding.
        findViewById(R.id.pager_wrapper).setPadding(0, headerHeight + tabHeight, 0, 0);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Moves must be longer than the system touch slop before a mostly horizontal move is left
        // to the pager.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        contentLayout = (TouchInterceptionFrameLayout) findViewById(R.id.container);
        // Drag handling is attached only here, so it does nothing until the board has loaded.
        contentLayout.setScrollInterceptionListener(scrollInterceptionListener);
        findViewById(R.id.write_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPostPermission();
            }
        });
    }

    private void bindBoardInfo() {
        titleView.setText(board.getTitle());
        ImageView iconView = (ImageView) findViewById(R.id.board_icon);
        // Loads an 86 by 86 thumbnail URL and shows the default image until it arrives.
        ImageLoader2.with(this).load(ImageUrlUtils.getThumbnailUrl(this, board.getPic(), 86, 86))
                .placeholder(R.mipmap.def_item).into(iconView);
        ((TextView) findViewById(R.id.board_title)).setText(board.getTitle());
        TextView followNo = (TextView) findViewById(R.id.board_follow_no);
        TextView postNum = (TextView) findViewById(R.id.board_post_no);
        String note = getString(R.string.activity_board_info_follow_num) + board.getFollowNum();
        // Only the number after the label is highlighted. The span runs from the label's length to
        // the end of the text; for example, a 5-character label with count 42 highlights
        // characters 5 to 7.
        followNo.setText(SpanUtils.highlight(this, note, R.color.text_color_high_light, getString(R.string.activity_board_info_follow_num).length(), note.length()));
        note = getString(R.string.activity_board_info_post_num) + board.getPostNum();
        postNum.setText(SpanUtils.highlight(this, note, R.color.text_color_high_light, getString(R.string.activity_board_info_post_num).length(), note.length()));
        ((TextView) findViewById(R.id.board_brief)).setText(board.getBrief());

        if (board.getThemes() != null && board.getThemes().size() > 0) {
            // With two or more themes there are at least four tabs, so the tab strip switches to
            // scrollable mode.
            if (board.getThemes().size() > 1) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            for (int i = 0; i < board.getThemes().size(); i++) {
                // One tab per theme, in list order, each holding a fragment filtered by that
                // theme's object id and titled with the theme's title.
                pagerAdapter.addFragment(BoardThemePostFragment.newInstance(board, board.getThemes().get(i).getObjectId()), board.getThemes().get(i).getTitle());
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void checkPostPermission() {
        // Logged-out users go to login and no permission request is sent.
        if (!UserManager.getInstance().isLogin(this)) {
            LoginHelper.startLogin(this);
            return;
        }
        ForumApiClient.getInstance().getPostSendLevel(UserManager.getInstance().getUserId(this), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                boolean permit = false;
                try {
                    String result = response.string();
                    JSONObject jsonObject = new JSONObject(result);
                    // If "canPost" is missing or the body cannot be read, permit stays false and
                    // the level-limit dialog opens.
                    permit = jsonObject.optBoolean("canPost", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (permit) {
                    if (board.isPostingConsumeIntegral()) {
                        // The stored points are parsed as a decimal integer. Having exactly the
                        // cost is enough: 50 points against a cost of 50 counts as affordable.
                        int integral = Integer.valueOf(UserManager.getInstance().getIntegral(BoardActivity.this));
                        if (integral >= board.getPostingConsumeIntegralNum()) {
                            showIntegralDialog(true);
                        } else {
                            showIntegralDialog(false);
                        }
                    } else {
                        showWritePostDialog();
                    }
                } else {
                    showLevelLimitDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The error toast appears only when checkNetworkAndNotify(true) returns true.
                if (checkNetworkAndNotify(true)) {
                    ToastUtils2.showToast(BoardActivity.this, e);
                }
            }
        });

    }

    public void showLevelLimitDialog() {
        // It cannot be cancelled, so the user must choose to upgrade or to cancel.
        new AlertDialog.Builder(this)
                .setTitle(R.string.mcommon_level_limit_dialog_title)
                .setMessage(R.string.forum_post_need_higher_level)
                .setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The target is a URI of the app_id scheme plus a route, sent with the
                        // custom action "ixdelin.action.goto".
                        intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.account.levelbuy")));
                        intent.setAction("ixdelin.action.goto");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * canAfford picks both the message and the positive button. Both messages get the board's
     * points cost through String.format.
     */
    public void showIntegralDialog(final boolean canAfford) {
        new AlertDialog.Builder(this)
                .setMessage(canAfford ? String.format(getString(R.string.forum_post_send_integral), board.getPostingConsumeIntegralNum()) :
                        String.format(getString(R.string.forum_post_send_integral_not_enough), board.getPostingConsumeIntegralNum()))
                .setPositiveButton(canAfford ? R.string.dialog_confirm : R.string.forum_post_buy_integral,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (canAfford) {
                                    // Confirming is the only way to the write chooser when the
                                    // board costs points. The points themselves are not deducted
                                    // here.
                                    showWritePostDialog();
                                } else {
                                    Intent intent = new Intent();
                                    // Uses the same app_id scheme and goto action as the level
                                    // dialog, with the points-purchase route.
                                    intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.account.buy.integral")));
                                    intent.setAction("ixdelin.action.goto");
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }
                        })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void showWritePostDialog() {
        // The first call inflates and wires the chooser. Later calls only show the same dialog
        // again, with the same listeners and board.
        if (writePostDialog == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.mforum_dialog_write_post, null);
            writePostDialog = new Dialog(BoardActivity.this, R.style.Dialog_Fullscreen);
            // The dialog is shown before its window animation and content are set, because
            // getWindow is used after show.
            writePostDialog.show();
            writePostDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
            writePostDialog.setContentView(contentView);

            contentView.findViewById(R.id.send_theme_post).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BoardActivity.this, SendPostActivity.class);
                    // The whole Board goes in as an extra, so it must be Parcelable or
                    // Serializable for this call to compile.
                    intent.putExtra("board", board);
                    startActivity(intent);
                    writePostDialog.dismiss();
                }
            });
            contentView.findViewById(R.id.send_vote_post).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BoardActivity.this, SendVoteActivity.class);
                    intent.putExtra("board", board);
                    startActivity(intent);
                    writePostDialog.dismiss();
                }
            });

            View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    writePostDialog.dismiss();
                }
            };
            contentView.findViewById(R.id.send_cancel).setOnClickListener(cancelListener);
            // Tapping the root view outside the buttons also closes the chooser.
            contentView.setOnClickListener(cancelListener);
        } else {
            writePostDialog.show();
        }
    }

    private void loadBoardInfo() {
        boardId = getIntent().getStringExtra("intent_key_board_id");
        ForumApiClient.getInstance().getBoard(boardId, new ResponseHandler.ResultCallback<Board>() {
            @Override
            public void onSuccess(Board board) {
                // A null board only shows a toast. No pager, header or drag handling is set up,
                // and board stays null.
                if (board != null) {
                    BoardActivity.this.board = board;
                    setupViewPager();
                    bindBoardInfo();
                } else {
                    ToastUtils2.showToast(BoardActivity.this, R.string.activity_board_info_get_failed);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(BoardActivity.this, R.string.activity_board_info_get_failed);
            }
        });
    }

    private void loadFollowStatus() {
        ForumApiClient.getInstance().checkAttention(boardId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                    // A missing "isAttentionBoard" key, a parse failure or a request error leaves
                    // the button as the layout first drew it.
                    if (jsonObject.has("isAttentionBoard")) {
                        if (jsonObject.getBoolean("isAttentionBoard")) {
                            showUnfollowButton();
                        } else {
                            showFollowButton();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    public Board getBoard() {
        return board;
    }

    /**
     * Decides whether a move is handled by the container, to fold or reveal the header, or passed
     * on to the current page's list.
     */
    private TouchInterceptionFrameLayout.ScrollInterceptionListener scrollInterceptionListener = new TouchInterceptionFrameLayout.ScrollInterceptionListener() {
        @Override
        public boolean shouldInterceptMove(MotionEvent e, boolean moving, float diffX, float diffY) {
            // Leave mostly horizontal moves to the pager
            if (!dragging && touchSlop < Math.abs(diffX) && Math.abs(diffY) < Math.abs(diffX)) {
                return false;
            }
            ScrollableView scrollableView = getCurrentScrollView();
            // The current page has no view yet, so the list and pager keep the move.
            if (scrollableView == null) {
                dragging = false;
                return false;
            }

            int contentTranslationY = (int) contentLayout.getTranslationY();
            // A positive diffY means the finger moves down, so the content is pulled toward its
            // top.
            boolean scrollingUp = 0 < diffY;
            boolean scrollingDown = diffY < 0;
            if (scrollingUp) {
                // The container takes the move only if the header is partly hidden and the list is
                // already at its top. Otherwise the list scrolls itself first.
                if (contentTranslationY < 0) {
                    Scrollable scrollable = (Scrollable) pagerAdapter.getItem(viewPager.getCurrentItem());
                    if (!scrollable.isScrollAtTop()) {
                        return false;
                    }
                    dragging = true;
                    scrollDirection = ScrollDirection.UP;
                    return true;
                }
            } else if (scrollingDown) {
                // A finger moving up is taken until the container reaches -headerHeight, the fully
                // folded position.
                if (-headerHeight < contentTranslationY) {
                    dragging = true;
                    scrollDirection = ScrollDirection.DOWN;
                    return true;
                }
            }
            // All other moves go to the list, including finger-down moves while the header is
            // fully shown.
            dragging = false;
            return false;
        }

        @Override
        public void onDown(MotionEvent e) {
        }

        @Override
        public void onMove(MotionEvent e, float dx, float dy) {
            // The new position is clamped between -headerHeight and 0. For example, with
            // headerHeight 200 and position -150, a dy of -80 gives -230, which is clamped to
            // -200.
            float translationY = ScrollUtils.getFloat(contentLayout.getTranslationY() + dy, -headerHeight, 0);
            contentLayout.setTranslationY(translationY);
            if (translationY < 0) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                // The container grows by as much as it moved up, so its bottom stays at the
                // screen's bottom. At -200 with a 1600 px content area, the height becomes 1800.
                lp.height = (int) (-translationY + getContentHeight());
                contentLayout.requestLayout();
            }
        }

        @Override
        public void onUp(MotionEvent e) {
            dragging = false;
            // Settles using the direction set by the last taken move.
            settleScroll(scrollDirection);
        }
    };

    protected int getContentHeight() {
        // Height of the window content root. It is the base height the container is stretched from
        // while moved up.
        return findViewById(android.R.id.content).getHeight();
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onScrollSettled(ScrollDirection scrollDirection) {
        // Settle reports from the list are ignored while the container is being dragged, so two
        // animations do not fight.
        if (!dragging) {
            settleScroll(scrollDirection);
        }
    }

    private ScrollableView getCurrentScrollView() {
        int fragmentPosition = viewPager.getCurrentItem();
        // Asks the adapter for the fragment at the current position. Its view is null until the
        // fragment has been created.
        Fragment fragment = pagerAdapter.getItem(fragmentPosition);
        if (fragment == null) {
            return null;
        }
        View view = fragment.getView();
        if (view == null) {
            return null;
        }
        // Each page layout must hold a ScrollableView with id scroll, or this cast fails.
        return (ScrollableView) view.findViewById(R.id.scroll);
    }

    private void settleScroll(ScrollDirection scrollDirection) {
        ScrollableView view = getCurrentScrollView();
        if (view == null) {
            return;
        }
        int scrollY = view.getCurrentScrollY();
        // DOWN animates the container back to 0, which shows the whole header.
        if (scrollDirection == ScrollDirection.DOWN) {
            expandHeader();
        } else if (scrollDirection == ScrollDirection.UP) {
            // UP hides as much header as the list has scrolled, at most headerHeight. With a 200
            // px header, scrollY 80 gives -80 and scrollY 500 gives -200.
            if (headerHeight <= scrollY) {
                animateHeaderTo(headerHeight);
            } else {
                animateHeaderTo(scrollY);
            }
        } else {
            // With no direction, a header that is fully shown or fully hidden stays as it is. Any
            // partial position animates back to fully shown.
            if (isHeaderExpanded() || isHeaderCollapsed()) {
            } else {
                expandHeader();
            }
        }
    }

    private boolean isHeaderExpanded() {
        return contentLayout.getTranslationY() == 0;
    }

    private boolean isHeaderCollapsed() {
        // Exact float comparison. It is true only at the clamped end position that onMove and the
        // animator produce.
        return contentLayout.getTranslationY() == -headerHeight;
    }

    private void expandHeader() {
        animateTranslationTo(0);
    }

    private void animateHeaderTo(float target) {
        // Takes how many pixels of header to hide and turns that into a negative translation.
        animateTranslationTo(-target);
    }

    private void animateTranslationTo(float translationY) {
        // Nothing is animated when the container is already at the target.
        if (contentLayout.getTranslationY() != translationY) {
            ValueAnimator animator = ValueAnimator.ofFloat(contentLayout.getTranslationY(), translationY);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    contentLayout.setTranslationY(value);
                    // Stretches the container the same way onMove does, so the bottom stays
                    // covered at every animation frame. At 0 or above, the height is left as it
                    // was.
                    if (value < 0) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                        lp.height = (int) (-value + getContentHeight());
                        contentLayout.requestLayout();
                    }
                }
            });
            animator.setDuration(200).start();
        }
    }
}
