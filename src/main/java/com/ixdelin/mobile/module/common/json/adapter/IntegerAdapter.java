/*
 * Gson adapter for int values that turns an empty or "null" string into 0 and otherwise parses the
 * element as an int. The interface methods only forward to the typed helpers, and ListDeserializer
 * registers this adapter for both Integer and int.
 */
package com.ixdelin.mobile.module.common.json.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class IntegerAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeInteger(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The cast throws ClassCastException if the adapter is registered for a type whose values
        // are not Integer.
        return serializeInteger((Integer) src, typeOfSrc, context);
    }

    /**
     * Example: "" or "null" gives 0, "12" gives 12, and "abc" throws JsonSyntaxException. Any
     * exception from getAsString, such as for an object, is ignored so that getAsInt makes the
     * final decision.
     */
    public Integer deserializeInteger(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            if ("".equals(json.getAsString()) || "null".equals(json.getAsString())) {//定义为int类型,如果后台返回""或者null,则返回0
                return 0;
            }
        } catch (Exception ignore) {
        }
        try {
            return json.getAsInt();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement serializeInteger(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
