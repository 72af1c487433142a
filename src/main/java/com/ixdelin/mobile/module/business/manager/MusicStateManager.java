package com.ixdelin.mobile.module.business.manager;

/**
 * Remembers whether the course audio page is on screen, so that the rest of the app can tell.
 */
public class MusicStateManager {
    private static final MusicStateManager INSTANCE = new MusicStateManager();
    private boolean musicPageVisible;

    public static MusicStateManager getInstance() {
        return INSTANCE;
    }

    public void setMusicPageVisible(boolean musicPageVisible) {
        this.musicPageVisible = musicPageVisible;
    }

    public boolean isMusicPageVisible() {
        return musicPageVisible;
    }
}
