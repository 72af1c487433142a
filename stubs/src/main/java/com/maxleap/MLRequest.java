package com.maxleap;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public class MLRequest {
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;

    final String url;
    final int method;
    final Body body;
    final Map<String, String> headers;

    private MLRequest(Builder b) {
        url = b.url;
        method = b.method;
        body = b.body;
        headers = b.headers;
    }

    public String getUrl() {
        return url;
    }

    /** GET, POST, PUT or DELETE as 0..3. */
    public int getMethod() {
        return method;
    }

    /** A request body with its content type. */
    public static class Body {
        final byte[] bytes;
        final String contentType;

        private Body(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }

        public static Body from(JSONObject json) {
            return new Body(json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    public static class Builder {
        private String url;
        private int method = GET;
        private Body body;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(int method) {
            this.method = method;
            return this;
        }

        public Builder body(Body body) {
            this.body = body;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    if (e.getValue() != null) this.headers.put(e.getKey(), e.getValue());
                }
            }
            return this;
        }

        public MLRequest build() {
            return new MLRequest(this);
        }
    }
}
