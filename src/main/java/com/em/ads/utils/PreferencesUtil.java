/*
 * Wraps the private preferences file named by NAME, fetched anew from GlobalConst.app on every
 * call. putObject picks the typed put for Boolean, Integer and Long and stores anything else as
 * its String.valueOf text, so a null value is saved as the text "null". apply writes to disk
 * asynchronously.
 */
package com.em.ads.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.em.ads.model.consts.GlobalConst;

/**
 * The SDK's stored values. There are none before EmAds.init has set the application: getSp()
 * is then null, puts are dropped and reads give the default.
 */
public class PreferencesUtil {
    private static final String NAME = "em_ads";
    private static final PreferencesUtil INSTANCE = new PreferencesUtil();

    public static PreferencesUtil get() {
        return INSTANCE;
    }

    public SharedPreferences getSp() {
        return GlobalConst.app == null ? null : GlobalConst.app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void putObject(String key, Object value) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Float, Double and other types land here as strings, so they must be read back with
            // getString.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = getSp();
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        SharedPreferences sp = getSp();
        return sp == null ? defValue : sp.getString(key, defValue);
    }
}
