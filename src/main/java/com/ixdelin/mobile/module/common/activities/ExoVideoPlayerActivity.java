/*
 * Plays a video from a URL in an ExoMedia VideoView with custom controls, optionally resuming at a
 * saved position and switching to landscape fullscreen for wide videos. onCreate forces a
 * fullscreen window, keeps the screen on and reads the URL, resume point, rotation and size from
 * intent extras before building the player. The player listeners drive the rest: the size callback
 * decides fullscreen and counter-rotation, the prepared callback performs a one-time seek and
 * removes the loading overlay, and completion shows a replay button. The zoom buttons toggle
 * between enterFullscreen and exitFullscreen, which keep orientation, system UI flags and button
 * visibility in step.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.VideoControls;

/**
 * 直播回放界面
 */
public class ExoVideoPlayerActivity extends AppCompatActivity {
    /**
     * Set by enterFullscreen and exitFullscreen to track the current mode.
     */
    private boolean isFullscreen;
    /**
     * Set in onPause when playback was running at that moment.
     */
    private boolean wasPlaying;
    private int videoHeight;
    private int videoWidth;
    /**
     * Rotation in degrees from the intent, -1 when absent; it drives both counter-rotation and
     * whether landscape is forced.
     */
    private int videoRotation;
    /**
     * Position to seek to once the player is prepared; 0 means start from the beginning and skips
     * the seek.
     */
    private long backPoint;
    private VideoView videoView;
    private SurfaceView surfaceView;
    private VideoControls controls;
    private ImageButton exitButton;
    private RelativeLayout progressLayout;
    private RelativeLayout playbackLayout;
    private View zoomOutButton;
    private View zoomInButton;
    private View replayButton;
    /**
     * Marks that the resume seek has not happened yet; onPrepared clears it after seeking, so any
     * later prepare callback leaves the position alone.
     */
    volatile boolean seekPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mcommon_activity_exo_videoplay);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        backPoint = getIntent().getLongExtra("back_point", 0);
        // Missing extras default to -1 for rotation and 0 for size and resume position.
        videoRotation = getIntent().getIntExtra("video_rotation", -1);
        videoWidth = getIntent().getIntExtra("video_width", 0);
        videoHeight = getIntent().getIntExtra("video_height", 0);
        initViews();
    }

    private void initViews() {
        setupVideoPlayer();
        progressLayout = (RelativeLayout) findViewById(R.id.progress_bar_layout);
        progressLayout.setVisibility(View.VISIBLE);
        exitButton = (ImageButton) findViewById(R.id.mlive_playback_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Set after the player and its listeners are installed; onPrepared only seeks if this is
        // already true when it runs.
        seekPending = true;
    }


    private void setupVideoPlayer() {
        videoView = (VideoView) findViewById(R.id.videoview);
        playbackLayout = (RelativeLayout) findViewById(R.id.mlive_playback_activity);
        // Posting waits until the VideoView has its children, then looks for a SurfaceView as the
        // first child of its first child, a RelativeLayout, and paints it black until onPrepared
        // makes it transparent.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                int childCount = videoView.getChildCount();
                if (surfaceView == null) {
                    RelativeLayout root = (RelativeLayout) videoView.getChildAt(0);
                    View child = root.getChildAt(0);
                    if (child instanceof SurfaceView) {
                        surfaceView = (SurfaceView) child;
                    }
                }
                if (surfaceView != null) {
                    surfaceView.setBackgroundColor(getResources().getColor(R.color.black));
                }
            }
        });

        // The zoom and replay buttons are looked up inside these controls, not in the activity
        // layout.
        controls = new VideoControls(this);
        videoView.setControls(controls);

        zoomOutButton = controls.findViewById(R.id.mlive_playback_zoomOut);
        zoomInButton = controls.findViewById(R.id.mlive_playback_zoomIn);

        videoView.setOnVideoSizedChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
                ToastUtils2.logDebug("=========setOnVideoSizeChangedListener=====i:" + width + "=====i1" + height);
                videoWidth = width;
                videoHeight = height;
                float videoAspectRatio;
                if (videoHeight == 0 || videoWidth == 0) {
                    videoAspectRatio = 1.0F;
                } else {
                    // The ratio is width times the pixel aspect over height: 1920 by 1080 with
                    // square pixels gives about 1.78, which is above 1 and enters fullscreen,
                    // while 720 by 1280 gives 0.56 and leaves the layout unchanged. A zero
                    // dimension falls back to 1, which never triggers fullscreen.
                    videoAspectRatio = (float) videoWidth * pixelWidthHeightRatio / (float) videoHeight;
                }
                ToastUtils2.log("videoWidth-->" + videoWidth + "videoHeight-->" + videoHeight);
                ToastUtils2.log("videoAspectRatio-->" + videoAspectRatio);
                if (videoAspectRatio > 1.0F) {
                    enterFullscreen();
                }
                // Any nonzero rotation is undone by rotating the other way: 90 becomes 270.
                if (videoRotation != 0) {
                    videoView.setVideoRotation(360 - videoRotation);
                }
            }
        });

        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (surfaceView != null) {
                    // Once prepared, the surface turns transparent and is layered as a media
                    // overlay.
                    surfaceView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    surfaceView.setZOrderMediaOverlay(true);
                }
                // resume from the saved position only once
                if (seekPending && backPoint != 0) {
                    videoView.seekTo(backPoint);
                    seekPending = false;
                }
                // The loading overlay is hidden here on success, or in the error listener below on
                // failure.
                progressLayout.setVisibility(View.GONE);
                ToastUtils2.log("onPrepared-->");
            }
        });

        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                replayButton.setVisibility(View.VISIBLE);
            }
        });

        replayButton = controls.findViewById(R.id.mlive_playback_replay);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.restart();
                replayButton.setVisibility(View.GONE);
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterFullscreen();
            }
        });

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitFullscreen();
            }
        });

        videoView.start();
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                progressLayout.setVisibility(View.GONE);
                // Only the loading overlay is hidden; returning false reports the error as not
                // handled.
                return false;
            }
        });
    }

    private void enterFullscreen() {
        if (videoView == null) return;
        // Landscape is only forced for videos at least as wide as tall whose rotation is a
        // multiple of 180: 1280 by 720 at 0 or 180 degrees turns the screen, but at 90 degrees or
        // with the default -1 it does not. The remaining fullscreen changes apply either way.
        if (videoWidth >= videoHeight && videoRotation % 180 == 0) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        setZoomOutVisibility(View.GONE);
        zoomInButton.setVisibility(View.VISIBLE);
        isFullscreen = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive sticky mode hides the status and navigation bars; these flags exist only
            // from KitKat on.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // The playback container is stretched to fill its parent in both directions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playbackLayout.setLayoutParams(params);
    }

    private void exitFullscreen() {
        // Only a landscape request is switched back to portrait; any other requested orientation
        // is left unchanged.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setZoomOutVisibility(View.VISIBLE);
        zoomInButton.setVisibility(View.GONE);
        isFullscreen = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    private void setZoomOutVisibility(int visibility) {
        zoomOutButton.setVisibility(visibility);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused when the activity leaves the foreground, and wasPlaying records that
        // it had been running.
        if (videoView != null && videoView.isPlaying()) {
            wasPlaying = true;
            videoView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // The player is released here, so it must not be used after onDestroy.
            videoView.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish() {
        super.finish();
    }

}
