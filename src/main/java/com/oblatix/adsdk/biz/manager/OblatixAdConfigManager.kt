/*
 * Keeps the SDK's server configuration in memory and answers typed lookups from it. init restores
 * the saved copy if nothing is loaded yet, then starts a fresh request unless one is running. In
 * the international build that request first runs a domain query, which may update API_DOMAIN. A
 * successful fetch replaces both the in-memory and saved copies and re-parses the macro rules,
 * while an error or completion clears the loading flag. The getters return defaults, "" or null
 * while no config or key exists, and isOblatixAdOn combines the host switch with the server flag.
 */
package com.oblatix.adsdk.biz.manager

import android.content.pm.PackageManager
import com.oblatix.adsdk.util.MacroReplaceUtil
import com.oblatix.adsdk.app.OblatixAdDataInstance
import com.oblatix.adsdk.constant.Config
import com.oblatix.adsdk.constant.OblatixAdConstants
import com.oblatix.adsdk.data.cache.OblatixAdVariable
import com.oblatix.adsdk.data.model.AdSdkConfigInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.ext.rxAsync
import com.oblatix.adsdk.http.core.RetrofitFactory
import org.json.JSONArray
import java.util.UUID

/**
 * 广告配置管理：从服务端获取 SDK 配置（query/sdkConfig），保存并提供给各模块
 *
 * The last config fetched is kept across starts (OblatixAdVariable.AD_SDK_CONFIG), so the ads
 * work with it until a new fetch succeeds. In the international environment the API domain is
 * queried first. The host's switches (setAdSwitchStatus) come on top of the server's flags.
 */
object OblatixAdConfigManager {

    private const val TAG = "OblatixAdConfigManager"

    /** 默认激励视频加载超时（秒） */
    private const val DEFAULT_REWARD_AD_TIMEOUT = 10L

    @Volatile
    private var configInfo: AdSdkConfigInfo? = null

    /** 宿主设置的开关：自有广告、三方渠道广告 */
    @Volatile
    private var oblatixAdSwitch = true

    /** Kept for the channel ads; nothing in the SDK reads it yet. */
    @Volatile
    private var channelSwitch = true

    /**
     * True from the start of a fetch until its error or completion; while it is true, init returns
     * without starting another request.
     */
    @Volatile
    private var loading = false

    /**
     * 初始化：读取上次保存的配置，再异步获取新配置
     */
    fun init() {
        // Only an empty slot is seeded from storage, so a config already fetched in this process
        // is not replaced by the saved one.
        if (configInfo == null) {
            configInfo = OblatixAdVariable.AD_SDK_CONFIG.get()
        }
        if (loading) {
            return
        }
        loading = true
        // The same id is sent with the domain query and the config request.
        val appReqId = UUID.randomUUID().toString()
        val http = AdSdkHttpManager.getInstance()
        val config = if (Config.isIntl) {
            // A failed domain query turns into an empty domain, so the config request still runs
            // on the domain already in use.
            http.queryDomain(appReqId)
                .onErrorReturnItem("")
                .flatMap { domain ->
                    if (domain.isNotEmpty() && domain != OblatixAdVariable.API_DOMAIN.get()) {
                        adLog("$TAG, api domain: $domain")
                        OblatixAdVariable.API_DOMAIN.set(domain)
                        // Runs only when a non-empty domain differs from the saved one; an empty
                        // or unchanged domain leaves the cache alone.
                        RetrofitFactory.clearCache()
                    }
                    http.getAdSdkConfig(appReqId)
                }
        } else {
            http.getAdSdkConfig(appReqId)
        }
        rxAsync(config, { info ->
            adLog("$TAG, 获取配置成功 adYsFlag:${info.adYsFlag} adThirdFlag:${info.adThirdFlag} config:${info.config}")
            // loading stays true here and is cleared by the completion callback that follows.
            configInfo = info
            OblatixAdVariable.AD_SDK_CONFIG.set(info)
            MacroReplaceUtil.parseMacroReplaces()
        }, { error ->
            loading = false
            adLog("$TAG, 获取配置失败: ${error.message}")
        }, {
            loading = false
        })
    }

    /**
     * 宿主设置的广告开关
     * @param oblatixAd 自有广告
     * @param channel 三方渠道广告
     */
    fun setAdSwitchStatus(oblatixAd: Boolean, channel: Boolean) {
        // Not persisted: both switches start true in each process, and oblatixAd takes effect at
        // the next isOblatixAdOn call.
        oblatixAdSwitch = oblatixAd
        channelSwitch = channel
    }

    /**
     * 自有广告是否打开：宿主开关打开，且服务端没有关闭（还没有配置时视为打开）
     */
    fun isOblatixAdOn(): Boolean = oblatixAdSwitch && (configInfo?.adYsFlag ?: true)

    /**
     * Null until init has restored a saved config or a fetch has succeeded.
     */
    fun getAdSdkConfig(): AdSdkConfigInfo? = configInfo

    /** 配置值，没有时为 "" */
    fun getAdConfig(key: String): String = configInfo?.config?.get(key) ?: ""

    /**
     * Missing or non-numeric values give default: " 15 " gives 15, while "", "abc" or "15.5" give
     * default.
     */
    fun getAdIntConfig(key: String, default: Int): Int = getAdConfig(key).trim().toIntOrNull() ?: default

    /** 开屏的三方 SDK 竞价信息 */
    fun getAdSDKBiddingArray(): JSONArray? = getJsonArray(OblatixAdConstants.AD_BIDDING_INFO)

    /** 激励视频的三方 SDK 竞价信息 */
    fun getAdRewardSDKBiddingArray(): JSONArray? = getJsonArray(OblatixAdConstants.AD_REWARD_BIDDING_INFO)

    /** banner 的三方 SDK 竞价信息 */
    fun getAdBannerSDKBiddingArray(): JSONArray? = getJsonArray(OblatixAdConstants.AD_BANNER_BIDDING_INFO)

    /** 激励视频加载超时（秒） */
    fun getRewardAdLoadTimeout(): Long =
        getAdIntConfig(OblatixAdConstants.REWARD_AD_TIMEOUT, DEFAULT_REWARD_AD_TIMEOUT.toInt()).toLong()
            .takeIf { it > 0 } ?: DEFAULT_REWARD_AD_TIMEOUT

    /** 监测链接宏替换规则（JSON 文本） */
    val macroReplaces: String?
        get() = configInfo?.replaceInfos

    /**
     * Deep-link counterpart of macroReplaces, also null while no config is held.
     */
    val macroDpReplaces: String?
        get() = configInfo?.dpReplaceInfos

    /**
     * 已安装应用的包名：不允许读取应用列表时为 null；媒体提供了列表就用它，否则在服务端下发的应用里
     * 查出已安装的
     */
    val installedPackages: List<String>?
        get() {
            val privacy = OblatixAdDataInstance.privacyConfig
            // Null here means the app list may not be used at all, which differs from an empty
            // list.
            if (!privacy.isCanUseAppList) {
                return null
            }
            // A list supplied by the media is returned as given, without checking that its
            // packages are installed.
            privacy.appList?.let { return it }
            // Without an application there is no PackageManager, so the result is null.
            val packageManager = OblatixAdDataInstance.application?.packageManager ?: return null
            // With no config or no appList this yields an empty list; entries with a null
            // packageName are dropped before the install check.
            return configInfo?.appList.orEmpty().mapNotNull { it.packageName }.filter { name ->
                try {
                    // Flag 0 asks for no extra package data; a package that is not installed
                    // throws NameNotFoundException and is filtered out.
                    packageManager.getPackageInfo(name, 0)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
            }
        }

    /** 请求参数里的应用列表 */
    fun getApplist(): Any? = installedPackages

    private fun getJsonArray(key: String): JSONArray? {
        val text = getAdConfig(key)
        // An absent key reads as "" through getAdConfig and gives null without a log line.
        if (text.isEmpty()) {
            return null
        }
        return try {
            // Text that is not a JSON array, such as a JSON object, throws JSONException; it is
            // logged and null is returned.
            JSONArray(text)
        } catch (e: Exception) {
            adLog("$TAG, $key is not a JSON array: ${e.message}")
            null
        }
    }

}
