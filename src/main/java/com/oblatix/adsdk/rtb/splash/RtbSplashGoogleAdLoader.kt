/*
 * Takes one Google AppOpenAd from SDK init through load, full-screen show and teardown, turning
 * its load callback and FullScreenContentCallback into AdLoaderListener events. One-shot flags
 * (loadIn/loadOut, isStartShow, isAdExpose, isAdStop, isAdRenderFail) keep each outcome to a
 * single report. There is no splash view and no countdown of its own: after the impression the ad
 * stays until the SDK dismisses it, and the one Disposable only ever holds the show guard. The
 * code expects loadAd, then showRtbAd with the current Activity, then clear.
 */
package com.oblatix.adsdk.rtb.splash

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.detector.AdDetectorListener
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.biz.manager.OnSdkInitListenter
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.AdUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 广告加载器（开屏）: 谷歌RTB
 *
 * A Google app-open ad: loaded with the ad unit id (adId), shown full screen over the activity by
 * showRtbAd (the splash container stays empty under it). Impression is the exposure; closing it
 * after the impression is a skip. As with the other RTB splash loaders, 5 s without an impression
 * after the show is a render failure. SDK error codes are offset by 200000.
 */
class RtbSplashGoogleAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private var adContainer: ViewGroup?,
    @Suppress("unused") private val config: SplashAdLoadConfig,
    private val loaderListener: AdLoaderListener?,
    @Suppress("unused") private val detectorListener: AdDetectorListener?,
    private val biddingListener: RTBBiddingAdListener?
) : BaseTaskManager(), OblatixAdLoader, RTBBiddingAdListener {

    companion object {
        const val TAG = "RTB_谷歌"
    }

    /**
     * Set by the load callback, read by the show, and detached from its callback in clear.
     */
    private var appOpenAd: AppOpenAd? = null

    private var loadIn = false
    private var loadOut = false
    private var isAdExpose = false
    private var isAdStop = false
    private var isAdRenderFail = false
    private var isStartShow = false
    private var isInitSuccess = false
    private var rtbLevelTimeout = false

    private var biddingLossReason = 0
    private var biddingLossPrice = 0.0
    private var biddingWinPrice = 0.0

    private var countDownDisposable: Disposable? = null

    override fun loadAd() {
        adLog("$TAG, load ad, loadIn: $loadIn, valid: $valid, adInfo: ${advertisementInfo.adInfo()}")
        if (loadIn || !valid) {
            return
        }
        loadIn = true
        loaderListener?.onRtbAdLoadStart(advertisementInfo)
        if (TextUtils.isEmpty(advertisementInfo.adId)) {
            adLoadFail(5, "adId is empty")
            return
        }
        SdkClientManager.initGoogleSDK(activity.applicationContext, object : OnSdkInitListenter {
            override fun onInitFail(errorCode: Int, errorMsg: String) {
                // Example: init error 3 becomes code AD_SDK_ERROR_BASE + 3.
                adLoadFail(OblatixAdErrorCode.AD_SDK_ERROR_BASE + errorCode, "Google init error msg:$errorMsg")
            }

            override fun onInitSuccess() {
                try {
                    initSuccess()
                } catch (e: Throwable) {
                    adLoadFail(7, "Google loadAd error msg:${e.message}")
                }
            }
        })
    }

    /**
     * The level timeout is checked here, once, with no deferred Observable; the HTTP timeout on
     * the request is the only bound this code sets on the load.
     */
    private fun initSuccess() {
        if (isInitSuccess) {
            return
        }
        isInitSuccess = true
        if (rtbLevelTimeout) {
            adLog("$TAG, 触发全局超时，不再执行后续广告请求")
            return
        }
        // adLoadTimeOut is in seconds; for example, 5 becomes 5000 ms.
        val request = AdManagerAdRequest.Builder()
            .setHttpTimeoutMillis(AdUtils.adLoadTimeOut.toInt() * 1000)
            .build()
        // adId was already checked non-empty in loadAd; the ?: "" only satisfies the String
        // parameter.
        AppOpenAd.load(activity.applicationContext, advertisementInfo.adId ?: "", request,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    adLog("$TAG, onAdLoaded")
                    appOpenAd = ad
                    // onAdSdkLoaded is sent on every load callback, before the loadOut check that
                    // limits the success report to one.
                    loaderListener?.onAdSdkLoaded(advertisementInfo)
                    if (loadOut) {
                        return
                    }
                    loadOut = true
                    loaderListener?.onRtbAdLoadSuccess(adContainer, advertisementInfo)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    adLog("$TAG, onAdFailedToLoad code:${error.code} msg:${error.message}")
                    // Loss reason 4 is recorded before the load failure, if no reason was recorded
                    // and the show had not started.
                    onBiddingAdLoss(4)
                    adLoadFail(OblatixAdErrorCode.AD_SDK_ERROR_BASE + error.code, "Google load error msg:${error.message}")
                }
            })
    }

    private fun adLoadFail(code: Int, msg: String?) {
        adLog("$TAG, adLoadFail, code: $code, msg: $msg")
        if (valid && loadIn && !loadOut) {
            loadOut = true
            loaderListener?.onRtbAdLoadFail(code, msg ?: "", advertisementInfo)
        }
    }

    override fun showRtbAd(activity: Activity?, container: ViewGroup) {
        // The ad draws over the whole Activity; the container serves only the exposure report and
        // closeAd.
        adContainer = container
        onRtbAdShow(activity)
    }

    override fun onRtbAdShow(activity: Activity?) {
        adLog("$TAG, onRtbAdShow, isStartShow: $isStartShow")
        // Runs once. The Activity parameter, not the constructor's Context, is what show needs.
        if (isStartShow) {
            return
        }
        isStartShow = true
        val ad = appOpenAd
        if (ad == null || activity == null) {
            // Without a loaded ad or an Activity, this is a render failure and a close, and no
            // guard timer is started.
            onShowError(if (ad == null) "ad is not loaded" else "no activity")
            return
        }
        // The callback is set before show, so no event raised during show is missed.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdImpression() {
                adLog("$TAG, onAdImpression")
                if (isAdExpose) {
                    return
                }
                isAdExpose = true
                // The impression cancels the 5 s guard, and nothing takes its place.
                countDownDisposable?.dispose()
                loaderListener?.onRtbLoadDetectExposed(adContainer, advertisementInfo)
            }

            override fun onAdClicked() {
                adLog("$TAG, onAdClicked")
                if (isAdStop) {
                    return
                }
                // A click marks the ad stopped, so the dismissal that follows reports a close
                // instead of a skip.
                isAdStop = true
                loaderListener?.onRtbAdClick(advertisementInfo)
            }

            override fun onAdDismissedFullScreenContent() {
                adLog("$TAG, onAdDismissedFullScreenContent, isAdStop: $isAdStop")
                // Example: a click then a dismissal gives a close; a dismissal before any
                // impression gives a close; a dismissal after the impression with no click gives a
                // skip.
                if (isAdStop || !isAdExpose) {
                    isAdStop = true
                    loaderListener?.onSplashAdClose()
                } else {
                    isAdStop = true
                    loaderListener?.onRtbAdSkip(advertisementInfo)
                }
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                adLog("$TAG, onAdFailedToShowFullScreenContent code:${error.code} msg:${error.message}")
                onShowError(error.message)
            }
        }
        try {
            ad.show(activity)
        } catch (ex: Throwable) {
            // A throw from show takes the same path and returns before the guard starts.
            onShowError(ex.message)
            return
        }
        // If neither an impression nor a render failure has come 5 s after show, AD_SHOW_TIME_OUT
        // is reported once.
        countDownDisposable = subscribeAsync(Observable.timer(5, TimeUnit.SECONDS), {
            adLog("$TAG, show timeout isAdExpose:$isAdExpose, isAdRenderFail:$isAdRenderFail")
            if (!isAdExpose && !isAdRenderFail && valid) {
                isAdRenderFail = true
                loaderListener?.onAdRenderFail(advertisementInfo, OblatixAdErrorCode.AD_SHOW_TIME_OUT, OblatixAdErrorCode.AD_SHOW_TIME_OUT_DESC)
            }
        })
    }

    /**
     * At most one render failure is reported, but a close is sent on every call, whichever path
     * made it.
     */
    private fun onShowError(msg: String?) {
        adLog("$TAG onShowError, isAdRenderFail:$isAdRenderFail")
        if (!isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(advertisementInfo, 7, "Google onShowError msg:$msg")
        }
        loaderListener?.onSplashAdClose()
    }

    override fun onRtbLevelTimeout() {
        adLog("$TAG, onRtbLevelTimeout")
        rtbLevelTimeout = true
        onBiddingAdLoss(2)
    }

    override fun stopCountDown() {
        // Only the show guard can be pending here, so this just stops the render-timeout report.
        countDownDisposable?.dispose()
    }

    override fun closeAd() {
        adLog("$TAG, closeAd")
        // Only the container is emptied; the full-screen ad is not dismissed by this.
        adContainer?.removeAllViews()
    }

    override fun clear() {
        if (!valid) {
            return
        }
        adLog("$TAG, clear, loadIn: $loadIn, loadOut: $loadOut")
        // A load still pending is ended with a failure, so the listener gets a result.
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        loadOut = true
        isAdStop = true
        countDownDisposable?.dispose()
        // Detaching the callback stops FullScreenContentCallback events that arrive after clear
        // from reaching the listener.
        appOpenAd?.fullScreenContentCallback = null
        appOpenAd = null
        release()
    }

    override fun onBiddingAdLoss(reason: Int, ecmpPrice: Double, adInfo: AdvertisementInfo?) {
        // Only the first reason is kept, and only after the load started and before the show; no
        // SdkBiddingManager bookkeeping is done here.
        if (!isStartShow && loadIn && biddingLossReason == 0) {
            adLog("$TAG, onBiddingAdLoss reason:$reason")
            biddingLossReason = reason
            biddingWinPrice = ecmpPrice
            reportBiddingFailed(advertisementInfo)
        }
    }

    override fun onBiddingAdWin(ecmpPrice: Double, adInfo: AdvertisementInfo?) {
        if (biddingLossPrice != 0.0) {
            return
        }
        // Clearing the reason lets a later loss before the show be recorded again. A win at 0.0
        // leaves biddingLossPrice at 0.0, so the next win reports again.
        biddingLossReason = 0
        biddingLossPrice = ecmpPrice
        reportBiddingSuccess(advertisementInfo)
    }

    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)
    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
    }
}
