package com.google.android.exoplayer2;

/* Stand-in for ExoPlayer 2 (served by Google's repository, not Maven Central; a player is a renderer: plain stand-in). */
public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
