// Stand-in for MMKV (com.tencent.mmkv; served, but native code that cannot load on the JVM): a key-value store kept for the process.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One store per id, kept in memory for the life of the process (MMKV keeps them in a file; nothing
 * here outlives the process). It is its own SharedPreferences and Editor, as MMKV is: each edit
 * is in effect at once and tells the listeners, so apply and commit have nothing left to do.
 */
public class MMKV implements SharedPreferences, SharedPreferences.Editor {

    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static final Map<String, MMKV> STORES = new ConcurrentHashMap<>();
    private static String rootDir;

    private final String mmapID;
    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<OnSharedPreferenceChangeListener> listeners = new CopyOnWriteArrayList<>();

    private MMKV(String mmapID) {
        this.mmapID = mmapID;
    }

    /** Returns the root folder MMKV would keep its files in. */
    public static String initialize(Context context) {
        // Only the path is worked out here. No folder is created and no native library is loaded,
        // unlike MMKV's initialize.
        rootDir = context.getFilesDir().getAbsolutePath() + "/mmkv";
        return rootDir;
    }

    public static MMKV mmkvWithID(String mmapID) {
        return mmkvWithID(mmapID, SINGLE_PROCESS_MODE);
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        // The mode is ignored. There is one in-memory store per id for this process, so
        // MULTI_PROCESS_MODE shares nothing with other processes, unlike MMKV.
        return STORES.computeIfAbsent(mmapID, MMKV::new);
    }

    public String mmapID() {
        return mmapID;
    }

    private Object put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        for (OnSharedPreferenceChangeListener listener : listeners) {
            listener.onSharedPreferenceChanged(this, key);
        }
        return value;
    }

    private <T> T read(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    public boolean encode(String key, int value) { put(key, value); return true; }
    public boolean encode(String key, boolean value) { put(key, value); return true; }
    public boolean encode(String key, long value) { put(key, value); return true; }
    public boolean encode(String key, float value) { put(key, value); return true; }
    public boolean encode(String key, double value) { put(key, value); return true; }
    public boolean encode(String key, String value) { put(key, value); return true; }

    public int decodeInt(String key) { return decodeInt(key, 0); }
    public int decodeInt(String key, int defaultValue) { return read(key, Integer.class, defaultValue); }
    public boolean decodeBool(String key) { return decodeBool(key, false); }
    public boolean decodeBool(String key, boolean defaultValue) { return read(key, Boolean.class, defaultValue); }
    public long decodeLong(String key) { return decodeLong(key, 0L); }
    public long decodeLong(String key, long defaultValue) { return read(key, Long.class, defaultValue); }
    public float decodeFloat(String key) { return decodeFloat(key, 0f); }
    public float decodeFloat(String key, float defaultValue) { return read(key, Float.class, defaultValue); }
    public double decodeDouble(String key) { return decodeDouble(key, 0d); }
    public double decodeDouble(String key, double defaultValue) { return read(key, Double.class, defaultValue); }
    public String decodeString(String key) { return decodeString(key, null); }
    public String decodeString(String key, String defaultValue) { return read(key, String.class, defaultValue); }

    public void removeValueForKey(String key) {
        put(key, null);
    }

    // SharedPreferences

    @Override
    public Map<String, ?> getAll() {
        // This returns a copy of every entry, whereas MMKV's getAll throws
        // UnsupportedOperationException.
        return new HashMap<>(values);
    }

    @Override
    public String getString(String key, String defValue) { return decodeString(key, defValue); }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        Object value = values.get(key);
        return value instanceof Set ? new HashSet<>((Set<String>) value) : defValues;
    }

    @Override
    public int getInt(String key, int defValue) { return decodeInt(key, defValue); }

    @Override
    public long getLong(String key, long defValue) { return decodeLong(key, defValue); }

    @Override
    public float getFloat(String key, float defValue) { return decodeFloat(key, defValue); }

    @Override
    public boolean getBoolean(String key, boolean defValue) { return decodeBool(key, defValue); }

    @Override
    public boolean contains(String key) {
        return values.containsKey(key);
    }

    @Override
    public Editor edit() {
        return this;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    // Editor

    @Override
    public Editor putString(String key, String value) { put(key, value); return this; }

    @Override
    public Editor putStringSet(String key, Set<String> value) {
        put(key, value == null ? null : new HashSet<>(value));
        return this;
    }

    @Override
    public Editor putInt(String key, int value) { put(key, value); return this; }

    @Override
    public Editor putLong(String key, long value) { put(key, value); return this; }

    @Override
    public Editor putFloat(String key, float value) { put(key, value); return this; }

    @Override
    public Editor putBoolean(String key, boolean value) { put(key, value); return this; }

    @Override
    public Editor remove(String key) { put(key, null); return this; }

    @Override
    public Editor clear() {
        for (String key : values.keySet()) {
            put(key, null);
        }
        return this;
    }

    @Override
    public boolean commit() {
        return true;
    }

    @Override
    public void apply() {
    }
}
