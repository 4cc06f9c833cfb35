/*
 * Runs one GDT unified banner as a bidder in a real-time auction and reports its lifecycle to an
 * AdLoaderListener. loadAd starts the GDT SDK; on success initSuccess builds the
 * UnifiedBannerView, using a bidding token when one is present, and calls loadAD, after which the
 * SDK answers through onADReceive or onNoAD. The loadIn and loadOut flags, read by adLoadFail,
 * decide whether an error counts as a load failure or a later render failure. Auction results
 * arrive through onBiddingAdWin and onBiddingAdLoss, which forward to biddingListener and, when
 * there is no bidding token, also notify GDT. showRtbAd puts the banner into a container, and
 * clear cancels any pending load and tears the view down.
 */
package com.oblatix.adsdk.rtb.banner

import android.app.Activity
import android.view.ViewGroup
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.biz.param.BannerSize
import com.oblatix.adsdk.constant.GdtAdConstants
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.AdUtils
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError
import io.reactivex.Observable
import java.util.HashMap
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Description: gdt banner ad loader
 */
class RtbBannerGdtAdLoader(
    private val activity: Activity,
    private val advertisementInfo: AdvertisementInfo,
    private var adContainer: ViewGroup?,
    private val bannerSize: BannerSize,
    private var loaderListener: AdLoaderListener?,
    private val biddingListener: RTBBiddingAdListener?
) : BaseTaskManager(),
    OblatixAdLoader, RTBBiddingAdListener, UnifiedBannerADListener {
    /**
     * Built in initSuccess; it stays null until the SDK starts and is set back to null by clear.
     */
    private var mBannerView: UnifiedBannerView? = null

    /**
     * Zero means no loss has been recorded yet; onBiddingAdLoss only records a loss while this is
     * zero.
     */
    private var biddingLossReason = 0
    private var biddingWinPrice = 0.0
    /**
     * Stays 0.0 until a win is recorded, so later onBiddingAdWin calls are ignored once a nonzero
     * price is stored.
     */
    private var biddingLossPrice = 0.0

    private var isStartShow = false
    private var isAdRenderFail = false
    private var isAdStop = false
    private var isAdExpose = false
    /**
     * loadIn is set when loadAd begins and loadOut once a result has been reported; adLoadFail
     * reads both.
     */
    private var loadIn = false
    private var loadOut = false
    /**
     * Checked inside the deferred block, so a timeout that arrives before the request runs skips
     * loadAD.
     */
    private var rtbLevelTimeout = false
    private var isInitSuccess = false

    /**
     * Before any result, the error goes to onRtbAdLoadFail; after a result, it goes to
     * onAdRenderFail once. For example, an onNoAD after onADReceive becomes a render failure. The
     * listener is dropped either way, so later clicks, closes and exposures are not reported.
     */
    private fun adLoadFail(code: Int, msg: String) {
        if (loadIn && !loadOut) {
            loadOut = true
            loaderListener?.onRtbAdLoadFail(code, msg, advertisementInfo)
        } else if (loadOut && !isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(advertisementInfo, code, msg)
        }
        loaderListener = null
    }

    companion object {
        private const val TAG = "RtbBannerGdtAdLoader"
    }

    private fun initSuccess() {
        // Guards against repeated SDK start callbacks, so only one banner view is ever built.
        if (isInitSuccess) {
            return
        }
        isInitSuccess = true
        // The block runs on subscription. Because it emits at once, the timeout covers only view
        // setup and the loadAD call, not the wait for onADReceive.
        val ob = Observable.defer {
            val bidding = advertisementInfo.biddingInfo
            var token: String? = null
            // A token is only read when biddingFlag is set and biddingInfo is non-empty; a JSON
            // parse error is logged and the plain constructor is used.
            if (advertisementInfo.biddingFlag && !bidding.isNullOrEmpty()) {
                try {
                    token = JSONObject(bidding).optString("token")
                    adLog("$TAG, biddingInfo token:$token")
                } catch (e: Throwable) {
                    adLog("$TAG, biddingInfo ${e.message}")
                }
            }
            mBannerView = if (token.isNullOrEmpty()) {
                UnifiedBannerView(activity, advertisementInfo.adId, this)
            } else {
                UnifiedBannerView(activity, advertisementInfo.adId, this, null, token)
            }
            mBannerView?.setLoadAdParams(AdUtils.getLoadAdParams("banner"))
            mBannerView?.setNegativeFeedbackListener {
                adLog("$TAG, onComplainSuccess")
            }
            if (rtbLevelTimeout) {
                adLog("$TAG, 触发全局超时，不再执行后续广告请求")
                Observable.just(false)
            } else {
                mBannerView?.loadAD()
                adLog("$TAG, loadAD")
                Observable.just(true)
            }
        }.timeout(AdUtils.adLoadTimeOut, TimeUnit.SECONDS)

        // Any error, including the timeout or an exception from the constructor, is reported as
        // code 7; the emitted Boolean is not used.
        subscribeAsync(ob, onError = {
            adLoadFail(7, "gdt loadAd error msg:${it.message}")
        })
    }

    override fun clear() {
        if (!valid) return
        adLog("$TAG, clear, loadIn: $loadIn, loadOut: $loadOut")
        // A load still in progress is closed with a biz-over error, so the listener sees a result
        // before it is dropped.
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        // Setting loadOut makes any late onADReceive return early.
        loadOut = true
        loaderListener = null
        try {
            // Errors from destroy are swallowed so that release still runs.
            mBannerView?.destroy()
            mBannerView = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        release()
    }

    override fun closeAd() {
        adLog("$TAG, closeAd")
        // Only empties the container; the banner view is kept until clear.
        adContainer?.removeAllViews()
    }

    override fun loadAd() {
        // Each loader loads at most once and does nothing once it is no longer valid.
        if (loadIn || !valid) return
        loadIn = true
        loaderListener?.onRtbAdLoadStart(advertisementInfo)
        // A missing appId or adId fails with code 5 right after the load start has been reported.
        if (advertisementInfo.appId.isNullOrEmpty() ||
            advertisementInfo.adId.isNullOrEmpty()
        ) {
            adLoadFail(5, "adId is empty")
            return
        }
        adLog("$TAG, gdt init start")
        SdkClientManager.initGdtSdk(
            activity,
            advertisementInfo.appId,
            object : GDTAdSdk.OnStartListener {
                override fun onStartFailed(e: Exception?) {
                    adLoadFail(7, "gdt loadAd error msg:${e?.message}")
                }

                override fun onStartSuccess() {
                    initSuccess()
                }
            }
        )
    }

    override fun onADClicked() {
        adLog("$TAG, onADClicked")
        loaderListener?.onRtbAdClick(advertisementInfo)
    }

    override fun onADClosed() {
        adLog("$TAG, onAdClosed")
        // The close is reported only once.
        if (isAdStop) return
        isAdStop = true
        loaderListener?.onAdClose(mBannerView)
    }

    override fun onADExposure() {
        adLog("$TAG, onADExposure")
        // Exposure is reported once and not at all after a render failure.
        if (isAdExpose || isAdRenderFail) {
            return
        }
        isAdExpose = true
        loaderListener?.onRtbLoadDetectExposed(adContainer, advertisementInfo)
    }

    override fun onADLeftApplication() {
        adLog("$TAG, onADLeftApplication")
    }

    override fun onADReceive() {
        // Ignores a receive that comes after a result or after clear.
        if (loadOut) {
            return
        }
        // Only an explicit false fails, with code 16; a null view skips this check.
        if (mBannerView?.isValid == false) {
            adLoadFail(16, "gdt sdk ad is not valid")
            return
        }
        loadOut = true
        try {
            // Copies the SDK's request_id into advertisementInfo when it is a String; lookup
            // errors are ignored.
            mBannerView?.extraInfo?.get("request_id")?.let {
                if (it is String) {
                    advertisementInfo.requestId = it
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        loaderListener?.onRtbAdLoadSuccess(mBannerView, advertisementInfo)
    }

    override fun onBiddingAdLoss(
        biddingLossReason: Int,
        biddingWinPrice: Double,
        info: AdvertisementInfo?
    ) {
        // A loss counts only before the ad is shown, after loading has started, and if no loss is
        // recorded yet. For example, onRtbLevelTimeout records reason 2, and any later loss is
        // ignored.
        if (!isStartShow && loadIn && this.biddingLossReason == 0) {
            adLog("$TAG, onBiddingAdLoss reason:$biddingLossReason")
            this.biddingLossReason = biddingLossReason
            this.biddingWinPrice = biddingWinPrice
            reportBiddingFailed(advertisementInfo)
        }
    }

    override fun onBiddingAdWin(biddingLossPrice: Double, info: AdvertisementInfo?) {
        // Clears any earlier loss reason, so a loss before showing can still be recorded
        // afterwards.
        if (this.biddingLossPrice != 0.0) return
        this.biddingLossReason = 0
        this.biddingLossPrice = biddingLossPrice
        adLog("$TAG, onBiddingAdWin")
        reportBiddingSuccess(advertisementInfo)
    }

    override fun onNoAD(adError: AdError?) {
        adLog(
            "$TAG, onNoAD loadOut:$loadOut code:${adError?.errorCode} msg:${adError?.errorMsg}"
        )
        // The SDK error code is shifted by AD_SDK_ERROR_BASE; a null error falls back to code 7.
        adLoadFail(
            adError?.let { it.errorCode + OblatixAdErrorCode.AD_SDK_ERROR_BASE } ?: 7,
            "gdt onNoAD code:${adError?.errorCode} msg:${adError?.errorMsg}"
        )
    }

    override fun onRtbAdShow(activity: Activity?) {
        adLog("$TAG, onRtbAdShow, isStartShow: $isStartShow")
        // Repeated show calls add the view only once.
        if (isStartShow) return
        isStartShow = true
        adContainer?.removeAllViews()
        val containerWidth = AdUtils.getBannerWidth(this.activity, bannerSize, adContainer)
        val containerHeight = AdUtils.getBannerHeight(this.activity, bannerSize, adContainer)
        adLog("$TAG, loadAd containerWidth:$containerWidth containerHeight:$containerHeight")
        adContainer?.addView(
            mBannerView,
            AdUtils.getBannerLayoutParams(containerWidth, containerHeight)
        )
    }

    /**
     * Besides recording a loss, the flag stops initSuccess from calling loadAD if it has not run
     * yet.
     */
    override fun onRtbLevelTimeout() {
        adLog("$TAG, onRtbLevelTimeout")
        rtbLevelTimeout = true
        onBiddingAdLoss(2)
    }

    /**
     * The loss always goes to biddingListener. GDT is notified itself only when there is no
     * bidding token, and winPrice is sent, truncated to Int, only for reason 1.
     */
    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingFailed reason:$biddingLossReason")
        adInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)
        if (!adInfo.biddingFlag || adInfo.biddingInfo.isNullOrEmpty()) {
            try {
                mBannerView?.sendLossNotification(
                    HashMap<String, Any>().apply {
                        put("lossReason", GdtAdConstants.getBiddingLossReason(biddingLossReason))
                        if (biddingLossReason == 1) {
                            put("winPrice", biddingWinPrice.toInt())
                        }
                        put("adnId", 2)
                    }
                )
                adLog("$TAG, sendLossNotification")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * expectCostPrice comes from salePrice and highestLossPrice from the price stored by
     * onBiddingAdWin, both truncated to Int.
     */
    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("$TAG, reportBiddingSuccess")
        adInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
        if (!adInfo.biddingFlag || adInfo.biddingInfo.isNullOrEmpty()) {
            try {
                mBannerView?.sendWinNotification(
                    HashMap<String, Any>().apply {
                        put("expectCostPrice", adInfo.salePrice.toInt())
                        put("highestLossPrice", biddingLossPrice.toInt())
                    }
                )
                adLog("$TAG, sendWinNotification")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The container given here replaces the one passed to the constructor.
     */
    override fun showRtbAd(activity: Activity?, container: ViewGroup) {
        adContainer = container
        onRtbAdShow(activity)
    }
}
