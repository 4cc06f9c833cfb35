/*
 * Loads one banner ad through the TTAdSdk native express API as part of a real-time bidding round,
 * then reports load, exposure, click, close and failure to an AdLoaderListener and bidding
 * outcomes to an RTBBiddingAdListener. The path is: loadAd initializes the SDK; initSuccess builds
 * a size-matched AdSlot, adding a bid token when bidding is on, and issues the request on a
 * background Observable. The SDK result comes back in onNativeExpressAdLoad or onError, and a
 * later showRtbAd renders the stored ad into the container. Boolean flags shared by all callbacks
 * make each stage run once, and adLoadFail sends a failure to load-fail or render-fail depending
 * on whether loading had already ended. clear ends the lifecycle by failing any pending load,
 * dropping the listener and destroying the ad.
 */
package com.oblatix.adsdk.rtb.banner

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.biz.param.BannerSize
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.dialog.DislikeDialog
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.AdUtils
import io.reactivex.Observable
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Serves as its own listener for SDK load and interaction callbacks, and as an
 * RTBBiddingAdListener so the bidding coordinator can deliver win, loss and level-timeout events.
 */
class RtbBannerCsjAdLoader constructor(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private var adContainer: ViewGroup?,
    private val bannerSize: BannerSize,
    private var loaderListener: AdLoaderListener?,
    private val biddingListener: RTBBiddingAdListener?
) : BaseTaskManager(), OblatixAdLoader, RTBBiddingAdListener, TTAdNative.NativeExpressAdListener,
    TTNativeExpressAd.ExpressAdInteractionListener {
    companion object {
        private const val TAG = "RtbBannerCsjAdLoader"
    }

    /**
     * The single loaded ad; it is set in onNativeExpressAdLoad and destroyed and nulled in
     * destroyAd.
     */
    private var mBannerAd: TTNativeExpressAd? = null
    private var isInitSuccess: Boolean = false
    /**
     * loadIn marks that loadAd has started; loadOut marks that a final load result has been
     * delivered, after which any failure counts as a render failure.
     */
    private var loadIn: Boolean = false
    private var loadOut: Boolean = false
    /**
     * Set by the first dislike selection or by clear, so onAdClose is sent at most once.
     */
    private var isAdStop: Boolean = false
    private var isAdExpose: Boolean = false
    /**
     * Once set, blocks later exposure reports and repeated onAdRenderFail calls.
     */
    private var isAdRenderFail: Boolean = false

    /**
     * Set by onRtbLevelTimeout and checked just before the SDK request is sent.
     */
    private var rtbLevelTimeout: Boolean = false
    private var isStartShow: Boolean = false
    /**
     * Zero means no loss is recorded yet; any nonzero value blocks further loss reports.
     */
    private var biddingLossReason: Int = 0
    /**
     * onBiddingAdWin stores the win price here and treats any nonzero value as already handled, so
     * a win reported at 0.0 does not block a later one.
     */
    private var biddingLossPrice: Double = 0.0
    private var biddingWinPrice: Double = 0.0



    /**
     * Repeat calls, or calls when the base task is no longer valid, are ignored; the start event
     * goes out before the id check so a code 5 failure still follows a start.
     */
    override fun loadAd() {
        if (loadIn || !valid) {
            return
        }
        loadIn = true
        loaderListener?.onRtbAdLoadStart(advertisementInfo)
        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId)) {
            adLoadFail(5, "adId is empty")
            return
        }
        adLog("RtbBannerCsjAdLoader, csj init start")
        SdkClientManager.initCsjSdk(activity, advertisementInfo.appId, object : TTAdSdk.Callback {
            override fun fail(error: Int, message: String?) {
                adLog("RtbBannerCsjAdLoader, csj init fail code:$error msg:$message")
                adLoadFail(OblatixAdErrorCode.AD_SDK_ERROR_BASE + error, "csj init fail code:$error msg:$message")
            }
            override fun success() {
                adLog("RtbBannerCsjAdLoader, csj init success")
                // An exception while building the request becomes failure code 7, and adLoadFail
                // reports it as a load failure because loadIn is already true.
                try {
                    initSuccess()
                } catch (e: Throwable) {
                    adLoadFail(7, "csj loadAd error msg:${e.message}")
                }
            }
        })
    }

    private fun initSuccess() {
        // Guards against building and sending the request twice if the init success callback fires
        // more than once.
        if (isInitSuccess) {
            return
        }
        isInitSuccess = true
        val ttAdNative = TTAdSdk.getAdManager()?.createAdNative(activity.applicationContext)
        if (ttAdNative == null) {
            adLoadFail(7, "csj ttAdNative is null")
            return
        }
        // defer delays the size lookup and the request until subscribeAsync subscribes; the
        // timeout only bounds the time until the Boolean is emitted, while the ad itself arrives
        // later through SDK callbacks.
        subscribeAsync(Observable.defer {
            val containerWidth = AdUtils.getBannerWidth(activity, bannerSize, adContainer)
            val containerHeight = AdUtils.getBannerHeight(activity, bannerSize, adContainer)
            adLog("RtbBannerCsjAdLoader, loadAd containerWidth:$containerWidth containerHeight:$containerHeight")
            val adSlotBuilder = AdSlot.Builder()
                .setCodeId(advertisementInfo.adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(
                    containerWidth,
                    containerHeight
                )
            // biddingInfo is a JSON object whose "adm" field becomes the bid token; if parsing
            // fails the error is only logged and the slot is built without a token.
            val biddingInfoStr = advertisementInfo.biddingInfo
            if (advertisementInfo.biddingFlag && !biddingInfoStr.isNullOrEmpty()) {
                try {
                    val biddingInfoObj = JSONObject(biddingInfoStr)
                    val adm = biddingInfoObj.optString("adm")
                    adLog("RtbBannerCsjAdLoader, biddingInfo adm:$adm")
                    adSlotBuilder.withBid(adm)
                } catch (e: Throwable) {
                    adLog("RtbBannerCsjAdLoader, biddingInfo ${e.message}")
                }
            }
            val adSlot = adSlotBuilder.build()
            //判断是否被触发超时，没被触发才去执行后续广告请求
            if (rtbLevelTimeout) {
                adLog("RtbBannerCsjAdLoader, 触发全局超时，不再执行后续广告请求")
                // Emitting false ends the chain without calling the SDK, so no load callback will
                // follow; the loss was already reported by onRtbLevelTimeout.
                return@defer Observable.just(false)
            }
            // Passing this routes the outcome to onError or onNativeExpressAdLoad.
            ttAdNative.loadBannerExpressAd(adSlot, this)
            adLog("RtbBannerCsjAdLoader, loadBannerExpressAd")
            Observable.just(true)
        }.timeout(AdUtils.adLoadTimeOut, TimeUnit.SECONDS),
            onError = {
                adLoadFail(7, "csj loadBannerExpressAd error msg:${it.message}")
            }
        )
    }

    override fun closeAd() {
        adLog("RtbBannerCsjAdLoader, closeAd")
        // Only empties the container; the ad object stays alive until clear calls destroyAd.
        adContainer?.removeAllViews()
    }
    override fun showRtbAd(activity: Activity?, container: ViewGroup) {
        adContainer = container
        onRtbAdShow(activity)
    }

    /**
     * A load still pending is failed with the over-biz code before the listener is nulled, because
     * adLoadFail needs the listener to deliver it. Setting loadOut afterwards makes a late
     * onNativeExpressAdLoad return early.
     */
    override fun clear() {
        if (!valid) {
            return
        }
        adLog("RtbBannerCsjAdLoader, clear, loadIn: $loadIn, loadOut: $loadOut")
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        loadOut = true
        isAdStop = true
        loaderListener = null
        destroyAd()
        release()
    }

    /**
     * Exposure is reported once at most and never after a render failure.
     */
    override fun onAdShow(p0: View?, p1: Int) {
        adLog("RtbBannerCsjAdLoader, onAdShow type:$p1")
        if (isAdExpose || isAdRenderFail) {
            return
        }
        isAdExpose = true
        loaderListener?.onRtbLoadDetectExposed(adContainer, advertisementInfo)
    }

    override fun onAdClicked(p0: View?, p1: Int) {
        adLog("RtbBannerCsjAdLoader, onAdClicked type:$p1")
        loaderListener?.onRtbAdClick(advertisementInfo)
    }

    override fun onRenderSuccess(p0: View?, p1: Float, p2: Float) {
        adLog("RtbBannerCsjAdLoader, onRenderSuccess width:$p1 height:$p2")
    }

    /**
     * Rendering starts only after a successful load, so loadOut is normally true here and
     * adLoadFail reports onAdRenderFail.
     */
    override fun onRenderFail(p0: View?, p1: String?, p2: Int) {
        adLog("RtbBannerCsjAdLoader, onRenderFail loadOut:$loadOut code:$p2 msg:$p1")
        adLoadFail(OblatixAdErrorCode.AD_SDK_ERROR_BASE + p2, "csj onRenderFail code:$p2 msg:$p1")

    }

    override fun onError(p0: Int, p1: String?) {
        adLog("RtbBannerCsjAdLoader, onError loadOut:$loadOut code:$p0 msg:$p1")
        // Reason 4 is recorded as a loss before the failure; onBiddingAdLoss drops it if showing
        // has started or another loss came first.
        onBiddingAdLoss(4)
        adLoadFail(OblatixAdErrorCode.AD_SDK_ERROR_BASE + p0, "csj onError code:$p0 msg:$p1")
    }

    override fun onNativeExpressAdLoad(p0: MutableList<TTNativeExpressAd>?) {
        adLog("RtbBannerCsjAdLoader, onNativeExpressAdLoad")
        // Ignores a result that arrives after clear or after an earlier failure.
        if (loadOut) {
            return
        }
        // The slot asks for one ad, so only the first element is used; a null or empty list fails
        // with code 7.
        mBannerAd = p0?.firstOrNull()
        if (mBannerAd == null) {
            adLoadFail(7, "csj ad list is empty")
            return
        }
        loadOut = true
        try {
            // A String request_id from the SDK extras is copied into advertisementInfo before
            // success is reported, so listeners can read it.
            val mediaExtraInfo = mBannerAd?.mediaExtraInfo
            val requestId = mediaExtraInfo?.get("request_id")
            if (requestId is String) {
                advertisementInfo.requestId = requestId
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        loaderListener?.onRtbAdLoadSuccess(mBannerAd?.expressAdView, advertisementInfo)
    }

    /**
     * Runs once per loader. The interaction listener is set before render so render and exposure
     * callbacks arrive here, and the dislike callback is bound only when an activity is given.
     */
    override fun onRtbAdShow(activity: Activity?) {
        adLog("RtbBannerCsjAdLoader, onRtbAdShow, isStartShow: $isStartShow")
        if (isStartShow) {
            return
        }
        isStartShow = true
        mBannerAd?.setExpressInteractionListener(this)
        if (activity != null) {
            bindDislike(activity, false)
        }
        mBannerAd?.render()
        adContainer?.removeAllViews()
        adContainer?.addView(mBannerAd?.expressAdView)
    }

    /**
     * For example, a first win at 12.5 stores 12.5 and reports success, and a second win is then
     * ignored. Resetting the loss reason to 0 also lets a later onBiddingAdLoss through.
     */
    override fun onBiddingAdWin(winPrice: Double, winAdInfo: AdvertisementInfo?) {
        if (biddingLossPrice != 0.0) {
            return
        }
        biddingLossReason = 0
        biddingLossPrice = winPrice
        adLog("RtbBannerCsjAdLoader, onBiddingAdWin")
        reportBiddingSuccess(advertisementInfo)
    }

    override fun onBiddingAdLoss(lossReason: Int, winPrice: Double, winAdInfo: AdvertisementInfo?) {
        // For example, onRtbLevelTimeout records reason 2, and a later onError with reason 4 is
        // then dropped.
        if (isStartShow || !loadIn || biddingLossReason != 0) {
            return
        }
        adLog("RtbBannerCsjAdLoader, onBiddingAdLoss reason:$lossReason")
        biddingLossReason = lossReason
        biddingWinPrice = winPrice
        reportBiddingFailed(advertisementInfo)
    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("RtbBannerCsjAdLoader, reportBiddingSuccess")
        adInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
    }

    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("RtbBannerCsjAdLoader, reportBiddingFailed reason:$biddingLossReason")
        adInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)
    }

    /**
     * The flag only stops a request that has not yet been sent; a request already sent still
     * completes through the SDK callbacks.
     */
    override fun onRtbLevelTimeout() {
        adLog("RtbBannerCsjAdLoader, onRtbLevelTimeout")
        rtbLevelTimeout = true
        //触发超时，发送loss
        onBiddingAdLoss(2)
    }
    /**
     * Before a load result, the failure goes to onRtbAdLoadFail; after one, onAdRenderFail is sent
     * once. The listener is nulled on every call, so no click, exposure or close events reach it
     * after any failure.
     */
    private fun adLoadFail(code: Int, msg: String?) {
        if (loadIn && !loadOut) {
            loadOut = true
            loaderListener?.onRtbAdLoadFail(code, msg ?: "", advertisementInfo)
        } else if (loadOut && !isAdRenderFail) {
            //广告已加载
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(advertisementInfo, code, msg ?: "")
        }
        loaderListener = null
    }

    private fun destroyAd() {
        // Errors from the SDK's destroy are caught and printed so clear can still reach release.
        try {
            mBannerAd?.destroy()
            mBannerAd = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * With customDislike true, a DislikeDialog is attached only when the ad has filter words;
     * otherwise the SDK's own dislike UI is used. Either path reports onAdClose at most once
     * through isAdStop.
     */
    private fun bindDislike(activity: Activity, customDislike: Boolean) {
        if (customDislike) {
            val dislikeInfo = mBannerAd?.dislikeInfo
            if (dislikeInfo != null && !dislikeInfo.filterWords.isNullOrEmpty()) {
                val dislikeDialog = DislikeDialog(activity, dislikeInfo)
                dislikeDialog.setOnDislikeItemClick(object : DislikeDialog.OnDislikeItemClick {
                    override fun onItemClick(filterWord: FilterWord) {
                        adLog("RtbBannerCsjAdLoader, dislike onItemClick ${filterWord.name}")
                        if (!isAdStop) {
                            isAdStop = true
                            loaderListener?.onAdClose(mBannerAd?.expressAdView)
                        }
                    }
                })
                mBannerAd?.setDislikeDialog(dislikeDialog)
            }
        } else {
            mBannerAd?.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback{
                override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                    adLog("RtbBannerCsjAdLoader, dislike onSelected position:$position value:$value enforce:$enforce")
                    if (!isAdStop) {
                        isAdStop = true
                        loaderListener?.onAdClose(mBannerAd?.expressAdView)
                    }
                }

                override fun onCancel() {
                    adLog("RtbBannerCsjAdLoader, dislike onCancel")
                }

                override fun onShow() {
                    adLog("RtbBannerCsjAdLoader, dislike onShow")
                }

            })
        }
    }


}
