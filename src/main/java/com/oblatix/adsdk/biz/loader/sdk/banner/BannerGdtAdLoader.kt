/*
 * Loads a GDT unified banner ad into a host container and reports its lifecycle to an
 * AdLoaderListener. loadAd starts the GDT SDK through SdkClientManager, and once it starts,
 * initSuccess builds the banner view and calls loadAD inside an Observable that a timeout bounds.
 * SDK callbacks then move shared flags such as loadIn, loadOut and isAdRenderFail, so load,
 * render-failure, exposure and close events each reach the listener at most once. clear reports an
 * unfinished load as a failure, drops the listener, destroys the view and calls release().
 */
package com.oblatix.adsdk.biz.loader.sdk.banner

import android.app.Activity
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
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.json.JSONObject

/**
 * banner广告
 */
class BannerGdtAdLoader(
    private val activity: Activity,
    private val advertisementInfo: AdvertisementInfo,
    private val adContainer: ViewGroup,
    private val bannerSize: BannerSize,
    private var loaderListener: AdLoaderListener?
) : BaseTaskManager(), OblatixAdLoader, UnifiedBannerADListener {

    private var mBannerView: UnifiedBannerView? = null

    private var isInitSuccess = false

    private var loadIn = false

    private var loadOut = false

    private var isAdExpose = false

    private var isAdStop = false

    private var isAdRenderFail = false

    /**
     * Chooses the failure kind by phase: before any result it is a load failure and closes the
     * load with loadOut; after a result it becomes a single render failure. The listener is nulled
     * in every case, so later callbacks reach nobody.
     */
    private fun adLoadFail(code: Int, msg: String) {
        if (loadIn && !loadOut) {
            loadOut = true
            loaderListener?.onAdLoadFail(code, msg)
        } else if (loadOut && !isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(
                advertisementInfo,
                code,
                msg
            )
        }
        loaderListener = null
    }

    private fun initSuccess() {
        // Keeps a repeated start callback from creating a second banner view.
        if (isInitSuccess) {
            return
        }
        isInitSuccess = true

        // The block runs at subscription and returns never(), so the stream ends only through an
        // exception or the timeout of AdUtils.adLoadTimeOut seconds.
        val gdtBannerSource = Observable.defer {
            var biddingToken: String? = null
            val biddingInfo: String? = advertisementInfo.biddingInfo
            val biddingSwitch = advertisementInfo.biddingFlag
            // A token is read only when bidding is on and the info is non-empty. A parse failure
            // is only logged, and optString returns an empty string for a missing key, so both
            // cases fall back to the constructor without a token.
            if (biddingSwitch && !biddingInfo.isNullOrEmpty()) {
                try {
                    val jsonObject = JSONObject(biddingInfo)
                    biddingToken = jsonObject.optString("token")
                    adLog("BannerGdtAdLoader, biddingInfo token:$biddingToken")
                } catch (e: Throwable) {
                    adLog("BannerGdtAdLoader, biddingInfo ${e.message}")
                }
            }
            mBannerView = if (biddingToken.isNullOrEmpty()) {
                UnifiedBannerView(activity, advertisementInfo.adId, this)
            } else {
                UnifiedBannerView(
                    activity,
                    advertisementInfo.adId,
                    this,
                    null,
                    biddingToken // 添加竞价token
                )
            }
            mBannerView?.setLoadAdParams(AdUtils.getLoadAdParams("banner"))
            mBannerView?.setNegativeFeedbackListener { adLog("BannerGdtAdLoader, onComplainSuccess") }
            mBannerView?.loadAD()
            adLog("BannerGdtAdLoader, loadAD")
            return@defer Observable.never<Boolean>()
        }.timeout(AdUtils.adLoadTimeOut, TimeUnit.SECONDS)
        subscribeAsync(gdtBannerSource, onError = { error: Throwable ->
            if (!loadOut || error !is TimeoutException) {
                adLoadFail(7, "gdt loadAd error msg:${error.message}")
            }
        })
    }

    override fun loadAd() {
        // Only the first call goes on; loadIn marks the phase that adLoadFail and clear check.
        if (loadIn || !valid) {
            return
        }

        loadIn = true
        loaderListener?.onAdLoadStart()

        // Code 5 is reported when either appId or adId is empty, even though the message names
        // only adId.
        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId) ) {
            adLoadFail(5, "adId is empty")
            return
        }

        adLog("BannerGdtAdLoader, gdt init start")
        SdkClientManager.initGdtSdk(activity, advertisementInfo.appId, object :
            GDTAdSdk.OnStartListener {
            override fun onStartFailed(exception: java.lang.Exception?) {
                adLoadFail(
                    7,
                    "gdt loadAd error msg:${exception?.message}"
                )
            }

            override fun onStartSuccess() {
                initSuccess()
            }
        })
    }

    override fun closeAd() {
        adLog("BannerGdtAdLoader, closeAd")

        // This only empties the container; the banner view itself is destroyed in clear.
        adContainer.removeAllViews()
    }

    override fun clear() {
        if (!valid) {
            return
        }

        adLog("BannerGdtAdLoader, clear, loadIn: $loadIn, loadOut: $loadOut")

        // A load still in flight is reported as a business-over error before the listener is
        // dropped.
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }

        // Setting loadOut makes a late onADReceive return early.
        loadOut = true
        loaderListener = null
        try {
            mBannerView?.destroy()
            mBannerView = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        release()
    }

    override fun onADClicked() {
        adLog("BannerGdtAdLoader, onAdClicked")

        loaderListener?.onAdSdkClick()
    }

    override fun onADClosed() {
        adLog("BannerGdtAdLoader, onAdClosed")

        // Reports close only once.
        if (isAdStop) {
            return
        }
        isAdStop = true
        loaderListener?.onAdClose(mBannerView)
    }

    override fun onADExposure() {
        adLog("BannerGdtAdLoader, onADExposure")

        // No exposure is reported once a render failure has been sent.
        if (isAdExpose || isAdRenderFail) {
            return
        }
        isAdExpose = true
        loaderListener?.onAdSdkExpose()
    }

    override fun onADLeftApplication() {
        adLog("BannerGdtAdLoader, onADLeftApplication")
    }

    override fun onADReceive() {
        // Only the first receive counts, and none after a failure or clear.
        if (loadOut) {
            return
        }
        // A null view passes this check; only a view that reports itself invalid fails with code
        // 16.
        if (mBannerView?.isValid == false) {
            adLoadFail(16, "gdt sdk ad is not valid")
            return
        }
        loadOut = true

        try {
            // The request_id is copied before success is reported, so the listener sees it on
            // advertisementInfo.
            mBannerView?.getExtraInfo()?.get("request_id")?.let {
                if (it is String) {
                    advertisementInfo.requestId = it
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        loaderListener?.onAdLoadSuccess(mBannerView)

        //添加广告view
        adContainer.removeAllViews()
        // The size comes from bannerSize together with the container.
        val containerWidth = AdUtils.getBannerWidth(activity, bannerSize, adContainer)
        val containerHeight = AdUtils.getBannerHeight(activity, bannerSize, adContainer)
        adLog("BannerGdtAdLoader, loadAd containerWidth:$containerWidth containerHeight:$containerHeight")
        adContainer.addView(
            mBannerView,
            AdUtils.getBannerLayoutParams(containerWidth, containerHeight)
        )
    }

    override fun onNoAD(exception: AdError?) {
        adLog(
            "BannerGdtAdLoader, onNoAD loadOut:$loadOut code:${exception?.errorCode} msg:${
                exception?.errorMsg
            }"
        )
        // SDK codes are offset by 200000, so errorCode 5004 becomes 205004; a null error gives 7.
        adLoadFail(
            if (exception != null) exception.errorCode + 200_000 else 7,
            "gdt onNoAD code:${exception?.errorCode} msg:${exception?.errorMsg}"
        )
    }

    companion object {
        private const val TAG = "BannerGdtAdLoader"
    }

}
