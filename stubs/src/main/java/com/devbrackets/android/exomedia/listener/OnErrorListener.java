package com.devbrackets.android.exomedia.listener;

/* Stand-in for ExoMedia (a video player is a renderer: plain stand-in). Nothing is decoded or drawn; the view keeps the play/pause state and never reports prepared, completion or errors. */
public interface OnErrorListener {
    boolean onError(Exception e);
}
