/*
 * Loads and shows a Baidu reward video ad for one AdvertisementInfo, passing load, exposure,
 * click, reward and failure events to the AdLoaderListener and RewardAdListener, and bidding
 * results to an RTBBiddingAdListener. loadAd first looks in a companion-level cache of loaded ads
 * keyed by info id. On a hit without preload it shows the cached ad and points that ad's loader's
 * handoff at itself, so the SDK callbacks, which still go to the old loader's listener, are
 * forwarded here. Otherwise it initialises the Baidu SDK, and initSuccess either loads a
 * pre-requested bidding ad or builds and loads a new RewardVideoAd. The loadIn, loadOut and isShow
 * flags let a load start once, finish once and be shown once.
 */
package com.oblatix.adsdk.biz.loader.sdk.reward

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.baidu.mobads.sdk.api.BDAdConfig
import com.baidu.mobads.sdk.api.RewardVideoAd
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.RewardAdListener
import com.oblatix.adsdk.biz.logger.OblatixAdLogger
import com.oblatix.adsdk.biz.manager.SdkBiddingManager
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import org.json.JSONObject

/**
 * The ad is only shown by this class when activity is really an Activity; any other Context can
 * load but not display.
 */
class RewardBaiduAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private val loggerTracker: OblatixAdLogger?,
    //广告状态回调
    private var loaderListener: AdLoaderListener?,
    private var rewardAdListener: RewardAdListener? = null,
    private val biddingListener: RTBBiddingAdListener? = null,
    private var preload: Boolean = false,
    private val isRTB: Boolean = false,
) : BaseTaskManager(), OblatixAdLoader, RTBBiddingAdListener {

    /**
     * Guards initSuccess so a repeated SDK init success cannot create or load a second ad object.
     */
    private var isInitSuccess = false
    private var isShow: Boolean = false
    /**
     * loadIn is set when loadAd passes its guard, and loadOut when a result is reached (cache hit,
     * onAdLoaded or adLoadFail); clear and adLoadFail read the pair to tell whether a result was
     * already reported.
     */
    private var loadIn: Boolean = false
    private var loadOut: Boolean = false

    /**
     * Non-zero means a loss is already recorded, and onBiddingAdLoss ignores later calls until
     * onBiddingAdWin resets it to 0.
     */
    private var biddingLossReason = 0
    private var biddingLossPrice = 0.0
    private var biddingWinPrice = 0.0
    private var biddingRewardAd: RewardVideoAd? = null

    private var rewardVideoAd: RewardVideoAd? = null
    /**
     * Set by onRtbLevelTimeout; initSuccess then still creates the ad object but issues no
     * request.
     */
    private var rtbLevelTimeout = false
    /**
     * Set by a later loader that takes over this loader's cached ad; the listener callbacks then
     * go to that loader instead.
     */
    private var handoff: RewardBaiduAdLoader? = null

    /**
     * If a load started but has no result yet, a terminal error is sent before the listeners are
     * dropped; the two map.clear() calls empty the shared cache for every id, not only this one.
     */
    override fun clear() {
        adLog("RewardBaiduAdLoader, clear, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        loaderListener = null
        rewardAdListener = null
        rewardVideoAd = null
        map.clear()
        owners.clear()
        release()
    }

    /**
     * Exceptions thrown by the SDK's isReady are caught and treated as not ready.
     */
    override fun isAdReady(): Boolean {
        return try {
            rewardVideoAd != null && rewardVideoAd!!.isReady
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    override fun loadAd() {
        adLog("RewardBaiduAdLoader, loadAd, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        // loadIn is never reset here, so each instance runs its load path at most once.
        if (loadIn || !valid) {
            return
        }
        loadIn = true
        if (isRTB) {
            loaderListener?.onRtbAdLoadStart(advertisementInfo)
        } else {
            loaderListener?.onAdLoadStart()
        }
        // A null id becomes the key "", so every info without an id shares one cache slot.
        val k = advertisementInfo.id ?: ""
        rewardVideoAd = map[k]
        // Preloading always skips the cache and requests a fresh ad; a cache hit fires no
        // load-success callback and only reports through the handed-off callbacks.
        if (!preload && rewardVideoAd != null && isAdReady()) {
            loadOut = true
            owners[k]?.handoff = this
            // The cache entry is removed only when the ad is actually shown; with a non-Activity
            // context it stays cached.
            if (activity is Activity) {
                show(activity)
                map.remove(k)
            }
            return
        }
        // Missing appId or adId fails with code 5 before the SDK is touched.
        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId)) {
            adLoadFail(5, "adId is empty")
            return
        }
        SdkClientManager.initBaiduSdk(
            advertisementInfo.appId,
            object : BDAdConfig.BDAdInitListener {
                override fun fail() {
                    adLog("RewardBaiduAdLoader, baidu init fail")
                    adLoadFail(7, "bd init fail")
                }

                override fun success() {
                    adLog("RewardBaiduAdLoader, baidu init success")
                    try {
                        initSuccess()
                    } catch (e: Throwable) {
                        adLoadFail(7, "bd loadAd error msg:" + e.message)
                    }
                }
            })
    }

    /**
     * Only handled for preloading loaders that have begun loading and have no loss recorded yet;
     * the reason is stamped onto advertisementInfo by reportBiddingFailed.
     */
    override fun onBiddingAdLoss(biddingLossReason: Int, biddingWinPrice: Double, info: AdvertisementInfo?) {
        if (!preload || !loadIn || this.biddingLossReason != 0) {
            // 仅在预加载、已开始加载且尚无结论时处理
            return
        }
        adLog("RewardBaiduAdLoader, onBiddingAdLoss reason:$biddingLossReason")
        this.biddingLossReason = biddingLossReason
        this.biddingWinPrice = biddingWinPrice
        reportBiddingFailed(advertisementInfo)
    }

    /**
     * A win is accepted while biddingLossPrice is still 0.0. For example, a win at 0.0 followed by
     * a win at 12.5 reports both, and any win after that is ignored.
     */
    override fun onBiddingAdWin(biddingLossPrice: Double, info: AdvertisementInfo?) {
        if (this.biddingLossPrice != 0.0) {
            // 不再接竞胜通知
            return
        }
        biddingLossReason = 0
        this.biddingLossPrice = biddingLossPrice
        adLog("RewardBaiduAdLoader, onBiddingAdWin")
        reportBiddingSuccess(advertisementInfo)
    }

    /**
     * Records loss reason 2 through the same guarded path as other losses.
     */
    override fun onRtbLevelTimeout() {
        adLog("RewardBaiduAdLoader, onRtbLevelTimeout")
        rtbLevelTimeout = true
        onBiddingAdLoss(2)
    }

    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("RewardBaiduAdLoader, reportBiddingFailed reason:$biddingLossReason")
        adInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)
    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("RewardBaiduAdLoader, reportBiddingSuccess")
        adInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
    }

    /**
     * Every callback except onAdLoaded and the two download callbacks first forwards to handoff
     * and returns, so after a takeover the loader that showed the ad does the reporting.
     */
    private val rewardVideoAdListener: RewardVideoAd.RewardVideoAdListener = object : RewardVideoAd.RewardVideoAdListener {

        override fun onAdClick() {
            handoff?.let { it.rewardVideoAdListener.onAdClick(); return }
            adLog("RewardBaiduAdLoader, onAdClick")
            if (isRTB) {
                loaderListener?.onRtbAdClick(advertisementInfo)
            } else {
                loaderListener?.onAdSdkClick()
            }
            rewardAdListener?.onADClick()
        }

        override fun onAdClose(progress: Float) {
            handoff?.let { it.rewardVideoAdListener.onAdClose(progress); return }
            adLog("RewardBaiduAdLoader, onAdClose $progress")
            rewardAdListener?.onADClose(loggerTracker?.bid)
            loaderListener?.onAdClose(null)
        }

        // Records loss reason 4 (kept only when preloading), then fails; if the load had already
        // finished, adLoadFail reports it as a render failure instead.
        override fun onAdFailed(reason: String?) {
            handoff?.let { it.rewardVideoAdListener.onAdFailed(reason); return }
            adLog("RewardBaiduAdLoader, onAdFailed reason:$reason")
            onBiddingAdLoss(4)
            adLoadFail(7, "bd onAdFailed reason:$reason")
        }

        // Not forwarded to handoff: it caches the ad under this loader, marks loadOut and copies
        // the SDK's request_id into advertisementInfo.
        override fun onAdLoaded() {
            adLog("RewardBaiduAdLoader, onAdLoaded")
            // Uses this loader's own rewardVideoAd field; if it is null the callback does nothing.
            rewardVideoAd?.let {
                map[advertisementInfo.id ?: ""] = it
                owners[advertisementInfo.id ?: ""] = this@RewardBaiduAdLoader
                loadOut = true
                try {
                    val obj = it.getAdDataForKey("request_id")
                    if (obj is String) {
                        advertisementInfo.requestId = obj
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
                if (isRTB) {
                    loaderListener?.onRtbAdLoadSuccess(null, advertisementInfo)
                } else {
                    loaderListener?.onAdLoadSuccess(null)
                }
                rewardAdListener?.onADLoad()
                // A preloaded ad stays in the cache for a later loadAd or showAd; otherwise it is
                // shown at once and removed.
                if (!preload && activity is Activity) {
                    show(activity)
                    map.remove(advertisementInfo.id ?: "")
                }
            }
        }

        override fun onAdShow() {
            handoff?.let { it.rewardVideoAdListener.onAdShow(); return }
            adLog("RewardBaiduAdLoader, onAdShow")
            loaderListener?.onAdSdkPlayStart()
            rewardAdListener?.onVideoStart()
            if (isRTB) {
                loaderListener?.onRtbLoadDetectExposed(null, advertisementInfo)
            } else {
                loaderListener?.onAdSdkExpose()
            }
            rewardAdListener?.onADExpose()
        }

        override fun onAdSkip(progress: Float) {
            handoff?.let { it.rewardVideoAdListener.onAdSkip(progress); return }
            adLog("RewardBaiduAdLoader, onAdSkip $progress")
            if (isRTB) {
                loaderListener?.onRtbAdSkip(advertisementInfo)
            } else {
                loaderListener?.onAdSkip()
            }
            rewardAdListener?.onVideoSkip()
        }

        // Unverified rewards are only logged, never reported.
        override fun onRewardVerify(isVerified: Boolean) {
            handoff?.let { it.rewardVideoAdListener.onRewardVerify(isVerified); return }
            adLog("RewardBaiduAdLoader, onRewardVerify $isVerified")
            if (!isVerified) {
                return
            }
            loaderListener?.onAdSdkReward()
            rewardAdListener?.onReward(loggerTracker?.bid)
        }

        // Download results are logged only; loading success is judged by onAdLoaded.
        override fun onVideoDownloadFailed() {
            adLog("RewardBaiduAdLoader, onVideoDownloadFailed")
        }

        override fun onVideoDownloadSuccess() {
            adLog("RewardBaiduAdLoader, onVideoDownloadSuccess")
        }

        override fun playCompletion() {
            handoff?.let { it.rewardVideoAdListener.playCompletion(); return }
            adLog("RewardBaiduAdLoader, playCompletion")
            loaderListener?.onAdSdkPlayComplete()
            rewardAdListener?.onVideoComplete()
        }
    }

    private fun initSuccess() {
        if (isInitSuccess) {
            return
        }
        isInitSuccess = true

        var bdInfo: String? = null
        val adBiddingInfo = advertisementInfo.biddingInfo
        // The bidding path needs biddingFlag, non-empty biddingInfo and a pre-requested ad from
        // SdkBiddingManager. With biddingInfo {"adid":"x"}, loadBiddingAd("x") is called; with
        // "{}", optString gives "" and a normal load follows, as it does when JSON parsing throws.
        if (advertisementInfo.biddingFlag && !adBiddingInfo.isNullOrEmpty()) {
            // 取预请求广告对象
            biddingRewardAd = SdkBiddingManager.getBaiduRewardAd(advertisementInfo.adId, rewardVideoAdListener)
            if (biddingRewardAd != null) {
                try {
                    bdInfo = JSONObject(adBiddingInfo).optString("adid")
                    adLog("RewardBaiduAdLoader, biddingInfo adid:$bdInfo")
                } catch (t: Throwable) {
                    adLog("RewardBaiduAdLoader, biddingInfo ${t.message}")
                }
            }
        }
        if (!bdInfo.isNullOrEmpty()) {
            rewardVideoAd = biddingRewardAd
            // The timeout check comes after rewardVideoAd is assigned, so the object exists but no
            // request is made.
            if (rtbLevelTimeout) {
                adLog("RewardBaiduAdLoader, 触发全局超时，不再执行后续广告请求")
                return
            }
            rewardVideoAd?.loadBiddingAd(bdInfo)
            adLog("RewardBaiduAdLoader, loadBiddingAd")
        } else {
            // The application context is passed to the SDK ad object; the Activity is only needed
            // later, in show.
            rewardVideoAd = RewardVideoAd(activity.applicationContext, advertisementInfo.adId, rewardVideoAdListener)
            rewardVideoAd?.setAppSid(advertisementInfo.appId)
            if (rtbLevelTimeout) {
                adLog("RewardBaiduAdLoader, 触发全局超时，不再执行后续广告请求")
                return
            }
            rewardVideoAd?.load()
            adLog("RewardBaiduAdLoader, load")
        }
    }

    /**
     * Three outcomes: after a result it is reported as a render failure; with valid false and no
     * result nothing is reported; otherwise it becomes the load failure. In every case the
     * listeners are dropped and release() runs, so later SDK callbacks are silent.
     */
    private fun adLoadFail(errorCode: Int, errorMsg: String) {
        if (!valid || loadOut) {
            if (loadOut) {
                loaderListener?.onAdRenderFail(advertisementInfo, errorCode, errorMsg)
                rewardAdListener?.onError(errorCode, errorMsg)
            }
        } else {
            loadOut = true
            if (isRTB) {
                loaderListener?.onRtbAdLoadFail(errorCode, errorMsg, advertisementInfo)
            } else {
                loaderListener?.onAdLoadFail(errorCode, errorMsg)
            }
            rewardAdListener?.onError(errorCode, errorMsg)
        }
        loaderListener = null
        rewardAdListener = null
        release()
    }

    /**
     * Unlike adLoadFail, the listeners are dropped without calling release().
     */
    private fun onShowError(msg: String?) {
        adLog("RewardBaiduAdLoader onShowError msg:$msg")
        loaderListener?.onAdRenderFail(advertisementInfo, 7, "bd onShowError msg:$msg")
        rewardAdListener?.onError(7, "bd onShowError msg:$msg")
        loaderListener = null
        rewardAdListener = null
    }

    private fun show(activity: Activity) {
        adLog("RewardBaiduAdLoader, show, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        // isShow is set before the SDK call, so an exception during show still blocks any retry.
        if (!valid || !loadOut || isShow) {
            return
        }
        isShow = true
        try {
            rewardVideoAd?.show(activity)
        } catch (t: Throwable) {
            t.printStackTrace()
            onShowError(t.message)
        }
    }

    override fun showAd(activity: Activity?) {
        if (activity == null) {
            adLog("RewardBaiduAdLoader, showAd return, activity is null")
            return
        }
        // Clearing preload makes a still-pending onAdLoaded show the ad itself; the cache entry is
        // removed even when show returns early.
        preload = false
        val k = advertisementInfo.id ?: ""
        show(activity)
        map.remove(k)
    }

    override fun closeAd() {
    }

    companion object {
        private const val TAG = "RewardBaiduAdLoader"
        /**
         * Shared by all loaders in the process: map holds loaded ads by info id, and owners holds
         * the loader whose listener each cached ad reports to.
         */
        private val map = mutableMapOf<String, RewardVideoAd>()
        private val owners = mutableMapOf<String, RewardBaiduAdLoader>()
    }
}
