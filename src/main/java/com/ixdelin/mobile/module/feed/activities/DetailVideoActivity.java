/*
 * Shows one feed post as a full-screen video page with its author, title, counters and actions,
 * loaded by the post id passed in the launching intent. onCreate fills the screen metrics and then
 * calls init, which sets up views and toolbar and requests the post; a successful load stores it
 * in postDetail and calls bindPostDetail, which fills every view, wires the follow, like,
 * favorite, comment and delete actions, and configures the player. All click handlers read and
 * update the shared postDetail, so bindPostDetail may only run after it is set. The player's info
 * callback records videoRotation, which the size callback then uses to fit the video to the
 * screen.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.StatusBarUtils;
import com.ixdelin.mobile.module.common.utils.TimeUtils;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.widget.SeekBarMediaController;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.utils.CountFormatter;
import com.ixdelin.mobile.module.feed.fragments.FeedSubjectFragment;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.feed.utils.FollowButtonStyle;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import okhttp3.ResponseBody;

/**
 * 视频详情页面
 */
@Deprecated
public class DetailVideoActivity extends BaseActivity {

    private ImageView authorIcon;
    private TextView authorName;
    private TextView createdTime;
    private TextView followButton;
    private TextView titleView;
    private PLVideoTextureView videoView;
    private TextView likeButton;
    private TextView commentButton;
    private TextView favorButton;
    private TextView moreButton;
    private View actionArea;

    /**
     * Last known signed-in user id, or null/empty while signed out; onResume refreshes it and the
     * share handler appends it to the link.
     */
    private String userId;
    /**
     * Loaded post; null until the first successful load, and replaced on every later successful
     * load.
     */
    private PostDetail postDetail;
    /**
     * Created anew in each bindPostDetail call; the null checks in the texture-view click, the
     * size callback and onDestroy cover the time before the first bind.
     */
    private SeekBarMediaController mediaController;
    /**
     * Screen size in pixels, filled in onCreate before init so it is ready when the size callback
     * fits the video.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Rotation in degrees reported by the player's rotation-change info event; 0 until such an
     * event arrives.
     */
    private int videoRotation = 0;
    /**
     * Becomes true after the first size-change event resizes the view, so later size changes only
     * hide the controls.
     */
    private boolean videoSizeApplied;
    /**
     * Assigned in bindPostDetail before the video path is set, so player callbacks that touch it
     * find it present.
     */
    private ImageButton playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_detail_video);
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setStatusBarAlpha(this, 0xff, 1);

        // Metrics are read before init so the size callback, which can only fire after a load, has
        // valid screen dimensions.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        init();
    }

    private void init() {
        initViews();
        initToolbar();
        // The post id extra may be missing; loadPostDetail then returns without a request and the
        // page stays empty.
        loadPostDetail(getIntent().getStringExtra("intent_key_post_id"));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow just closes this screen rather than navigating to a parent
                // activity.
                finish();
            }
        });
    }

    private void initViews() {
        authorIcon = (ImageView) findViewById(R.id.mfeed_video_detail_icon);
        authorName = (TextView) findViewById(R.id.mfeed_video_detail_name);
        createdTime = (TextView) findViewById(R.id.mfeed_video_detail_time);
        followButton = (TextView) findViewById(R.id.mfeed_video_detail_attention);
        titleView = (TextView) findViewById(R.id.mfeed_video_detail_title);
        videoView = (PLVideoTextureView) findViewById(R.id.PLVideoTextureView);
        likeButton = (TextView) findViewById(R.id.mfeed_like);
        commentButton = (TextView) findViewById(R.id.mfeed_comment);
        favorButton = (TextView) findViewById(R.id.mfeed_favor);
        moreButton = (TextView) findViewById(R.id.mfeed_video_detail_more);
        actionArea = findViewById(R.id.mfeed_action_area);
        // The action bar is made transparent here at runtime, whatever background the layout gives
        // it.
        actionArea.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        findViewById(R.id.toolbar_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the post's title, content and cover, so taps before the post has
                // loaded do nothing.
                if (postDetail == null)
                    return;

                // The link is the host base URL plus "/feed/detail/" plus the intent's post id,
                // e.g. base + "/feed/detail/42", and becomes base + "/feed/detail/42?uid=7" when
                // user 7 is signed in.
                String baseUrl = HostUtil.getBaseUrl(DetailVideoActivity.this)
                        + "/feed/detail/"
                        + getIntent().getStringExtra("intent_key_post_id");
                if (!TextUtils.isEmpty(userId)) {
                    baseUrl += "?uid=" + userId;
                }
                // The first video's cover is the share image; an empty cover string is passed as
                // null instead. Indexing video 0 assumes the post has at least one video.
                HostUtil.share(DetailVideoActivity.this, new ShareContent.Builder()
                        .title(postDetail.getTitle())
                        .desc(postDetail.getContent())
                        .picUrl(TextUtils.isEmpty(postDetail.getVideos().get(0).getCover()) ? null : postDetail.getVideos().get(0).getCover())
                        .shareUrl(baseUrl)
                        .circleShare(false)
                        .miniProgramPath("/pages/feed/detail/index")
                        .copyToShare(true)
                        .build());
            }
        });
    }

    /**
     * Requests the post asynchronously; a null or empty id makes no request. On success the result
     * replaces postDetail and every view is rebound.
     */
    private void loadPostDetail(String postId) {
        if (TextUtils.isEmpty(postId))
            return;
        FeedService.getInstance().loadPostDetail(postId, new ResponseHandler.ResultCallback<PostDetail>() {
            @Override
            public void onSuccess(PostDetail result) {
                postDetail = result;
                bindPostDetail();
            }

            // A failed load shows the error; the views keep whatever they showed before.
            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(DetailVideoActivity.this, e);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the player keeps the video from running while the screen is hidden.
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes each time the screen returns; on the very first resume no path has been
        // set yet.
        videoView.start();

        // A missing userId means the user was signed out when last checked. If an id is now
        // present (for example after returning from login) the post is reloaded so follow, like
        // and delete state match that user. On the first resume userId is still null, so a
        // signed-in user causes a second load after the one started by init.
        if (TextUtils.isEmpty(userId)) {
            userId = UserManager.getInstance().getUserId(this);
            if (!TextUtils.isEmpty(userId)) {
                loadPostDetail(getIntent().getStringExtra("intent_key_post_id"));
            }
        } else {
            // Already signed in: just refresh the id, which may now be empty if the user signed
            // out elsewhere.
            userId = UserManager.getInstance().getUserId(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player, then stops the controller's periodic progress updates; the
        // controller exists only if a post was bound.
        videoView.stopPlayback();
        if (mediaController != null) {
            mediaController.stopUpdating();
        }
    }

    /**
     * Fills all views from postDetail and installs every handler; it runs again on each successful
     * load, replacing listeners and the media controller.
     */
    private void bindPostDetail() {
        // The author id is converted with String.valueOf so it compares as text with the stored
        // user id; a signed-out user never matches.
        if (String.valueOf(postDetail.getAuthorId()).equals(UserManager.getInstance().getUserId(this))) {
            // Only the post's author sees the delete control; everyone else sees the follow button
            // instead.
            findViewById(R.id.mfeed_detail_delete).setVisibility(View.VISIBLE);
            findViewById(R.id.mfeed_detail_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(DetailVideoActivity.this, R.style.AppCompatAlertDialogStyle)
                            .setMessage(R.string.activity_circle_del_dialog_message)
                            .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion runs only after the confirm button; cancel just
                                    // closes the dialog.
                                    FeedService.getInstance().deletePost(postDetail.getObjectId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                                        @Override
                                        public void onSuccess(ResponseBody result) {
                                            // Sets the static flag on FeedSubjectFragment before
                                            // closing, so that fragment can see the post list has
                                            // changed.
                                            FeedSubjectFragment.needsRefresh = true;
                                            finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            ToastUtils2.showError(DetailVideoActivity.this, e);
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
            });
        } else {
            followButton.setVisibility(View.VISIBLE);
            // The follow button is styled from the post's current follow flag.
            FollowButtonStyle.show(followButton, postDetail.isFollow());
        }
        // The author avatar is requested at 45 by 45 and cropped to a circle; the same placeholder
        // shows while loading and on failure.
        ImageLoader2.with(this).load(ImageUrlUtils.getResizedUrl(this, postDetail.getAuthorIcon(), 45, 45)).placeholder(R.mipmap.ic_timeline_head).error(R.mipmap.ic_timeline_head).circleCrop().into(authorIcon);
        authorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DetailVideoActivity.this, UserHomeActivity.class)
                        .putExtra("user_id", postDetail.getAuthorId()));
            }
        });
        authorName.setText(postDetail.getAuthorName());
        createdTime.setText(TimeUtils.formatTime(this, postDetail.getCreatedAt()));
        // The follow action is optimistic: the button is restyled at once, the model flag flips
        // only on success, and on failure the button is restyled back from the unchanged flag.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users are sent to login and nothing else happens.
                if (!checkLoggedIn()) {
                    return;
                }

                ResponseHandler.ResultCallback<ResponseBody> listener = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        // Success flips the follow flag to match the button already shown; the
                        // button is not restyled here.
                        if (postDetail.isFollow()) {
                            postDetail.setFollow(false);
                        } else {
                            postDetail.setFollow(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showToast(DetailVideoActivity.this, R.string.mfeed_user_detail_like_failed);
                        // Restores the button to the model state, which was not changed, undoing
                        // the optimistic restyle.
                        FollowButtonStyle.show(followButton, postDetail.isFollow());
                    }
                };

                // The branch uses the state before the tap: a followed author is unfollowed and
                // vice versa.
                if (postDetail.isFollow()) {
                    FollowButtonStyle.show(followButton, false);
                    FeedService.getInstance().unfollowUser(String.valueOf(postDetail.getAuthorId()), listener);
                } else {
                    FollowButtonStyle.show(followButton, true);
                    FeedService.getInstance().followUser(String.valueOf(postDetail.getAuthorId()), listener);
                }
            }
        });

        titleView.setText(postDetail.getTitle());

        // The like icon is set only when the post is liked; otherwise the layout's default icon
        // remains.
        likeButton.setText(CountFormatter.format(postDetail.getLikeCount()));
        if (postDetail.isLike()) {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_like, 0, 0, 0);
        }
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkLoggedIn()) {
                    return;
                }
                // Records the state this tap aims for, so the success handler can tell whether the
                // model already reached it.
                final boolean like = !postDetail.isLike();

                ResponseHandler.ResultCallback<ResponseBody> listener = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        // If the model already holds the target state the count is left alone;
                        // otherwise the flag flips and the count moves by one, e.g. 10 unliked
                        // becomes 11 liked.
                        if (postDetail.isLike() == like) return;
                        if (postDetail.isLike()) {
                            postDetail.setLike(false);
                            postDetail.setLikeCount(postDetail.getLikeCount() - 1);
                        } else {
                            postDetail.setLike(true);
                            postDetail.setLikeCount(postDetail.getLikeCount() + 1);
                        }
                        likeButton.setText(CountFormatter.format(postDetail.getLikeCount()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showToast(DetailVideoActivity.this, R.string.mfeed_user_detail_like_failed);
                        // On failure the icon is reset from the unchanged model flag, reversing
                        // the optimistic icon change.
                        if (postDetail.isLike()) {
                            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_like, 0, 0, 0);
                        } else {
                            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_unlike, 0, 0, 0);
                        }
                    }
                };

                // The icon switches before the request completes; which request is sent depends on
                // the state before the tap.
                if (postDetail.isLike()) {
                    likeButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_unlike, 0, 0, 0);
                    FeedService.getInstance().unlikePost(postDetail.getObjectId(), listener);
                } else {
                    likeButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_like, 0, 0, 0);
                    FeedService.getInstance().likePost(postDetail.getObjectId(), listener);
                }
            }
        });

        commentButton.setText(CountFormatter.format(postDetail.getCommentCount()));
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailVideoActivity.this, DetailVideoCommentActivity.class);
                // Both the comment counter and the more button open the comment screen with the
                // post id; only this one also sets the show-comment extra.
                intent.putExtra("intent_key_post_id", postDetail.getObjectId());
                intent.putExtra("intent_key_show_comment", true);
                startActivityForResult(intent, 4);
            }
        });

        favorButton.setText(CountFormatter.format(postDetail.getFavoriteCount()));
        // As with likes, the favorite icon is set only when the post is already a favorite.
        if (postDetail.isFavorite()) {
            favorButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_collection, 0, 0, 0);
        }
        favorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkLoggedIn()) {
                    return;
                }

                ResponseHandler.ResultCallback<ResponseBody> listener = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        // Success flips the favorite flag and moves the count by one in the same
                        // direction, e.g. 3 not favorited becomes 4 favorited.
                        if (postDetail.isFavorite()) {
                            postDetail.setFavorite(false);
                            postDetail.setFavoriteCount(postDetail.getFavoriteCount() - 1);
                        } else {
                            postDetail.setFavorite(true);
                            postDetail.setFavoriteCount(postDetail.getFavoriteCount() + 1);
                        }
                        favorButton.setText(CountFormatter.format(postDetail.getFavoriteCount()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showToast(DetailVideoActivity.this, R.string.mfeed_user_detail_like_failed);
                        // Failure restores the icon from the unchanged model flag.
                        if (postDetail.isFavorite()) {
                            favorButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_collection, 0, 0, 0);
                        } else {
                            favorButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_uncollection, 0, 0, 0);
                        }
                    }
                };

                // Optimistic icon change followed by the request matching the state before the
                // tap.
                if (postDetail.isFavorite()) {
                    favorButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_uncollection, 0, 0, 0);
                    FeedService.getInstance().unfavoritePost(postDetail.getObjectId(), listener);
                } else {
                    favorButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_collection, 0, 0, 0);
                    FeedService.getInstance().favoritePost(postDetail.getObjectId(), listener);
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailVideoActivity.this, DetailVideoCommentActivity.class);
                intent.putExtra("intent_key_post_id", postDetail.getObjectId());
                startActivityForResult(intent, 4);
            }
        });

        videoView.setDisplayAspectRatio(2);

        // The controller drives the seek bar and the played and total time labels.
        mediaController = new SeekBarMediaController(
                (SeekBar) findViewById(R.id.mlive_playback_seekbar),
                (TextView) findViewById(R.id.mlive_playback_played_time),
                (TextView) findViewById(R.id.mlive_playback_time));
        videoView.setMediaController(mediaController);

        videoView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                ToastUtils2.log("=========onCompletion");
                // On completion the play button shows the play icon but is hidden; it reappears
                // only when the video surface is tapped.
                playPauseButton.setImageResource(R.mipmap.ic_live_play);
                playPauseButton.setVisibility(View.GONE);
            }
        });
        videoView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
                ToastUtils2.log("=========onPrepared=====" + preparedTime);
            }
        });
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                ToastUtils2.log("=========setOnInfoListener=====i:" + what + "=====i1" + extra);
                // Only rotation changes are acted on; every other info event is only logged.
                switch (what) {
                    // video rotation changed; extra carries the rotation in degrees
                    case PLOnInfoListener.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                        ToastUtils2.log("=========setOnInfoListener=====i:" + what + "=====i1" + extra);
                        // Any non-zero rotation turns the display the opposite way, e.g. a
                        // reported 90 gives a display orientation of 270; 0 leaves orientation
                        // untouched.
                        videoRotation = extra;
                        if (videoRotation != 0)
                            videoView.setDisplayOrientation(360 - videoRotation);
                        break;
                }
            }
        });
        videoView.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                ToastUtils2.log("=========setOnVideoSizeChangedListener=====i:" + width + "=====i1" + height);
                if (mediaController == null) {
                    return;
                }
                // Only the first size event resizes the view; later ones just hide the controller
                // and play button.
                if (videoSizeApplied) {
                    mediaController.hide();
                    playPauseButton.setVisibility(View.GONE);
                } else {
                    // Starts from the full screen size and shrinks one side so the video keeps its
                    // aspect ratio, using integer math that truncates.
                    int newWidth = displayMetrics.widthPixels;
                    int newHeight = displayMetrics.heightPixels;
                    ToastUtils2.log("=========setOnVideoSizeChangedListener=====width:" + newWidth + "=====height" + newHeight);
                    // With 0 or 180 degrees the video's own width and height are used. E.g. a
                    // 1080x1920 screen and a 1280x720 video: 1920*1280 exceeds 1080*720, so height
                    // becomes 1080*720/1280 = 607 and width stays 1080.
                    if ((videoRotation % 180) == 0) {
                        if ((newHeight * width) > (newWidth * height)) {
                            newHeight = newWidth * height / width;
                        } else {
                            newWidth = newHeight * width / height;
                        }
                    } else {
                        // With 90 or 270 degrees width and height swap roles. E.g. a 1080x1920
                        // screen and a 640x480 video rotated 90: 1920*480 exceeds 1080*640, so
                        // height becomes 1080*640/480 = 1440 and width stays 1080.
                        if ((newHeight * height) > (newWidth * width)) {
                            newHeight = newWidth * width / height;
                        } else {
                            newWidth = newHeight * height / width;
                        }
                    }
                    // The cast needs the video view to sit in a RelativeLayout, or it fails at
                    // runtime.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    layoutParams.width = newWidth;
                    layoutParams.height = newHeight;
                    videoView.setLayoutParams(layoutParams);
                    ToastUtils2.log("=========setOnVideoSizeChangedListener=====newWidth:" + newWidth + "=====newHeight" + newHeight);
                    // Set last, so only a completed resize stops later events from resizing again.
                    videoSizeApplied = true;
                }
            }
        });
        videoView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                // Errors are only logged; no message is shown to the user.
                ToastUtils2.log("=========setOnErrorListener======i:" + errorCode);
                return false;
            }
        });
        playPauseButton = (ImageButton) findViewById(R.id.mlive_playback_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles from the player's current state and shows the icon for the
                // next action: play while paused, pause while playing.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.mipmap.ic_live_play);
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.mipmap.ic_live_suspend);
                }
            }
        });
        // Requires at least one entry in the video list.
        videoView.setVideoPath(postDetail.getVideos().get(0).getUrl());
        // Tapping the video shows or hides the controller and the play button together, keeping
        // them in step.
        videoView.getTextureView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController == null) {
                    return;
                }
                if (mediaController.isShowing()) {
                    mediaController.hide();
                    playPauseButton.setVisibility(View.GONE);
                } else {
                    mediaController.show();
                    playPauseButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private boolean checkLoggedIn() {
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId(this))) {
            LoginNavigator.startLogin(this);
            return false;
        }
        return true;
    }
}
