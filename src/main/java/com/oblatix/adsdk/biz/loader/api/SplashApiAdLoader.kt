/*
 * Loads one splash ad, either an image or a video, into the given container, reports one load
 * result to the loader listener, then runs the countdown and skip handling that end the splash.
 * loadAd creates the view and starts the resource load with this object as the callback. The
 * resource and video callbacks lead to loadSuccess or loadFail. Both are guarded by loadOut and
 * totalTimeout, so only the first result before the global timeout is reported. After a success,
 * the skip button, the countdown timer and a resume after stopCountDown share isAdStop: the first
 * of them to fire records click-eye info, and any later one only sends onSplashAdClose.
 */
package com.oblatix.adsdk.biz.loader.api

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
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.res.AdResourceDisplay
import com.oblatix.adsdk.res.AdResourceLoadListener
import com.oblatix.adsdk.res.AdVideoDownloadListener
import com.oblatix.adsdk.res.AdVideoLoadListener
import com.oblatix.adsdk.res.OblatixAdResourceLoader
import com.oblatix.adsdk.util.AdUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class SplashApiAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private val adContainer: ViewGroup,
    private val config: SplashAdLoadConfig,
    private val isColdSplash: Boolean,
    private var loaderListener: AdLoaderListener?,
    private val detectorListener: AdDetectorListener?,
    private val adVideoDownloadListener: AdVideoDownloadListener?
) : BaseTaskManager(), OblatixAdLoader, AdResourceLoadListener, AdVideoLoadListener {

    /**
     * Created on the first call to getSplashAdView and reused by every later step.
     */
    private var splashAdView: SplashAdView? = null
    /**
     * Set by the first loadAd call that gets past its guard, so later calls return at once.
     */
    private var loadIn: Boolean = false
    /**
     * Set when a success or failure has been reported, so no second result is sent.
     */
    private var loadOut: Boolean = false
    /**
     * Set by whichever comes first of skip, countdown end or resume after stopCountDown.
     */
    private var isAdStop: Boolean = false
    /**
     * Once true, loadSuccess and loadFail report nothing and clear does not send the over-biz
     * error.
     */
    private var totalTimeout: Boolean = false
    private var isLoadSuccess: Boolean = false
    /**
     * The video player from the latest onVideoLoadSuccess, paused and resumed with the host and
     * released in clearTask.
     */
    private var adResourceDisplay: AdResourceDisplay? = null
    /**
     * Makes the next hostResume close the splash instead of resuming video playback.
     */
    private var isStopCountDown: Boolean = false
    //倒计时
    private var countDownDisposable: Disposable? = null

    /**
     * Runs only once per loader while it is valid; any exception from view creation or the
     * resource calls is reported through adLoadFail with code 7.
     */
    override fun loadAd() {
        adLog("$TAG, load ad, loadIn: $loadIn, loadOut: $loadOut, valid: $valid, adInfo: ${advertisementInfo.adInfo()}")
        if (loadIn || !valid) {
            return
        }
        loadIn = true
        loaderListener?.onAdLoadStart()
        try {
            val splashAdView = getSplashAdView()
            // A hasVideo value of 1 takes the video path, and every other value loads an image
            // sized to the container.
            if (advertisementInfo.hasVideo == 1) {
                OblatixAdResourceLoader.loadSplashVideo(
                    splashAdView.adVideoView,
                    advertisementInfo,
                    this,
                    adVideoDownloadListener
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
            adLog("$TAG, loadSplash")
            //click eye view
            SplashClickEyeManager.loadSplashClickEyeImg(activity.applicationContext, advertisementInfo)
        } catch (e: Throwable) {
            e.printStackTrace()
            adLoadFail(7, "api loadAd error msg:" + e.message)
        }
    }

    /**
     * 停止倒计时
     */
    override fun stopCountDown() {
        // Disposing the timer means onAdCountDownFinish will not fire, and the flag changes how
        // the next hostResume behaves.
        adLog("$TAG, stopCountDown")
        isStopCountDown = true
        countDownDisposable?.dispose()
        splashAdView?.stopTick()
    }

    override fun hostResume() {
        super.hostResume()
        // After the countdown is stopped, returning to the host ends the splash, and click-eye
        // info is recorded only if no other path has stopped the ad yet.
        if (isStopCountDown) {
            // 暂停倒计时的情况，消失
            if (isAdStop) {
                loaderListener?.onSplashAdClose()
                return
            }
            setSplashClickEyeInfo()
            isAdStop = true
            loaderListener?.onSplashAdClose()
        } else {
            //播放视频
            adResourceDisplay?.play()
        }
    }

    override fun hostPause() {
        super.hostPause()
        //暂停视频
        adResourceDisplay?.pause()
    }

    /**
     * Sends the over-biz error only when a load started, has no result yet and did not hit the
     * global timeout; it then drops the listener and frees views and tasks.
     */
    override fun clear() {
        if (!valid) return
        adLog("$TAG, clear, loadIn: $loadIn, loadOut: $loadOut, totalTimeout: $totalTimeout")
        if (!totalTimeout && loadIn && !loadOut) {
            adLoadFail(
                OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR,
                OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC
            )
        }
        loaderListener = null
        splashAdView?.release()
        clearTask()
        release()
    }

    /**
     * Only sets the flag; no callback is sent from here.
     */
    override fun onTotalTimeout() {
        adLog("$TAG, onTotalTimeout, 全局超时")
        totalTimeout = true
    }

    override fun onResourceLoadSuccess(
        width: Int,
        height: Int,
        info: AdvertisementInfo?
    ) {
        // A template type of 2 counts as full screen, and openScreenDuring is in seconds, so a
        // value of 5 gives 5000 ms.
        val isFullScreen = advertisementInfo.adTemplateType == 2
        val splashTime = advertisementInfo.openScreenDuring * 1000
        adLog("$TAG, onResourceLoadSuccess, width: $width, height: $height, isFullScreen: $isFullScreen")
        loadSuccess(splashTime, width, height, isFullScreen)
    }

    override fun onResourceLoadFail(
        code: Int,
        errorMsg: String,
        info: AdvertisementInfo?
    ) {
        adLog("$TAG, onResourceLoadFail, code: $code, msg: $errorMsg")
        loadFail(code, errorMsg)
    }

    /**
     * Only empties the container; the view and player are not released here.
     */
    override fun closeAd() {
        adLog("$TAG, closeAd")
        adContainer.removeAllViews()
    }

    override fun onVideoLoadFail(code: Int, errorMsg: String) {
        adLog("$TAG, onVideoLoadFail, code: $code, msg: $errorMsg")
        loadFail(code, errorMsg)
    }

    override fun onVideoLoadSuccess(player: AdResourceDisplay, width: Int, height: Int) {
        adLog("$TAG, onVideoLoadSuccess, width: $width, height: $height")
        // Releases any earlier player before keeping the new one, so a second success does not
        // leave two players open.
        adResourceDisplay?.release()
        adResourceDisplay = player
        val splashTime = advertisementInfo.openScreenDuring * 1000
        splashAdView?.adVideoView?.visibility = View.VISIBLE
        val adVideoVolumeView = splashAdView?.adVideoVolumeView
        adVideoVolumeView?.visibility = View.VISIBLE
        adVideoVolumeView?.apply {
            setOnClickListener {
                val isMute = player.changeVolume()
                adLog("$TAG, onAdVideoVolumeViewClick, isMute: $isMute")
                setImageResource(
                    if (isMute) {
                        R.drawable.icn_volume_off
                    } else {
                        R.drawable.icn_volume_on
                    }
                )
            }
            // Fires the listener once straight away, toggling the volume one time and setting the
            // icon to match the state changeVolume returns.
            performClick()
        }
        // Video is always shown as full screen, and the extra listener releases the player when
        // the skip button is pressed.
        loadSuccess(
            splashTime,
            width,
            height,
            true,
            onClickListener = View.OnClickListener {
                player.release()
            }
        )
    }

    override fun onAdVideoPlayStart(player: AdResourceDisplay) {

    }

    override fun onAdVideoPlayEnd(player: AdResourceDisplay) {

    }

    override fun onAdVideoPlayFail(code: Int, errorMsg: String) {
        adLog("$TAG, onAdVideoPlayFail, code: $code, msg: $errorMsg")
        loadFail(code, errorMsg)
    }

    /**
     * Reports only if the loader is valid, a load started and no result was sent yet, but it
     * always drops the listener; unlike loadFail it does not release the view or tasks.
     */
    private fun adLoadFail(code: Int, msg: String) {
        adLog("$TAG, adLoadFail, code: $code, msg: $msg")
        if (valid && loadIn && !loadOut) {
            loadOut = true
            loaderListener?.onAdLoadFail(code, msg)
        }
        loaderListener = null
    }

    /**
     * Replaces whatever the container holds with the splash root view, and does nothing if there
     * is no view yet.
     */
    private fun addAdView() {
        splashAdView?.getRootView()?.let {
            adContainer.removeAllViews()
            adContainer.addView(it)
        }
    }

    /**
     * Ignored once a result was sent or the global timeout hit; otherwise it tells the view,
     * reports the failure once and tears everything down.
     */
    private fun loadFail(code: Int, msg: String) {
        if (loadOut) {
            return
        }
        if (totalTimeout) {
            return
        }
        loadOut = true
        splashAdView?.onAdLoadFail()
        loaderListener?.onAdLoadFail(code, msg)
        loaderListener = null
        splashAdView?.release()
        clearTask()
        release()
    }

    /**
     * The image template is built for both ad kinds, because it also supplies the video and volume
     * views.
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
     * Cancels pending resource work on both views and frees the player, so no callback arrives
     * after teardown.
     */
    private fun clearTask() {
        splashAdView?.adVideoView?.let { OblatixAdResourceLoader.clearTask(it) }
        splashAdView?.adImageView?.let { OblatixAdResourceLoader.clearTask(it) }
        adResourceDisplay?.release()
        adResourceDisplay = null
    }

    /**
     * Guarded like loadFail, so only the first success before the timeout is shown and reported.
     */
    private fun loadSuccess(
        duration: Int,
        width: Int,
        height: Int,
        isFullScreen: Boolean,
        onClickListener: View.OnClickListener? = null
    ) {
        if (loadOut) {
            return
        }
        if (totalTimeout) {
            return
        }
        // The container is filled before the listener hears of success, and the view is configured
        // after the callback.
        loadOut = true
        addAdView()
        isLoadSuccess = true
        loaderListener?.onAdLoadSuccess(splashAdView?.adSdkContainer)
        loadSplashClickEyeAdView(isFullScreen, width, height, duration)
        splashAdView?.onAdLoaded(
            isFullScreen,
            true,
            advertisementInfo.isOblatixAd,
            width,
            height,
            duration,
            advertisementInfo.contentShowFlag,
            advertisementInfo.clickAreaLimitFlag,
            advertisementInfo.adTip
        )
        // The first stop records click-eye info, runs the extra listener and sends onAdSkip; later
        // clicks only send onSplashAdClose.
        splashAdView?.adSkipView?.setOnClickListener {
            adLog("$TAG, onAdSkip")
            if (isAdStop) {
                loaderListener?.onSplashAdClose()
                return@setOnClickListener
            }
            isAdStop = true
            setSplashClickEyeInfo()
            onClickListener?.let { listener -> listener.onClick(it) }
            loaderListener?.onAdSkip()
        }
        // duration is in milliseconds, as worked out in onResourceLoadSuccess or
        // onVideoLoadSuccess; stopCountDown disposes this subscription.
        val duringObservable = Observable.timer(duration.toLong(), TimeUnit.MILLISECONDS)
        countDownDisposable = subscribeAsync(duringObservable) {
            // 倒计时结束
            if (isAdStop) {
                loaderListener?.onSplashAdClose()
                return@subscribeAsync
            }
            setSplashClickEyeInfo()
            isAdStop = true
            loaderListener?.onAdCountDownFinish()
        }
    }

    /**
     * Hands the current view and ad to SplashClickEyeManager, passing whether this is a cold
     * splash.
     */
    private fun setSplashClickEyeInfo() {
        SplashClickEyeManager.setSplashClickEyeInfo(
            activity.applicationContext,
            splashAdView,
            advertisementInfo,
            isColdSplash
        )
    }

    /**
     * Gives SplashClickEyeManager the container, the size and the countdown length so it can build
     * its view for this ad.
     */
    private fun loadSplashClickEyeAdView(
        isFullScreen: Boolean,
        width: Int,
        height: Int,
        duration: Int
    ) {
        SplashClickEyeManager.loadSplashClickEyeAdView(
            activity.applicationContext,
            adContainer,
            config,
            advertisementInfo,
            isFullScreen,
            width,
            height,
            duration,
            isColdSplash,
            detectorListener
        )
    }

    companion object {
        private const val TAG: String = "SplashApiAdLoader"
    }
}
