package com.ixdelin.mobile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A test's own HTTP calls to the backend stand-in: puts the documents that the app will be
 * answered with, reads the requests that the app made.
 */
public class Backend {

    static {
        try {
            backend.BackendStandIn.ensureStarted();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the stand-in (once a JVM), before the Application reads EnvConfig. */
    public static void start() {
    }

    private static String call(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:"
                    + System.getProperty("xph.server.port") + path).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's API path, e.g. "apps/status" under EnvConfig.API_URL ("/2.0/"). */
    public static void put(String method, String apiPath, String json) {
        put(method, apiPath, 200, json);
    }

    public static void put(String method, String apiPath, int status, String json) {
        call("PUT", "/_standin/docs/" + method + "/2.0/" + apiPath + "?status=" + status, json);
    }

    /** The recorded requests, as a JSON array of {method, path, query, body}. */
    public static String requests() {
        return call("GET", "/_standin/requests", null);
    }

    public static void reset() {
        call("DELETE", "/_standin", null);
    }
}
