/*
 * Gson adapter for double values that reads an empty or "null" string as 0.0 and otherwise parses
 * the element as a double. deserialize and serialize only forward to the typed helpers.
 * ListDeserializer registers this adapter for both Double and double.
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

public class DoubleAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeDouble(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeDouble((Double) src, typeOfSrc, context);
    }

    /**
     * Example: "" or "null" gives 0.0, "2.5" gives 2.5, and "abc" throws JsonSyntaxException. If
     * getAsString itself throws, as it does for an object, the first catch swallows it and
     * getAsDouble decides the outcome.
     */
    public Double deserializeDouble(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            if ("".equals(json.getAsString()) || "null".equals(json.getAsString())) {//定义为double类型,如果后台返回""或者null,则返回0.0
                return 0d;
            }
        } catch (Exception ignore) {
        }
        try {
            return json.getAsDouble();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement serializeDouble(Double src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
