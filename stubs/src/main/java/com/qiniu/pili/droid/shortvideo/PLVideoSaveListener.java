package com.qiniu.pili.droid.shortvideo;

/* Stand-in for the Qiniu short-video SDK (a video engine: plain stand-in). No transcoder runs on this machine: every transcode ends in onSaveVideoFailed. */
public interface PLVideoSaveListener {
    void onSaveVideoSuccess(String destFile);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    void onProgressUpdate(float percentage);
}
