/*
 * Declares the SDK's cached values as OblatixAdCacheData handles, each bound to a fixed key, a
 * cache policy and the type used to decode it. Every handle except AD_TOKENS_LOAD_TIME uses
 * persistent storage. Bidding tokens share one handle, told apart by a composite key built from
 * source and position id. apiDomain and apiBaseUrl derive the server address on each read from
 * Config.isIntl, Config.isTest, the saved API_DOMAIN and UrlConstant. Config must therefore be set
 * before they are read, and a change to API_DOMAIN shows up in the next URL built.
 */
package com.oblatix.adsdk.data.cache

import com.google.gson.reflect.TypeToken
import com.oblatix.adsdk.app.ApplicationInfo
import com.oblatix.adsdk.constant.Config
import com.oblatix.adsdk.data.cache.OblatixAdCacheData.CachePolicy
import com.oblatix.adsdk.data.http.UrlConstant
import com.oblatix.adsdk.data.model.AdDayActionInfo
import com.oblatix.adsdk.data.model.AdSdkConfigInfo
import com.oblatix.adsdk.data.model.AdvertisementInfo
import java.lang.reflect.Type

/**
 * SDK 的缓存变量：每个字段是一个键的读写句柄（OblatixAdCacheData），以及接口地址
 *
 * Handles marked "by slot" are read and written with the ad slot as user name, so each slot has
 * its own value.
 */
object OblatixAdVariable {

    /** 应用与设备信息 */
    val APPLICATION_INFO = persist<ApplicationInfo>("application_info", ApplicationInfo::class.java)

    /** 媒体ID */
    val MEDIA_ID = persist<String>("media_id", String::class.java)

    /** OAID 证书 */
    val OAID_CERT = persist<String>("oaid_cert", String::class.java)

    /** 微信 appid */
    val WX_APPID = persist<String>("wx_appid", String::class.java)

    /** 海外环境、测试环境 */
    val AD_INTL_ENV_ENABLE = persist<Boolean>("ad_intl_env_enable", Boolean::class.java)
    val AD_TEST_ENV_ENABLE = persist<Boolean>("ad_test_env_enable", Boolean::class.java)

    /** 上次获取的广告配置 */
    val AD_SDK_CONFIG = persist<AdSdkConfigInfo>("ad_sdk_config", AdSdkConfigInfo::class.java)

    /** 接口域名（海外环境由 query/domain 下发） */
    val API_DOMAIN = persist<String>("api_domain", String::class.java)

    /** 上次获取竞价 token 的时间 */
    val AD_TOKENS_LOAD_TIME = memory<Long>("ad_tokens_load_time", Long::class.java)

    /** by slot: 当天曝光、跳过次数 */
    val AD_ACTION_INFO = persist<AdDayActionInfo>("ad_action_info", AdDayActionInfo::class.java)

    /** by slot: 上次曝光、跳过的时间 */
    val AD_EXPOSE_TIME = persist<Long>("ad_expose_time", Long::class.java)
    val AD_SKIP_TIME = persist<Long>("ad_skip_time", Long::class.java)

    /** 上次竞胜广告：时间、来源、单价、是否展示过 */
    val AD_BIDDING_WIN_TIME = persist<Long>("ad_bidding_win_time", Long::class.java)
    val AD_BIDDING_WIN_SOURCE = persist<Int>("ad_bidding_win_source", Int::class.java)
    val AD_BIDDING_WIN_ECPM = persist<Int>("ad_bidding_win_ecpm", Int::class.java)
    val AD_BIDDING_WIN_EXPOSED = persist<Int>("ad_bidding_win_exposed", Int::class.java)

    /** 广点通 buyerId */
    val AD_GDT_BUYER_ID = persist<String>("ad_gdt_buyer_id", String::class.java)

    /** 兜底激励视频的落地页 */
    val AD_DEFAULT_VIDEO_REDIRECT_URL = persist<String>("ad_default_video_redirect_url", String::class.java)

    /** 广告加载超时（秒） */
    val AD_LOAD_TIMEOUT = persist<Long>("ad_load_timeout", Long::class.java)

    /** by slot: 缓存的广告 */
    val ADVERTISEMENT_CACHE = persist<AdvertisementInfo>("advertisement_cache", AdvertisementInfo::class.java)

    /** 缓存的图片、开屏视频（缓存名 -> 广告），资源文件（缓存名 -> 时间） */
    val AD_IMAGE_CACHE_TIME = persist<Map<String, AdvertisementInfo>>(
        "ad_image_cache_time", object : TypeToken<Map<String, AdvertisementInfo>>() {}.type
    )
    /**
     * As for AD_IMAGE_CACHE_TIME, the map type goes in as a Gson TypeToken, because a plain Map
     * class literal would lose the key and value types needed to decode the entries.
     */
    val AD_SPLASH_VIDEO_CACHE_TIME = persist<Map<String, AdvertisementInfo>>(
        "ad_splash_video_cache_time", object : TypeToken<Map<String, AdvertisementInfo>>() {}.type
    )
    val AD_RESOURCE_CACHE_TIME = persist<Map<String, Long>>(
        "ad_resource_cache_time", object : TypeToken<Map<String, Long>>() {}.type
    )

    /** 三方 SDK 竞价 token，按来源与广告位 */
    private val AD_SDK_TOKEN = persist<String>("ad_sdk_token", String::class.java)

    fun getAdSdkToken(adSource: Int, posId: String?): String? = AD_SDK_TOKEN.get(tokenKey(adSource, posId))

    fun setAdSdkToken(adSource: Int, posId: String?, token: String?) =
        AD_SDK_TOKEN.set(tokenKey(adSource, posId), token)

    /**
     * Source 3 and posId "abc" give "3_abc"; a null posId gives "3_", so every null-position token
     * of one source shares a single entry.
     */
    private fun tokenKey(adSource: Int, posId: String?) = "${adSource}_${posId ?: ""}"

    /**
     * 接口域名：国内为固定域名（正式、测试），海外为 query/domain 下发并保存的域名，没有时用默认域名
     */
    val apiDomain: String
        get() {
            if (Config.isIntl) {
                val saved = API_DOMAIN.get()
                // A saved domestic domain is ignored in the international build, and a trailing
                // '/' is trimmed so paths can be appended with their own leading slash.
                if (!saved.isNullOrBlank() && saved != cnDomain(true) && saved != cnDomain(false)) {
                    return saved.trimEnd('/')
                }
                return if (Config.isTest) UrlConstant.INTL_TEST_SERVER_DOMAIN else UrlConstant.INTL_SERVER_DOMAIN
            }
            // a domain other than the known ones (set before init) is kept
            val saved = API_DOMAIN.get()
            // In the domestic build a saved domain wins only when, after trimming '/', it matches
            // none of these four known domains.
            val known = listOf(cnDomain(true), cnDomain(false), UrlConstant.INTL_SERVER_DOMAIN, UrlConstant.INTL_TEST_SERVER_DOMAIN)
            if (!saved.isNullOrBlank() && saved.trimEnd('/') !in known) {
                return saved.trimEnd('/')
            }
            // With no usable saved domain, the domestic test or production domain is used.
            return cnDomain(Config.isTest)
        }

    /**
     * 接口地址（以 / 结尾）。The international API lives beside its domain query, under
     * /api/service/adx/.
     */
    val apiBaseUrl: String
        get() {
            if (Config.isIntl) {
                return "$apiDomain/api/service/adx/"
            }
            // The configured full URL minus its own domain leaves the path, so for URL = D +
            // "/api/x/" the result is apiDomain + "/api/x/", which keeps the standard path under
            // an overriding domain.
            return apiDomain + (if (Config.isTest) UrlConstant.URL_TEST_SERVER_URL else UrlConstant.URL_SERVER_URL)
                .removePrefix(cnDomain(Config.isTest))
        }

    private fun cnDomain(test: Boolean): String {
        val url = if (test) UrlConstant.URL_TEST_SERVER_URL else UrlConstant.URL_SERVER_URL
        // Everything before the first "/api/"; if the URL has no "/api/", substringBefore returns
        // the whole URL.
        return url.substringBefore("/api/")
    }

    /**
     * persist and memory build the same handle and differ only in CachePolicy.
     */
    private fun <T> persist(key: String, type: Type) =
        OblatixAdCacheData<T>(key, CachePolicy.PERSIST_STORAGE, false, type, null)

    private fun <T> memory(key: String, type: Type) =
        OblatixAdCacheData<T>(key, CachePolicy.MEMORY_CACHE, false, type, null)
}
