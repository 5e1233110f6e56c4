/*
 * Stores and reads single values in the private "df_prefs" SharedPreferences file. The typed
 * accessor is chosen from the runtime type of the value or the default, and put commits
 * synchronously before returning.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通用的SharedPreferences存取：按默认值的类型决定存取方式。
 */
public class PrefsHelper {
    /**
     * The only instance, since the constructor is private.
     */
    public static final PrefsHelper INSTANCE = new PrefsHelper();

    private static final String SP_NAME = "df_prefs";

    private PrefsHelper() {
    }

    private SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSP(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as String or Double, is stored as its toString text; a null
            // value is passed through as a null string.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }

    /**
     * The default's type picks the reader, so it must match what put wrote. A key saved as an
     * Integer but read with a String default makes SharedPreferences throw ClassCastException. A
     * null default reads a string and returns null when the key is absent.
     */
    public Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSP(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
