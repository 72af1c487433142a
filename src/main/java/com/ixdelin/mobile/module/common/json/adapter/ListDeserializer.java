/*
 * Deserializes a JSON array into the requested list type with its own Gson, whose Integer, Double
 * and Long adapters turn empty or "null" strings into zero. Input that is not an array, including
 * JSON null, yields null instead of an error.
 */
package com.ixdelin.mobile.module.common.json.adapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

public class ListDeserializer implements JsonDeserializer {

    private Gson gson;

    public ListDeserializer() {
        // A separate Gson is needed so that fromJson does not call this deserializer again.
        // Because it registers only the number adapters, nested lists inside elements get Gson's
        // default handling, not the array check.
        gson = new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerAdapter())
                .registerTypeAdapter(int.class, new IntegerAdapter())
                .registerTypeAdapter(Double.class, new DoubleAdapter())
                .registerTypeAdapter(double.class, new DoubleAdapter())
                .registerTypeAdapter(Long.class, new LongAdapter())
                .registerTypeAdapter(long.class, new LongAdapter())
                .create();
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseList(json, typeOfT, context);
    }

    /**
     * The context argument is unused; element parsing goes entirely through the private Gson.
     */
    public List parseList(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonArray()) {
            return gson.fromJson(json, typeOfT);
        }
        return null;
    }
}
