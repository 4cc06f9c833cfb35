/*
 * Wraps two Ubix banner SDKs behind the host's loader and bidding interfaces. When biddingFlag is
 * true and biddingInfo is non-empty, loadAd builds a UBiXBannerManager; otherwise it builds a
 * UMNBannerAd, so at most one of mBannerManager or mBannerAd is set. Both SDKs call back into this
 * same object, and its load, exposure, close and error callbacks go through adLoadSuccess,
 * adLoadFail and one-shot flags before reaching the single loaderListener. Bidding results are
 * written onto advertisementInfo and forwarded to biddingListener. Callers run loadAd first, then
 * showRtbAd to place the view, and clear to tear down.
 */
package com.oblatix.adsdk.rtb.banner

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.biz.param.BannerSize
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.AdUtils
import com.oblatix.adsdk.util.Utils
import com.ubix.ssp.open.AdError
import com.ubix.ssp.open.AdSize
import com.ubix.ssp.open.banner.UBiXBannerAdListener
import com.ubix.ssp.open.banner.UBiXBannerManager
import com.ubix.ssp.open.manager.UBiXAdManager
import com.ubixnow.adtype.banner.api.UMNBannerAd
import com.ubixnow.adtype.banner.api.UMNBannerListener
import com.ubixnow.adtype.banner.api.UMNBannerParams
import com.ubixnow.core.api.UMNError
import com.ubixnow.core.bean.UMNAdInfo
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * Ubix横幅广告加载器，竞价时使用UBiX SSP，非竞价时使用UBiXNow
 */
class RtbBannerUbixAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private var adContainer: ViewGroup?,
    private val bannerSize: BannerSize,
    private var loaderListener: AdLoaderListener?,
    private val biddingListener: RTBBiddingAdListener?
) : BaseTaskManager(), OblatixAdLoader, RTBBiddingAdListener, UBiXBannerAdListener,
    UMNBannerListener {

    companion object {
        private const val TAG: String = "RtbBannerUbixAdLoader"
    }

    /**
     * Set only on the non-bidding path. Everywhere else the code tests mBannerManager != null to
     * decide which SDK object is active.
     */
    private var mBannerAd: UMNBannerAd? = null
    private var mBannerManager: UBiXBannerManager? = null
    /**
     * Set by the first onRtbAdShow. It makes later show calls no-ops and blocks any later
     * bidding-loss report.
     */
    private var isStartShow: Boolean = false
    /**
     * Shared by both exposure callbacks, so exposure is reported at most once whichever SDK fires
     * it.
     */
    private var isAdExpose: Boolean = false
    /**
     * Keeps render failures to one report, whether they come from adLoadFail or onAdExposeFailed.
     * Once it is set, exposure is no longer reported.
     */
    private var isAdRenderFail: Boolean = false
    /**
     * Set by clear or by the first close/dismiss callback, so onAdClose fires at most once.
     */
    private var isAdStop: Boolean = false
    /**
     * loadIn marks that loadAd has started, and loadOut that a load result was reported or the
     * loader was cleared. The pair true/false means a load is still pending.
     */
    private var loadIn: Boolean = false
    private var loadOut: Boolean = false
    /**
     * Zero means no loss recorded yet. onBiddingAdLoss only accepts a reason while this is zero,
     * and onBiddingAdWin resets it.
     */
    private var biddingLossReason: Int = 0
    private var biddingLossPrice: Double = 0.0
    private var biddingWinPrice: Double = 0.0
    /**
     * Raised by onRtbLevelTimeout and checked in loadAd between creating the SDK object and
     * starting its request.
     */
    private var rtbLevelTimeout: Boolean = false

    /**
     * A pending load becomes a load failure. A failure after a result was already reported becomes
     * a single render failure. Otherwise nothing is reported. The listener is dropped in every
     * case, so no callback reaches the host after any failure.
     */
    private fun adLoadFail(errorCode: Int, errorMsg: String) {
        if (loadIn && !loadOut) {
            loadOut = true
            loaderListener?.onRtbAdLoadFail(errorCode, errorMsg, advertisementInfo)
        } else if (loadOut && !isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(advertisementInfo, errorCode, errorMsg)
        }
        loaderListener = null
    }

    /**
     * Ignored once a result is out. The view handed over comes from whichever SDK object is set,
     * and requestId is only copied on the non-bidding path.
     */
    private fun adLoadSuccess() {
        if (loadOut) {
            return
        }

        loadOut = true

        adLog("${TAG} onAdLoadSuccess isValid:${isAdReady()}")

        try {
            if (mBannerManager == null) {
                advertisementInfo.requestId = mBannerAd?.getRequestId()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        if (mBannerManager != null) {
            loaderListener?.onRtbAdLoadSuccess(mBannerManager?.getBannerView(), advertisementInfo)
        } else {
            loaderListener?.onRtbAdLoadSuccess(mBannerAd?.getBannerView(), advertisementInfo)
        }
    }

    /**
     * Does nothing unless the base task manager is still valid. A load still pending at this point
     * is first reported as a business-level failure, and then every later result is suppressed
     * through loadOut.
     */
    override fun clear() {
        if (!valid) {
            return
        }

        adLog("$TAG, clear, loadIn: $loadIn, loadOut: $loadOut")

        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }

        loadOut = true
        isAdStop = true
        loaderListener = null
        if (mBannerManager != null) {
            try {
                mBannerManager?.destroy()
                mBannerManager = null
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } else {
            try {
                mBannerAd?.destroy()
                mBannerAd = null
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        release()
    }

    override fun closeAd() {
        adLog("$TAG, closeAd")
        adContainer?.removeAllViews()
    }

    /**
     * Reports readiness of whichever SDK object is active. An exception from the SDK is treated as
     * not ready.
     */
    override fun isAdReady(): Boolean {
        return try {
            if (mBannerManager != null) {
                mBannerManager?.isValid()?:false
            } else {
                mBannerAd != null && mBannerAd?.isValid() == true
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Runs once per instance. A missing appId or adId fails immediately with code 5, before any
     * SDK work is done.
     */
    override fun loadAd() {
        if (loadIn) {
            return
        }

        if (!valid) {
            return
        }

        loadIn = true

        loaderListener?.onRtbAdLoadStart(advertisementInfo)

        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId)) {
            adLoadFail(5, "adId is empty")
            return
        }

        adLog("$TAG, ubix init start")

        // Deferred so that container sizing, SDK initialisation and ad creation all happen only
        // when the task is subscribed. Sizes are converted from px to dp for both SDKs.
        val task = Observable.defer<Boolean> {
            val containerWidth = AdUtils.getBannerWidth(activity, bannerSize, adContainer)
            val containerHeight = AdUtils.getBannerHeight(activity, bannerSize, adContainer)

            adLog("$TAG, loadAd containerWidth:$containerWidth containerHeight:$containerHeight")

            val biddingInfo = advertisementInfo.biddingInfo
            // The bidding path needs both the flag and non-empty biddingInfo. For example,
            // biddingFlag true with empty biddingInfo still takes the UMN path.
            if (advertisementInfo.biddingFlag == true && !biddingInfo.isNullOrEmpty()) {
                SdkClientManager.initUbixSDK(advertisementInfo.appId, true)

                mBannerManager = UBiXAdManager.createBannerAd()
                mBannerManager?.loadBannerAd(
                    activity.applicationContext, advertisementInfo.adId, AdSize(
                        Utils.px2dip(activity, containerWidth),
                        Utils.px2dip(activity, containerHeight)
                    ), this
                )

                // If the global timeout has already fired, the manager is left created but
                // unloaded and the stream emits false instead of true.
                if (rtbLevelTimeout) {
                    adLog("$TAG, 触发全局5s超时，不再执行后续广告请求")
                    return@defer Observable.just(false)
                }

                mBannerManager?.loadAd()
                adLog("$TAG, loadBannerAd ${advertisementInfo.adId}")
            } else {
                SdkClientManager.initUbixSDK(advertisementInfo.appId, false)

                val param: UMNBannerParams = UMNBannerParams.Builder()
                    .setSlotId(advertisementInfo.adId)
                    .setHeight(Utils.px2dip(activity, containerHeight))
                    .setWidth(Utils.px2dip(activity, containerWidth))
                    .build()

                mBannerAd = UMNBannerAd(activity.applicationContext, param, this)

                if (rtbLevelTimeout) {
                    adLog("$TAG, 触发全局5s超时，不再执行后续广告请求")
                    return@defer Observable.just(false)
                }

                mBannerAd?.loadAd()
                adLog("$TAG, loadAd UMNBannerAd ${advertisementInfo.adId}")
            }

            return@defer Observable.just(true)
        }.timeout(AdUtils.adLoadTimeOut, TimeUnit.SECONDS)

        // Any error, including the timeout after AdUtils.adLoadTimeOut seconds, becomes a load
        // failure with code 7. adLoadFail only reports it if nothing was reported before.
        subscribeAsync(task, onError = { throwable ->
            adLoadFail(7, "ubix loadAd error msg:" + throwable.message)
        })
    }

    override fun onAdClicked() {
        adLog("$TAG, onAdClicked")
        loaderListener?.onRtbAdClick(advertisementInfo)
    }

    override fun onAdClosed() {
        adLog("$TAG, onAdClosed")
        if (isAdStop) {
            return
        }
        isAdStop = true

        loaderListener?.onAdClose(mBannerManager?.getBannerView())
    }

    /**
     * Guarded by isAdStop, and it passes the view of whichever SDK object is active.
     */
    override fun onAdDismiss() {
        adLog("$TAG, onAdDismiss")
        if (isAdStop) {
            return
        }
        isAdStop = true

        if (mBannerManager != null) {
            loaderListener?.onAdClose(mBannerManager?.getBannerView())
        } else {
            loaderListener?.onAdClose(mBannerAd?.getBannerView())
        }

    }

    /**
     * Reported only once. A null error falls back to code 7; otherwise the SDK code is offset by
     * AD_SDK_ERROR_BASE.
     */
    override fun onAdExposeFailed(error: AdError?) {
        adLog("$TAG, onAdExposeFailed code:${error?.errorCode} msg:${error?.errorMessage}")
        if (isAdRenderFail) {
            return
        }
        isAdRenderFail = true
        // ubix错误码偏移200000，无错误信息时使用7
        val errorCode = if (error != null) error.errorCode + OblatixAdErrorCode.AD_SDK_ERROR_BASE else 7
        loaderListener?.onAdRenderFail(
            advertisementInfo, errorCode,
            "ubix onAdExposeFailed code:" + error?.errorCode + " msg:" + error?.errorMessage
        )
    }

    /**
     * Shares isAdExpose with onAdExposure, so only the first exposure callback of either kind
     * reaches the listener, and only if no render failure came first.
     */
    override fun onAdExposed() {
        adLog("$TAG, onAdExposed")
        if (isAdRenderFail || isAdExpose) {
            return
        }
        isAdExpose = true
        loaderListener?.onRtbLoadDetectExposed(adContainer, advertisementInfo)
    }

    override fun onAdExposure() {
        adLog("$TAG, onAdExposure")
        if (isAdRenderFail || isAdExpose) {
            return
        }
        isAdExpose = true
        loaderListener?.onRtbLoadDetectExposed(adContainer, advertisementInfo)
    }

    /**
     * Goes through adLoadFail, so this becomes a load failure while pending and a render failure
     * after success.
     */
    override fun onAdLoadFailed(error: AdError?) {
        adLog("$TAG, onAdLoadFailed loadOut:$loadOut code:${error?.errorCode} msg:${error?.errorMessage}")
        val errorCode = if (error != null) error.errorCode + OblatixAdErrorCode.AD_SDK_ERROR_BASE else 7
        adLoadFail(
            errorCode, "ubix onAdLoadFailed code:" + error?.errorCode + " msg:" + error?.errorMessage
        )
    }

    override fun onAdLoadSucceed() {
        adLog("$TAG, onAdLoadSucceed")
        adLoadSuccess()
    }

    override fun onAdLoadSuccess(ad: UMNAdInfo?) {
        adLog("$TAG, onAdLoadSuccess")
        adLoadSuccess()
    }

    /**
     * Only the first loss is recorded, and only after loading started and before showing. A later
     * call is ignored because biddingLossReason is no longer zero.
     */
    override fun onBiddingAdLoss(
        biddingLossReason: Int,
        biddingWinPrice: Double,
        info: AdvertisementInfo?
    ) {
        if (!isStartShow && loadIn && this.biddingLossReason == 0) {
            adLog("$TAG, onBiddingAdLoss reason:$biddingLossReason")
            this.biddingLossReason = biddingLossReason
            this.biddingWinPrice = biddingWinPrice
            reportBiddingFailed(advertisementInfo)
        }
    }

    /**
     * A second win is ignored only if the first price was non-zero. With a first price of 0.0, a
     * later win is reported again.
     */
    override fun onBiddingAdWin(biddingLossPrice: Double, info: AdvertisementInfo?) {
        if (this.biddingLossPrice != 0.0) {
            return
        }
        biddingLossReason = 0
        this.biddingLossPrice = biddingLossPrice
        adLog("$TAG, onBiddingAdWin")
        reportBiddingSuccess(advertisementInfo)
    }

    /**
     * Only all-digit codes are offset. For example, code "1001" gives 1001 plus AD_SDK_ERROR_BASE,
     * while null, "" or "E12" gives 7.
     */
    override fun onError(error: UMNError?) {
        adLog("$TAG, onError loadOut:$loadOut code:${error?.code} msg:${error?.msg}")

        val code = error?.code
        val errorCode = if (!code.isNullOrEmpty() && TextUtils.isDigitsOnly(code)) {
            code.toInt() + OblatixAdErrorCode.AD_SDK_ERROR_BASE
        } else {
            7
        }

        adLoadFail(
            errorCode, "ubix onError code:" + error?.code + " msg:" + error?.msg
        )
    }

    /**
     * Runs once. The bidding path adds the manager's view to the cleared container with
     * wrap-content params, while the UMN object places itself through show.
     */
    override fun onRtbAdShow(activity: Activity?) {
        adLog("$TAG, onRtbAdShow, isStartShow: $isStartShow")

        if (isStartShow) {
            return
        }
        isStartShow = true

        adContainer?.removeAllViews()

        if (mBannerManager != null) {
            adContainer?.addView(
                mBannerManager?.getBannerView(),
                AdUtils.getBannerLayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
            )
        } else {
            mBannerAd?.show(adContainer)
        }
    }

    /**
     * Besides setting the flag read by loadAd, it records a loss with reason 2, which is reported
     * only under the same guards as onBiddingAdLoss.
     */
    override fun onRtbLevelTimeout() {
        adLog("$TAG, onRtbLevelTimeout")
        rtbLevelTimeout = true
        onBiddingAdLoss(2)
    }

    /**
     * Writes the stored loss reason onto the passed info before forwarding it.
     */
    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingFailed reason:$biddingLossReason")
        adInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)
    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingSuccess")
        adInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
    }

    /**
     * Uses the same code mapping as onError, so a non-numeric code again yields 7.
     */
    override fun showError(error: UMNError?) {
        adLog("$TAG, showError loadOut:$loadOut code:${error?.code} msg:${error?.msg}")

        val code = error?.code
        val errorCode = if (!code.isNullOrEmpty() && TextUtils.isDigitsOnly(code)) {
            code.toInt() + OblatixAdErrorCode.AD_SDK_ERROR_BASE
        } else {
            7
        }
        adLoadFail(
            errorCode,
            "ubix showError code:" + error?.code + " msg:" + error?.msg
        )
    }

    /**
     * Replaces the container from the constructor, so the views added by onRtbAdShow and closeAd
     * use the new one.
     */
    override fun showRtbAd(activity: Activity?, container: ViewGroup) {
        this.adContainer = container

        onRtbAdShow(activity)
    }
}
