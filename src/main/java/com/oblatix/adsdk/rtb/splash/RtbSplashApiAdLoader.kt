/*
 * Loads, shows and times one RTB splash ad in a caller-supplied container, and reports load,
 * bidding and pre-load outcomes. loadAd lazily builds the splash view and starts an image or video
 * download. The resource or video callback then funnels into loadSuccess or loadFail, and the
 * loadIn/loadOut flags ensure only the first outcome is reported. showRtbAd/onRtbAdShow attach the
 * view, wire the skip button, the volume toggle and a countdown timer. Those three, plus
 * hostResume after stopCountDown, share isAdStop so that the first trigger records click-eye info
 * and later ones only close the ad.
 */
package com.oblatix.adsdk.rtb.splash

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.oblatix.adsdk.R
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.core.SplashClickEyeManager
import com.oblatix.adsdk.biz.detector.AdDetectorListener
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.biz.loader.view.SplashAdView
import com.oblatix.adsdk.biz.loader.view.template.splash.ImageSplashAdView
import com.oblatix.adsdk.biz.manager.PreLoadAdLoader
import com.oblatix.adsdk.biz.manager.PreLoadState
import com.oblatix.adsdk.biz.manager.PreLoadStateListener
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.res.AdResourceDisplay
import com.oblatix.adsdk.res.AdResourceLoadListener
import com.oblatix.adsdk.res.AdVideoDownloadListener
import com.oblatix.adsdk.res.AdVideoLoadListener
import com.oblatix.adsdk.res.OblatixAdResourceLoader
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.AdUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * RTB开屏广告类
 */
class RtbSplashApiAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private var adContainer: ViewGroup?,
    private val config: SplashAdLoadConfig,
    private val isColdSplash: Boolean,
    private var loaderListener: AdLoaderListener?,
    //探测监听
    private val detectorListener: AdDetectorListener?,
    //视频下载监听
    private val adVideoDownloadListener: AdVideoDownloadListener?,
    //竞价结果上报监听
    private val biddingListener: RTBBiddingAdListener?,
    private val isRTB: Boolean = true
) : BaseTaskManager(), OblatixAdLoader, AdResourceLoadListener, AdVideoLoadListener,
    RTBBiddingAdListener, PreLoadAdLoader, PreLoadStateListener {

    /**
     * Log prefix. For example, with isRTB true and defaultAdv 1 it is "RTB_API(兜底)", and with
     * isRTB false it is always "API(兜底)".
     */
    private val TAG = if (isRTB) {
        //兜底
        if (advertisementInfo.defaultAdv == 1) "RTB_API(兜底)" else "RTB_API"
    } else {
        "API(兜底)"
    }

    //倒计时disposable
    private var countDownDisposable: Disposable? = null

    //是否从后台切回界面后被结束倒计时
    private var isStopCountDown = false

    //开屏跳过或倒计时结束后,广告是否自动关闭
    private var isAdStop = false

    //开屏广告View
    private var splashAdView: SplashAdView? = null

    //视频播放器
    private var adResourceDisplay: AdResourceDisplay? = null

    //是否是自定义的不显示跳过按钮的开屏
    private var isFullScreen = false
    /**
     * Size reported by the successful load, kept until show time for the click-eye view and for
     * onAdLoaded.
     */
    private var width: Int = 0
    private var height: Int = 0

    //跳过点击监听
    private var skipListener: View.OnClickListener? = null

    //是否是广告视频
    private var isVideo = false

    //广告开始加载和加载结束标记
    private var loadIn = false
    /**
     * Set by whichever of loadSuccess, loadFail or adLoadFail runs first; the others then skip
     * their reporting.
     */
    private var loadOut = false

    //竞价是否成功
    private var biddingLossReason = 0
    private var biddingWinPrice = 0.0
    /**
     * Also acts as the report-once guard in onBiddingAdWin, because a nonzero stored value blocks
     * further win reports.
     */
    private var biddingLossPrice = 0.0

    //资源是否加载成功
    private var isLoadSuccess = false

    ///////////////////// 预加载相关参数 /////////////////////
    //预加载状态监听
    private var preLoadStateListener: PreLoadStateListener? = null

    //监听状态
    override var preLoadState: PreLoadState = PreLoadState.DEFAULT

    //加载失败的code
    override var preLoadCode = 0

    //加载失败的msg
    override var preLoadMsg: String? = null

    //需要预加载的广告
    override val preLoadAd: AdvertisementInfo = advertisementInfo
    /////////////////////////////////////

    //是否已经调了接口曝光
    private var isStartShow = false

    /**
     * 清理资源
     */
    override fun clear() {
        // Teardown only runs while valid is true, so a second clear after release returns early.
        if (!valid) {
            return
        }
        adLog("$TAG, clear, loadIn: $loadIn, loadOut: $loadOut")
        // A load that started but never finished is reported as a failure before the listener is
        // dropped.
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        // Nulling the listener first keeps the release steps below from producing callbacks to the
        // host.
        this.loaderListener = null
        this.splashAdView?.release()
        clearTask()
        release()
    }

    /**
     * 关闭广告
     */
    override fun closeAd() {
        adLog("$TAG, closeAd")
        // Only empties the container; player and view resources stay until clear.
        adContainer?.removeAllViews()
    }

    /**
     * hostDestroy
     */
    override fun hostDestroy() {
        super.hostDestroy()
    }

    /**
     * hostPause
     */
    override fun hostPause() {
        adLog("$TAG, hostPause")
        super.hostPause()
        //App退到后台暂停视频
        adResourceDisplay?.pause()
    }

    /**
     * hostResume
     */
    override fun hostResume() {
        adLog("$TAG, hostResume")
        super.hostResume()
        //App重新显示
        if (isStopCountDown) {
            // The skip button or the timer already finished the ad, so the only remaining step is
            // the close callback.
            if (isAdStop) {
                loaderListener?.onSplashAdClose()
                return
            }
            // The countdown was stopped while in the background, so the ad is treated as finished:
            // click-eye info is recorded, the ad is marked stopped, and it is closed.
            setSplashClickEyeInfo()
            //在后台期间广告到了倒计时结束的时间,直接消除广告
            isAdStop = true
            loaderListener?.onSplashAdClose()
        } else {
            //App重新显示时播放视频
            adResourceDisplay?.play()
        }
    }

    /**
     * hostStart
     */
    override fun hostStart() {
        super.hostStart()
    }

    /**
     * hostStop
     */
    override fun hostStop() {
        super.hostStop()
    }

    /**
     * isAdReady
     */
    override fun isAdReady(): Boolean {
        return super.isAdReady()
    }

    /**
     * loadAd
     */
    override fun loadAd() {
        adLog("$TAG, load ad, loadIn: $loadIn, loadOut: $loadOut, valid: ${valid}, adInfo: ${advertisementInfo.adInfo()}")
        // Guards against a repeated load and against loading after release; loadIn is never reset,
        // so each instance loads at most once.
        if (loadIn || !valid) {
            return
        }
        loadIn = true

        // The start is reported before any resource work, so a synchronous failure below still
        // follows a start event.
        loaderListener?.onRtbAdLoadStart(advertisementInfo)

        try {
            val splashAdView = getSplashAdView()
            // A value of 1 routes to the video loader, whose callbacks are
            // onVideoLoadSuccess/onVideoLoadFail; any other value uses the image loader sized to
            // the container.
            if (advertisementInfo.hasVideo == 1) {
                OblatixAdResourceLoader.loadSplashVideo(
                    splashAdView.adVideoView,
                    advertisementInfo, this, adVideoDownloadListener
                )
            } else {
                val containerWidth = AdUtils.getSplashWidth(adContainer)
                val containerHeight = AdUtils.getSplashHeight(adContainer)
                adLog("$TAG, loadSplashImage containerWidth:$containerWidth containerHeight:$containerHeight")
                OblatixAdResourceLoader.loadSplashImage(
                    activity.applicationContext,
                    splashAdView.adImageView,
                    advertisementInfo,
                    containerWidth,
                    containerHeight,
                    this
                )
            }
            //加载动态点睛图标
            adLog("$TAG, loadSplash")
            // The click-eye icon is fetched alongside the main resource; its result is not part of
            // this loader's success or failure.
            SplashClickEyeManager.loadSplashClickEyeImg(
                activity.applicationContext,
                advertisementInfo
            )
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // Any exception thrown while starting the load becomes a reported load failure with
            // code 7 rather than propagating.
            adLoadFail(7, "api loadAd error msg:${throwable.message}")
        }
    }

    /**
     * onAdVideoPlayFail
     */
    override fun onAdVideoPlayFail(code: Int, errorMsg: String) {
        adLog("$TAG, onAdVideoPlayFail, code: $code, msg: $errorMsg")
        // The loss is recorded before loadFail, while loadIn is true and isStartShow is false, so
        // the guards in onBiddingAdLoss let it through.
        onBiddingAdLoss(4)
        loadFail(code, errorMsg)
    }

    /**
     * onAdVideoPlayEnd
     */
    override fun onAdVideoPlayEnd(player: AdResourceDisplay) {
    }

    /**
     * onAdVideoPlayStart
     */
    override fun onAdVideoPlayStart(player: AdResourceDisplay) {
    }

    /**
     * onBiddingAdLoss
     */
    override fun onBiddingAdLoss(reason: Int, winPrice: Double, info: AdvertisementInfo?) {
        // Losses are ignored once the ad has been shown or before loading began.
        if (isStartShow || !loadIn) {
            return
        }
        if (advertisementInfo.defaultAdv == 1) {
            //兜底就不走竞价
            return
        }
        // Only the first loss reason is kept. For example, a timeout reason 2 followed by a
        // resource failure reason 4 reports 2.
        if (this.biddingLossReason != 0) {
            return
        }
        adLog("$TAG, onBiddingAdLoss reason:$reason")
        this.biddingLossReason = reason
        this.biddingWinPrice = winPrice
        //损失上报
        reportBiddingFailed(advertisementInfo)
    }

    /**
     * onBiddingAdWin
     */
    override fun onBiddingAdWin(lossPrice: Double, info: AdvertisementInfo?) {
        // A win with lossPrice 0.0 leaves the guard at 0.0, so a later win would report again.
        if (this.biddingLossPrice != 0.0) {
            //只上报一次
            return
        }
        adLog("$TAG, onBiddingAdWin defaultAdv:${advertisementInfo.defaultAdv}")
        // The win clears any loss reason recorded earlier, even for a fallback ad that skips the
        // report below.
        this.biddingLossReason = 0
        this.biddingLossPrice = lossPrice
        if (advertisementInfo.defaultAdv == 1) {
            //兜底就不走竞价
            return
        }
        reportBiddingSuccess(advertisementInfo)
    }

    /**
     * onPreLoadFail
     */
    override fun onPreLoadFail(code: Int, msg: String) {
        // The failure is stored so that a pre-load listener registered later can read the state,
        // code and message.
        preLoadState = PreLoadState.LOAD_FAIL
        preLoadCode = code
        preLoadMsg = msg
        preLoadStateListener?.onPreLoadFail(code, msg)
    }

    /**
     * onPreLoadSuccess
     */
    override fun onPreLoadSuccess(view: View?) {
        preLoadState = PreLoadState.LOAD_SUCCESS
        preLoadStateListener?.onPreLoadSuccess(view)
    }

    /**
     * onResourceLoadFail
     */
    override fun onResourceLoadFail(errorCode: Int, msg: String, info: AdvertisementInfo?) {
        adLog("$TAG, onResourceLoadFail, code: $errorCode, msg: $msg")
        onBiddingAdLoss(4)
        loadFail(errorCode, msg)
    }

    /**
     * onResourceLoadStart
     */
    override fun onResourceLoadStart(info: AdvertisementInfo?) {
        super.onResourceLoadStart(info)
    }

    /**
     * onResourceLoadSuccess
     */
    override fun onResourceLoadSuccess(width: Int, height: Int, info: AdvertisementInfo?) {
        // The full-screen flag comes from the template type (2 means full screen), not from the
        // image size; this local shadows the field until loadSuccess stores it.
        val isFullScreen = advertisementInfo.adTemplateType == 2
        adLog("$TAG, onResourceLoadSuccess, width: $width, height: $height, isFullScreen: $isFullScreen")
        loadSuccess(width, height, isFullScreen)
    }

    /**
     * onRtbAdShow
     */
    override fun onRtbAdShow(activity: Activity?) {
        adLog("$TAG, onRtbAdShow, isLoadSuccess:$isLoadSuccess, isStartShow: $isStartShow, isVideo: $isVideo")
        // Showing is one-shot; isStartShow also stops later bidding losses from being reported.
        if (isStartShow) {
            return
        }
        isStartShow = true
        addAdView()
        // The exposure callback is posted to the container's message queue so it runs after
        // addAdView has attached the root view.
        splashAdView?.adSdkContainer?.run {
            post {
                loaderListener?.onRtbLoadDetectExposed(splashAdView?.adSdkContainer, advertisementInfo)
            }
        }
        // openScreenDuring is in seconds. For example, 5 gives 5000 ms, used both for the view's
        // countdown and for the close timer below.
        val countDown = advertisementInfo.openScreenDuring * 1000
        loadSplashClickEyeAdView(isFullScreen, width, height, countDown)
        adLog("$TAG, rtbAdShow, countDown: $countDown")

        if (isVideo) {
            splashAdView?.adVideoView?.visibility = View.VISIBLE
            splashAdView?.adVideoVolumeView?.also { vv ->
                vv.visibility = View.VISIBLE
                vv.setOnClickListener {
                    // changeVolume returns the new mute state; with no player the icon falls back
                    // to the muted image.
                    val isMute = adResourceDisplay?.changeVolume() ?: true
                    adLog("$TAG, onAdVideoVolumeViewClick, isMute: $isMute")
                    vv.setImageResource(
                        if (isMute) R.drawable.icn_volume_off else R.drawable.icn_volume_on
                    )
                }
                // The click runs once at show time, so the first toggle is applied immediately and
                // the icon matches the player state.
                vv.performClick()
            }
        }
        splashAdView?.onAdLoaded(
            isFullScreen, true,
            advertisementInfo.isOblatixAd,
            width, height,
            countDown,
            advertisementInfo.contentShowFlag,
            advertisementInfo.clickAreaLimitFlag,
            advertisementInfo.adTip
        )
        // The skip button shares isAdStop with the timer and hostResume. The first path to fire
        // records click-eye info, runs the video release listener and reports the skip, while
        // later clicks only close.
        splashAdView?.adSkipView?.also {
            //跳过按钮点击
            it.setOnClickListener {
                if (isAdStop) {
                    loaderListener?.onSplashAdClose()
                    return@setOnClickListener
                }
                setSplashClickEyeInfo()
                isAdStop = true
                skipListener?.onClick(it)
                loaderListener?.onRtbAdSkip(advertisementInfo)
            }
        }
        //广告显示后的倒计时结束
        countDownDisposable = subscribeAsync(
            Observable.timer(countDown.toLong(), TimeUnit.MILLISECONDS),
            {
                // If the ad was already stopped by a skip, timer expiry only closes it; otherwise
                // it is marked stopped and reported as a finished countdown.
                if (isAdStop) {
                    loaderListener?.onSplashAdClose()
                    return@subscribeAsync
                }
                setSplashClickEyeInfo()
                isAdStop = true
                loaderListener?.onRtbAdCountDownFinish(advertisementInfo)
            })
    }

    /**
     * onRtbLevelTimeout
     */
    override fun onRtbLevelTimeout() {
        adLog("$TAG, onRtbLevelTimeout")
        // Reason 2 is passed for a level timeout; it is kept only if no earlier loss was recorded.
        onBiddingAdLoss(2)
    }

    /**
     * onTotalTimeout
     */
    override fun onTotalTimeout() {
        super.onTotalTimeout()
    }

    /**
     * onVibrateEvent
     */
    override fun onVibrateEvent(): Boolean {
        return super.onVibrateEvent()
    }

    /**
     * onVideoLoadFail
     */
    override fun onVideoLoadFail(code: Int, errorMsg: String) {
        adLog("$TAG, onVideoLoadFail, code: $code, msg: $errorMsg")
        onBiddingAdLoss(4)
        loadFail(code, errorMsg)
    }

    /**
     * onVideoLoadSuccess
     */
    override fun onVideoLoadSuccess(player: AdResourceDisplay, width: Int, height: Int) {
        adLog("$TAG, onVideoLoadSuccess, width: $width, height: $height")
        // Any earlier player is released before it is replaced, so only one display stays attached
        // to this loader.
        adResourceDisplay?.release()
        adResourceDisplay = player
        isVideo = true
        // Video is always treated as full screen, and the listener passed here becomes
        // skipListener, so pressing skip releases this player.
        loadSuccess(width, height, true,
            View.OnClickListener {
                player.release()
            }
        )
    }

    /**
     * reportBiddingFailed
     */
    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingFailed reason:$biddingLossReason")
        // The stored reason is written onto this loader's own ad info before the listener receives
        // the adInfo argument.
        advertisementInfo.biddingLossReason = biddingLossReason
        this.biddingListener?.reportBiddingFailed(adInfo)
    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingSuccess")
        advertisementInfo.biddingLossReason = 0
        this.biddingListener?.reportBiddingSuccess(adInfo)
    }

    /**
     * setPreInitListener
     */
    override fun setPreInitListener(listener: PreLoadStateListener?) {
        preLoadStateListener = listener
    }

    /**
     * showAd
     */
    override fun showAd(activity: Activity?) {
        super.showAd(activity)
    }

    /**
     * showRtbAd
     */
    override fun showRtbAd(activity: Activity?, container: ViewGroup) {
        // The container given at show time replaces the one from construction; addAdView and the
        // click-eye view use it.
        this.adContainer = container
        onRtbAdShow(activity)
    }

    /**
     * stopCountDown
     */
    override fun stopCountDown() {
        adLog("$TAG, stopCountDown")
        isStopCountDown = true
        // Disposing the timer keeps the countdown callback from firing; hostResume then closes the
        // ad.
        countDownDisposable?.dispose()
        countDownDisposable = null
        splashAdView?.stopTick()
    }

    /**
     * addAdView
     */
    private fun addAdView() {
        splashAdView?.rootView?.run {
            // The container is emptied first so the splash root view is its only child.
            adContainer?.removeAllViews()
            adContainer?.addView(this)
        }
    }

    /**
     * adLoadFail
     */
    private fun adLoadFail(code: Int, msg: String) {
        adLog("$TAG, adLoadFail, code: $code, msg: $msg")
        // Unlike loadFail, the listener and pre-load state are notified only while valid, mid-load
        // and not yet finished. The listener is nulled in every case.
        if (valid && loadIn && !loadOut) {
            loadOut = true
            this.loaderListener?.onRtbAdLoadFail(code, msg, advertisementInfo)
            onPreLoadFail(code, msg)
        }
        // Dropping the listener here also silences the notify step when clear calls this method.
        this.loaderListener = null
    }

    /**
     * clearTask
     */
    private fun clearTask() {
        splashAdView?.adVideoView?.let {
            OblatixAdResourceLoader.clearTask(it)
        }
        splashAdView?.adImageView?.let {
            OblatixAdResourceLoader.clearTask(it)
        }
        adResourceDisplay?.release()
        adResourceDisplay = null
    }

    /**
     * getSplashAdView
     */
    private fun getSplashAdView(): SplashAdView {
        // The view is created once and reused, so the loaders in loadAd and the show path work on
        // the same views.
        return splashAdView ?: run {
            adLog("$TAG, create ImageSplashAdView")
            val newOne = ImageSplashAdView(
                activity.applicationContext,
                detectorListener, config, advertisementInfo
            )
            splashAdView = newOne
            newOne
        }
    }

    /**
     * loadFail
     */
    private fun loadFail(code: Int, msg: String) {
        // Only the first failure is reported; if loadSuccess ran first, a later failure from the
        // player or resources is ignored.
        if (loadOut) {
            return
        }
        loadOut = true
        splashAdView?.onAdLoadFail()
        loaderListener?.onRtbAdLoadFail(code, msg, advertisementInfo)
        onPreLoadFail(code, msg)
        this.loaderListener = null

        // A failed load frees the view, pending loads and the player at once instead of waiting
        // for clear.
        splashAdView?.release()
        clearTask()
        release()
    }

    /**
     * loadSplashClickEyeAdView
     */
    private fun loadSplashClickEyeAdView(
        isFullScreen: Boolean,
        width: Int,
        height: Int,
        countDown: Int
    ) {
        SplashClickEyeManager.loadSplashClickEyeAdView(
            activity.applicationContext,
            adContainer,
            config,
            advertisementInfo,
            isFullScreen,
            width,
            height,
            countDown,
            isColdSplash,
            detectorListener
        )
    }

    /**
     * loadSuccess
     */
    private fun loadSuccess(
        width: Int, height: Int, isFullScreen: Boolean,
        clickListener: View.OnClickListener? = null
    ) {
        // First outcome wins. For example, an image success after a video failure is dropped
        // because loadOut is already true.
        if (loadOut) {
            return
        }
        loadOut = true
        this.isFullScreen = isFullScreen
        this.width = width
        this.height = height
        this.skipListener = clickListener
        isLoadSuccess = true
        this.loaderListener?.onRtbAdLoadSuccess(splashAdView?.adSdkContainer, advertisementInfo)
        // Both the loader listener and the pre-load listener receive the same SDK container view,
        // which becomes visible content only when shown.
        onPreLoadSuccess(splashAdView?.adSdkContainer)
    }

    /**
     * setSplashClickEyeInfo
     */
    private fun setSplashClickEyeInfo() {
        // Called before the ad is marked stopped, from the skip, timer and resume paths, so the
        // click-eye manager gets the current splash view.
        SplashClickEyeManager.setSplashClickEyeInfo(
            activity.applicationContext,
            splashAdView,
            advertisementInfo,
            isColdSplash
        )
    }
}
