package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

/* Stand-in for the Qiniu short-video SDK (a video engine: plain stand-in). No transcoder runs on this machine: every transcode ends in onSaveVideoFailed. */
public class PLShortVideoTranscoder {
    public static final int ERROR_UNSUPPORTED = -4;

    private final String srcFilePath;
    private final String dstFilePath;
    private int maxFrameRate;

    public PLShortVideoTranscoder(Context context, String srcFilePath, String dstFilePath) {
        this.srcFilePath = srcFilePath;
        this.dstFilePath = dstFilePath;
    }

    public void setMaxFrameRate(int frameRate) {
        maxFrameRate = frameRate;
    }

    /** No transcoder here: answers at once with onSaveVideoFailed(ERROR_UNSUPPORTED). */
    public boolean transcode(int width, int height, int bitrate, boolean reverse, PLVideoSaveListener listener) {
        if (listener != null) {
            listener.onSaveVideoFailed(ERROR_UNSUPPORTED);
        }
        return false;
    }
}
