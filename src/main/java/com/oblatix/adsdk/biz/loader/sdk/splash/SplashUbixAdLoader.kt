/*
 * Drives one splash ad slot through the Ubix SDK and turns both of its listener interfaces into
 * AdLoaderListener events. loadAd picks a bidding path (UBiXSplashManager fed with the "adm" field
 * of biddingInfo) or a plain UMNSplashAd request. Whichever object is non-null then serves
 * readiness, requestId, show and teardown. On success the view is added and shown, and exposure
 * starts the tick and countdown timers. Boolean flags shared by all callbacks allow one load
 * result, one render failure and one terminal close, skip or finish event. clear tears everything
 * down and is meant to be the last call.
 */
package com.oblatix.adsdk.biz.loader.sdk.splash

import android.app.Activity
import android.text.TextUtils
import android.view.ViewGroup
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.detector.AdDetectorListener
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.biz.loader.view.SplashAdView
import com.oblatix.adsdk.biz.loader.view.template.splash.ImageSplashAdView
import com.oblatix.adsdk.biz.manager.SdkBiddingManager
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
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

class SplashUbixAdLoader(
    private val activity: Activity,
    val advertisementInfo: AdvertisementInfo,
    private val adContainer: ViewGroup,
    private val config: SplashAdLoadConfig,
    val loaderListener: AdLoaderListener?,
    private val detectorListener: AdDetectorListener?,
) : BaseTaskManager(), OblatixAdLoader, UMNSplashListener, UBiXSplashAdListener {

    companion object {
        const val TAG = "SplashUbixAdLoader"
    }

    /**
     * Set by the first terminal event (click, dismiss, close, skip or timer). After that, dismiss
     * and close callbacks only forward onSplashAdClose, and the timers do nothing.
     */
    private var isAdStop: Boolean = false
    /**
     * Keeps onAdSdkLoaded to one report, since onAdLoadSucceed also routes into onAdLoadSuccess.
     */
    private var isLoadSuccess: Boolean = false
    /**
     * Set once a load result is reported, or by clear. adLoadFail and onAdLoadSuccess both stop
     * reporting after this.
     */
    private var loadOut: Boolean = false
    /**
     * Set when loadAd starts. A failure is reportable only between loadIn and loadOut.
     */
    private var loadIn: Boolean = false
    /**
     * Decides whether an early dismissal is reported as a skip (exposed) or as a plain close
     * (never exposed).
     */
    var isAdExpose: Boolean = false
    var isAdRenderFail: Boolean = false
    /**
     * Becomes true 3700 ms after exposure. A non-skip dismissal after that counts as countdown
     * finish.
     */
    private var isTickFinish: Boolean = false
    /**
     * Set by onTotalTimeout. It stops a pending request before the SDK load call and suppresses a
     * late success.
     */
    private var totalTimeout: Boolean = false
    private var tickDisposable: Disposable? = null
    /**
     * Holds either the 5 s fallback started after show or the 6 s timer started on exposure.
     * Exposure disposes the first before replacing it.
     */
    private var countDownDisposable: Disposable? = null

    private var ubixSplashAd: UMNSplashAd? = null
    /**
     * Non-null only on the bidding path once an "adm" response was found. It is reset to null when
     * the path falls back.
     */
    private var splashManager: UBiXSplashManager? = null
    private var splashAdView: SplashAdView? = null

    /**
     * Built lazily on first use and reused for show, stopTick and release.
     */
    private fun getSplashAdView(): SplashAdView {
        var view = splashAdView
        if (view == null) {
            adLog("SplashUbixAdLoader, create ImageSplashAdView")
            view = ImageSplashAdView(
                activity.applicationContext, detectorListener, config, advertisementInfo
            )
            this.splashAdView = view
        }
        return view
    }

    /**
     * Does nothing if the loader is invalid, loadAd has not started, or a result was already
     * reported. Otherwise it marks loadOut so that nothing later is reported as a load result.
     */
    private fun adLoadFail(code: Int, msg: String) {
        if (valid && loadIn && !loadOut) {
            loadOut = true
            loaderListener?.onAdLoadFail(code, msg)
        }
    }

    /**
     * Clearing the container first leaves only this view in it. Any exception reaches the caller,
     * which reports it through onShowError.
     */
    private fun addAdView() {
        val contentView = getSplashAdView().rootView
        adContainer.removeAllViews()
        adContainer.addView(contentView)
    }

    /**
     * The render failure is reported once, but onSplashAdClose is forwarded on every call.
     */
    private fun onShowError(msg: String?) {
        adLog("SplashUbixAdLoader onShowError, isAdRenderFail:$isAdRenderFail")
        if (!isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(advertisementInfo, 7, "ubix onShowError msg:$msg")
        }
        loaderListener?.onSplashAdClose()
    }

    override fun clear() {
        if (!valid) return
        adLog("SplashUbixAdLoader, clear, loadIn: $loadIn, loadOut: $loadOut, totalTimeout: $totalTimeout")
        // An unfinished load is reported as a business-side failure, except after the total
        // timeout flag was set. In that case nothing is reported here.
        if (!totalTimeout && (loadIn && !loadOut)) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        // Forcing loadOut and isAdStop makes SDK callbacks that arrive after clear fall through
        // their guards.
        loadOut = true
        isAdStop = true
        countDownDisposable?.dispose()
        tickDisposable?.dispose()
        try {
            // On the bidding path the manager reference is only dropped. Only the plain-path
            // UMNSplashAd gets destroy().
            if (splashManager != null) {
                splashManager = null
            } else {
                ubixSplashAd?.destroy()
                ubixSplashAd = null
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        splashAdView?.release()
        release()
    }

    override fun closeAd() {
        adLog("SplashUbixAdLoader, closeAd")
        adContainer.removeAllViews()
    }

    /**
     * The bidding manager's validity is checked first, then the UMNSplashAd's. A missing object or
     * a thrown exception gives false.
     */
    override fun isAdReady(): Boolean {
        try {
            splashManager?.let {
                return it.isValid
            } ?: let {
                return ubixSplashAd?.isValid ?: false
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return false
    }

    override fun loadAd() {
        // The loadIn guard ignores repeated calls, and an invalid loader ignores the call
        // entirely.
        if (loadIn || !valid) return
        loadIn = true
        loaderListener?.onAdLoadStart()
        // onAdLoadStart is already reported, so a missing appId or adId ends at once with code 5.
        if (advertisementInfo.appId.isNullOrEmpty() || advertisementInfo.adId.isNullOrEmpty()) {
            adLoadFail(5, "adId is empty")
            return
        }
        adLog("SplashUbixAdLoader SDK 初始化开始")
        // The body runs only when subscribeAsync subscribes. The timeout covers only this
        // synchronous part, because SDK results come back later through callbacks. Any error,
        // timeout included, is reported as code 7.
        val single = Observable.defer {
            val biddingInfo = advertisementInfo.biddingInfo
            var response: String? = null
            // Bidding needs both biddingFlag and non-empty biddingInfo. A JSON parse failure
            // leaves response null.
            if (advertisementInfo.biddingFlag && !biddingInfo.isNullOrEmpty()) {
                SdkClientManager.initUbixSDK(advertisementInfo.appId, true)
                splashManager =
                    SdkBiddingManager.getUbixSplashAd(advertisementInfo.adId, this@SplashUbixAdLoader)
                if (splashManager != null) {
                    try {
                        val payload = JSONObject(biddingInfo)
                        response = payload.optString("adm")
                        adLog("SplashUbixAdLoader, biddingInfo adm:$response")
                    } catch (t: Throwable) {
                        adLog("SplashUbixAdLoader, biddingInfo ${t.message}")
                    }
                }
            }
            // An empty "adm" drops to the plain path, and so does a missing key, because optString
            // then returns an empty string. Example: biddingInfo "{}" leads to a UMNSplashAd
            // request, with splashManager cleared so later calls use that object.
            if (response.isNullOrEmpty()) {
                splashManager = null
                SdkClientManager.initUbixSDK(advertisementInfo.appId, false)
                val width = AdUtils.getSplashWidth(adContainer)
                val height = AdUtils.getSplashHeight(adContainer)
                adLog("SplashUbixAdLoader, loadAd containerWidth:$width containerHeight:$height")
                // The container size is measured in pixels and passed to the SDK in dp through
                // px2dip.
                val loadParameters = UMNSplashParams.Builder().setSlotId(advertisementInfo.adId)
                    .setSplashHeight(Utils.px2dip(activity, height))
                    .setSplashWidth(Utils.px2dip(activity, width)).build()
                ubixSplashAd = UMNSplashAd(activity, loadParameters, this@SplashUbixAdLoader)
                // The ad object is already built, but after a total timeout loadAd is never called
                // and no failure is reported.
                if (totalTimeout) {
                    adLog("SplashUbixAdLoader, 触发全局5s超时，不再执行后续广告请求")
                    return@defer Observable.just(false)
                }
                ubixSplashAd?.loadAd()
            } else {
                if (totalTimeout) {
                    adLog("SplashUbixAdLoader, 触发全局5s超时，不再执行后续广告请求")
                    return@defer Observable.just(false)
                }
                splashManager?.loadBiddingAd(response)
            }
            adLog("SplashUbixAdLoader, loadAd")
            return@defer Observable.just(true)
        }.timeout(AdUtils.adLoadTimeOut, TimeUnit.SECONDS)
        subscribeAsync(single, onError = {
            adLoadFail(7, "ubix loadAd error msg:${it.message}")
        })
    }

    /**
     * A click counts as terminal, so a later dismiss or close only forwards onSplashAdClose.
     */
    override fun onAdClicked() {
        adLog("SplashUbixAdLoader onAdClicked")
        if (isAdStop) return
        isAdStop = true
        loaderListener?.onAdSdkClick()
    }

    override fun onAdLoadSucceed() {
        adLog("SplashUbixAdLoader, onAdLoadSucceed")
        onAdLoadSuccess(null)
    }

    /**
     * SDK codes are shifted by AD_SDK_ERROR_BASE, and a null error becomes code 7. Example:
     * errorCode 100 is reported as 100 + AD_SDK_ERROR_BASE.
     */
    override fun onAdLoadFailed(adError: AdError?) {
        adLog("SplashUbixAdLoader, onAdLoadFailed, code:${adError?.errorCode}, msg:${adError?.errorMessage}")
        adLoadFail(
            if (adError != null) adError.errorCode + OblatixAdErrorCode.AD_SDK_ERROR_BASE else 7,
            "ubix onAdLoadFailed code:${adError?.errorCode} msg:${adError?.errorMessage}"
        )
    }

    /**
     * Before loadOut this callback is a load failure. After it, it is a render failure, reported
     * once. Only a digits-only code is shifted by AD_SDK_ERROR_BASE: "40001" gives 40001 + base,
     * while null, "" or "E1" give 7.
     */
    override fun onError(umnError: UMNError?) {
        adLog("SplashUbixAdLoader, onError $umnError")
        val code = umnError?.code
        val errorCode =
            if (code.isNullOrEmpty() || !TextUtils.isDigitsOnly(code)) 7
            else code.toInt() + OblatixAdErrorCode.AD_SDK_ERROR_BASE
        if (!loadOut) {
            adLoadFail(errorCode, "ubix onError $umnError")
        } else if (valid && !isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(advertisementInfo, errorCode, "ubix onError $umnError")
        }

    }

    /**
     * A dismissal that is not a skip and comes after the tick counts as countdown finish.
     * Otherwise the exposure state picks skip or close. Example: exposed, skipped at 2 s, gives
     * onAdSkip.
     */
    override fun onAdDismiss(isSkip: Boolean) {
        adLog("SplashUbixAdLoader onAdDismiss, isSkip:$isSkip, isTickFinish: $isTickFinish")
        if (isAdStop) {
            loaderListener?.onSplashAdClose()
            return
        }
        isAdStop = true
        if (!isSkip && isTickFinish) {
            loaderListener?.onAdCountDownFinish()
        } else {
            if (isAdExpose) {
                loaderListener?.onAdSkip()
            } else {
                loaderListener?.onSplashAdClose()
            }
        }
    }

    /**
     * onAdSdkLoaded is reported even when the result is then ignored because of clear, an earlier
     * result or the total timeout.
     */
    override fun onAdLoadSuccess(umnSplashInfo: UMNSplashInfo?) {
        adLog("SplashUbixAdLoader onAdLoadSuccess")
        if (!isLoadSuccess) {
            isLoadSuccess = true
            loaderListener?.onAdSdkLoaded(advertisementInfo)
        }
        if (loadOut) return
        if (totalTimeout) {
            adLog("SplashUbixAdLoader, 触发全局5s超时，不再执行后续广告请求")
            return
        }
        loadOut = true
        try {
            // requestId comes from whichever SDK object the load path used.
            splashManager?.let {
                advertisementInfo.requestId = it.requestId
            } ?: let {
                advertisementInfo.requestId = ubixSplashAd?.requestId
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // Success is reported before the view is attached. If attaching or showing throws, a
        // render failure and a close follow.
        loaderListener?.onAdLoadSuccess(adContainer)
        adLog("SplashUbixAdLoader onAdLoadSuccess isValid:${isAdReady()}")
        try {
            addAdView()
        }catch (t: Throwable) {
            onShowError(t.message)
            return
        }
        // Posting makes show run on the container's message queue, after the view was added in
        // this pass.
        adContainer.post {
            try {
                splashManager?.let {
                    it.showAd(splashAdView?.adSdkContainer)
                } ?: let {
                    ubixSplashAd?.show(splashAdView?.adSdkContainer)
                }
            } catch (t: Throwable) {
                onShowError(t.message)
                return@post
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
            // Closes the splash if no exposure arrives in time
            val delayTimer = Observable.timer(5L, TimeUnit.SECONDS)
            // If no exposure arrives within 5 s of showing, the splash closes. Exposure disposes
            // this timer and starts its own.
            countDownDisposable = subscribeAsync(delayTimer, {
                adLog("SplashUbixAdLoader, countDown timeout")
                if (!isAdStop && valid) {
                    isAdStop = true
                    loaderListener?.onSplashAdClose()
                }
            })
        }
    }

    /**
     * Both timers are disposed and the view's tick is stopped, so neither timer can report
     * countdown finish or close afterwards.
     */
    override fun stopCountDown() {
        adLog("SplashUbixAdLoader, stopCountDown")
        countDownDisposable?.dispose()
        tickDisposable?.dispose()
        splashAdView?.stopTick()
    }

    override fun onAdExposure() {
        adLog("SplashUbixAdLoader, onAdExposure isAdExpose:$isAdExpose, isAdRenderFail:$isAdRenderFail")
        // Exposure is ignored once it was handled, after a render failure, or on an invalid
        // loader.
        if (isAdExpose || isAdRenderFail || !valid) return
        isAdExpose = true
        loaderListener?.onAdSdkExpose()
        // The tick sets only isTickFinish, which later decides between skip and countdown finish.
        // Example: exposure at 0 and a non-skip dismiss at 4 s gives onAdCountDownFinish.
        val timeout = 3700L
        adLog("SplashUbixAdLoader, tick: $timeout")
        val tickTimer = Observable.timer(timeout, TimeUnit.MILLISECONDS)
        tickDisposable = subscribeAsync(tickTimer, {
            adLog("SplashUbixAdLoader, tick timeout")
            isTickFinish = true
        })
        val countDownTimer = Observable.timer(6, TimeUnit.SECONDS)
        countDownDisposable?.dispose()
        // If no terminal event comes within 6 s of exposure, countdown finish is reported.
        countDownDisposable = subscribeAsync(countDownTimer, {
            adLog("SplashUbixAdLoader, countDown timeout")
            if (!isAdStop && valid) {
                isAdStop = true
                loaderListener?.onAdCountDownFinish()
            }
        })
    }

    override fun onAdExposed() {
        adLog("SplashUbixAdLoader onAdExposed")
        // The UBiX listener's exposure event goes through the same guarded handling.
        onAdExposure()
    }

    override fun onTotalTimeout() {
        adLog("SplashUbixAdLoader, onTotalTimeout, 全局超时")
        // Only the flag is set. loadAd's body, onAdLoadSuccess and clear read it.
        totalTimeout = true
    }

    override fun onAdClosed() {
        adLog("SplashUbixAdLoader, onAdClosed, isAdStop:$isAdStop, isTickFinish: $isTickFinish")
        if (isAdStop) {
            loaderListener?.onSplashAdClose()
            return
        }
        isAdStop = true
        // This callback has no skip flag, so the finished tick alone decides countdown finish.
        if (isTickFinish) {
            loaderListener?.onAdCountDownFinish()
        } else {
            if (isAdExpose) {
                loaderListener?.onAdSkip()
            } else {
                loaderListener?.onSplashAdClose()
            }
        }
    }

    override fun onAdExposeFailed(adError: AdError?) {
        adLog("SplashUbixAdLoader, onAdExposeFailed, code:${adError?.errorCode}, msg:${adError?.errorMessage}")
        // At most one render failure is reported per loader, shared with showError and onError.
        if (isAdRenderFail) return
        val errorCode = if (adError != null) {
            adError.errorCode + OblatixAdErrorCode.AD_SDK_ERROR_BASE
        } else {
            7
        }
        isAdRenderFail = true
        loaderListener?.onAdRenderFail(
            advertisementInfo,
            errorCode,
            "ubix onAdExposeFailed code:${adError?.errorCode}, msg:${adError?.errorMessage}"
        )
    }

    override fun showError(umnError: UMNError?) {
        adLog("SplashUbixAdLoader, showError: $umnError")
        if (isAdRenderFail) return
        val code = umnError?.code
        // The code is parsed the same way as in onError, but here it is always a render failure.
        val errorCode = if (code.isNullOrEmpty() || !TextUtils.isDigitsOnly(code)) {
            7
        } else code.toInt() + OblatixAdErrorCode.AD_SDK_ERROR_BASE
        isAdRenderFail = true
        loaderListener?.onAdRenderFail(advertisementInfo, errorCode, "ubix showError $umnError")
    }

    override fun onAdSkipped() {
        adLog("SplashUbixAdLoader onAdSkipped, isSkip:$isAdStop")
        // A skip after another terminal event only forwards onSplashAdClose.
        if (isAdStop) {
            loaderListener?.onSplashAdClose()
            return
        }
        isAdStop = true
        loaderListener?.onAdSkip()
    }
}
