/*
 * Keeps every value as a string under its key in one private preferences file, so each reader must
 * know the type it stored.
 */
package com.melnetec.KhClient.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's preferences: strings as they are, other values and lists as JSON text.
 */
public class SharePreferenceUitls {

    private static final String FILE_NAME = "share_data";
    private static final Gson gson = new Gson();

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // A list such as [A, B] is stored as the JSON text ["A","B"].
        String text = value instanceof String ? (String) value : gson.toJson(value);
        // apply updates memory at once and writes the disk in the background, so a get right after
        // already sees the new value.
        preferences(context).edit().putString(key, text).apply();
    }

    /**
     * The stored value in the type of the default, or the default when there is none.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        String text = preferences(context).getString(key, null);
        if (text == null || defaultObject instanceof String) {
            return text == null ? defaultObject : text;
        }
        // The default's runtime class picks the parsed type; for example, a Boolean default with
        // stored "true" gives Boolean.TRUE.
        return gson.fromJson(text, defaultObject.getClass());
    }

    public static List<String> getDataList(Context context, String key) {
        String text = preferences(context).getString(key, null);
        if (text == null) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the element type String. Each call returns a fresh list, so changes
        // reach storage only through setDataList.
        return gson.fromJson(text, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static void setDataList(Context context, String key, List<String> list) {
        put(context, key, list);
    }
}
