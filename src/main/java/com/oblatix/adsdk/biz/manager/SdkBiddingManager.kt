/*
 * Holds per-position ad objects from several ad SDKs and gathers bidding tokens from them for a
 * bid request. Each get*BiddingToken method returns a deferred Observable on the io scheduler that
 * does the same steps: it starts the SDK, gets a token (polling where needed), appends it to the
 * shared request array through putSdkToken or putGdtToken, caches it in OblatixAdVariable and
 * reports the result. If the token is missing or an error is thrown, the cached token is sent
 * instead. getRemoteBiddingTokens fans these requests out per configured position and merges them.
 * getLocalBiddingTokens builds the same entries from the cache alone.
 */
package com.oblatix.adsdk.biz.manager

import android.content.Context
import android.text.TextUtils
import com.baidu.mobads.sdk.api.BDAdConfig
import com.baidu.mobads.sdk.api.RequestParameters
import com.baidu.mobads.sdk.api.RewardVideoAd
import com.baidu.mobads.sdk.api.SplashAd
import com.baidu.mobads.sdk.api.SplashAdListener
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.oblatix.adsdk.app.OblatixAdDataInstance
import com.oblatix.adsdk.biz.logger.OblatixAdLogger
import com.oblatix.adsdk.biz.param.OblatixAdParam
import com.oblatix.adsdk.constant.BaiduAdConstants
import com.oblatix.adsdk.constant.OblatixAdConstants
import com.oblatix.adsdk.constant.OblatixAdType
import com.oblatix.adsdk.data.cache.OblatixAdVariable
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.data.model.LocalInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.ext.rxAsync
import com.oblatix.adsdk.util.AdUtils
import com.oblatix.adsdk.util.Utils
import com.oblatix.ezvizlog.JsonUtils
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsScene
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.IGDTAdManager
import com.ubix.ssp.open.AdError
import com.ubix.ssp.open.manager.UBiXAdManager
import com.ubix.ssp.open.splash.UBiXSplashAdListener
import com.ubix.ssp.open.splash.UBiXSplashManager
import com.ubix.ssp.open.video.UBiXRewardVideoAdListener
import com.ubix.ssp.open.video.UBiXRewardVideoManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject

/**
 * sdk竞价管理，百度穿山甲广点通优量汇快手
 */
object SdkBiddingManager {

    private const val TAG = "SdkBiddingManager"

    // key: posId
    // value: baidu splash ad
    private var baiduSplashAds = mutableMapOf<String, SplashAd>()

    // Map<AdvertisementInfo, Map<String, Any>>
    private var baiduWinInfos = mutableMapOf<AdvertisementInfo, LinkedHashMap<String, Any>>()

    // key: posId
    // value: baidu reward ad
    private var baiduRewardAds = mutableMapOf<String, RewardVideoAd>()
        /**
         * Holds the caller's listener for each posId. The forwarding listener built once in
         * createBaiduRewardAd reads this map on every callback, so replacing an entry here through
         * createBaiduRewardAd or getBaiduRewardAd redirects events without recreating the ad. If
         * no entry exists, callbacks are dropped.
         */
        internal var baiduRewardAdListeners = mutableMapOf<String, RewardVideoAd.RewardVideoAdListener>()

    // key: posId
    // value: ubix splash ad
    private var ubixSplashAds = mutableMapOf<String, UBiXSplashManager>()
        /**
         * Holds the caller's listener for each posId of a ubix splash manager. The forwarder
         * installed in createUbixSplashAd looks the listener up on each event, so swapping the
         * entry changes where callbacks go. The destroy paths clear it under the ubixSplashAds
         * lock.
         */
        internal var ubixSplashAdListeners = mutableMapOf<String, UBiXSplashAdListener>()

    // key: posId
    // value: ubix reward ad
    private var ubixRewardAds = mutableMapOf<String, UBiXRewardVideoManager>()
        /**
         * Holds the caller's listener for each posId of a ubix reward manager. The forwarder from
         * createUbixRewardAd reads it on every event. It is removed together with the manager
         * under the ubixRewardAds lock.
         */
        internal var ubixRewardAdListeners = mutableMapOf<String, UBiXRewardVideoAdListener>()

    // just for baidu sdk
    private fun destroyBaiduSplashAd(adLogger: OblatixAdLogger?) {
        // Tears down every cached Baidu splash ad; it is called only from destroySplashAd. Here
        // the lock on baiduSplashAds also covers baiduWinInfos, so both maps are emptied together
        // once all ads are handled.
        synchronized(baiduSplashAds) {
            baiduSplashAds.forEach {
                adLog("baidu SplashAd destroy ${it.key}")
                // A win record stored for this posId (matched by adId) is reported as a loss
                // before destroy runs, because biddingFail is called on the ad object itself. Ads
                // without a win record get a null entry and skip the report.
                val winInfo = getBaiduWinInfo(it.key)
                reportBaiduBiddingFail(it.value, winInfo?.key, winInfo?.value, adLogger)
                try {
                    // Each destroy has its own try, so one failing ad does not stop the others
                    // from being released or the maps from being cleared.
                    it.value.destroy()
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }
            // The maps are cleared only after forEach has finished. Removing entries during the
            // iteration would throw ConcurrentModificationException.
            baiduSplashAds.clear()
            baiduWinInfos.clear()
        }
    }

    private fun reportBaiduBiddingFail(
        ad: SplashAd?,
        adInfo: AdvertisementInfo?,
        adData: LinkedHashMap<String, Any>?,
        adLogger: OblatixAdLogger?
    ) {
        // The ad, the info and the data map must all be present. If any is missing there is
        // nothing to report, and the call does nothing.
        if (ad != null && adInfo != null && adData != null) {
            adLog("SdkBiddingManager, reportBaiduBiddingFail ${adInfo.adId}")
            try {
                // biddingFail receives the same map that was stored as win info. The callback
                // passes its result to the logger as 1 for success and 0 otherwise, along with the
                // message and the map serialized to JSON.
                ad.biddingFail(adData) { isSuccess, msg, _ ->
                    adLog("SdkBiddingManager, baidu onBiddingResult-loss: $isSuccess msg信息：$msg")
                    adLogger?.biddingFailResult(
                        adInfo,
                        if (isSuccess) 1 else 0,
                        msg,
                        JsonUtils.toJson(adData)
                    )
                }
            } catch (tr: Throwable) {
                tr.printStackTrace()
            }
        }
    }

    // just for ubix sdk
    private fun destroyUbixRewardAd() {
        // Bulk ubix reward teardown. It destroys each manager, then clears both the ad map and the
        // listener map under the ad map's lock, so a later createUbixRewardAd builds a fresh
        // manager and forwarder.
        synchronized(ubixRewardAds) {
            ubixRewardAds.forEach {
                adLog("ubix RewardAd destroy ${it.key}")
                try {
                    it.value.destroy()
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }
            ubixRewardAds.clear()
            ubixRewardAdListeners.clear()
        }
    }

    private fun destroyUbixSplashAd() {
        // Splash counterpart of the bulk ubix reward teardown. It destroys each manager with
        // errors only printed, then empties the splash and listener maps.
        synchronized(ubixSplashAds) {
            ubixSplashAds.forEach {
                adLog("ubix SplashAd destroy ${it.key}")
                try {
                    it.value.destroy()
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }
            ubixSplashAds.clear()
            ubixSplashAdListeners.clear()
        }
    }

    private fun destroyBaiduRewardAd() {
        // Baidu reward ads are only removed from the two maps here; no destroy call is made on the
        // RewardVideoAd objects.
        synchronized(baiduRewardAds) {
            baiduRewardAds.clear()
            baiduRewardAdListeners.clear()
        }
    }

    /**
     * Fills json and appends it to adSDKBiddings only when the array is non-null and the token is
     * non-empty. Otherwise json stays untouched and the array is unchanged. This covers a null
     * array, as passed by loadSplashBiddingTokens, and an empty cached token. The same json object
     * is both filled and appended, so a caller returning it hands out the entry that now sits in
     * the array.
     */
    fun putSdkToken(
        adSource: Int,
        adSDKBiddings: JSONArray?,
        json: JSONObject,
        posId: String?,
        token: String?
    ) {
        try {
            if (adSDKBiddings != null && !token.isNullOrEmpty()) {
                json.put("adSource", adSource)
                json.put("posId", posId)
                json.put("sdkToken", token)
                adSDKBiddings.put(json)
            }
        } catch (tr: Throwable) {
            tr.printStackTrace()
        }
    }

    /**
     * Works like putSdkToken, except the entry needs both a buyerId and an SDKInfo string. If
     * either is null or empty, nothing is written. Example: a cached buyerId with no cached
     * sdkInfo for this posId produces no entry at all.
     */
    fun putGdtToken(
        adSource: Int,
        adSDKBiddings: JSONArray?,
        json: JSONObject,
        posId: String?,
        buyerId: String?,
        sdkInfo: String?
    ) {
        try {
            if (adSDKBiddings != null && !buyerId.isNullOrEmpty() && !sdkInfo.isNullOrEmpty()) {
                json.put("adSource", adSource)
                json.put("posId", posId)
                json.put("buyerId", buyerId)
                json.put("SDKInfo", sdkInfo)
                adSDKBiddings.put(json)
            }
        } catch (tr: Throwable) {
            tr.printStackTrace()
        }
    }

    /**
     * Returns the cached reward ad for posId. It returns null for a null or empty posId or an
     * unknown one. The listener is stored only when an ad exists, so a listener passed while
     * nothing is cached is not kept for a later-created ad.
     */
    fun getBaiduRewardAd(
        posId: String?,
        rewardAdListener: RewardVideoAd.RewardVideoAdListener?
    ): RewardVideoAd? {
        return if (posId.isNullOrEmpty()) {
            null
        } else {
            val rewardAd = baiduRewardAds[posId]
            if (rewardAd != null && rewardAdListener != null) {
                baiduRewardAdListeners[posId] = rewardAdListener
            }
            rewardAd
        }
    }

    /**
     * Unlike getBaiduRewardAd, this stores the listener even when no manager is cached for posId.
     * A manager created afterwards by createUbixRewardAd then forwards to it, unless that call
     * passes its own listener.
     */
    fun getUbixRewardAd(
        posId: String?,
        rewardAdListener: UBiXRewardVideoAdListener?
    ): UBiXRewardVideoManager? {
        return if (posId.isNullOrEmpty()) {
            null
        } else {
            val rewardAd = ubixRewardAds[posId]
            if (rewardAdListener != null) {
                ubixRewardAdListeners[posId] = rewardAdListener
            }
            rewardAd
        }
    }

    /**
     * Tears down one ubix reward position. The listener is removed before the manager is
     * destroyed, so callbacks raised during destroy find no listener to forward to. A posId with
     * no manager only loses its listener.
     */
    fun destroyUbixRewardAd(posId: String?) {
        if (posId.isNullOrEmpty()) {
            return
        }
        synchronized(ubixRewardAds) {
            ubixRewardAdListeners.remove(posId)
            val rewardAd = ubixRewardAds.remove(posId)
            if (rewardAd != null) {
                adLog("ubix RewardAd destroy $posId")
                try {
                    rewardAd.destroy()
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }
        }
    }

    /**
     * Drops the Baidu reward ad and its listener for one posId without calling destroy on the ad.
     * If the old ad still fires events, its forwarder finds no listener and ignores them.
     */
    fun destroyBaiduRewardAd(posId: String?) {
        if (posId.isNullOrEmpty()) {
            return
        }
        synchronized(baiduRewardAds) {
            baiduRewardAdListeners.remove(posId)
            baiduRewardAds.remove(posId)
        }
    }

    /**
     * Removes and destroys the splash ad for one posId. Unlike the bulk overload, it reports no
     * bidding loss and leaves any matching entry in baiduWinInfos in place.
     */
    fun destroyBaiduSplashAd(posId: String?) {
        if (posId.isNullOrEmpty()) {
            return
        }
        synchronized(baiduSplashAds) {
            val splashAd = baiduSplashAds.remove(posId)
            if (splashAd != null) {
                adLog("baidu SplashAd destroy $posId")
                try {
                    splashAd.destroy()
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }
        }
    }

    /**
     * Registers a splash ad created elsewhere under posId. It replaces any existing entry without
     * destroying it and ignores a null or empty posId or a null ad.
     */
    fun addBaiduSplashAd(posId: String?, splashAd: SplashAd?) {
        if (!posId.isNullOrEmpty() && splashAd != null) {
            baiduSplashAds[posId] = splashAd
            adLog("SdkBiddingManager, $posId addBaiduSplashAd: ${baiduSplashAds.size}")
        }
    }

    /**
     * Records win data only for positions that still hold a splash ad, looked up by adInfo.adId.
     * getBaiduWinInfo, the loss report in the bulk teardown and the expose/click calls read it
     * later. If no splash ad is cached, the data is dropped.
     */
    fun addBaiduWinInfo(
        adInfo: AdvertisementInfo?,
        adData: LinkedHashMap<String, Any>?
    ) {
        if (adInfo == null || adData == null) {
            return
        }
        getBaiduSplashAd(adInfo.adId)?.let {
            baiduWinInfos[adInfo] = adData
            adLog("SdkBiddingManager, ${adInfo.adId} addBaiduWinInfo: ${baiduWinInfos.size}")
        }
    }

    /**
     * Does a linear scan in insertion order, since mutableMapOf keeps it, and returns the first
     * entry whose key's adId equals posId. A null or empty posId returns null before the scan.
     */
    fun getBaiduWinInfo(posId: String?): Map.Entry<AdvertisementInfo, LinkedHashMap<String, Any>>? {
        if (posId.isNullOrEmpty()) {
            return null
        }
        baiduWinInfos.forEach {
            if (TextUtils.equals(it.key.adId, posId)) {
                return it
            }
        }
        return null
    }

    fun getBaiduSplashAd(posId: String?): SplashAd? {
        return if (posId.isNullOrEmpty()) null else baiduSplashAds[posId]
    }

    /**
     * Releases everything this object caches, splash and reward alike, inside Observable.defer, so
     * the work runs when rxAsync subscribes rather than during this call. Baidu splash ads go
     * first, so their losses are reported through adLogger while win info still exists.
     */
    fun destroySplashAd(adLogger: OblatixAdLogger?) {
        rxAsync(Observable.defer {
            destroyBaiduSplashAd(adLogger)
            destroyUbixSplashAd()
            destroyUbixRewardAd()
            destroyBaiduRewardAd()
            Observable.just(true)
        })
    }

    /**
     * Decides whether the position at slotIndex of a bidding entry applies to the requested slot.
     * Example: with ysSlotId ["x","y"] and slotIndex 1, adSlot "y" gives true and "x" gives false.
     * slotIndex 2, or a ysSlotId that is not a JSONArray, gives true because nothing restricts
     * that index.
     */
    private fun hasSlotId(
        adType: OblatixAdType,
        adSlot: String?,
        ysSlotId: Any?,
        slotIndex: Int
    ): Boolean {
        // splash ad, don't need ysSlotId
        if (adType == OblatixAdType.AD_TYPE_SPLASH) {
            return true
        }

        // other ad, match ysSlotId at the same index
        if (ysSlotId is JSONArray && ysSlotId.length() > slotIndex) {
            // The raw element is compared with equals, so the position matches only when the
            // element at the same index equals adSlot.
            return ysSlotId.get(slotIndex) == adSlot
        }
        return true
    }


    // 百度创建开屏对象
    fun createBaiduSplashAd(
        context: Context?,
        appId: String?,
        posId: String?
    ): SplashAd? {
        // Returns the splash ad already cached for posId, or builds and caches a new one. A null
        // context or an empty appId or posId returns null. Lookup, creation and insertion all
        // happen under the baiduSplashAds lock, so concurrent calls for the same posId share one
        // object.
        if (context == null || appId.isNullOrEmpty() || posId.isNullOrEmpty()) {
            return null
        }
        return synchronized(baiduSplashAds) {
            var splashAd = baiduSplashAds[posId]
            if (splashAd == null) {
                adLog("baidu SplashAd create $posId")
                // The splash size comes from AdUtils in pixels and is converted to dp for the
                // request parameters. The 3 passed as adCacheTime becomes the "C" extra, but only
                // when createRequestParameters finds a recent win.
                val splashWidth = AdUtils.getSplashWidth()
                val splashHeight = AdUtils.getSplashHeight()
                adLog("$posId baidu SplashAd width:$splashWidth height:$splashHeight")
                splashAd = SplashAd(
                    context, posId,
                    createRequestParameters(
                        Utils.px2dip(context, splashWidth),
                        Utils.px2dip(context, splashHeight),
                        3
                    ),
                    object : SplashAdListener {
                        // This listener only logs. The Baidu splash path has no caller-listener
                        // map, unlike the Baidu reward and the ubix paths.
                        override fun onADLoaded() {
                            adLog("$posId baidu onADLoaded")
                        }

                        override fun onAdFailed(msg: String?) {
                            adLog("$posId baidu onAdFailed:$msg")
                        }
                    }
                )
                splashAd.setAppSid(appId)
                baiduSplashAds[posId] = splashAd
            }
            splashAd
        }
    }

    // 百度创建激励对象
    fun createBaiduRewardAd(
        context: Context?,
        appId: String?,
        posId: String?,
        rewardAdListener: RewardVideoAd.RewardVideoAdListener?
    ): RewardVideoAd? {
        // Uses the same get-or-create scheme as createBaiduSplashAd, but the ad gets a forwarding
        // listener. A non-null rewardAdListener is stored even when the ad already existed, so
        // this call also attaches a listener to a cached ad. getBaiduBiddingToken passes null,
        // which leaves any existing listener in place.
        if (context == null || appId.isNullOrEmpty() || posId.isNullOrEmpty()) {
            return null
        }
        return synchronized(baiduRewardAds) {
            var rewardAd = baiduRewardAds[posId]
            if (rewardAd == null) {
                adLog("baidu RewardAd create $posId")
                // The forwarder captures posId rather than a listener, so every callback reaches
                // whichever listener is mapped at that moment.
                rewardAd = RewardVideoAd(context, posId, object : RewardVideoAd.RewardVideoAdListener {
                    override fun onAdClick() {
                        baiduRewardAdListeners[posId]?.onAdClick()
                    }

                    override fun onAdShow() {
                        baiduRewardAdListeners[posId]?.onAdShow()
                    }

                    override fun onAdClose(playProgress: Float) {
                        baiduRewardAdListeners[posId]?.onAdClose(playProgress)
                    }

                    override fun onAdFailed(msg: String?) {
                        baiduRewardAdListeners[posId]?.onAdFailed(msg)
                    }

                    override fun onAdLoaded() {
                        baiduRewardAdListeners[posId]?.onAdLoaded()
                    }

                    override fun onVideoDownloadFailed() {
                        baiduRewardAdListeners[posId]?.onVideoDownloadFailed()
                    }

                    override fun onVideoDownloadSuccess() {
                        baiduRewardAdListeners[posId]?.onVideoDownloadSuccess()
                    }

                    override fun playCompletion() {
                        baiduRewardAdListeners[posId]?.playCompletion()
                    }

                    override fun onRewardVerify(rewardVerify: Boolean) {
                        baiduRewardAdListeners[posId]?.onRewardVerify(rewardVerify)
                    }

                    override fun onAdSkip(playProgress: Float) {
                        baiduRewardAdListeners[posId]?.onAdSkip(playProgress)
                    }
                })
                rewardAd.setAppSid(appId)
                baiduRewardAds[posId] = rewardAd
            }
            if (rewardAdListener != null) {
                baiduRewardAdListeners[posId] = rewardAdListener
            }
            rewardAd
        }
    }

    /**
     * Builds Baidu request parameters with fixed extras, the given size and a timeout equal to
     * AdUtils.adLoadTimeOut × 1000, sent as text. For example, 3 becomes "3000". The custom
     * A/B/C/S extras are added only after a recent bidding win.
     */
    fun createRequestParameters(
        imageWidth: Int,
        imageHeight: Int,
        adCacheTime: Int
    ): RequestParameters {
        lateinit var requestParameters: RequestParameters
        val builder = RequestParameters.Builder()
            .addExtra(
                "timeout",
                (AdUtils.adLoadTimeOut * 1000).toString()
            )
            .addExtra("fetchAd", "true")
            .addExtra("displayDownloadInfo", "true")
            .addExtra("use_dialog_frame", "false")
            .addExtra("display_region", "true")
            .addExtra("region_click", "true")
            .setWidth(imageWidth)
            .setHeight(imageHeight)

        // 确保离上次竞胜时间在24小时内
        val adBiddingWinTime = OblatixAdVariable.AD_BIDDING_WIN_TIME.get() as Long?
        if (adBiddingWinTime != null && adBiddingWinTime > 0
            && System.currentTimeMillis() - adBiddingWinTime < 24 * 60 * 60 * 1000
        ) {
            // This runs only when a positive win time less than 86,400,000 ms old is stored. A win
            // 23 hours ago adds the extras; one 25 hours ago adds none. The winning source maps to
            // 1, 2, 3 or 4 for csj, Baidu, gdt and ks. Any other value, including null, maps to 5.
            val adbiddingWinSource = OblatixAdVariable.AD_BIDDING_WIN_SOURCE.get() as Int?
            val cVal = when (adbiddingWinSource) {
                OblatixAdConstants.AD_SOURCE_CSJ -> 1
                OblatixAdConstants.AD_SOURCE_BAIDU -> 2
                OblatixAdConstants.AD_SOURCE_GDT -> 3
                OblatixAdConstants.AD_SOURCE_KS -> 4
                else -> 5
            }
            builder.addCustExt("A", cVal.toString())  // 竞胜广告来源
                .addCustExt("B", OblatixAdVariable.AD_BIDDING_WIN_ECPM.get().toString()) // 竞胜广告计费单价
                .addCustExt("C", adCacheTime.toString()) //缓存时长
                .addCustExt("S", OblatixAdVariable.AD_BIDDING_WIN_EXPOSED.get().toString()) // 是否展示过竞胜广告
        }

        requestParameters = builder.build()
        return requestParameters
    }

    // 获取百度token
    fun getBaiduBiddingToken(
        context: Context,
        type: OblatixAdType,
        needAdSDKBiddings: JSONArray?,
        appId: String,
        adId: String,
        enableFat: Boolean
    ): Observable<JSONObject> {
        // Deferred, so nothing runs until subscription on an io thread. The init callback sets
        // sdkInitSuccess, and the polling loop only asks for a token once that flag is true.
        return Observable.defer {
            // 初始化
            var sdkInitSuccess = false
            SdkClientManager.initBaiduSdk(
                appId, object : BDAdConfig.BDAdInitListener {
                    override fun success() {
                        sdkInitSuccess = true
                    }

                    override fun fail() {
                    }
                }
            )

            val curTime = System.currentTimeMillis()
            val adSDKBidding = JSONObject()
            try {
                when (type) {
                    OblatixAdType.AD_TYPE_REWARD -> {
                        // The existing ad for this position is dropped first, so the token comes
                        // from a freshly created object. For reward this only clears map entries;
                        // for splash the old object is destroyed. Every type other than reward
                        // takes the splash path.
                        destroyBaiduRewardAd(adId)
                    }
                    else -> {
                        destroyBaiduSplashAd(adId)
                    }
                }

                // 获取token
                var token: String? = null
                var total = 0
                var splashAd: SplashAd? = null
                var rewardAd: RewardVideoAd? = null

                // 最多尝试30次
                while (token.isNullOrEmpty() && total < 30) {
                    // Until init has succeeded, each pass only sleeps. A failed init therefore
                    // uses all 30 passes, about 30 × 100 ms = 3 s, before falling back to the
                    // cache.
                    if (sdkInitSuccess) {
                        when (type) {
                            OblatixAdType.AD_TYPE_REWARD -> {
                                if (rewardAd == null) {
                                    // The ad object is created once and reused across passes; only
                                    // biddingToken is read again each time. A null listener is
                                    // passed, so a caller attaches one later through
                                    // getBaiduRewardAd or createBaiduRewardAd.
                                    rewardAd = createBaiduRewardAd(context, appId, adId, null)
                                }
                                token = rewardAd?.biddingToken
                            }

                            else -> {
                                if (splashAd == null) {
                                    splashAd = createBaiduSplashAd(context, appId, adId)
                                }
                                token = splashAd?.biddingToken
                            }
                        }
                    }

                    // 没有成功, 间隔100毫秒
                    if (token.isNullOrEmpty()) {
                        try {
                            // The counter advances only on empty reads, so total in the log counts
                            // failed passes. A count of 0 means the first read after init
                            // succeeded.
                            Thread.sleep(100)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        total++
                    }
                }

                // costTime is measured from just after the init call and covers the destroy, ad
                // creation, token reads and sleeps.
                val costTime = System.currentTimeMillis() - curTime
                adLog("$adId baidu token耗时:$costTime count:$total token:$token")
                // With an empty token, the last cached token for this position goes into the
                // request instead. putSdkToken adds nothing if that is empty too, and the report
                // carries status 1 with "token is empty". A fresh token is sent, cached and
                // reported with status 0.
                if (token.isNullOrEmpty()) {
                    val cacheToken = OblatixAdVariable.getAdSdkToken(
                        50,
                        adId
                    )
                    putSdkToken(
                        50,
                        needAdSDKBiddings,
                        adSDKBidding,
                        adId,
                        cacheToken
                    )
                    SdkClientManager.reportAdSdkToken(
                        50,
                        appId,
                        adId,
                        costTime,
                        enableFat,
                        1,
                        "token is empty"
                    )
                } else {
                    putSdkToken(
                        50,
                        needAdSDKBiddings,
                        adSDKBidding,
                        adId,
                        token
                    )
                    // save token
                    OblatixAdVariable.setAdSdkToken(
                        50,
                        adId,
                        token
                    )
                    SdkClientManager.reportAdSdkToken(
                        50,
                        appId,
                        adId,
                        costTime,
                        enableFat,
                        0,
                        ""
                    )
                }
                // The emitted object is the one putSdkToken appended to needAdSDKBiddings, or an
                // empty object if nothing was appended.
                Observable.just(adSDKBidding)
            } catch (tr: Throwable) {
                // An exception still writes the cached token into the request array before the
                // error is emitted. Under mergeDelayError in getRemoteBiddingTokens, the entry is
                // therefore present even though this stream fails. The report uses status 2 with
                // the exception message.
                val costTime = System.currentTimeMillis() - curTime
                adLog("$adId baidu token耗时:$costTime 获取失败:${tr.message}")
                val cacheToken = OblatixAdVariable.getAdSdkToken(
                    50,
                    adId
                )
                putSdkToken(50, needAdSDKBiddings, adSDKBidding, adId, cacheToken)
                SdkClientManager.reportAdSdkToken(
                    50,
                    appId,
                    adId,
                    costTime,
                    enableFat,
                    2,
                    tr.message
                )
                Observable.error(tr)
            }
        }.subscribeOn(Schedulers.io())
    }

    // 获取快手token
    fun getKsBiddingToken(
        needAdSDKBiddings: JSONArray?, appId: String,
        adId: String,
        enableFat: Boolean
    ): Observable<JSONObject> {
        // Makes a single attempt with no polling: the SDK is started and the token read right
        // away. adId must parse as a Long for KsScene. A non-numeric id throws
        // NumberFormatException, which the catch turns into the cached-token fallback plus an
        // error.
        return Observable.defer {
            SdkClientManager.initKSSDK(appId)
            val curTime = System.currentTimeMillis()
            val adSDKBidding = JSONObject()
            try {
                val scene = KsScene.Builder(adId.toLong()).build()
                // A null load manager yields a null token, which takes the empty-token branch
                // instead of throwing.
                val token = KsAdSDK.getLoadManager()?.getBidRequestTokenV2(scene)
                val costTime = System.currentTimeMillis() - curTime
                adLog("$adId ks token耗时:$costTime token:$token")
                if (token.isNullOrEmpty()) {
                    val cacheToken = OblatixAdVariable.getAdSdkToken(
                        33,
                        adId
                    )
                    putSdkToken(
                        33,
                        needAdSDKBiddings,
                        adSDKBidding,
                        adId,
                        cacheToken
                    )
                    SdkClientManager.reportAdSdkToken(
                        33,
                        appId,
                        adId,
                        costTime,
                        enableFat,
                        1,
                        "token is empty"
                    )
                } else {
                    putSdkToken(
                        33,
                        needAdSDKBiddings,
                        adSDKBidding,
                        adId,
                        token
                    )
                    // save token
                    OblatixAdVariable.setAdSdkToken(
                        33,
                        adId,
                        token
                    )
                    SdkClientManager.reportAdSdkToken(
                        33,
                        appId,
                        adId,
                        costTime,
                        enableFat,
                        0,
                        ""
                    )
                }
                // Same emitted object as in the other token methods: the appended entry, or an
                // empty object when no token was available.
                Observable.just(adSDKBidding)
            } catch (tr: Throwable) {
                val costTime = System.currentTimeMillis() - curTime
                adLog("$adId ks token耗时:$costTime 获取失败:${tr.message}")
                val cacheToken = OblatixAdVariable.getAdSdkToken(
                    33,
                    adId
                )
                putSdkToken(33, needAdSDKBiddings, adSDKBidding, adId, cacheToken)
                SdkClientManager.reportAdSdkToken(
                    33,
                    appId,
                    adId,
                    costTime,
                    enableFat,
                    2,
                    tr.message
                )
                Observable.error(tr)
            }
        }.subscribeOn(Schedulers.io())
    }

    // 获取广点通竞价token
    fun getGdtBiddingToken(
        needAdSDKBiddings: JSONArray?, appId: String,
        adId: String,
        enableFat: Boolean
    ): Observable<JSONObject> {
        // gdt needs two values: a buyerId, cached globally in AD_GDT_BUYER_ID, and an SDKInfo
        // string, cached per adId. Polling continues until both are non-empty. Each value is
        // fetched only while it is still missing, so a buyerId obtained on the first pass is kept
        // while sdkInfo is retried.
        return Observable.defer {

            // 初始化
            var sdkInitSuccess = false
            SdkClientManager.initGdtSdk(
                appId, object : GDTAdSdk.OnStartListener {
                    override fun onStartSuccess() {
                        sdkInitSuccess = true
                    }

                    override fun onStartFailed(e: java.lang.Exception?) {
                    }
                }
            )

            val curTime = System.currentTimeMillis()
            val adSDKBidding = JSONObject()
            try {
                // An empty payload map is passed to getBuyerId; this method puts nothing into it.
                val bidPayLoad = HashMap<String, Any>()

                // 获取token
                var total = 0
                var gdtAdManager: IGDTAdManager? = null
                var buyerId: String? = null
                var sdkInfo: String? = null

                // 最多尝试30次
                while ((buyerId.isNullOrEmpty() || sdkInfo.isNullOrEmpty()) && total < 30) {

                    if (sdkInitSuccess) {
                        if (gdtAdManager == null) {
                            // The manager is fetched lazily once init succeeds and is reused
                            // afterwards. A null result means another sleep and retry.
                            gdtAdManager = GDTAdSdk.getGDTAdManger()
                        }

                        if (gdtAdManager != null) {
                            if (buyerId.isNullOrEmpty()) {
                                buyerId = gdtAdManager.getBuyerId(bidPayLoad)
                            }
                            if (sdkInfo.isNullOrEmpty()) {
                                sdkInfo = gdtAdManager.getSDKInfo(adId)
                            }
                        }
                    }

                    // 没有成功, 间隔100毫秒
                    if (buyerId.isNullOrEmpty() || sdkInfo.isNullOrEmpty()) {
                        // At most 30 failed passes at 100 ms each, so about 3 s before the cache
                        // fallback.
                        try {
                            Thread.sleep(100)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        total++
                    }
                }

                val costTime = System.currentTimeMillis() - curTime
                adLog("$adId gdt token耗时:$costTime count:$total buyerId:$buyerId, sdkInfo:$sdkInfo")
                // Partial results are discarded: if either value is still empty, both come from
                // the cache. For example, a fresh buyerId with no sdkInfo sends the cached buyerId
                // and the cached sdkInfo. Nothing is written if the cache lacks either value.
                if (buyerId.isNullOrEmpty() || sdkInfo.isNullOrEmpty()) {
                    val cacheBuyerId = OblatixAdVariable.AD_GDT_BUYER_ID.get() as String?
                    val cacheSdkInfo = OblatixAdVariable.getAdSdkToken(
                        6,
                        adId
                    )
                    putGdtToken(
                        6,
                        needAdSDKBiddings,
                        adSDKBidding,
                        adId,
                        cacheBuyerId,
                        cacheSdkInfo
                    )
                    SdkClientManager.reportAdSdkToken(
                        6,
                        appId,
                        adId,
                        costTime,
                        enableFat,
                        1,
                        "token is empty"
                    )
                } else {
                    // On success both values go into the request and the cache. The buyerId is a
                    // single global value, so the last position to succeed decides what later
                    // fallbacks and getLocalBiddingTokens send.
                    putGdtToken(
                        6,
                        needAdSDKBiddings,
                        adSDKBidding,
                        adId,
                        buyerId,
                        sdkInfo
                    )
                    // save token
                    OblatixAdVariable.AD_GDT_BUYER_ID.set(buyerId)
                    OblatixAdVariable.setAdSdkToken(
                        6,
                        adId,
                        sdkInfo
                    )
                    SdkClientManager.reportAdSdkToken(
                        6,
                        appId,
                        adId,
                        costTime,
                        enableFat,
                        0,
                        ""
                    )
                }
                Observable.just(adSDKBidding)
            } catch (tr: Throwable) {
                val costTime = System.currentTimeMillis() - curTime
                adLog("$adId gdt token耗时:$costTime 获取失败:${tr.message}")
                val cacheBuyerId = OblatixAdVariable.AD_GDT_BUYER_ID.get() as String?
                val cacheSdkInfo = OblatixAdVariable.getAdSdkToken(
                    6,
                    adId
                )
                putGdtToken(6, needAdSDKBiddings, adSDKBidding, adId, cacheBuyerId, cacheSdkInfo)
                SdkClientManager.reportAdSdkToken(
                    6,
                    appId,
                    adId,
                    costTime,
                    enableFat,
                    2,
                    tr.message
                )
                Observable.error(tr)
            }
        }.subscribeOn(Schedulers.io())
    }

    // 获取穿山甲token
    fun getCsjBiddingToken(
        context: Context,
        type: OblatixAdType,
        param: OblatixAdParam,
        needAdSDKBiddings: JSONArray?,
        appId: String,
        adId: String,
        enableFat: Boolean
    ): Observable<JSONObject> {
        // Builds an AdSlot sized for the ad type and polls the csj ad manager for a bidding token
        // once init has reported success.
        return Observable.defer {
            // 初始化
            var sdkInitSuccess = false
            SdkClientManager.initCsjSdk(
                appId, object : TTAdSdk.Callback {
                    override fun success() {
                        sdkInitSuccess = true
                    }

                    override fun fail(code: Int, msg: String?) {}
                }
            )

            val curTime = System.currentTimeMillis()
            val adSDKBidding = JSONObject()
            try {
                // The size source depends on the type. Splash and any unlisted type use the
                // AdUtils splash size, reward uses the screen size from LocalInfo, and banner uses
                // AdUtils with param.bannerSize. Width and height are chosen by the same branch,
                // so they always come from one source.
                val imgWidth = when (type) {
                    OblatixAdType.AD_TYPE_SPLASH ->
                        AdUtils.getSplashWidth()
                    OblatixAdType.AD_TYPE_REWARD ->
                        LocalInfo.getInstance().screenWidth
                    OblatixAdType.AD_TYPE_BANNER ->
                        AdUtils.getBannerWidth(context, param.bannerSize)
                    else ->
                        AdUtils.getSplashWidth()
                }
                val imgHeight = when (type) {
                    OblatixAdType.AD_TYPE_SPLASH ->
                        AdUtils.getSplashHeight()
                    OblatixAdType.AD_TYPE_REWARD ->
                        LocalInfo.getInstance().screenHeight
                    OblatixAdType.AD_TYPE_BANNER ->
                        AdUtils.getBannerHeight(context, param.bannerSize)
                    else ->
                        AdUtils.getSplashHeight()
                }
                adLog("$adId csj token width:$imgWidth height:$imgHeight")
                // This code goes to both AdSlot.setAdType and getBiddingToken: 7 for reward, 1 for
                // banner, 3 for any other type.
                val csjAdType = when (type) {
                    OblatixAdType.AD_TYPE_REWARD -> 7
                    OblatixAdType.AD_TYPE_BANNER -> 1
                    else -> 3
                }
                // The image size is given in pixels, while the express view size is converted to
                // dp with Utils.px2dip.
                val adSlot = AdSlot.Builder()
                    .setCodeId(adId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(
                        imgWidth, imgHeight
                    )
                    .setExpressViewAcceptedSize(
                        Utils.px2dip(context, imgWidth).toFloat(), Utils.px2dip(
                            context, imgHeight
                        ).toFloat()
                    )
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .setAdType(csjAdType)
                    .build()
                // 获取token
                var token: String? = null
                var total = 0

                // 最多尝试30次
                while (token.isNullOrEmpty() && total < 30) {
                    if (sdkInitSuccess) {
                        // If getAdManager returns null, the token stays null and the pass counts
                        // as a failure.
                        token = TTAdSdk.getAdManager()?.getBiddingToken(adSlot, true, csjAdType)
                    }

                    // 没有成功, 间隔200毫秒
                    if (token.isNullOrEmpty()) {
                        // csj waits 200 ms per failed pass, so 30 failures take about 6 s, twice
                        // the Baidu and gdt budget.
                        try {
                            Thread.sleep(200)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        total++
                    }
                }

                val costTime = System.currentTimeMillis() - curTime
                adLog("$adId csj token耗时:$costTime count:$total token:$token")
                // Fallback and reporting match the other sources: an empty token sends the cached
                // token with status 1, and a fresh token is cached and reported with status 0.
                if (token.isNullOrEmpty()) {
                    val cacheToken = OblatixAdVariable.getAdSdkToken(
                        20,
                        adId
                    )
                    putSdkToken(
                        20,
                        needAdSDKBiddings,
                        adSDKBidding,
                        adId,
                        cacheToken
                    )
                    SdkClientManager.reportAdSdkToken(
                        20,
                        appId,
                        adId,
                        costTime,
                        enableFat,
                        1,
                        "token is empty"
                    )
                } else {
                    putSdkToken(
                        20,
                        needAdSDKBiddings,
                        adSDKBidding,
                        adId,
                        token
                    )
                    // save token
                    OblatixAdVariable.setAdSdkToken(
                        20,
                        adId,
                        token
                    )
                    SdkClientManager.reportAdSdkToken(
                        20,
                        appId,
                        adId,
                        costTime,
                        enableFat,
                        0,
                        ""
                    )
                }
                Observable.just(adSDKBidding)
            } catch (tr: Throwable) {
                val costTime = System.currentTimeMillis() - curTime
                adLog("$adId csj token耗时:$costTime 获取失败:${tr.message}")
                val cacheToken = OblatixAdVariable.getAdSdkToken(
                    20,
                    adId
                )
                putSdkToken(20, needAdSDKBiddings, adSDKBidding, adId, cacheToken)
                SdkClientManager.reportAdSdkToken(
                    20,
                    appId,
                    adId,
                    costTime,
                    enableFat,
                    2,
                    tr.message
                )
                Observable.error(tr)
            }
        }.subscribeOn(Schedulers.io())
    }

    // 获取本地缓存token
    fun getLocalBiddingTokens(
        tokens: JSONArray,
        adSDKBiddingArray: JSONArray
    ) {
        // Builds bidding entries from the cache only, with no SDK calls. For each configured entry
        // and each String in its posId array, a new JSONObject is filled from cached values and
        // appended to tokens. Skipped: posId values that are not arrays, non-string positions,
        // unlisted sources, and positions with nothing cached, since the put helpers then write
        // nothing.
        try {
            val adSDKLen = adSDKBiddingArray.length()
            adLog("getLocalBiddingTokens adSDKLen:$adSDKLen")
            if (adSDKLen > 0) {
                for (i in 0 until adSDKLen) {
                    val adSDKBidding = adSDKBiddingArray.getJSONObject(i)
                    val adSource = adSDKBidding.optInt("adSource")
                    val posIdObj = adSDKBidding.opt("posId")
                    // remote posId maybe have multi value
                    if (posIdObj is JSONArray) {
                        for (j in 0 until posIdObj.length()) {
                            val posId = posIdObj.get(j)
                            if (posId is String) {
                                when (adSource) {
                                    OblatixAdConstants.AD_SOURCE_BAIDU, OblatixAdConstants.AD_SOURCE_GDT, OblatixAdConstants.AD_SOURCE_CSJ, OblatixAdConstants.AD_SOURCE_KS, OblatixAdConstants.AD_SOURCE_UBIX -> {
                                        // gdt needs the global cached buyerId plus the cached
                                        // SDKInfo for this position. The other four sources use a
                                        // single cached token. Any other adSource reaches the
                                        // empty else branch.
                                        if (adSource == OblatixAdConstants.AD_SOURCE_GDT) {
                                            val cacheBuyerId = OblatixAdVariable.AD_GDT_BUYER_ID.get() as String?
                                            val cacheSdkInfo =
                                                OblatixAdVariable.getAdSdkToken(
                                                    adSource,
                                                    posId
                                                )
                                            putGdtToken(
                                                adSource,
                                                tokens,
                                                JSONObject(),
                                                posId,
                                                cacheBuyerId,
                                                cacheSdkInfo
                                            )
                                        } else {
                                            val cacheToken =
                                                OblatixAdVariable.getAdSdkToken(
                                                    adSource,
                                                    posId
                                                )
                                            putSdkToken(
                                                adSource,
                                                tokens,
                                                JSONObject(),
                                                posId,
                                                cacheToken
                                            )
                                        }
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                }
            }
        } catch (tr: Throwable) {
            // Any failure ends the whole scan, for example a non-object element making
            // getJSONObject throw. Entries appended before it stay in tokens.
            tr.printStackTrace()
        }
    }

    // 获取远端最新token
    fun getRemoteBiddingTokens(
        type: OblatixAdType,
        param: OblatixAdParam,
        needAdSDKBiddings: JSONArray?,
        adSDKBiddingArray: JSONArray,
        enableFat: Boolean
    ): Observable<JSONObject>? {
        // Returns one merged stream of fresh token requests. It returns null when there is no
        // application context, the array is empty, no position qualifies, or building the list
        // throws.
        try {
            val adSDKLen = adSDKBiddingArray.length()
            adLog("getRemoteBiddingTokens adSDKLen:$adSDKLen")
            val context = OblatixAdDataInstance.application ?: return null
            if (adSDKLen > 0) {
                val mBiddingObs = ArrayList<Observable<JSONObject>>()
                for (i in 0 until adSDKLen) {
                    val adSDKBidding = adSDKBiddingArray.getJSONObject(i)
                    val adSource = adSDKBidding.optInt("adSource")
                    val appId = adSDKBidding.optString("appId")
                    val posIdObj = adSDKBidding.opt("posId")
                    val ysSlotId = adSDKBidding.opt("ysSlotId")
                    // remote posId maybe have multi value
                    if (posIdObj is JSONArray) {
                        for (j in 0 until posIdObj.length()) {
                            val posId = posIdObj.get(j)
                            // A position is used only when it is a String and hasSlotId accepts it
                            // for this type and slot. Index j lines each posId up with the same
                            // index in ysSlotId.
                            if (posId is String && hasSlotId(type, param.adSlot, ysSlotId, j)) {
                                when (adSource) {
                                    // Each source adds one deferred request per accepted position,
                                    // and only when SdkClientManager reports support for it.
                                    // Nothing runs until the merged stream is subscribed.
                                    OblatixAdConstants.AD_SOURCE_BAIDU -> {
                                        when {
                                            SdkClientManager.isSupportBaidu() -> {
                                                mBiddingObs.add(
                                                    getBaiduBiddingToken(
                                                        context,
                                                        type,
                                                        needAdSDKBiddings,
                                                        appId,
                                                        posId,
                                                        enableFat
                                                    )
                                                )
                                            }
                                            else -> {}
                                        }
                                    }
                                    OblatixAdConstants.AD_SOURCE_KS -> {
                                        when {
                                            SdkClientManager.isSupportKs() -> {
                                                mBiddingObs.add(
                                                    getKsBiddingToken(
                                                        needAdSDKBiddings,
                                                        appId,
                                                        posId,
                                                        enableFat
                                                    )
                                                )
                                            }
                                            else -> {}
                                        }
                                    }
                                    OblatixAdConstants.AD_SOURCE_GDT -> {
                                        when {
                                            SdkClientManager.isSupportGdt() -> {
                                                mBiddingObs.add(
                                                    getGdtBiddingToken(
                                                        needAdSDKBiddings,
                                                        appId,
                                                        posId,
                                                        enableFat
                                                    )
                                                )
                                            }
                                            else -> {}
                                        }
                                    }
                                    OblatixAdConstants.AD_SOURCE_CSJ -> {
                                        when {
                                            SdkClientManager.isSupportCsj() -> {
                                                mBiddingObs.add(
                                                    getCsjBiddingToken(
                                                        context,
                                                        type,
                                                        param,
                                                        needAdSDKBiddings,
                                                        appId,
                                                        posId,
                                                        enableFat
                                                    )
                                                )
                                            }
                                            else -> {}
                                        }
                                    }
                                    OblatixAdConstants.AD_SOURCE_UBIX -> {
                                        when {
                                            SdkClientManager.isSupportUbix() -> {
                                                // ubix has token paths only for reward and splash;
                                                // any other type is logged and skipped.
                                                when (type) {
                                                    OblatixAdType.AD_TYPE_REWARD -> {
                                                        mBiddingObs.add(
                                                            getUbixRewardBiddingToken(
                                                                context,
                                                                needAdSDKBiddings,
                                                                appId,
                                                                posId,
                                                                enableFat
                                                            )
                                                        )
                                                    }
                                                    OblatixAdType.AD_TYPE_SPLASH -> {
                                                        mBiddingObs.add(
                                                            getUbixSplashBiddingToken(
                                                                context,
                                                                needAdSDKBiddings,
                                                                appId,
                                                                posId,
                                                                enableFat
                                                            )
                                                        )
                                                    }
                                                    else -> {
                                                        adLog("ubix not support type:$type")
                                                    }
                                                }
                                            }
                                            else -> {}
                                        }
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                }
                if (mBiddingObs.isNotEmpty()) {
                    // mergeDelayError => wait to all completed
                    adLog("getRemoteBiddingTokens mergeDelayError")
                    // mergeDelayError lets every request finish even if some fail. It emits each
                    // adSDKBidding as it arrives and raises errors only after all have ended. Each
                    // child already uses subscribeOn(Schedulers.io()), so the requests run
                    // concurrently.
                    return Observable.mergeDelayError(mBiddingObs)
                }
            }
        } catch (tr: Throwable) {
            tr.printStackTrace()
        }

        return null
    }

    // 初始化启动页竞价广告token
    fun loadSplashBiddingTokens(enableFat: Boolean) {
        // Fills the token cache for splash positions. The request array passed on is null, so
        // nothing is appended anywhere. The useful effect is the cache writes inside each token
        // method. It returns early when no bidding config exists.
        val adSDKBiddings = OblatixAdConfigManager.getAdSDKBiddingArray()
        if (adSDKBiddings == null || adSDKBiddings.length() <= 0) {
            return
        }

        adLog("$TAG, loadSplashBiddingTokens 获取tokens信息")
        val curTime = System.currentTimeMillis()
        // A default param from Builder(0) is enough here, because hasSlotId accepts every position
        // for the splash type.
        val remoteObs = getRemoteBiddingTokens(
            OblatixAdType.AD_TYPE_SPLASH,
            OblatixAdParam.Builder(0).build(),
            null,
            adSDKBiddings,
            enableFat
        )
        if (remoteObs != null) {
            // The load time is stamped only when enableFat is true, and before the requests start.
            if (enableFat) {
                // 设置全局加载时间
                OblatixAdVariable.AD_TOKENS_LOAD_TIME.set(System.currentTimeMillis())
            }
            // The lambda that reads it.message logs the error with elapsed time, and the other
            // logs the total elapsed time. With mergeDelayError, either one runs only after every
            // request has ended.
            rxAsync(
                remoteObs, null, {
                    val costTime = System.currentTimeMillis() - curTime
                    adLog("$TAG, loadSplashBiddingTokens ${it.message} 获取tokens失败耗时:$costTime")
                },
                {
                    val costTime = System.currentTimeMillis() - curTime
                    adLog("$TAG, loadSplashBiddingTokens 获取tokens耗时:$costTime")
                }
            )
        }
    }

    /**
     * Returns true as soon as any entry's adSource equals the given one. A missing adSource reads
     * as 0 through optInt. getJSONObject throws if an element is not a JSON object.
     */
    fun hasAdSDKBidding(adSDKBiddingArray: JSONArray, adSource: Int): Boolean {
        for (i in 0 until adSDKBiddingArray.length()) {
            val adSDKBidding = adSDKBiddingArray.getJSONObject(i)
            if (adSource == adSDKBidding.optInt("adSource")) {
                return true
            }
        }
        return false
    }

    /**
     * Passes every stored Baidu win-info map, together with the given point, to
     * BaiduAdConstants.setWinAdExpose. A failure on one entry is printed and the rest still run.
     */
    fun setBaiduWinAdExpose(winAdPoint: AdvertisementInfo?) {
        baiduWinInfos.forEach {
            try {
                BaiduAdConstants.setWinAdExpose(it.value, winAdPoint)
                adLog("${TAG}, ${it.key.adId} setWinAdExpose")
            } catch (tr: Throwable) {
                tr.printStackTrace()
            }
        }
    }

    /**
     * Click counterpart of setBaiduWinAdExpose. It hands each stored win-info map to
     * BaiduAdConstants.setWinAdClick, with per-entry error isolation.
     */
    fun setBaiduWinAdClick(clickAdPoint: AdvertisementInfo?) {
        baiduWinInfos.forEach {
            try {
                BaiduAdConstants.setWinAdClick(it.value, clickAdPoint)
                adLog("${TAG}, ${it.key.adId} setWinAdClick")
            } catch (tr: Throwable) {
                tr.printStackTrace()
            }
        }
    }

    /**
     * Makes one attempt with no polling. The old manager for this position is destroyed, a new one
     * is created without a caller listener, and its biddingToken is read immediately. Caching,
     * fallback and the status codes 0, 1 and 2 match the other sources, under the number 53, which
     * the reward variant also uses.
     */
    fun getUbixSplashBiddingToken(
        context: Context,
        adSDKBiddings: JSONArray?,
        appId: String,
        adId: String,
        enableFat: Boolean
    ): Observable<JSONObject> {
        return Observable.defer {
            // 初始化
            SdkClientManager.initUbixSDK(context, appId, true)

            val curTime = System.currentTimeMillis()
            val adSDKBidding = JSONObject()
            try {
                // Destroying first forces createUbixSplashAd to build a new manager; otherwise it
                // would return the cached one.
                destroyUbixSplashAd(adId)
                // 获取token
                val splashAd = createUbixSplashAd(context, adId, null)
                // A null manager, which happens only for an empty adId, gives a null token and
                // takes the empty-token branch.
                val token = splashAd?.biddingToken

                val costTime = System.currentTimeMillis() - curTime
                adLog("$adId ubix token耗时:$costTime token:$token")
                if (token.isNullOrEmpty()) {
                    putSdkToken(53, adSDKBiddings, adSDKBidding, adId, OblatixAdVariable.getAdSdkToken(
                        53, adId
                    )
                    )
                    SdkClientManager.reportAdSdkToken(
                        53,
                        appId,
                        adId,
                        costTime,
                        enableFat,
                        1,
                        "token is empty"
                    )
                } else {
                    putSdkToken(
                        53,
                        adSDKBiddings,
                        adSDKBidding,
                        adId,
                        token
                    )
                    // save token
                    OblatixAdVariable.setAdSdkToken(
                        53,
                        adId,
                        token
                    )
                    SdkClientManager.reportAdSdkToken(
                        53,
                        appId,
                        adId,
                        costTime,
                        enableFat,
                        0,
                        ""
                    )
                }
                Observable.just(adSDKBidding)
            } catch (tr: Throwable) {
                tr.printStackTrace()
                val costTime = System.currentTimeMillis() - curTime
                adLog("$adId ubix token耗时:$costTime 获取失败:${tr.message}")
                val cacheToken = OblatixAdVariable.getAdSdkToken(
                    53,
                    adId
                )
                putSdkToken(53, adSDKBiddings, adSDKBidding, adId, cacheToken)
                SdkClientManager.reportAdSdkToken(
                    53,
                    appId,
                    adId,
                    costTime,
                    enableFat,
                    2,
                    tr.message
                )
                Observable.error(tr)
            }
        }.subscribeOn(Schedulers.io())
    }

    // 远舟创建开屏对象
    fun createUbixSplashAd(
        context: Context,
        posId: String?,
        splashAdListener: UBiXSplashAdListener?
    ): UBiXSplashManager? {
        // Get-or-create under the ubixSplashAds lock. A new manager starts loading at once with a
        // forwarding listener bound to posId. A non-null splashAdListener is stored for that posId
        // whether the manager was new or cached.
        if (posId.isNullOrEmpty()) {
            return null
        }
        return synchronized(ubixSplashAds) {
            var splashAd = ubixSplashAds[posId]
            if (splashAd == null) {
                adLog("ubix SplashAd create $posId")
                splashAd = UBiXAdManager.createSpreadAd()
                // loadSplashAd runs during creation, so the token read by
                // getUbixSplashBiddingToken comes from a manager that has already started loading.
                // Events go through ubixSplashAdListeners, so a caller can attach a listener
                // later.
                splashAd.loadSplashAd(context, posId, object : UBiXSplashAdListener {
                    override fun onAdClicked() {
                        ubixSplashAdListeners[posId]?.onAdClicked()
                    }

                    override fun onAdClosed() {
                        ubixSplashAdListeners[posId]?.onAdClosed()
                    }

                    override fun onAdExposeFailed(error: AdError?) {
                        ubixSplashAdListeners[posId]?.onAdExposeFailed(error)
                    }

                    override fun onAdExposed() {
                        ubixSplashAdListeners[posId]?.onAdExposed()
                    }

                    override fun onAdLoadFailed(error: AdError?) {
                        ubixSplashAdListeners[posId]?.onAdLoadFailed(error)
                    }

                    override fun onAdLoadSucceed() {
                        ubixSplashAdListeners[posId]?.onAdLoadSucceed()
                    }

                    override fun onAdSkipped() {
                        ubixSplashAdListeners[posId]?.onAdSkipped()
                    }
                })
                // The manager is stored only after loadSplashAd returns, still under the lock. A
                // concurrent call for the same posId waits and then finds it instead of creating a
                // second one.
                ubixSplashAds[posId] = splashAd
            }
            if (splashAdListener != null) {
                ubixSplashAdListeners[posId] = splashAdListener
            }
            splashAd
        }
    }

    // 远舟创建激励对象
    fun createUbixRewardAd(
        context: Context,
        posId: String?,
        rewardAdListener: UBiXRewardVideoAdListener?
    ): UBiXRewardVideoManager? {
        // Reward counterpart of createUbixSplashAd: get-or-create under the ubixRewardAds lock,
        // with loading started right away and a forwarder that reads ubixRewardAdListeners on
        // every event.
        if (posId.isNullOrEmpty()) {
            return null
        }
        return synchronized(ubixRewardAds) {
            var rewardAd = ubixRewardAds[posId]
            if (rewardAd == null) {
                adLog("ubix RewardAd create $posId")
                rewardAd = UBiXAdManager.createRewardVideoAd()
                rewardAd.loadRewardVideoAd(context, posId, object : UBiXRewardVideoAdListener {
                    override fun onAdClosed() {
                        ubixRewardAdListeners[posId]?.onAdClosed()
                    }

                    override fun onAdExposed() {
                        ubixRewardAdListeners[posId]?.onAdExposed()
                    }

                    override fun onAdLoadSucceed() {
                        ubixRewardAdListeners[posId]?.onAdLoadSucceed()
                    }

                    override fun onError(error: AdError?) {
                        ubixRewardAdListeners[posId]?.onError(error)
                    }

                    override fun onVideoCached() {
                        ubixRewardAdListeners[posId]?.onVideoCached()
                    }

                    override fun onVideoClicked() {
                        ubixRewardAdListeners[posId]?.onVideoClicked()
                    }

                    override fun onVideoPlayCompleted() {
                        ubixRewardAdListeners[posId]?.onVideoPlayCompleted()
                    }

                    override fun onVideoPlayStarted() {
                        ubixRewardAdListeners[posId]?.onVideoPlayStarted()
                    }

                    override fun onVideoRewarded() {
                        ubixRewardAdListeners[posId]?.onVideoRewarded()
                    }

                    override fun onVideoSkipped() {
                        ubixRewardAdListeners[posId]?.onVideoSkipped()
                    }

                })
                // The manager is inserted while the lock is still held, so get and destroy for
                // this posId never see a half-created manager.
                ubixRewardAds[posId] = rewardAd
            }
            if (rewardAdListener != null) {
                ubixRewardAdListeners[posId] = rewardAdListener
            }
            rewardAd
        }
    }

    // 获取远舟激励token
    fun getUbixRewardBiddingToken(
        context: Context,
        adSDKBiddings: JSONArray?,
        appId: String,
        adId: String,
        enableFat: Boolean
    ): Observable<JSONObject> {
        // Reward counterpart of getUbixSplashBiddingToken: a single attempt in the same
        // destroy-then-create order, with the same fallback, cache writes and reports under 53.
        return Observable.defer {
            // 初始化
            SdkClientManager.initUbixSDK(context, appId, true)

            val curTime = System.currentTimeMillis()
            val adSDKBidding = JSONObject()
            try {
                // The previous manager and its listener are dropped, so the token comes from a
                // newly loaded manager. The caller reattaches its listener through getUbixRewardAd
                // or createUbixRewardAd.
                destroyUbixRewardAd(adId)
                // 获取token
                val rewardAd = createUbixRewardAd(context, adId, null)
                val token = rewardAd?.biddingToken

                val costTime = System.currentTimeMillis() - curTime
                adLog("$adId ubix reward token耗时:$costTime token:$token")
                if (token.isNullOrEmpty()) {
                    putSdkToken(53, adSDKBiddings, adSDKBidding, adId, OblatixAdVariable.getAdSdkToken(
                        53, adId
                    )
                    )
                    SdkClientManager.reportAdSdkToken(
                        53,
                        appId,
                        adId,
                        costTime,
                        enableFat,
                        1,
                        "token is empty"
                    )
                } else {
                    putSdkToken(
                        53,
                        adSDKBiddings,
                        adSDKBidding,
                        adId,
                        token
                    )
                    // save token
                    OblatixAdVariable.setAdSdkToken(
                        53,
                        adId,
                        token
                    )
                    SdkClientManager.reportAdSdkToken(
                        53,
                        appId,
                        adId,
                        costTime,
                        enableFat,
                        0,
                        ""
                    )
                }
                Observable.just(adSDKBidding)
            } catch (tr: Throwable) {
                tr.printStackTrace()
                val costTime = System.currentTimeMillis() - curTime
                adLog("$adId ubix reward token耗时:$costTime 获取失败:${tr.message}")
                val cacheToken = OblatixAdVariable.getAdSdkToken(
                    53,
                    adId
                )
                putSdkToken(53, adSDKBiddings, adSDKBidding, adId, cacheToken)
                SdkClientManager.reportAdSdkToken(
                    53,
                    appId,
                    adId,
                    costTime,
                    enableFat,
                    2,
                    tr.message
                )
                Observable.error(tr)
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Splash version of destroyUbixRewardAd(posId). The listener is removed first, then the
     * manager is removed and destroyed, with destroy errors only printed.
     */
    fun destroyUbixSplashAd(posId: String?) {
        if (posId.isNullOrEmpty()) {
            return
        }
        synchronized(ubixSplashAds) {
            ubixSplashAdListeners.remove(posId)
            val splashAd = ubixSplashAds.remove(posId)
            if (splashAd != null) {
                adLog("ubix SplashAd destroy $posId")
                try {
                    splashAd.destroy()
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }
        }
    }

    /**
     * Returns the cached ubix splash manager. Like getBaiduRewardAd and unlike getUbixRewardAd, it
     * attaches the listener only when a manager already exists for posId.
     */
    fun getUbixSplashAd(
        posId: String?,
        splashAdListener: UBiXSplashAdListener?
    ): UBiXSplashManager? {
        return if (posId.isNullOrEmpty()) {
            null
        } else {
            val splashAd = ubixSplashAds[posId]
            if (splashAd != null && splashAdListener != null) {
                ubixSplashAdListeners[posId] = splashAdListener
            }
            splashAd
        }
    }
}
