/*
 * Loads and shows a rewarded video for one ad slot through the ubix SDKs. It takes the UBiX
 * bidding path when the info carries bidding data and the UMN path otherwise. loadAd starts a
 * single load. The SDK listener objects report success or failure to loaderListener and
 * rewardAdListener, then either show at once when preload is off or wait for showAd. Loaded SDK
 * objects are cached in companion maps keyed by the info id, and a later loader that reuses one
 * becomes the handoff target of the original owner.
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
import com.oblatix.adsdk.biz.manager.SdkBiddingManager
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.data.model.LocalInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.AdUtils
import com.oblatix.adsdk.util.Utils
import com.ubix.ssp.open.AdError
import com.ubix.ssp.open.video.UBiXRewardVideoAdListener
import com.ubix.ssp.open.video.UBiXRewardVideoManager
import com.ubixnow.adtype.reward.api.UMNRewardAd
import com.ubixnow.adtype.reward.api.UMNRewardListener
import com.ubixnow.adtype.reward.api.UMNRewardParams
import com.ubixnow.core.api.UMNError
import com.ubixnow.core.bean.UMNAdInfo
import io.reactivex.Observable
import org.json.JSONObject
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

/**
 * desc   : ubix
 */
class RewardUbixAdLoader(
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
     * Set only on the bidding path; show() prefers it over rewardAd when it is non-null.
     */
    private var rewardVideoManager: UBiXRewardVideoManager? = null
    /**
     * Set on the UMN path, either taken from the cache or newly built inside the deferred block.
     */
    private var rewardAd: UMNRewardAd? = null
    private var loadIn = false //广告是否开始拉取
    private var isShow = false //广告是否开始展示
    private var loadOut = false //广告是否拉取成功
    /**
     * Set by onRtbLevelTimeout; the deferred load blocks read it and skip the SDK load call when
     * true.
     */
    private var rtbLevelTimeout = false
    /**
     * 0 means no loss has been recorded; onBiddingAdLoss records only the first nonzero reason,
     * and onBiddingAdWin resets it to 0.
     */
    private var biddingLossReason = 0
    /**
     * Holds the price passed to onBiddingAdWin; once nonzero it blocks further win reports.
     */
    private var biddingLossPrice = 0.0
    /**
     * Stores the winPrice given with the first recorded loss.
     */
    private var biddingWinPrice = 0.0
    /**
     * Set on the loader that owns a cached SDK object when another loader reuses that object. Each
     * forwarding callback then passes the event to that later loader and returns, so the reuser's
     * listeners get the exposure, click, reward and close events.
     */
    private var handoff: RewardUbixAdLoader? = null

    /**
     * Callbacks registered with the UBiX bidding manager; all of them except onVideoCached and
     * onAdLoadSucceed first forward to handoff when it is set.
     */
    private val UBiXRewardListener: UBiXRewardVideoAdListener = object : UBiXRewardVideoAdListener {
        override fun onAdExposed() {
            handoff?.let { it.UBiXRewardListener.onAdExposed(); return }
            adLog("$TAG, onAdExposed")
            if (isRTB) {
                loaderListener?.onRtbLoadDetectExposed(null, advertisementInfo)
            } else {
                loaderListener?.onAdSdkExpose()
            }
            rewardAdListener?.onADExpose()
        }

        override fun onVideoSkipped() {
            handoff?.let { it.UBiXRewardListener.onVideoSkipped(); return }
            adLog("$TAG, onVideoSkip")
            if (isRTB) {
                loaderListener?.onRtbAdSkip(advertisementInfo)
            } else {
                loaderListener?.onAdSkip()
            }
            rewardAdListener?.onVideoSkip()
        }

        override fun onAdClosed() {
            handoff?.let { it.UBiXRewardListener.onAdClosed(); return }
            adLog("$TAG, onAdClosed")
            rewardAdListener?.onADClose(loggerTracker?.bid)
            loaderListener?.onAdClose(null)
        }

        override fun onVideoRewarded() {
            handoff?.let { it.UBiXRewardListener.onVideoRewarded(); return }
            adLog("$TAG, onVideoRewarded")
            loaderListener?.onAdSdkReward()
            rewardAdListener?.onReward(loggerTracker?.bid)
        }

        override fun onVideoPlayCompleted() {
            handoff?.let { it.UBiXRewardListener.onVideoPlayCompleted(); return }
            adLog("$TAG, onVideoPlayCompleted")
            loaderListener?.onAdSdkPlayComplete()
            rewardAdListener?.onVideoComplete()
        }

        override fun onVideoPlayStarted() {
            handoff?.let { it.UBiXRewardListener.onVideoPlayStarted(); return }
            adLog("$TAG, onVideoPlayStarted")
            loaderListener?.onAdSdkPlayStart()
            rewardAdListener?.onVideoStart()
        }

        override fun onVideoClicked() {
            handoff?.let { it.UBiXRewardListener.onVideoClicked(); return }
            adLog("$TAG, onVideoClicked")
            if (isRTB) {
                loaderListener?.onRtbAdClick(advertisementInfo)
            } else {
                loaderListener?.onAdSdkClick()
            }
            rewardAdListener?.onADClick()
        }

        // Load error: records loss reason 4 and maps the SDK code by adding AD_SDK_ERROR_BASE, so
        // errorCode 3 becomes 3 plus the base; a null error gives code 7.
        override fun onError(err: AdError?) {
            handoff?.let { it.UBiXRewardListener.onError(err); return }
            adLog("$TAG, onError code:" + err?.errorCode + " msg:" + err?.errorMessage)
            onBiddingAdLoss(4)
            val code =
                if (err?.errorCode != null) err.errorCode + OblatixAdErrorCode.AD_SDK_ERROR_BASE else 7
            adLoadFail(code, "ubix onError $err")
        }

        override fun onVideoCached() {
            adLog("$TAG, onVideoCached")
        }

        // Registers the manager and this loader as owner under the info id so a later loader can
        // reuse them; with preload off it shows at once and drops the cached manager, while the
        // owner entry stays for forwarding.
        override fun onAdLoadSucceed() {
            adLog("$TAG, onAdLoadSucceed price:" + rewardVideoManager?.price)
            if (rewardVideoManager != null) {
                // Loaders whose info has a null id all share one key.
                val key = advertisementInfo.id ?: ""
                UBiXRewardMap[key] = rewardVideoManager!!
                UBiXRewardOwners[key] = this@RewardUbixAdLoader
                loadOut = true
                if (isRTB) {
                    loaderListener?.onRtbAdLoadSuccess(null, advertisementInfo)
                } else {
                    loaderListener?.onAdLoadSuccess(null)
                }
                rewardAdListener?.onADLoad()
                // 直出类型
                if (!preload) {
                    // Showing directly needs an Activity; with only a Context the ad stays cached
                    // until showAd.
                    if (activity is Activity) {
                        show(activity)
                        UBiXRewardMap.remove(key)
                    }
                }
            }
        }
    }


    /**
     * Callbacks for the UMN reward ad; forwarding to handoff works as in the UBiX listener, except
     * that onAdLoadSuccess is not forwarded.
     */
    private val UMNRewardAdListener: UMNRewardListener = object : UMNRewardListener {


        override fun onAdLoadSuccess(adInfo: UMNAdInfo?) {
            adLog("$TAG, onAdLoadSuccess")
            // Mirrors the UBiX success path: cache the ad and its owner, mark it loaded, notify,
            // then show at once when preload is off and the context is an Activity.
            if (rewardAd != null) {
                val key = advertisementInfo.id ?: ""
                UMNRewardMap[key] = rewardAd!!
                UMNRewardOwners[key] = this@RewardUbixAdLoader
                loadOut = true
                // A throwable while copying the SDK request id is printed, and the success path
                // continues.
                try {
                    advertisementInfo?.requestId = rewardAd?.requestId
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                if (isRTB) {
                    loaderListener?.onRtbAdLoadSuccess(null, advertisementInfo)
                } else {
                    loaderListener?.onAdLoadSuccess(null)
                }
                rewardAdListener?.onADLoad()
                if (!preload && activity is Activity) {
                    show(activity)
                    UMNRewardMap.remove(key)
                }
            }
        }

        override fun onRewardVerify() {
            handoff?.let { it.UMNRewardAdListener.onRewardVerify(); return }
            adLog("$TAG, onRewardVerify")
            loaderListener?.onAdSdkReward()
            rewardAdListener?.onReward(loggerTracker?.bid)
        }

        override fun onVideoPlayStart() {
            handoff?.let { it.UMNRewardAdListener.onVideoPlayStart(); return }
            adLog("$TAG, onVideoPlayStart")
            loaderListener?.onAdSdkPlayStart()
            rewardAdListener?.onVideoStart()
        }

        override fun onVideoPlayComplete() {
            handoff?.let { it.UMNRewardAdListener.onVideoPlayComplete(); return }
            adLog("$TAG, onVideoPlayComplete")
            loaderListener?.onAdSdkPlayComplete()
            rewardAdListener?.onVideoComplete()
        }

        override fun onVideoSkip() {
            handoff?.let { it.UMNRewardAdListener.onVideoSkip(); return }
            adLog("$TAG, onVideoSkip")
            if (isRTB) {
                loaderListener?.onRtbAdSkip(advertisementInfo)
            } else {
                loaderListener?.onAdSkip()
            }
            rewardAdListener?.onVideoSkip()
        }

        override fun onAdClicked() {
            handoff?.let { it.UMNRewardAdListener.onAdClicked(); return }
            adLog("$TAG, onAdClicked")
            if (isRTB) {
                loaderListener?.onRtbAdClick(advertisementInfo)
            } else {
                loaderListener?.onAdSdkClick()
            }
            rewardAdListener?.onADClick()
        }

        override fun onAdDismiss() {
            handoff?.let { it.UMNRewardAdListener.onAdDismiss(); return }
            adLog("$TAG, onAdDismiss")
            rewardAdListener?.onADClose(loggerTracker?.bid)
            loaderListener?.onAdClose(null)
        }

        override fun onAdShow() {
            handoff?.let { it.UMNRewardAdListener.onAdShow(); return }
            adLog("$TAG, onAdShow")
            if (isRTB) {
                loaderListener?.onRtbLoadDetectExposed(null, advertisementInfo)
            } else {
                loaderListener?.onAdSdkExpose()
            }
            rewardAdListener?.onADExpose()
        }

        // A playback failure after loading is reported as a render failure and does not go through
        // adLoadFail, so the listeners stay attached. The code string is used only if it is all
        // digits: "12" gives 12 plus AD_SDK_ERROR_BASE, while "E12", an empty string or null gives
        // 7.
        override fun onVideoPlayError(error: UMNError?) {
            handoff?.let { it.UMNRewardAdListener.onVideoPlayError(error); return }
            adLog("$TAG, onVideoPlayError $error")
            val code = error?.code
            val errorCode =
                if (code != null && code.isNotEmpty() && TextUtils.isDigitsOnly(code)) {
                    code.toInt() + OblatixAdErrorCode.AD_SDK_ERROR_BASE
                } else {
                    7
                }
            loaderListener?.onAdRenderFail(advertisementInfo, errorCode, "ubix onVideoPlayError $error")
            rewardAdListener?.onVideoFailed(errorCode, "ubix onVideoPlayError $error")
        }

        // Load failure: records loss reason 4, converts the code as in onVideoPlayError and ends
        // through adLoadFail, which detaches the listeners and releases.
        override fun onError(error: UMNError?) {
            handoff?.let { it.UMNRewardAdListener.onError(error); return }
            adLog("$TAG, onError $error")
            onBiddingAdLoss(4)
            val code = error?.code
            val errorCode =
                if (code != null && code.isNotEmpty() && TextUtils.isDigitsOnly(code)) {
                    code.toInt() + OblatixAdErrorCode.AD_SDK_ERROR_BASE
                } else {
                    7
                }
            adLoadFail(errorCode, "ubix onError $error")

        }

    }


    /**
     * UMN path: when not preloading it reuses a cached ad for this id; otherwise it builds and
     * loads a new one inside a deferred Observable.
     */
    private fun loadUMNRewardAd() {
        val key = advertisementInfo.id ?: ""
        rewardAd = UMNRewardMap[key]
        if (!preload && rewardAd != null) {
            // On reuse, the earlier owner's listener still receives the SDK events, so setting
            // handoff on that owner routes them here; loadOut is set so show() will proceed.
            if (isAdReady()) {
                loadOut = true
                UMNRewardOwners[key]?.handoff = this
                if (activity is Activity) {
                    show(activity)
                    UMNRewardMap.remove(key)
                }
                return
            }
        }
        // Both appId and adId are required; if either is missing the load fails with code 5 before
        // any SDK call.
        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId)) {
            adLoadFail(5, "adId is empty")
            return
        }
        // The timeout counts until the deferred block returns its single value, so it bounds SDK
        // init and ad construction; the SDK's own load result arrives later through
        // UMNRewardAdListener.
        val observable = Observable.defer {
            SdkClientManager.initUbixSDK(advertisementInfo.appId, false)
            // Width is converted by Utils.px2dip from the screen width, and height is width*3/2 in
            // integer math, so 360 gives 540 and 361 gives 541.
            val width = Utils.px2dip(activity, LocalInfo.getInstance().screenWidth)
            val height = width * 3 / 2
            val params = UMNRewardParams.Builder().setSlotId(advertisementInfo.adId)
                .setRewardHeight(height).setRewardWidth(width).build()
            rewardAd =
                UMNRewardAd(activity.applicationContext, params, UMNRewardAdListener)
            // The ad object is still built after the RTB level timeout has fired, but loadAd is
            // not called and false is emitted.
            if (rtbLevelTimeout) {
                //触发了全局5s超时检测，不再执行后续广告请求
                adLog("$TAG, 触发全局5s超时，不再执行后续广告请求")
                Observable.just(false)
            } else {
                rewardAd?.loadAd()
                Observable.just(true)
            }
        }.timeout(AdUtils.adLoadTimeOut, TimeUnit.SECONDS)

        // Any error that reaches onError, including the timeout, ends the load with code 7.
        observable.subscribeAsync(onError = {
            adLoadFail(
                7,
                "ubix loadAd error msg:${it.message}"
            )
        })
    }

    /**
     * Bidding path: uses the same cache reuse as loadUMNRewardAd, then gets a manager from
     * SdkBiddingManager and loads it with the adm field of biddingInfo.
     */
    private fun loadUBiXRewardAd(biddingInfo: String) {
        val key = advertisementInfo.id ?: ""
        rewardVideoManager = UBiXRewardMap[key]
        if (!preload && rewardVideoManager != null) {
            if (isAdReady()) {
                loadOut = true
                UBiXRewardOwners[key]?.handoff = this
                if (activity is Activity) {
                    show(activity)
                    UBiXRewardMap.remove(key)
                }
                return
            }
        }
        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId)) {
            adLoadFail(5, "adId is empty")
            return
        }
        // Unlike the UMN path, init and manager creation run before the deferred block, outside
        // the timeout.
        SdkClientManager.initUbixSDK(advertisementInfo.appId, true)
        rewardVideoManager =
            SdkBiddingManager.getUbixRewardAd(advertisementInfo.adId, UBiXRewardListener)
        // A null manager fails at once with code 7.
        if (rewardVideoManager == null) {
            adLoadFail(
                7,
                "ubix loadAd error msg:rewardVideoManager is null"
            )
            return
        }
        val observable = Observable.defer {
            // Invalid JSON in biddingInfo throws inside defer and reaches onError; a missing adm
            // field gives an empty string from optString.
            val adm = JSONObject(biddingInfo).optString("adm")
            adLog("$TAG, loadBiddingAd adm:$adm")
            if (rtbLevelTimeout) {
                //触发了全局5s超时检测，不再执行后续广告请求
                adLog("$TAG, 触发全局5s超时，不再执行后续广告请求")
                Observable.just(false)
            } else {
                rewardVideoManager?.loadBiddingAd(adm)
                Observable.just(true)
            }
        }.timeout(AdUtils.adLoadTimeOut, TimeUnit.SECONDS)

        observable.subscribeAsync(onError = {
            adLoadFail(
                7,
                "ubix loadAd error msg:${it.message}"
            )
        })
    }

    /**
     * Runs at most once per instance because loadIn is never reset; it does nothing while valid is
     * false.
     */
    override fun loadAd() {
        adLog("$TAG, loadAd, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        if (loadIn || !valid) {
            return
        }
        loadIn = true
        if (isRTB) {
            loaderListener?.onRtbAdLoadStart(advertisementInfo)
        } else {
            loaderListener?.onAdLoadStart()
        }

        val biddingInfo = advertisementInfo.biddingInfo
        // The bidding path needs both the flag and non-empty biddingInfo; otherwise the UMN path
        // is used.
        if (advertisementInfo.biddingFlag && !biddingInfo.isNullOrEmpty()) {
            loadUBiXRewardAd(biddingInfo)
        } else {
            loadUMNRewardAd()
        }
    }

    /**
     * Before success it reports a load failure and sets loadOut; after success it reports a render
     * failure; if valid is false and nothing has loaded, it reports nothing. In every case it then
     * detaches the listeners and calls release(), so later callbacks reach nobody.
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

    /**
     * Show failures use code 7 and detach the listeners but, unlike adLoadFail, do not call
     * release().
     */
    private fun onShowError(msg: String?) {
        adLog("$TAG onShowError msg:$msg")
        loaderListener?.onAdRenderFail(
            advertisementInfo, 7,
            "ubix onShowError msg:$msg"
        )
        rewardAdListener?.onError(7, "ubix onShowError msg:$msg")
        loaderListener = null
        rewardAdListener = null
    }

    /**
     * Shows at most once and only after loadOut is set; the bidding manager is used when present,
     * otherwise the UMN ad.
     */
    private fun show(activity: Activity) {
        adLog("$TAG, show, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        if (!valid) {
            return
        }
        if (loadOut && !isShow) {
            isShow = true
            try {
                if (rewardVideoManager != null) {
                    rewardVideoManager?.showRewardVideo(activity)
                } else {
                    rewardAd?.show(activity)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                onShowError(e.message)
            }
        }
    }

    /**
     * Clearing preload makes later load callbacks show directly and stops onBiddingAdLoss from
     * recording losses; afterwards the cached object for this id is removed so the load methods no
     * longer find it.
     */
    override fun showAd(activity: Activity?) {
        if (activity == null) {
            adLog("$TAG, showAd return, activity is null")
            return
        }
        preload = false
        val key = advertisementInfo.id ?: ""
        show(activity)
        // Only one map is cleaned, chosen by which SDK object this loader holds.
        if (rewardAd != null) {
            UMNRewardMap.remove(key)
        } else if (rewardVideoManager != null) {
            UBiXRewardMap.remove(key)
        }
    }

    override fun closeAd() {

    }


    /**
     * A load still in flight is first ended as a failure. Then both SDK objects are destroyed and
     * all four companion maps are emptied, which also drops cached ads and owners registered by
     * other loaders.
     */
    override fun clear() {
        adLog("$TAG, clear, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        loaderListener = null
        rewardAdListener = null

        try {
            rewardAd?.destroy()
            rewardAd = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            rewardVideoManager?.destroy()
            rewardVideoManager = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        UMNRewardMap.clear()
        UBiXRewardMap.clear()
        UMNRewardOwners.clear()
        UBiXRewardOwners.clear()

        release()
    }

    /**
     * Reports success once: the guard closes when biddingLossPrice is nonzero, so a win at 0.0
     * leaves it open for another report.
     */
    override fun onBiddingAdWin(winPrice: Double, uuid: AdvertisementInfo?) {
        if (biddingLossPrice != 0.0) {
            return
        }
        adLog("$TAG, onBiddingAdWin")
        biddingLossReason = 0
        biddingLossPrice = winPrice
        reportBiddingSuccess(advertisementInfo)
    }

    /**
     * Records only the first loss, and only for a preloaded loader that has started loading; the
     * one-argument calls in this class pass reason 4 on SDK errors and reason 2 on the RTB
     * timeout.
     */
    override fun onBiddingAdLoss(
        lossReason: Int,
        winPrice: Double,
        uuid: AdvertisementInfo?
    ) {
        if (preload && loadIn && biddingLossReason == 0) {
            adLog("$TAG, onBiddingAdLoss reason:$lossReason")
            biddingLossReason = lossReason
            biddingWinPrice = winPrice
            reportBiddingFailed(advertisementInfo)
        }
    }

    /**
     * Clears the reason on advertisementInfo before forwarding to biddingListener.
     */
    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingSuccess")
        advertisementInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
    }

    /**
     * Copies the recorded reason onto advertisementInfo before forwarding, so the reason travels
     * with the info passed on.
     */
    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingFailed reason:$biddingLossReason")
        advertisementInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)
    }

    /**
     * Called when the RTB level timeout fires; the flag stops a pending deferred load from calling
     * the SDK.
     */
    override fun onRtbLevelTimeout() {
        adLog("$TAG, onRtbLevelTimeout")
        rtbLevelTimeout = true
        onBiddingAdLoss(2)
    }

    /**
     * Process-wide caches keyed by advertisementInfo.id: the Map entries hold loaded SDK objects
     * until they are shown or cleared, and the Owners entries hold the loader whose listener each
     * SDK object reports to.
     */
    companion object {
        private const val TAG = "RewardUbixAdLoader"
        private val UMNRewardMap: MutableMap<String, UMNRewardAd> = LinkedHashMap()
        private val UBiXRewardMap: MutableMap<String, UBiXRewardVideoManager> = LinkedHashMap()
        private val UMNRewardOwners: MutableMap<String, RewardUbixAdLoader> = LinkedHashMap()
        private val UBiXRewardOwners: MutableMap<String, RewardUbixAdLoader> = LinkedHashMap()
    }
}
