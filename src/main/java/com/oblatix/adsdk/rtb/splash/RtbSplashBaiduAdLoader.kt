/*
 * Takes one Baidu splash ad from SDK init through load, show and teardown, turning
 * SplashInteractionListener callbacks into AdLoaderListener events. One-shot flags keep each
 * outcome to a single report even when the SDK repeats or delays a callback: loadIn and loadOut
 * bracket the load result, isStartShow guards the show, isAdExpose the exposure, isAdRenderFail
 * the render failure, and isAdStop whichever of click, skip, dismissal or countdown ends the ad
 * first. The code expects loadAd, then showRtbAd, then clear: show uses the SplashAd the load
 * created, and clear destroys it.
 */
package com.oblatix.adsdk.rtb.splash

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.baidu.mobads.sdk.api.BDAdConfig
import com.baidu.mobads.sdk.api.SplashAd
import com.baidu.mobads.sdk.api.SplashInteractionListener
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.detector.AdDetectorListener
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.biz.loader.view.SplashAdView
import com.oblatix.adsdk.biz.loader.view.template.splash.ImageSplashAdView
import com.oblatix.adsdk.biz.manager.SdkBiddingManager
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.constant.BaiduAdConstants
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.AdUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 广告加载器（开屏）: 百度RTB
 *
 * Loads a Baidu splash (SplashAd) and reports it loaded once it is cached; showRtbAd shows it in
 * the ImageSplashAdView's adSdkContainer. The same show guard (5 s without exposure is a render
 * failure) and countdown (6 s after exposure) as the other RTB splash loaders.
 */
class RtbSplashBaiduAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private var adContainer: ViewGroup?,
    private val config: SplashAdLoadConfig,
    private val loaderListener: AdLoaderListener?,
    private val detectorListener: AdDetectorListener?,
    private val biddingListener: RTBBiddingAdListener?
) : BaseTaskManager(), OblatixAdLoader, SplashInteractionListener, RTBBiddingAdListener {

    companion object {
        const val TAG = "RTB_百度"
    }

    /**
     * Made on first use by getSplashAdView and then reused, so addAdView and the SDK's show work
     * on the same view.
     */
    private var splashAdView: SplashAdView? = null
    private var splashAd: SplashAd? = null

    /**
     * loadIn marks that loadAd has started; loadOut marks that a load result was reported or clear
     * ran. Together they let at most one of onRtbAdLoadSuccess and onRtbAdLoadFail be sent.
     */
    private var loadIn = false
    private var loadOut = false
    private var isLoadSuccess = false
    private var isAdExpose = false
    private var isAdStop = false
    private var isAdSkip = false
    private var isAdRenderFail = false
    private var isStartShow = false
    private var isInitSuccess = false
    private var rtbLevelTimeout = false

    /**
     * 0 means no loss is recorded; onBiddingAdLoss keeps only the first reason, and onBiddingAdWin
     * resets it to 0.
     */
    private var biddingLossReason = 0
    /**
     * Set by the first win, and later wins are ignored while it is non-zero. A win at 0.0 leaves
     * it at 0.0, so the next win reports again.
     */
    private var biddingLossPrice = 0.0
    private var biddingWinPrice = 0.0

    private var countDownDisposable: Disposable? = null

    override fun loadAd() {
        adLog("$TAG, load ad, loadIn: $loadIn, valid: $valid, adInfo: ${advertisementInfo.adInfo()}")
        // One load per loader: a repeat call, or any call once valid is false, returns here.
        if (loadIn || !valid) {
            return
        }
        loadIn = true
        loaderListener?.onRtbAdLoadStart(advertisementInfo)
        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId)) {
            adLoadFail(5, "adId is empty")
            return
        }
        SdkClientManager.initBaiduSdk(
            activity,
            advertisementInfo.appId,
            object : BDAdConfig.BDAdInitListener {
                override fun fail() {
                    adLog("$TAG, baidu init fail")
                    adLoadFail(7, "bd init fail")
                }

                override fun success() {
                    adLog("$TAG, baidu init success")
                    // An exception while starting the load becomes load failure code 7 instead of
                    // escaping into the SDK's init callback.
                    try {
                        initSuccess()
                    } catch (e: Throwable) {
                        adLoadFail(7, "bd loadAd error msg:${e.message}")
                    }
                }
            })
    }

    /**
     * The load is built inside Observable.defer, so the level-timeout check and the SplashAd
     * creation happen on subscription, not when this method runs.
     */
    private fun initSuccess() {
        // The init callback may come more than once.
        if (isInitSuccess) {
            return
        }
        isInitSuccess = true
        val observable = Observable.defer {
            if (rtbLevelTimeout) {
                adLog("$TAG, 触发全局超时，不再执行后续广告请求")
                return@defer Observable.just(false)
            }
            val ad = SplashAd(activity.applicationContext, advertisementInfo.adId, this)
            ad.setAppSid(advertisementInfo.appId)
            splashAd = ad
            ad.load()
            Observable.just(true)
        }.timeout(AdUtils.adLoadTimeOut, TimeUnit.SECONDS)
        // Errors, the timeout included, become load failure code 7; adLoadFail drops them once a
        // result has been reported.
        subscribeAsync(observable, onError = {
            adLoadFail(7, "bd loadAd error msg:${it.message}")
        })
    }

    private fun adLoadFail(code: Int, msg: String?) {
        adLog("$TAG, adLoadFail, code: $code, msg: $msg")
        if (valid && loadIn && !loadOut) {
            loadOut = true
            loaderListener?.onRtbAdLoadFail(code, msg ?: "", advertisementInfo)
        }
    }

    private fun getSplashAdView(): SplashAdView {
        var adView = splashAdView
        if (adView == null) {
            adLog("$TAG, create ImageSplashAdView")
            adView = ImageSplashAdView(activity.applicationContext, detectorListener, config, advertisementInfo)
            splashAdView = adView
        }
        return adView
    }

    private fun addAdView() {
        val rootView = getSplashAdView().rootView
        adContainer?.removeAllViews()
        adContainer?.addView(rootView)
    }

    override fun showRtbAd(activity: Activity?, container: ViewGroup) {
        adContainer = container
        onRtbAdShow(activity)
    }

    override fun onRtbAdShow(activity: Activity?) {
        adLog("$TAG, onRtbAdShow, isLoadSuccess:$isLoadSuccess, isStartShow: $isStartShow")
        // Runs once. isLoadSuccess is only logged, so the show is attempted whether or not
        // onADLoaded was seen.
        if (isStartShow) {
            return
        }
        isStartShow = true
        try {
            // The view goes in first, so the SDK renders into its adSdkContainer.
            addAdView()
            // If splashAd is null, the view is still added and the guard still armed, so the
            // render failure then comes from the 5 s guard.
            splashAd?.show(getSplashAdView().adSdkContainer)
        } catch (ex: Throwable) {
            onShowError(ex.message)
            return
        }
        splashAdView?.onAdLoaded(false, false, false, 0, 0, 0, 0, advertisementInfo.clickAreaLimitFlag)
        // If neither an exposure nor a render failure has come 5 s after the show,
        // AD_SHOW_TIME_OUT is reported once.
        val timer = Observable.timer(5, TimeUnit.SECONDS)
        countDownDisposable = subscribeAsync(timer, {
            adLog("$TAG, show timeout isAdExpose:$isAdExpose, isAdRenderFail:$isAdRenderFail")
            if (!isAdExpose && !isAdRenderFail && valid) {
                isAdRenderFail = true
                loaderListener?.onAdRenderFail(advertisementInfo, OblatixAdErrorCode.AD_SHOW_TIME_OUT, OblatixAdErrorCode.AD_SHOW_TIME_OUT_DESC)
            }
        })
    }

    private fun onShowError(msg: String?) {
        adLog("$TAG onShowError, isAdRenderFail:$isAdRenderFail")
        if (!isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(advertisementInfo, 7, "bd onShowError msg:$msg")
        }
        loaderListener?.onSplashAdClose()
    }

    // SplashInteractionListener

    override fun onADLoaded() {
        adLog("$TAG, onADLoaded")
        if (!isLoadSuccess) {
            isLoadSuccess = true
            loaderListener?.onAdSdkLoaded(advertisementInfo)
        }
    }

    override fun onAdCacheSuccess() {
        adLog("$TAG, onAdCacheSuccess")
        if (loadOut) {
            return
        }
        loadOut = true
        try {
            // The SDK's ecpmLevel replaces the ad info's when present. Example: ecpmLevel "350"
            // with adBiddingType 2 gives salePrice 350.0, while "0", text that is not a number, or
            // another bidding type leaves salePrice as it was.
            splashAd?.ecpmLevel?.let { advertisementInfo.ecpmLevel = it }
            // As GDT's eCPM: a parallel level's price is the SDK's, when it gives a positive one.
            advertisementInfo.ecpmLevel?.toDoubleOrNull()?.takeIf { advertisementInfo.adBiddingType == 2 && it > 0 }?.let { advertisementInfo.salePrice = it }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        loaderListener?.onRtbAdLoadSuccess(adContainer, advertisementInfo)
    }

    override fun onAdCacheFailed() {
        adLog("$TAG, onAdCacheFailed")
        onAdFailed("bd cache failed")
    }

    override fun onAdFailed(message: String?) {
        adLog("$TAG, onAdFailed msg:$message")
        // Loss reason 4 is recorded first, but only if no loss is recorded yet and the show has
        // not started.
        onBiddingAdLoss(4)
        // Before a load result this counts as a load failure. After it, one render failure is
        // reported, plus a close if the show had already started.
        if (!loadOut) {
            adLoadFail(7, "bd onAdFailed msg:$message")
        } else if (!isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(advertisementInfo, 7, "bd onAdFailed msg:$message")
            if (isStartShow) {
                loaderListener?.onSplashAdClose()
            }
        }
    }

    override fun onAdPresent() {
        adLog("$TAG, onAdPresent")
    }

    override fun onAdExposed() {
        adLog("$TAG, onAdExposed")
        if (isAdExpose) {
            return
        }
        isAdExpose = true
        loaderListener?.onRtbLoadDetectExposed(splashAdView?.adSdkContainer, advertisementInfo)
        // The show guard is replaced by the countdown, which ends the ad unless it was stopped.
        countDownDisposable?.dispose()
        // A click, skip, dismissal or clear sets isAdStop first and keeps the countdown from
        // reporting.
        countDownDisposable = subscribeAsync(Observable.timer(6L, TimeUnit.SECONDS), {
            adLog("$TAG, countDown timeout")
            if (!isAdStop && valid) {
                isAdStop = true
                loaderListener?.onRtbAdCountDownFinish(advertisementInfo)
            }
        })
    }

    override fun onAdClick() {
        adLog("$TAG, onAdClick")
        // Click, skip and countdown share isAdStop, so only the first of them is reported. The
        // countdown timer is not disposed here; it simply finds isAdStop set.
        if (isAdStop) {
            return
        }
        isAdStop = true
        loaderListener?.onRtbAdClick(advertisementInfo)
    }

    override fun onAdSkip() {
        adLog("$TAG, onAdSkip")
        if (isAdStop) {
            return
        }
        isAdStop = true
        isAdSkip = true
        loaderListener?.onRtbAdSkip(advertisementInfo)
    }

    /**
     * The SDK ended the splash (its own countdown or a skip already reported): a close after the
     * ad ended by a click (a skip already ended it), else the countdown's end once it was exposed.
     */
    override fun onAdDismissed() {
        adLog("$TAG, onAdDismissed, isAdStop: $isAdStop")
        if (isAdStop) {
            if (!isAdSkip) loaderListener?.onSplashAdClose()
        } else {
            isAdStop = true
            countDownDisposable?.dispose()
            if (isAdExpose) {
                loaderListener?.onRtbAdCountDownFinish(advertisementInfo)
            } else {
                loaderListener?.onSplashAdClose()
            }
        }
    }

    override fun onLpClosed() {
        adLog("$TAG, onLpClosed")
    }

    // OblatixAdLoader

    override fun onRtbLevelTimeout() {
        adLog("$TAG, onRtbLevelTimeout")
        // A deferred load that has not run yet now emits false and requests nothing.
        rtbLevelTimeout = true
        // Records loss reason 2, unless a reason was already recorded or the show has started.
        onBiddingAdLoss(2)
    }

    override fun stopCountDown() {
        adLog("$TAG, stopCountDown")
        // Before exposure this cancels the 5 s show guard, and after it the 6 s countdown; the
        // view's own tick is stopped too.
        countDownDisposable?.dispose()
        splashAdView?.stopTick()
    }

    override fun closeAd() {
        adLog("$TAG, closeAd")
        // Both the SDK's container and the host container are emptied; the SplashAd itself is
        // destroyed only in clear.
        splashAdView?.adSdkContainer?.removeAllViews()
        adContainer?.removeAllViews()
    }

    override fun clear() {
        if (!valid) {
            return
        }
        adLog("$TAG, clear, loadIn: $loadIn, loadOut: $loadOut")
        if (loadIn && !loadOut) {
            // A load still pending is ended with a failure, so the listener is not left waiting
            // for a result.
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        // Late cache-success, click and skip callbacks now return early, and the pending timer is
        // cancelled.
        loadOut = true
        isAdStop = true
        countDownDisposable?.dispose()
        try {
            // Identity check: when SdkBiddingManager holds this same SplashAd for the ad id (added
            // on a bidding loss), it is left for that manager to destroy.
            if (SdkBiddingManager.getBaiduSplashAd(advertisementInfo.adId) !== splashAd) splashAd?.destroy()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        splashAd = null
        splashAdView?.release()
        release()
    }

    // RTBBiddingAdListener

    override fun onBiddingAdLoss(reason: Int, ecmpPrice: Double, adInfo: AdvertisementInfo?) {
        // Only the first reason counts, and only before the ad is shown.
        if (!isStartShow && loadIn && biddingLossReason == 0) {
            adLog("$TAG, onBiddingAdLoss reason:$reason")
            biddingLossReason = reason
            biddingWinPrice = ecmpPrice
            reportBiddingFailed(advertisementInfo)
            // The loss is fed back to Baidu (biddingFail) when SdkBiddingManager destroys its splash ads.
            SdkBiddingManager.addBaiduSplashAd(advertisementInfo.adId, splashAd)
            SdkBiddingManager.addBaiduWinInfo(advertisementInfo, BaiduAdConstants.createWinInfo(
                BaiduAdConstants.AD_BIDDING_TYPE_PRICE, reason, ecmpPrice, adInfo))
        }
    }

    override fun onBiddingAdWin(ecmpPrice: Double, adInfo: AdvertisementInfo?) {
        if (biddingLossPrice != 0.0) {
            return
        }
        adLog("$TAG, onBiddingAdWin")
        // Clearing the reason lets a later loss be recorded again while the show has not started.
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
