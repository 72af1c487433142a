/*
 * Plays a video from the intent's "video_url" full screen and returns the current playback
 * position to the caller under "back_point" when it finishes. onCreate reads the start position,
 * rotation and size extras, and may request landscape. setupPlayer then wires the player listeners
 * and starts loading. Prepared starts playback and seeks, info toggles the buffering view and
 * records rotation, size-change fits the view once, and error either reloads or exits. These
 * listeners share backPoint, videoRotation and orientationApplied, while userPaused links the
 * pause button with the lifecycle methods.
 */
package com.ixdelin.mobile.module.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.SeekBarMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

public class VideoPlayerActivity extends BaseActivity {

    private PLVideoTextureView videoView;
    private View progressBar;
    private SeekBarMediaController mediaController;
    private ImageButton exitButton;
    private ImageButton pauseButton;
    /**
     * Start position, compared with getDuration() and passed to seekTo(). It comes from the
     * "back_point" extra (0 when absent) and is replaced by the current position when a
     * recoverable error reloads the stream.
     */
    private long backPoint;
    private int videoHeight;
    private int videoWidth;
    /**
     * Is -1 when the extra is missing, which makes the size listener ignore size changes until the
     * info listener reports a rotation; -1 % 180 is -1 in Java, so the landscape check in onCreate
     * also fails.
     */
    private int videoRotation;
    /**
     * Becomes true once a size change has been handled, so later size reports no longer change the
     * orientation or the layout.
     */
    private boolean orientationApplied = false;
    /**
     * Set only by the pause button, so onResume restarts playback only if the user had not paused
     * it; the pause in onPause leaves it unchanged.
     */
    private boolean userPaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set around setContentView so the player is shown full screen with
        // the screen kept on for the whole session.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mcommon_activity_videoplay);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before setupPlayer, which uses videoView, progressBar and both buttons.
        initViews();

        backPoint = getIntent().getLongExtra("back_point", 0);
        videoRotation = getIntent().getIntExtra("video_rotation", -1);
        videoWidth = getIntent().getIntExtra("video_width", 0);
        videoHeight = getIntent().getIntExtra("video_height", 0);

        // Example: 1920x1080 with rotation 0 requests landscape; with rotation 90 it does not (90
        // % 180 is 90), since the frame will be shown turned upright.
        if (videoWidth > videoHeight && videoRotation % 180 == 0
            && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Runs after the extras are read, because the listeners use backPoint and videoRotation.
        setupPlayer();
    }

    private void initViews() {
        progressBar = findViewById(R.id.progress_bar_layout);
        videoView = (PLVideoTextureView) findViewById(R.id.PLVideoTextureView);
        // The player shows and hides this view while it buffers; the info listener below also sets
        // its visibility.
        videoView.setBufferingIndicator(progressBar);
        pauseButton = (ImageButton) findViewById(R.id.mlive_playback_pause);
        exitButton = (ImageButton) findViewById(R.id.mlive_playback_exit);
    }

    private void setupPlayer() {
        videoView.setDisplayAspectRatio(1);
        mediaController = new SeekBarMediaController((SeekBar) findViewById(R.id.mlive_playback_seekbar), (TextView) findViewById(R.id.mlive_playback_time));
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                ToastUtils2.log("=========onCompletion");
                finish();
            }
        });

        videoView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int m) {
                ToastUtils2.log("=========onPrepared====" + m);
                videoView.start();
                // Seeks only when the position lies strictly between 0 and the duration; otherwise
                // playback starts from the beginning.
                if (backPoint > 0 && backPoint < videoView.getDuration()) {
                    videoView.seekTo(backPoint);
                }
            }
        });

        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                ToastUtils2.log("=========setOnInfoListener=====i:" + what + "=====i1" + extra);
                switch (what) {
                    // buffering started
                    case 701:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    // buffering ended
                    case 702:
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    // video rotation reported in extra
                    case PLOnInfoListener.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                        ToastUtils2.log("=========setOnInfoListener=====i:" + what + "=====i1" + extra);
                        // Stored for the size-change listener, which needs a rotation other than
                        // -1 before it does anything.
                        videoRotation = extra;
                        break;
                    default:
                        break;
                }
            }
        });

        videoView.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int w, int h) {
                ToastUtils2.log("=========setOnVideoSizeChangedListener=====i:" + w + "=====i1" + h);
                if (videoRotation == -1 || orientationApplied) {
                    return;
                }

                if (videoRotation != 0) {
                    // Turns the picture back by the reported angle, e.g. a rotation of 90 gives a
                    // display orientation of 270.
                    videoView.setDisplayOrientation(360 - videoRotation);
                }

                // Returns before orientationApplied is set, so the next size report is handled
                // again, after the orientation request has taken effect.
                if (w > h && videoRotation % 180 == 0 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    return;
                } else {
                    // The view is resized only when the caller passed no dimensions at all.
                    if (videoHeight == 0 && videoWidth == 0) {
                        int width = ((View) videoView.getParent()).getWidth();
                        int height = ((View) videoView.getParent()).getHeight();
                        ToastUtils2.log("=========setOnVideoSizeChangedListener=====width:" + width + "=====height" + height);
                        int newWidth;
                        int newHeight;
                        // fit the video into the parent, swapping sides when rotated by 90/270
                        if (videoRotation % 180 != 0) {
                            if (h * height > w * width) {
                                newWidth = width;
                                newHeight = w * width / h;
                            } else {
                                newHeight = height;
                                newWidth = h * height / w;
                            }
                        } else {
                            // Example for rotation 0, a 1280x720 frame and a 1080x1920 parent:
                            // 1280*1920 > 720*1080, so the width is 1080 and the height is
                            // 720*1080/1280 = 607 after integer truncation.
                            if (w * height > h * width) {
                                newWidth = width;
                                newHeight = h * width / w;
                            } else {
                                newHeight = height;
                                newWidth = w * height / h;
                            }
                        }

                        // Changes the view's existing RelativeLayout params object in place, so
                        // the parent of the player view must be a RelativeLayout.
                        RelativeLayout.LayoutParams videoViewParam = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                        videoViewParam.width = newWidth;
                        videoViewParam.height = newHeight;
                        ToastUtils2.log("=========setOnVideoSizeChangedListener=====newWidth:" + newWidth + "=====newHeight" + newHeight);
                    }
                }
                orientationApplied = true;
            }
        });

        videoView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                ToastUtils2.log("=========setOnErrorListener======i:" + errorCode);
                // Codes -5, -4 and -2 reload the stream, -3 is ignored, and any other code shows a
                // toast and closes the screen.
                switch (errorCode) {
                    // recoverable errors: restart playback at the saved position
                    case -5:
                    case -4:
                    case -2:
                        // Playback is stopped, then the path is set again so onPrepared starts it.
                        // The saved position is reapplied under the same bounds as in onPrepared;
                        // before anything has played, the caller's back_point stays.
                        if (videoView.getCurrentPosition() > 0) {
                            backPoint = videoView.getCurrentPosition();
                        }
                        videoView.stopPlayback();
                        videoView.setVideoPath(getIntent().getStringExtra("video_url"));
                        if (backPoint > 0 && backPoint < videoView.getDuration()) {
                            videoView.seekTo(backPoint);
                        }
                        break;
                    case -3:
                        break;
                    default:
                        ToastUtils2.showToast(VideoPlayerActivity.this, R.string.video_not_support);
                        finish();
                        break;
                }
                return false;
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback and keeps userPaused and the button icon in step with it.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    userPaused = true;
                    pauseButton.setImageResource(R.drawable.ic_live_play);
                } else {
                    videoView.start();
                    userPaused = false;
                    pauseButton.setImageResource(R.drawable.ic_live_suspend);
                }
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoView.setVideoPath(getIntent().getStringExtra("video_url"));
        mediaController.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses the player; the userPaused flag decides whether onResume starts it again.
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!userPaused) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the player before the activity is torn down.
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish() {
        // The result uses the same "back_point" key that onCreate reads, so the caller can pass
        // the position back to resume later; if videoView is null, no result is set.
        if(videoView != null){
            Intent intent = new Intent();
            intent.putExtra("back_point", videoView.getCurrentPosition());
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }
}
