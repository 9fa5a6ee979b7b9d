// Stand-in for Tencent's MMKV key-value store: a small working replacement backed by the app's
// private SharedPreferences file "mmkv_default", written at once so every MMKV sees each value.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context context;

    private MMKV() {
    }

    public static void initialize(Context context) {
        MMKV.context = context;
    }

    public static MMKV defaultMMKV() {
        if (context == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        return new MMKV();
    }

    // Looked up on each call, so every MMKV reads the file of the context last initialized.
    private SharedPreferences prefs() {
        return context.getSharedPreferences("mmkv_default", Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** Doubles are kept as their raw long bits; a missing key reads as 0.0. */
    public double decodeDouble(String key) {
        return Double.longBitsToDouble(prefs().getLong(key, 0L));
    }

    public void encode(String key, double value) {
        prefs().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }
}
