package com.pili.pldroid.player;

import android.view.View;

/* Stand-in for the PLDroid player (a video player is a renderer: plain stand-in). Nothing is decoded or drawn; the view keeps the play/pause state and settings, and never reports prepared, info or errors. */
public interface IMediaController {
    void setMediaPlayer(MediaPlayerControl player);

    void show();

    void show(int timeout);

    void hide();

    boolean isShowing();

    void setEnabled(boolean enabled);

    void setAnchorView(View view);

    interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();
    }
}
