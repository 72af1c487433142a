/*
 * Keeps a seek bar and one or two time labels in step with a player's MediaPlayerControl. After
 * setMediaPlayer, a handler message with what 1 refreshes the bar and labels and reposts itself
 * every second. The chain ends when stopUpdating has been called, or when the player is playing
 * within the last second. The first positive duration is cached and sets the bar's scale: seconds
 * if the video is shorter than 100 seconds, percent otherwise. Dragging the bar pauses the ticks
 * and seeks on release using the same scale.
 */
package com.ixdelin.mobile.module.common.widget;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.util.LogUtils;
import com.pili.pldroid.player.IMediaController;

public class SeekBarMediaController implements IMediaController {
    private TextView positionView;
    private SeekBar seekBar;
    private MediaPlayerControl mediaPlayer;
    private boolean seeking;
    private TextView durationView;
    /**
     * One hundredth of the duration in ms. It stays 0 until a positive duration is seen, and its
     * value picks the seconds or percent scale everywhere.
     */
    private long progressUnit;
    /**
     * Once set it is never cleared, so no later tick reposts itself.
     */
    private boolean stopped;
    private long duration;

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateProgress();
                if (!seeking && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    LogUtils.debug("mPlayer.getCurrentPosition():" + mediaPlayer.getCurrentPosition());
                    LogUtils.debug("mPlayer.mDuration:" + duration);
                    // Example: with a duration of 60000 and a position of 59500, the tick returns
                    // without reposting. Updates restart only after a seek release or a new
                    // setMediaPlayer call.
                    if (mediaPlayer != null && duration > 0 && duration - mediaPlayer.getCurrentPosition() < 1000) {
                        return;
                    }
                }
                if (!stopped) {
                    progressHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    public SeekBarMediaController(SeekBar seekBar, TextView positionView, TextView durationView) {
        this(seekBar, positionView);
        this.durationView = durationView;
    }

    public SeekBarMediaController(SeekBar seekBar, TextView positionView) {
        this.seekBar = seekBar;
        this.positionView = positionView;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dropping pending ticks and setting seeking keeps updateProgress from moving the
                // thumb while the user drags it.
                seeking = true;
                progressHandler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer == null) {
                    seeking = false;
                    return;
                }
                // Example: a 60 s video gives a unit of 600, so progress 30 seeks to 30000 ms. A
                // 300 s video gives 3000, so progress 50 seeks to 150000 ms. While the duration is
                // unknown both values are 0, so the seek goes to 0.
                if (progressUnit > 0 && progressUnit < 1000) {
                    mediaPlayer.seekTo(seekBar.getProgress() * 1000);
                } else {
                    mediaPlayer.seekTo(duration * seekBar.getProgress() / 100);
                }
                // Clearing the queue before reposting keeps a single tick chain running.
                progressHandler.removeMessages(1);
                seeking = false;
                progressHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }

    /**
     * Needs a non-null mediaPlayer. Without a duration view, both times share positionView as
     * "position/duration".
     */
    private void updateDisplay() {
        if (this.durationView != null) {
            positionView.setText(formatTime(mediaPlayer.getCurrentPosition()));
            durationView.setText(formatTime(mediaPlayer.getDuration()));
        } else {
            positionView.setText(formatTime(mediaPlayer.getCurrentPosition()).concat("/").concat(formatTime(mediaPlayer.getDuration())));
        }
        if (progressUnit <= 0 && mediaPlayer.getDuration() > 0) {
            duration = mediaPlayer.getDuration();
            progressUnit = duration / 100;
            // short videos: seek bar counts seconds instead of percent
            if (progressUnit < 1000) {
                // Example: 60000 ms gives a max of 60, one step per second.
                seekBar.setMax((int) duration / 1000);
            }
        }
    }

    /**
     * Example: 3725000 ms gives "1:02:05", and 45000 ms gives "00:45". Hours are not zero-padded,
     * and minutes always show, even when zero.
     */
    private String formatTime(long ms) {

        StringBuilder sb = new StringBuilder();

        String s;
        String m = null;
        String h = null;

        long seconds = ms / 1000;
        long sec = seconds % 60;
        if (sec < 10) {
            s = "0".concat(String.valueOf(sec));
        } else {
            s = String.valueOf(sec);
        }

        long minutes = seconds / 60;
        if (minutes > 0) {
            long min = minutes % 60;
            if (min < 10) {
                m = "0".concat(String.valueOf(min));
            } else {
                m = String.valueOf(min);
            }
        }
        long hours = minutes / 60;
        if (hours > 0) {
            h = String.valueOf(hours);
        }

        if (!TextUtils.isEmpty(h)) {
            sb.append(h).append(":");
        }
        if (!TextUtils.isEmpty(m)) {
            sb.append(m).append(":");
        } else {
            sb.append("00").append(":");
        }
        if (!TextUtils.isEmpty(s)) {
            sb.append(s);
        } else {
            sb.append("00");
        }

        return sb.toString();
    }

    private long updateProgress() {
        if (mediaPlayer == null || seeking)
            return 0;

        long position = mediaPlayer.getCurrentPosition();
        long duration = this.duration;
        // This snaps the thumb to the end during the last second. While the cached duration is
        // still 0, any position snaps to 0, so the bar is left alone for that tick.
        if (duration - position<1000) {
            position = duration;
        }

        if (seekBar != null && progressUnit > 0 && position > 0) {
            if (progressUnit < 1000) {
                seekBar.setProgress((int) (position / 1000));
            } else {
                seekBar.setProgress((int) (position / progressUnit));
            }
        }
        updateDisplay();
        return position;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    /**
     * INVISIBLE hides the views but keeps their layout space.
     */
    @Override
    public void hide() {
        seekBar.setVisibility(View.INVISIBLE);
        if (durationView != null) {
            durationView.setVisibility(View.INVISIBLE);
        }
        positionView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isShowing() {
        // Only the seek bar's visibility is checked.
        return seekBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setAnchorView(View view) {

    }

    @Override
    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // The labels are filled at once, then the first tick is scheduled a second later.
        updateDisplay();
        progressHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void show(int i) {

    }

    @Override
    public void show() {
        seekBar.setVisibility(View.VISIBLE);
        if (durationView != null) {
            durationView.setVisibility(View.VISIBLE);
        }
        positionView.setVisibility(View.VISIBLE);
    }

    /**
     * A tick that is already queued still runs once and refreshes the display, but it does not
     * repost.
     */
    public void stopUpdating() {
        this.stopped = true;
    }
}
