/*
 * Shows one forum board screen: it reads a board id from the launching intent, starts requests for
 * the board and for the user's follow state, then fills a header, a follow toggle in the toolbar
 * and a tabbed pager. The pager starts with two fixed tabs and gains one tab per board theme when
 * the board arrives, so setupViewPager must run before bindBoardInfo. Writing a post passes a
 * login check, a server-side level check and, when the board charges points, a points dialog
 * before a full-screen chooser opens the theme or vote editor. A successful editor result
 * refreshes the first tab and the visible tab.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.adapters.FragmentListPagerAdapter;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.utils.AppInitializer;
import com.ixdelin.mobile.module.common.utils.HighlightUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.fragments.BoardHotFragment;
import com.ixdelin.mobile.module.forum.fragments.BoardNewFragment;
import com.ixdelin.mobile.module.forum.fragments.BoardPostFragment2;
import com.ixdelin.mobile.module.forum.fragments.base.LazyLoadFragment;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The activity is its own click listener only for the floating write-post button; the toolbar and
 * dialog buttons use their own anonymous listeners.
 */
public class NewBoardActivity extends ForumBaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    /**
     * titleView and followButton are looked up in initViews and again inside the toolbar in
     * initToolbar, so the toolbar lookup is the one kept.
     */
    TextView titleView;
    TextView followButton;

    ImageView boardIcon;
    TextView boardTitle;
    TextView followNumView;
    TextView postNumView;
    TextView briefView;

    TabLayout tabLayout;
    ViewPager viewPager;
    ImageButton writePostButton;

    private FragmentListPagerAdapter pagerAdapter;

    /**
     * Read from the "intent_key_board_id" extra in loadBoard and passed unchanged to every API
     * call, including the follow status and follow toggle requests.
     */
    private String boardId;
    /**
     * Stays null until getBoard returns a non-null board; the write-post path returns early while
     * it is null, and bindBoardInfo and the tab setup read it without checks.
     */
    private Board board;
    /**
     * Built on first use in showWritePostDialog and then reused, so its listeners are attached
     * only once.
     */
    private Dialog writePostDialog;

    private boolean pendingFlag = false;


    /**
     * Both request codes are passed to startActivityForResult from the chooser dialog and matched
     * again in onActivityResult.
     */
    public static final int REQ_CODE_SEND_THEME = 1;
    public static final int REQ_CODE_SEND_VOTE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mforum_new_activity_board);
        // initViews must run first so that the pager, tab and header views exist before any
        // callback fills them.
        initViews();
        initToolbar();
        // loadBoard assigns boardId, so it has to come before loadFollowStatus, which sends that
        // id.
        loadBoard();
        loadFollowStatus();
    }

    private void initViews() {
        boardIcon = findViewById(R.id.board_icon);
        boardTitle = findViewById(R.id.board_title);
        followNumView = findViewById(R.id.board_follow_no);
        postNumView = findViewById(R.id.board_post_no);
        briefView = findViewById(R.id.board_brief);
        titleView = findViewById(R.id.title);
        followButton = findViewById(R.id.follow);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_viewpager);
        viewPager = findViewById(R.id.pager);
        writePostButton = findViewById(R.id.ib_write_post);
        writePostButton.setOnClickListener(this);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    private void initToolbar() {
        // The toolbar becomes the support action bar, and its navigation arrow simply finishes the
        // activity.
        Toolbar toolbarr = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbarr.findViewById(R.id.title);
        setSupportActionBar(toolbarr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarr.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        followButton = toolbarr.findViewById(R.id.follow);
        // The follow toggle is optimistic: the label flips before the request and flips back when
        // the request fails or the reply is not a success.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user id means nobody is logged in
                if (TextUtils.isEmpty(UserManager.getInstance().getUserId(NewBoardActivity.this))) {
                    LoginNavigator.startLogin(NewBoardActivity.this);
                    return;
                }

                // The button's current label tells whether to follow or unfollow
                if (followButton.getText().toString().equals(getString(R.string.activity_board_info_follow_board))) {
                    showUnfollowButton();
                    ForumApiClient.getInstance().addAttention(boardId, new ResponseHandler.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody result) {
                            try {
                                // Success needs the JSON body to contain "attention" equal to
                                // "success"; a body such as {"attention":"fail"} or one that does
                                // not parse falls through to the failure toast and restores the
                                // follow label.
                                JSONObject object = new JSONObject(new String(result.bytes()));
                                if (object.has("attention") && object.getString("attention").equals("success")) {
                                    // Posted as a sticky event so that a subscriber registering
                                    // after this moment still receives the latest follow change.
                                    EventBus.getDefault().postSticky(new AMEvent.ForumFollowStatusChanged());
                                    ToastUtils2.showToast(NewBoardActivity.this, R.string.activity_board_info_follow_success);
                                    return;
                                }
                            } catch (Exception ignored) {
                            }
                            ToastUtils2.showToast(NewBoardActivity.this, R.string.activity_board_info_follow_failed);
                            showFollowButton();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils2.showToast(NewBoardActivity.this, R.string.activity_board_info_follow_failed);
                            showFollowButton();
                        }
                    });

                } else if (followButton.getText().toString().equals(getString(R.string.activity_board_info_unfollow_board))) {
                    if (board != null) {
                        board.isAttentionIn();
                    }
                    showFollowButton();
                    ForumApiClient.getInstance().removeAttention(boardId, new ResponseHandler.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody result) {
                            try {
                                JSONObject object = new JSONObject(new String(result.bytes()));
                                // Unfollowing checks the separate "unAttention" key; any other
                                // reply restores the unfollow label.
                                if (object.has("unAttention") && object.getString("unAttention").equals("success")) {
                                    EventBus.getDefault().postSticky(new AMEvent.ForumFollowStatusChanged());
                                    ToastUtils2.showToast(NewBoardActivity.this, R.string.activity_board_info_unfollow_success);
                                    return;
                                }
                            } catch (Exception ignored) {
                            }
                            ToastUtils2.showToast(NewBoardActivity.this, R.string.activity_board_info_unfollow_failed);
                            showUnfollowButton();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils2.showToast(NewBoardActivity.this, R.string.activity_board_info_unfollow_failed);
                            showUnfollowButton();
                        }
                    });
                }
            }
        });

    }

    /**
     * Shows the label that offers to follow, meaning the board is currently not followed;
     * showUnfollowButton is its opposite state.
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

    /**
     * Creates the two fixed tabs, all posts and hot, each given the loaded board.
     */
    private void setupViewPager() {
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(BoardNewFragment.newInstance(board), getString(R.string.activity_board_all));
        pagerAdapter.addFragment(BoardHotFragment.newInstance(board), getString(R.string.activity_board_hot));
        // The offscreen limit equals the page count, so with the two fixed tabs the limit is 2 and
        // no page is dropped when swiping.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Precondition: board is non-null and setupViewPager has already created pagerAdapter, since
     * theme tabs are appended to it.
     */
    private void bindBoardInfo() {

        titleView.setText(board.getTitle());
        // The icon is requested at 86 by 86 through the sized URL helper, with a placeholder shown
        // while it loads.
        ImageLoader2.with(this).load(ImageUrlUtils.getSizedUrl(this, board.getPic(), 86, 86)).placeholder(R.mipmap.def_item).into(boardIcon);
        titleView.setText(board.getTitle());
        // The number is appended to the label prefix and highlighted from the prefix length to the
        // end; with a prefix of 11 characters and 250 followers, characters 11 to 14 are coloured.
        String follow = getString(R.string.activity_board_info_follow_num) + board.getFollowNum();
        followNumView.setText(HighlightUtils.highlight(this, follow, R.color.text_color_high_light, getString(R.string.activity_board_info_follow_num).length(), follow.length()));
        String post = getString(R.string.activity_board_info_post_num) + board.getPostNum();
        postNumView.setText(HighlightUtils.highlight(this, post, R.color.text_color_high_light, getString(R.string.activity_board_info_post_num).length(), post.length()));
        briefView.setText(board.getBrief());
        // One extra tab per board theme
        if (board.getThemes() != null && board.getThemes().size() > 0) {
            // Only more than one theme switches the tabs to scrollable; with a single theme the
            // tab mode stays as the layout defines it.
            if (board.getThemes().size() > 1) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            for (int i = 0; i < board.getThemes().size(); i++) {
                // Each theme tab gets the board and that theme's object id; with three themes the
                // pager ends with five tabs and the offscreen limit is raised to 5 on the last
                // pass.
                pagerAdapter.addFragment(BoardPostFragment2.newInstance(board, board.getThemes().get(i).getObjectId()), board.getThemes().get(i).getTitle());
                pagerAdapter.notifyDataSetChanged();
                viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
            }
        }

    }

    private void loadBoard() {
        boardId = getIntent().getStringExtra("intent_key_board_id");
        ForumApiClient.getInstance().getBoard(boardId, new ResponseHandler.ResultCallback<Board>() {
            @Override
            public void onSuccess(Board result) {
                // A null board or an error leaves the screen without tabs or header data and board
                // still null.
                if (result != null) {
                    board = result;
                    setupViewPager();

                    bindBoardInfo();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * When "isAttentionBoard" is true the unfollow label is shown, when false the follow label; a
     * missing key or a body that does not parse leaves the label as the layout set it.
     */
    private void loadFollowStatus() {
        ForumApiClient.getInstance().checkAttention(boardId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {

                try {
                    JSONObject object = new JSONObject(new String(result.bytes()));
                    if (object.has("isAttentionBoard")) {
                        if (object.getBoolean("isAttentionBoard")) {
                            showUnfollowButton();
                        } else {
                            showFollowButton();
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }


    /**
     * Runs the checks from the write button: login, then a server level check, then the points
     * rule of the board, ending in one of three dialogs.
     */
    private void checkPostPermission() {
        // Login here uses needsLogin and LoginHelper, while the follow button tests for an empty
        // user id and uses LoginNavigator.
        if (UserManager.getInstance().needsLogin(this)) {
            LoginHelper.openLogin(NewBoardActivity.this);
        } else {
            ForumApiClient.getInstance().getPostSendLevel(UserManager.getInstance().getUserId(this), new ResponseHandler.ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    // canPost starts false, so a reply that does not parse or lacks "canPost"
                    // leads to the level-limit dialog.
                    boolean canPost = false;
                    try {
                        String response = result.string();
                        JSONObject object = new JSONObject(response);
                        canPost = object.optBoolean("canPost", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (canPost) {
                        // Even with permission, nothing is shown while the board has not loaded.
                        if (board == null) {
                            return;
                        }
                        if (board.isPostingConsumeIntegral()) {
                            //可用积分
                            int total = Integer.valueOf(UserManager.getInstance().getIntegral(NewBoardActivity.this));
                            if (total >= board.getPostingConsumeIntegralNum()) {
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
                    // The error toast appears only when the inherited network check returns true.
                    if (checkNetworkAndNotify(true)) {
                        ToastUtils2.showError(NewBoardActivity.this, e);
                    }
                }
            });
        }
    }

    //发帖等级限制
    public void showLevelLimitDialog() {
        // Not cancelable by back or outside touch; the positive button opens the account level
        // purchase route and the negative one only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.mcommon_level_limit_dialog_title)
                .setMessage(R.string.forum_post_need_higher_level)
                .setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The target is a URI made from the app_id string plus a module path. It
                        // is sent with the custom "ixdelin.action.goto" action rather than as an
                        // explicit component.
                        intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.account.levelbuy")));
                        intent.setAction("ixdelin.action.goto");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    //发帖消耗积分
    public void showIntegralDialog(final boolean enoughIntegral) {
        // The message and positive label are chosen by enoughIntegral, and both messages are
        // formatted with the board's points cost.
        new AlertDialog.Builder(this)
                .setMessage(enoughIntegral ? String.format(getString(R.string.forum_post_send_integral), board.getPostingConsumeIntegralNum()) :
                        String.format(getString(R.string.forum_post_send_integral_not_enough), board.getPostingConsumeIntegralNum()))
                .setPositiveButton(enoughIntegral ? R.string.dialog_confirm : R.string.forum_post_buy_integral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (enoughIntegral) {//积分足够
                            // With enough points the confirm button opens the write-post chooser.
                            showWritePostDialog();
                        } else {
                            Intent intent = new Intent();
                            // Without enough points the button opens the points purchase route
                            // through the same goto action used for the level purchase.
                            intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.account.buy.integral")));
                            intent.setAction("ixdelin.action.goto");
                            startActivity(intent);

                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    private void showWritePostDialog() {

        // The dialog is built once with the full-screen style and a window animation; later calls
        // only show the same instance again.
        if (writePostDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View linearLayout = inflater.inflate(R.layout.mforum_dialog_write_post, null);
            writePostDialog = new Dialog(this, R.style.Dialog_Fullscreen);
            writePostDialog.show();
            writePostDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);//设置弹出动画
            writePostDialog.setContentView(linearLayout);

            View themePostBtn = linearLayout.findViewById(R.id.send_theme_post);
            themePostBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewBoardActivity.this, SendPostActivity.class);
                    // The loaded board is passed under the "board" key, and the reply is matched
                    // on REQ_CODE_SEND_THEME.
                    intent.putExtra("board", board);
                    startActivityForResult(intent, REQ_CODE_SEND_THEME);
                    writePostDialog.dismiss();
                }
            });
            View votePostBtn = linearLayout.findViewById(R.id.send_vote_post);
            votePostBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewBoardActivity.this, SendVoteActivity.class);
                    // Same as the theme button, but opens the vote editor and uses
                    // REQ_CODE_SEND_VOTE.
                    intent.putExtra("board", board);
                    startActivityForResult(intent, REQ_CODE_SEND_VOTE);
                    writePostDialog.dismiss();
                }
            });

            View.OnClickListener cancelClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    writePostDialog.dismiss();
                }
            };
            View cancelBtn = linearLayout.findViewById(R.id.send_cancel);
            cancelBtn.setOnClickListener(cancelClick);
            // The cancel listener is also set on the root layout, so tapping the backdrop outside
            // the buttons closes the dialog.
            linearLayout.setOnClickListener(cancelClick);
        } else {
            writePostDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed editor results refresh nothing.
        if (resultCode == Activity.RESULT_OK) {
            // Refresh the first tab and the visible one after a new post
            if (requestCode == REQ_CODE_SEND_THEME) {
                AppInitializer.log("INTENT_KEY_SEND_THEME-->" + viewPager.getCurrentItem());
                // Tab 0 is the all-posts list; it is refreshed separately only when another tab is
                // visible, so staying on tab 0 refreshes it once, not twice. Each page is cast to
                // LazyLoadFragment.
                if (viewPager.getCurrentItem() != 0) {
                    ((LazyLoadFragment) pagerAdapter.getItem(0)).refreshData();
                }
                ((LazyLoadFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).refreshData();
            } else if (requestCode == REQ_CODE_SEND_VOTE) {
                AppInitializer.log("INTENT_KEY_SEND_VOTE");
                // The vote result refreshes the same pages as a theme post: tab 0 if it is not
                // visible, then the visible tab.
                if (viewPager.getCurrentItem() != 0) {
                    ((LazyLoadFragment) pagerAdapter.getItem(0)).refreshData();
                }
                ((LazyLoadFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).refreshData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the write-post button is registered with this listener, so no other id reaches this
        // method.
        if (v.getId() == R.id.ib_write_post) {
            checkPostPermission();
        }
    }
}
