package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The video controls under the name the full-screen player uses: the same as {@link VideoControls}. */
public class PlaybackControls extends VideoControls {

    public PlaybackControls(Context context) {
        super(context);
    }

    public PlaybackControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
