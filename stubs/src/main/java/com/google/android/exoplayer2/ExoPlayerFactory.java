package com.google.android.exoplayer2;

import android.content.Context;

/* Stand-in for ExoPlayer 2 (served by Google's repository, not Maven Central; a player is a renderer: plain stand-in). */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer();
    }
}
