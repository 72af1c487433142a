/*
 * Drives a seek bar and a played-time label from the player control handed to setMediaPlayer. show
 * starts a main-thread runnable that calls update and reposts itself every 500 ms until hide
 * clears the showing flag; release also drops the player, so any later update returns at once. The
 * bar works in thousandths of the duration, both when update draws it and when a user drag is
 * turned into a seek.
 */
package com.ixdelin.mobile.module.feed.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

/**
 * Playback controls of the feed's video page, drawn by the page itself: a seek bar and the played
 * time. While shown, they follow the player twice a second; dragging the bar seeks.
 */
public class VideoMediaController implements IMediaController {

    private static final int UPDATE_INTERVAL = 500;

    private final SeekBar seekBar;
    private final TextView playedTimeView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayerControl player;
    private boolean showing;

    /**
     * Checks the flag after each update, so a hide between runs ends the loop even if a post was
     * pending.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            update();
            if (showing) {
                handler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    public VideoMediaController(SeekBar seekBar, TextView playedTimeView) {
        this.seekBar = seekBar;
        this.playedTimeView = playedTimeView;
        // A 0 to 1000 scale makes progress thousandths of the duration, whatever the clip's
        // length.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek, so the updater's own setProgress calls don't feed back;
                // for example, progress 250 on a 60000 ms clip seeks to 15000 ms.
                if (fromUser && player != null && player.getDuration() > 0) {
                    player.seekTo(player.getDuration() * progress / 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    @Override
    public void show() {
        showing = true;
        // Removing first keeps repeated show calls from starting a second update loop.
        handler.removeCallbacks(updater);
        handler.post(updater);
    }

    @Override
    public void show(int timeout) {
        // The timeout is ignored; the controls stay until hide is called.
        show();
    }

    @Override
    public void hide() {
        showing = false;
        handler.removeCallbacks(updater);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void setEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    @Override
    public void setAnchorView(View view) {
    }

    /**
     * Stops following the player, for good.
     */
    public void release() {
        hide();
        player = null;
    }

    private void update() {
        if (player == null) {
            return;
        }
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        // A duration of zero, not yet known, leaves the bar where it is and avoids dividing by
        // zero.
        if (duration > 0) {
            seekBar.setProgress((int) (position * 1000 / duration));
        }
        // The buffer percentage, 0 to 100, times ten fits the bar's 0 to 1000 scale.
        seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
        playedTimeView.setText(format(position) + "/" + format(duration));
    }

    private static String format(long ms) {
        long seconds = ms / 1000;
        // For example, 125000 ms gives "02:05"; minutes are not wrapped into hours, so 6000000 ms
        // gives "100:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
