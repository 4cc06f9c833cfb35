/*
 * Loads and shows a reward video from the GDT SDK for one AdvertisementInfo, and reports progress
 * to an AdLoaderListener and a RewardAdListener. It reports bidding results to the SDK and to an
 * RTBBiddingAdListener. loadAd either reuses an ad that another instance already loaded for the
 * same id from the shared companion cache, or starts the SDK, builds a RewardVideoAD in
 * initSuccess and calls loadAD, after which the SDK calls back into rewardVideoADListener. When an
 * ad is reused, its creating loader forwards playback callbacks through handoff to the reusing
 * loader. show does nothing until loadOut is set, so loadAd must come first.
 */
package com.oblatix.adsdk.biz.loader.sdk.reward

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.RewardAdListener
import com.oblatix.adsdk.biz.logger.OblatixAdLogger
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.constant.GdtAdConstants
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.AdUtils
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError
import io.reactivex.Observable
import java.util.HashMap
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * 描述：广点通广告加载器
 */
class RewardGdtAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private val loggerTracker: OblatixAdLogger?,
    private var loaderListener: AdLoaderListener?,
    private var rewardAdListener: RewardAdListener? = null,
    private val biddingListener: RTBBiddingAdListener? = null,
    private var preload: Boolean = false,
    private val isRTB: Boolean = false
) : BaseTaskManager(), OblatixAdLoader, RTBBiddingAdListener {

    /**
     * Zero means no loss is recorded yet; onBiddingAdLoss only accepts a reason while this is
     * zero, so the first loss sticks.
     */
    private var biddingLossReason = 0
    /**
     * Set by onBiddingAdWin and sent as highestLossPrice; zero means no win is recorded yet, so a
     * win reported with a zero price can be accepted again.
     */
    private var biddingLossPrice = 0.00
    /**
     * Sent to the SDK only when the loss reason is 1.
     */
    private var biddingWinPrice = 0.00

    private var isInitSuccess = false
    /**
     * Set once loadAd has begun; a second loadAd call returns early.
     */
    private var loadIn = false
    /**
     * Set once the load has an outcome: loaded, reused from the cache or failed. After that,
     * adLoadFail reports render failures instead of load failures, and show is allowed.
     */
    private var loadOut = false
    private var isShow = false
    /**
     * initSuccess checks this after building the ad and before loadAD, so a level timeout stops
     * the request from being sent.
     */
    private var rtbLevelTimeout = false

    private var rewardVideoAD: RewardVideoAD? = null

    companion object {
        private const val TAG = "RewardGdtAdLoader"
        /**
         * Shared by all instances, keyed by advertisementInfo.id with null ids sharing one
         * fallback key, so a later loader for the same id can show a loaded ad without loading
         * again.
         */
        private val map = mutableMapOf<String, RewardVideoAD>()
        /**
         * Loader that created each cached ad; the SDK still calls that owner's listener, so loadAd
         * sets the owner's handoff to pass callbacks on to the reusing loader.
         */
        private val owners = mutableMapOf<String, RewardGdtAdLoader>()
    }

    /**
     * When set, every playback callback except onADLoad, onVideoCached and onADShow is forwarded
     * to this loader's listener and skipped here.
     */
    private var handoff: RewardGdtAdLoader? = null

    /**
     * Before any outcome it reports a load failure (the RTB variant when isRTB); after loadOut it
     * reports a render failure instead. Either way the listeners are dropped, so later callbacks
     * report nothing.
     */
    private fun adLoadFail(code: Int, msg: String) {
        if (valid && !loadOut) {
            loadOut = true
            if (isRTB) {
                loaderListener?.onRtbAdLoadFail(code, msg, advertisementInfo)
            } else {
                loaderListener?.onAdLoadFail(code, msg)
            }
            rewardAdListener?.onError(code, msg)
        } else if (loadOut) {
            loaderListener?.onAdRenderFail(advertisementInfo, code, msg)
            rewardAdListener?.onError(code, msg)
        }
        loaderListener = null
        rewardAdListener = null
        release()
    }

    private fun initSuccess() {
        // Guards against building a second RewardVideoAD if the SDK start callback fires again.
        if (isInitSuccess) return
        isInitSuccess = true
        subscribeAsync(
            Observable.defer {
                var biddingToken: String? = null
                val biddingInfo = advertisementInfo.biddingInfo
                // A token is only looked for when bidding is on; bad JSON leaves it null and a
                // missing key gives an empty string, and both fall through to the constructor
                // without a token.
                if (advertisementInfo.biddingFlag && !biddingInfo.isNullOrEmpty()) {
                    try {
                        biddingToken = JSONObject(biddingInfo).optString("token")
                        adLog("$TAG, biddingInfo token:$biddingToken")
                    } catch (e: Throwable) {
                        adLog("$TAG, biddingInfo " + e.message)
                    }
                }
                if (!biddingToken.isNullOrEmpty()) {
                    rewardVideoAD = RewardVideoAD(
                        activity.applicationContext,
                        advertisementInfo.adId,
                        rewardVideoADListener,
                        false,
                        biddingToken
                    )
                } else {
                    rewardVideoAD =
                        RewardVideoAD(
                            activity.applicationContext,
                            advertisementInfo.adId,
                            rewardVideoADListener,
                            false
                        )
                }

                if (rtbLevelTimeout) {
                    adLog("$TAG, 触发全局超时，不再执行后续广告请求")
                    return@defer Observable.just(false)
                }

                rewardVideoAD?.loadAD()
                adLog("$TAG, loadAD")
                Observable.just(true)
            }.timeout(AdUtils.adLoadTimeOut.toLong(), TimeUnit.SECONDS),
            onError = {
                adLoadFail(
                    7,
                    "gdt loadAd error msg:" + it.message
                )
            }
        )
    }

    /**
     * Reports code 7 as a render failure and drops both listeners so no further events reach them.
     */
    private fun onShowError(msg: String?) {
        adLog("$TAG onShowError msg:$msg")
        loaderListener?.onAdRenderFail(
            advertisementInfo,
            7,
            "bd onShowError msg:$msg"
        )
        rewardAdListener?.onError(7, "bd onShowError msg:$msg")
        loaderListener = null
        rewardAdListener = null
    }

    private fun show(activity: Activity) {
        adLog("$TAG, show, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        // isShow is set before showAD, so even a throwing show is never retried on the same
        // loader.
        if (!valid || !loadOut || isShow) return
        isShow = true
        try {
            rewardVideoAD?.showAD(activity)
        } catch (e: Throwable) {
            e.printStackTrace()
            onShowError(e.message)
        }
    }

    override fun clear() {
        adLog("$TAG, clear, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        // A load still in flight is failed with the business-over error so listeners get an
        // outcome before they are dropped.
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        loaderListener = null
        rewardAdListener = null
        rewardVideoAD = null
        // These maps are companion state, so clearing them drops cached ads and owners for every
        // instance, not just this one.
        map.clear()
        owners.clear()
        release()
    }

    override fun isAdReady(): Boolean {
        return try {
            // Any exception from the SDK counts as not ready.
            rewardVideoAD?.isValid == true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    override fun loadAd() {
        adLog("$TAG, loadAd, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        // valid comes from BaseTaskManager; loading is skipped once it is false.
        if (loadIn || !valid) return
        loadIn = true
        if (isRTB) {
            loaderListener?.onRtbAdLoadStart(advertisementInfo)
        } else {
            loaderListener?.onAdLoadStart()
        }
        val key = advertisementInfo.id ?: ""
        rewardVideoAD = map[key]
        // Reuse only applies when this loader will show at once; with preload the cached ad is
        // ignored and a fresh load starts.
        if (!preload && rewardVideoAD != null && isAdReady()) {
            loadOut = true
            // The owner keeps receiving SDK callbacks for the shared ad, so it is pointed at this
            // loader to forward them.
            owners[key]?.handoff = this
            if (activity is Activity) {
                show(activity)
                // Removed after showing so the same ad is not handed to another loader.
                map.remove(key)
            }
            return
        }
        // Both ids are required by the SDK start and by the RewardVideoAD constructor, so a
        // missing one fails before the SDK is touched.
        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId)) {
            adLoadFail(5, "adId is empty")
            return
        }
        SdkClientManager.initGdtSdk(
            activity,
            advertisementInfo.appId,
            object : GDTAdSdk.OnStartListener {
                override fun onStartFailed(e: Exception?) {
                    adLoadFail(
                        7,
                        "gdt loadAd error msg:" + e?.message
                    )
                }

                override fun onStartSuccess() {
                    initSuccess()
                }
            }
        )
    }

    override fun showAd(activity: Activity?) {
        if (activity == null) {
            adLog("$TAG, showAd return, activity is null")
            return
        }
        // Clearing preload also stops later onBiddingAdLoss calls from being recorded.
        preload = false
        val key = advertisementInfo.id ?: ""
        show(activity)
        map.remove(key)
    }

    override fun onBiddingAdLoss(biddingLossReason: Int, biddingWinPrice: Double, info: AdvertisementInfo?) {
        // Losses count only for a preloaded ad whose load has begun, and only the first one is
        // kept.
        if (!preload || !loadIn || this.biddingLossReason != 0) {
            return
        }
        adLog("$TAG, onBiddingAdLoss reason:$biddingLossReason")
        this.biddingLossReason = biddingLossReason
        this.biddingWinPrice = biddingWinPrice
        reportBiddingFailed(advertisementInfo)
    }

    override fun onBiddingAdWin(biddingLossPrice: Double, info: AdvertisementInfo?) {
        if (this.biddingLossPrice != 0.00) {
            return
        }
        adLog("$TAG, onBiddingAdWin")
        biddingLossReason = 0
        this.biddingLossPrice = biddingLossPrice
        reportBiddingSuccess(advertisementInfo)
    }

    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingFailed reason:$biddingLossReason")
        adInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)
        // In token-based bidding, the SDK is not sent a loss notification; only the listener is
        // told.
        if (adInfo.biddingFlag && !adInfo.biddingInfo.isNullOrEmpty()) {
            return
        }
        try {
            val param = HashMap<String, Any>()
            param["lossReason"] = GdtAdConstants.getBiddingLossReason(biddingLossReason)
            // For example, reason 1 with a win price of 15.8 sends winPrice 15, because toInt
            // truncates.
            if (biddingLossReason == 1) {
                param["winPrice"] = biddingWinPrice.toInt()
            }
            param["adnId"] = 2
            rewardVideoAD?.sendLossNotification(param)
            adLog("$TAG, sendLossNotification")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingSuccess")
        adInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
        if (adInfo.biddingFlag && !adInfo.biddingInfo.isNullOrEmpty()) {
            return
        }
        try {
            val param = HashMap<String, Any>()
            // Both prices are truncated to Int, so a salePrice of 20.7 and a loss price of 18.2
            // send 20 and 18.
            param["expectCostPrice"] = adInfo.salePrice.toInt()
            param["highestLossPrice"] = biddingLossPrice.toInt()
            rewardVideoAD?.sendWinNotification(param)
            adLog("$TAG, sendWinNotification")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Marks the timeout first so a pending initSuccess skips loadAD, then records loss reason 2
     * through the usual guard.
     */
    override fun onRtbLevelTimeout() {
        adLog("$TAG, onRtbLevelTimeout")
        rtbLevelTimeout = true
        onBiddingAdLoss(2)
    }

    override fun closeAd() {

    }

    /**
     * Held by the RewardVideoAD that this loader builds, so it fires on the creating loader even
     * after another loader reuses the ad.
     */
    private val rewardVideoADListener: RewardVideoADListener = object : RewardVideoADListener {
        override fun onADLoad() {
            adLog("$TAG, onADLoad")
            // An onADLoad with no ad object is ignored and never sets loadOut.
            if (rewardVideoAD != null) {
                val key = advertisementInfo.id ?: ""
                map[key] = rewardVideoAD!!
                owners[key] = this@RewardGdtAdLoader
                loadOut = true
                try {
                    // The request id from the SDK's extra info is copied to advertisementInfo when
                    // it is a String; a failure here does not stop the success report.
                    val requestId = rewardVideoAD?.extraInfo?.get("request_id")
                    if (requestId is String) {
                        advertisementInfo.requestId = requestId
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                if (isRTB) {
                    loaderListener?.onRtbAdLoadSuccess(null, advertisementInfo)
                } else {
                    loaderListener?.onAdLoadSuccess(null)
                }
                rewardAdListener?.onADLoad()
                // Without preload the ad is shown at once and dropped from the cache; with preload
                // it stays cached until showAd.
                if (!preload && activity is Activity) {
                    show(activity)
                    map.remove(key)
                }
            }
        }

        override fun onVideoCached() {
            adLog("$TAG, onVideoCached")
        }

        override fun onADShow() {
            adLog("$TAG, onADShow")
        }

        override fun onADExpose() {
            // A handoff target receives the event in place of this loader, so the event is
            // reported only once.
            handoff?.let { it.rewardVideoADListener.onADExpose(); return }
            adLog("$TAG, onADExpose")
            loaderListener?.onAdSdkPlayStart()
            rewardAdListener?.onVideoStart()
            if (isRTB) {
                loaderListener?.onRtbLoadDetectExposed(null, advertisementInfo)
            } else {
                loaderListener?.onAdSdkExpose()
            }
            rewardAdListener?.onADExpose()
        }

        override fun onReward(rewardMap: MutableMap<String, Any>?) {
            handoff?.let { it.rewardVideoADListener.onReward(rewardMap); return }
            adLog("$TAG, onReward")
            loaderListener?.onAdSdkReward()
            rewardAdListener?.onReward(loggerTracker?.bid)
        }

        override fun onADClick() {
            handoff?.let { it.rewardVideoADListener.onADClick(); return }
            adLog("$TAG, onADClick")
            if (isRTB) {
                loaderListener?.onRtbAdClick(advertisementInfo)
            } else {
                loaderListener?.onAdSdkClick()
            }
            rewardAdListener?.onADClick()
        }

        override fun onVideoComplete() {
            handoff?.let { it.rewardVideoADListener.onVideoComplete(); return }
            adLog("$TAG, onVideoComplete")
            loaderListener?.onAdSdkPlayComplete()
            rewardAdListener?.onVideoComplete()
        }

        override fun onADClose() {
            handoff?.let { it.rewardVideoADListener.onADClose(); return }
            adLog("$TAG, onADClose")
            rewardAdListener?.onADClose(loggerTracker?.bid)
            loaderListener?.onAdClose(null)
        }

        override fun onError(adError: AdError?) {
            handoff?.let { it.rewardVideoADListener.onError(adError); return }
            adLog("$TAG, onError code:${adError?.errorCode} msg:${adError?.errorMsg}")
            // A load error is recorded as loss reason 4 before the failure is reported.
            onBiddingAdLoss(4)
            // A non-null error code is shifted by AD_SDK_ERROR_BASE to keep SDK codes apart from
            // this module's own; a null error becomes code 7.
            adLoadFail(
                if (adError != null) adError.errorCode + OblatixAdErrorCode.AD_SDK_ERROR_BASE else 7,
                "gdt onError code:${adError?.errorCode} msg:${adError?.errorMsg}"
            )
        }

    }

}
