/*
 * Initializes each ad SDK the app may carry (MobileAds, BDAdConfig, TTAdSdk, KsAdSDK, JADYunSdk,
 * GDTAdSdk, the two UBiX SDKs and ATSDK), feeding each one the shared privacy flags and device
 * values from OblatixAdDataInstance. The isSupport checks probe for each SDK's classes and gate
 * them by Config.isIntl; initOaidSDK and initGoogleConfig consult them, the other init methods do
 * not. The Baidu, TTAdSdk and GDTAdSdk inits are single-flight: the first caller for a new app id
 * starts the SDK, later callers queue on the same list, and the SDK's own callback drains it. The
 * remaining SDKs are guarded by a per-type lock or a boolean flag. Every outcome, with its elapsed
 * milliseconds, is sent to the lazily created logger.
 */
package com.oblatix.adsdk.biz.manager

import android.app.Activity
import android.content.Context
import android.content.pm.ProviderInfo
import android.location.Location
import android.os.Build
import android.text.TextUtils
import com.anythink.core.api.ATPrivacyConfig
import com.anythink.core.api.ATSDK
import com.baidu.mobads.sdk.api.AdSettings
import com.baidu.mobads.sdk.api.BDAdConfig
import com.baidu.mobads.sdk.api.BDAdConfig.BDAdInitListener
import com.baidu.mobads.sdk.api.MobadsPermissionSettings
import com.bytedance.sdk.openadsdk.LocationProvider
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.TTLocation
import com.oblatix.adsdk.app.OblatixAdDataInstance
import com.oblatix.adsdk.biz.logger.CommonAdLogger
import com.oblatix.adsdk.biz.logger.OblatixAdLogger
import com.oblatix.adsdk.constant.Config
import com.oblatix.adsdk.data.cache.OblatixAdVariable
import com.oblatix.adsdk.data.model.LocalInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.util.AdSdkManager
import com.oblatix.adsdk.util.AdUtils
import com.oblatix.adsdk.util.PlacementIdUtil
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.MobileAdsInitProvider
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.AdapterStatus
import com.jd.ad.sdk.bl.initsdk.JADPrivateController
import com.jd.ad.sdk.bl.initsdk.JADYunSdk
import com.jd.ad.sdk.bl.initsdk.JADYunSdkConfig
import com.jd.ad.sdk.dl.baseinfo.JADLocation
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsCustomController
import com.kwad.sdk.api.KsInitCallback
import com.kwad.sdk.api.SdkConfig
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.GDTAdSdk.OnStartListener
import com.qq.e.comm.managers.setting.GlobalSetting
import com.qq.e.comm.managers.status.SDKStatus
import com.ubix.ssp.open.UBiXAdPrivacyManager
import com.ubix.ssp.open.UBiXAdSetting
import com.ubix.ssp.open.UBiXInitManger
import com.ubixnow.core.api.UMNAdConfig
import com.ubixnow.core.api.UMNAdManager
import com.ubixnow.core.api.UMNPrivacyConfig
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

object SdkClientManager {

    private const val TAG = "SdkClientManager"

    /**
     * App id of the last Baidu init whose callback reported success. A call with the same id
     * answers success at once. The id stays unchanged after a failure, so the next call retries.
     */
    internal var baiduAppId: String? = null
    /**
     * Listeners waiting on the Baidu init in flight; the list is also the lock for that init. The
     * first entry marks an init as started and each later entry only waits. notifyQueued empties
     * it when the SDK answers.
     */
    internal val baiduInitListeners = mutableListOf<BDAdInitListener>()
    /**
     * Plays the same queue-and-lock role for TTAdSdk.start; csjAppId is set only on success.
     */
    internal val csjCallbacks = mutableListOf<TTAdSdk.Callback>()
    internal var csjAppId: String? = null
    /**
     * Plays the same queue-and-lock role for GDTAdSdk.start; gdtAppId is set only on success.
     */
    internal val gdtCallbacks = mutableListOf<OnStartListener>()
    internal var gdtAppId: String? = null

    /**
     * Set once MobileAds reports a READY first adapter, or right after initialize when no listener
     * is given. While it is true, initGoogleSDK answers success without touching MobileAds.
     */
    internal var initGoogleSDK = false
    /**
     * These hold the last app ids whose UBiX Now or Merak init call returned without throwing.
     * They are kept apart because one lock serves both SDKs.
     */
    private var ubixNowAppId: String? = null
    private var ubixMerakAppId: String? = null
    /**
     * Set after the first attempt to load the OAID native library, whether or not the load threw.
     */
    private var initOaidSDK = false

    /**
     * Set only after ATSDK.start returns. A call that throws before that leaves it false, and the
     * next call runs again.
     */
    private var initTaKuSDK = false

    /**
     * Created on first use inside getLogTracker; every other member goes through that method
     * rather than reading the field.
     */
    private var logTracker: OblatixAdLogger? = null

    // one lock object per sdk type
    private val mutexMap = ConcurrentHashMap<Int, Any>()

    /**
     * Computed on every read by AdUtils.getBid, passing the logger, which is created at this point
     * if it does not exist yet.
     */
    val bid: String
        get() = AdUtils.getBid(getLogTracker())

    /**
     * Kotlin's getOrPut on a ConcurrentMap goes through putIfAbsent. Concurrent first callers for
     * one type therefore all get the same stored lock, even if a spare Any is built and dropped.
     * Types 33, 53 and 94 use it.
     */
    private fun getMutex(sdkType: Int): Any {
        return mutexMap.getOrPut(sdkType) { Any() }
    }

    /**
     * Calls every queued init listener, one that throws not stopping the rest, then empties the
     * queue.
     */
    private fun <T> notifyQueued(listeners: MutableList<T>, call: (T) -> Unit) {
        listeners.forEach {
            try {
                call(it)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // Clearing after notifying lets the next init call find an empty queue. Its listener then
        // becomes the first entry and starts a fresh attempt.
        listeners.clear()
    }

    /**
     * Each isSupport check loads the class with initialize set to false, which finds it without
     * running its static initializers; a missing class throws and is logged. The domestic checks
     * answer false when Config.isIntl is true, and the Google ones answer false when it is false.
     */
    fun isSupportCsj(): Boolean {
            if (Config.isIntl) {
                return false
            }
            try {
                Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk", false, this::class.java.classLoader)
            } catch (e: Throwable) {
                adLog("$TAG com.bytedance.sdk.openadsdk.TTAdSdk csj sdk not find")
                return false
            }
            return true
        }

    fun isSupportBaidu(): Boolean {
            if (Config.isIntl) {
                return false
            }
            try {
                Class.forName("com.baidu.mobads.sdk.api.BDAdConfig", false, this::class.java.classLoader)
            } catch (e: Throwable) {
                adLog("$TAG com.baidu.mobads.sdk.api.BDAdConfig baidu sdk not find")
                return false
            }
            return true
        }

    fun isSupportGdt(): Boolean {
            if (Config.isIntl) {
                return false
            }
            try {
                Class.forName("com.qq.e.comm.managers.GDTAdSdk", false, this::class.java.classLoader)
            } catch (e: Throwable) {
                adLog("$TAG com.qq.e.comm.managers.GDTAdSdk gdt sdk not find")
                return false
            }
            return true
        }

    fun isSupportGoogle(): Boolean {
            if (!Config.isIntl) {
                return false
            }
            try {
                Class.forName("com.google.android.gms.ads.MobileAds", false, this::class.java.classLoader)
            } catch (e: Throwable) {
                adLog("$TAG com.google.android.gms.ads.MobileAds Google sdk not find")
                return false
            }
            return true
        }

    fun isSupportKs(): Boolean {
            if (Config.isIntl) {
                return false
            }
            try {
                Class.forName("com.kwad.sdk.api.KsAdSDK", false, this::class.java.classLoader)
            } catch (e: Throwable) {
                adLog("$TAG com.kwad.sdk.api.KsAdSDK ks sdk not find")
                return false
            }
            return true
        }

    fun isSupportJd(): Boolean {
            if (Config.isIntl) {
                return false
            }
            try {
                Class.forName("com.jd.ad.sdk.bl.initsdk.JADYunSdk", false, this::class.java.classLoader)
            } catch (e: Throwable) {
                adLog("$TAG com.jd.ad.sdk.bl.initsdk.JADYunSdk jd sdk not find")
                return false
            }
            return true
        }

    /**
     * Both UBiX SDKs must be present. When the Merak probe fails, && stops there, so the Now probe
     * and its log line are skipped.
     */
    fun isSupportUbix(): Boolean {
            if (Config.isIntl) {
                return false
            }
            return isSupportUbixMerak && isSupportUbixNow
        }

    /**
     * These two private probes are used only by isSupportUbix and do not look at Config.isIntl
     * themselves.
     */
    private val isSupportUbixMerak: Boolean
        get() {
            try {
                Class.forName("com.ubix.ssp.open.UBiXInitManger", false, this::class.java.classLoader)
            } catch (e: Throwable) {
                adLog("$TAG com.ubix.ssp.open.UBiXInitManger uix merak sdk not find")
                return false
            }
            return true
        }

    private val isSupportUbixNow: Boolean
        get() {
            try {
                Class.forName("com.ubixnow.core.api.UMNAdManager", false, this::class.java.classLoader)
            } catch (e: Throwable) {
                adLog("$TAG com.ubixnow.core.api.UMNAdManager ubixnow sdk not find")
                return false
            }
            return true
        }

    /**
     * There are three outcomes: false for Config.isIntl; false below API 21, since the comparison
     * returned on that branch is false there; otherwise whether MdidSdkHelper can be loaded.
     */
    val isSupportOaid: Boolean
        get() {
            if (Config.isIntl) {
                return false
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            }
            try {
                Class.forName("com.bun.miitmdid.core.MdidSdkHelper", false, this::class.java.classLoader)
            } catch (e: Throwable) {
                adLog("$TAG com.bun.miitmdid.core.MdidSdkHelper oaid sdk not find")
                return false
            }
            return true
        }

    /**
     * Unlike the checks around it, this one can answer true only in Config.isIntl builds.
     */
    val isSupportAdvertisingIdClient: Boolean
        get() {
            if (!Config.isIntl) {
                return false
            }
            try {
                Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient", false, this::class.java.classLoader)
            } catch (e: Throwable) {
                adLog("$TAG com.google.android.gms.ads.identifier.AdvertisingIdClient not find")
                return false
            }
            return true
        }

    val isSupportDeviceIdentifier: Boolean
        get() {
            if (Config.isIntl) {
                return false
            }
            try {
                Class.forName("com.github.gzuliyujiang.oaid.DeviceIdentifier", false, this::class.java.classLoader)
            } catch (e: Throwable) {
                adLog("$TAG com.github.gzuliyujiang.oaid.DeviceIdentifier not find")
                return false
            }
            return true
        }

    /**
     * This is the only check here that ignores Config.isIntl.
     */
    fun isSupportMMKV(): Boolean {
            try {
                Class.forName("com.tencent.mmkv.MMKV", false, this::class.java.classLoader)
            } catch (e: Throwable) {
                adLog("$TAG com.tencent.mmkv.MMKV not find")
                return false
            }
            return true
        }

    val isSupportUMConfigure: Boolean
        get() {
            if (Config.isIntl) {
                return false
            }
            try {
                Class.forName("com.umeng.commonsdk.UMConfigure", false, this::class.java.classLoader)
            } catch (e: Throwable) {
                adLog("$TAG com.umeng.commonsdk.UMConfigure not find")
                return false
            }
            return true
        }

    /**
     * Init reports set cold mode 0 before recording, and a null appId or version is sent as an
     * empty string. Codes used in this object are 0 for success, 1 for missing input or a GDT
     * start failure, 2 for a thrown exception and 3 for the Baidu fail callback; otherwise the
     * SDK's own code is passed through.
     */
    internal fun reportAdSdkInit(sdkType: Int, appId: String?, sdkVersion: String?, consume: Long, code: Int, msg: String?) {
        getLogTracker()?.setColdMode(0)
        getLogTracker()?.adSdkInit(sdkType, appId ?: "", sdkVersion ?: "", consume, code, msg)
    }

    /**
     * Token reports set cold mode 1 when isCold is true and 2 otherwise, so they never share mode
     * 0 with init reports.
     */
    fun reportAdSdkToken(sdkType: Int, appId: String, adId: String, time: Long, isCold: Boolean, code: Int, msg: String?) {
        getLogTracker()?.setColdMode(if (isCold) 1 else 2)
        getLogTracker()?.adSdkToken(sdkType, appId, adId, time, code, msg)
    }

    /**
     * Creates a CommonAdLogger on the first call and returns the same instance afterwards.
     */
    fun getLogTracker(): OblatixAdLogger? {
        if (logTracker == null) {
            logTracker = CommonAdLogger()
        }
        return logTracker
    }

    /**
     * This only acts with Config.LOGGING on, a non-empty gaid and the Google classes present. The
     * device's own gaid then becomes the sole test device id in the MobileAds request
     * configuration. It is called after each successful Google init.
     */
    fun initGoogleConfig() {
        if (Config.LOGGING) {
            val gaid = OblatixAdDataInstance.applicationInfo.gaid
            if (!TextUtils.isEmpty(gaid) && isSupportGoogle()) {
                val gaids = listOf(OblatixAdDataInstance.applicationInfo.gaid)
                val requestConfiguration = RequestConfiguration.Builder().setTestDeviceIds(gaids).build()
                MobileAds.setRequestConfiguration(requestConfiguration)
                adLog("$TAG, MobileAds setRequestConfiguration")
            }
        }
    }

    /**
     * Builds a MobileAdsInitProvider by hand and attaches it under an authority derived from the
     * package name; ContentProvider.attachInfo then runs the provider's onCreate. Any failure,
     * such as the class being absent, is logged and swallowed, so initGoogleSDK still goes on to
     * MobileAds.
     */
    fun initGoogleProvider(context: Context) {
        try {
            val provider = MobileAdsInitProvider()
            val info = ProviderInfo()
            info.authority = OblatixAdDataInstance.applicationInfo.packageName + ".MobileAdsInitProvider"
            info.exported = false
            info.initOrder = 100
            provider.attachInfo(context, info)
        } catch (e: Throwable) {
            e.printStackTrace()
            adLog("$TAG, MobileAdsInitProvider not find")
        }
    }

    /**
     * Uses the application held by OblatixAdDataInstance as the context.
     */
    fun initGoogleSDK(listenter: OnSdkInitListenter?) {
        initGoogleSDK(OblatixAdDataInstance.application, listenter)
    }

    fun initGoogleSDK(context: Context?, listenter: OnSdkInitListenter?) {
        // Once the flag is set, every later call answers success without any MobileAds work.
        if (initGoogleSDK) {
            listenter?.onInitSuccess()
            return
        }
        if (context == null) {
            // A null context fails with code -1 before any timing or report.
            listenter?.onInitFail(-1, "context is null")
            return
        }
        // start is the reference for every elapsed time reported below, including the ones
        // computed inside the asynchronous callback.
        val start = System.currentTimeMillis()
        adLog("Google SDK 初始化")
        initGoogleProvider(context)
        var sdkVersion = ""
        try {
            // Read before initialize so both success and failure reports carry the version. If
            // reading it throws, the catch reports an empty version.
            sdkVersion = MobileAds.getVersion().toString()
            adLog("$TAG, Google SDK version:$sdkVersion")
            if (listenter != null) {
                // With a listener, the outcome comes from the initialization callback. Example:
                // the first adapter is not READY, so the code is that state's ordinal, its
                // description becomes the message, onInitFail is called and the flag stays false.
                MobileAds.initialize(context) { status ->
                    val statusMap = status.adapterStatusMap
                    // only the first adapter's state is checked
                    for (adapterClass in statusMap.keys) {
                        val adapterStatus = statusMap[adapterClass]
                        val state = adapterStatus?.initializationState
                        if (state === AdapterStatus.State.READY) {
                            adLog("$TAG, Google init success")
                            initGoogleSDK = true
                            initGoogleConfig()
                            val consume = System.currentTimeMillis() - start
                            adLog("Google SDK 初始化完成耗时:$consume")
                            // Every Google report in this object uses type code 111 and an empty
                            // app id.
                            reportAdSdkInit(111, "", sdkVersion, consume, 0, "")
                            listenter.onInitSuccess()
                            break
                        } else {
                            // A missing adapter status or state gives code -1 here, and a missing
                            // description gives an empty message.
                            val code = state?.ordinal ?: -1
                            val msg = adapterStatus?.description ?: ""
                            adLog("$TAG, Google init fail code:$code, msg:$msg")
                            val consume = System.currentTimeMillis() - start
                            adLog("Google SDK 初始化失败，time:" + consume + ", msg:" + msg)
                            reportAdSdkInit(111, "", sdkVersion, consume, code, msg)
                            listenter.onInitFail(code, msg)
                            break
                        }
                    }
                }
            } else {
                // Without a listener nothing waits for any adapter status. The flag is set and
                // success reported as soon as initialize returns.
                MobileAds.initialize(context)
                initGoogleSDK = true
                initGoogleConfig()
                val consume = System.currentTimeMillis() - start
                adLog("Google SDK 初始化完成耗时:$consume")
                reportAdSdkInit(111, "", sdkVersion, consume, 0, "")
            }
        } catch (e: Throwable) {
            // Any throw, including one from getVersion or initialize, is reported with code 2 and
            // passed to the listener.
            val consume = System.currentTimeMillis() - start
            adLog("Google SDK 初始化失败，time:" + consume + ", msg:" + e.message)
            reportAdSdkInit(111, "", sdkVersion, consume, 2, e.message)
            listenter?.onInitFail(2, e.message ?: "")
        }
    }


    fun initBaiduSdk(appId: String?, initListener: BDAdInitListener) {
        initBaiduSdk(OblatixAdDataInstance.application, appId, initListener)
    }

    fun initBaiduSdk(context: Context?, appId: String?, initListener: BDAdInitListener) {
        synchronized(baiduInitListeners) {
            // Missing context or appId fails only this caller, with report code 1, and leaves the
            // queue untouched.
            if (context == null || appId.isNullOrEmpty()) {
                adLog("百度 SDK appId为空")
                reportAdSdkInit(50, "", "", 0, 1, "appId为空")
                initListener.fail()
                return
            }
            // Example: A and B call with id x before the SDK answers. A is entry 1 and runs the
            // init; B is entry 2 and returns here. On success both get success(), baiduAppId
            // becomes x, and a later call C with x takes the else branch. A caller with a
            // different id arriving meanwhile is queued too and receives that same outcome.
            if (!TextUtils.equals(appId, baiduAppId)) {
                baiduInitListeners.add(initListener)
                if (baiduInitListeners.size > 1) {
                    adLog("百度 SDK 初始化中")
                    return
                }
                val start = System.currentTimeMillis()
                try {
                    adLog("百度 SDK 初始化")
                    // Each Baidu permission switch mirrors one privacy flag, except running-app
                    // and app-update access, which are set to true.
                    MobadsPermissionSettings.setPermissionReadDeviceID(OblatixAdDataInstance.privacyConfig.isCanUsePhoneState)
                    MobadsPermissionSettings.setPermissionAppList(OblatixAdDataInstance.privacyConfig.isCanUseAppList)
                    MobadsPermissionSettings.setPermissionLocation(OblatixAdDataInstance.privacyConfig.isCanUseLocation)
                    MobadsPermissionSettings.setPermissionStorage(OblatixAdDataInstance.privacyConfig.isCanUseWriteExternal)
                    MobadsPermissionSettings.setPermissionOAID(OblatixAdDataInstance.privacyConfig.isCanUseOaid)
                    MobadsPermissionSettings.setPermissionDeviceInfo(OblatixAdDataInstance.privacyConfig.isCanUseAndroidId)
                    MobadsPermissionSettings.setPermissionRunningApp(true)
                    MobadsPermissionSettings.setPermissionAppUpdate(true)
                    // init may deliver its result later through the listener below; the log line
                    // after it only marks that the call returned.
                    BDAdConfig.Builder()
                        .setAppName(OblatixAdDataInstance.applicationInfo.appName)
                        .setAppsid(appId)
                        .setBDAdInitListener(object : BDAdInitListener {
                            // Locks the queue again before draining. JVM monitors are reentrant,
                            // so a callback made on the calling thread while the outer lock is
                            // still held does not deadlock.
                            override fun fail() {
                                val consume = System.currentTimeMillis() - start
                                adLog("百度 SDK 初始化失败，time:$consume")
                                reportAdSdkInit(50, appId, AdSettings.getSDKVersion(), consume, 3, "初始化失败")
                                synchronized(baiduInitListeners) {
                                    notifyQueued(baiduInitListeners) { it.fail() }
                                }

                            }

                            override fun success() {
                                // The id is recorded before notifying, so calls arriving after the
                                // drain short-circuit as already initialized.
                                baiduAppId = appId
                                val consume = System.currentTimeMillis() - start
                                adLog("百度 SDK 初始化成功耗时:$consume")
                                reportAdSdkInit(50, appId, AdSettings.getSDKVersion(), consume, 0, "")
                                synchronized(baiduInitListeners) {
                                    notifyQueued(baiduInitListeners) { it.success() }
                                }

                            }

                        })
                        .setHttps(true)
                        .setWXAppid(OblatixAdVariable.WX_APPID.get())
                        .setDebug(Config.LOGGING)
                        .setSplashLog(Config.LOGGING)
                        .build(context).init()
                    adLog("百度 SDK 初始化完成")
                } catch (e: Throwable) {
                    val consume = System.currentTimeMillis() - start
                    adLog("百度 SDK 初始化失败，time:$consume, msg:${e.message}")
                    reportAdSdkInit(50, appId, AdSettings.getSDKVersion(), consume, 2, e.message)
                    notifyQueued(baiduInitListeners) { it.fail() }
                }
            } else {
                adLog("百度 SDK 已初始化")
                initListener.success()
            }
        }
    }

    fun initCsjSdk(appId: String?, initCallback: TTAdSdk.Callback) {
        initCsjSdk(OblatixAdDataInstance.application, appId, initCallback)
    }

    /**
     * Uses the same single-flight scheme as initBaiduSdk, with csjCallbacks as queue and lock and
     * csjAppId as the already-initialized marker.
     */
    fun initCsjSdk(context: Context?, appId: String?, initCallback: TTAdSdk.Callback) {
        synchronized(csjCallbacks) {
            if (context == null || appId.isNullOrEmpty()) {
                reportAdSdkInit(20, "", "", 0, 1, "appId为空")
                initCallback.fail(0, "穿山甲 SDK 参数为空")
                return
            }
            if (!TextUtils.equals(appId, csjAppId)) {
                csjCallbacks.add(initCallback)
                if (csjCallbacks.size > 1) {
                    adLog("穿山甲 SDK 初始化中")
                    return
                }
                val start = System.currentTimeMillis()
                try {
                    adLog("穿山甲 SDK 初始化")
                    // TTAdSdk queries the custom controller itself. Each answer reads the privacy
                    // flags and device values current at the time of the query, not at build time,
                    // and missing strings become empty.
                    val config = TTAdConfig.Builder()
                        .appId(appId)
                        .appName(OblatixAdDataInstance.applicationInfo.appName)
                        .titleBarTheme(0)
                        .allowShowNotify(true)//允许弹出提示
                        .debug(Config.LOGGING)
                        .supportMultiProcess(false)
                        .customController(object : TTCustomController() {

                            override fun isCanUseWifiState(): Boolean {
                                return OblatixAdDataInstance.privacyConfig.isCanUseWifiState
                            }

                            override fun getDevOaid(): String {
                                return OblatixAdDataInstance.applicationInfo.oaid ?: ""
                            }

                            override fun alist(): Boolean {
                                return OblatixAdDataInstance.privacyConfig.isCanUseAppList
                            }

                            override fun getDevImei(): String {
                                return OblatixAdDataInstance.applicationInfo.imei ?: ""
                            }

                            override fun getMacAddress(): String {
                                return OblatixAdDataInstance.applicationInfo.macAddress ?: ""
                            }

                            override fun isCanUseAndroidId(): Boolean {
                                return OblatixAdDataInstance.privacyConfig.isCanUseAndroidId
                            }

                            override fun isCanUseWriteExternal(): Boolean {
                                return OblatixAdDataInstance.privacyConfig.isCanUseWriteExternal
                            }

                            override fun isCanUseLocation(): Boolean {
                                return OblatixAdDataInstance.privacyConfig.isCanUseLocation
                            }

                            override fun isCanUsePhoneState(): Boolean {
                                return OblatixAdDataInstance.privacyConfig.isCanUsePhoneState
                            }

                            // Built from LocalInfo's latitude and longitude on each call.
                            override fun getTTLocation(): LocationProvider {
                                return TTLocation(LocalInfo.getInstance().latitude, LocalInfo.getInstance().longitude)
                            }

                        })
                        .build()
                    // init only configures the SDK. The result arrives through start's callback,
                    // which drains csjCallbacks.
                    TTAdSdk.init(context.applicationContext, config)
                    TTAdSdk.start(object : TTAdSdk.Callback {

                        override fun success() {
                            csjAppId = appId
                            val consume = System.currentTimeMillis() - start
                            adLog("穿山甲 SDK 初始化成功耗时:$consume isSdkReady:" + TTAdSdk.isSdkReady())
                            reportAdSdkInit(20, appId, "6.4.1.1", consume, 0, "")
                            // After success the SDK is asked to request any permissions it needs,
                            // using the application context.
                            TTAdSdk.getAdManager()?.requestPermissionIfNecessary(context.applicationContext)
                            synchronized(csjCallbacks) {
                                // When the caller passed an Activity, listeners are notified on
                                // that activity's UI thread; otherwise they are notified on
                                // whichever thread TTAdSdk calls back on.
                                if (context is Activity) {
                                    context.runOnUiThread {
                                        notifyQueued(csjCallbacks) { it.success() }
                                    }
                                } else {
                                    notifyQueued(csjCallbacks) { it.success() }
                                }
                            }
                        }

                        override fun fail(code: Int, msg: String?) {
                            val consume = System.currentTimeMillis() - start
                            adLog("穿山甲 SDK 初始化失败，time:$consume, code:$code, msg:$msg")
                            reportAdSdkInit(20, appId, "6.4.1.1", consume, code, msg)
                            synchronized(csjCallbacks) {
                                if (context is Activity) {
                                    context.runOnUiThread {
                                        // A null SDK message reaches listeners as an empty string.
                                        notifyQueued(csjCallbacks) { it.fail(code, msg ?: "") }
                                    }
                                } else {
                                    notifyQueued(csjCallbacks) { it.fail(code, msg ?: "") }
                                }
                            }
                        }

                    })
                    adLog("穿山甲 SDK 初始化完成")
                } catch (e: Throwable) {
                    val consume = System.currentTimeMillis() - start
                    adLog("穿山甲 SDK 初始化失败，time:$consume, msg:${e.message}")
                    reportAdSdkInit(20, appId, "6.4.1.1", consume, 2, e.message)
                    // A throw from init or start fails every queued callback with code 2 and
                    // empties the queue.
                    notifyQueued(csjCallbacks) { it.fail(2, e.message ?: "") }
                }
            } else {
                adLog("穿山甲 SDK 已初始化")
                initCallback.success()
            }
        }
    }

    fun initKSSDK(appId: String?) {
        initKSSDK(OblatixAdDataInstance.application, appId)
    }

    /**
     * Guarded by the type-33 lock and checked against KsAdSDK.getAppId(), so no app id is stored
     * in this object. There is no caller callback: results, including the later onSuccess and
     * onFail, go only to the report.
     */
    fun initKSSDK(context: Context?, appId: String?) {
        synchronized(getMutex(33)) {
            if (context == null || appId.isNullOrEmpty()) {
                adLog("快手 SDK appId为空")
                reportAdSdkInit(33, "", "", 0, 1, "appId为空")
                return
            }
            if (!TextUtils.equals(appId, KsAdSDK.getAppId())) {
                val start = System.currentTimeMillis()
                try {
                    adLog("快手 SDK 初始化")
                    // Controller answers are read from the privacy config and app info each time
                    // the SDK asks; missing strings become empty.
                    KsAdSDK.init(context, SdkConfig.Builder()
                        .appId(appId)
                        .appName(OblatixAdDataInstance.applicationInfo.appName)
                        .showNotification(true)
                        .customController(object : KsCustomController() {

                            override fun canReadLocation(): Boolean {
                                return OblatixAdDataInstance.privacyConfig.isCanUseLocation
                            }

                            override fun canUsePhoneState(): Boolean {
                                return OblatixAdDataInstance.privacyConfig.isCanUsePhoneState
                            }

                            override fun getImei(): String {
                                return OblatixAdDataInstance.applicationInfo.imei ?: ""
                            }

                            override fun getAndroidId(): String {
                                return OblatixAdDataInstance.applicationInfo.androidId ?: ""
                            }

                            override fun getLocation(): Location? {
                                return LocalInfo.getInstance().location
                            }

                            override fun canUseOaid(): Boolean {
                                return OblatixAdDataInstance.privacyConfig.isCanUseOaid
                            }

                            // No IMEI list is offered; getImei supplies the single value.
                            override fun getImeis(): Array<String>? {
                                return null
                            }

                            override fun getOaid(): String {
                                return OblatixAdDataInstance.applicationInfo.oaid ?: ""
                            }

                            override fun canUseMacAddress(): Boolean {
                                return OblatixAdDataInstance.privacyConfig.isCanUseMacAddress
                            }

                            override fun getMacAddress(): String {
                                return OblatixAdDataInstance.applicationInfo.macAddress ?: ""
                            }

                            override fun canUseStoragePermission(): Boolean {
                                return OblatixAdDataInstance.privacyConfig.isCanUseWriteExternal
                            }

                            override fun canReadInstalledPackages(): Boolean {
                                return OblatixAdDataInstance.privacyConfig.isCanUseAppList
                            }

                            // Passes the same installed-package list that both UBiX SDKs receive.
                            override fun getInstalledPackages(): List<String>? {
                                return OblatixAdConfigManager.installedPackages
                            }

                            override fun canUseNetworkState(): Boolean {
                                return true
                            }

                        })
                        .debug(Config.LOGGING)
                        .canReadNearbyWifiList(OblatixAdDataInstance.privacyConfig.isCanUseWifiState)
                        .setInitCallback(object : KsInitCallback {
                            override fun onSuccess() {
                                val consume = System.currentTimeMillis() - start
                                adLog("快手 SDK 初始化成功耗时:$consume")
                                reportAdSdkInit(33, appId, KsAdSDK.getSDKVersion(), consume, 0, "")
                            }

                            override fun onFail(code: Int, msg: String?) {
                                val consume = System.currentTimeMillis() - start
                                adLog("快手 SDK 初始化失败，time:$consume, code:$code, msg:$msg")
                                reportAdSdkInit(33, appId, KsAdSDK.getSDKVersion(), consume, code, msg)
                            }
                        })
                        .build())
                    // Logged when init returns; the actual result comes through the init callback
                    // above.
                    adLog("快手 SDK 初始化完成")
                } catch (e: Throwable) {
                    val consume = System.currentTimeMillis() - start
                    adLog("快手 SDK 初始化失败，time:$consume, msg:${e.message}")
                    reportAdSdkInit(33, appId, KsAdSDK.getSDKVersion(), consume, 2, e.message)
                }
            } else {
                adLog("快手 SDK 已初始化")
            }
        }
    }

    fun initJDSdk(appId: String?) {
        initJDSdk(OblatixAdDataInstance.application, appId)
    }

    /**
     * Works like initKSSDK but takes the type-94 lock and uses JADYunSdk.getAppId() as the
     * already-initialized test. Success is reported as soon as JADYunSdk.init returns, timing only
     * that call.
     */
    fun initJDSdk(context: Context?, appId: String?) {
        synchronized(getMutex(94)) {
            if (context == null || appId.isNullOrEmpty()) {
                adLog("京媒 SDK appId为空")
                reportAdSdkInit(94, "", "", 0, 1, "appId为空")
                return
            }
            if (!TextUtils.equals(appId, JADYunSdk.getAppId())) {
                val start = System.currentTimeMillis()
                try {
                    adLog("京媒 SDK 初始化")
                    val config = JADYunSdkConfig.Builder()
                        .setAppId(appId)
                        .setEnableLog(Config.LOGGING)
                        .setPrivateController(object : JADPrivateController() {

                            // The IP comes from AdSdkManager.netIP, or is empty when that is null;
                            // isCanUseIP below answers true.
                            override fun getIP(): String {
                                return AdSdkManager.netIP ?: ""
                            }

                            override fun getImei(): String {
                                return OblatixAdDataInstance.applicationInfo.imei ?: ""
                            }

                            // Latitude, longitude and radius are taken from LocalInfo on each
                            // call.
                            override fun getLocation(): JADLocation {
                                return JADLocation(
                                    LocalInfo.getInstance().latitude,
                                    LocalInfo.getInstance().longitude,
                                    LocalInfo.getInstance().radius
                                )
                            }

                            override fun getOaid(): String {
                                return OblatixAdDataInstance.applicationInfo.oaid ?: ""
                            }

                            override fun isCanUseLocation(): Boolean {
                                return OblatixAdDataInstance.privacyConfig.isCanUseLocation
                            }

                            override fun isCanUsePhoneState(): Boolean {
                                return OblatixAdDataInstance.privacyConfig.isCanUsePhoneState
                            }

                            override fun isCanUseIP(): Boolean {
                                return true
                            }

                        })
                        .setSupportMultiProcess(true)
                        .build()
                    JADYunSdk.init(context, config)
                    val consume = System.currentTimeMillis() - start
                    adLog("京媒 SDK 初始化完成耗时:$consume")
                    reportAdSdkInit(94, appId, JADYunSdk.getSDKVersion(), consume, 0, "")
                } catch (e: Throwable) {
                    val consume = System.currentTimeMillis() - start
                    adLog("京媒 SDK 初始化失败，time:$consume, msg:${e.message}")
                    reportAdSdkInit(94, appId, JADYunSdk.getSDKVersion(), consume, 2, e.message)
                }
            } else {
                adLog("京媒 SDK 已初始化")
            }
        }
    }

    fun initGdtSdk(appId: String?, onStartListener: OnStartListener) {
        initGdtSdk(OblatixAdDataInstance.application, appId, onStartListener)
    }

    /**
     * Uses the same single-flight scheme as initBaiduSdk, with gdtCallbacks as queue and lock and
     * gdtAppId set only when start succeeds.
     */
    fun initGdtSdk(context: Context?, appId: String?, onStartListener: OnStartListener) {
        synchronized(gdtCallbacks) {
            if (context == null || appId.isNullOrEmpty()) {
                adLog("gdt SDK appId为空")
                reportAdSdkInit(6, "", "", 0, 1, "appId为空")
                // Missing input fails this caller alone. A NullPointerException is the reason
                // given, because the listener takes an Exception.
                onStartListener.onStartFailed(NullPointerException("gdt SDK 参数为空"))
                return
            }
            if (!TextUtils.equals(appId, gdtAppId)) {
                gdtCallbacks.add(onStartListener)
                if (gdtCallbacks.size > 1) {
                    adLog("gdt SDK 初始化中")
                    return
                }
                val start = System.currentTimeMillis()
                try {
                    adLog("gdt SDK 初始化")
                    // Privacy settings are applied before initWithoutStart. Each map entry mirrors
                    // one privacy flag, and collection of install status is switched on.
                    GlobalSetting.setEnableCollectAppInstallStatus(true)
                    val status: MutableMap<String, Boolean> = HashMap()
                    status["mac_address"] = OblatixAdDataInstance.privacyConfig.isCanUseMacAddress
                    status["android_id"] = OblatixAdDataInstance.privacyConfig.isCanUseAndroidId
                    status["device_id"] = OblatixAdDataInstance.privacyConfig.isCanUsePhoneState
                    GlobalSetting.setAgreeReadPrivacyInfo(status)
                    GlobalSetting.setAgreePrivacyStrategy(true)
                    // initWithoutStart registers the app id. start then runs and reports through
                    // the listener below, which drains gdtCallbacks.
                    GDTAdSdk.initWithoutStart(context.applicationContext, appId)
                    GDTAdSdk.start(object : OnStartListener {

                        override fun onStartSuccess() {
                            gdtAppId = appId
                            val consume = System.currentTimeMillis() - start
                            adLog("gdt SDK 初始化完成耗时:$consume")
                            reportAdSdkInit(6, appId, SDKStatus.getIntegrationSDKVersion(), consume, 0, "")
                            synchronized(gdtCallbacks) {
                                if (context is Activity) {
                                    context.runOnUiThread {
                                        notifyQueued(gdtCallbacks) { it.onStartSuccess() }
                                    }
                                } else {
                                    notifyQueued(gdtCallbacks) { it.onStartSuccess() }
                                }
                            }
                        }

                        override fun onStartFailed(e: java.lang.Exception?) {
                            val consume = System.currentTimeMillis() - start
                            adLog("gdt SDK 初始化失败，time:$consume, msg:${e?.message}")
                            // Start failures use code 1 and carry the exception message behind a
                            // fixed prefix.
                            reportAdSdkInit(6, appId, SDKStatus.getIntegrationSDKVersion(), consume, 1, "gdt onStartFailed:" + e?.message)
                            synchronized(gdtCallbacks) {
                                if (context is Activity) {
                                    context.runOnUiThread {
                                        notifyQueued(gdtCallbacks) { it.onStartFailed(e) }
                                    }
                                } else {
                                    notifyQueued(gdtCallbacks) { it.onStartFailed(e) }
                                }
                            }
                        }

                    })
                } catch (e: Throwable) {
                    val consume = System.currentTimeMillis() - start
                    adLog("gdt SDK 初始化失败，time:$consume, msg:${e.message}")
                    reportAdSdkInit(6, appId, SDKStatus.getIntegrationSDKVersion(), consume, 2, e.message)
                    // OnStartListener takes an Exception, so a Throwable that is not one, such as
                    // an Error, is wrapped before being passed on.
                    notifyQueued(gdtCallbacks) { it.onStartFailed(if (e is Exception) e else Exception(e)) }
                }
            } else {
                adLog("gdt SDK 已初始化")
                onStartListener.onStartSuccess()
            }
        }
    }

    /**
     * The parameter only carries the app id through. It is used for UBiX Now as well when
     * isUseUbixMerak is false.
     */
    fun initUbixSDK(ubixMerakAppId: String?, isUseUbixMerak: Boolean) {
        initUbixSDK(OblatixAdDataInstance.application, ubixMerakAppId, isUseUbixMerak)
    }

    /**
     * Initializes UBiX Merak when [isUseUbixMerak] is true, otherwise UBiX Now.
     */
    fun initUbixSDK(context: Context?, ubixAppId: String?, isUseUbixMerak: Boolean) {
        // One lock, type 53, covers both UBiX SDKs, while each keeps its own last app id, so
        // initializing Merak does not mark Now as done.
        synchronized(getMutex(53)) {
            val name = if (isUseUbixMerak) "Merak" else "Now"
            if (context == null || ubixAppId.isNullOrEmpty()) {
                adLog("UBIX $name SDK 参数为空")
                reportAdSdkInit(53, "", "", 0, 1, "appId为空")
                return
            }
            adLog("$TAG, UBIX $name SDK 初始化")
            val start = System.currentTimeMillis()
            var sdkVersion = ""
            try {
                if (isUseUbixMerak) {
                    // ubixMerakAppId here is the field, since the parameter is ubixAppId. Example:
                    // calling Merak twice with id m runs the init and stores m the first time; the
                    // second call logs and returns without a report.
                    if (ubixAppId != ubixMerakAppId) {
                        // The version is read before launch, so a throw from launch is reported
                        // with this version.
                        sdkVersion = UBiXInitManger.getInstance(context).sdkVersion
                        initUbixMerakSdk(context, ubixAppId)
                        adLog("$TAG, Ubix Merak sdkVersion $sdkVersion")
                    } else {
                        adLog("UBIX $name SDK 已初始化")
                        return
                    }
                    // Stored only after the init call returned without throwing; a throw leaves
                    // the old id in place, so the next call retries.
                    ubixMerakAppId = ubixAppId
                } else {
                    if (ubixAppId != ubixNowAppId) {
                        sdkVersion = UMNAdManager.getSdkVersion()
                        initUbixNowSdk(context, ubixAppId)
                        adLog("$TAG, Ubix Now sdkVersion $sdkVersion")
                    } else {
                        adLog("UBIX $name SDK 已初始化")
                        return
                    }
                    ubixNowAppId = ubixAppId
                }
                val consume = System.currentTimeMillis() - start
                adLog("UBIX $name SDK 初始化完成耗时:$consume")
                // The success report carries Merak or Now as its message, so the two can be told
                // apart under the shared type code.
                reportAdSdkInit(53, ubixAppId, sdkVersion, consume, 0, name)
            } catch (e: Throwable) {
                val consume = System.currentTimeMillis() - start
                adLog("UBIX $name SDK 初始化失败，time:$consume, msg:${e.message}")
                reportAdSdkInit(53, ubixAppId, sdkVersion, consume, 2, "$name:${e.message}")
            }
        }
    }

    /**
     * 初始化 UBiX Merak SDK
     *
     * @param context Context
     * @param appId String
     */
    private fun initUbixMerakSdk(context: Context, appId: String?) {
        // Privacy flags and device values are passed in once here at build time. OAID use is set
        // to false while the OAID value itself is still supplied.
        val privacyManager = UBiXAdPrivacyManager.Builder()
            .setCanUseLocation(OblatixAdDataInstance.privacyConfig.isCanUseLocation)
            .setCanUseWifiState(OblatixAdDataInstance.privacyConfig.isCanUseWifiState)
            .setCanUseWriteExternal(OblatixAdDataInstance.privacyConfig.isCanUseWriteExternal)
            .setCanUseMacAddress(OblatixAdDataInstance.privacyConfig.isCanUseMacAddress)
            .setCanUseOaid(false)
            .setCanUsePhoneState(OblatixAdDataInstance.privacyConfig.isCanUsePhoneState)
            .setCanGetAppList(OblatixAdDataInstance.privacyConfig.isCanUseAppList)
            .setCanUseAndroidId(OblatixAdDataInstance.privacyConfig.isCanUseAndroidId)
            .setLocation(LocalInfo.getInstance().longitude, LocalInfo.getInstance().latitude)
            .setAppList(OblatixAdConfigManager.installedPackages)
            .setDevImei(OblatixAdDataInstance.applicationInfo.imei)
            .setDevOaid(OblatixAdDataInstance.applicationInfo.oaid)
            .setAndroidId(OblatixAdDataInstance.applicationInfo.androidId)
            .setMacAddress(OblatixAdDataInstance.applicationInfo.macAddress)
            .build()
        // The user id from LocalInfo goes into the ad setting along with the privacy manager.
        val adSetting = UBiXAdSetting.Builder()
            .setUseTextureView(true)
            .setPrivacyManager(privacyManager)
            .setUserId(LocalInfo.getInstance().userID)
            .build()
        // Debug logging is set on the shared instance before launchSDK receives the app id and
        // settings.
        val initManger = UBiXInitManger.getInstance(context)
        initManger.setDebugLog(Config.LOGGING)
        initManger.launchSDK(appId, adSetting)
    }

    /**
     * 初始化 UBiX Now SDK
     */
    private fun initUbixNowSdk(context: Context, appId: String?) {
        // Unlike the Merak path, these answers are read each time the SDK queries the config.
        val config = UMNAdConfig.Builder().setAppId(appId).setDebug(Config.LOGGING).setPrivacyConfig(object : UMNPrivacyConfig() {

            override fun getLocation(): Location? {
                return LocalInfo.getInstance().location
            }

            override fun isCanUseLocation(): Boolean {
                return OblatixAdDataInstance.privacyConfig.isCanUseLocation
            }

            // 是否开启wifi 权限
            override fun isW(): Boolean {
                return OblatixAdDataInstance.privacyConfig.isCanUseWifiState
            }

            // 是否开启phone 权限
            override fun isCanUsePhoneState(): Boolean {
                return OblatixAdDataInstance.privacyConfig.isCanUsePhoneState
            }

            // 是否开启安全存储权限
            override fun isCanUseWriteExternal(): Boolean {
                return OblatixAdDataInstance.privacyConfig.isCanUseWriteExternal
            }

            override fun appList(): Boolean {
                return OblatixAdDataInstance.privacyConfig.isCanUseAppList
            }

            // android id
            override fun getA(): String? {
                return OblatixAdDataInstance.applicationInfo.androidId
            }

            // whether android id may be used
            override fun isA(): Boolean {
                return OblatixAdDataInstance.privacyConfig.isCanUseAndroidId
            }

            override fun isCanUseMacAddress(): Boolean {
                return OblatixAdDataInstance.privacyConfig.isCanUseMacAddress
            }

            // whether oaid may be used
            override fun isO(): Boolean {
                // Fixed at false, matching setCanUseOaid(false) on the Merak path, while getO
                // below still returns the value.
                return false
            }

            // oaid
            override fun getO(): String? {
                return OblatixAdDataInstance.applicationInfo.oaid
            }

            override fun getDevImei(): String {
                return OblatixAdDataInstance.applicationInfo.imei ?: ""
            }

            override fun getAppList(): List<String>? {
                return OblatixAdConfigManager.installedPackages
            }

            //设备mac地址
            override fun getMacAddress(): String {
                return OblatixAdDataInstance.applicationInfo.macAddress ?: ""
            }

        }).build()

        // 初始化SDK
        UMNAdManager.getInstance().init(context, config)
    }

    /**
     * Loads the ad_mark native library only when isCanUseMark allows it; a load failure is printed
     * and ignored. No flag is kept, so each call attempts the load again.
     */
    fun initAdMark() {
        if (!OblatixAdDataInstance.privacyConfig.isCanUseMark) {
            return
        }
        try {
            System.loadLibrary("ad_mark")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun initOaidSDK() {
        // Three gates apply in order: the privacy permission, the once-only flag, then the
        // presence of the helper class. When that class is absent the flag stays false and later
        // calls check again.
        if (!OblatixAdDataInstance.privacyConfig.isCanUseOaid) {
            return
        }
        if (initOaidSDK) {
            return
        }
        if (isSupportOaid) {
            adLog("initOaidSDK " + Build.VERSION.SDK_INT)
            try {
                System.loadLibrary("msaoaidsec")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // Set even if loadLibrary threw, so a failed load is not retried.
            initOaidSDK = true
        }
    }

    /**
     * 初始化 TaKu SDK，只初始化一次，避免重复初始化
     */
    fun initTaKuSdk(context: Context) {
        if (initTaKuSDK) {
            return
        }
        ATSDK.setNetworkLogDebug(Config.LOGGING)
        // Collects the device fields ATSDK must not upload. Example: with MAC and OAID allowed but
        // Android id and GAID not, the call below becomes deniedUploadDeviceInfo("android_id",
        // "gaid"); with everything allowed it is called with no arguments.
        val arrayList = ArrayList<String>()

        if (!OblatixAdDataInstance.privacyConfig.isCanUseMacAddress) {
            arrayList.add("mac")
        }
        if (!OblatixAdDataInstance.privacyConfig.isCanUseAndroidId) {
            arrayList.add("android_id")
        }
        if (!OblatixAdDataInstance.privacyConfig.isCanUseOaid) {
            arrayList.add("oaid")
        }
        if (!OblatixAdDataInstance.privacyConfig.isCanUseGaid) {
            arrayList.add("gaid")
        }

        ATSDK.deniedUploadDeviceInfo(*arrayList.toTypedArray())

        // Supplies IMEI, OAID and GAID from app info; the getters are read whenever ATSDK asks.
        ATSDK.setATPrivacyConfig(object : ATPrivacyConfig {
            override fun getDevImei(): String? {
                return OblatixAdDataInstance.applicationInfo.imei
            }

            override fun getDevOaid(): String? {
                return OblatixAdDataInstance.applicationInfo.oaid
            }

            override fun getDevGaid(): String? {
                return OblatixAdDataInstance.applicationInfo.gaid
            }
        })
        // App id and key come from PlacementIdUtil for this context. start follows init, and the
        // flag is set only after both return.
        ATSDK.init(context, PlacementIdUtil.getAppId(context), PlacementIdUtil.getAppKey(context))
        ATSDK.start()
        initTaKuSDK = true
    }


}
