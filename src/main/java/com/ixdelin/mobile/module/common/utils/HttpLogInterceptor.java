/*
 * Writes each OkHttp call to the Android debug log under the "HttpLog" tag, with the level read
 * once per call. intercept logs the request line; from HEADERS up it also logs the headers and
 * content type, and at BODY the text body. It then forwards the call and times it. Last it logs
 * the status and elapsed milliseconds, then the response headers and body in the same way. The
 * response body is buffered and read from a clone, so the caller still gets the whole body.
 */
package com.ixdelin.mobile.module.common.utils;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * OkHttp interceptor that logs each call: at BASIC the request line and the response status and
 * time, at HEADERS also the headers, at BODY also the text bodies. NONE logs nothing.
 */
public class HttpLogInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private static final String TAG = "HttpLog";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Volatile so a setLevel on one thread is seen by calls running on OkHttp's threads; setLevel
     * turns null into NONE, so this is never null.
     */
    private volatile Level level = Level.NONE;

    public HttpLogInterceptor setLevel(Level level) {
        this.level = level == null ? Level.NONE : level;
        return this;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Copied to a local so one call keeps one level throughout, even if setLevel runs while
        // the call is in flight.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean logHeaders = level == Level.HEADERS || level == Level.BODY;
        boolean logBody = level == Level.BODY;

        RequestBody requestBody = request.body();
        StringBuilder out = new StringBuilder();
        out.append("--> ").append(request.method()).append(' ').append(request.url());
        // The byte count goes on the request line only at BASIC; contentLength is -1 when the
        // body's size is unknown.
        if (requestBody != null && !logHeaders) {
            out.append(" (").append(requestBody.contentLength()).append("-byte body)");
        }
        log(out.toString());
        if (logHeaders) {
            logHeaders(request.headers());
            // Content-Type is logged on its own because it comes from the body, not from
            // request.headers().
            if (requestBody != null && requestBody.contentType() != null) {
                log("Content-Type: " + requestBody.contentType());
            }
            // The body is written into a scratch buffer only for logging; a missing content type
            // counts as text, so it is printed too.
            if (logBody && requestBody != null && isText(requestBody.contentType())) {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                log(buffer.readString(charset(requestBody.contentType())));
            }
            log("--> END " + request.method());
        }

        // The clock starts after the request is logged, so tookMs covers only chain.proceed.
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // The failure is logged and the same exception rethrown, so callers see no difference.
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);

        ResponseBody responseBody = response.body();
        // An empty reason phrase is left out, so no stray space appears; the url is that of the
        // request which produced this response.
        log("<-- " + response.code() + (response.message().isEmpty() ? "" : " " + response.message())
                + ' ' + response.request().url() + " (" + tookMs + "ms)");
        if (logHeaders) {
            logHeaders(response.headers());
            if (logBody && responseBody != null && isText(responseBody.contentType())) {
                BufferedSource source = responseBody.source();
                // Pulls the whole body into the source's buffer; reading a clone at the next step
                // leaves that buffer unread for the caller.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();
                // A length of 0 skips printing an empty body; an unknown length (-1) still prints
                // what was buffered.
                if (responseBody.contentLength() != 0) {
                    log(buffer.clone().readString(charset(responseBody.contentType())));
                }
                log("<-- END HTTP (" + buffer.size() + "-byte body)");
            } else {
                log("<-- END HTTP");
            }
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            log(headers.name(i) + ": " + headers.value(i));
        }
    }

    private static boolean isText(MediaType type) {
        // No content type counts as text, so untyped bodies are logged.
        if (type == null) return true;
        String subtype = type.subtype() == null ? "" : type.subtype().toLowerCase();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded") || subtype.contains("html");
    }

    private static Charset charset(MediaType type) {
        // Uses the charset parameter of the media type, or UTF-8 when the type is null or names no
        // charset.
        Charset charset = type == null ? null : type.charset(UTF8);
        return charset == null ? UTF8 : charset;
    }

    private static void log(String message) {
        Log.d(TAG, message);
    }
}
