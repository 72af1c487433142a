package com.maxleap.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public class JSONBuilder {
    private final JSONObject json = new JSONObject();

    /** A builder holding the map's entries (none for a null map). */
    public static JSONBuilder wrap(Map<String, ?> map) {
        JSONBuilder builder = new JSONBuilder();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                builder.putAlways(e.getKey(), e.getValue());
            }
        }
        return builder;
    }

    public JSONBuilder putAlways(String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JSONBuilder putIfNotNull(String key, Object value) {
        return value == null ? this : putAlways(key, value);
    }

    /** Puts the value unless it is null or empty (an empty text, JSON object, array or collection). */
    public JSONBuilder putIfNotEmpty(String key, Object value) {
        if (value == null
                || (value instanceof CharSequence && ((CharSequence) value).length() == 0)
                || (value instanceof JSONObject && ((JSONObject) value).length() == 0)
                || (value instanceof JSONArray && ((JSONArray) value).length() == 0)
                || (value instanceof Collection && ((Collection<?>) value).isEmpty())) {
            return this;
        }
        return putAlways(key, value);
    }

    public JSONObject build() {
        return json;
    }
}
