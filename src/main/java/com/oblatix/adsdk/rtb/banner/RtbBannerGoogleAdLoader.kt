/*
 * Loads one Google Ad Manager banner as a real-time-bidding candidate and forwards its load,
 * click, impression, close and bidding outcomes to an AdLoaderListener and an
 * RTBBiddingAdListener. loadAd starts Google SDK init, and initSuccess then builds an
 * AdManagerAdView and requests the ad. Bidding callbacks report wins or losses, and showRtbAd
 * attaches the loaded view to a container. Boolean flags shared by all callbacks make each event
 * fire at most once and keep late callbacks quiet. clear ends a pending load and releases the
 * view.
 */
package com.oblatix.adsdk.rtb.banner

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.manager.OnSdkInitListenter
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.biz.param.BannerSize
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.AdUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

class RtbBannerGoogleAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private var adContainer: ViewGroup?,
    private val bannerSize: BannerSize,
    private var loaderListener: AdLoaderListener?,
    private val biddingListener: RTBBiddingAdListener?
) : BaseTaskManager(), OblatixAdLoader, RTBBiddingAdListener {

    /**
     * Once set by onAdClosed, later close callbacks are ignored.
     */
    private var isAdStop: Boolean = false
    /**
     * Set on the first show; after that, further shows and bidding losses are ignored.
     */
    private var isStartShow: Boolean = false
    private var isInitSuccess: Boolean = false
    /**
     * loadIn marks that loadAd has started and loadOut that a result (success, failure or clear)
     * has been delivered. Together they decide whether a failure counts as a load failure or a
     * render failure.
     */
    private var loadIn: Boolean = false
    private var loadOut: Boolean = false
    private var isAdExpose: Boolean = false
    private var isAdRenderFail: Boolean = false
    private var biddingWinPrice: Double = 0.0

    /**
     * Set by onRtbLevelTimeout; initSuccess checks it just before sending the request.
     */
    private var rtbLevelTimeout: Boolean = false
    private var biddingLossPrice: Double = 0.0
    private var biddingLossReason: Int = 0

    private var mAdView: AdManagerAdView? = null

    companion object {
        private const val TAG = "RtbBannerGoogleAdLoader"
    }

    /**
     * Before any result, a failure is reported as a load failure. After a result, it is reported
     * once as a render failure, for example when a successful load is followed by
     * onAdFailedToLoad. In both cases the listener is then dropped, so nothing more reaches it.
     */
    private fun adLoadFail(errorCode: Int, errorMsg: String) {
        if (loadIn && !loadOut) {
            loadOut = true
            loaderListener?.onRtbAdLoadFail(
                errorCode,
                errorMsg,
                advertisementInfo
            )
        } else if (loadOut && !isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(
                advertisementInfo,
                errorCode,
                errorMsg
            )
        }
        loaderListener = null
    }

    /**
     * The view and its listener are built even if the request is later skipped by the timeout
     * check, so clear still has a view to destroy.
     */
    private fun initSuccess() {
        if (isInitSuccess) {
            return
        }
        isInitSuccess = true

        // AdUtils.adLoadTimeOut is taken as seconds; a value of 5 gives a 5000 ms HTTP timeout.
        val adRequest = AdManagerAdRequest.Builder().setHttpTimeoutMillis(AdUtils.adLoadTimeOut.toInt() * 1000).build()

        val adView = AdManagerAdView(activity.applicationContext)
        mAdView = adView
        // Sizes without a case here leave adSize unset.
        when (bannerSize) {
            BannerSize.BANNER_320x50 -> {
                adView.adSize = AdSize.BANNER
            }
            BannerSize.BANNER_320x100 -> {
                adView.adSize = AdSize.LARGE_BANNER
            }
            BannerSize.BANNER_300x250 -> {
                adView.adSize = AdSize.MEDIUM_RECTANGLE
            }
            BannerSize.BANNER_468x60 -> {
                adView.adSize = AdSize.FULL_BANNER
            }
            BannerSize.BANNER_728x90 -> {
                adView.adSize = AdSize.LEADERBOARD
            }
            else -> {}
        }

        adView.adUnitId = advertisementInfo.adId ?: ""
        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                adLog("$TAG, onAdClicked")
                loaderListener?.onRtbAdClick(advertisementInfo)
            }

            override fun onAdClosed() {
                adLog("$TAG, onAdClosed")
                if (isAdStop) {
                    return
                }
                isAdStop = true
                loaderListener?.onAdClose(mAdView)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                adLog("$TAG, onAdFailedToLoad errorCode:${error.code} errorMsg:${error.message}")
                adLoadFail(error.code, error.message)
            }

            override fun onAdImpression() {
                adLog("$TAG, onAdImpression")
                // Exposure is reported once, and never after a render failure.
                if (!isAdExpose && !isAdRenderFail) {
                    isAdExpose = true
                    loaderListener?.onRtbLoadDetectExposed(adContainer, advertisementInfo)
                }
            }

            override fun onAdLoaded() {
                // Only the first load is reported. Later loads, or any load after a failure or
                // clear has set loadOut, are ignored.
                adLog("$TAG, onAdLoaded loadOut:$loadOut responseInfo:${adView.responseInfo}")
                if (loadOut) {
                    return
                }
                loadOut = true
                loaderListener?.onRtbAdLoadSuccess(adView, advertisementInfo)
            }

            override fun onAdOpened() {
                adLog("$TAG, onAdOpened")
            }
        }

        // When this returns, loadIn stays true and loadOut false, so a later clear reports the
        // load as failed.
        if (rtbLevelTimeout) {
            adLog("$TAG, 触发全局超时，不再执行后续广告请求")
            return
        }

        adView.loadAd(adRequest)
    }

    /**
     * If a load is still pending, a business-over failure is reported first. Then loadOut is
     * forced true and the listener dropped, so late SDK callbacks produce no events.
     */
    override fun clear() {
        if (!valid) {
            return
        }
        adLog("$TAG, clear, loadIn: $loadIn, loadOut: $loadOut")
        if (loadIn && !loadOut) {
            this.adLoadFail(
                OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR,
                OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC
            )
        }
        loadOut = true
        loaderListener = null
        // destroy is wrapped so a failure there cannot stop release from running.
        try {
            mAdView?.destroy()
            mAdView = null
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        release()
    }

    override fun closeAd() {
        adLog("$TAG, closeAd")
        adContainer?.removeAllViews()
    }

    override fun loadAd() {
        // loadAd runs at most once per instance.
        if (loadIn || !valid) {
            return
        }
        loadIn = true

        loaderListener?.onRtbAdLoadStart(advertisementInfo)

        // A missing appId or adId fails at once with code 5, without initialising the SDK.
        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId)) {
            adLoadFail(5, "adId is empty")

        } else {
            adLog("$TAG, Google init start")
            SdkClientManager.initGoogleSDK(
                activity.applicationContext,
                object : OnSdkInitListenter {
                    override fun onInitFail(errorCode: Int, errorMsg: String) {
                        // The SDK's own code is offset by AD_SDK_ERROR_BASE to keep it apart from
                        // this loader's codes.
                        adLoadFail(
                            OblatixAdErrorCode.AD_SDK_ERROR_BASE + errorCode,
                            "Google init error msg:$errorMsg"
                        )
                    }

                    override fun onInitSuccess() {
                        // Any exception while building or requesting the view becomes a load
                        // failure with code 7.
                        try {
                            initSuccess()
                        } catch (t: Throwable) {
                            adLoadFail(
                                7,
                                "Google loadAd error msg:${t.message}"
                            )
                        }
                    }
                })
        }
    }

    override fun onBiddingAdLoss(
        reason: Int,
        winNotice: Double,
        advertisementInfo: AdvertisementInfo?
    ) {
        // Only the first loss is recorded, and only after loading has started and before showing.
        // The report uses this loader's own advertisementInfo, not the argument.
        if (!isStartShow && loadIn && biddingLossReason == 0) {
            adLog("$TAG, onBiddingAdLoss reason:$reason")
            biddingLossReason = reason
            biddingWinPrice = winNotice
            reportBiddingFailed(this.advertisementInfo)
        }
    }

    override fun onBiddingAdWin(
        winNotice: Double,
        advertisementInfo: AdvertisementInfo?
    ) {
        // A nonzero stored price means a win was already handled, so it is not reported twice.
        if (biddingLossPrice != 0.0) {
            return
        }
        biddingLossReason = 0
        biddingLossPrice = winNotice
        adLog("$TAG, onBiddingAdWin")
        reportBiddingSuccess(this.advertisementInfo)
    }

    override fun onRtbAdShow(activity: Activity?) {
        adLog("$TAG, onRtbAdShow, isStartShow: $isStartShow")
        if (isStartShow) {
            return
        }
        isStartShow = true

        // Clears the container so the banner replaces whatever was shown there before.
        adContainer?.removeAllViews()
        adContainer?.addView(mAdView, AdUtils.getBannerLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun onRtbLevelTimeout() {
        adLog("$TAG, onRtbLevelTimeout")
        rtbLevelTimeout = true
        onBiddingAdLoss(2)
    }

    /**
     * Copies the stored loss reason onto the given info object before forwarding it.
     */
    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingFailed reason:$biddingLossReason")
        adInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)
    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingSuccess")
        adInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
    }

    /**
     * The container is stored before showing, so the view is added to it and later impression
     * events report it.
     */
    override fun showRtbAd(activity: Activity?, adContainer: ViewGroup) {
        this.adContainer = adContainer
        onRtbAdShow(activity)
    }
}
