/*
 * Wraps one MediaPlayer at a time. play releases any previous player, builds a new one and
 * prepares it asynchronously; the prepared, completion and error listeners then set the prepared
 * and playWhenReady flags and report states. Each state report also updates AccountManager's
 * paused flag and, when a listener is set, forwards playWhenReady with the state number. Positions
 * go to the single OnProgressListener on preparation, on seek and on completion, and once a second
 * while progress updates are on, through a main-looper handler. EventBus events start audio and
 * show the float window. onDestroy unregisters, stops the timer, hides the window and releases the
 * player, in that order.
 */
package com.ixdelin.mobile.module.common.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixdelin.mobile.module.common.models.DoStartEvent;
import com.ixdelin.mobile.module.common.models.ShowWindowEvent;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.foreground.AppForegroundManager;
import com.ixdelin.mobile.module.common.utils.knowledge.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Formatter;
import java.util.Locale;

/**
 * Plays the audio of the knowledge chapters in the background, on the platform's MediaPlayer.
 * A {@link DoStartEvent} starts a chapter's audio; a {@link ShowWindowEvent} shows a small float
 * window with the chapter's cover that leads back to the chapter screen. Bound clients get the
 * service through {@link LocalBinder} and follow playback through an {@link OnProgressListener}.
 * Player states are reported with the numbers the screens test (1 idle, 2 buffering, 3 ready,
 * 4 ended).
 */
public class ExoPlayerService extends Service {

    /**
     * Reported through onPlayerStateChanged; notifyState treats only READY and BUFFERING, while
     * play is wanted, as not paused.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    private static final long PROGRESS_INTERVAL_MS = 1000;
    /**
     * Given as a class name string rather than a class reference; setClassName resolves it only
     * when the float window is tapped.
     */
    private static final String MUSIC_ACTIVITY = "com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeMusicActivity";

    /** Follows the playing audio: positions in milliseconds and as "m:ss" text, and states. */
    public interface OnProgressListener {
        void onPositionChanged(long position);

        void onDurationChanged(long duration);

        void onBufferedPositionChanged(long bufferedPosition);

        void onPositionTextChanged(String startTime);

        void onDurationTextChanged(String endTime);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Posts on the main looper, so progress reports run on the main thread, like the EventBus MAIN
     * handlers.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * timeBuilder and timeFormatter are shared, and formatTime resets them on each call, so each
     * returned string must be used before the next call.
     */
    private final StringBuilder timeBuilder = new StringBuilder();
    private final Formatter timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

    private MediaPlayer player;
    private String url;
    private String icon;
    /**
     * True only between onPrepared and the next error or release. Each player query below checks
     * it, because MediaPlayer calls such as getDuration are invalid before preparation.
     */
    private boolean prepared;
    /**
     * Set by play and resume, cleared by pause and errors. onPrepared starts playback only if it
     * is still set, so a pause made during buffering holds.
     */
    private boolean playWhenReady;
    /**
     * Last buffering percent (0 to 100) from the player; reset on release.
     */
    private int bufferedPercent;
    private OnProgressListener progressListener;
    /**
     * Decides whether progressTask posts itself again; clearing it ends the loop after the current
     * run.
     */
    private boolean progressUpdates;

    private WindowManager windowManager;
    private View floatWindow;
    private boolean floatWindowShown;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            if (progressUpdates) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The screens reach the running service through AppForegroundManager.
        AppForegroundManager.getInstance().setService(this);
        // EventBus throws on registering a subscriber twice; this check avoids that.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the intent itself is not
        // read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        progressUpdates = false;
        // Stops the loop before the player is released, so no report runs afterwards.
        handler.removeCallbacks(progressTask);
        hideFloatWindow();
        releasePlayer();
        // Clears the shared reference only if it still points here, so a newer instance that
        // registered itself keeps its place.
        if (AppForegroundManager.getInstance().getService() == this) {
            AppForegroundManager.getInstance().setService(null);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartEvent(DoStartEvent event) {
        icon = event.getIcon();
        // The icon is stored first, so a float window shown later uses this chapter's cover.
        play(event.getUrl());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowWindowEvent(ShowWindowEvent event) {
        showFloatWindow();
    }

    /** Starts the audio at this address from its beginning. */
    public void play(String audioUrl) {
        // The previous player is released before a new one is made, so only one plays at a time
        // and the old listeners stop firing.
        releasePlayer();
        url = audioUrl;
        prepared = false;
        playWhenReady = true;
        player = new MediaPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA).build());
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (progressListener != null) {
                    progressListener.onDurationChanged(getDuration());
                    progressListener.onDurationTextChanged(formatTime(getDuration()));
                }
                // A pause during preparation has cleared playWhenReady, so the audio is prepared
                // but not started; STATE_READY is reported either way.
                if (playWhenReady) mp.start();
                notifyState(STATE_READY);
                reportProgress();
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Percent of the stream buffered; reportProgress turns it into the buffered
                // position.
                bufferedPercent = percent;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                reportProgress();
                notifyState(STATE_ENDED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                prepared = false;
                playWhenReady = false;
                notifyState(STATE_IDLE);
                return true;
            }
        });
        try {
            // A failure here reports IDLE and leaves the new, unprepared player in place until the
            // next play or release.
            player.setDataSource(ImageUrlUtils.normalize(audioUrl));
            // BUFFERING is reported before prepareAsync; READY or IDLE follows from the prepared
            // or error listener.
            notifyState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (Exception e) {
            playWhenReady = false;
            notifyState(STATE_IDLE);
        }
    }

    /** Goes on with the current audio. */
    public void resume() {
        playWhenReady = true;
        // Before preparation only the wish is recorded, and onPrepared then starts playback.
        if (player != null && prepared) {
            player.start();
            notifyState(STATE_READY);
        }
    }

    public void pause() {
        playWhenReady = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        // Reports READY while paused if the player is prepared, otherwise IDLE; notifyState marks
        // playback as paused either way, since playWhenReady is now false.
        notifyState(player != null && prepared ? STATE_READY : STATE_IDLE);
    }

    public void seekTo(long positionMs) {
        if (player != null && prepared) {
            // MediaPlayer takes the position as an int of milliseconds, so values above
            // Integer.MAX_VALUE, about 24.8 days, do not fit.
            player.seekTo((int) positionMs);
            reportProgress();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        if (player == null || !prepared) return 0;
        int duration = player.getDuration();
        // MediaPlayer returns a negative duration when none is known, for example for a live
        // stream; that is reported as 0.
        return duration < 0 ? 0 : duration;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null stops all reports.
     */
    public ExoPlayerService setOnProgressLis(OnProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /** Reports the position to the listener once a second from now on. */
    public void startProgressUpdates() {
        progressUpdates = true;
        // Removing the task first keeps repeated calls from running two loops at once.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void stopProgressUpdates() {
        progressUpdates = false;
        handler.removeCallbacks(progressTask);
    }

    public String formatTime(long timeMs) {
        // Rounds to the nearest second, then splits into minutes and seconds: 125,600 ms gives 126
        // s, printed as 2:06. Minutes do not roll over into hours, so 3,725,000 ms prints 62:05.
        long totalSeconds = (timeMs + 500) / 1000;
        timeBuilder.setLength(0);
        return timeFormatter.format("%d:%02d", totalSeconds / 60, totalSeconds % 60).toString();
    }

    private void reportProgress() {
        if (progressListener == null) return;
        long position = getCurrentPosition();
        progressListener.onPositionChanged(position);
        // Buffered position is the duration scaled by the percent; for example, 200,000 ms at 40
        // percent gives 80,000 ms. Both are 0 before preparation.
        progressListener.onBufferedPositionChanged(getDuration() * bufferedPercent / 100);
        progressListener.onPositionTextChanged(formatTime(position));
    }

    private void notifyState(int state) {
        // Paused unless play is wanted and the state is READY or BUFFERING; ENDED and IDLE always
        // count as paused.
        AccountManager.getInstance().setPaused(!(playWhenReady && (state == STATE_READY || state == STATE_BUFFERING)));
        if (progressListener != null) {
            progressListener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        // Reset so a new source does not report the old stream's buffering.
        bufferedPercent = 0;
    }

    // ---- float window ----

    /** Shows the cover of the playing chapter over other screens; a tap opens the chapter again. */
    public void showFloatWindow() {
        // Does nothing while the window is already shown, so the view is never added twice.
        if (floatWindowShown || windowManager == null) return;
        // The cover view is built once and reused across show and hide; only its image is reloaded
        // on each show.
        if (floatWindow == null) {
            ImageView cover = new ImageView(this);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClassName(getPackageName(), MUSIC_ACTIVITY);
                    intent.putExtra("come_from_service", true);
                    // Starting an activity from a service needs a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            cover.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press closes the window for good; the chapter screen then no
                    // longer brings it back.
                    AccountManager.getInstance().setFloatWindowClosed(true);
                    hideFloatWindow();
                    return true;
                }
            });
            floatWindow = cover;
        }
        ImageLoader2.with(this).load(ImageUrlUtils.getThumbnailUrl(this, icon, 48, 48)).circle().into((ImageView) floatWindow);
        // 56 dp converted to pixels, for example 147 px at density 2.625.
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        // From Android 8, overlay windows must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE is used
        // before that.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // FLAG_NOT_FOCUSABLE above lets key input go to the screen underneath; the window sits in
        // the bottom end corner.
        params.gravity = Gravity.END | Gravity.BOTTOM;
        try {
            windowManager.addView(floatWindow, params);
            floatWindowShown = true;
        } catch (RuntimeException e) {
            // Without the overlay permission the window cannot be shown; playback goes on.
            floatWindowShown = false;
        }
    }

    public void hideFloatWindow() {
        // Removing only a view that was added avoids removeView throwing for a view the window
        // manager does not hold.
        if (floatWindowShown && floatWindow != null && windowManager != null) {
            windowManager.removeView(floatWindow);
        }
        floatWindowShown = false;
    }

    public boolean isFloatWindowHidden() {
        return !floatWindowShown;
    }
}
