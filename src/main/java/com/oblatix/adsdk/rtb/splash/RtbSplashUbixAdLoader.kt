/*
 * Loads and shows a UBiX splash ad in a real-time bidding flow, using one of two SDK paths: a
 * UBiXSplashManager fed the "adm" field of biddingInfo, or a UMNSplashAd sized to the container.
 * loadAd runs the SDK setup inside a deferred, time-limited observable, and the SDK listener
 * callbacks report back through onAdLoadSuccess or adLoadFail to loaderListener and the preload
 * listener. Showing goes showRtbAd → onRtbAdShow, which places an ImageSplashAdView in the
 * container and has the active SDK object render into its adSdkContainer, while timers decide when
 * the ad ends. A non-null splashManager marks the bidding path and is checked before ubixSplashAd.
 * The flags loadOut, isAdStop, isAdRenderFail and isAdExpose keep load, end and render-failure
 * results from being reported twice.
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
import com.oblatix.adsdk.biz.manager.PreLoadAdLoader
import com.oblatix.adsdk.biz.manager.PreLoadState
import com.oblatix.adsdk.biz.manager.PreLoadStateListener
import com.oblatix.adsdk.biz.manager.SdkBiddingManager
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.AdUtils
import com.oblatix.adsdk.util.Utils
import com.ubix.ssp.open.AdError
import com.ubix.ssp.open.splash.UBiXSplashAdListener
import com.ubix.ssp.open.splash.UBiXSplashManager
import com.ubixnow.adtype.splash.api.UMNSplashAd
import com.ubixnow.adtype.splash.api.UMNSplashInfo
import com.ubixnow.adtype.splash.api.UMNSplashListener
import com.ubixnow.adtype.splash.api.UMNSplashParams
import com.ubixnow.core.api.UMNError

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * UBiX开屏广告的RTB加载类
 */
class RtbSplashUbixAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private var adContainer: ViewGroup?,
    private val config: SplashAdLoadConfig,
    private val loaderListener: AdLoaderListener?,
    private val detectorListener: AdDetectorListener?,
    private val biddingListener: RTBBiddingAdListener?
) : BaseTaskManager(), OblatixAdLoader, UMNSplashListener, PreLoadAdLoader, PreLoadStateListener, RTBBiddingAdListener, UBiXSplashAdListener
{
    companion object {
        const val TAG = "RTB_UBIX"
    }

    // Created lazily by getSplashAdView on first show and released in clear.
    private var splashAdView: SplashAdView? = null
    // loadIn is set once loadAd starts. loadOut is set once a load result has been reported, or by
    // clear. adLoadFail only reports while loadIn is true and loadOut is false.
    private var loadIn = false
    private var loadOut = false
    internal var isAdExpose = false
    // Set by whichever comes first of skip, click, countdown finish, dismiss, close or clear;
    // after that, close-type callbacks only report onSplashAdClose.
    private var isAdStop = false
    // Blocks a second show and, once set, makes onBiddingAdLoss ignore any later loss.
    private var isStartShow = false
    private var isLoadSuccess = false
    // Becomes true 3700 ms after exposure; dismiss and close use it to tell a finished countdown
    // from an early skip.
    private var isTickFinish = false
    internal var isAdRenderFail = false
    private var countDownDisposable: Disposable? = null
    private var tickDisposable: Disposable? = null
    // Set by onRtbLevelTimeout and checked inside loadAd's deferred block just before the SDK load
    // call.
    private var rtbLevelTimeout = false
    private var ubixSplashAd: UMNSplashAd? = null
    private var splashManager: UBiXSplashManager? = null
    // Used as the guard in onBiddingAdWin: once it holds a nonzero ecpmLevel, later wins are
    // ignored.
    private var biddingLossPrice = 0.0
    // Zero means no loss recorded; the first nonzero reason sticks and is copied onto
    // advertisementInfo.
    private var biddingLossReason = 0
    private var biddingWinPrice = 0.0

    private var preLoadStateListener: PreLoadStateListener? = null
    override var preLoadState = PreLoadState.DEFAULT
    override var preLoadCode: Int = 0
    override var preLoadMsg: String? = null
    override val preLoadAd: AdvertisementInfo
        get() = advertisementInfo

    // A load still in flight is reported as failed before loadOut is set, so listeners waiting on
    // it still get a result; disposing both timers stops countdown callbacks after release.
    override fun clear() {
        if (!valid) return
        adLog("$TAG, clear, loadIn: $loadIn, loadOut: $loadOut")
        if (loadIn && !loadOut) {
            adLog("$TAG, adLoadFail")
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        loadOut = true
        isAdStop = true
        countDownDisposable?.dispose()
        tickDisposable?.dispose()
        // On the bidding path only the manager reference is dropped; on the plain path the
        // UMNSplashAd is destroyed.
        runCatching {
            if (splashManager != null) {
                splashManager = null
            } else {
                ubixSplashAd?.destroy()
                ubixSplashAd = null
            }
        }.onFailure { it.printStackTrace() }
        splashAdView?.release()
        super.release()
    }


    // Runs once per instance: loadIn is set before any check, so a failed attempt cannot be
    // retried.
    override fun loadAd() {
        if (loadIn || !valid) {
            return
        }
        loadIn = true
        loaderListener?.onRtbAdLoadStart(advertisementInfo)
        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId)
        ) {
            adLoadFail(5, "adId is empty")
            return
        }
        adLog("$TAG, SDK 初始化开始")
        // The defer block only runs on subscription through subscribeAsync. A timeout after
        // AdUtils.adLoadTimeOut seconds, or any thrown error, ends in adLoadFail with code 7. The
        // boolean emitted only marks that the block finished; the real load result arrives through
        // the SDK callbacks.
        val observable = Observable.defer {
            var json: String? = null
            val biddingInfo = advertisementInfo.biddingInfo
            // The bidding path is tried only when biddingFlag is set and biddingInfo is non-empty.
            // If JSON parsing fails, the manager is null or "adm" is empty, json stays empty and
            // the plain path runs instead.
            if (advertisementInfo.biddingFlag && !biddingInfo.isNullOrEmpty()) {
                SdkClientManager.initUbixSDK(advertisementInfo.appId, true)
                splashManager = SdkBiddingManager.getUbixSplashAd(advertisementInfo.adId, this)
                if (splashManager != null) {
                    try {
                        val jsonObject = JSONObject(biddingInfo)
                        json = jsonObject.optString("adm")
                        adLog("$TAG, biddingInfo adm:$json")
                    } catch (e: Throwable) {
                        adLog("$TAG, biddingInfo ${e.message}")
                    }
                }
            }
            // The rtbLevelTimeout check sits right before the SDK load call, so a request that
            // timed out globally is never sent.
            if (!json.isNullOrEmpty()) {
                if (rtbLevelTimeout) {
                    adLog("$TAG, 触发全局5s超时，不再执行后续广告请求")
                    return@defer Observable.just(false)
                }
                splashManager?.loadBiddingAd(json)
            } else {
                // Clears any manager obtained above so later calls such as isAdReady, show and
                // requestId use ubixSplashAd.
                splashManager = null
                // The plain path builds UMNSplashAd with this context, so it needs an Activity.
                if (activity !is Activity) {
                    adLoadFail(5, "activity is not Activity")
                    return@defer Observable.just(false)
                }
                SdkClientManager.initUbixSDK(advertisementInfo.appId, false)
                // Container sizes are in pixels and are converted to dip with Utils.px2dip before
                // going into the slot params.
                val containerWidth: Int = AdUtils.getSplashWidth(adContainer)
                val containerHeight: Int = AdUtils.getSplashHeight(adContainer)
                adLog("$TAG, loadAd containerWidth:$containerWidth containerHeight:$containerHeight")

                val umnSplashParams = UMNSplashParams.Builder()
                    .setSlotId(advertisementInfo.adId)
                    .setSplashHeight(Utils.px2dip(activity, containerHeight))
                    .setSplashWidth(Utils.px2dip(activity, containerWidth))
                    .build()
                ubixSplashAd = UMNSplashAd(activity, umnSplashParams, this)
                // The ad object is constructed but not loaded when the global timeout has already
                // fired.
                if (rtbLevelTimeout) {
                    adLog("$TAG, 触发全局5s超时，不再执行后续广告请求")
                    return@defer Observable.just(false)
                }
                ubixSplashAd?.loadAd()
            }
            adLog("$TAG, loadAd")
            return@defer Observable.just(true)
        }.timeout(AdUtils.adLoadTimeOut.toLong(), TimeUnit.SECONDS)

        subscribeAsync(observable, onError = { error -> adLoadFail(7, "ubix loadAd error msg:${error.message}") })
    }


    // The bidding path answers from the manager's isValid; any exception thrown while checking
    // yields false.
    override fun isAdReady(): Boolean {
        runCatching {
            splashManager?.let {
                return it.isValid
            }
            return ubixSplashAd?.isValid == true
        }.onFailure { it.printStackTrace() }
        return false
    }

    override fun setPreInitListener(listener: PreLoadStateListener?) {
        preLoadStateListener = listener
    }

    // Replaces the container given at construction, so the ad is shown in the caller's view.
    override fun showRtbAd(activity: Activity?, container: ViewGroup) {
        this.adContainer = container
        onRtbAdShow(activity)
    }

    /**
     * 添加开屏展示View
     */
    private fun addAdView() {
        // Clears the container first so only the splash view is left in it.
        val adView: View = getSplashAdView().rootView
        adContainer?.removeAllViews()
        adContainer?.addView(adView)
    }

    /**
     * 获取SplashAdView，不存在时创建
     */
    private fun getSplashAdView(): SplashAdView {
        if (splashAdView == null) {
            adLog("$TAG, create ImageSplashAdView")
            splashAdView = ImageSplashAdView(
                activity.applicationContext,
                detectorListener,
                config,
                advertisementInfo
            )
        }
        return splashAdView!!
    }

    /**
     * 广告加载失败
     * @param remoteCode，失败code
     */
    private fun adLoadFail(remoteCode: Int, remoteMsg: String) {
        // Ignored after release, before loading started, or once a load result is out, so at most
        // one load failure is reported.
        if (!valid || !loadIn || loadOut) {
            return
        }
        loadOut = true
        loaderListener?.onRtbAdLoadFail(remoteCode, remoteMsg, advertisementInfo)
        // Mirrors the failure into preload state, so preload callers see the same code and
        // message.
        onPreLoadFail(remoteCode, remoteMsg)
    }

    override fun hostStart() {
        super<OblatixAdLoader>.hostStart()
    }

    override fun hostResume() {
        super<OblatixAdLoader>.hostResume()
    }


    override fun hostPause() {
        super<OblatixAdLoader>.hostPause()
    }

    override fun hostStop() {
        super<OblatixAdLoader>.hostStop()
    }

    override fun hostDestroy() {
        super<OblatixAdLoader>.hostDestroy()
    }

    override fun showAd(activity: Activity?) {
        super<OblatixAdLoader>.showAd(activity)
    }

    // Only empties the container; SDK objects and timers stay alive until clear.
    override fun closeAd() {
        adLog("$TAG, closeAd")
        adContainer?.removeAllViews()
    }

    override fun onPreLoadSuccess(adView: View?) {
        preLoadState = PreLoadState.LOAD_SUCCESS
        preLoadStateListener?.onPreLoadSuccess(adView)
    }

    override fun onPreLoadFail(code: Int, msg: String) {
        preLoadState = PreLoadState.LOAD_FAIL
        preLoadCode = code
        preLoadMsg = msg
        preLoadStateListener?.onPreLoadFail(code, msg)
    }

    // The splash view is added at once, but the SDK show call is posted to the container's message
    // queue so it runs after that view is attached. A failure in either step goes to onShowError
    // and stops the show.
    override fun onRtbAdShow(activity: Activity?) {
        adLog("$TAG, onRtbAdShow, isLoadSuccess:$isLoadSuccess, isStartShow: $isStartShow")
        if (isStartShow) return
        adLog("$TAG rtbAdShow isValid:${isAdReady()}")
        isStartShow = true
        runCatching { addAdView() }.onFailure { e ->
            onShowError(e.message)
            return
        }
        adContainer?.post {
            runCatching {
                splashManager?.let {
                    it.showAd(splashAdView?.adSdkContainer)
                } ?: ubixSplashAd?.show(splashAdView?.adSdkContainer)
            }.onFailure { e ->
                onShowError(e.message)
                return@post
            }
            splashAdView?.onAdLoaded(false, false, false, 0, 0, 0, 0, advertisementInfo.clickAreaLimitFlag)
            // Fallback end after 5 s, counted from the show call. onAdExposure replaces it with a
            // 6 s timer counted from exposure.
            val observable = Observable.timer(5L, TimeUnit.SECONDS)
            countDownDisposable = subscribeAsync(observable, {
                if (!isAdStop && valid) {
                    isAdStop = true
                    loaderListener?.onRtbAdCountDownFinish(advertisementInfo)
                }
            })
        }
    }

    // Reports a bidding loss and a render failure only the first time, but always reports
    // onSplashAdClose.
    private fun onShowError(msg: String?) {
        adLog("$TAG onShowError, isAdRenderFail:$isAdRenderFail")
        if (!isAdRenderFail) {
            onBiddingAdLoss(5)
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(advertisementInfo, 7, "ubix onShowError msg:$msg")
        }
        loaderListener?.onSplashAdClose()
    }

    // Disposes both timers and stops the view's tick, so no countdown finish is reported from the
    // timers afterwards.
    override fun stopCountDown() {
        adLog("$TAG, stopCountDown")
        countDownDisposable?.dispose()
        tickDisposable?.dispose()
        splashAdView?.stopTick()
    }

    // onAdSdkLoaded is sent once even if loadOut is already set, but load success is only reported
    // when no result has gone out yet. requestId is read from whichever SDK object is active.
    override fun onAdLoadSuccess(adInfo: UMNSplashInfo?) {
        adLog("$TAG, onAdLoadSuccess")
        if (!isLoadSuccess) {
            isLoadSuccess = true
            loaderListener?.onAdSdkLoaded(advertisementInfo)
        }
        if (loadOut) {
            return
        }
        loadOut = true
        runCatching {
            splashManager?.let {
                advertisementInfo.requestId = it.requestId
            } ?: run {
                advertisementInfo.requestId = ubixSplashAd?.requestId
            }
        }.onFailure { it.printStackTrace() }
        loaderListener?.onRtbAdLoadSuccess(adContainer, advertisementInfo)
        onPreLoadSuccess(adContainer)
    }

    override fun onAdLoadFailed(error: AdError?) {
        adLog("$TAG, onAdLoadFailed, code:${error?.errorCode}, msg:${error?.errorMessage}")
        // SDK codes are shifted by AD_SDK_ERROR_BASE, so errorCode 3 becomes 3 +
        // AD_SDK_ERROR_BASE; a null error gives 7.
        adLoadFail(if (error != null) error.errorCode + OblatixAdErrorCode.AD_SDK_ERROR_BASE else 7, "ubix onAdLoadFailed code:${error?.errorCode} msg:${error?.errorMessage}")
    }

    // Passes this loader's advertisementInfo, not the adInfo argument, to reportBiddingSuccess.
    override fun onBiddingAdWin(ecpmLevel: Double, adInfo: AdvertisementInfo?) {
        if (biddingLossPrice != 0.0) return
        adLog("$TAG, onBiddingAdWin")
        biddingLossReason = 0
        biddingLossPrice = ecpmLevel
        reportBiddingSuccess(advertisementInfo)
    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingSuccess")
        advertisementInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
    }

    // Ignored once showing has started, before loading starts, or once a reason is recorded, so
    // only the first loss is reported.
    override fun onBiddingAdLoss(reason: Int, ecpmLevel: Double, adInfo: AdvertisementInfo?) {
        if (isStartShow || !loadIn || biddingLossReason != 0) {
            return
        }
        adLog("$TAG, onBiddingAdLoss reason:$reason")
        biddingLossReason = reason
        biddingWinPrice = ecpmLevel
        reportBiddingFailed(advertisementInfo)
    }

    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingFailed reason:$biddingLossReason")
        advertisementInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)
    }

    // Besides blocking a pending SDK request in loadAd, reports a bidding loss.
    override fun onRtbLevelTimeout() {
        adLog("$TAG, onRtbLevelTimeout")
        rtbLevelTimeout = true
        onBiddingAdLoss(2)
    }

    // Bidding SDK success goes into the shared success path with no UMNSplashInfo.
    override fun onAdLoadSucceed() {
        adLog("$TAG, onAdLoadSucceed")
        onAdLoadSuccess(null)
    }

    // A digits-only string code becomes a number plus AD_SDK_ERROR_BASE ("4001" gives 4001 +
    // AD_SDK_ERROR_BASE); a null, empty or non-numeric code gives 7. Before a load result it
    // counts as a load failure, and after one as a single render failure.
    override fun onError(error: UMNError?) {
        adLog("$TAG, onError: $error")
        onBiddingAdLoss(4)
        val code = error?.code
        val remoteCode = if (!code.isNullOrEmpty() && TextUtils.isDigitsOnly(code)) code.toInt() + OblatixAdErrorCode.AD_SDK_ERROR_BASE else 7
        if (!loadOut) {
            adLoadFail(remoteCode, "ubix onError $error")
        } else if (valid && !isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(advertisementInfo, remoteCode, "ubix onError $error")
        }
    }

    // Reports a bidding loss and a render failure only once, however often the SDK calls it; the
    // code is mapped as in onError.
    override fun showError(error: UMNError?) {
        adLog("$TAG, showError: $error")
        if (isAdRenderFail) return
        onBiddingAdLoss(5)
        var remoteCode = 7
        val code = error?.code
        if (!code.isNullOrEmpty() && TextUtils.isDigitsOnly(code)) {
            remoteCode = code.toInt() + OblatixAdErrorCode.AD_SDK_ERROR_BASE
        }
        isAdRenderFail = true
        loaderListener?.onAdRenderFail(advertisementInfo, remoteCode, "ubix showError $error")
    }

    // The first skip reports onRtbAdSkip; a skip after the ad already stopped only closes the
    // splash.
    override fun onAdSkipped() {
        adLog("$TAG onAdSkipped, isSkip:$isAdStop")
        if (isAdStop) {
            loaderListener?.onSplashAdClose()
            return
        }
        isAdStop = true
        loaderListener?.onRtbAdSkip(advertisementInfo)
    }

    override fun onAdDismiss(isSkip: Boolean) {
        adLog("$TAG onAdDismiss, isSkip:$isSkip, isTickFinish: $isTickFinish")
        if (isAdStop) {
            loaderListener?.onSplashAdClose()
            return
        }
        isAdStop = true
        // A skip, or a dismiss before the 3700 ms tick, counts as onRtbAdSkip if the ad was
        // exposed and as a plain close if not; otherwise it counts as countdown finish.
        if (isSkip || !isTickFinish) {
            if (isAdExpose) {
                loaderListener?.onRtbAdSkip(advertisementInfo)
            } else {
                loaderListener?.onSplashAdClose()
            }
        } else {
            loaderListener?.onRtbAdCountDownFinish(advertisementInfo)
        }
    }

    // Ignores repeated exposure, exposure after a render failure, and exposure after release. The
    // 3700 ms tick marks when a close counts as countdown finish rather than skip.
    override fun onAdExposure() {
        adLog("$TAG, onAdExposure isAdExpose:$isAdExpose, isAdRenderFail:$isAdRenderFail")
        if (isAdExpose || isAdRenderFail || !valid) {
            return
        }
        isAdExpose = true
        loaderListener?.onRtbLoadDetectExposed(splashAdView?.adSdkContainer, advertisementInfo)
        val tickTime = 3700L
        adLog("$TAG, tick: $tickTime")
        val tickObs = Observable.timer(tickTime, TimeUnit.MILLISECONDS)
        tickDisposable = subscribeAsync(tickObs, onNext = {
            adLog("$TAG, tick timeout")
            isTickFinish = true
        })
        val countDownObs = Observable.timer(6L, TimeUnit.SECONDS)
        // Disposes the 5 s show timer before starting the 6 s one, so only one timer can end the
        // ad.
        countDownDisposable?.dispose()
        countDownDisposable = subscribeAsync(countDownObs, onNext = {
            adLog("$TAG, countDown timeout")
            if (!isAdStop && valid) {
                isAdStop = true
                loaderListener?.onRtbAdCountDownFinish(advertisementInfo)
            }
        })
    }

    override fun onTotalTimeout() {
        super<OblatixAdLoader>.onTotalTimeout()
    }

    override fun onVibrateEvent(): Boolean {
        return super<OblatixAdLoader>.onVibrateEvent()
    }

    // Unlike onAdDismiss, the finished tick is checked first, so a close after 3700 ms counts as
    // countdown finish even when the ad was exposed.
    override fun onAdClosed() {
        adLog("$TAG, onAdClosed, isAdStop:$isAdStop, isTickFinish: $isTickFinish")
        if (isAdStop) {
            loaderListener?.onSplashAdClose()
            return
        }
        isAdStop = true
        if (isTickFinish) {
            loaderListener?.onRtbAdCountDownFinish(advertisementInfo)
        } else if (isAdExpose) {
            loaderListener?.onRtbAdSkip(advertisementInfo)
        } else {
            loaderListener?.onSplashAdClose()
        }
    }

    override fun onAdExposeFailed(error: AdError?) {
        adLog("$TAG, onAdExposeFailed, code:${error?.errorCode}, msg:${error?.errorMessage}")
        if (isAdRenderFail) return
        onBiddingAdLoss(5)
        isAdRenderFail = true
        // A non-null code is shifted by AD_SDK_ERROR_BASE; a missing error or code gives 7.
        val errorCode = error?.errorCode?.let { it + OblatixAdErrorCode.AD_SDK_ERROR_BASE } ?: 7
        loaderListener?.onAdRenderFail(advertisementInfo, errorCode, "ubix onAdExposeFailed code:${error?.errorCode} msg:${error?.errorMessage}")
    }

    // A click also stops the ad, so later dismiss or close callbacks only report onSplashAdClose.
    override fun onAdClicked() {
        adLog("$TAG onAdClicked")
        if (isAdStop) {
            return
        }
        isAdStop = true
        loaderListener?.onRtbAdClick(advertisementInfo)
    }

    // The bidding SDK's exposure callback goes to the same handler as UMNSplashListener's, so both
    // paths share one set of exposure guards and timers.
    override fun onAdExposed() {
        adLog("$TAG onAdExposed")
        onAdExposure()
    }
}
