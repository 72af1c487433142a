package com.ixdelin.mobile.module.common.utils;

import okhttp3.Request;

/**
 * Writes each request the app sends (method and URL) to the debug log. The network setup uses it
 * only in test environments and debug builds.
 */
public class RequestRecorder {

    public void record(Request request) {
        if (request == null) return;
        ToastUtils2.log("request " + request.method() + " " + request.url());
    }
}
