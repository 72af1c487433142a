/*
 * Receives the start, percent progress, saved path or failure of one download.
 */
package com.ixdelin.mobile.module.common.update;

public interface DownloadCallback {
    void onDownloadSuccess(String path);

    void onDownloadError();

    void onProgress(int progress);

    void onDownloadStart();
}
