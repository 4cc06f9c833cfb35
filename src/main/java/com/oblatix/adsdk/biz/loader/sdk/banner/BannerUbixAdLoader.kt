/*
 * Loads one banner ad through one of two Ubix SDK paths and passes the outcome to an
 * AdLoaderListener. loadAd chooses the bidding path (UBiXBannerManager) or the UMNBannerAd path,
 * and both SDKs call back into this same object, which implements both listener interfaces. The
 * flags loadIn, loadOut, isAdRenderFail, isAdExpose and isAdStop stop each kind of event from
 * reaching the listener more than once. A timeout Observable turns a load that never answers into
 * a failure. clear destroys whichever ad object was created and then calls release from
 * BaseTaskManager.
 */
package com.oblatix.adsdk.biz.loader.sdk.banner

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.biz.param.BannerSize
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.util.AdUtils
import com.oblatix.adsdk.util.Utils
import com.ubix.ssp.open.AdError
import com.ubix.ssp.open.AdSize
import com.ubix.ssp.open.banner.UBiXBannerAdListener
import com.ubix.ssp.open.banner.UBiXBannerManager
import com.ubix.ssp.open.manager.UBiXAdManager
import com.ubixnow.adtype.banner.api.UMNBannerAd
import com.ubixnow.adtype.banner.api.UMNBannerListener
import com.ubixnow.adtype.banner.api.UMNBannerParams
import com.ubixnow.core.api.UMNError
import com.ubixnow.core.bean.UMNAdInfo
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Only one of mBannerManager and mBannerAd is created per load, so most methods branch on whether
 * mBannerManager is null to choose the active SDK.
 */
class BannerUbixAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private val adContainer: ViewGroup,
    private val bannerSize: BannerSize,
    private var loaderListener: AdLoaderListener?
) : BaseTaskManager(), OblatixAdLoader, UBiXBannerAdListener, UMNBannerListener {

    companion object {
        private const val TAG = "BannerUbixAdLoader"
    }

    private var isAdExpose: Boolean = false
    private var isAdRenderFail: Boolean = false
    private var isAdStop: Boolean = false
    /**
     * Set when loadAd starts. Together with loadOut it tells adLoadFail whether a failure counts
     * as a load failure or a render failure.
     */
    private var loadIn: Boolean = false
    /**
     * Set once a load result has been reported, or by clear, so later success callbacks are
     * ignored.
     */
    private var loadOut: Boolean = false
    private var mBannerAd: UMNBannerAd? = null
    private var mBannerManager: UBiXBannerManager? = null

    /**
     * Before any result is out, this reports a load failure and marks the load done. After that,
     * it reports a render failure, at most once. For example, onAdLoadFailed arriving after
     * adLoadSuccess takes the second branch. The listener is dropped in every case, including the
     * empty branch, so no later event is forwarded.
     */
    private fun adLoadFail(errorCode: Int, message: String?) {
        when {
            loadIn && !loadOut -> {
                loadOut = true
                loaderListener?.onAdLoadFail(errorCode, message ?: "")
            }
            loadOut && !isAdRenderFail -> {
                isAdRenderFail = true
                loaderListener?.onAdRenderFail(advertisementInfo, errorCode, message ?: "")
            }
            else -> {}
        }
        loaderListener = null
    }

    private fun adLoadSuccess() {
        // Guards against a late success, for example after the timeout has already reported a
        // failure.
        if (loadOut) return
        loadOut = true
        "BannerGdtAdLoader onAdLoadSuccess isValid:${isAdReady()}".adLog()
        try {
            // The requestId is copied only on the UMNBannerAd path.
            if (mBannerManager == null) {
                advertisementInfo.requestId = mBannerAd?.requestId
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // The container is emptied before the new view goes in.
        adContainer.removeAllViews()
        try {
            if (mBannerManager != null) {
                loaderListener?.onAdLoadSuccess(mBannerManager?.bannerView)
                // On the bidding path the view is attached here. On the other path
                // UMNBannerAd.show attaches it.
                adContainer.addView(
                    mBannerManager?.bannerView,
                    AdUtils.getBannerLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                )
            } else {
                loaderListener?.onAdLoadSuccess(mBannerAd?.bannerView)
                mBannerAd?.show(adContainer)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            // Any exception while attaching is reported as a render failure, not a load failure.
            onShowError(e.message)
        }
    }

    private fun onShowError(msg: String?) {
        "BannerGdtAdLoader onShowError msg:${msg}".adLog()
        // Shares isAdRenderFail with adLoadFail and onAdExposeFailed, so a render failure is
        // reported once at most.
        if (!isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(advertisementInfo, 7, "ubix onShowError msg:${msg}")
        }
    }

    override fun clear() {
        if (!valid) return
        "BannerGdtAdLoader, clear, loadIn: ${loadIn}, loadOut: ${loadOut}".adLog()
        // If a load is still pending, it is reported as ended by the business side before the
        // listener is dropped.
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        loadOut = true
        loaderListener = null
        // Only the SDK object that was actually created is destroyed.
        if (mBannerManager != null) {
            try {
                mBannerManager?.destroy()
                mBannerManager = null
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } else {
            try {
                mBannerAd?.destroy()
                mBannerAd = null
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        release()
    }

    override fun closeAd() {
        "BannerGdtAdLoader, closeAd".adLog()
        adContainer.removeAllViews()
    }

    /**
     * Returns false when no ad object exists or when the SDK's validity check throws.
     */
    override fun isAdReady(): Boolean {
        return try {
            if (mBannerManager != null) {
                mBannerManager?.isValid == true
            } else {
                mBannerAd?.isValid == true
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    override fun loadAd() {
        // A loader loads only once. Later calls return at once.
        if (loadIn || !valid) return
        loadIn = true
        loaderListener?.onAdLoadStart()
        // loadIn is already true here, so adLoadFail reports error 5 as a load failure.
        if (advertisementInfo.appId.isNullOrEmpty() || advertisementInfo.adId.isNullOrEmpty()) {
            adLoadFail(5, "adId is empty")
            return
        }
        "BannerGdtAdLoader, ubix init start".adLog()
        // defer postpones SDK setup and the ad request until subscribeAsync subscribes.
        val timer = Observable.defer {
            val containerWidth = AdUtils.getBannerWidth(activity, bannerSize, adContainer)
            val containerHeight = AdUtils.getBannerHeight(activity, bannerSize, adContainer)
            "BannerGdtAdLoader, loadAd containerWidth:${containerWidth} containerHeight:${containerHeight}".adLog()
            val biddingInfo = advertisementInfo.biddingInfo
            // The bidding manager is used only when biddingFlag is set and biddingInfo is
            // non-empty. Otherwise UMNBannerAd is used.
            if (advertisementInfo.biddingFlag && !biddingInfo.isNullOrEmpty()) {
                SdkClientManager.initUbixSDK(advertisementInfo.appId, true)
                mBannerManager = UBiXAdManager.createBannerAd()
                mBannerManager?.loadBannerAd(
                    activity.applicationContext, advertisementInfo.adId,
                    AdSize(
                        Utils.px2dip(activity, containerWidth),
                        Utils.px2dip(activity, containerHeight)
                    ), this@BannerUbixAdLoader)
                mBannerManager?.loadAd()
                "BannerGdtAdLoader, loadBannerAd ${advertisementInfo.adId}".adLog()
            } else {
                SdkClientManager.initUbixSDK(advertisementInfo.appId, false)
                val params = UMNBannerParams.Builder().setSlotId(advertisementInfo.adId)
                    .setHeight(Utils.px2dip(activity, containerHeight))
                    .setWidth(Utils.px2dip(activity, containerWidth)).build()
                mBannerAd = UMNBannerAd(activity.applicationContext, params, this@BannerUbixAdLoader)
                mBannerAd?.loadAd()
                "BannerGdtAdLoader, loadAd UMNBannerAd ${advertisementInfo.adId}".adLog()
            }
            // never keeps the stream open, so it ends only by timeout after adLoadTimeOut seconds
            // or by an error.
            Observable.never<Boolean>()
        }.timeout(AdUtils.adLoadTimeOut, TimeUnit.SECONDS)
        subscribeAsync(
            timer,
            onError = {
                if (!loadOut || it !is TimeoutException) {
                    adLoadFail(7, "ubix loadAd error msg:${it.message}")
                }
            }
        )
    }

    override fun onAdClicked() {
        "BannerGdtAdLoader, onAdClicked".adLog()
        loaderListener?.onAdSdkClick()
    }

    override fun onAdClosed() {
        "BannerGdtAdLoader, onAdClosed".adLog()
        // Shares isAdStop with onAdDismiss, so only the first close reaches the listener.
        if (isAdStop) {
            return
        }
        isAdStop = true
        loaderListener?.onAdClose(mBannerManager?.bannerView)
    }

    override fun onAdDismiss() {
        "BannerGdtAdLoader, onAdDismiss".adLog()
        if (isAdStop) {
            return
        }
        isAdStop = true
        if (mBannerManager != null) {
            loaderListener?.onAdClose(mBannerManager?.bannerView)
        } else {
            loaderListener?.onAdClose(mBannerAd?.bannerView)
        }
    }

    override fun onAdExposeFailed(error: AdError?) {
        "BannerGdtAdLoader, onAdExposeFailed code:${error?.errorCode} msg:${error?.errorMessage}".adLog()
        if (isAdRenderFail) {
            return
        }
        isAdRenderFail = true
        // The SDK code is offset by AD_SDK_ERROR_BASE. An SDK code of 3 becomes AD_SDK_ERROR_BASE
        // + 3. A null error becomes 7.
        val errorCode = if (error != null) {
            OblatixAdErrorCode.AD_SDK_ERROR_BASE + error.errorCode
        } else {
            7
        }
        loaderListener?.onAdRenderFail(
            advertisementInfo, errorCode,
            "ubix onAdExposeFailed code:${error?.errorCode} msg:${error?.errorMessage}"
        )
    }

    override fun onAdExposed() {
        "BannerGdtAdLoader, onAdExposed".adLog()
        // Shares isAdExpose with onAdExposure, so exposure is reported once and never after a
        // render failure.
        if (!isAdExpose && !isAdRenderFail) {
            isAdExpose = true
            loaderListener?.onAdSdkExpose()
        }
    }

    override fun onAdExposure() {
        "BannerGdtAdLoader, onAdExposure".adLog()
        // Same once-only exposure rule as onAdExposed, for the UMNBannerAd listener.
        if (!isAdExpose && !isAdRenderFail) {
            isAdExpose = true
            loaderListener?.onAdSdkExpose()
        }
    }

    /**
     * Routed through adLoadFail, so a failure after a successful load is reported as a render
     * failure.
     */
    override fun onAdLoadFailed(error: AdError?) {
        "BannerGdtAdLoader, onAdLoadFailed loadOut:${loadOut} code:${error?.errorCode} msg:${error?.errorMessage}".adLog()
        val errorCode = if (error != null) {
            OblatixAdErrorCode.AD_SDK_ERROR_BASE + error.errorCode
        } else {
            7
        }
        adLoadFail(
            errorCode,
            "ubix onAdLoadFailed code:${error?.errorCode} msg:${error?.errorMessage}"
        )
    }

    /**
     * Success callback from the bidding manager. onAdLoadSuccess is the one from UMNBannerAd, and
     * both lead to adLoadSuccess.
     */
    override fun onAdLoadSucceed() {
        "BannerGdtAdLoader, onAdLoadSucceed".adLog()
        adLoadSuccess()
    }

    override fun onAdLoadSuccess(info: UMNAdInfo?) {
        "BannerGdtAdLoader, onAdLoadSuccess".adLog()
        adLoadSuccess()
    }

    override fun onError(error: UMNError?) {
        "BannerGdtAdLoader, onError loadOut:${loadOut} code:${error?.code} msg:${error?.msg}".adLog()
        // The code string must be non-empty and all digits. For example, "40001" becomes
        // AD_SDK_ERROR_BASE + 40001, while "E1" or null becomes 7.
        val errorCode = if (!error?.code.isNullOrEmpty() && TextUtils.isDigitsOnly(error?.code)) {
            OblatixAdErrorCode.AD_SDK_ERROR_BASE + error?.code!!.toInt()
        } else {
            7
        }
        adLoadFail(
            errorCode,
            "ubix onError code:${error?.code} msg:${error?.msg}"
        )
    }

    override fun showError(error: UMNError?) {
        "BannerGdtAdLoader, showError loadOut:${loadOut} code:${error?.code} msg:${error?.msg}".adLog()
        // Uses the same code mapping as onError. It also goes through adLoadFail, so after a load
        // result this becomes a render failure.
        val errorCode = if (!error?.code.isNullOrEmpty() && TextUtils.isDigitsOnly(error?.code)) {
            OblatixAdErrorCode.AD_SDK_ERROR_BASE + error?.code!!.toInt()
        } else {
            7
        }
        adLoadFail(
            errorCode,
            "ubix showError code:${error?.code} msg:${error?.msg}"
        )
    }

}
