/*
 * Serves as the SDK entry point: init checks the config, then in a fixed order applies logging,
 * MMKV, the RxJava error handler, the environment flags, device and media info, the endpoints and
 * the dependent managers. It sets the initialized flag only when no Exception escapes. The isIntl
 * and isTest setters save the flag and rebuild the endpoints only after init has succeeded. The
 * remaining methods pass straight through to the config, lifecycle and builder classes.
 */
package com.oblatix.adsdk.app

import android.app.Application
import android.view.ViewGroup
import androidx.annotation.Keep
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.biz.manager.OblatixAdConfigManager
import com.oblatix.adsdk.biz.manager.SdkBiddingManager
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.constant.Config
import com.oblatix.adsdk.data.cache.OblatixAdVariable
import com.oblatix.adsdk.data.model.AdSdkConfigInfo
import com.oblatix.adsdk.data.model.LocalInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.http.core.RetrofitFactory
import com.oblatix.adsdk.lifecycle.ActivityLifeCycle
import com.oblatix.adsdk.lifecycle.AdLifeCycleManager
import com.oblatix.adsdk.res.OblatixAdResourceLoader
import com.oblatix.adsdk.util.AdSdkManager
import com.oblatix.ezvizlog.OblatixLog
import com.tencent.mmkv.MMKV
import io.reactivex.plugins.RxJavaPlugins

/**
 * 广告SDK主类
 */
@Keep
object OblatixAdSdk {
    private const val TAG = "OblatixAdSdk" // TAG，用于日志记录

    /**
     * 是否初始化成功
     */
    @Volatile
    private var initialized = false

    /**
     * 隐私配置
     */
    private var privacyConfig: OblatixPrivacyConfig = object : OblatixPrivacyConfig {}
    /**
     * 开屏广告配置
     */
    var splashAdLoadConfig: SplashAdLoadConfig = SplashAdLoadConfig(0, 0, 0, null)

    /**
     * RxJava全局异常处理，打印异常堆栈
     */
    private fun onInitError(e: Throwable) {
        // Installed as the global RxJava error handler in init, so errors RxJava cannot deliver
        // are printed instead of reaching the thread's uncaught-exception handler.
        e.printStackTrace()
    }

    /**
     * Rebuilds the endpoint state from the current flags and saves the domain. It points the log
     * server at the statistics path, uploads every 3000 ms in test and every 60000 ms otherwise,
     * and clears the cached Retrofit objects so they are built again.
     */
    private fun updateUrl() {
        OblatixAdVariable.API_DOMAIN.set(OblatixAdVariable.apiDomain)
        OblatixLog.setLogServer(OblatixAdVariable.apiBaseUrl + "ad/statistics")
        OblatixLog.setTimerInterval(if (Config.isTest) 3000L else 60000L)
        RetrofitFactory.clearCache()
    }

    /**
     * 关闭广告
     * @param container ViewGroup广告容器
     */
    fun closeAd(container: ViewGroup) {
        // Does nothing when no ad manager is registered for this container.
        AdLifeCycleManager.getAdManager(container)?.closeAd()
    }

    /**
     * 创建广告SDK配置
     * @param mediaId 媒体ID
     * @return OblatixAdSdkConfig 广告SDK配置对象
     */
    fun createOblatixAdConfig(mediaId: String): OblatixAdSdkConfig {
        // Uses the config from the last setPrivacyConfig call, or the default empty implementation
        // if that was never called.
        return OblatixAdSdkConfig.Builder()
            .setMediaId(mediaId)
            .setPrivacyConfig(privacyConfig)
            .build()
    }

    /**
     * 设置隐私配置
     * @param privacyConfig 隐私配置
     */
    fun setPrivacyConfig(privacyConfig: OblatixPrivacyConfig) {
        this.privacyConfig = privacyConfig
    }

    /**
     * 初始化广告SDK
     * @param application Application Application实例
     * @param param OblatixAdSdkConfig 广告SDK配置对象
     * @return Boolean 是否初始化成功
     */
    fun init(application: Application, param: OblatixAdSdkConfig): Boolean {
        // After a success, later calls return true without running any step again, even when given
        // a different config.
        if (initialized) {
            adLog("$TAG, 已初始化")
            return true
        } else if (param.mediaId.isEmpty()) {
            adLog("$TAG, 初始化失败，媒体ID为空")
            return false
        }
        adLog("$TAG, 初始化开始")
        try {
            // This can only turn logging on; once LOGGING is true, param.debug cannot turn it off.
            if (!Config.LOGGING) Config.LOGGING = param.debug
            if (SdkClientManager.isSupportMMKV()) {
                try {
                    // A failure here is printed and swallowed, so init carries on without MMKV.
                    MMKV.initialize(application)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
            RxJavaPlugins.setErrorHandler { e -> onInitError(e) }
            // 海外环境，-1 表示沿用已保存的设置
            if (!Config.isIntl) {
                // This runs only while intl is false. A value of -1 reads the saved flag, or false
                // if none is saved; 1 gives true and any other value gives false, so 0 gives
                // false, which is then saved.
                if (param.isIntl == -1) {
                    Config.isIntl =
                        OblatixAdVariable.AD_INTL_ENV_ENABLE.get() as Boolean? ?: false
                } else {
                    Config.isIntl = param.isIntl == 1
                }
                OblatixAdVariable.AD_INTL_ENV_ENABLE.set(Config.isIntl)
            }
            // 测试环境，-1 表示沿用已保存的设置
            if (!Config.isTest) {
                // This follows the same rules as intl, so a flag already set to true before init
                // stays true and is not saved again.
                if (param.isTest == -1) {
                    Config.isTest =
                        OblatixAdVariable.AD_TEST_ENV_ENABLE.get() as Boolean? ?: false
                } else {
                    Config.isTest = param.isTest == 1
                }
                OblatixAdVariable.AD_TEST_ENV_ENABLE.set(Config.isTest)
            }
            // 基础信息
            LocalInfo.init(application)
            LocalInfo.getInstance().apply {
                initData()
                setUserID(param.userId)
                setSessionId(param.sessionId)
                setAreaID(param.areaId)
            }
            // 保存媒体ID等配置
            OblatixAdVariable.apply {
                MEDIA_ID.set(param.mediaId)// 媒体ID
                // OAID检测证书
                if (param.oaidCert.isNotEmpty()) {
                    OAID_CERT.set(param.oaidCert)
                }
                // 微信appid
                if (param.wxAPPid.isNotEmpty()) {
                    WX_APPID.set(param.wxAPPid)
                }
            }
            // 初始化数据容器
            OblatixAdDataInstance.init(application, param.privacyConfig)
            // API domain and log server of the environment
            updateUrl()
            // 初始化日志统计
            AdSdkManager.initLog(application, System.currentTimeMillis())
            // 内部模块初始化
            AdSdkManager.initialize(application, application.packageName)
            // 初始化广告配置
            OblatixAdConfigManager.init()
            // 清除广告缓存文件
            OblatixAdResourceLoader.clearCacheFile()
            // 注册Activity生命周期回调
            application.registerActivityLifecycleCallbacks(ActivityLifeCycle())
            // 预加载开屏竞价token
            SdkBiddingManager.loadSplashBiddingTokens(true)
            // This is reached only after every step above finishes. A thrown Exception is logged
            // and leaves the flag false, so the next call runs the whole sequence again.
            // Throwables that are not Exceptions are not caught here.
            initialized = true
            adLog("$TAG, 初始化成功")
        } catch (e: Exception) {
            adLog("$TAG, 初始化失败:${e.message}")
        }
        return initialized
    }

    /**
     * 调试模式设置
     */
    var isDebug: Boolean
        get() = Config.LOGGING
        set(value) {
            Config.LOGGING = value
        }

    /**
     * 是否初始化成功
     */
    fun isInitSuccess(): Boolean = initialized

    /**
     * 国内外环境
     */
    var isIntl: Boolean
        get() = Config.isIntl
        set(value) {
            Config.isIntl = value
            // Before init this changes only Config; if it is set to true, init then skips the
            // saved value and the param.
            if (initialized) {
                OblatixAdVariable.AD_INTL_ENV_ENABLE.set(Config.isIntl)
                updateUrl()
            }
        }

    /**
     * 测试环境
     */
    var isTest: Boolean
        get() = Config.isTest
        set(value) {
            Config.isTest = value
            // Before init this changes only Config, in the same way as isIntl.
            if (initialized) {
                OblatixAdVariable.AD_TEST_ENV_ENABLE.set(Config.isTest)
                updateUrl()
            }
        }

    /**
     * 更新广告SDK开关状态
     * @param oblatixAd 广告开关状态
     * @param channel 渠道开关状态
     */
    fun updateAdSdkSwitch(oblatixAd: Boolean, channel: Boolean) {
        OblatixAdConfigManager.setAdSwitchStatus(oblatixAd, channel)
    }

    /**
     * 获取广告SDK配置
     * @param key 配置键
     * @return String 配置值
     */
    fun getAdSdkConfig(key: String): String {
        // This passes straight to the config manager; the value depends on what that manager has
        // loaded since its init.
        return OblatixAdConfigManager.getAdConfig(key)
    }

    /**
     * 获取广告SDK配置信息
     * @return AdSdkConfigInfo 广告SDK配置信息对象
     */
    fun getAdSdkConfig(): AdSdkConfigInfo? {
        return OblatixAdConfigManager.getAdSdkConfig()
    }

    /**
     * 获取SDK版本号
     * @return String SDK版本号
     */
    fun getSdkVersion(): String {
        return "3.2.5.0423"
    }

}
