/*
 * Connects the Oblatix ad engine to AnyThink as a custom banner network, reached either by a plain
 * load through loadCustomNetworkAd or by client-side bidding through startBiddingRequest. Both
 * entry points read ids and sizes through initParam and then call loadBannerAd. On the main
 * thread, loadBannerAd initializes the SDK if needed, reuses or creates one OblatixAdEngine and
 * loads with adSdkCallBack. That callback checks whether a bidding listener was stored to decide
 * which AnyThink listener hears of the load, then renders into the container that getBannerView
 * creates. Each failure path reports through notifyATLoadFail and calls destory, which drops the
 * engine and clears the shared close flag.
 */
package com.oblatix.adsdk.adapter

import android.app.Application
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.anythink.banner.unitgroup.api.CustomBannerAdapter
import com.anythink.core.api.ATAdConst
import com.anythink.core.api.ATBiddingListener
import com.anythink.core.api.ATBiddingResult
import com.oblatix.adsdk.app.OblatixAdSdk
import com.oblatix.adsdk.biz.core.OblatixAdEngine
import com.oblatix.adsdk.biz.loader.view.widget.AdDetectorContainerLayout
import com.oblatix.adsdk.biz.param.BannerSize
import com.oblatix.adsdk.biz.param.OblatixAdParam
import com.oblatix.adsdk.callback.AdSdkCallBack
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.util.Utils
import java.util.UUID

/**
 * Banner adapter that serves Oblatix ads through AnyThink, either as a plain load or as a
 * client-side bidder. The same adSdkCallBack handles both paths.
 */
class OblatixATBannerAdapter : CustomBannerAdapter() {
    companion object {
        /**
         * Shared by every adapter instance in the process: onAdClose sets it, and both load entry
         * points then return at once until a destory call resets it.
         */
        private var sCloseAd = false
        private const val TAG = "OblatixATBannerAdapter"
    }

    private var oblatixAdContainer: FrameLayout? = null
    private var oblatixAdEngine: OblatixAdEngine? = null
    private var mATBiddingListener: ATBiddingListener? = null
    private var mContext: Context? = null

    private var appId: String? = ""
    private var slotId: String = "917"
    private var adViewSize: String? = ""
    private var adViewWidth: Int = 0
    private var adViewHeight: Int = 0

    /**
     * Serves both paths; a non-null mATBiddingListener means this load came from
     * startBiddingRequest.
     */
    private val adSdkCallBack: AdSdkCallBack = object : AdSdkCallBack() {
        override fun onAdLoaded() {
            if (mATBiddingListener != null) {
                // With no engine the price is 0.0, which takes the fail branch. For example, an
                // ECPM of 12.5 is bid as 12.5 tagged RMB_CENT, while 0.0 ends the bid with code
                // "22".
                val ecpm = oblatixAdEngine?.getECPM() ?: 0.0
                if (ecpm > 0.0) {
                    adLog("$TAG, onAdLoaded onC2SBiddingResultWithCache success")
                    // The notice keeps this engine so later win, loss and display notices reach
                    // the ad that was bid.
                    val notice = OblatixATBiddingNotice(oblatixAdEngine)
                    // The token is a fresh random UUID on each call, and the currency matches the
                    // one the notice returns from getNoticePriceCurrency.
                    mATBiddingListener?.onC2SBiddingResultWithCache(
                        ATBiddingResult.success(
                            ecpm,
                            UUID.randomUUID().toString(),
                            notice,
                            ATAdConst.CURRENCY.RMB_CENT
                        ), null
                    )
                    // showAd does nothing while the container is still null. getBannerView calls
                    // showAd itself when it creates the container, so the call that runs once both
                    // the load and the container exist does the rendering.
                    showAd(oblatixAdContainer)
                } else {
                    adLog("$TAG, onAdLoaded onC2SBiddingResultWithCache fail")
                    notifyATLoadFail("22", "Ad bidding fail")
                    destory()
                }

            } else {
                adLog("$TAG, onAdLoaded onAdCacheLoaded")
                mLoadListener?.onAdCacheLoaded()
                showAd(oblatixAdContainer)
            }
        }

        override fun onAdExposed() {
            adLog("$TAG, onAdExposed")
            mImpressionEventListener?.onBannerAdShow()
        }

        override fun onAdEmpty() {
            adLog("$TAG, onAdEmpty")
            notifyATLoadFail("21", "AdSdk load is empty!")
            destory()
        }

        override fun onAdFail(errorCode: Int, errorMsg: String) {
            adLog("$TAG, onAdFail errorCode:$errorCode errorMsg:$errorMsg")
            notifyATLoadFail(errorCode.toString(), errorMsg)
            destory()
        }

        override fun onAdClick() {
            adLog("$TAG, onAdClick")
            mImpressionEventListener?.onBannerAdClicked()
        }

        override fun onAdClose(v: View?): Boolean {
            adLog("$TAG, onAdClose")
            mImpressionEventListener?.onBannerAdClose()
            // Sets the process-wide flag, so further load and bid requests in any instance are
            // skipped until destory runs.
            sCloseAd = true
            return super.onAdClose(v)
        }

        override fun onDeeplinkCallback(isSuccess: Boolean) {
            adLog("$TAG, onDeeplinkCallback $isSuccess")
            mImpressionEventListener?.onDeeplinkCallback(isSuccess)
        }
    }

    /**
     * Maps the size string from server extras to a BannerSize, and null, empty or unknown strings
     * fall back to 320x50. For example, "300x250" gives BANNER_300x250 but "640x100" gives
     * BANNER_320x50. Width and height stay 0 unless initParam read them.
     */
    private fun createOblatixAdParam(slotId: String, callBack: AdSdkCallBack? = null): OblatixAdParam {
        val bannerSize = when (adViewSize) {
            "468x60" -> BannerSize.BANNER_468x60
            "728x90" -> BannerSize.BANNER_728x90
            "300x250" -> BannerSize.BANNER_300x250
            "320x50" -> BannerSize.BANNER_320x50
            "320x100" -> BannerSize.BANNER_320x100
            else -> BannerSize.BANNER_320x50
        }
        return OblatixAdParam.Builder()
            .setSlotId(slotId)
            .bannerSize(bannerSize)
            .setWidth(adViewWidth)
            .setHeight(adViewHeight)
            .callBack(callBack)
            .build()
    }

    /**
     * Returns the slot id from the last initParam that found slot_id, or the field's initial value
     * before that.
     */
    override fun getNetworkPlacementId(): String {
        return slotId.toString()
    }

    override fun getNetworkSDKVersion(): String {
        return OblatixAdSdk.getSdkVersion()
    }

    override fun loadCustomNetworkAd(
        context: Context,
        serverExtras: Map<String, Any>?,
        localExtras: Map<String, Any>?
    ) {
        adLog("$TAG, loadCustomNetworkAd $sCloseAd")
        // While the close flag is set the load is dropped silently, with no failure reported to
        // AnyThink.
        if (sCloseAd) {
            return
        }
        mContext = context
        try {
            // Exceptions are printed and reported as a load failure.
            if (initParam(context, serverExtras, localExtras)) {
                loadBannerAd(context)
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
     * Stores the listener first, so onAdLoaded later answers with a bid result instead of
     * onAdCacheLoaded. Returns false only when the close flag is set; a missing app_id or slot_id
     * still returns true after reporting a load failure.
     */
    override fun startBiddingRequest(
        context: Context,
        payloadMap: MutableMap<String, Any>?,
        localExtras: MutableMap<String, Any>?,
        listener: ATBiddingListener?
    ): Boolean {
        adLog("$TAG, startBiddingRequest $sCloseAd")
        if (sCloseAd) {
            return false
        }
        mContext = context
        mATBiddingListener = listener
        if (initParam(context, payloadMap, localExtras)) {
            loadBannerAd(context)
        } else {
            notifyATLoadFail("5", "app_id or slot_id is empty!")
            destory()
        }
        return true
    }

    /**
     * Runs on every failure path as well as when AnyThink calls it. Clearing sCloseAd here lets
     * later loads run again, and dropping the engine makes the next loadBannerAd build a new one.
     */
    override fun destory() {
        adLog("$TAG, destory $sCloseAd")
        sCloseAd = false
        oblatixAdEngine?.destory()
        oblatixAdEngine = null
    }

    override fun getBannerView(): View? {
        adLog("$TAG, getBannerView")
        // The container is built once per adapter and only after a load or bid stored a context;
        // before that this returns null.
        mContext?.let {
            if (oblatixAdContainer == null) {
                oblatixAdContainer = AdDetectorContainerLayout(it, null)
                oblatixAdContainer?.layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                showAd(oblatixAdContainer)
            }
        }
        return oblatixAdContainer
    }

    override fun getNetworkName(): String {
        return "oblatix"
    }

    /**
     * Returns true only when serverExtras has both app_id and slot_id, though appId is already
     * overwritten when only slot_id is missing. An app_id whose value is null still passes, and
     * loadBannerAd then skips SDK init. Size, width and height are optional and keep their
     * previous values when absent or unparsable.
     */
    private fun initParam(
        context: Context,
        serverExtras: Map<String, Any>?,
        localExtras: Map<String, Any>?
    ): Boolean {
        if (serverExtras != null && serverExtras.containsKey(OblatixATConstants.APP_ID)) {
            appId = serverExtras[OblatixATConstants.APP_ID] as String?
            if (serverExtras.containsKey(OblatixATConstants.SLOT_ID)) {
                try {
                    // Any value type is accepted through toString; for example, a Double 1024.0
                    // becomes "1024.0".
                    val sdkSlotId = serverExtras[OblatixATConstants.SLOT_ID].toString()
                    slotId = sdkSlotId
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                if (serverExtras.containsKey(OblatixATConstants.SIZE)) {
                    adViewSize = serverExtras[OblatixATConstants.SIZE].toString()
                }
                adLog(
                    "$TAG, initParam appId:$appId, slotId:$slotId, size:$adViewSize"
                )
                try {
                    // key_width and key_height come from localExtras and pass through
                    // Utils.dip2px. A value such as "320" is parsed to 320f first; a non-numeric
                    // one throws, is only printed, and leaves the old value.
                    if (localExtras != null && localExtras.containsKey("key_width")) {
                        adViewWidth =
                            Utils.dip2px(context, localExtras["key_width"].toString().toFloat())
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                try {
                    if (localExtras != null && localExtras.containsKey("key_height")) {
                        adViewHeight =
                            Utils.dip2px(context, localExtras["key_height"].toString().toFloat())
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                adLog("$TAG, initParam width:$adViewWidth, height:$adViewHeight")
                return true
            }
        }
        return false
    }

    private fun loadBannerAd(context: Context) {
        // Posted to the main thread, so the load runs after the entry point has already returned.
        postOnMainThread {
            val mAppID = appId
            // Initializes the SDK only when it is not yet up, app_id is non-empty and the
            // application context is an Application. Success is then rechecked below rather than
            // assumed.
            if (!OblatixAdSdk.isInitSuccess() && !mAppID.isNullOrEmpty() && context.applicationContext is Application) {
                OblatixAdSdk.init(context.applicationContext as Application, OblatixAdSdk.createOblatixAdConfig(mAppID))
            }
            if (OblatixAdSdk.isInitSuccess()) {
                // One engine is reused across loads until destory clears it.
                if (oblatixAdEngine == null) {
                    oblatixAdEngine = OblatixAdEngine(context)
                }
                oblatixAdEngine?.loadBannerAd(createOblatixAdParam(slotId, adSdkCallBack))
            } else {
                notifyATLoadFail("5", "AdSdk is not init success!")
                destory()
            }
        }
    }

    /**
     * Rendering also goes through the main thread; a null container or engine makes this a no-op.
     */
    private fun showAd(adContainer: FrameLayout?) {
        adContainer?.let { it ->
            postOnMainThread {
                adLog("$TAG, showAd")
                oblatixAdEngine?.showAd(it, adSdkCallBack)
            }
        }

    }
}
