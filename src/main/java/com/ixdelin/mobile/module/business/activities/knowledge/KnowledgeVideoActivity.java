/*
 * Plays a chapter's video and keeps its play position in the local database. onCreate sets the
 * layout, runs init, which here also wires the player, its controls and the zoom buttons, and
 * fetches the chapter from the intent id; showChapter then points the player at the chapter's
 * first audio content URL and installs the prepare and completion listeners. The completed,
 * resumePending and needsSeek flags tie the activity lifecycle to playback: onPause pauses and
 * saves, onResume restarts and makes the next prepare seek to the saved position. The zoom buttons
 * switch between a 180 dp inline player and fullscreen.
 */
package com.ixdelin.mobile.module.business.activities.knowledge;

import com.ixdelin.mobile.module.business.R;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.db.ChapterEntity;
import com.ixdelin.mobile.module.common.models.db.DaoManagerHelper;
import com.ixdelin.mobile.module.common.widget.VideoControls;

import java.util.List;

public class KnowledgeVideoActivity extends ChapterDetailActivity {

    private ProgressBar loadingProgressBar;
    private View zoomOutButton;
    private View zoomInButton;
    private View playbackView;
    private VideoView videoView;
    private View nextButton;
    /**
     * Last size reported by the player, read by zoom out to choose landscape; both stay 0 until
     * the first report.
     */
    private int videoHeight;
    private int videoWidth;

    private VideoControls controls;

    /**
     * Set when playback ends and cleared by each showChapter; while set, a save that would store
     * progress 0 without a pending resume is skipped, so the finished record stays.
     */
    private boolean completed = false;
    /**
     * True when onPause interrupted active playback, telling onResume to restart it.
     */
    private boolean resumePending;
    /**
     * Set by every onResume and cleared only after a seek, so a prepare that follows a resume
     * jumps to the saved position.
     */
    private boolean needsSeek = false;

    private String chapterId;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before init, because init reaches initVideoView,
        // which looks up views in this layout.
        setContentView(R.layout.mbusiness_activity_knowledge_video);
        chapterId = getIntent().getStringExtra("intent_key_chapter_id");
        init();
        fetchChapter(chapterId);
    }

    @Override
    public void initToolbar() {
        // Back closes the activity; the share button is hidden for video chapters.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.share).setVisibility(View.GONE);

    }

    @Override
    public void init() {
        super.init();
        initVideoView();
    }

    @Override
    public void showChapter() {
        super.showChapter();
        // Reset for each chapter so a finished flag from the previous chapter does not change how
        // this one is saved.
        completed = false;
        // Only the first entry of getAudioContents is played. It must exist,
        // otherwise this line throws.
        videoView.setVideoURI(Uri.parse(chapter.getAudioContents().get(0).getUrl()));
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                ToastUtils2.log("onPrepared");
                // Reads every stored record for the chapter and uses the last one; its window
                // index holds the play position passed to seekTo.
                List<ChapterEntity> chapterEntityList = DaoManagerHelper.getManager().queryChapter(chapter.getId());
                if (needsSeek && chapterEntityList != null && chapterEntityList.size() > 0) {
                    videoView.seekTo(chapterEntityList.get(chapterEntityList.size()-1).getWindowIndex());
                    needsSeek = false;
                    ToastUtils2.log("mVideoView-->");
                }
                // The loading spinner hides on every prepare, whether or not a seek happened.
                loadingProgressBar.setVisibility(View.GONE);
            }
        });

        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                ToastUtils2.log("on completion");
                // Finishing stores the chapter as 100 percent with position 0, so a later prepare
                // seeks back to the start.
                ChapterEntity chapterEntity = new ChapterEntity.Builder()
                        .setProductId(productId)
                        .setChapterId(chapter.getId())
                        .setChapterType(3)
                        .setUrl(chapter.getAudioContents().get(0).getUrl())
                        .setWindowIndex(0L)
                        .setProgress(100)
                        .create();
                DaoManagerHelper.getManager().addChapter(chapterEntity);
                videoView.pause();
                // Reloading the same URL after pausing leaves the player ready to replay from the
                // beginning.
                videoView.setVideoURI(Uri.parse(chapter.getAudioContents().get(0).getUrl()));
                completed = true;
            }
        });

        // The next button appears only when a next link with a chapter id exists. A click loads the
        // knot id when it is non-zero, and the chapter id otherwise.
        if (chapter.getNextChapterIds() != null && chapter.getNextChapterIds().getChapterId() != 0) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveProgress(false);
                    if (chapter.getNextChapterIds().getKnotId() == 0) {
                        fetchChapter(String.valueOf(chapter.getNextChapterIds().getChapterId()));
                    } else {
                        fetchChapter(String.valueOf(chapter.getNextChapterIds().getKnotId()));
                    }
                }
            });
        } else {
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fullscreen hides both the inherited scroll area and the zoom out button; zoom in shows them
     * again.
     */
    private void setControlsVisibility(int visibility) {
        scrollArea.setVisibility(visibility);
        zoomOutButton.setVisibility(visibility);
    }

    private void initVideoView() {
        playbackView = findViewById(R.id.mlive_playback_activity);
        videoView = (VideoView) findViewById(R.id.PLVideoTextureView);
        // Custom controls are attached to the player first, because the zoom, next and loading
        // views are looked up inside them.
        controls = new VideoControls(this);
        videoView.setControls(controls);
        zoomOutButton = controls.findViewById(R.id.mlive_playback_zoomOut);
        zoomInButton = controls.findViewById(R.id.mlive_playback_zoomIn);
        zoomInButton = controls.findViewById(R.id.mlive_playback_zoomIn);
        nextButton = controls.findViewById(R.id.exomedia_controls_next_btn);
        loadingProgressBar = (ProgressBar) controls.findViewById(R.id.exomedia_controls_video_loading);
        // Recorded sizes drive the orientation choice made by zoom out.
        videoView.setOnVideoSizedChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, float pixelRatio) {
                ToastUtils2.logInfo("=========setOnVideoSizeChangedListener=====i:" + width + "=====i1" + height);
                videoWidth = width;
                videoHeight = height;
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView == null || chapter == null) {
                    return;
                }
                // Wide or square video, such as 1280x720 or the 0x0 held before any size report,
                // switches to landscape; taller video keeps the current orientation.
                if (videoWidth >= videoHeight) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                setControlsVisibility(View.GONE);
                zoomInButton.setVisibility(View.VISIBLE);
                // The fullscreen flag hides the status bar; on KitKat and later the immersive
                // sticky flags also hide the navigation bar until the user swipes it back.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
                // The player fills its parent in fullscreen.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                playbackView.setLayoutParams(lp);
            }
        });
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only landscape is forced back to portrait; any other requested orientation is
                // left as it is.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                setControlsVisibility(View.VISIBLE);
                zoomInButton.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                // The inline player is full width and 180 dp tall, the height converted to pixels
                // by PriceFormatter.dpToPx.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PriceFormatter.dpToPx(KnowledgeVideoActivity.this, 180));
                playbackView.setLayoutParams(lp);
            }
        });
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts only when onPause interrupted it; a video the user had paused stays
        // paused.
        if (videoView != null && resumePending) {
            videoView.start();
            resumePending = false;
        }
        // Set on every resume, including the first one after onCreate, so the next prepare seeks
        // to the saved position.
        needsSeek = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // resumePending is set only when the player was playing; otherwise it keeps its
            // earlier value.
            if (videoView.isPlaying()) {
                resumePending = true;
                videoView.pause();
            }
            if (chapter != null) {
                // The flag doubles as the pending argument, forcing a save whenever playback was
                // interrupted.
                saveProgress(resumePending);
            }

            ToastUtils2.log("mVideoView.getCurrentPosition()-->" + videoView.getCurrentPosition());
        }
    }

    /**
     * Stores the chapter's play position, when leaving it (pause, or the next button) so it can be
     * resumed.
     */
    private void saveProgress(boolean pending) {
        if (chapter.getAudioContents() != null) {
            // Progress is the current position times 0.1, divided by the chapter duration and
            // truncated; position 30000 with duration 600 gives 3000 / 600 = 5. A zero duration
            // makes the division non-finite, and the int cast turns it into 0 or
            // Integer.MAX_VALUE.
            float pos = videoView.getCurrentPosition() * 0.1f;
            int progress = (int) (pos / chapter.getDuration());
            // The write is skipped only when nothing is pending, the chapter completed and
            // progress is 0, which keeps the 100 percent record from onCompletion after the player
            // was reset to position 0. The stored window index is the position onPrepared later
            // seeks to.
            if (pending || !completed || progress != 0) {
                DaoManagerHelper.getManager().addChapter(new ChapterEntity.Builder()
                        .setChapterId(chapter.getId())
                        .setProductId(productId)
                        .setChapterType(3)
                        .setUrl(chapter.getAudioContents().get(0).getUrl())
                        .setWindowIndex(videoView.getCurrentPosition())
                        .setProgress(progress)
                        .create());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player once the activity is destroyed.
        if (videoView != null)
            videoView.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only defers to the parent; layout and orientation changes for fullscreen are made by the
        // zoom buttons.
        super.onConfigurationChanged(newConfig);
    }

}
