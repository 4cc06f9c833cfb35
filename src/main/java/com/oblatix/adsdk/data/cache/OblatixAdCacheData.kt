/*
 * Typed accessor for one cache entry, read and written through the module container held by
 * OblatixAdDataInstance. A key can be scoped per user by appending "_<dataUserName>". Reads check
 * the memory map first; under PERSIST_STORAGE they then decode from MMKV or SharedPreferences
 * according to the declared type and copy hits into memory. Misses return defaultValue. Writes
 * update memory at once and persist through executeTask.
 */
package com.oblatix.adsdk.data.cache

import android.content.SharedPreferences
import com.oblatix.adsdk.app.OblatixAdDataInstance
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.ext.executeTask
import com.tencent.mmkv.MMKV
import java.lang.reflect.Type

/**
 * type selects the codec: the Kotlin primitive classes and String use native store calls, and any
 * other type is stored as Gson JSON text. Int::class.java is the primitive int class, so a Type of
 * java.lang.Integer takes the Gson branch.
 */
class OblatixAdCacheData<T>(
    private val key: String,
    private val cachePolicy: CachePolicy,
    private val userData: Boolean,
    internal val type: Type,
    private val defaultValue: T?
) {
    fun get(): T? = get(null)
    fun set(value: T?) = set(null, value)

    fun get(dataUserName: String?): T? {
        // Example: key "token" with user "u1" becomes "token_u1"; a null or empty user keeps
        // "token".
        val requireKey = if (dataUserName.isNullOrEmpty()) key else "${key}_${dataUserName}"
        val instance = OblatixAdDataInstance

        val memoryCache: MutableMap<String, Any> = instance.cacheData.moduleMemoryCache
        val persistStorage: SharedPreferences? =
            instance.cacheData.getModulePersistStorage(instance.application)

        // A memory hit skips storage entirely; set removes keys instead of storing null, so null
        // here always means a miss.
        var value: T? = memoryCache[requireKey] as? T
        var isToMemoryCache = false

        // MEMORY_CACHE entries are never read from storage, so they last only as long as the
        // process.
        if (persistStorage != null && value == null) {
            if (cachePolicy == CachePolicy.PERSIST_STORAGE) {
                try {
                    // contains is checked first because the primitive decoders return 0 or false
                    // for absent keys, which would turn a miss into a value.
                    if (persistStorage.contains(requireKey)) {
                        isToMemoryCache = true
                        // The runtime type is checked as well, because the container may have
                        // fallen back to SharedPreferences.
                        if (SdkClientManager.isSupportMMKV() && persistStorage is MMKV) {
                            val mmkv = persistStorage
                            value = when (type) {
                                Int::class.java -> mmkv.decodeInt(requireKey) as? T
                                Boolean::class.java -> mmkv.decodeBool(requireKey) as? T
                                Long::class.java -> mmkv.decodeLong(requireKey) as? T
                                Float::class.java -> mmkv.decodeFloat(requireKey) as? T
                                Double::class.java -> mmkv.decodeDouble(requireKey) as? T
                                String::class.java -> mmkv.decodeString(requireKey) as? T
                                else -> mmkv.decodeString(requireKey, null)?.run {
                                    instance.gson.fromJson(this, type)
                                }
                            }
                        } else {
                            // This branch has no Double case, so Double is decoded from Gson JSON
                            // text; set writes Double the same way when MMKV is not in use.
                            value = when (type) {
                                Int::class.java -> persistStorage.getInt(requireKey, 0) as? T
                                Boolean::class.java -> persistStorage.getBoolean(
                                    requireKey,
                                    false
                                ) as? T
                                Long::class.java -> persistStorage.getLong(requireKey, 0L) as? T
                                Float::class.java -> persistStorage.getFloat(requireKey, 0F) as? T
                                String::class.java -> persistStorage.getString(
                                    requireKey,
                                    null
                                ) as? T
                                else -> persistStorage.getString(requireKey, null)
                                    ?.let { instance.gson.fromJson(it, type) }
                            }
                        }
                    }
                } catch (ignore: Exception) {
                    // A decode failure, such as malformed JSON or a key stored with another type,
                    // is only logged, and the call returns defaultValue.
                    ignore.printStackTrace()
                }
            }
        }
        return if (value != null) {
            // Only values loaded from storage are copied into memory; defaultValue is never
            // cached.
            if (isToMemoryCache) {
                memoryCache[requireKey] = value
            }
            value
        } else defaultValue
    }

    fun set(dataUserName: String?, value: T?) {
        val requireKey = if (dataUserName.isNullOrEmpty()) key else "${key}_${dataUserName}"
        val instance = OblatixAdDataInstance

        val memoryCache: MutableMap<String, Any> = instance.cacheData.moduleMemoryCache
        val persistStorage: SharedPreferences? =
            instance.cacheData.getModulePersistStorage(instance.application)

        // Memory is updated synchronously, so a get on this thread sees the new value before the
        // storage task runs.
        if (value == null) memoryCache.remove(requireKey)
        else memoryCache[requireKey] = value

        if (persistStorage != null) {
            if (cachePolicy == CachePolicy.PERSIST_STORAGE) {
                // Persisting runs inside executeTask so the caller isn't blocked; a failure there
                // is only logged, which can leave memory and storage holding different values.
                executeTask {
                    try {
                        // Null deletes the key instead of storing it, so a later cold read returns
                        // defaultValue.
                        if (value == null) {
                            if (SdkClientManager.isSupportMMKV() && persistStorage is MMKV) {
                                persistStorage.removeValueForKey(requireKey)
                            } else {
                                persistStorage.edit().remove(requireKey).apply()
                            }
                        } else {
                            if (SdkClientManager.isSupportMMKV() && persistStorage is MMKV) {
                                when (type) {
                                    // These casts assume the value matches type; a mismatch throws
                                    // ClassCastException, which the catch below logs.
                                    Int::class.java -> persistStorage.encode(requireKey, value as Int)
                                    Boolean::class.java -> persistStorage.encode(requireKey, value as Boolean)
                                    Long::class.java -> persistStorage.encode(requireKey, value as Long)
                                    Float::class.java -> persistStorage.encode(requireKey, value as Float)
                                    Double::class.java -> persistStorage.encode(requireKey, value as Double)
                                    String::class.java -> persistStorage.encode(requireKey, value as String)
                                    else -> persistStorage.encode(requireKey, instance.gson.toJson(value))
                                }
                            } else {
                                persistStorage.edit().apply {
                                    when (type) {
                                        Int::class.java -> putInt(requireKey, value as Int)
                                        Boolean::class.java -> putBoolean(requireKey, value as Boolean)
                                        Long::class.java -> putLong(requireKey, value as Long)
                                        Float::class.java -> putFloat(requireKey, value as Float)
                                        String::class.java -> putString(requireKey, value as String)
                                        else -> putString(requireKey, instance.gson.toJson(value))
                                    }
                                    // Editor.apply() writes the change out
                                    apply()
                                }
                            }
                        }
                    } catch (ignore: Exception) {
                        ignore.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * MEMORY_CACHE keeps values for the process only; PERSIST_STORAGE also mirrors them into the
     * module store when one is available.
     */
    enum class CachePolicy {
        MEMORY_CACHE,
        PERSIST_STORAGE
    }
}
