/*
 * Adapts the Oblatix reward-video engine to AnyThink's custom reward-video adapter contract. Both
 * loadCustomNetworkAd and startBiddingRequest read app_id and slot_id from the server config, then
 * load on the main thread through a single OblatixAdEngine that is created lazily. The engine
 * reports load results to adSdkCallBack and playback events to a RewardAdListener, which forwards
 * them to the AnyThink listeners. Setting mATBiddingListener decides whether a successful load
 * reports a bidding price or a plain cache-loaded event.
 */
package com.oblatix.adsdk.adapter

import android.app.Activity
import android.app.Application
import android.content.Context
import com.anythink.core.api.ATAdConst
import com.anythink.core.api.ATBiddingListener
import com.anythink.core.api.ATBiddingResult
import com.anythink.core.api.BaseAd
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter
import com.oblatix.adsdk.app.OblatixAdSdk
import com.oblatix.adsdk.biz.core.OblatixAdEngine
import com.oblatix.adsdk.biz.loader.RewardAdListener
import com.oblatix.adsdk.biz.param.OblatixAdParam
import com.oblatix.adsdk.callback.AdSdkCallBack
import com.oblatix.adsdk.ext.adLog
import java.util.UUID

class OblatixATRewardVideoAdapter : CustomRewardVideoAdapter() {

    companion object {
        private const val TAG = "OblatixATRewardVideoAdapter"

    }

    /**
     * Only startBiddingRequest sets this, and nothing here clears it, so once it is set every
     * later onAdLoaded on this adapter takes the bidding path.
     */
    private var mATBiddingListener: ATBiddingListener? = null

    private var appId: String? = ""
    /**
     * This default is used only when initParam fails; otherwise initParam overwrites it before any
     * load.
     */
    private var slotId: String = "952"
    /**
     * Created on the first successful load and reused by later loads, isAdReady and show; destory
     * sets it back to null.
     */
    private var oblatixAdEngine: OblatixAdEngine? = null

    override fun getNetworkName(): String {
        return "oblatix"
    }

    override fun getNetworkPlacementId(): String {
        return slotId.toString()
    }

    override fun getNetworkSDKVersion(): String {
        return OblatixAdSdk.getSdkVersion()
    }

    /**
     * 初始化参数
     */
    private fun initParam(map: Map<String?, Any?>?): Boolean {
        // Returns true only when both keys are present. app_id is stored even when slot_id is
        // missing. A non-String app_id throws ClassCastException, which loadCustomNetworkAd turns
        // into a load failure.
        if (map != null && map.containsKey("app_id")) {
            appId = map["app_id"] as String?
            if (map.containsKey("slot_id")) {
                try {
                    // Any value type is accepted: an Int 1001 becomes "1001", and a null value
                    // becomes the text "null".
                    slotId = map["slot_id"].toString()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                adLog("$TAG, initParam appId:$appId, slotId:$slotId")
                return true
            }
        }
        return false
    }

    /**
     * The listener only translates engine playback events into mImpressionListener calls. Load
     * results go through adSdkCallBack instead.
     */
    private fun createOblatixAdParam(slotId: String, adSdkCallBack: AdSdkCallBack? = null): OblatixAdParam {
        return OblatixAdParam.Builder()
                .setSlotId(slotId)
                .callBack(adSdkCallBack)
                .setRewardAdListener(object : RewardAdListener {
                    override fun onADClick() {
                        adLog("$TAG, onADClick")
                        mImpressionListener?.onRewardedVideoAdPlayClicked()
                    }

                    override fun onADClose(extra: String?) {
                        adLog("$TAG, onADClose")
                        mImpressionListener?.onRewardedVideoAdClosed()
                    }

                    // Expose, load and onError are only logged and are not forwarded to AnyThink.
                    override fun onADExpose() {
                        adLog("$TAG, onADExpose")
                    }

                    override fun onADLoad() {
                        adLog("$TAG, onADLoad")
                    }

                    override fun onDeeplinkCallback(success: Boolean) {
                        adLog("$TAG, onDeeplinkCallback $success")
                        mImpressionListener?.onDeeplinkCallback(success)
                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        adLog("$TAG, onError $errorCode $errorMsg")
                    }

                    override fun onReward(extra: String?) {
                        adLog("$TAG, onReward")
                        mImpressionListener?.onReward()
                    }

                    override fun onVideoComplete() {
                        adLog("$TAG, onVideoComplete")
                        mImpressionListener?.onRewardedVideoAdPlayEnd()
                    }

                    override fun onVideoFailed(errorCode: Int, errorMsg: String) {
                        adLog("$TAG, onVideoFailed $errorCode $errorMsg")
                        // AnyThink expects a String code, so an errorCode of 3 is passed as "3".
                        mImpressionListener?.onRewardedVideoAdPlayFailed(errorCode.toString(), errorMsg)
                    }

                    // A skip is reported as a close, the same as onADClose.
                    override fun onVideoSkip() {
                        adLog("$TAG, onVideoSkip")
                        mImpressionListener?.onRewardedVideoAdClosed()
                    }

                    override fun onVideoStart() {
                        adLog("$TAG, onVideoStart")
                        mImpressionListener?.onRewardedVideoAdPlayStart()
                    }
                })
                .build()
    }

    /**
     * load and show both pass this same instance, so an empty or failed result from either one is
     * reported as a load failure.
     */
    private val adSdkCallBack = object : AdSdkCallBack() {
        override fun onAdEmpty() {
            adLog("$TAG, onAdEmpty")
            notifyATLoadFail("21", "AdSdk load is empty!")
        }

        override fun onAdFail(errorCode: Int, errorMsg: String) {
            adLog("$TAG, onAdFail errorCode:$errorCode errorMsg:$errorMsg")
            notifyATLoadFail(errorCode.toString(), errorMsg)
        }

        override fun onAdLoaded() {
            if (mATBiddingListener != null) {
                // If the engine is already gone, the price counts as 0.0 and takes the
                // bidding-fail branch.
                val ecpm = oblatixAdEngine?.getECPM() ?: 0.0
                if (ecpm > 0) {
                    adLog("$TAG, onAdLoaded onC2SBiddingResultWithCache success")
                    val oblatixATBiddingNotice = OblatixATBiddingNotice(oblatixAdEngine)
                    // Each win gets a fresh random token. The price is in RMB cents, so an ecpm of
                    // 150.0 means 150 cents.
                    mATBiddingListener?.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm, UUID.randomUUID().toString(), oblatixATBiddingNotice, ATAdConst.CURRENCY.RMB_CENT), null)
                } else {
                    adLog("$TAG, onAdLoaded onC2SBiddingResultWithCache bidding fail")
                    notifyATLoadFail("22", "Ad bidding fail")
                }
            } else {
                adLog("$TAG, onAdLoaded onAdCacheLoaded")
                // An empty BaseAd array is passed because this adapter shows ads through the
                // engine rather than returning ad objects.
                mLoadListener?.onAdCacheLoaded(*arrayOf<BaseAd>())
            }
        }
    }

    /**
     * After this call a new load builds a new engine, because loadRewardAd checks for null.
     */
    override fun destory() {
        adLog("$TAG, destory")
        oblatixAdEngine?.destory()
        oblatixAdEngine = null
    }

    private fun loadRewardAd(context: Context) {
        // appId is read inside the posted block, so it holds the value from the latest initParam
        // call before the block runs.
        postOnMainThread {
            val OblatixAppId = appId
            // The SDK is initialised at most once here, only with a non-empty appId, and only when
            // the application context is an Application. If either condition fails, the check
            // below reports error "5".
            if (!OblatixAdSdk.isInitSuccess() && OblatixAppId != null && OblatixAppId.isNotEmpty()) {
                if (context.applicationContext is Application) {
                    OblatixAdSdk.init(context.applicationContext as Application, OblatixAdSdk.createOblatixAdConfig(OblatixAppId))
                }
            }

            if (OblatixAdSdk.isInitSuccess()) {
                if (null == oblatixAdEngine) {
                    oblatixAdEngine = OblatixAdEngine(context)
                }
                // A reused engine gets a new param each load, built with the current slotId.
                oblatixAdEngine?.loadRewardAd(createOblatixAdParam(slotId.toString(), adSdkCallBack))
            } else {
                notifyATLoadFail("5", "AdSdk is not init success!")
            }
        }
    }

    override fun loadCustomNetworkAd(
        context: Context,
        serviceConfig: Map<String?, Any?>?,
        localMap: Map<String?, Any?>?
    ) {
        adLog("$TAG, loadCustomNetworkAd")
        try {
            // Any Exception from parsing or starting the load is reported through notifyATLoadFail
            // instead of being thrown to AnyThink.
            if (initParam(serviceConfig)) {
                loadRewardAd(context)
            } else {
                notifyATLoadFail("5", "app_id or slot_id is empty!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            notifyATLoadFail("5", e.message ?: "app_id or slot_id is invalid!")
        }
    }

    override fun isAdReady(): Boolean {
        return oblatixAdEngine?.isAdReady() ?: false
    }

    override fun show(activity: Activity) {
        adLog("$TAG, show")
        postOnMainThread {
            // Nothing happens when the engine is null, for example after destory.
            oblatixAdEngine?.showAd(activity, adSdkCallBack)
        }
    }

    override fun startBiddingRequest(
        context: Context,
        serverConfig: Map<String?, Any?>?,
        localParams: Map<String?, Any?>?,
        biddingListener: ATBiddingListener?
    ): Boolean {
        adLog("$TAG, startBiddingRequest")
        // Storing the listener before loading switches onAdLoaded to its bidding path.
        this.mATBiddingListener = biddingListener
        if (initParam(serverConfig)) {
            loadRewardAd(context)
        } else {
            notifyATLoadFail("5", "app_id or slot_id is empty!")
        }
        // Returns true even when the params are missing, because that failure is already reported
        // through notifyATLoadFail.
        return true
    }

}
