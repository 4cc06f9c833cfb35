/*
 * Builds and caches one Retrofit for the SDK's API. Every instance shares one lazily built
 * OkHttpClient with 10 s connect, read and write timeouts, and the SDK's Gson serves both the
 * OblatixCall adapter and body conversion. create and clearCache are synchronized, so a reset
 * cannot interleave with a build.
 */
package com.oblatix.adsdk.http.core

import com.google.gson.Gson
import com.oblatix.adsdk.app.OblatixAdDataInstance
import com.oblatix.adsdk.data.cache.OblatixAdVariable
import com.oblatix.adsdk.http.core.adapter.OblatixCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit 实例：以当前环境的接口地址（OblatixAdVariable.apiBaseUrl）创建，缓存到 clearCache
 */
object RetrofitFactory {

    private const val TIMEOUT_SECONDS = 10L

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    @Volatile
    private var retrofit: Retrofit? = null

    @Synchronized
    fun create(): Retrofit {
        // The cached instance is returned as it is, even if apiBaseUrl has changed since; only
        // clearCache makes the next call read the address again.
        retrofit?.let { return it }
        val gson: Gson = OblatixAdDataInstance.gson
        return Retrofit.Builder()
            .baseUrl(OblatixAdVariable.apiBaseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(OblatixCallAdapterFactory(gson))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .also { retrofit = it }
    }

    /**
     * 环境或域名变化后调用，下次 create 按新地址创建
     */
    @Synchronized
    fun clearCache() {
        retrofit = null
    }
}
