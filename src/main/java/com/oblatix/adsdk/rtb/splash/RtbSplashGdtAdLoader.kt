/*
 * Loads and shows a GDT splash ad as one bidder in an RTB flow, forwarding each outcome to an
 * AdLoaderListener. loadAd starts the GDT SDK. initSuccess then builds a SplashAD, with a bidding
 * token when one is present, and calls fetchAdOnly under a timeout. The SDK calls back into
 * onADLoaded, onNoAD, onADExposure, onADTick, onADClicked and onADDismissed, which set shared
 * boolean flags and report to the listener. Showing is a separate later step: showRtbAd attaches
 * an ImageSplashAdView and calls showAd into its SDK container. The loadIn and loadOut flags let a
 * load report at most one outcome, and clear closes the load and releases the ad and timers.
 */
package com.oblatix.adsdk.rtb.splash

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewGroup
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.detector.AdDetectorListener
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.biz.loader.view.SplashAdView
import com.oblatix.adsdk.biz.loader.view.template.splash.ImageSplashAdView
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.constant.GdtAdConstants
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.AdUtils
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * RTB 广点通开屏广告加载器
 *
 *
 * gdt 加载流程：
 * (1) 初始化广点通sdk
 * (2) 广点通sdk 调用加载广告接口 loadAd
 * (3) onADLoaded , 缓存广告，等待播放
 * (4) 调起广告，开始展示
 *
 */
class RtbSplashGdtAdLoader(
        private val activity: Context,
        internal val advertisementInfo: AdvertisementInfo,
        private var adContainer: ViewGroup?,
        private val config: SplashAdLoadConfig,
        internal val loaderListener: AdLoaderListener?,
        private val detectorListener: AdDetectorListener?,
        private val biddingListener: RTBBiddingAdListener?
) : BaseTaskManager(), OblatixAdLoader, SplashADListener, RTBBiddingAdListener {

    companion object {
        private const val TAG = "RTB_广点通"
    }

    /**
     * splashAdView is created lazily by getSplashAdView and then reused; splashAd is built in
     * initSuccess and set to null by clear.
     */
    private var splashAdView: SplashAdView? = null
    private var splashAd: SplashAD? = null

    /**
     * loadIn and loadOut together keep a single load outcome. adLoadFail needs loadIn true and
     * loadOut false, onADLoaded needs loadOut false, and both of them set loadOut.
     */
    private var loadIn = false//是否加载中
    private var loadOut = false//加载结束
    /**
     * isAdStop can be set by onADDismissed, by the exposure countdown or by clear. After that,
     * clicks and ticks are ignored and a later dismissal only sends onSplashAdClose.
     */
    private var isAdStop = false //广告结束
    private var isAdClick = false//开屏广告是否点击跳转
    /**
     * The 5-second show watchdog reports a render failure only if this flag is still false when it
     * fires.
     */
    internal var isAdExpose = false//广告曝光回调
    /**
     * This flag makes onADDismissed report a finished countdown instead of a skip.
     */
    private var isTickFinish = false//广告倒计时是否结束
    /**
     * This flag lets onShowError, the show watchdog and onNoAD report onAdRenderFail only once
     * between them. It also blocks a later exposure report.
     */
    internal var isAdRenderFail = false//广告渲染失败
    /**
     * This flag keeps onAdSdkLoaded to one call even if onADLoaded arrives more than once.
     */
    private var isLoadSuccess = false //广告加载成功
    /**
     * isStartShow blocks repeated show attempts, and once set it turns onBiddingAdLoss into a
     * no-op.
     */
    private var isStartShow = false
    /**
     * A repeated onStartSuccess callback is ignored, so at most one fetch is started.
     */
    private var isInitSuccess = false

    /**
     * initSuccess reads this flag after building SplashAD and before calling fetchAdOnly.
     */
    private var rtbLevelTimeout = false //rtb链路整体超时

    /**
     * A value of 0 means no loss is recorded yet, and any other value blocks further losses. A
     * biddingLossPrice of 0.0 likewise leaves onBiddingAdWin open, and biddingWinPrice is sent
     * only when the reason is 1.
     */
    private var biddingLossReason = 0
    private var biddingLossPrice = 0.0
    private var biddingWinPrice = 0.0

    //进入开屏广告后，记录自动跳过时间的倒计时回调
    private var countDownDisposable: Disposable? = null


    /*******************************LoaderLifeCycle(start)****************************************/
    override fun loadAd() {
        // The guard below makes loadAd take effect once per instance, because loadIn is never
        // reset.
        adLog("$TAG, load ad, loadIn: $loadIn, loadOut: $loadOut, valid: $valid, adInfo: ${advertisementInfo.adInfo()}")
        if (loadIn || !valid) {
            return
        }
        loadIn = true
        // Start is reported before the ids are checked, so an empty id produces a start followed
        // by a failure with code 5.
        loaderListener?.onRtbAdLoadStart(advertisementInfo)

        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId)) {
            adLoadFail(5, "adId is empty")
            return
        }

        // When the SDK starts, control continues in initSuccess; a failed start is reported as
        // load failure code 7.
        SdkClientManager.initGdtSdk(activity, advertisementInfo.appId, object : GDTAdSdk.OnStartListener {
            override fun onStartFailed(e: Exception?) {
                adLoadFail(
                        7,
                        "gdt loadAd error msg:${e?.message}"
                )
            }

            override fun onStartSuccess() {
                initSuccess()
            }
        })
    }

    /**
     * Returns false before init, after clear (splashAd is null), and whenever the SDK check
     * throws.
     */
    override fun isAdReady(): Boolean {
        return try {
            splashAd?.isValid ?: false
        } catch (t: Throwable) {
            t.printStackTrace()
            false
        }
    }

    /**
     * Only empties the container; the SDK ad object and the timers are left untouched.
     */
    override fun closeAd() {
        adLog("$TAG, closeAd")
        adContainer?.removeAllViews()
    }

    /**
     * Disposes whichever countdown is current, either the 5-second show watchdog or the 6-second
     * exposure timer, and stops the view's tick.
     */
    override fun stopCountDown() {
        adLog("$TAG, stopCountDown")
        countDownDisposable?.dispose()
        splashAdView?.stopTick()
    }

    /**
     * Replaces the container passed to the constructor; addAdView attaches the ad view to this new
     * container.
     */
    override fun showRtbAd(activity: Activity?, container: ViewGroup) {
        adContainer = container
        onRtbAdShow(activity)
    }

    override fun clear() {
        if (!valid) {
            return
        }

        adLog("$TAG, clear, loadIn: $loadIn, loadOut: $loadOut")
        //调用 clear 后广告销毁了，也就没有后续的广告回调信息了。所以这一步需要系统回调上游广告加载失败
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        // With loadOut and isAdStop set, late SDK callbacks do little: onADLoaded returns early,
        // clicks are ignored and a dismissal only sends a close.
        loadOut = true
        isAdStop = true


        countDownDisposable?.dispose()
        splashAd = null
        splashAdView?.release()

        release()
    }
    /*******************************LoaderLifeCycle(end)****************************************/


    /*******************************Gdt break part(start)****************************************/
    private fun addAdView() {
        // An exception here propagates to onRtbAdShow, which reports it as a show error.
        val contentView = getSplashAdView().rootView
        adContainer?.removeAllViews()
        adContainer?.addView(contentView)
    }

    private fun getSplashAdView(): SplashAdView {
        var mAdView = splashAdView
        if (mAdView == null) {
            adLog("$TAG, create ImageSplashAdView")
            mAdView = ImageSplashAdView(
                    activity.applicationContext,
                    detectorListener,
                    config,
                    advertisementInfo
            )
            splashAdView = mAdView
        }

        return mAdView
    }

    private fun initSuccess() {
        if (isInitSuccess) {
            return
        }
        isInitSuccess = true

        // defer builds SplashAD only when the observable is subscribed. If it has not finished
        // within adLoadTimeOut seconds, the error handler reports code 7.
        val loadAdObj = Observable.defer {
            //请求开屏广告
            val biddingInfo = advertisementInfo.biddingInfo
            var token: String? = null
            // A token is read only for bidding ads that carry biddingInfo. A JSON parse error is
            // logged and the ad is then built without a token.
            if (advertisementInfo.biddingFlag && !biddingInfo.isNullOrEmpty()) {
                try {
                    token = JSONObject(biddingInfo).optString("token")
                    adLog("$TAG, biddingInfo token:$token")
                } catch (t: Throwable) {
                    adLog("$TAG, biddingInfo ${t.message}")
                }
            }

            // The SDK timeout is given in milliseconds, so an adLoadTimeOut of 3 becomes 3000. The
            // same value bounds the Rx timeout in seconds.
            splashAd = if (!token.isNullOrEmpty()) {
                SplashAD(
                    activity.applicationContext,
                    advertisementInfo.adId,
                    this,
                    AdUtils.adLoadTimeOut.toInt() * 1000,
                    token
                )
            } else {
                SplashAD(
                    activity.applicationContext,
                    advertisementInfo.adId,
                    this,
                    AdUtils.adLoadTimeOut.toInt() * 1000
                )
            }

            // Here the ad object already exists but is never fetched. The emitted false is ignored
            // because no onNext handler is passed.
            if (rtbLevelTimeout) {
                adLog("$TAG, 触发全局超时，不再执行后续广告请求")
                return@defer Observable.just(false)
            }
            // fetchAdOnly loads without displaying; the result comes back through onADLoaded or
            // onNoAD.
            splashAd?.fetchAdOnly()
            adLog("$TAG, fetchAdOnly")
            Observable.just(true)
        }.timeout(
            AdUtils.adLoadTimeOut, TimeUnit.SECONDS
        )

        subscribeAsync<Boolean>(loadAdObj, null, {
            adLoadFail(
                7,
                "gdt loadAd error msg:${it.message}"
            )
        })
    }

    /**
     * Always logs, but reports a failure only while a load is open. For example, an init failure
     * that arrives after onADLoaded is dropped.
     */
    private fun adLoadFail(errorCode: Int, errorMsg: String?) {
        adLog("$TAG, adLoadFail, code: $errorCode, msg: $errorMsg")
        if (!valid || !loadIn || loadOut) return
        loadOut = true

        loaderListener?.onRtbAdLoadFail(errorCode, errorMsg ?: "", advertisementInfo)
    }
    /*******************************Gdt break part(end)****************************************/


    /*****************************SplashADListener（start)*****************************************/
    /**
     * 广点通开屏 onADLoaded 回调后已经在缓存中，然后再调起开屏进行展示
     */
    override fun onRtbAdShow(activity: Activity?) {
        adLog("$TAG, onRtbAdShow, isLoadSuccess:$isLoadSuccess, isStartShow: $isStartShow")
        if (isStartShow) {
            return
        }
        // When the ad is not ready, onShowError reports a render failure and a close. isStartShow
        // is still false at this point, so a bidding loss with reason 5 is also recorded.
        if (!isAdReady()) {
            onShowError("splashAd is not valid")
            return
        }
        // Set before the view is attached, so a failed attach or show cannot be retried.
        // Bidding-loss reports are blocked from here on.
        isStartShow = true

        try {
            addAdView()
        } catch (t: Throwable) {
            onShowError(t.message)
            return
        }

        // Queues the show on the container's message queue, where it runs after addAdView has
        // added the template view.
        adContainer?.post {
            try {
                splashAd?.showAd(splashAdView?.adSdkContainer)
            } catch (t: Throwable) {
                onShowError(t.message)
                return@post
            }

            // Tells the template view that the ad is in place, passing the ad's click-area limit
            // flag.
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

            //开屏倒计时
            val observable = Observable.timer(5, TimeUnit.SECONDS)
            countDownDisposable =
                subscribeAsync<Long>(observable) {
                    if (!isAdExpose && !isAdRenderFail && valid) {
                        isAdRenderFail = true
                        loaderListener?.onAdRenderFail(advertisementInfo, 7, "gdt show timeout")
                    }
                }
        }
    }

    private fun onShowError(errorMsg: String?) {
        adLog("$TAG onShowError, isAdRenderFail:$isAdRenderFail")
        // The render failure is reported once, but the close below is sent on every call.
        if (!isAdRenderFail) {
            onBiddingAdLoss(5)
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(
                advertisementInfo,
                7,
                "gdt onShowError msg:$errorMsg"
            )
        }
        loaderListener?.onSplashAdClose()
    }

    override fun onADLoaded(expireTimestamp: Long) {
        adLog("$TAG, onADLoaded expireTimestamp: $expireTimestamp")
        if (!isLoadSuccess) {
            isLoadSuccess = true
            loaderListener?.onAdSdkLoaded(advertisementInfo)
        }

        if (loadOut) {
            return
        }
        loadOut = true

        // Both values are on the elapsedRealtime clock, so min holds seconds, not minutes. For
        // example, an expiry 1,830,000 ms ahead gives min = 1830, logged as 30 minutes 30 seconds.
        val min = (expireTimestamp - SystemClock.elapsedRealtime()) / 1000
        adLog("$TAG, onADLoaded, 加载成功,广告将在:${min / 60}分${(min - min / 60 * 60)}秒后过期，请在此之前展示(showAd)")

        try {
            val extra = splashAd?.extraInfo?.get("request_id")
            if (extra is String) {
                advertisementInfo.requestId = extra
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        // Only for bidding type 2 are the SDK's ECPM level and price copied. A null or
        // non-positive price leaves salePrice unchanged.
        if (advertisementInfo.adBiddingType == 2) {
            try {
                val level = splashAd?.getECPMLevel()
                if (level != null) {
                    advertisementInfo.eCPMLevel = level
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }

            try {
                val price = splashAd?.eCPM
                if (price != null && price > 0) {
                    advertisementInfo.salePrice = price.toDouble()
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }

            adLog("$TAG, onADLoaded: eCPMLevel:${advertisementInfo.eCPMLevel}, salePrice: ${advertisementInfo.salePrice}")
        }

        loaderListener?.onRtbAdLoadSuccess(adContainer, advertisementInfo)
    }

    override fun onADDismissed() {
        adLog("$TAG, onADDismissed, isAdStop: $isAdStop, isAdClick:$isAdClick, isTickFinish: $isTickFinish, isAdExpose:$isAdExpose")
        if (isAdStop) {
            loaderListener?.onSplashAdClose()
            return
        }
        isAdStop = true
        // Checked in order, so a finished tick counts as a countdown finish even after a click. An
        // ad that was exposed and clicked before the tick finished ends as a plain close.
        when {
            isTickFinish -> {
                loaderListener?.onRtbAdCountDownFinish(advertisementInfo)
            }
            isAdExpose && !isAdClick -> {
                loaderListener?.onRtbAdSkip(advertisementInfo)
            }
            else -> {
                loaderListener?.onSplashAdClose()
            }
        }
    }

    override fun onNoAD(error: AdError?) {
        adLog("$TAG, onNoAD loadOut:$loadOut code:${error?.errorCode} msg:${error?.errorMsg}")
        // This is a no-op once showing has started or a loss is already recorded.
        onBiddingAdLoss(3)

        //onNoAD表示广告请求失败
        val errorCode =
            error?.errorCode?.plus(OblatixAdErrorCode.AD_SDK_ERROR_BASE) ?: 7
        val msg = "gdt onNoAD code:${error?.errorCode} msg:${error?.errorMsg}"

        // Before loadOut the error is a load failure; after it, the error becomes a single render
        // failure.
        if (!loadOut) {
            adLoadFail(errorCode, msg)
            return
        }

        if (!valid || isAdRenderFail) {
            return
        }

        isAdRenderFail = true
        loaderListener?.onAdRenderFail(advertisementInfo, errorCode, msg)
    }

    override fun onADPresent() {
        adLog("$TAG, onADPresent")
    }

    override fun onADClicked() {
        adLog("$TAG, onADClicked, isAdStop:$isAdStop, isAdClick:$isAdClick")
        if (isAdStop) {
            return
        }
        isAdClick = true
        loaderListener?.onRtbAdClick(advertisementInfo)
    }

    override fun onADExposure() {
        adLog("$TAG, onADExposure isAdExpose:$isAdExpose, isAdRenderFail:$isAdRenderFail")
        if (isAdExpose || isAdRenderFail) {
            return
        }
        if (!valid) {
            return
        }
        isAdExpose = true
        // Exposure is reported with the SDK container view as the exposed view.
        loaderListener?.onRtbLoadDetectExposed(splashAdView?.adSdkContainer, advertisementInfo)

        //开屏倒计时
        val observable = Observable.timer(6, TimeUnit.SECONDS)
        countDownDisposable?.dispose()
        countDownDisposable = subscribeAsync<Long>(observable) {
            adLog("$TAG, countDown timeout, isAdStop:$isAdStop, isAdClick:$isAdClick")
            if (!isAdStop && !isAdClick && valid) {
                isAdStop = true
                loaderListener?.onRtbAdCountDownFinish(advertisementInfo)
            }
        }
    }

    override fun onADTick(tick: Long) {
        if (isAdStop) {
            return
        }
        adLog("$TAG, onADTick tick: $tick")
        // The remaining time is checked against 500, so a tick of 400 marks the countdown as
        // finished.
        if (tick <= 500) {
            isTickFinish = true
        }
    }

    /**
     * Records only the first loss, and only while loading and before the show starts. The
     * parameters shadow the fields, hence the this qualifier.
     */
    override fun onBiddingAdLoss(biddingLossReason: Int, biddingWinPrice: Double, info: AdvertisementInfo?) {
        if (isStartShow || !loadIn || this.biddingLossReason != 0) {
            return
        }
        adLog("$TAG, onBiddingAdLoss reason:$biddingLossReason")
        this.biddingLossReason = biddingLossReason
        this.biddingWinPrice = biddingWinPrice
        reportBiddingFailed(advertisementInfo)
    }

    /**
     * Resets the loss reason so reportBiddingSuccess sends 0, and keeps the other side's price for
     * the win notice.
     */
    override fun onBiddingAdWin(biddingLossPrice: Double, info: AdvertisementInfo?) {
        if (this.biddingLossPrice != 0.0) {
            return
        }
        adLog("$TAG, onBiddingAdWin")
        biddingLossReason = 0
        this.biddingLossPrice = biddingLossPrice
        reportBiddingSuccess(advertisementInfo)
    }

    override fun onRtbLevelTimeout() {
        adLog("$TAG, onRtbLevelTimeout")
        rtbLevelTimeout = true
        // A level timeout is recorded as loss reason 2.
        onBiddingAdLoss(2)
    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingSuccess")
        adInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
        // When bidding used a token, only the listener is told. Otherwise the SDK gets a win
        // notice with prices truncated by toInt, so 12.9 becomes 12.
        if (adInfo.biddingFlag && !adInfo.biddingInfo.isNullOrEmpty()) {
            return
        }
        try {
            val win = hashMapOf<String, Any>()
            win["expectCostPrice"] = adInfo.salePrice.toInt()
            win["highestLossPrice"] = biddingLossPrice.toInt()
            splashAd?.sendWinNotification(win)
            adLog("$TAG, sendWinNotification")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingFailed reason:$biddingLossReason")
        adInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)
        if (adInfo.biddingFlag && !adInfo.biddingInfo.isNullOrEmpty()) {
            return
        }
        try {
            val loss = hashMapOf<String, Any>()
            // The stored reason is mapped through GdtAdConstants, and winPrice is added only when
            // the reason is 1.
            loss["lossReason"] = GdtAdConstants.getBiddingLossReason(biddingLossReason)
            if (biddingLossReason == 1) {
                loss["winPrice"] = biddingWinPrice.toInt()
            }
            loss["adnId"] = 2
            splashAd?.sendLossNotification(loss)
            adLog("$TAG, sendLossNotification")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
    /*****************************SplashADListener（end)*****************************************/
}
