/*
 * Loads and shows a real-time-bidding splash ad through the CSJ ad SDK and reports each stage to
 * the host's listeners. loadAd initialises the SDK, then initSuccess builds an AdSlot, optionally
 * carrying a bid "adm", and requests the splash. The SDK answers through the CSJSplashAdListener
 * callbacks, and a successful render stores the ad and reports load success. Later showRtbAd puts
 * an ImageSplashAdView into the container, hands its inner container to the SDK and starts a
 * 5-second exposure watchdog, which onSplashAdShow replaces with a 6-second countdown. Boolean
 * flags shared by all callbacks keep most listener events from firing twice and let clear() end a
 * pending load as a failure.
 */
package com.oblatix.adsdk.rtb.splash

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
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
import com.oblatix.adsdk.util.Utils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * 广告加载器（开屏）: 穿山甲RTB
 */
class RtbSplashCsjAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private var adContainer: ViewGroup?,
    private val config: SplashAdLoadConfig,
    private val loaderListener: AdLoaderListener?,
    private val detectorListener: AdDetectorListener?,
    private val biddingListener: RTBBiddingAdListener?
) : BaseTaskManager(), OblatixAdLoader,
    TTAdNative.CSJSplashAdListener,
    CSJSplashAd.SplashAdListener,
    TTAppDownloadListener,
    RTBBiddingAdListener {

    companion object {
        const val TAG = "RTB_穿山甲"
    }

    /**
     * Created lazily by getSplashAdView on the first show, so the null-safe calls in stopCountDown
     * and clear do nothing before a show.
     */
    private var splashAdView: SplashAdView? = null

    /**
     * Set only by onSplashRenderSuccess when it reports the load result. While it is null,
     * onRtbAdShow makes no SDK calls. clear() drops it.
     */
    private var csjSplashAd: CSJSplashAd? = null

    /**
     * loadIn marks that loadAd has started and gates adLoadFail and onBiddingAdLoss. loadOut marks
     * that a load result, success or failure, has already gone to the listener, so later SDK
     * results take the render-failure path or are ignored.
     */
    private var loadIn = false
    private var loadOut = false
    private var isAdExpose = false
    private var isAdStop = false
    /**
     * Once true, no further render failure is reported and the show timers report nothing.
     */
    private var isAdRenderFail = false
    private var hasShowDownload = false
    private var isLoadSuccess = false
    private var isStartShow = false
    private var isInitSuccess = false
    /**
     * Set by onRtbLevelTimeout and read inside the deferred request just before loadSplashAd is
     * called.
     */
    private var rtbLevelTimeout = false

    /**
     * 0 means no loss reported yet. onBiddingAdLoss stores the first reason it accepts and ignores
     * later calls while this stays nonzero.
     */
    private var biddingLossReason = 0
    /**
     * Holds the price passed to onBiddingAdWin. A nonzero value makes later win calls return
     * early; a win at 0.0 leaves it at 0.0, so another win would be reported again.
     */
    private var biddingLossPrice = 0.0
    private var biddingWinPrice = 0.0

    /**
     * Holds the current show timer: first the 5-second exposure watchdog, then the 6-second
     * countdown. stopCountDown and clear dispose it, and so does the first exposure.
     */
    private var countDownDisposable: Disposable? = null

    /**
     * Returns early if already started or no longer valid. loadIn is set before any callback can
     * arrive so that adLoadFail can report. With both ids present, init success continues in
     * initSuccess; an init failure code is offset by AD_SDK_ERROR_BASE. Empty ids fail with code
     * 5.
     */
    override fun loadAd() {
        adLog("${TAG}, load ad, loadIn: $loadIn, valid: $valid, adInfo: ${advertisementInfo.adInfo()}")
        if (loadIn || !valid) {
            return
        }
        loadIn = true
        loaderListener?.onRtbAdLoadStart(advertisementInfo)
        if (!TextUtils.isEmpty(advertisementInfo.appId)
            && !TextUtils.isEmpty(advertisementInfo.adId)
        ) {
            adLog("${TAG}, csj init start")
            SdkClientManager.initCsjSdk(
                context = activity,
                appId = advertisementInfo.appId,
                initCallback = object : TTAdSdk.Callback {
                    override fun success() {
                        adLog("${TAG}, csj init success")
                        // Turns a throw from initSuccess into load failure 7 instead of letting it
                        // escape the SDK callback.
                        try {
                            initSuccess()
                        } catch (e: Throwable) {
                            adLoadFail(7, "csj loadAd error msg:${e.message}")
                        }
                    }

                    override fun fail(code: Int, msg: String?) {
                        adLog("${TAG}, csj init fail ${code} ${msg}")
                        adLoadFail(OblatixAdErrorCode.AD_SDK_ERROR_BASE + code, "csj init fail code:${code} msg:${msg}")
                    }
                })
        } else {
            adLoadFail(5, "adId is empty")
        }
    }

    /**
     * Reports a load failure at most once: only while valid, after loadIn and before any result.
     * Setting loadOut stops later success or failure callbacks from reporting a second load
     * result.
     */
    private fun adLoadFail(code: Int, msg: String?) {
        adLog("${TAG}, adLoadFail, code: $code, msg: $msg")
        if (valid && loadIn && !loadOut) {
            loadOut = true
            loaderListener?.onRtbAdLoadFail(code, msg ?: "", advertisementInfo)
        }
    }

    private fun initSuccess() {
        // Guards against repeated init-success callbacks. If no native loader can be created,
        // bidding loss reason 3 and load failure 7 are reported.
        if (isInitSuccess) {
            return
        }
        isInitSuccess = true
        val ttAdNative = TTAdSdk.getAdManager()?.createAdNative(activity.applicationContext)
        if (ttAdNative == null) {
            onBiddingAdLoss(3)
            adLoadFail(7, "csj ttAdNative is null")
            return
        }
        // The slot is built when the observable is subscribed, so the container size is read then.
        // The image size is passed in pixels and the express size is converted to dp with px2dip.
        Observable.defer {
            val containerWidth = AdUtils.getSplashWidth(adContainer)
            val containerHeight = AdUtils.getSplashHeight(adContainer)
            adLog("${TAG}, loadSplashAd containerWidth:${containerWidth} containerHeight:${containerHeight}")
            val builder = AdSlot.Builder()
                .setCodeId(advertisementInfo.adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(
                    containerWidth,
                    containerHeight
                )
                .setExpressViewAcceptedSize(
                    Utils.px2dip(activity, containerWidth.toFloat()).toFloat(),
                    Utils.px2dip(activity, containerHeight.toFloat()).toFloat()
                )
                .setAdLoadType(TTAdLoadType.PRELOAD)
            val biddingInfo = advertisementInfo.biddingInfo
            // When bidding is on and the info is not empty, the JSON "adm" field is passed to
            // withBid. A parse error is only logged, and the request goes on without a bid.
            if (advertisementInfo.biddingFlag && !biddingInfo.isNullOrEmpty()) {
                try {
                    val adm = JSONObject(biddingInfo).optString("adm")
                    adLog("${TAG}, biddingInfo adm:${adm}")
                    builder.withBid(adm)
                } catch (e: Throwable) {
                    adLog("${TAG}, biddingInfo ${e.message}")
                }
            }
            val adSlot = builder.build()
            // Checked after the slot is built, so a global timeout that arrives just before the
            // request emits false and skips loadSplashAd.
            if (rtbLevelTimeout) {
                adLog("${TAG}, 触发全局超时，不再执行后续广告请求")
                return@defer Observable.just(false)
            }
            // The SDK timeout is adLoadTimeOut seconds in milliseconds, for example 5 becomes
            // 5000. The Rx timeout uses the same value in seconds. Its error path reaches
            // adLoadFail, which reports nothing once a result exists.
            ttAdNative.loadSplashAd(adSlot, this, AdUtils.adLoadTimeOut.toInt() * 1000)
            adLog("${TAG}, loadSplashAd")
            Observable.just(true)
        }.timeout(AdUtils.adLoadTimeOut, TimeUnit.SECONDS)
            .apply {
                subscribeAsync(this, null, {
                    adLoadFail(7, "csj loadAd error msg:${it.message}")
                })
            }
    }

    override fun showRtbAd(activity: Activity?, adContainer: ViewGroup) {
        // Replaces the constructor's container so that addAdView attaches to the one supplied at
        // show time.
        this.adContainer = adContainer
        onRtbAdShow(activity)
    }

    override fun stopCountDown() {
        // Stops the pending timer and the view's tick without changing any flag, so a later
        // exposure can still start a new countdown.
        adLog("${TAG}, stopCountDown")
        countDownDisposable?.dispose()
        splashAdView?.stopTick()
    }

    /**
     * 关闭广告加载器
     */
    override fun clear() {
        // A pending load is closed as a business error before loadOut is set; the order matters
        // because adLoadFail needs !loadOut. isAdStop then blocks click, close and countdown
        // reports. The base release() runs last.
        if (!valid) {
            return
        }
        adLog("${TAG}, clear, loadIn: $loadIn, loadOut: $loadOut")
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        loadOut = true
        isAdStop = true
        countDownDisposable?.dispose()
        csjSplashAd = null
        splashAdView?.release()
        release()
    }

    override fun closeAd() {
        // Only clears the container's views; timers and flags are unchanged.
        adLog("${TAG}, closeAd")
        adContainer?.removeAllViews()
    }

    private fun onShowError(msg: String?) {
        // Only the first show error reports bidding loss 5 and render failure 7, but the splash
        // close is reported on every call.
        adLog("${TAG} onShowError, isAdRenderFail:$isAdRenderFail")
        if (!isAdRenderFail) {
            onBiddingAdLoss(5)
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(
                advertisementInfo,
                7,
                "csj onShowError msg:${msg}"
            )
        }
        loaderListener?.onSplashAdClose()
    }

    /**
     * Caches the new view in splashAdView, so addAdView, onRtbAdShow and the timers all share one
     * instance.
     */
    private fun getSplashAdView(): SplashAdView {
        return splashAdView ?: run {
            adLog("${TAG}, create ImageSplashAdView")
            ImageSplashAdView(
                activity.applicationContext,
                detectorListener,
                config,
                advertisementInfo
            ).apply {
                splashAdView = this
            }
        }
    }

    /**
     * The container is emptied first so repeated calls don't stack views. With a null container
     * the view is still created but not attached.
     */
    private fun addAdView() {
        val adView = getSplashAdView().rootView
        adContainer?.removeAllViews()
        adContainer?.addView(adView)
    }

    /**
     * Records the win price and clears any stored loss reason before reporting success.
     */
    override fun onBiddingAdWin(price: Double, adInfo: AdvertisementInfo?) {
        if (biddingLossPrice != 0.0) {
            return
        }
        adLog("${TAG}, onBiddingAdWin")
        biddingLossReason = 0
        biddingLossPrice = price
        reportBiddingSuccess(advertisementInfo)
    }

    override fun onBiddingAdLoss(
        reason: Int,
        price: Double,
        adInfo: AdvertisementInfo?
    ) {
        // Accepted only before the show starts, after loading began, and for the first loss. For
        // example, reason 2 from onRtbLevelTimeout followed by reason 5 from a render failure
        // leaves reason 2.
        if (!isStartShow && loadIn && biddingLossReason == 0) {
            adLog("${TAG}, onBiddingAdLoss reason:$reason")
            biddingLossReason = reason
            biddingWinPrice = price
            reportBiddingFailed(advertisementInfo)
        }
    }

    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("${TAG}, reportBiddingFailed reason:$biddingLossReason")
        // Writes the stored reason into the shared info object before forwarding it, so the
        // listener sees it on adInfo.
        adInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)
    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("${TAG}, reportBiddingSuccess")
        adInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
    }

    /**
     * Logs only on the first progress callback of a download.
     */
    override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {//下载中
        if (!hasShowDownload) {
            adLog("${TAG}, 下载中...")
            hasShowDownload = true
        }
    }

    override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {//下载失败
        adLog("${TAG}, 下载失败...")
    }

    override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {//下载完成
        adLog("${TAG}, 下载完成...")
    }

    override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {//下载暂停
        adLog("${TAG}, 下载暂停...")
    }

    override fun onIdle() {
        adLog("${TAG}, onIdle")
    }

    override fun onInstalled(fileName: String?, appName: String?) {//安装完成
        adLog("${TAG}, 安装完成...")
    }

    override fun onSplashLoadFail(error: CSJAdError?) {
        adLog("${TAG}, onSplashLoadFail code:${error?.code} msg:${error?.msg}")
        // Error code 23 maps to loss reason 2 and every other case to 4. A null error gives code
        // 7; otherwise the code is offset by AD_SDK_ERROR_BASE. Before any result this is a load
        // failure; afterwards it is reported once as a render failure.
        if (error?.code == 23) {
            onBiddingAdLoss(2)
        } else {
            onBiddingAdLoss(4)
        }
        val errorCode = if (error != null) error.code + OblatixAdErrorCode.AD_SDK_ERROR_BASE else 7
        if (!loadOut) {
            adLoadFail(
                errorCode,
                "csj onSplashLoadFail code:${error?.code} msg:${error?.msg}"
            )
        } else if (valid && !isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(
                advertisementInfo, errorCode,
                "csj onSplashLoadFail code:${error?.code} msg:${error?.msg}"
            )
        }
    }

    override fun onSplashLoadSuccess(splashAd: CSJSplashAd?) {
        // Only logs; the load counts as successful in onSplashRenderSuccess.
        adLog("${TAG}, onSplashLoadSuccess")
    }

    override fun onSplashRenderFail(splashAd: CSJSplashAd?, error: CSJAdError?) {
        adLog("${TAG}, onSplashRenderFail code:${error?.code} msg:${error?.msg}")
        // Only the first render failure is handled. Before a load result it becomes the load
        // failure and returns; afterwards it goes to onAdRenderFail.
        if (isAdRenderFail) {
            return
        }
        onBiddingAdLoss(5)
        isAdRenderFail = true
        val errorCode = if (error != null) error.code + OblatixAdErrorCode.AD_SDK_ERROR_BASE else 7
        if (!loadOut) {
            adLoadFail(
                errorCode,
                "csj onSplashRenderFail code:${error?.code} msg:${error?.msg}"
            )
            return
        }
        loaderListener?.onAdRenderFail(
            advertisementInfo, errorCode,
            "csj onSplashRenderFail code:${error?.code} msg:${error?.msg}"
        )
    }

    override fun onSplashRenderSuccess(splashAd: CSJSplashAd?) {
        adLog("${TAG}, onSplashRenderSuccess")
        // onAdSdkLoaded fires once even when a result was already sent, for example a failure
        // after the Rx timeout or clear(). In that case the ad is neither stored nor reported as
        // loaded.
        if (!isLoadSuccess) {
            isLoadSuccess = true
            loaderListener?.onAdSdkLoaded(advertisementInfo)
        }
        if (loadOut) {
            return
        }
        loadOut = true
        // Copies request_id from the SDK's extra info when it is a String; any error is only
        // printed.
        kotlin.runCatching {
            val requestId = splashAd?.mediaExtraInfo?.get("request_id")
            if (requestId is String) {
                advertisementInfo.requestId = requestId
            }
        }.onFailure { it.printStackTrace() }
        csjSplashAd = splashAd
        loaderListener?.onRtbAdLoadSuccess(adContainer, advertisementInfo)
    }

    override fun onRtbLevelTimeout() {
        adLog("${TAG}, onRtbLevelTimeout")
        // Sets the flag read by the deferred request and reports bidding loss reason 2 if no loss
        // is stored yet.
        rtbLevelTimeout = true
        onBiddingAdLoss(2)
    }

    override fun onRtbAdShow(activity: Activity?) {
        adLog("${TAG}, onRtbAdShow, isLoadSuccess:${isLoadSuccess}, isStartShow: ${isStartShow}")
        // isStartShow is set before any work, so a second show call returns early. Any throw while
        // attaching or showing goes to onShowError and starts no timer. The SDK listener is set
        // after showSplashView.
        if (isStartShow) {
            return
        }
        isStartShow = true
        try {
            addAdView()
            csjSplashAd?.showSplashView(splashAdView?.adSdkContainer)
            csjSplashAd?.setSplashAdListener(this)
            // interaction type 4: download ad
            if (csjSplashAd?.getInteractionType() == 4) {
                csjSplashAd?.let {
                    it.setDownloadListener(this)
                }
            }
        } catch (e: Throwable) {
            onShowError(e.message)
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
        // The exposure watchdog: if neither exposure nor a render failure arrives within 5 seconds
        // while valid, it reports AD_SHOW_TIME_OUT once.
        countDownDisposable = subscribeAsync(Observable.timer(5L, TimeUnit.SECONDS), {
            adLog("${TAG}, show timeout isAdExpose:${isAdExpose}, isAdRenderFail:${isAdRenderFail}")
            if (!isAdExpose && !isAdRenderFail && valid) {
                onBiddingAdLoss(5)
                isAdRenderFail = true
                loaderListener?.onAdRenderFail(
                    advertisementInfo,
                    OblatixAdErrorCode.AD_SHOW_TIME_OUT,
                    OblatixAdErrorCode.AD_SHOW_TIME_OUT_DESC
                )
            }
        })
    }

    override fun onSplashAdShow(splashAd: CSJSplashAd?) {
        adLog("${TAG}, onSplashAdShow isAdExpose:${isAdExpose}, isAdRenderFail:${isAdRenderFail}")
        // Only the first valid exposure before any render failure is reported. It replaces the
        // 5-second watchdog with a 6-second countdown, whose finish is reported unless a click or
        // close has already set isAdStop.
        if (!isAdExpose && !isAdRenderFail && valid) {
            isAdExpose = true
            loaderListener?.onRtbLoadDetectExposed(
                splashAdView?.adSdkContainer, advertisementInfo
            )
            val observable = Observable.timer(6L, TimeUnit.SECONDS)
            countDownDisposable?.dispose()
            countDownDisposable = subscribeAsync(observable, {
                adLog("${TAG}, countDown timeout")
                if (!isAdStop && valid) {
                    isAdStop = true
                    loaderListener?.onRtbAdCountDownFinish(advertisementInfo)
                }
            })
        }
    }

    override fun onSplashAdClick(ad: CSJSplashAd?) {//广告被点击时候回调
        adLog("${TAG}, onSplashAdClick")
        // The first of click, close or countdown finish sets isAdStop, and the others then report
        // nothing.
        if (isAdStop) {
            return
        }
        isAdStop = true
        loaderListener?.onRtbAdClick(advertisementInfo)
    }

    override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {//广告关闭时候回调
        adLog("${TAG}, onSplashAdClose $closeType")
        // If already stopped, only the close is forwarded. Otherwise closeType 1 is reported as a
        // skip and every other type as countdown finish.
        if (isAdStop) {
            loaderListener?.onSplashAdClose()
            return
        }
        isAdStop = true
        if (closeType == 1) {
            loaderListener?.onRtbAdSkip(advertisementInfo)
        } else {
            loaderListener?.onRtbAdCountDownFinish(advertisementInfo)
        }
    }
}
