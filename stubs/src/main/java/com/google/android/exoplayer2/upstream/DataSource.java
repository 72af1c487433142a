package com.google.android.exoplayer2.upstream;

/* Stand-in for ExoPlayer 2 (served by Google's repository, not Maven Central; a player is a renderer: plain stand-in). */
public interface DataSource {
    interface Factory {
    }
}
