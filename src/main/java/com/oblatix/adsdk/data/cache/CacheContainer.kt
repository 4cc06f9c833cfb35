/*
 * Holds one module's two cache layers: a concurrent in-memory map created on first access, and a
 * persistent key-value store opened on first request. The store prefers MMKV and falls back to
 * private SharedPreferences, both under "<moduleName>_module".
 */
package com.oblatix.adsdk.data.cache

import android.content.Context
import android.content.SharedPreferences
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.tencent.mmkv.MMKV
import java.util.concurrent.ConcurrentHashMap

class CacheContainer(private val moduleName: String) {

    val moduleMemoryCache: MutableMap<String, Any> by lazy {
        ConcurrentHashMap<String, Any>()
    }

    private var modulePersistStorage: SharedPreferences? = null

    fun getModulePersistStorage(context: Context?): SharedPreferences? {
        if (modulePersistStorage == null) {
            if (SdkClientManager.isSupportMMKV()) {
                try {
                    modulePersistStorage = MMKV.mmkvWithID(moduleName + "_module")
                } catch (ignore: Throwable) {
                    ignore.printStackTrace()
                }
            }
            // Also reached when opening MMKV threw; with a null context nothing is stored here, so
            // a later call that passes a context tries again.
            if (modulePersistStorage == null && context != null) {
                modulePersistStorage =
                    context.getSharedPreferences(moduleName + "_module", Context.MODE_PRIVATE)
            }
        }
        return modulePersistStorage
    }

}
