package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;

/* Stand-in for ExoMedia (a video player is a renderer: plain stand-in). Nothing is decoded or drawn; the view keeps the play/pause state and never reports prepared, completion or errors. */
public class VideoView extends RelativeLayout {
    private final RelativeLayout surfaceContainer;
    private View controls;
    private Uri videoUri;
    private boolean playing;
    private long position;
    private int rotation;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // As in the library: the first child is a layout holding the video surface.
        surfaceContainer = new RelativeLayout(context);
        surfaceContainer.addView(new SurfaceView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(surfaceContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        position = 0;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    /** The controls view is shown over the video. */
    public void setControls(View controls) {
        if (this.controls != null) {
            removeView(this.controls);
        }
        this.controls = controls;
        if (controls != null) {
            addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getVideoControls() {
        return controls;
    }

    public void start() {
        playing = videoUri != null;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long milliseconds) {
        position = milliseconds;
    }

    /** Starts again from the beginning; false when there is nothing to play. */
    public boolean restart() {
        if (videoUri == null) {
            return false;
        }
        position = 0;
        playing = true;
        return true;
    }

    public void stopPlayback() {
        playing = false;
    }

    public void release() {
        playing = false;
        videoUri = null;
    }

    public long getCurrentPosition() {
        return position;
    }

    /** Nothing is loaded, so the length is unknown: 0. */
    public long getDuration() {
        return 0;
    }

    public void setVideoRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnVideoSizedChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }
}
