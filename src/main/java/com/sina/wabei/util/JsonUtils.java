/*
 * Converts between JSON text and Java objects with a single shared Gson instance. Parsing methods
 * catch runtime exceptions and return null, and the typed ones also return null for null or empty
 * input, so callers check for null instead of catching.
 */
package com.sina.wabei.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON through Gson. Bad or empty input gives null.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    /** The fields of a JSON object as strings; nested objects and arrays stay JSON text. */
    public static Map<String, String> toMap(String json) {
        try {
            // JSON that isn't an object, such as an array, makes getAsJsonObject throw, which ends
            // in null.
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            HashMap<String, String> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                // {"a":1,"b":{"c":2}} gives a mapped to "1" and b to the text {"c":2}; a JSON null
                // is stored as a null value.
                map.put(entry.getKey(), value.isJsonNull() ? null
                        : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            return map;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> ArrayList<T> fromJsonList(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The parameterized type makes Gson build elements of clazz; a raw ArrayList would be
            // filled with maps instead.
            return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An int from text; empty or bad text gives 0. */
    public static int toInt(String number) {
        try {
            // trim lets " 42 " parse as 42; null input throws inside the try and also gives 0.
            return Integer.parseInt(number.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
