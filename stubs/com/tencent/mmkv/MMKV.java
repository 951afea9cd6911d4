// Stand-in for MMKV (com.tencent:mmkv): its native library cannot load on the JVM.
// The same calls, with the values kept in the application's SharedPreferences.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

    private static final MMKV DEFAULT = new MMKV();
    private static SharedPreferences sPreferences;

    public static String initialize(Context context) {
        sPreferences = context.getSharedPreferences("mmkv", Context.MODE_PRIVATE);
        return context.getFilesDir().getPath() + "/mmkv";
    }

    /** One instance; it always works on the preferences of the last {@link #initialize} */
    public static MMKV defaultMMKV() {
        return DEFAULT;
    }

    private SharedPreferences.Editor edit() {
        return sPreferences.edit();
    }

    public String getString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }

    public SharedPreferences.Editor putString(String key, String value) {
        SharedPreferences.Editor editor = edit().putString(key, value);
        editor.apply();
        return editor;
    }

    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = edit().putBoolean(key, value);
        editor.apply();
        return editor;
    }

    public SharedPreferences.Editor putInt(String key, int value) {
        SharedPreferences.Editor editor = edit().putInt(key, value);
        editor.apply();
        return editor;
    }

    /**
     * This stub always returns true, and apply() writes SharedPreferences in the background. In
     * MMKV, encode returns whether the write succeeded.
     */
    public boolean encode(String key, String value) {
        putString(key, value);
        return true;
    }

    public boolean encode(String key, int value) {
        putInt(key, value);
        return true;
    }

    public void removeValueForKey(String key) {
        edit().remove(key).apply();
    }
}
