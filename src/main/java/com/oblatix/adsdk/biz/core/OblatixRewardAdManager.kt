/*
 * Drives a rewarded-video ad slot through an ordered list of candidates. processReward takes the
 * head item and hands an API ad to RewardApiAdLoader or an SDK ad to the GDT, CSJ, Baidu or Ubix
 * loader; when an SDK ad errors, it moves on to the next item. Two intercepting listeners sit
 * between each loader and the caller, forwarding events to loadListener and
 * param.rewardAdListener. While preload is true, display and interaction events are dropped but
 * load events still pass, so a caller can load first and call showAd later. startCountDown arms a
 * one-shot load timeout, which onAdLoadSuccess or stopCountDown cancels.
 */
package com.oblatix.adsdk.biz.core

import android.content.Context
import android.view.View
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.RewardAdListener
import com.oblatix.adsdk.biz.loader.api.RewardApiAdLoader
import com.oblatix.adsdk.biz.loader.sdk.reward.RewardBaiduAdLoader
import com.oblatix.adsdk.biz.loader.sdk.reward.RewardCsjAdLoader
import com.oblatix.adsdk.biz.loader.sdk.reward.RewardGdtAdLoader
import com.oblatix.adsdk.biz.loader.sdk.reward.RewardUbixAdLoader
import com.oblatix.adsdk.biz.logger.OblatixAdLogger
import com.oblatix.adsdk.biz.manager.OblatixAdConfigManager
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.biz.param.OblatixAdParam
import com.oblatix.adsdk.constant.OblatixAdConstants
import com.oblatix.adsdk.data.cache.OblatixAdVariable
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.res.AdResourceLoadListener
import com.oblatix.adsdk.util.AdUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 激励视频
 */
class OblatixRewardAdManager(
    private val activity: Context,
    private val param: OblatixAdParam,
    private val logTracker: OblatixAdLogger?,
    private var loadListener: AdLoaderListener?,
    private var resourceLoadListener: AdResourceLoadListener?,
    //是否预加载
    private var preload: Boolean = false,
) : BaseTaskManager() {

    /**
     * The SDK ad currently being loaded. onError retries the rest of the list only while this is
     * non-null, and choosing an API ad clears it, so that ad's errors end the chain.
     */
    private var advertisementInfo: AdvertisementInfo? = null
    /**
     * Candidates left after the head is taken. It is the caller's own list object, so removeAt and
     * clear here also change the caller's list.
     */
    private var advertisementInfoList: MutableList<AdvertisementInfo>? = null
    /**
     * Handle of the pending timeout from startCountDown; null when no timer is armed.
     */
    private var countDownDisposable: Disposable? = null
    /**
     * Built lazily by getDefaultAdInfo and then reused for this manager's lifetime.
     */
    private var defaultAdInfo: AdvertisementInfo? = null
    /**
     * Kept from the last processReward call so the onError retry reports new loaders to the same
     * listener.
     */
    private var onRewardListener: OnRewardLoaderListener? = null

    /**
     * Returns the cached default ad, creating it on first use; later changes to the redirect
     * variable do not reach an instance that is already cached.
     */
    private fun getDefaultAdInfo(): AdvertisementInfo {
        var ad = defaultAdInfo
        if (ad == null) {
            ad = createDefaultAdInfo()
            defaultAdInfo = ad
        }
        return ad
    }

    // adType: 6 GDT, 20 CSJ, 50 Baidu, 53 Ubix
    private fun getRewardLoader(
        context: Context,
        info: AdvertisementInfo,
        listener: AdLoaderListener,
        preload: Boolean = false
    ): OblatixAdLoader? {
        // A loader is returned only when the matching SDK reports support. An unsupported SDK, an
        // unknown adType or a throwing constructor all fall through to the null return.
        try {
            when (info.adType) {
                // All four branches pass the same reward interceptor and the same preload value;
                // only the loader class differs.
                OblatixAdConstants.AD_SOURCE_GDT -> {
                    if (SdkClientManager.isSupportGdt()) {
                        return RewardGdtAdLoader(
                            context,
                            info,
                            logTracker,
                            listener,
                            rewardAdInterceptListener,
                            null,
                            preload
                        )
                    }
                }
                OblatixAdConstants.AD_SOURCE_CSJ -> {
                    if (SdkClientManager.isSupportCsj()) {
                        return RewardCsjAdLoader(
                            context,
                            info,
                            logTracker,
                            listener,
                            rewardAdInterceptListener,
                            null,
                            preload
                        )
                    }
                }
                OblatixAdConstants.AD_SOURCE_BAIDU -> {
                    if (SdkClientManager.isSupportBaidu()) {
                        return RewardBaiduAdLoader(
                            context,
                            info,
                            logTracker,
                            listener,
                            rewardAdInterceptListener,
                            null,
                            preload
                        )
                    }
                }
                OblatixAdConstants.AD_SOURCE_UBIX -> {
                    if (SdkClientManager.isSupportUbix()) {
                        return RewardUbixAdLoader(
                            context,
                            info,
                            logTracker,
                            listener,
                            rewardAdInterceptListener,
                            null,
                            preload
                        )
                    }
                }
                else -> adLog("$TAG, getRewardLoader 类型不支持")
            }
        } catch (e: Throwable) {
            // A throwing constructor is printed and swallowed, so the caller sees null and reports
            // the type as unsupported.
            e.printStackTrace()
        }
        adLog("$TAG, getRewardLoader return null")
        return null
    }

    /**
     * Sits between every loader and loadListener. Load lifecycle callbacks (start, success,
     * failure) always pass, while display and interaction callbacks are dropped while preload is
     * true.
     */
    private val adLoaderInterceptListener = object : AdLoaderListener {
        override fun onAdCountDownFinish() {
            adLog("$TAG, onAdCountDownFinish")
            if (preload) {
                return
            }
            loadListener?.onAdCountDownFinish()
        }

        override fun onAdClose(view: View?) {
            adLog("$TAG, onAdClose")
            if (preload) {
                return
            }
            loadListener?.onAdClose(view)
        }

        override fun onAdRenderFail(ad: AdvertisementInfo?, code: Int, errorMsg: String) {
            adLog("$TAG, onAdRenderFail")
            if (preload) {
                return
            }
            loadListener?.onAdRenderFail(ad, code, errorMsg)
        }

        override fun onAdLoadSuccess(view: View?) {
            adLog("$TAG, onAdLoadSuccess")
            // Success cancels the load timeout so OnLoadTimeOutListener does not fire for an ad
            // that already arrived.
            stopCountDown()
            loadListener?.onAdLoadSuccess(view)
        }

        override fun onAdItemChecked(position: Int) {
            if (preload) {
                return
            }
            loadListener?.onAdItemChecked(position)
        }

        override fun onAdLoadFail(code: Int, errorMsg: String) {
            adLog("$TAG, onAdLoadFail $code $errorMsg")
            // Load failures go to resourceLoadListener rather than loadListener, tagged with the
            // current SDK ad, which is null while an API ad is loading.
            resourceLoadListener?.onResourceLoadFail(
                code,
                errorMsg,
                advertisementInfo
            )
        }

        override fun onAdLoadStart() {
            adLog("$TAG, onAdLoadStart")
            loadListener?.onAdLoadStart()
        }

        override fun onAdSdkExpose() {
            adLog("$TAG, onAdSdkExpose")
            if (preload) {
                return
            }
            loadListener?.onAdSdkExpose()
        }

        override fun onAdSdkPlayComplete() {
            adLog("$TAG, onAdSdkPlayComplete")
            if (preload) {
                return
            }
            loadListener?.onAdSdkPlayComplete()
        }

        override fun onAdSdkPlayStart() {
            adLog("$TAG, onAdSdkPlayStart")
            if (preload) {
                return
            }
            loadListener?.onAdSdkPlayStart()
        }

        override fun onAdSdkClick() {
            adLog("$TAG, onAdSdkClick")
            if (preload) {
                return
            }
            loadListener?.onAdSdkClick()
            // The slot cache is filled by processReward whenever an API ad is chosen. For example,
            // with no current SDK ad and a cached API ad, the cached ad is used; with an empty
            // cache, the default ad is used.
            val cacheAd = AdUtils.getCacheAd(param.adSlot)
            // prefer the current SDK ad, else the cached API ad, else the default ad
            val ad = if (advertisementInfo != null && advertisementInfo?.isSdkAd == true) {
                advertisementInfo
            } else if (cacheAd == null || cacheAd.isSdkAd) {
                getDefaultAdInfo()
            } else {
                cacheAd
            }
            // The click result goes to loadListener and through the reward interceptor; preload
            // was already checked above, so the interceptor forwards it.
            if (ad != null) {
                val success =
                    AdUtils.handleAdClickDirect(logTracker, ad, false)
                loadListener?.onDeeplinkCallback(success)
                rewardAdInterceptListener.onDeeplinkCallback(success)
            }
        }

        override fun onAdSdkReward() {
            adLog("$TAG, onAdSdkReward")
            if (preload) {
                return
            }
            loadListener?.onAdSdkReward()
        }

        override fun onAdSkip() {
            adLog("$TAG, onAdSkip")
            if (preload) {
                return
            }
            loadListener?.onAdSkip()
        }
    }

    /**
     * Forwards reward events to param.rewardAdListener. onADLoad and onError pass even during
     * preload; every other event is dropped while preload is true.
     */
    private val rewardAdInterceptListener = object : RewardAdListener {
        override fun onADLoad() {
            adLog("$TAG, onADLoad")
            param.rewardAdListener?.onADLoad()
        }

        override fun onADExpose() {
            adLog("$TAG, onADExpose")
            if (preload) {
                return
            }
            param.rewardAdListener?.onADExpose()
        }

        override fun onADClick() {
            adLog("$TAG, onADClick")
            if (preload) {
                return
            }
            param.rewardAdListener?.onADClick()
        }

        override fun onVideoStart() {
            adLog("$TAG, onVideoStart")
            if (preload) {
                return
            }
            param.rewardAdListener?.onVideoStart()
        }

        override fun onVideoSkip() {
            adLog("$TAG, onVideoSkip")
            if (preload) {
                return
            }
            param.rewardAdListener?.onVideoSkip()
        }

        override fun onVideoComplete() {
            adLog("$TAG, onVideoComplete")
            if (preload) {
                return
            }
            param.rewardAdListener?.onVideoComplete()
        }

        override fun onVideoFailed(code: Int, errorMsg: String) {
            adLog("$TAG, onVideoFailed")
            if (preload) {
                return
            }
            param.rewardAdListener?.onVideoFailed(code, errorMsg)
        }

        override fun onError(code: Int, errorMsg: String) {
            adLog("$TAG, onError $code $errorMsg")
            param.rewardAdListener?.onError(code, errorMsg)
            // With list [CSJ, GDT], a CSJ error finds advertisementInfo set and tries GDT. If GDT
            // also errors, the now-empty list ends in processEmptyAd with code 5. With
            // advertisementInfo null, the failure goes straight to loadListener.
            if (advertisementInfo == null) {
                loadListener?.onAdLoadFail(code, errorMsg)
            } else {
                processReward(advertisementInfoList, onRewardListener)
            }
        }

        override fun onReward(data: String?) {
            adLog("$TAG, onReward")
            if (preload) {
                return
            }
            param.rewardAdListener?.onReward(data)
        }

        override fun onADClose(closeType: String?) {
            adLog("$TAG, onADClose")
            if (preload) {
                return
            }
            param.rewardAdListener?.onADClose(closeType)
        }

        override fun onDeeplinkCallback(success: Boolean) {
            adLog("$TAG, onDeeplinkCallback ${success}")
            if (preload) {
                return
            }
            param.rewardAdListener?.onDeeplinkCallback(success)
        }
    }

    /**
     * Clears the current ad and the remaining list so no later onError retries, then reports the
     * failure.
     */
    private fun processEmptyAd(code: Int, msg: String) {
        adLog("$TAG, processEmptyAd code:$code, msg:$msg")
        advertisementInfo = null
        advertisementInfoList?.clear()
        loadListener?.onAdLoadFail(code, msg)
    }

    /**
     * A null info falls back to the default ad for loading, but onRewardLoader still receives the
     * original, possibly null, info. A constructor failure reports code 9.
     */
    private fun showRewardApiAd(info: AdvertisementInfo?) {
        adLog("$TAG, showRewardApiAd $info")
        val loader = try {
            RewardApiAdLoader(
                activity,
                info ?: getDefaultAdInfo(),
                logTracker,
                adLoaderInterceptListener,
                rewardAdInterceptListener,
                null,
                preload
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
        if (loader != null) {
            onRewardListener?.onRewardLoader(loader, info)
            loader.loadAd()
        } else {
            loadListener?.onAdLoadFail(9, "广告类型不支持")
        }
    }

    /**
     * 预加载-1，广告列表处理
     */
    fun processReward(
        advertisementInfoList: MutableList<AdvertisementInfo>?,
        onRewardListener: OnRewardLoaderListener?
    ) {
        adLog("$TAG, processReward preload:$preload")
        this.onRewardListener = onRewardListener
        // A null or empty list fails with code 5. This is also how the onError fallback ends once
        // the list runs out.
        if (advertisementInfoList == null || advertisementInfoList.isEmpty()) {
            processEmptyAd(5, "广告列表为空")
            return
        }
        // Takes the head off the list; the rest stays stored for the onError fallback.
        val info = advertisementInfoList[0]
        advertisementInfo = info
        advertisementInfoList.removeAt(0)
        this.advertisementInfoList = advertisementInfoList
        // An API ad ends the chain. It is cached for the slot for click attribution, state is
        // cleared so its errors go to loadListener, and any remaining candidates are discarded.
        if (!info.isSdkAd) {
            AdUtils.cacheAd(param.adSlot, info)
            advertisementInfo = null
            advertisementInfoList.clear()
            showRewardApiAd(info)
            return
        }

        // The loader gets the preload value at creation; a later showAd only changes this
        // manager's flag, which the interceptors read on each event.
        val loader = getRewardLoader(activity, info, adLoaderInterceptListener, preload)
        if (loader != null) {
            // The listener is told of the loader before loadAd starts it.
            this.onRewardListener?.onRewardLoader(loader, advertisementInfo)
            loader.loadAd()
        } else {
            processEmptyAd(9, "广告类型不支持")
        }
    }

    /**
     * 预加载-2，控制是否展示
     */
    fun showAd() {
        // Only clears the flag, so display and reward callbacks pass through both interceptors
        // from now on; nothing else is started here.
        adLog("$TAG, showAd preload:$preload")
        preload = false
    }

    fun startCountDown(listener: OnLoadTimeOutListener? = null) {
        // The timeout is read in seconds on each call. Observable.timer emits a single value after
        // that delay, so onTimeOut fires at most once per arming. A second call replaces the
        // stored handle.
        val timeout = OblatixAdConfigManager.getRewardAdLoadTimeout()
        adLog("$TAG, startCountDown timeout:$timeout")
        val observable = Observable.timer(timeout, TimeUnit.SECONDS)
        countDownDisposable = observable.subscribeAsync(object :
            AdDefaultObserver<Long>(logTracker) {
            override fun onSingleNext(t: Long) {
                listener?.onTimeOut()
            }
        })
    }

    fun stopCountDown() {
        adLog("$TAG, stopCountDown")
        // With no armed timer this only logs; nulling the handle marks that no timeout is pending.
        countDownDisposable?.dispose()
        countDownDisposable = null
    }

    companion object {
        const val TAG = "OblatixRewardAdManager"
        const val AD_DEFAULT_TITLE = "激励视频"
        const val DEFAULT_AD_VIDEO = "https://cdn.example/default_ad_video.mp4"
        /**
         * The default ad is flagged with isDefaultAdv = 1. Its redirect URL is read from
         * OblatixAdVariable on every call.
         */
        fun createDefaultAdInfo(): AdvertisementInfo {
            // Each call returns a new object; getDefaultAdInfo is what keeps one per manager.
            val adInfo = AdvertisementInfo()
            adInfo.adTitle = AD_DEFAULT_TITLE
            adInfo.adVideoUrl = DEFAULT_AD_VIDEO
            adInfo.redirectUrl = OblatixAdVariable.AD_DEFAULT_VIDEO_REDIRECT_URL.get()
            adInfo.isDefaultAdv = 1
            return adInfo
        }
    }

    /**
     * Told of each loader that processReward or showRewardApiAd creates, just before its loadAd;
     * the info may be null from showRewardApiAd.
     */
    interface OnRewardLoaderListener {
        fun onRewardLoader(loader: OblatixAdLoader?, info: AdvertisementInfo?)
    }

    /**
     * Invoked once when the startCountDown delay elapses before stopCountDown is called.
     */
    interface OnLoadTimeOutListener {
        fun onTimeOut()
    }
}
