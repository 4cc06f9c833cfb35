/*
 * Loads and shows a splash ad from the JD ad SDK as one bidder in a real-time bidding round, and
 * reports each stage to an AdLoaderListener. loadAd sets loadIn and builds a JADSlot sized to the
 * container inside a deferred Observable with a timeout. The SDK then calls back onLoadFailure,
 * onRenderSuccess or onRenderFailure, and whichever first reports a load result sets loadOut so
 * that only one result is sent. Showing places the rendered SDK view inside a cached
 * ImageSplashAdView in the container and starts a watchdog timer. Exposure, countdown, click and
 * close callbacks share isAdStop and isAdRenderFail, and clear disposes the timer and destroys the
 * SDK object.
 */
package com.oblatix.adsdk.rtb.splash

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.detector.AdDetectorListener
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.biz.loader.view.SplashAdView
import com.oblatix.adsdk.biz.loader.view.template.splash.ImageSplashAdView
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.AdUtils
import com.jd.ad.sdk.dl.model.JADSlot
import com.jd.ad.sdk.splash.JADSplash
import com.jd.ad.sdk.splash.JADSplashCountDownListener
import com.jd.ad.sdk.splash.JADSplashListener
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Serves as both the SDK's splash and countdown listener and the bidding-side loader, so SDK
 * callbacks and bidding calls all read and change the same flags below.
 */
class RtbSplashJdAdLoader : BaseTaskManager, JADSplashListener, OblatixAdLoader,
    RTBBiddingAdListener, JADSplashCountDownListener {

    companion object {
        const val TAG = "RTB_京媒"
    }

    /**
     * onBiddingAdWin acts only while this is 0.0, so a win with a nonzero price is reported once.
     */
    private var biddingLossPrice: Double = 0.0
    private var biddingWinPrice: Double = 0.0
    /**
     * Zero means no loss recorded yet; onBiddingAdLoss reports only while it is zero, so the first
     * nonzero reason sticks.
     */
    private var biddingLossReason: Int = 0
    private val activity: Context
    private val advertisementInfo: AdvertisementInfo
    private var adContainer: ViewGroup? = null
    private val detectorListener: AdDetectorListener?
    private val loaderListener: AdLoaderListener?
    private val config: SplashAdLoadConfig
    private val biddingListener: RTBBiddingAdListener?
    private var countDownDisposable: Disposable? = null
    /**
     * Set once by loadAd before any async work, so a second loadAd returns at once; adLoadFail and
     * loss reporting also require it.
     */
    private var loadIn = false
    /**
     * True once a load result has been sent or clear has run; after that, SDK failures take the
     * render-failure path instead.
     */
    private var loadOut = false
    private var isLoadSuccess = false
    private var isAdStop = false
    private var isAdExpose = false
    /**
     * Guards onAdRenderFail so that it fires at most once across onShowError, onLoadFailure,
     * onRenderFailure and the show watchdog.
     */
    private var isAdRenderFail = false
    private var rtbLevelTimeout = false   // 全局超时
    /**
     * Set by onCountdown near the end of the countdown, so that onClose reports a countdown finish
     * rather than a skip.
     */
    private var isTickFinish = false
    private var mJADSplash: JADSplash? = null
    /**
     * Rendered view handed over by onRenderSuccess; onRtbAdShow adds it to the splash container.
     */
    private var mJADView: View? = null
    private var splashAdView: SplashAdView? = null // 开屏的view
    private var isStartShow: Boolean = false //是否已经开始show

    constructor(
        activity: Context,
        advertisementInfo: AdvertisementInfo,
        adContainer: ViewGroup?,
        config: SplashAdLoadConfig,
        loaderListener: AdLoaderListener?,
        detectorListener: AdDetectorListener?,
        biddingListener: RTBBiddingAdListener?
    ) {
        this.activity = activity
        this.advertisementInfo = advertisementInfo
        this.adContainer = adContainer
        this.config = config
        this.loaderListener = loaderListener
        this.detectorListener = detectorListener
        this.biddingListener = biddingListener
    }

    override fun loadAd() {
        adLog("$TAG, load ad, loadIn: $loadIn, loadOut: $loadOut, valid: $valid, adInfo: ${advertisementInfo.adInfo()}")
        if (loadIn || !valid) {
            return
        }
        loadIn = true

        loaderListener?.onRtbAdLoadStart(advertisementInfo)

        // Missing ids fail with code 5 before SDK init; the adId!! in the slot builder depends on
        // this check.
        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId)) {
            adLoadFail(5, "adId is empty")
            return
        }

        // defer postpones SDK init and the request until subscription; if nothing is emitted
        // within AdUtils.adLoadTimeOut seconds, the timeout error goes to adLoadFail with code 7.
        val observable = Observable.defer {
            // 初始化SDK
            SdkClientManager.initJDSdk(advertisementInfo.appId)

            val width = AdUtils.getSplashWidth(adContainer)
            val height = AdUtils.getSplashHeight(adContainer)

            adLog("$TAG, loadAd containerWidth:$width containerHeight:$height")

            val slot = JADSlot.Builder()
                .setSlotID(advertisementInfo.adId!!)
                .setSize(width, height)
                .setTolerateTime(AdUtils.adLoadTimeOut)
                .setSkipTime(advertisementInfo.openScreenDuring)
                .setSplashClickAreaType(0)
                .build()
            //2.接入配置，加载广告
            val jadSplash = JADSplash(activity.applicationContext, slot)
            // Stored before the timeout check so that clear can destroy the object even when no
            // request is made.
            mJADSplash = jadSplash

            // 如果接收到rtb总超时时间, 那么不再执行后续的广告请求步骤。
            if (rtbLevelTimeout) {
                adLog("$TAG, 触发全局超时，不再执行后续广告请求")
                // Emits false without requesting; the loss was already reported by
                // onRtbLevelTimeout, and the pending load result is sent later by clear.
                return@defer Observable.just(false)
            }

            // Registered before loadAd so that onCountdown ticks reach this loader.
            jadSplash.setCountDownListener(this)
            mJADSplash?.loadAd(this)

            adLog("$TAG, loadAd")
            Observable.just(true)

        }.timeout(
            AdUtils.adLoadTimeOut,
            TimeUnit.SECONDS
        )
        subscribeAsync(observable, onError = {
            adLoadFail(7, "gdt loadAd error msg:${it.message}")
        })
    }

    /**
     * Reports failure at most once and only while valid and between loadIn and loadOut; setting
     * loadOut makes a later failure count as a render failure.
     */
    private fun adLoadFail(errCode: Int, errMsg: String?) {
        adLog("$TAG, adLoadFail, code: $errCode, msg: $errMsg")
        if (valid && loadIn && !loadOut) {
            loadOut = true
            loaderListener?.onRtbAdLoadFail(errCode, errMsg ?: "", advertisementInfo)
        }
    }

    /**
     * Creates the ImageSplashAdView lazily and caches it, so addAdView and onRtbAdShow work on the
     * same instance.
     */
    private fun getSplashAdView(): SplashAdView {
        var adView: SplashAdView? = splashAdView

        if (adView == null) {
            adLog("$TAG, create ImageSplashAdView")
            adView = ImageSplashAdView(
                activity.applicationContext,
                detectorListener, config, advertisementInfo
            )
            splashAdView = adView
        }

        return adView
    }

    /**
     * Only empties the views; timers and the SDK object are released by clear.
     */
    override fun closeAd() {
        adLog("$TAG, closeAd")
        splashAdView?.adSdkContainer?.removeAllViews()
        adContainer?.removeAllViews()
    }

    override fun clear() {
        if (!valid) {
            return
        }
        adLog("$TAG, clear, loadIn: $loadIn, loadOut: $loadOut")

        // A load that started but has not finished is reported as a failure before loadOut is
        // forced true, so the listener still gets a result.
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        loadOut = true
        // Stops the countdown timer, click and countdown callbacks from reporting after clear.
        isAdStop = true

        countDownDisposable?.dispose()
        // destroy is wrapped in try so that an SDK exception cannot skip the release steps below.
        try {
            mJADSplash?.destroy()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        mJADSplash = null
        splashAdView?.release()

        release()
    }

    /**
     * The flag is checked inside the deferred block, so a timeout that arrives before that block
     * runs prevents the SDK request; reason 2 is recorded as the loss.
     */
    override fun onRtbLevelTimeout() {
        adLog("$TAG, onRtbLevelTimeout")
        this.rtbLevelTimeout = true
        onBiddingAdLoss(2)
    }

    /**
     * Sends a render failure once, but sends onSplashAdClose on every call.
     */
    private fun onShowError(msg: String?) {
        adLog("$TAG onShowError, isAdRenderFail:$isAdRenderFail")
        if (!isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(
                advertisementInfo,
                7,
                "jd onShowError msg:$msg"
            )
        }
        loaderListener?.onSplashAdClose()
    }

    /**
     * Only the first exposure counts; it reports the exposure for monitoring and swaps the
     * 5-second show watchdog for a 6-second fallback timer.
     */
    override fun onExposure() {
        adLog("$TAG, onExposure")
        if (isAdExpose) {
            return
        }
        isAdExpose = true

        // 上报监测曝光
        loaderListener?.onRtbLoadDetectExposed(splashAdView?.adSdkContainer, advertisementInfo)

        // 6秒兜底
        val timer = Observable.timer(6L, TimeUnit.SECONDS)
        // Disposing here cancels the show watchdog from onRtbAdShow, so an exposed ad cannot also
        // time out as a show failure.
        countDownDisposable?.dispose()
        countDownDisposable = subscribeAsync(timer, {
            adLog("$TAG, countDown timeout")
            if (!isAdStop && valid) {
                isAdStop = true
                loaderListener?.onRtbAdCountDownFinish(advertisementInfo)
            }
        })
    }

    /**
     * If the ad already stopped, only a close is sent; otherwise a finished countdown gives
     * countdown finish, an exposed ad gives skip, and an unexposed ad gives close. Example:
     * closing after exposure with a countdown value of 3000 reports a skip.
     */
    override fun onClose() {
        adLog("$TAG, onClose, isAdStop: $isAdStop, isTickFinish: $isTickFinish")

        if (isAdStop) {
            loaderListener?.onSplashAdClose()
        } else {
            isAdStop = true
            if (isTickFinish) {
                loaderListener?.onRtbAdCountDownFinish(advertisementInfo)
            } else if (isAdExpose) {
                loaderListener?.onRtbAdSkip(advertisementInfo)
            } else {
                loaderListener?.onSplashAdClose()
            }
        }
    }

    /**
     * The first click stops the ad, so the fallback timer no longer reports a countdown finish and
     * onClose sends only a plain close.
     */
    override fun onClick() {
        adLog("$TAG, onClick")
        if (isAdStop) {
            return
        }
        isAdStop = true
        loaderListener?.onRtbAdClick(advertisementInfo)

    }

    override fun onLoadFailure(errorCode: Int, errorMsg: String?) {
        adLog("$TAG, onLoadFailure code:$errorCode msg:$errorMsg")

        // 加载失败
        onBiddingAdLoss(4)

        // With errorCode 3 and a non-null message, the code is AD_SDK_ERROR_BASE + 3; with a null
        // message it is 7 whatever errorCode is.
        val code = if (errorMsg != null) OblatixAdErrorCode.AD_SDK_ERROR_BASE + errorCode else 7

        // Before any result, this is a load failure; after onRenderSuccess it becomes a one-time
        // render failure.
        if (!loadOut) {
            adLoadFail(code, "jd onLoadFailure code:$errorCode msg:$errorMsg")
        } else {
            if (!isAdRenderFail) {
                isAdRenderFail = true
                loaderListener?.onAdRenderFail(
                    advertisementInfo,
                    code,
                    "jd onLoadFailure code:$errorCode msg:$errorMsg"
                )
            }
        }
    }

    /**
     * Nothing is reported here; success waits for onRenderSuccess because the rendered view is
     * needed for showing.
     */
    override fun onLoadSuccess() {
        adLog("$TAG, onLoadSuccess")
    }

    override fun onRenderFailure(errorCode: Int, errorMsg: String?) {
        adLog("$TAG, onRenderFailure code:$errorCode msg:$errorMsg")
        val code = if (errorMsg != null) OblatixAdErrorCode.AD_SDK_ERROR_BASE + errorCode else 7
        if (!loadOut) {
            adLoadFail(code, "jd onRenderFailure code:$errorCode msg:$errorMsg")
            return
        }
        if (isAdRenderFail) {
            return
        }
        isAdRenderFail = true
        loaderListener?.onAdRenderFail(advertisementInfo, code, "jd onRenderFailure code:$errorCode msg:$errorMsg")
    }

    /**
     * onAdSdkLoaded is sent once; the view, the price and the load success are taken only on the
     * first call before loadOut.
     */
    override fun onRenderSuccess(view: View?) {
        adLog("$TAG, onRenderSuccess")

        // 加载成功
        if (!isLoadSuccess) {
            isLoadSuccess = true
            loaderListener?.onAdSdkLoaded(advertisementInfo)
        }

        if (loadOut) {
            return
        }
        loadOut = true
        mJADView = view

        // 记录京媒返回的价格
        try {
            // salePrice is overwritten only by a positive price from the SDK; otherwise it keeps
            // its earlier value, and the try guards SDK access.
            val price: Int? = mJADSplash?.jadExtra?.price
            if (price != null && price > 0) {
                advertisementInfo.salePrice = price.toDouble()
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

        loaderListener?.onRtbAdLoadSuccess(adContainer, advertisementInfo)
    }

    /**
     * Cancels whichever timer is active, the show watchdog or the exposure fallback, and stops the
     * splash view's tick.
     */
    override fun stopCountDown() {
        adLog("$TAG, stopCountDown")
        countDownDisposable?.dispose()
        splashAdView?.stopTick()
    }

    /**
     * Reports only before showing starts and after loadAd began. Example: onRtbLevelTimeout (2)
     * followed by onLoadFailure (4) reports reason 2 only.
     */
    override fun onBiddingAdLoss(biddingLossReason: Int, biddingWinPrice: Double, info: AdvertisementInfo?) {
        if (!isStartShow && loadIn && this.biddingLossReason == 0) {
            adLog("$TAG, onBiddingAdLoss reason:$biddingLossReason")
            this.biddingLossReason = biddingLossReason
            this.biddingWinPrice = biddingWinPrice
            reportBiddingFailed(advertisementInfo)
        }
    }

    override fun onBiddingAdWin(biddingLossPrice: Double, info: AdvertisementInfo?) {
        if (this.biddingLossPrice != 0.0) {
            return
        }
        adLog("$TAG, onBiddingAdWin")
        // Clearing the stored reason here lets a later onBiddingAdLoss report again.
        biddingLossReason = 0
        this.biddingLossPrice = biddingLossPrice
        reportBiddingSuccess(advertisementInfo)
    }

    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingFailed reason:$biddingLossReason")
        // Copies the stored reason into adInfo before forwarding it.
        adInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)
    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingSuccess")
        adInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
    }

    override fun onCountdown(time: Int) {
        if (isAdStop) {
            return
        }
        adLog("$TAG, onCountdown time:$time")
        // Once a tick at or below 500 arrives, isTickFinish stays true.
        if (time <= 500) {
            isTickFinish = true
        }
    }

    override fun showRtbAd(activity: Activity?, container: ViewGroup) {
        // The show container replaces the one given at construction, so later closeAd calls empty
        // this container.
        adContainer = container
        onRtbAdShow(activity)
    }

    override fun onRtbAdShow(activity: Activity?) {
        adLog("$TAG, onRtbAdShow, isLoadSuccess:$isLoadSuccess, isStartShow: $isStartShow")
        if (isStartShow) {
            return
        }
        isStartShow = true
        // An exception while attaching views is reported through onShowError, and the watchdog is
        // not started.
        try {
            addAdView()
            getSplashAdView().adSdkContainer.addView(mJADView)
        } catch (ex: Throwable) {
            onShowError(ex.message)
            return
        }

        splashAdView?.onAdLoaded(
            false,
            false,
            false,
            0,
            0,
            0,
            0,
            advertisementInfo.clickAreaLimitFlag
        )

        // If neither exposure nor a render failure happens within 5 seconds, AD_SHOW_TIME_OUT is
        // reported once; onExposure and stopCountDown cancel this timer.
        val timer = Observable.timer(5, TimeUnit.SECONDS)
        countDownDisposable = subscribeAsync(timer, {
            adLog("$TAG, show timeout isAdExpose:$isAdExpose, isAdRenderFail:$isAdRenderFail")

            if (!isAdExpose && !isAdRenderFail) { // 5s展示未上报曝光, 上报展示失败
                if (valid) {
                    isAdRenderFail = true
                    loaderListener?.onAdRenderFail(
                        advertisementInfo,
                        OblatixAdErrorCode.AD_SHOW_TIME_OUT,
                        OblatixAdErrorCode.AD_SHOW_TIME_OUT_DESC
                    )
                }
            }
        })

    }

    /**
     * Puts the splash root view into an emptied container; onRtbAdShow calls this before adding
     * the SDK view to adSdkContainer.
     */
    private fun addAdView() {
        val rootView = getSplashAdView().rootView
        adContainer?.removeAllViews()
        adContainer?.addView(rootView)
    }
}
