/*
 * Loads one banner express ad through the CSJ SDK into a container and reports its lifecycle to an
 * AdLoaderListener. loadAd initialises the SDK, then initSuccess builds an AdSlot sized to the
 * container and requests the ad under a timeout. The SDK calls back into this object's
 * NativeExpressAdListener and ExpressAdInteractionListener methods, which add and render the view
 * and forward exposure and click events. Shared flags make the load result, render failure,
 * exposure and close each report at most once. clear ends any pending load, drops the listener and
 * destroys the ad, after which nothing reaches the caller.
 */
package com.oblatix.adsdk.biz.loader.sdk.banner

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
import com.oblatix.adsdk.util.AdUtils
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.json.JSONObject

class BannerCsjAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private val adContainer: ViewGroup,
    private val bannerSize: BannerSize,
    private var loaderListener: AdLoaderListener?
) : BaseTaskManager(), OblatixAdLoader, TTAdNative.NativeExpressAdListener,
    TTNativeExpressAd.ExpressAdInteractionListener {
    /**
     * Set by the first SDK init success, so a repeated success callback cannot start a second
     * request.
     */
    private var isInitSuccess = false

    /**
     * loadIn marks that loadAd has started; loadOut marks that a load result, success or failure,
     * has been reported. After loadOut, failures become render failures and late SDK results are
     * dropped.
     */
    private var loadIn = false
    private var loadOut = false
    /**
     * One-shot guards for exposure, render failure and close. isAdRenderFail also blocks later
     * exposure, and isAdStop is also set by clear.
     */
    private var isAdExpose = false
    private var isAdRenderFail = false
    private var isAdStop = false

    private var mBannerAd: TTNativeExpressAd? = null

    /**
     * 加载广告
     */
    override fun loadAd() {
        // A second call returns early, so one loader instance performs one load.
        if (loadIn || !valid) return

        loadIn = true
        loaderListener?.onAdLoadStart()

        // A missing app or ad id fails with code 5 before any SDK work; because loadIn is already
        // true, this is reported as a load failure.
        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId)) {
            adLoadFail(5, "adId is empty")
            return
        }

        adLog("BannerCsjAdLoader, csj init start")
        SdkClientManager.initCsjSdk(
            activity,
            advertisementInfo.appId,
            object : TTAdSdk.Callback {
                override fun success() {
                    adLog("BannerCsjAdLoader, csj init success")

                    // An exception while building or issuing the request is reported as a load
                    // failure with code 7 instead of escaping the SDK callback.
                    try {
                        initSuccess()
                    } catch (e: Throwable) {
                        adLoadFail(7, "csj loadAd error msg:${e.message}")
                    }
                }

                override fun fail(code: Int, msg: String?) {
                    adLog("BannerCsjAdLoader, csj init fail code:$code msg:$msg")
                    // SDK codes are offset by AD_SDK_ERROR_BASE, so an init code of 4000 is
                    // reported as AD_SDK_ERROR_BASE + 4000.
                    adLoadFail(
                        OblatixAdErrorCode.AD_SDK_ERROR_BASE + code,
                        "csj init fail code:$code msg:$msg"
                    )
                }
            }
        )
    }

    /**
     * 清理广告
     */
    override fun clear() {
        if (!valid) return
        adLog("BannerCsjAdLoader, clear, loadIn: $loadIn, loadOut: $loadOut")

        // A load still in flight is ended with the over-business error, so the caller gets a
        // result before the listener is dropped.
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }

        // After this, a late SDK load result is ignored and a later dislike selection reports no
        // close.
        loadOut = true
        isAdStop = true

        loaderListener = null

        destroyAd()

        release()
    }

    /**
     * 关闭广告
     */
    override fun closeAd() {
        adLog("BannerCsjAdLoader, closeAd")
        // Unlike clear, this leaves the listener and the state flags untouched.
        adContainer.removeAllViews()
        destroyAd()
    }

    override fun onError(code: Int, msg: String?) {
        adLog("BannerCsjAdLoader, onError loadOut:$loadOut code:$code msg:$msg")
        // Before a result this is a load failure; after one it is reported once as a render
        // failure (see adLoadFail).
        adLoadFail(OblatixAdErrorCode.AD_SDK_ERROR_BASE + code, "csj onError code:$code msg:$msg")
    }

    /**
     * 广告信息加载成功
     */
    override fun onNativeExpressAdLoad(list: MutableList<TTNativeExpressAd>?) {
        adLog("BannerCsjAdLoader, onNativeExpressAdLoad")
        // Results that arrive after a timeout, a failure or clear are dropped.
        if (loadOut) return
        if (list.isNullOrEmpty()) {
            adLoadFail(7, "csj onNativeExpressAdLoad ad list is empty")
            return
        }
        loadOut = true

        // Only the first ad is used; the slot asks for one.
        mBannerAd = list[0]

        try {
            // A string request_id from the ad's extra info replaces the stored request id; any
            // error here is only printed.
            val responseId = mBannerAd?.mediaExtraInfo?.get("request_id")
            if (responseId is String) {
                advertisementInfo.requestId = responseId
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // Success is reported with the express view before render starts, so render problems
        // arrive later as render failures.
        loaderListener?.onAdLoadSuccess(mBannerAd?.expressAdView)

        mBannerAd?.setExpressInteractionListener(this)
        if (activity is Activity) {
            //可选，dislike事件接口，注意，广告关闭功能需要通过这个接口进行
            bindDislike(activity, false)
        }

        // The view replaces whatever the container holds. A throw here goes to onShowError rather
        // than adLoadFail, so the listener is kept.
        try {
            mBannerAd?.render()
            adContainer.removeAllViews()
            adContainer.addView(mBannerAd?.expressAdView)

        } catch (e: Throwable) {
            e.printStackTrace()
            onShowError(e.message)
        }
    }

    /**
     * 广告渲染失败
     */
    override fun onRenderFail(view: View?, msg: String?, code: Int) {
        adLog("BannerCsjAdLoader, onRenderFail loadOut:$loadOut code:$code msg:$msg")
        adLoadFail(OblatixAdErrorCode.AD_SDK_ERROR_BASE + code, "csj onRenderFail code:$code msg:$msg")
    }

    override fun onAdShow(view: View?, type: Int) {
        adLog("BannerCsjAdLoader, onAdShow type:$type")
        // Exposure is reported once and never after a render failure.
        if (isAdExpose || isAdRenderFail) return
        isAdExpose = true
        loaderListener?.onAdSdkExpose()
    }

    override fun onAdClicked(view: View?, type: Int) {
        adLog("BannerCsjAdLoader, onAdClicked type:$type")
        // Clicks are forwarded every time, with no once-only guard.
        loaderListener?.onAdSdkClick()
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        adLog("BannerCsjAdLoader, onRenderSuccess width:$width height:$height")
    }

    private fun initSuccess() {
        if (isInitSuccess) return
        isInitSuccess = true

        val ttan: TTAdNative? = TTAdSdk.getAdManager()?.createAdNative(
            activity.applicationContext
        )

        // A null native loader is a load failure with code 7.
        if (ttan == null) {
            adLoadFail(7, "csj ttAdNative is null")
            return
        }

        // The deferred block measures the container when it is subscribed. A throw there, or no
        // load result within adLoadTimeOut seconds, is reported as code 7.
        subscribeAsync(Observable.defer {
            val containerWidth: Int =
                AdUtils.getBannerWidth(activity, bannerSize, adContainer)
            val containerHeight: Int =
                AdUtils.getBannerHeight(activity, bannerSize, adContainer)
            adLog("BannerCsjAdLoader, loadAd containerWidth:$containerWidth containerHeight:$containerHeight")

            val builder = AdSlot.Builder()
                .setCodeId(advertisementInfo.adId)
                //支持deepLink
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(containerWidth, containerHeight)
            // With bidding enabled, the adm field of the bidding JSON is attached as the bid.
            // Invalid JSON is only logged, and the load continues without a bid.
            val biddingInfo: String? = advertisementInfo.biddingInfo
            if (advertisementInfo.biddingFlag && !biddingInfo.isNullOrEmpty()) {
                try {
                    val adm = JSONObject(biddingInfo).optString("adm")
                    adLog("BannerCsjAdLoader, biddingInfo adm:$adm")
                    builder.withBid(adm)
                } catch (e: Throwable) {
                    adLog("BannerCsjAdLoader, biddingInfo ${e.message}")
                }
            }
            ttan.loadBannerExpressAd(
                builder.build(),
                this@BannerCsjAdLoader
            )
            adLog("BannerCsjAdLoader, loadBannerExpressAd")
            // never() keeps the stream open, so the timeout always fires after adLoadTimeOut
            // seconds, even when the ad has already arrived.
            Observable.never<Boolean>()
        }.timeout(AdUtils.adLoadTimeOut, TimeUnit.SECONDS),
            null, {
                // A timeout after a result is ignored. Any other error, or a timeout before a
                // result, goes to adLoadFail.
                if (!loadOut || it !is TimeoutException) {
                    adLoadFail(
                        7,
                        "csj loadBannerExpressAd error msg:${it.message}"
                    )
                }
            }, null)
    }

    /**
     * Routes a failure by phase: before a result it is the load failure; after a result it is a
     * render failure, reported once; if loadAd never started, nothing is reported. The listener is
     * dropped in every case, so no later callback reaches the caller.
     */
    private fun adLoadFail(code: Int, msg: String) {
        if (loadIn && !loadOut) {
            loadOut = true
            loaderListener?.onAdLoadFail(code, msg)
        } else {
            if (loadOut && !isAdRenderFail) {
                isAdRenderFail = true
                loaderListener?.onAdRenderFail(advertisementInfo, code, msg)
            }
        }
        loaderListener = null
    }

    /**
     * With customStyle true, the DislikeDialog is attached only when filter words exist; with
     * false, the SDK's own dislike callback is used. onNativeExpressAdLoad passes false.
     */
    private fun bindDislike(activity: Activity, customStyle: Boolean) {
        val ad = mBannerAd
        if (customStyle) {
            ad?.dislikeInfo?.let { dislikeInfo ->
                if (dislikeInfo.filterWords.isNullOrEmpty()) return@let
                DislikeDialog(activity, dislikeInfo).let {
                    it.setOnDislikeItemClick(this.onDislikeItemClick)
                    mBannerAd?.setDislikeDialog(it)
                }
            }
        } else {
            ad?.setDislikeCallback(
                activity,
                object : TTAdDislike.DislikeInteractionCallback {
                    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                        adLog("BannerCsjAdLoader, dislike onSelected position:$position value:$value enforce:$enforce")
                        // Choosing a dislike reason reports one close with the express view;
                        // isAdStop blocks repeats and any close after clear.
                        if (!isAdStop) {
                            isAdStop = true
                            loaderListener?.onAdClose(mBannerAd?.expressAdView)
                        }
                    }

                    override fun onShow() {
                        adLog("BannerCsjAdLoader, dislike onShow")
                    }

                    override fun onCancel() {
                        adLog("BannerCsjAdLoader, dislike onCancel")
                    }
                })
        }
    }

    /**
     * Applies the same once-only close rule to items chosen in the DislikeDialog.
     */
    private val onDislikeItemClick: DislikeDialog.OnDislikeItemClick =
        object : DislikeDialog.OnDislikeItemClick {
            override fun onItemClick(filterWord: FilterWord) {
                adLog("BannerCsjAdLoader, dislike onItemClick " + filterWord.name.toString() + "}")
                if (!isAdStop) {
                    isAdStop = true
                    loaderListener?.onAdClose(mBannerAd?.expressAdView)
                }
            }
        }

    /**
     * mBannerAd is cleared only when destroy does not throw.
     */
    private fun destroyAd() {
        try {
            mBannerAd?.destroy()
            mBannerAd = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike adLoadFail, this neither checks loadOut nor drops the listener. Exposure is blocked
     * from then on, but clicks and close still reach the caller.
     */
    private fun onShowError(msg: String?) {
        adLog("$TAG onShowError msg:$msg")
        if (!isAdRenderFail) {
            isAdRenderFail = true
            loaderListener?.onAdRenderFail(advertisementInfo, 7, "csj onShowError msg:$msg")
        }
    }

    companion object {
        private const val TAG = "BannerCsjAdLoader"
    }
}
