package com.brasavo.smarty.sdk.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept across starts of the app, in the private shared preferences of the given name.
 */
public class DataStore {

    private final SharedPreferences preferences;

    public DataStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
