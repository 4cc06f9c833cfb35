/*
 * Connects the oblatix ad engine to the AnyThink splash framework as a custom adapter. A load or
 * bidding request first runs initParam to read app_id, slot_id, timeout and view size from the
 * extras. Then loadSplashAd, on the main thread, initializes the SDK if needed, reuses or creates
 * one OblatixAdEngine, and requests a splash ad with adSdkCallBack. That callback turns engine
 * events into AnyThink load, bidding and impression listener calls, using isAdLoaded and
 * mATBiddingListener to choose the path. Call show only after a load, because it forwards to the
 * engine created while loading.
 */
package com.oblatix.adsdk.adapter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.anythink.core.api.ATAdConst
import com.anythink.core.api.ATBiddingListener
import com.anythink.core.api.ATBiddingResult
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter
import com.oblatix.adsdk.app.OblatixAdSdk
import com.oblatix.adsdk.biz.core.OblatixAdEngine
import com.oblatix.adsdk.biz.param.OblatixAdParam
import com.oblatix.adsdk.callback.AdSdkCallBack
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.util.Utils
import java.util.UUID

class OblatixATSplashAdapter : CustomSplashAdapter() {
    companion object {
        private const val TAG = "OblatixATSplashAdapter"
    }


    /**
     * Set to true in onAdLoaded and never reset, so any later onAdFail is reported as a show
     * failure rather than a load failure.
     */
    private var isAdLoaded = false
    private var oblatixAdEngine: OblatixAdEngine? = null
    /**
     * Set only by startBiddingRequest; when present, onAdLoaded reports a bid price instead of a
     * plain cache load.
     */
    private var mATBiddingListener: ATBiddingListener? = null

    private var appId: String? = ""
    /**
     * Keeps this value when slot_id is present but cannot be parsed as an Int.
     */
    private var slotId = 303
    /**
     * Size in pixels, converted from the dp values in the local extras; stays 0 unless key_height
     * or key_width is supplied.
     */
    private var adViewHeight = 0
    private var adViewWidth = 0

    /**
     * coldMode is the inverse of isWarmMode; loadSplashAd passes false with an empty areaId, so
     * every request here is built in cold mode.
     */
    private fun createOblatixAdParam(
        adSlotId: Int,
        areaId: String,
        isWarmMode: Boolean,
        callBack: AdSdkCallBack? = null
    ) = OblatixAdParam.Builder(adSlotId)
        .callBack(callBack)
        .splashAdConfig(OblatixAdSdk.splashAdLoadConfig)
        .areaId(areaId)
        .coldMode(!isWarmMode)
        .setWidth(adViewWidth)
        .setHeight(adViewHeight)
        .build()

    override fun getNetworkPlacementId() = slotId.toString()
    override fun getNetworkSDKVersion() = OblatixAdSdk.getSdkVersion()
    override fun getNetworkName() = "oblatix"
    /**
     * Returns false before the first load and after destory, because the engine is null then.
     */
    override fun isAdReady(): Boolean {
        return oblatixAdEngine?.isAdReady() == true
    }

    /**
     * Clearing the engine means a later load builds a new one, while show and isAdReady do nothing
     * or return false until then.
     */
    override fun destory() {
        adLog("$TAG, destory")
        oblatixAdEngine?.destory()
        oblatixAdEngine = null
    }

    override fun loadCustomNetworkAd(
        context: Context,
        serverExtra: Map<String?, Any?>?,
        localExtra: Map<String?, Any?>?
    ) {
        adLog("$TAG, loadCustomNetworkAd")
        try {
            // Exceptions are printed and reported as a load failure.
            if (!initParam(context, serverExtra, localExtra)) {
                notifyATLoadFail("5", "app_id or slot_id is empty!")
                return
            }

            loadSplashAd(context)
        } catch (e: Exception) {
            e.printStackTrace()
            notifyATLoadFail("5", e.message ?: "load setup failed")
        }

    }

    override fun show(activity: Activity, viewGroup: ViewGroup) {
        adLog("$TAG, show")
        postOnMainThread {
            oblatixAdEngine?.showAd(viewGroup, adSdkCallBack)
        }
    }

    /**
     * Returns true even when parameters are missing; that failure is reported only through
     * notifyATLoadFail.
     */
    override fun startBiddingRequest(
        context: Context,
        payload: Map<String?, Any?>?,
        localExtras: Map<String?, Any?>?,
        listener: ATBiddingListener?
    ): Boolean {
        adLog("$TAG, startBiddingRequest")
        if (initParam(context, payload, localExtras)) {
            // Stored before loading so that onAdLoaded takes the bidding branch.
            mATBiddingListener = listener
            loadSplashAd(context)
        } else {
            notifyATLoadFail("5", "app_id or slot_id is empty!")
        }
        return true
    }

    private val adSdkCallBack = object : AdSdkCallBack() {
        override fun onAdLoaded() {
            isAdLoaded = true
            if (mATBiddingListener != null) {
                // Example: a missing engine gives 0.0, which is reported as bidding failure "22".
                // An eCPM of 150.0 produces a success result in RMB cents with a fresh random UUID
                // as its id.
                val ecpm = oblatixAdEngine?.getECPM() ?: 0.0
                if (ecpm > 0) {
                    adLog("$TAG, onAdLoaded onC2SBiddingResultWithCache success")
                    val notice = OblatixATBiddingNotice(oblatixAdEngine)
                    mATBiddingListener?.onC2SBiddingResultWithCache(ATBiddingResult.success(
                        ecpm, UUID.randomUUID().toString(), notice,
                        ATAdConst.CURRENCY.RMB_CENT
                    ), null)
                } else {
                    adLog("$TAG, onAdLoaded onC2SBiddingResultWithCache fail")
                    notifyATLoadFail("22", "Ad bidding fail")
                }
            } else {
                adLog("$TAG, onAdLoaded onAdCacheLoaded")
                mLoadListener?.onAdCacheLoaded()
            }
        }

        // The same error callback serves both phases, and isAdLoaded decides which AnyThink
        // listener receives it.
        override fun onAdFail(errCode: Int, errMsg: String) {
            adLog("$TAG, onAdFail errorCode:$errCode errorMsg:$errMsg")
            if (isAdLoaded) {
                mImpressionListener?.onSplashAdShowFail(null)
            } else {
                notifyATLoadFail("$errCode", errMsg)
            }
        }

        override fun onAdEmpty() {
            adLog("$TAG, onAdEmpty")
            notifyATLoadFail("21", "AdSdk load is empty!")
        }

        override fun onAdExposed() {
            adLog("$TAG, onAdExposed")
            mImpressionListener?.onSplashAdShow()
        }

        override fun onAdClick() {
            adLog("$TAG, onAdClick")
            mImpressionListener?.onSplashAdClicked()
        }

        // Close, countdown finish, splash close and skip all map to onSplashAdDismiss; only this
        // one also returns the base class result.
        override fun onAdClose(view: View?): Boolean {
            adLog("$TAG, onAdClose")
            mImpressionListener?.onSplashAdDismiss()
            return super.onAdClose(view)
        }

        override fun onAdCountDownFinish() {
            adLog("$TAG, onAdCountDownFinish")
            mImpressionListener?.onSplashAdDismiss()
        }

        override fun onSplashAdClose(isCountDownOut: Boolean) {
            adLog("$TAG, onSplashAdClose jumpToMain:$isCountDownOut")
            mImpressionListener?.onSplashAdDismiss()
        }

        override fun onAdSkip() {
            adLog("$TAG, onAdSkip")
            mImpressionListener?.onSplashAdDismiss()
        }

        override fun onDeeplinkCallback(result: Boolean) {
            adLog("$TAG, onDeeplinkCallback $result")
            mImpressionListener?.onDeeplinkCallback(result)
        }
    }

    private fun loadSplashAd(context: Context) {
        postOnMainThread {
            // Initializes only when the SDK is not yet initialized, appId is non-empty and the
            // application context is an Application; otherwise the check below fails the load.
            if (!OblatixAdSdk.isInitSuccess() && !appId.isNullOrEmpty() && context.applicationContext is Application) {
                OblatixAdSdk.init(context.applicationContext as Application, OblatixAdSdk.createOblatixAdConfig(appId!!))
            }
            if (OblatixAdSdk.isInitSuccess()) {
                // An existing engine is reused for repeated loads on the same adapter.
                if (oblatixAdEngine == null) {
                    oblatixAdEngine = OblatixAdEngine(context)
                }
                oblatixAdEngine?.loadSplashAd(createOblatixAdParam(slotId, "", false, adSdkCallBack))
            } else {
                notifyATLoadFail("5", "AdSdk is not init success!")
            }
        }
    }

    /**
     * Returns false only when the app_id or slot_id key is absent. An unparseable slot_id or bad
     * optional extras are logged and skipped, and the method still returns true.
     */
    private fun initParam(context: Context,
                          pd: Map<String?, Any?>?,
                          ld: Map<String?, Any?>?):Boolean {
        if (pd?.contains("app_id") == true) {
            appId = pd["app_id"] as String?
            if (pd.contains("slot_id")) {
                try {
                    slotId = pd["slot_id"].toString().toInt()
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
                adLog("$TAG, initParam appId:$appId, slotId:$slotId")
            } else {
                return false
            }
        } else {
            return false
        }
        try {
            if (ld?.contains("timeout") == true) {
                // The timeout must arrive as a digit-only String. For example, "3000" sets
                // mFetchAdTimeout to 3000, "3s" is ignored, and a non-String value throws a cast
                // error that the catch below absorbs.
                val timeout = ld["timeout"] as String?
                if (timeout?.let { TextUtils.isDigitsOnly(it) } == true) {
                    mFetchAdTimeout = timeout.toInt()
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        try { // 开屏广告的宽高参数ld传入。
            if (ld?.contains("key_width") == true) {
                // Going through toString before toFloat accepts both numeric and text values, e.g.
                // 360 or "360" dp. A parse failure keeps the previous width.
                adViewWidth = Utils.dip2px(context, ld["key_width"].toString().toFloat())
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        try { // 开屏广告的宽高参数ld传入。
            if (ld?.contains("key_height") == true) {
                // Handled in the same way as width, each in its own try, so a bad height does not
                // discard a valid width.
                adViewHeight = Utils.dip2px(context, ld["key_height"].toString().toFloat())
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        adLog("$TAG, initParam timeout:$mFetchAdTimeout, width:$adViewWidth, height:$adViewHeight")
        return true
    }
}
