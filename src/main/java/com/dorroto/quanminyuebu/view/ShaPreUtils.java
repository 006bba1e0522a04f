/*
 * Wraps a private SharedPreferences file, named by the caller, for storing and reading strings.
 */
package com.dorroto.quanminyuebu.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取字符串
 */
public class ShaPreUtils {
    private SharedPreferences sp;

    public ShaPreUtils(Context context, String fileName) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // commit writes before it returns.
        sp.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        // Null when the key is absent.
        return sp.getString(key, null);
    }
}
