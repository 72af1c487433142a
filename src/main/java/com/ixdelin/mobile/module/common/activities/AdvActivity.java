/*
 * Shows a full-screen advertisement from a media file stored in the app's ad directory.
 * launchIfAvailable starts this screen only when that directory lists at least one file, and
 * showAdv picks video, GIF or still-image display by file extension. The skip label, the
 * five-second timer, playback completion or a playback error end the screen. Tapping the media
 * opens the configured link and sets linkClicked, so onStart closes the activity when the user
 * returns.
 */
package com.ixdelin.mobile.module.common.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.AppConfigManager;
import com.ixdelin.mobile.module.common.utils.FileUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.models.AdvConfig;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AdvActivity extends BaseActivity {
    TextView skipTextView;
    private PLVideoTextureView videoView;
    private AdvConfig advConfig;
    /**
     * Counts down 5000 ms in 1000 ms ticks. The label shows the remaining time truncated to whole
     * seconds, so 3999 ms shows 3, and the end of the countdown closes the ad. onDestroy cancels
     * it so onFinish cannot run after the activity is gone.
     */
    private CountDownTimer skipTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long l) {
            skipTextView.setText(String.format(getString(R.string.adv_skip_time), l / 1000));
        }

        @Override
        public void onFinish() {
            finish();
        }
    };
    /**
     * Set when a media tap opens the link; onStart checks it so that returning from the link
     * closes the ad instead of showing it again.
     */
    private boolean linkClicked = false;

    public static void launchIfAvailable(Activity activity) {
        File dir = FileUtils.getAdvDirectory(activity);
        File[] files;
        // Returns without starting anything when the directory is missing, cannot be listed, or is
        // empty. File type and ad config are checked only later, in showAdv.
        if (dir == null || dir.listFiles() == null || ((files = dir.listFiles()) != null && files.length <= 0)) {
            return;
        }
        activity.startActivity(new Intent(activity, AdvActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-back is turned off, so the ad ends only through the skip label, the timer,
        // playback end, an error or the link.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_adv);
        showAdv();
    }

    private void showAdv() {
        skipTextView = (TextView) findViewById(R.id.tv_time);
        // Shows 5 seconds before the timer's first tick, matching its 5000 ms length.
        skipTextView.setText(String.format(getString(R.string.adv_skip_time), 5L));
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        advConfig = AppConfigManager.getInstance().getAdvConfig(this);
        if(advConfig==null || !advConfig.isEnabled()){
            finish();
        }
        File dir = FileUtils.getAdvDirectory(this);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            // Only the first entry is used. File.listFiles guarantees no ordering, so with several
            // files the one shown is not fixed.
            File file = files[0];
            String fileName = file.getName();
            // Lowercasing makes the extension check case-insensitive: "AD.MP4" becomes "ad.mp4"
            // and plays as a video.
            fileName = fileName.toLowerCase();
            if (fileName.endsWith(".mp4")) {
                playVideo(file.getPath());
            } else if (fileName.endsWith(".gif")) {
                showGif(file.getPath());
            } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png")) {
                showImage(file.getPath());
            } else {
                finish();
            }
            // The timer starts for every media type, so a video longer than five seconds is closed
            // when the countdown ends unless it was skipped earlier.
            skipTimer.start();
        } else {
            finish();
        }
    }

    private void showGif(String path) {
        GifImageView imageView = (GifImageView) findViewById(R.id.image);
        imageView.setVisibility(View.VISIBLE);
        try {
            GifDrawable gifFromFile = new GifDrawable(path);
            imageView.setImageDrawable(gifFromFile);
            gifFromFile.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = advConfig.getLink();
                UrlRouter.openLink(AdvActivity.this, link, null);
                linkClicked = true;
            }
        });
    }

    private void showImage(String path) {
        // Still images reuse the GifImageView that GIFs use; ImageLoader2 loads the file path into
        // it.
        GifImageView imageView = (GifImageView) findViewById(R.id.image);
        imageView.setVisibility(View.VISIBLE);
        ImageLoader2.getInstance().load(path).skipCache(false).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = advConfig.getLink();
                UrlRouter.openLink(AdvActivity.this, link, null);
                linkClicked = true;
            }
        });
    }

    @SuppressLint("WrongViewCast")
    private void playVideo(String path) {
        videoView = (PLVideoTextureView) findViewById(R.id.video);
        videoView.setVisibility(View.VISIBLE);
        videoView.setDisplayAspectRatio(2);
        videoView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                ToastUtils2.log("=========onCompletion");
                finish();
            }
        });
        // Playback begins only after the player reports it is prepared, which follows setVideoPath
        // below.
        videoView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
                ToastUtils2.log("=========onPrepared====" + preparedTime);
                videoView.start();
            }
        });
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                ToastUtils2.log("=========onInfo====" + what + "=====" + extra);
            }
        });
        videoView.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // A video wider than it is tall switches the activity to landscape; a portrait
                // video leaves the orientation unchanged.
                if (width > height) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        });
        videoView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                finish();
                return false;
            }
        });
        videoView.setLooping(false);
        videoView.setVideoPath(path);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch event is consumed, but the link opens only on ACTION_UP, so one tap
                // opens it once instead of on both down and up.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                String link = advConfig.getLink();
                UrlRouter.openLink(AdvActivity.this, link, null);
                linkClicked = true;
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Video playback follows the activity lifecycle: it pauses here and restarts in onResume.
        // videoView stays null for GIF and image ads.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning from the opened link passes through onStart, and the ad is closed instead of
        // resumed.
        if(linkClicked){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // The player is released as the activity is destroyed, before the skip timer is
            // cancelled.
            videoView.stopPlayback();
        }
        skipTimer.cancel();
    }
}
