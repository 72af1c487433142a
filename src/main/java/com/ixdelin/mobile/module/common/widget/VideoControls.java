package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.ixdelin.mobile.module.common.R;

/**
 * The controls laid over a video: play/pause, next, replay, zoom out (full screen) and zoom in,
 * and a loading spinner. The screens find the buttons by id and wire them; play/pause acts on
 * the VideoView the controls sit in.
 */
public class VideoControls extends FrameLayout {

    public VideoControls(Context context) {
        this(context, null);
    }

    public VideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mcommon_video_controls, this, true);
        final ImageButton playPause = (ImageButton) findViewById(R.id.exomedia_controls_play_pause_btn);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoView videoView = findVideoView();
                if (videoView == null) return;
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPause.setImageResource(R.drawable.ic_live_play);
                } else {
                    videoView.start();
                    playPause.setImageResource(R.drawable.ic_live_suspend);
                }
            }
        });
    }

    private VideoView findVideoView() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof VideoView)) parent = parent.getParent();
        return (VideoView) parent;
    }
}
