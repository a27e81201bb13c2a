/*
 * Stores and reads boolean flags under caller-given keys in the app's default SharedPreferences.
 */
package com.ralnotro.hub.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
    public static SharedPreferences getSharedPreference(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setVideoStar(Context context, String key, boolean value){
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putBoolean(key, value);
        // apply writes to disk asynchronously, while the in-memory value can be read at once.
        editor.apply();
    }

    public static Boolean getVideoStar(Context context, String key){
        // Unset keys read as false.
        return getSharedPreference(context).getBoolean(key, false);
    }
}
