package com.maxleap;

import com.maxleap.exception.MLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public class MLResponse {
    private final int statusCode;
    private final String body;

    MLResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseAsString() {
        return body;
    }

    /** The body parsed as JSONObject, JSONArray or String. */
    @SuppressWarnings("unchecked")
    public <T> T parseResponse(Class<T> type) throws MLException {
        try {
            if (type == JSONObject.class) {
                return (T) new JSONObject(body == null || body.isEmpty() ? "{}" : body);
            }
            if (type == JSONArray.class) {
                return (T) new JSONArray(body == null || body.isEmpty() ? "[]" : body);
            }
            if (type == String.class) {
                return (T) body;
            }
        } catch (JSONException e) {
            throw new MLException(e);
        }
        throw new MLException("Cannot parse a response as " + type.getName());
    }
}
