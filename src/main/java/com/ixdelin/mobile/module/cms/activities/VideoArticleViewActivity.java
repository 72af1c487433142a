/*
 * Shows a video article: the loaded Cms record supplies the title, author, date and read count,
 * and its content string is played as a video URI, with a top-replies list, like toggles on
 * replies, comment posting and a fullscreen player mode. onCreate runs initData (which also binds
 * views), initVideoPlayer, loadCms and initCommentViews in that order. State such as cms, cmsId,
 * commentInput, commentDialog and the share fields is inherited from CmsArticleActivity and shared
 * with it. The zoom buttons, the back button and onBackPressed share the isFullscreen flag, so
 * leaving fullscreen always goes through the zoomIn click handler.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.api.CmsService;
import com.ixdelin.mobile.module.cms.models.Cms;
import com.ixdelin.mobile.module.cms.models.Reply;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.VideoControls;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

/**
 * Extends the article base class and overrides its showCms, onClick and activity callbacks,
 * calling super first in each so the base keeps its own handling.
 */
public class VideoArticleViewActivity extends CmsArticleActivity {

    private RelativeLayout changeFontSizeLayout;
    private View commentSendArea, commentShowArea;
    private VideoView videoView;
    private TextView articleTitle, articleAuthor, articleCreatedAt, articleReadCount;
    private SurfaceView surfaceView;
    private View livePlaybackView;
    private VideoControls videoControls;
    private View replayView;
    private View zoomOutButton, zoomInButton;
    /**
     * True only between a zoomOut click and the next zoomIn click; the back button and
     * onBackPressed check it so that back leaves fullscreen before closing the screen.
     */
    private boolean isFullscreen;
    private View cmsContent, commentArea;
    private boolean wasPlayingBeforePause;
    private Context context;
    /**
     * Guards against a second postReply while one is in flight; both the success and the error
     * callback reset it, so a failed send can be retried.
     */
    private boolean isCommentSending;
    /**
     * Width and height come from onVideoSizeChanged and are zero until the first report; rotation
     * is in degrees and drives both the counter-rotation and the landscape decision in zoomOut.
     */
    private int videoWidth, videoHeight, rotation;
    private LinearLayout commentContainer, replyListLayout;
    private View moreCommentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown, so playback is not cut off
        // by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.mcms_activity_video_article_view);
        // Must run before the other steps: it sets context and cmsId, which loadComments and
        // showCms need, and binds the views that showCms fills in.
        initData();
        initVideoPlayer();
        loadCms();
        // Runs last because loadComments reads cmsId and context, which initData has already set.
        initCommentViews();
    }

    /**
     * Reads the article id and share defaults from the launching intent, records the current user
     * as introducer and builds the share link; showCms later replaces the share title, picture and
     * description with the loaded values.
     */
    private void initData() {
        context = this;
        unfavoredIconRes = R.mipmap.btn_article_collect_normal;
        unlikedIconRes = R.mipmap.btn_article_like_visite;
        introducerId = UserManager.getInstance().getUserId(context);
        cmsId = getIntent().getStringExtra("id");
        shareTitle = getIntent().getStringExtra("title");
        shareDesc = getIntent().getStringExtra("desc");
        sharePicUrl = getIntent().getStringExtra("imageUrl");
        // Example: cmsId "42" with user id "7" gives base URL + "/article/42?uid=7"; with no
        // logged-in user the query part is left off.
        shareUrl = HostUtil.getBaseUrl(this) + "/" + "article" + "/" + cmsId + (TextUtils.isEmpty(introducerId) ? "" : "?uid=" + introducerId);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In fullscreen, back reuses the zoomIn click handler so orientation, system UI
                // and layout are restored the same way as from the player button.
                if (isFullscreen) {
                    zoomInButton.performClick();
                } else {
                    finish();
                }
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCms();
            }
        });
        loadingBar = (ProgressBar) findViewById(R.id.progressbar);
        articleTitle = (TextView) findViewById(R.id.article_title);
        articleAuthor = (TextView) findViewById(R.id.article_author);
        articleCreatedAt = (TextView) findViewById(R.id.article_created_at);
        articleReadCount = (TextView) findViewById(R.id.article_read_count);

        bottomLayout = (RelativeLayout) findViewById(R.id.article_like_layout);
        likeCountView = (TextView) findViewById(R.id.article_like_tv);
        likeIconView = (ImageView) findViewById(R.id.article_like);
        commentLayout = (RelativeLayout) findViewById(R.id.article_comment_layout);
        // INVISIBLE rather than GONE, so the comment button keeps its place in the bottom bar
        // while hidden.
        commentLayout.setVisibility(View.INVISIBLE);
        replyCountView = (TextView) findViewById(R.id.article_comment_tv);
        favorIconView = (ImageView) findViewById(R.id.article_favor);

        bottomLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        findViewById(R.id.article_favor_layout).setOnClickListener(this);

        changeFontSizeLayout = (RelativeLayout) findViewById(R.id.change_font_size_layout);

        commentShowArea = findViewById(R.id.comment_show_area);
        commentSendArea = findViewById(R.id.comment_send_area);
        commentSection = findViewById(R.id.mcms_comment);
        // The comment entry starts hidden and the countdown text is never shown on this screen.
        commentSection.setVisibility(View.INVISIBLE);
        commentSection.setOnClickListener(this);
        countdownView = (TextView) findViewById(R.id.tv_timer);
        countdownView.setVisibility(View.GONE);
        cmsContent = findViewById(R.id.cms_content);
        commentArea = findViewById(R.id.mcms_comment_area);
        livePlaybackView = findViewById(R.id.mlive_playback_activity);
    }

    /**
     * Wires the player: controls, size, prepare, completion and replay listeners, and the zoom
     * buttons that switch between the 180dp inline player and fullscreen. It then starts playback;
     * the video URI itself is set later in showCms.
     */
    private void initVideoPlayer() {
        videoView = (VideoView) findViewById(R.id.PLVideoTextureView);
        // Posted so that it runs after layout, when the VideoView has built its children. It takes
        // the first child of the first child; if that is a SurfaceView, it is kept and painted
        // black until the video is prepared.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                if (surfaceView == null) {
                    View view = ((RelativeLayout) videoView.getChildAt(0)).getChildAt(0);
                    if (view instanceof SurfaceView) {
                        surfaceView = (SurfaceView) view;
                    }
                }
                if (surfaceView != null)
                    surfaceView.setBackgroundColor(getResources().getColor(R.color.black));
            }
        });
        videoControls = new VideoControls(this);
        videoView.setControls(videoControls);
        zoomOutButton = videoControls.findViewById(R.id.mlive_playback_zoomOut);
        zoomInButton = videoControls.findViewById(R.id.mlive_playback_zoomIn);
        videoView.setOnVideoSizedChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, float ratio) {
                ToastUtils2.logDebug("=========setOnVideoSizeChangedListener=====i:" + width + "=====i1" + height);
                videoWidth = width;
                videoHeight = height;
                // Example: a reported rotation of 90 sets a video rotation of 270, so the two add
                // up to a full turn.
                if (rotation != 0) {
                    //减去旋转角度，抵消视频的旋转。
                    videoView.setVideoRotation(360 - rotation);
                }
            }

        });
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Once prepared, the black background is cleared so frames are visible, and the
                // surface is placed in the media overlay layer above other surfaces in the window.
                if (surfaceView != null) {
                    surfaceView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    surfaceView.setZOrderMediaOverlay(true);
                }
            }
        });
        videoView.setOnCompletionListener(new com.devbrackets.android.exomedia.listener.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Shown at the end of playback; its click handler restarts the video and hides it
                // again.
                replayView.setVisibility(View.VISIBLE);
            }
        });

        replayView = videoControls.findViewById(R.id.mlive_playback_replay);
        replayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.restart();
                replayView.setVisibility(View.GONE);
            }
        });
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until both the player and the article exist, so fullscreen cannot
                // be entered before the article has loaded.
                if (videoView == null || cms == null) {
                    return;
                }
                // Landscape is forced only for wide or square video that is not turned sideways.
                // For example, 1280x720 at rotation 0 goes landscape, while 720x1280, or 1280x720
                // at rotation 90, stays portrait but still fills the screen.
                if (videoWidth >= videoHeight && rotation % 180 == 0 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                // Hides the article text, the comment area and the zoomOut button; zoomInButton
                // becomes the only way back.
                setArticleViewsVisibility(View.GONE);
                zoomInButton.setVisibility(View.VISIBLE);
                isFullscreen = true;
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Immersive sticky mode exists only from KitKat on; older versions rely on the
                // FLAG_FULLSCREEN window flag alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    View decorView = getWindow().getDecorView();
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }

                // Lets the player container fill its parent; zoomIn puts back the fixed height.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                livePlaybackView.setLayoutParams(layoutParams);
            }
        });
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Portrait is requested only if landscape was requested, so a portrait fullscreen
                // returns without an orientation change.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                setArticleViewsVisibility(View.VISIBLE);
                zoomInButton.setVisibility(View.GONE);
                isFullscreen = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    View decorView = getWindow().getDecorView();
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                // Restores the inline player height of 180 dp, converted to pixels for this
                // screen's density.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PriceFormatter.dpToPx(VideoArticleViewActivity.this, 180));
                livePlaybackView.setLayoutParams(layoutParams);
            }
        });

        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // wasPlayingBeforePause is set in onPause only when isPlaying() was true, and it is cleared
        // once used.
        if (videoView != null && wasPlayingBeforePause) {
            videoView.start();
            wasPlayingBeforePause = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records playback only when it was actually running, so onResume does not start a video
        // the user had paused or that had finished.
        if (videoView != null && videoView.isPlaying()) {
            wasPlayingBeforePause = true;
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Releases the player's decoder and surface resources when the screen is destroyed.
            videoView.release();
        }
    }

    private void initCommentViews() {
        commentContainer = (LinearLayout) findViewById(R.id.mcms_comment_contain);
        replyListLayout = (LinearLayout) findViewById(R.id.ll_comment);
        moreCommentButton = findViewById(R.id.mcms_get_moare_comment);
        moreCommentButton.setOnClickListener(this);
        // The more-comments button stays hidden until loadComments learns that the total exceeds
        // the five shown.
        moreCommentButton.setVisibility(View.GONE);
        loadComments();
    }

    private void loadComments() {
        final String uid = UserManager.getInstance().getUserId(context);
        // Requests replies for this article with the current user id, so each reply's isZan
        // reflects that user. The 5 matches the threshold below that decides whether the more
        // button shows.
        CmsService.getInstance().getReplyByCmsId(cmsId, uid, 0, 5, "-zanCount,-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Reply>>() {
            @Override
            public void onSuccess(MaxResponse<Reply> result) {
                if (result.getResults() != null && result.getResults().size() > 0) {
                    commentContainer.setVisibility(View.VISIBLE);
                    int replyCount = result.getResults().size();
                    // Example: a total count of 8 with 5 rows returned shows the more button; a
                    // total of 5 or fewer keeps it hidden.
                    if (result.getCount() <= 5) {
                        moreCommentButton.setVisibility(View.GONE);
                    } else {
                        moreCommentButton.setVisibility(View.VISIBLE);
                    }
                    // One formatter per response is reused for every row; createdAt is read as
                    // epoch milliseconds through new Date(long).
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    for (int i = 0; i < replyCount; i++) {
                        // Inflated with no parent, so the item root's layout attributes are not
                        // applied and addView gives it default LinearLayout parameters.
                        View itemLayout = LayoutInflater.from(context).inflate(R.layout.mcms_item_reply, null, false);
                        ImageView userIcon = (ImageView) itemLayout.findViewById(R.id.reply_item_icon);
                        TextView userName = (TextView) itemLayout.findViewById(R.id.reply_item_name);
                        TextView userContent = (TextView) itemLayout.findViewById(R.id.reply_item_content);
                        TextView userCreateAt = (TextView) itemLayout.findViewById(R.id.reply_item_time);
                        TextView userDel = (TextView) itemLayout.findViewById(R.id.reply_item_del);
                        final TextView userZan = (TextView) itemLayout.findViewById(R.id.reply_item_zan);

                        // Delete is never offered in this preview list.
                        userDel.setVisibility(View.GONE);
                        final Reply reply = result.getResults().get(i);
                        // The avatar is requested at a 45x45 scaled URL and drawn as a circle; the
                        // same head image serves as placeholder and as error image.
                        ImageLoader2.with(context).load(ImageUrlUtils.getScaledUrl(context, reply.getIco(), 45, 45)).centerCrop().placeholder(R.mipmap.ic_timeline_head).circle(true).error(R.mipmap.ic_timeline_head).into(userIcon);
                        if (TextUtils.isEmpty(reply.getNickname())) {
                            userName.setText(context.getString(R.string.common_no_nickname));
                        } else {
                            userName.setText(reply.getNickname());
                        }
                        userContent.setText(reply.getContent());
                        userCreateAt.setText(format.format(new Date(reply.getCreatedAt())));
                        if (reply.isZan()) {
                            userZan.setTextColor(context.getResources().getColor(R.color.bg_btn));
                            userZan.setBackgroundResource(R.drawable.bg_reply_item_zaned);
                        } else {
                            userZan.setTextColor(context.getResources().getColor(R.color.normal_hint_color));
                            userZan.setBackgroundResource(R.drawable.bg_reply_item_zan);
                        }
                        // Example: 3 likes shows "3" followed by the like label; 0 shows the label
                        // alone.
                        if (reply.getZanCount() > 0) {
                            userZan.setText(reply.getZanCount() + VideoArticleViewActivity.this.context.getString(R.string.cms_reply_item_zan));
                        } else {
                            userZan.setText(VideoArticleViewActivity.this.context.getString(R.string.cms_reply_item_zan));
                        }

                        userZan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Chooses un-like or like from the Reply object captured for this
                                // row, which is updated only in the success callbacks, so the row
                                // stays in step with the server's last confirmed state.
                                if (reply.isZan()) {
                                    CmsService.getInstance().postReplyUnzan(reply.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                                        @Override
                                        public void onSuccess(ResponseBody result) {
                                            reply.setIsZan(false);
                                            // The count is adjusted locally rather than reloaded;
                                            // the label drops the number once the count reaches
                                            // zero.
                                            reply.minusZan();
                                            userZan.setTextColor(context.getResources().getColor(R.color.normal_hint_color));
                                            userZan.setBackgroundResource(R.drawable.bg_reply_item_zan);
                                            if (reply.getZanCount() > 0) {
                                                userZan.setText(reply.getZanCount() + VideoArticleViewActivity.this.context.getString(R.string.cms_reply_item_zan));
                                            } else {
                                                userZan.setText(VideoArticleViewActivity.this.context.getString(R.string.cms_reply_item_zan));
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            ToastUtils2.showToast(context, R.string.cms_reply_item_unzan_failed);
                                        }
                                    });
                                } else {
                                    // uid was captured when the list loaded, so a user who logs in
                                    // later still goes to login from this row until the list is
                                    // reloaded.
                                    if (uid == null) {
                                        LoginNavigator.toLogin(context);
                                        return;
                                    }
                                    CmsService.getInstance().postReplyZan(reply.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                                        @Override
                                        public void onSuccess(ResponseBody result) {
                                            reply.setIsZan(true);
                                            reply.addZan();
                                            userZan.setTextColor(context.getResources().getColor(R.color.bg_btn));
                                            userZan.setBackgroundResource(R.drawable.bg_reply_item_zaned);
                                            // After a like the count is at least one, so the
                                            // number is always shown here.
                                            userZan.setText(reply.getZanCount() + VideoArticleViewActivity.this.context.getString(R.string.cms_reply_item_zan));
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            ToastUtils2.showToast(context, R.string.cms_reply_item_zan_failed);
                                        }
                                    });
                                }
                            }
                        });
                        // Rows are only appended; reloadComments clears the layout first so a
                        // reload does not duplicate them.
                        replyListLayout.addView(itemLayout);
                    }
                } else {
                    // A null or empty result hides the whole comment block; a failed request does
                    // the same.
                    commentContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                commentContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void showCms(Cms cms) {
        super.showCms(cms);
        shareTitle = cms.getTitle();
        sharePicUrl = cms.getImages() != null && cms.getImages().size() > 0 ? cms.getImages().get(0) : null;
        bindTitle(articleTitle, cms);
        articleAuthor.setText(cms.getAuthor());
        // When the record asks to hide base numbers, the read count is hidden entirely instead of
        // being shown as a number.
        if (cms.isHideBaseNumber()) {
            articleReadCount.setVisibility(View.GONE);
        } else {
            articleReadCount.setVisibility(View.VISIBLE);
            articleReadCount.setText(String.format(getString(R.string.activity_article_see_count), cms.getClickNumber()));
        }
        // Only the date part of the article's begin time is shown.
        articleCreatedAt.setText(DateFormatUtils.format(cms.getBegin(), "yyyy-MM-dd"));
        shareDesc = cms.getDescribe();
        videoView.setVideoURI(Uri.parse(cms.getContent()));
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                // Returning false reports the error as not handled by this listener, so the player
                // library's own error handling still applies.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the like, favor and comment buttons first; this override adds
        // only the send button.
        super.onClick(v);
        int id = v.getId();
        if (R.id.mcms_send_btn == id) {
            if (cms != null) {
                // The login check comes before the empty-text check, so a logged-out user is sent
                // to login even with an empty input.
                if (UserManager.getInstance().getUserId(context) == null) {
                    LoginNavigator.toLogin(context);
                    return;
                }
                String comment = commentInput.getText().toString();
                if (TextUtils.isEmpty(comment)) {
                    ToastUtils2.showToastText(this, getString(R.string.activity_post_reply_input_comment));
                    return;
                }

                if (!isCommentSending) {
                    isCommentSending = true;
                    CmsService.getInstance().postReply(cmsId, comment, new ResponseHandler.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody result) {
                            // With comment audit on, the new reply is not counted or listed until
                            // it is approved; otherwise the reply count is raised by one and the
                            // top list is reloaded. The dialog closes only on success, so after an
                            // error the typed text remains for a retry.
                            if (cms.isSupportCommentAudit()) {
                                ToastUtils2.showToast(VideoArticleViewActivity.this, R.string.text_comment_wait_audit);
                            } else {
                                ToastUtils2.showToast(VideoArticleViewActivity.this, R.string.cms_reply_post_success);
                                cms.setReplyEnableCount(cms.getReplyEnableCount() + 1);
                                refreshReplyCount();
                                reloadComments();
                            }
                            commentDialog.dismiss();
                            isCommentSending = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            isCommentSending = false;
                            ToastUtils2.showToast(VideoArticleViewActivity.this, R.string.cms_reply_post_failed);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (commentSendArea.getVisibility() == View.VISIBLE) {
            commentSendArea.setVisibility(View.GONE);
            commentShowArea.setVisibility(View.VISIBLE);
        } else if (isFullscreen) {
            zoomInButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    private void reloadComments() {
        // Clears the existing rows before fetching, because loadComments appends to
        // replyListLayout.
        replyListLayout.removeAllViews();
        loadComments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the list and counts as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // For request code 13 the comment list is reloaded and the article is fetched again, and
        // only its like and reply counts are copied into the current cms. A failed fetch is
        // ignored and the old counts stay.
        if (13 == requestCode) {
            reloadComments();
            CmsService.getInstance().getCms(cmsId, new ResponseHandler.ResultCallback<Cms>() {
                @Override
                public void onSuccess(Cms result) {
                    cms.setZanCount(result.getZanCount());
                    cms.setReplyEnableCount(result.getReplyEnableCount());
                    refreshLikeCount();
                    refreshReplyCount();
                }

                @Override
                public void onError(Throwable e) {

                }
            });

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the default handling runs here; the fullscreen layout is changed by the zoom
        // handlers, not by configuration changes.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Toggles the article content, the comment area and the zoomOut button together, so in
     * fullscreen only the zoomIn button remains visible, and the reverse applies when leaving
     * fullscreen.
     */
    private void setArticleViewsVisibility(final int visibility) {
        cmsContent.setVisibility(visibility);
        commentArea.setVisibility(visibility);
        zoomOutButton.setVisibility(visibility);
    }
}
