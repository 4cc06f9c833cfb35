/*
 * Holds the ad module's shared state: the Application, a lazily built Gson and cache container,
 * and the privacy config. It also keeps the app info, which is read from the stored variable when
 * the object loads and falls back to an empty ApplicationInfo. OblatixAdSdk.init calls init, which
 * stores the application and privacy config first and then starts the OAID and ad-mark clients.
 */
package com.oblatix.adsdk.app

import android.app.Application
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.data.cache.CacheContainer
import com.oblatix.adsdk.data.cache.OblatixAdVariable
import com.oblatix.adsdk.ext.executeTask
import com.google.gson.Gson

/**
 * 数据实例封装类
 * 管理共享的数据实例，单例
 */
object OblatixAdDataInstance {
    /** 应用程序上下文 */
    var application: Application? = null

    /** 模块名称 */
    const val MODULE_NAME = "ad_sdk"

    /** Gson实例，懒加载初始化 */
    val gson: Gson by lazy { Gson() }

    /** 缓存数据容器，懒加载初始化 */
    val cacheData: CacheContainer by lazy { CacheContainer(MODULE_NAME) }

    /** 应用程序信息 */
    var applicationInfo: ApplicationInfo =
        OblatixAdVariable.APPLICATION_INFO.get() as ApplicationInfo? ?: ApplicationInfo()

    /** 隐私配置 */
    var privacyConfig: OblatixPrivacyConfig = object : OblatixPrivacyConfig {}

    /**
     * 初始化数据实例
     * @param application 应用程序上下文
     * @param privacyConfig 隐私配置
     */
    fun init(application: Application, privacyConfig: OblatixPrivacyConfig) {
        this.application = application
        this.privacyConfig = privacyConfig
        // Both fields are assigned before this call, so anything the client setup reads from this
        // object already sees the new application and privacy config.
        SdkClientManager.initOaidSDK()
        SdkClientManager.initAdMark()
        executeTask { } // 执行初始化任务
    }
}
