/*
 * Stores and reads single preference values in a private SharedPreferences file. The typed put or
 * get method is chosen from the runtime type of the value or the default. The overloads without a
 * file name use preference_file, and the others take the file name as a parameter. Only Integer,
 * Long, Float, Boolean and String are accepted; any other type throws IllegalArgumentException.
 */
package com.zalnetec.yili.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference保存偏好
 */
public class SharedPreferenceUtil {

    public static final String spFileName = "preference_file";

    /**
     * 使用默认souce file
     *
     * @param application
     * @param key
     * @param vaule
     */
    public static void savePreference(Context application, String key, Object vaule) {
        savePreference(application, spFileName, key, vaule);

    }

    /**
     * 选择souce file
     *
     * @param application
     * @param sourceFileName
     * @param key
     * @param vaule
     */
    public static void savePreference(Context application, String sourceFileName, String key, Object vaule) {

        SharedPreferences preferences = application.getSharedPreferences(sourceFileName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        // The boxed type picks the put method, so 5 is stored as an int and 5L as a long. A null
        // value or any other type throws before apply is reached, so nothing is written.
        if (vaule instanceof Integer) {
            editor.putInt(key, (int) vaule);
        } else if (vaule instanceof Long) {
            editor.putLong(key, (long) vaule);
        } else if (vaule instanceof Float) {
            editor.putFloat(key, (float) vaule);
        } else if (vaule instanceof Boolean) {
            editor.putBoolean(key, (boolean) vaule);
        } else if (vaule instanceof String) {
            editor.putString(key, String.valueOf(vaule));
        } else {
            throw new IllegalArgumentException("不能存储这种类型");
        }

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();

    }

    public static Object getPreference(Context context, String key, Object defaultValue) {
        return getPreference(context, spFileName, key, defaultValue);
    }

    public static Object getPreference(Context context, String sourceFileName, String key, Object defaultValue) {

        SharedPreferences preferences = context.getSharedPreferences(sourceFileName, Context.MODE_PRIVATE);

        Object value;

        // The default value's boxed type chooses the getter, so it must match the type the key was
        // saved with; SharedPreferences throws ClassCastException when a key holds another type.
        // Callers cast the returned Object.
        if (defaultValue instanceof Integer) {
            value = preferences.getInt(key, (int) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = preferences.getLong(key, (long) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = preferences.getFloat(key, (float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            value = preferences.getBoolean(key, (boolean) defaultValue);
        } else if (defaultValue instanceof String) {
            value = preferences.getString(key, String.valueOf(defaultValue));
        } else {
            throw new IllegalArgumentException("不能得到这种类型");
        }
        return value;
    }

}
