package com.maxleap;

import com.maxleap.exception.MLException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public class MLClient {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    public static MLClient newClient() {
        return new MLClient();
    }

    /** Sends the request over HTTP and waits for the answer (call it off the main thread). */
    public MLResponse execute(MLRequest request) throws MLException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setRequestMethod(METHODS[request.method]);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            for (Map.Entry<String, String> e : request.headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            if (request.body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.body.contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.body.bytes);
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = "";
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = stream.read(chunk)) > 0) buffer.write(chunk, 0, n);
                    body = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                }
            }
            return new MLResponse(status, body);
        } catch (IOException e) {
            throw new MLException(e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
