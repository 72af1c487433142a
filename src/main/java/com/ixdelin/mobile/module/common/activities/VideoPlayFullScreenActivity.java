/*
 * Plays one video full screen from a path given in the Intent, starting at a position in seconds
 * and returning the current position, also in seconds, when it finishes. initViews wires the
 * player. A size callback records the dimensions and switches to landscape for videos that are not
 * taller than wide. The prepared callback seeks once to the start position, and completion reveals
 * a replay button inside the playback controls. onPause and onResume pause and restart playback
 * through wasPlaying, and the screen is kept on only while the activity is resumed.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.PlaybackControls;

public class VideoPlayFullScreenActivity extends BaseActivity {

    private VideoView videoView;

    /**
     * True until the first onPrepared, so the seek to resumePosition happens once and not after
     * later preparations such as a replay.
     */
    private boolean needsSeek = true;
    private String videoPath;
    private View replayView;

    private PlaybackControls playbackControl;

    //屏幕宽高比
    private int videoWidth;
    private int videoHeight;
    private int rotation;
    private SurfaceView surfaceView;
    /**
     * Start position in seconds from the extra; it is multiplied by 1000 for seekTo, which takes
     * milliseconds, so 75 seeks to 75000.
     */
    private long resumePosition;
    /**
     * Starts true so the first onResume starts playback. After that, onPause sets it only when the
     * video was actually playing.
     */
    private boolean wasPlaying = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_video_play_full_screen);
        videoPath = getIntent().getStringExtra("intent_key_video_path");
        resumePosition = getIntent().getLongExtra("intent_key_video_current", 0);
        initViews();
    }

    private void initViews(){
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView = (VideoView) findViewById(R.id.PLVideoTextureView);
        videoView.setVideoURI(Uri.parse(videoPath));
        // Posted so the VideoView's children exist when this runs. If the first child of its first
        // child is a SurfaceView, it is painted black until the video is prepared.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoView.getChildCount();
                if (surfaceView == null) {
                    View view = ((RelativeLayout) videoView.getChildAt(0)).getChildAt(0);
                    if (view instanceof SurfaceView) {
                        surfaceView = (SurfaceView) view;
                    }
                }
                if (surfaceView != null) {
                    surfaceView.setBackgroundColor(getResources().getColor(R.color.black));
                }
            }
        });
        playbackControl = new PlaybackControls(this);
        videoView.setControls(playbackControl);
        playbackControl.findViewById(R.id.mlive_playback_zoomOut).setVisibility(View.GONE);
        playbackControl.findViewById(R.id.mlive_playback_zoomIn).setVisibility(View.GONE);
        videoView.setOnVideoSizedChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
                ToastUtils2.log("=========setOnVideoSizeChangedListener=====i:" + width + "=====i1" + height);
                videoWidth = width;
                videoHeight = height;
                if (rotation != 0){
                    videoView.setVideoRotation(360 - rotation);
                }
                applyFullScreen();
            }
        });
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // The black background is removed once the video is prepared, so the picture can
                // show.
                if (surfaceView != null) {
                    surfaceView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    surfaceView.setZOrderMediaOverlay(true);
                }
                if (needsSeek) {
                    videoView.seekTo(resumePosition * 1000);
                    needsSeek = false;
                }
            }
        });
        videoView.setOnCompletionListener(new com.devbrackets.android.exomedia.listener.OnCompletionListener() {
            @Override
            public void onCompletion() {
                replayView.setVisibility(View.VISIBLE);
            }
        });
        // Assigned before playback can start in onResume, so the completion listener above finds
        // it set.
        replayView = playbackControl.findViewById(R.id.mlive_playback_replay);
        replayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.restart();
                replayView.setVisibility(View.GONE);
            }
        });
    }


    private void applyFullScreen() {
        if (videoView == null) {
            return;
        }
        // Only a landscape or square video with rotation a multiple of 180 forces landscape:
        // 1920x1080 does, while 720x1280 keeps the current orientation. Full-screen flags are set
        // in both cases, and on KitKat and later sticky immersive mode hides the status and
        // navigation bars.
        if (videoWidth >= videoHeight && rotation % 180 == 0) {
            // 横向视屏可以直接全屏
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (videoView != null && wasPlaying) {
            videoView.start();
            wasPlaying = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (videoView != null && videoView.isPlaying()) {
            wasPlaying = true;
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish() {
        // The position is converted back to seconds for the caller by integer division, so 75400
        // ms gives 75.
        setResult(RESULT_OK, new Intent().putExtra("intent_key_video_current", videoView.getCurrentPosition()/1000));
        super.finish();
    }
}
