package com.torvevex.networklib.json;

import com.google.gson.Gson;

/**
 * One shared Gson for mapping JSON text to objects and back.
 */
public class JSONFactory {

    private static JSONFactory sInstance;

    private final Gson mGson = new Gson();

    private JSONFactory() {
    }

    public static synchronized JSONFactory getInstance() {
        if (sInstance == null) {
            sInstance = new JSONFactory();
        }
        return sInstance;
    }

    /**
     * @throws com.google.gson.JsonParseException when the text is not JSON of that shape
     */
    public <T> T fromJson(String json, Class<T> classOfT) {
        return mGson.fromJson(json, classOfT);
    }

    public String getJson(Object object) {
        return mGson.toJson(object);
    }
}
