/*
 * Loads a single Google Ad Manager banner into the supplied container and reports each step to an
 * AdLoaderListener. loadAd checks the ids and starts Google SDK initialisation. On success,
 * initSuccess builds the request and the view, sets its size, attaches the event callbacks and
 * starts the load. Failures from init, the SDK callbacks and clear all go through adLoadFail,
 * which uses the loadIn and loadOut flags to pick between a load failure and a render failure.
 * clear must be the last call, since it destroys the view and calls release.
 */
package com.oblatix.adsdk.biz.loader.sdk.banner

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
import com.oblatix.adsdk.util.AdUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

class BannerGoogleAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private val adContainer: ViewGroup,
    private val bannerSize: BannerSize,
    private var loaderListener: AdLoaderListener?
) : OblatixAdLoader, BaseTaskManager() {
    /**
     * loadIn is set once loadAd passes its guards; loadOut is set once a load result (success or
     * failure) has been reported, and clear also sets it.
     */
    private var loadIn = false
    private var loadOut = false
    private var isAdExpose = false
    private var isAdRenderFail = false
    private var isAdStop = false

    /**
     * Created only in initSuccess, so it is null before SDK init succeeds and after clear.
     */
    private var mAdView: AdManagerAdView? = null

    /**
     * 平台SDK是否初始化结果
     */
    private var isInitSuccess = false

    override fun loadAd() {
        // Repeat calls are ignored, so SDK init and the ad request happen at most once for each
        // loader.
        if (loadIn) return
        if (!valid) return
        loadIn = true

        loaderListener?.onAdLoadStart()
        // If either id is null or empty, the load fails with code 5 before the SDK is touched.
        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId)) {
            adLoadFail(5, "adId is empty")
            return
        }

        adLog("$TAG, Google init start")
        SdkClientManager.initGoogleSDK(activity.applicationContext, object : OnSdkInitListenter {
            override fun onInitFail(errorCode: Int, errorMsg: String) {
                // Init error codes are shifted by AD_SDK_ERROR_BASE; for example, errorCode 2 is
                // reported as AD_SDK_ERROR_BASE + 2.
                adLoadFail(OblatixAdErrorCode.AD_SDK_ERROR_BASE + errorCode, "Google init error msg:$errorMsg")
            }

            override fun onInitSuccess() {
                try {
                    initSuccess()
                } catch (e: Throwable) {
                    // An exception while building or loading the view becomes load-fail code 7 and
                    // does not escape the SDK callback.
                    adLoadFail(7, "Google loadAd error msg:${e.message}")
                }
            }
        })
    }

    private fun initSuccess() {
        // Stops a repeated init-success callback from creating and loading a second view.
        if (isInitSuccess) return
        isInitSuccess = true
        val adManagerAdRequest = AdManagerAdRequest.Builder()
            .setHttpTimeoutMillis(AdUtils.adLoadTimeOut.toInt() * 1000)
            .build()

        val adView = AdManagerAdView((activity.applicationContext))
        mAdView = adView
        // Any other BannerSize leaves the view with no ad size set.
        when (bannerSize) {
            BannerSize.BANNER_320x50 -> adView.setAdSize(AdSize.BANNER)
            BannerSize.BANNER_468x60 -> adView.setAdSize(AdSize.FULL_BANNER)
            BannerSize.BANNER_728x90 -> adView.setAdSize(AdSize.LEADERBOARD)
            BannerSize.BANNER_300x250 -> adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
            BannerSize.BANNER_320x100 -> adView.setAdSize(AdSize.LARGE_BANNER)
            else -> {}
        }
        // adId cannot be null or empty here, because loadAd already rejected that case.
        adView.adUnitId = advertisementInfo.adId ?: ""
        adView.adListener = object : AdListener() {

            override fun onAdLoaded() {
                adLog("$TAG, onAdLoaded loadOut:$loadOut responseInfo:${adView.responseInfo}")
                // 针对重复调用，避免loadSuccess重复回调
                if (loadOut) return
                loadOut = true
                // 广告拉取成功
                loaderListener?.onAdLoadSuccess(mAdView)

                // 添加广告视图到容器中
                adContainer.removeAllViews()
                adContainer.addView(mAdView, AdUtils.getBannerLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                adLog("${TAG}, onAdFailedToLoad errorCode:${adError.code} errorMsg:${adError.message}")
                // Once onAdLoaded has run, loadOut is true, so adLoadFail reports this as a render
                // failure instead.
                adLoadFail(adError.code, adError.message)
            }

            override fun onAdImpression() {
                adLog("$TAG, onAdImpression")
                // Exposure is reported at most once, and never after a render failure.
                if (isAdExpose || isAdRenderFail) return
                isAdExpose = true
                //SDK通知曝光
                loaderListener?.onAdSdkExpose()
            }

            override fun onAdClosed() {
                adLog("$TAG, onAdClosed")
                if (isAdStop) return
                isAdStop = true
                //通知应用关闭
                loaderListener?.onAdClose(mAdView)
            }

            override fun onAdOpened() {
                adLog("$TAG, onAdOpened")
            }

            override fun onAdClicked() {
                adLog("$TAG, onAdClicked")
                //SDK通知点击
                loaderListener?.onAdSdkClick()
            }
        }
        adView.loadAd(adManagerAdRequest)
    }

    /**
     * Before any result, this reports onAdLoadFail; after a success, it reports onAdRenderFail
     * once. In every case the listener is dropped, so later impressions, clicks and closes reach
     * no one.
     */
    private fun adLoadFail(code: Int, msg: String) {
        // 已经回调了loadIn，则回调onAdLoadFail
        if (loadIn && !loadOut) {
            loadOut = true
            loaderListener?.onAdLoadFail(code, msg)
        } else if (loadOut && !isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(advertisementInfo, code, msg)
        }
        loaderListener = null
    }

    /**
     * Only detaches the banner from the container; the view stays alive until clear.
     */
    override fun closeAd() {
        adLog("$TAG, closeAd")
        adContainer.removeAllViews()
    }

    override fun clear() {
        if (!valid) return
        adLog("$TAG, clear, loadIn: $loadIn, loadOut: $loadOut")

        // 加载中被清理时回调加载失败
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        // A late onAdLoaded now returns early and never adds the destroyed view to the container.
        loadOut = true
        loaderListener = null
        try {
            mAdView?.destroy()
            mAdView = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        release() // base class's method
    }

    companion object {
        private const val TAG = "BannerGoogleAdLoader"
    }
}
