package com.wellevia.global.bridge;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON through Gson. A Type argument decides the collection the result comes in, for example a
 * LinkedHashMap keeps the keys in the order of the JSON text.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String object2Json(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T json2Object(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T json2Object(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
