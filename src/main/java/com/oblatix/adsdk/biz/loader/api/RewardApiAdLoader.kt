/*
 * Loads one reward video ad from a URL in the ad info, plays it in a reward view, shows it in a
 * full-screen dialog and reports each stage to a loader listener, an optional reward listener and,
 * for RTB, a bidding listener and a preload state listener. loadAd starts the player, and the
 * PlayerListener callbacks move the ad through ready, start, end or error. With preload off and an
 * Activity context, the ad shows as soon as it is ready; otherwise the host must call showAd
 * later. Boolean flags make each of load, ready, show and play-end take effect once, and clear
 * must be called at the end to release the view and drop listeners.
 */
package com.oblatix.adsdk.biz.loader.api

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import com.oblatix.adsdk.R
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.RewardAdListener
import com.oblatix.adsdk.biz.loader.view.PlayerListener
import com.oblatix.adsdk.biz.loader.view.RewardAdView
import com.oblatix.adsdk.biz.loader.view.template.reward.RewardVideoAdView
import com.oblatix.adsdk.biz.logger.OblatixAdLogger
import com.oblatix.adsdk.biz.manager.PreLoadAdLoader
import com.oblatix.adsdk.biz.manager.PreLoadState
import com.oblatix.adsdk.biz.manager.PreLoadStateListener
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.dialog.EZDialog
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.RomUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 激励视频加载器（内部实现）
 * */
class RewardApiAdLoader(private val activity: Context,
                        private val advertisementInfo: AdvertisementInfo,
                        private val logTracker: OblatixAdLogger?,
                        private var loaderListener: AdLoaderListener?,
                        private var rewardAdListener: RewardAdListener? = null,
                        private val biddingListener: RTBBiddingAdListener? = null,
                        private var preload: Boolean = false,
                        private val isRTB: Boolean = false) : BaseTaskManager(), OblatixAdLoader, RTBBiddingAdListener, PreLoadAdLoader, PreLoadStateListener {

    companion object {
        private const val TAG = "RewardApiAdLoader"
    }

    /**
     * Built once in init from the application context, so it holds no reference to the Activity;
     * every show, countdown and release call goes through it.
     */
    private val rewardAdView: RewardAdView
    private var preLoadStateListener: PreLoadStateListener? = null
    /**
     * Set only by onPreLoadSuccess and onPreLoadFail, and the setter stays private, so callers can
     * read it but never set it.
     */
    override var preLoadState = PreLoadState.DEFAULT
        private set
    override val preLoadAd: AdvertisementInfo
        get() = advertisementInfo
    override var preLoadCode: Int = 0
        private set
    override var preLoadMsg: String? = null
        private set

    /**
     * isReady and hasPlayEnd make the ready and end callbacks run once; loadIn marks that loadAd
     * has begun, loadOut that a success or failure result has already been reported.
     */
    private var isReady = false
    private var hasPlayEnd = false
    private var loadIn = false
    private var loadOut = false
    /**
     * isPause is set only when the host pauses, so hostResume resumes only after a real pause;
     * isShow gates the play-start callbacks and stops a second showAd.
     */
    private var isPause = false
    private var isShow = false
    /**
     * A reason of 0 means no loss has been reported yet, which lets onBiddingAdLoss report only
     * the first loss.
     */
    private var biddingLossReason = 0
    private var biddingLossPrice = 0.0
    private var biddingWinPrice = 0.0

    private var dialog: Dialog? = null
    private var countDown: Disposable? = null

    init {
        rewardAdView = RewardVideoAdView(activity.applicationContext, preload)
    }

    override fun hostStart() {
        super.hostStart()
    }

    override fun hostStop() {
        super.hostStop()
    }

    override fun hostResume() {
        super.hostResume()
        // With preload on the ad is not yet tied to the host's lifecycle, so pause and resume are
        // ignored until showAd turns preload off.
        if (!preload) {
            if (isPause) {
                isPause = false
                rewardAdView.resume()
                // The countdown is rebuilt from the view's current remainder, because hostPause
                // disposed the old subscription.
                startCountdown()
            }
        }
    }

    override fun hostPause() {
        super.hostPause()
        if (!preload) {
            isPause = true
            rewardAdView.pause()
            countDown?.dispose()
        }
    }

    override fun hostDestroy() {
        super.hostDestroy()
    }

    /**
     * 必须调用，清除资源，防止内存泄漏
     * */
    override fun clear() {
        adLog("RewardApiAdLoader, clear, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        closeAd()

        // A load that started but never reported a result is closed as a business error here, so
        // the listener still gets exactly one outcome.
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }

        rewardAdView.release()

        rewardAdListener = null
        loaderListener = null

        release()
    }

    override fun closeAd() {
        adLog("RewardApiAdLoader, closeAd")
        stopCountDown()
        dialog?.dismiss()
        dialog = null
    }

    /**
     * 广告加载
     * */
    override fun loadAd() {
        adLog("RewardApiAdLoader, loadAd, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")

        // Guards make loadAd single-use: a second call, or a call after the task is no longer
        // valid, does nothing.
        if (loadIn || !valid) return

        loadIn = true

        if (isRTB) {
            loaderListener?.onRtbAdLoadStart(advertisementInfo)
        } else {
            loaderListener?.onAdLoadStart()
        }

        val url = advertisementInfo.adVideoUrl_2
        // An empty URL records bidding loss reason 5 and fails with code 12 before any player or
        // click wiring is set up.
        if (url.isNullOrEmpty()) {
            onBiddingAdLoss(5)
            adLoadFail(12, "url is empty")
            return
        }

        rewardAdView.getRootView().setOnClickListener {
            adLog("RewardApiAdLoader, onAdSdkClick")
            if (isRTB) {
                loaderListener?.onRtbAdClick(advertisementInfo)
            } else {
                loaderListener?.onAdSdkClick()
            }
            rewardAdListener?.onADClick()
        }

        rewardAdView.getVoiceSwitchView().setOnClickListener {
            adLog("RewardApiAdLoader, switchVoice")
            rewardAdView.switchVoice()
        }

        // Toggles the voice state once before loading, so playback starts in the toggled state;
        // the switch view stays hidden until the player is ready.
        rewardAdView.switchVoice()
        rewardAdView.onAdLoaded(url, object : PlayerListener {
            override fun onPlayerReady() {
                adLog("RewardApiAdLoader, onPlayerReady, isReady: $isReady")
                // The player may report ready more than once, so only the first call reports load
                // success and may auto-show.
                if (isReady) return

                isReady = true

                hasPlayEnd = false
                loadOut = true
                if (isRTB) {
                    loaderListener?.onRtbAdLoadSuccess(null, advertisementInfo)
                    // For RTB the success also marks the preload state, so a preload state
                    // listener learns of it.
                    onPreLoadSuccess(null)
                } else {
                    loaderListener?.onAdLoadSuccess(null)
                }
                rewardAdListener?.onADLoad()

                rewardAdView.getVoiceSwitchView().visibility = View.VISIBLE

                // Auto-show needs preload off and an Activity context; with an application context
                // the ad waits for showAd.
                if (!preload) {
                    if (activity is Activity) {
                        isShow = true
                        showRewardDialog(activity)
                        startCountdown()
                        startExposeTimer()
                    }
                }
            }

            override fun onPlayerStart() {
                adLog("RewardApiAdLoader, onPlayerStart")
                // Play-start is reported only after the ad has been shown, not while it is only
                // loaded.
                if (isShow) {
                    loaderListener?.onAdSdkPlayStart()
                    rewardAdListener?.onVideoStart()
                }
            }

            override fun onPlayerEnded() {
                adLog("RewardApiAdLoader, onPlayerEnded, hasPlayEnd: $hasPlayEnd")
                // Reports complete, then reward, then close, in that order, once only, and then
                // frees the view.
                if (!hasPlayEnd) {
                    hasPlayEnd = true
                    loaderListener?.onAdSdkPlayComplete()
                    rewardAdListener?.onVideoComplete()
                    loaderListener?.onAdSdkReward()
                    rewardAdListener?.onReward(logTracker?.bid)
                    rewardAdListener?.onADClose(logTracker?.bid)
                    loaderListener?.onAdClose(rewardAdView.getRewardCloseView())
                    rewardAdView.release()
                }
            }

            override fun onPlayerError(code: Int, msg: String?) {
                adLog("RewardApiAdLoader, onPlayerError, code: $code, msg: $msg")
                onBiddingAdLoss(5)
                // Render failure is always reported, but load failure only if the error came
                // before ready, because after ready loadOut is already set.
                onVideoFailed(code, msg ?: "")
                if (!isReady) {
                    adLoadFail(code, msg ?: "")
                }
                rewardAdView.release()
            }
        })
    }

    private fun showRewardDialog(activity: Activity) {
        adLog("RewardApiAdLoader, showRewardDialog")
        rewardAdView.getRewardCloseView().setOnClickListener { showCloseDialog(activity) }

        // On these ROMs the dialog uses a full-screen, no-title theme; elsewhere the default
        // dialog theme is used, and both stretch the window with -1, which is MATCH_PARENT.
        dialog = if (RomUtils.isSamsungRom() || RomUtils.isMiuiRom() || RomUtils.isVivoRom() || RomUtils.isOppoRom()) {
            SamSungFullScreenDialog(activity, rewardAdView.getRootView())
        } else {
            FullScreenDialog(activity, rewardAdView.getRootView())
        }
        // Not cancelable, so Back cannot close the ad; only the close view and its confirm dialog
        // can end it early.
        dialog?.setCancelable(false)
        dialog?.show()
    }

    private class SamSungFullScreenDialog(context: Context, val view: View) : Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
            // A ColorDrawable with color 0 is transparent, so only the reward view is seen.
            window?.setBackgroundDrawable(ColorDrawable(0))
            window?.setLayout(-1, -1)
        }

        override fun dismiss() {
            // Cancelable is restored before dismissal so the dialog does not stay non-cancelable
            // after it closes.
            setCancelable(true)
            super.dismiss()
        }
    }

    private class FullScreenDialog(context: Context, val view: View) : Dialog(context) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
            window?.setBackgroundDrawable(ColorDrawable(0))
            window?.setLayout(-1, -1)
        }

        override fun dismiss() {
            setCancelable(true)
            super.dismiss()
        }
    }

    private fun showCloseDialog(activity: Activity) {
        adLog("RewardApiAdLoader, showCloseDialog")
        // The negative button reports close without a reward and frees the view; the positive
        // button only closes this prompt, and the ad keeps playing.
        EZDialog
            .Builder(activity)
            .setMessage(R.string.ad_reward_close_msg)
            .setNegativeButton(R.string.ad_reward_close_cancel) { _, _ ->
                rewardAdListener?.onADClose(logTracker?.bid)
                loaderListener?.onAdClose(rewardAdView.getRewardCloseView())

                rewardAdView.release()
            }
            .setPositiveButton(R.string.ad_reward_close_confirm) { dialogInterface, _ -> dialogInterface?.dismiss() }
            .show()
    }

    private fun onVideoFailed(code: Int, msg: String) {
        adLog("RewardApiAdLoader onVideoFailed $code $msg")
        loaderListener?.onAdRenderFail(advertisementInfo, code, msg)
        rewardAdListener?.onVideoFailed(code, msg)
    }

    /**
     * @param activity 为null时不显示
     * */
    override fun showAd(activity: Activity?) {
        if (activity == null) {
            adLog("RewardApiAdLoader, showAd return, activity is null")
            return
        }

        // Shows only a valid, ready ad that is not yet shown. Setting preload to false hands
        // lifecycle to hostPause and hostResume and stops later bidding-loss reports.
        if (valid && isReady && !isShow) {
            preload = false
            isShow = true
            // Playback is started here by hand, unlike auto-show in onPlayerReady, which starts no
            // play call.
            rewardAdView.play()
            showRewardDialog(activity)
            startCountdown()
            startExposeTimer()
        }
    }

    override fun stopCountDown() {
        adLog("RewardApiAdLoader, stopCountDown")
        rewardAdView.stopTick()
        countDown?.dispose()
    }

    private fun startCountdown() {
        adLog("RewardApiAdLoader, startCountdown")
        val remainder = rewardAdView.getVideoRemainder()
        rewardAdView.updateCountDown(remainder)
        // Emits remainder + 1 ticks, one per second, with the first at once on the main thread.
        // For a remainder of 5 that is six updates at 0 to 5 seconds, so the display reaches the
        // final value.
        countDown = Observable.intervalRange(0L, remainder + 1L, 0L, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe {
            rewardAdView.updateCountDown(rewardAdView.getVideoRemainder())
        }
    }

    private fun startExposeTimer() {
        adLog("RewardApiAdLoader, startExposeTimer")
        // Exposure is reported once, one second after show, on the main thread.
        Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (isRTB) {
                loaderListener?.onRtbLoadDetectExposed(rewardAdView.getRootView(), advertisementInfo)
            } else {
                loaderListener?.onAdSdkExpose()
            }
            rewardAdListener?.onADExpose()
        }
    }

    override fun onTotalTimeout() {
        super.onTotalTimeout()
    }

    override fun onRtbLevelTimeout() {
        adLog("RewardApiAdLoader, onRtbLevelTimeout")
        // An RTB level timeout counts as bidding loss reason 2.
        onBiddingAdLoss(2)
    }

    override fun onPreLoadFail(preLoadCode: Int, errorMsg: String) {
        preLoadState = PreLoadState.LOAD_FAIL
        this.preLoadCode = preLoadCode
        this.preLoadMsg = errorMsg
        preLoadStateListener?.onPreLoadFail(preLoadCode, errorMsg)
    }

    override fun onPreLoadSuccess(view: View?) {
        preLoadState = PreLoadState.LOAD_SUCCESS
        preLoadStateListener?.onPreLoadSuccess(view)
    }

    override fun setPreInitListener(preLoadStateListener: PreLoadStateListener?) {
        this.preLoadStateListener = preLoadStateListener
    }

    override fun onBiddingAdWin(bestBidPrice: Double, info: AdvertisementInfo?) {
        // Only the first win with a nonzero price is recorded; later wins are ignored because the
        // price field is no longer 0.0.
        if (biddingLossPrice != 0.0) return
        adLog("RewardApiAdLoader, onBiddingAdWin")
        biddingLossReason = 0
        biddingLossPrice = bestBidPrice
        reportBiddingSuccess(advertisementInfo)
    }

    override fun onBiddingAdLoss(reason: Int, winPrice: Double, info: AdvertisementInfo?) {
        // Loss is reported only for a preloaded ad whose load has begun, and only for the first
        // reason, since biddingLossReason stays nonzero after that.
        if (preload) {
            if (loadIn) {
                if (biddingLossReason == 0) {
                    adLog("RewardApiAdLoader, onBiddingAdLoss reason:$reason")
                    biddingLossReason = reason
                    biddingWinPrice = winPrice
                    reportBiddingFailed(advertisementInfo)
                }
            }
        }
    }

    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("RewardApiAdLoader, reportBiddingFailed reason:$biddingLossReason")
        // The reason is written into the shared ad info before the bidding listener is told, so
        // the listener reads it from there.
        advertisementInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)
    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("RewardApiAdLoader, reportBiddingSuccess")
        advertisementInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
    }

    private fun adLoadFail(code: Int, msg: String) {
        // A failure is reported only while the task is valid and no result has gone out yet; RTB
        // failures also set the preload state.
        if (valid && !loadOut) {
            loadOut = true
            if (isRTB) {
                loaderListener?.onRtbAdLoadFail(code, msg, advertisementInfo)
                this.onPreLoadFail(code, msg)
            } else {
                loaderListener?.onAdLoadFail(code, msg)
            }
            rewardAdListener?.onError(code, msg)
        }

        // Listeners are dropped and release runs even when nothing was reported, so no callback
        // fires after a failure.
        loaderListener = null
        rewardAdListener = null

        release()
    }
}
