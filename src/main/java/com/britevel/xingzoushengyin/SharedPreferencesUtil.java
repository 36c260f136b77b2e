/*
 * Opens one named, app-private preferences file once in the constructor and reads and writes
 * boolean flags in it by key.
 */
package com.britevel.xingzoushengyin;

import android.content.Context;
import android.content.SharedPreferences;

//按名字读写应用的SharedPreferences
public class SharedPreferencesUtil {
    private SharedPreferences preferences;

    public SharedPreferencesUtil(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // A key that was never stored reads as false.
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply() makes the new value visible to later reads in this process at once, but it
        // writes to disk in the background.
        preferences.edit().putBoolean(key, value).apply();
    }
}
