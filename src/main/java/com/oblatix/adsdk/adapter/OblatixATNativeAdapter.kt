/*
 * Connects an ad SDK to AnyThink's custom native ad slot, for both plain loads
 * (loadCustomNetworkAd) and client-side bidding (startBiddingRequest). Both entry points parse
 * server extras with initParam, then call loadNativeAd, which initializes the SDK on the main
 * thread if needed and asks OblatixAdEngine for a native ad. The NativeAdLoadCallback built in
 * createOblatixAdParam receives the result. If a bidding listener is set, a positive eCPM is
 * reported as a bid; otherwise the ad goes to mLoadListener as a cache load. Lifecycle events from
 * adSdkCallBack are forwarded to the wrapped OblatixATNativeAd, and the adapter's failure branches
 * report through notifyATLoadFail and then call destory.
 */
package com.oblatix.adsdk.adapter

import android.app.Application
import android.content.Context
import android.view.View
import com.anythink.core.api.ATAdConst
import com.anythink.core.api.ATBiddingListener
import com.anythink.core.api.ATBiddingResult
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter
import com.oblatix.adsdk.app.OblatixAdSdk
import com.oblatix.adsdk.biz.NativeAdLoadCallback
import com.oblatix.adsdk.biz.NativeAdLoader
import com.oblatix.adsdk.biz.NativeAdType
import com.oblatix.adsdk.biz.core.OblatixAdEngine
import com.oblatix.adsdk.biz.param.OblatixAdParam
import com.oblatix.adsdk.callback.AdSdkCallBack
import com.oblatix.adsdk.ext.adLog
import java.util.UUID

class OblatixATNativeAdapter : CustomNativeAdapter() {

    private var appId: String? = ""
    /**
     * Keeps this default only until initParam reads slot_id; getNetworkPlacementId reports
     * whatever value is current.
     */
    private var slotId: String = "102"
    /**
     * Read by createOblatixAdParam: 1 selects DRAW_AD, 2 selects FEED_AD, and any other value
     * selects UNKNOWN.
     */
    private var type: Int = 0
    private var width: Int = 0
    private var height: Int = 0
    private var oblatixAdEngine: OblatixAdEngine? = null
    /**
     * Set only by startBiddingRequest; whether it is null decides if onAdLoaded reports a bid or a
     * cache load.
     */
    private var mATBiddingListener: ATBiddingListener? = null
    /**
     * Created only when a load succeeds, so impression, click, close and deeplink events that
     * arrive earlier are dropped by the safe calls.
     */
    private var mOblatixATNativeAd: OblatixATNativeAd? = null

    /**
     * Returns false when the extras are null or lack app_id or slot_id; appId is assigned before
     * the slot_id check, so a false return can still have updated it. For optional numbers, a
     * non-numeric value such as "abc" makes toInt throw, and the field keeps its previous value (0
     * on a fresh adapter).
     */
    private fun initParam(serverExtras: Map<String, Any>?): Boolean {
        if (serverExtras == null || !serverExtras.containsKey("app_id")) {
            return false
        }

        appId = serverExtras["app_id"] as String?
        if (!serverExtras.containsKey("slot_id")) {
            return false
        }

        try {
            // A key that is present with a null value becomes the text "null" through the nullable
            // toString.
            slotId = serverExtras["slot_id"].toString()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        if (serverExtras.containsKey("type")) {
            try {
                type = serverExtras["type"].toString().toInt()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        if (serverExtras.containsKey("width")) {
            try {
                width = serverExtras["width"].toString().toInt()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        if (serverExtras.containsKey("height")) {
            try {
                height = serverExtras["height"].toString().toInt()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        adLog("$TAG, initParam appId:$appId, slotId:$slotId, width:$width, height:$height")
        return true
    }

    /**
     * Passed to the engine as the param's callBack; failure and empty results both notify AnyThink
     * and then release the engine.
     */
    private val adSdkCallBack: AdSdkCallBack = object : AdSdkCallBack() {
        override fun onAdLoaded() {
            adLog("$TAG, onAdLoaded")
        }

        override fun onAdExposed() {
            adLog("$TAG, onAdExposed")
            mOblatixATNativeAd?.notifyAdImpression()
        }

        override fun onAdClick() {
            adLog("$TAG, onAdClick")
            mOblatixATNativeAd?.notifyAdClicked()
        }

        override fun onAdClose(view: View?): Boolean {
            adLog("$TAG, onAdClose")
            mOblatixATNativeAd?.notifyAdDislikeClick()
            // Reports the dislike first, then returns the parent result unchanged.
            return super.onAdClose(view)
        }

        override fun onAdFail(errorCode: Int, errorMsg: String) {
            adLog("$TAG, onAdFail errorCode:$errorCode errorMsg:$errorMsg")
            notifyATLoadFail(errorCode.toString(), errorMsg)
            destory()
        }

        override fun onAdEmpty() {
            adLog("$TAG, onAdEmpty")
            notifyATLoadFail("21", "AdSdk load is empty!")
            destory()
        }

        override fun onDeeplinkCallback(isSuccess: Boolean) {
            adLog("$TAG, onDeeplinkCallback $isSuccess")
            mOblatixATNativeAd?.notifyDeeplinkCallback(isSuccess)
        }
    }

    private fun createOblatixAdParam(
        context: Context,
        slotId: String,
        back: AdSdkCallBack? = null
    ): OblatixAdParam {
        // For example, a server extra "type" of "2" parses to 2 and yields FEED_AD.
        val nativeAdType = when (type) {
            1 -> {
                NativeAdType.DRAW_AD
            }
            2 -> {
                NativeAdType.FEED_AD
            }
            else -> {
                NativeAdType.UNKNOWN
            }
        }

        return OblatixAdParam.Builder().setSlotId(slotId)
            .setWidth(width)
            .setHeight(height)
            .setNativeAdType(nativeAdType)
            .setNativeAdLoadCallback(object : NativeAdLoadCallback {
                override fun onAdLoad(
                    nativeAdLoader: NativeAdLoader,
                    appId: String?,
                    slotId: String?,
                    bId: String,
                    adId: String,
                    creativeType: Int,
                    eventType: Int
                ) {
                    adLog("$TAG, onAdLoad, appId: $appId, adId: $slotId, bid: $bId, adType: $adId, width: $creativeType, height: $eventType")
                    // Starts the actual load; the finished ad arrives later in onAdLoaded below.
                    nativeAdLoader.load()
                }

                override fun onError(code: Int, msg: String) {
                    // Only logs; this adapter reports load failures to AnyThink from adSdkCallBack
                    // instead.
                    adLog("$TAG, onError, code: $code, msg: $msg")
                }

                override fun onNoAdData() {
                    adLog("$TAG, onNoAdData")
                }

                override fun onAdLoaded(nativeAdLoader: NativeAdLoader) {
                    if (mATBiddingListener != null) {
                        // A missing engine gives 0.00, which takes the failed-bid branch. For
                        // example, 0.0 reports code "22" and destroys the engine, while 150.0 is
                        // bid as 150 RMB cents with a fresh random UUID as the token.
                        val ecpm = oblatixAdEngine?.getECPM() ?: 0.00
                        if (ecpm > 0.00) {
                            adLog("$TAG, onAdLoaded onC2SBiddingResultWithCache success")
                            val oblatixATBiddingNotice = OblatixATBiddingNotice(oblatixAdEngine)
                            mOblatixATNativeAd = OblatixATNativeAd(context, nativeAdLoader)
                            mATBiddingListener?.onC2SBiddingResultWithCache(
                                ATBiddingResult.success(
                                    ecpm,
                                    UUID.randomUUID().toString(),
                                    oblatixATBiddingNotice,
                                    ATAdConst.CURRENCY.RMB_CENT
                                ), mOblatixATNativeAd
                            )
                        } else {
                            adLog("$TAG, onAdLoaded onC2SBiddingResultWithCache fail")
                            notifyATLoadFail("22", "Ad bidding fail")
                            destory()
                        }
                    } else {
                        adLog("$TAG, onAdLoaded onAdCacheLoaded")
                        mOblatixATNativeAd = OblatixATNativeAd(context, nativeAdLoader)
                        mLoadListener?.onAdCacheLoaded(mOblatixATNativeAd)
                    }
                }
            }).callBack(back).build()
    }

    private fun loadNativeAd(context: Context) {
        // Posts to the main thread, so SDK initialization, engine creation and the load request
        // all run there.
        postOnMainThread(Runnable {
            // 初始化
            val curAppId = this.appId
            // Initializes the SDK only when it isn't ready yet, the app id is non-empty and the
            // application context is an Application.
            if (!OblatixAdSdk.isInitSuccess() && !curAppId.isNullOrEmpty() && context.applicationContext is Application) {
                OblatixAdSdk.init(context.applicationContext as Application, OblatixAdSdk.createOblatixAdConfig(curAppId))
            }

            if (OblatixAdSdk.isInitSuccess()) {
                // Reuses the engine across loads until destory sets it back to null.
                if (oblatixAdEngine == null) {
                    oblatixAdEngine = OblatixAdEngine(context)
                }
                oblatixAdEngine?.loadNewNativeAd(
                    createOblatixAdParam(
                        context,
                        slotId,
                        adSdkCallBack
                    )
                )
            } else {
                // Uses the same code "5" as missing parameters and load exceptions.
                notifyATLoadFail("5", "AdSdk is not init success!")
                destory()
            }
        })
    }

    override fun loadCustomNetworkAd(
        context: Context,
        serverExtras: MutableMap<String, Any>?,
        localExtras: MutableMap<String, Any>?
    ) {
        adLog("$TAG, loadCustomNetworkAd")
        // Covers only what runs synchronously; the posted Runnable runs later, outside this try.
        try {
            if (initParam(serverExtras)) {
                loadNativeAd(context)
            } else {
                notifyATLoadFail("5", "app_id or slot_id is empty!")
                destory()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            notifyATLoadFail("5", e.message ?: "AdSdk load exception!")
            destory()
        }
    }

    /**
     * Releases the engine and clears the reference, so the next load builds a new one. A repeated
     * call finds null and only logs.
     */
    override fun destory() {
        adLog("$TAG, destory")
        oblatixAdEngine?.destory()
        oblatixAdEngine = null
    }

    override fun getNetworkPlacementId(): String {
        return slotId.toString()
    }

    override fun getNetworkSDKVersion(): String {
        return OblatixAdSdk.getSdkVersion()
    }

    override fun getNetworkName(): String {
        return "oblatix"
    }

    /**
     * Stores the listener before loading, so onAdLoaded can tell this path from a plain load.
     */
    override fun startBiddingRequest(
        context: Context,
        serverExtras: MutableMap<String, Any>?,
        localExtras: MutableMap<String, Any>?,
        biddingListener: ATBiddingListener?
    ): Boolean {
        adLog("$TAG, startBiddingRequest")
        mATBiddingListener = biddingListener
        if (initParam(serverExtras)) {
            loadNativeAd(context)
        } else {
            notifyATLoadFail("5", "app_id or slot_id is empty!")
            destory()
        }
        // Returns true even when the parameters fail; that failure reaches AnyThink through
        // notifyATLoadFail instead.
        return true
    }

    companion object {
        private const val TAG = "OblatixATNativeAdapter"
    }
}
