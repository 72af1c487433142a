package com.pili.pldroid.player;

/* Stand-in for the PLDroid player (a video player is a renderer: plain stand-in). Nothing is decoded or drawn; the view keeps the play/pause state and settings, and never reports prepared, info or errors. */
public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
