/*
 * Loads and shows a rewarded video through the TTAdSdk for one AdvertisementInfo, forwarding SDK
 * events to an AdLoaderListener and an optional RewardAdListener, with RTB variants chosen by
 * isRTB. loadAd first looks for an ad cached by an earlier preload in the shared companion map,
 * otherwise initialises the SDK, builds an AdSlot in initSuccess and requests the ad. The load
 * callback either shows the ad at once or, in preload mode, keeps it for a later showAd. The flags
 * loadIn, loadOut, isShow and isRewarded keep loading, showing and rewarding to one pass each,
 * while adLoadFail and clear drop the listeners and call release(). Bidding outcomes are recorded
 * here and passed on through biddingListener.
 */
package com.oblatix.adsdk.biz.loader.sdk.reward

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdInteractionListener
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.RewardAdListener
import com.oblatix.adsdk.biz.logger.OblatixAdLogger
import com.oblatix.adsdk.biz.manager.PreLoadStateListener
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.data.model.LocalInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.RewardAdvancedInfo
import com.oblatix.adsdk.util.RewardBundleModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements RTBBiddingAdListener itself so the bidding layer can push win, loss and timeout
 * signals into this loader, which records them and forwards them to biddingListener.
 */
class RewardCsjAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private val loggerTracker: OblatixAdLogger?,
    private var loaderListener: AdLoaderListener?,
    private var rewardAdListener: RewardAdListener? = null,
    private val biddingListener: RTBBiddingAdListener? = null,
    private var preload: Boolean = false,
    private val isRTB: Boolean = false
) : BaseTaskManager(), OblatixAdLoader, RTBBiddingAdListener {

    companion object {
        private const val TAG = "RewardCsjAdLoader"
        /**
         * Shared by every instance, keyed by advertisementInfo.id or the empty string when the id
         * is null; a preloaded ad stays here until a show removes it or any instance's clear()
         * empties the whole map.
         */
        private val map = mutableMapOf<String, TTRewardVideoAd>()
    }

    private var ttRewardVideoAd: TTRewardVideoAd? = null
    /**
     * Set once loadAd passes its guard, so repeated loadAd calls are ignored; it also gates
     * bidding-loss reports and tells clear that a load is in flight.
     */
    private var loadIn = false
    /**
     * Becomes true as soon as the load outcome is known (a loaded ad, a cache hit or the first
     * failure), and show refuses to display anything until it is set.
     */
    private var loadOut = false
    private var isShow = false
    private var isInitSuccess = false
    /**
     * Shared by onRewardArrived and onRewardVerify so the reward reaches the listeners once even
     * when both callbacks fire.
     */
    private var isRewarded = false

    /**
     * 竞价成功价格
     */
    private var biddingWinPrice: Double = 0.0

    /**
     * 竞价失败价格
     */
    private var biddingLossPrice: Double = 0.0

    /**
     * 竞价失败原因
     */
    private var biddingLossReason: Int = 0

    /**
     * 是否触发级间超时
     */
    private var rtbLevelTimeout: Boolean = false

    /**
     * 是否启用了高级奖励
     */
    private var isEnableAdvancedReward: Boolean = false

    /**
     * 高级奖励信息
     */
    private var mRewardAdvancedInfo: RewardAdvancedInfo? = null

    /**
     * 广告主动拉取广告回调
     */
    private val rewardVideoAdListener: TTAdNative.RewardVideoAdListener =
        object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, msg: String?) {
                adLog("RewardCsjAdLoader, onError code:$code msg:$msg")
                // Loss reason 4 is recorded before the failure is reported; it only reaches
                // biddingListener in preload mode. The SDK code is offset by AD_SDK_ERROR_BASE, so
                // code 20001 becomes AD_SDK_ERROR_BASE + 20001.
                onBiddingAdLoss(4)
                adLoadFail(OblatixAdErrorCode.AD_SDK_ERROR_BASE + code, "csj onError code:$code msg:$msg")
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                adLog("RewardCsjAdLoader, onRewardVideoAdLoad")
                ad?.let {
                    // Captured before caching so the same entry can be removed after an immediate
                    // show.
                    val key = advertisementInfo.id ?: ""
                    ttRewardVideoAd = it
                    map[advertisementInfo.id ?: ""] = it
                    loadOut = true
                    //取出应用数据
                    try {
                        // The SDK's extra info may carry a request_id; only a String value is
                        // copied into advertisementInfo, and any exception is swallowed so the
                        // success callbacks below still run.
                        it.mediaExtraInfo?.let { map ->
                            map["request_id"]?.let { obj ->
                                if (obj is String) {
                                    advertisementInfo.requestId = obj
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }

                    if (isRTB) loaderListener?.onRtbAdLoadSuccess(null, advertisementInfo)
                    else loaderListener?.onAdLoadSuccess(null)
                    rewardAdListener?.onADLoad()

                    // Without preload the ad is shown right away and dropped from the cache; a
                    // non-Activity context cannot show, so the ad stays cached and loaded until
                    // showAd supplies an Activity.
                    if (!preload && activity is Activity) {
                        //展示广告
                        show(activity)
                        //清除缓存
                        map.remove(key)
                    }

                }
            }

            override fun onRewardVideoCached() {
                adLog("RewardCsjAdLoader, onRewardVideoCached")
            }

            override fun onRewardVideoCached(ad: TTRewardVideoAd?) {

                adLog("RewardCsjAdLoader, onRewardVideoCached")


            }
        }

    /**
     * 设置详细广告互动监听回调
     */
    private val rewardAdInteractionListener = object : TTRewardVideoAd.RewardAdInteractionListener {
        override fun onAdClose() {
            adLog("RewardCsjAdLoader, onAdClose")
            rewardAdListener?.onADClose(loggerTracker?.bid)
            loaderListener?.onAdClose(null)
            if (isEnableAdvancedReward && null != mRewardAdvancedInfo) {
                adLog("RewardCsjAdLoader, 本次奖励共发放：${mRewardAdvancedInfo?.rewardAdvancedAmount}")
            }
        }

        // The SDK's show callback counts as both play start and exposure; RTB loaders report
        // exposure with the AdvertisementInfo, others through onAdSdkExpose.
        override fun onAdShow() {
            adLog("RewardCsjAdLoader, onAdShow")
            loaderListener?.onAdSdkPlayStart()
            rewardAdListener?.onVideoStart()
            if (isRTB) loaderListener?.onRtbLoadDetectExposed(null, advertisementInfo)
            else loaderListener?.onAdSdkExpose()
            rewardAdListener?.onADExpose()
        }

        override fun onAdVideoBarClick() {
            adLog("RewardCsjAdLoader, onAdVideoBarClick")
            if (isRTB) loaderListener?.onRtbAdClick(advertisementInfo)
            else loaderListener?.onAdSdkClick()
            rewardAdListener?.onADClick()
        }

        override fun onRewardArrived(rewardValid: Boolean, rewardType: Int, bundle: Bundle?) {
            val rewardBundleModel = RewardBundleModel(bundle)
            //奖励的验证回调：奖励是否有效，奖励类型，奖励名称，奖励数量，建议奖励百分比
            adLog(
                "RewardCsjAdLoader, onRewardArrived 奖励是否有效：$rewardValid" +
                    " 奖励类型：$rewardType" +
                    " 奖励名称：${rewardBundleModel.rewardName}" +
                    " 奖励数量：${rewardBundleModel.rewardAmount}" +
                    " 建议奖励百分比：${rewardBundleModel.rewardPropose}"
            )
            // An invalid reward only logs the server error and returns, leaving isRewarded and the
            // listeners untouched so a later valid callback can still pay out.
            if (!rewardValid) {
                adLog(
                    "RewardCsjAdLoader, 发送奖励失败 code：${rewardBundleModel.serverErrorCode}" +
                        "msg：${rewardBundleModel.serverErrorMsg}"
                )
                return
            }
            //奖励有效时只下发一次奖励
            if (!isRewarded) {
                loaderListener?.onAdSdkReward()
                rewardAdListener?.onReward(loggerTracker?.bid)
                isRewarded = true
            }
            //如果启用了高级选项的奖励
            if (isEnableAdvancedReward) {
                // mRewardAdvancedInfo is recreated by show() for each display, so advanced amounts
                // accumulate per showing; otherwise only reward type 0 is logged.
                mRewardAdvancedInfo?.proxyRewardModel(rewardBundleModel, false)
            } else {
                //普通发放
                if (rewardType == 0) {
                    adLog("RewardCsjAdLoader, 普通奖励发放，name:${rewardBundleModel.rewardName}amount:${rewardBundleModel.rewardAmount}")
                }
            }
        }

        override fun onRewardVerify(
            rewardVerify: Boolean,
            rewardAmount: Int,
            rewardName: String?,
            errorCode: Int,
            errorMsg: String?
        ) {
            adLog("RewardCsjAdLoader, onRewardVerify rewardVerify:$rewardVerify rewardAmount:$rewardAmount rewardName:$rewardName errorCode:$errorCode errorMsg:$errorMsg")
            // Same once-only delivery as onRewardArrived: whichever callback first arrives with a
            // valid reward triggers it.
            if (rewardVerify && !isRewarded) {
                loaderListener?.onAdSdkReward()
                rewardAdListener?.onReward(loggerTracker?.bid)
                isRewarded = true
            }
        }

        override fun onSkippedVideo() {
            adLog("RewardCsjAdLoader, onSkippedVideo")
            if (isRTB) loaderListener?.onRtbAdSkip(advertisementInfo)
            else loaderListener?.onAdSkip()
            rewardAdListener?.onVideoSkip()
        }

        override fun onVideoComplete() {
            adLog("RewardCsjAdLoader, onVideoComplete")

            loaderListener?.onAdSdkPlayComplete()
            rewardAdListener?.onVideoComplete()
        }

        override fun onVideoError() {
            adLog("RewardCsjAdLoader, onVideoError")
            // Playback errors become a render failure with code 11 to both listeners; unlike
            // adLoadFail, the listeners are kept.
            loaderListener?.onAdRenderFail(
                advertisementInfo,
                11,
                "csj onVideoError"
            )
            rewardAdListener?.onVideoFailed(
                11,
                "csj onVideoError"
            )
        }
    }

    /**
     * 穿山甲侧应用开启激励广告的回调
     */
    private val mInteractionListener: TTAdInteractionListener = object : TTAdInteractionListener {
        override fun onAdEvent(i: Int, map: Map<Any, Any>?) {
            //i=1表示授权成功
            if (1 == i && null != map) {
                adLog(
                    "RewardCsjAdLoader, 授权成功 --> uid：${map["open_uid"] as String?}"
                )
                return
            }

        }
    }

    /**
     * 广告拉去失败的回调
     * @param code 错误码
     * @param msg 错误信息
     */
    private fun adLoadFail(code: Int, msg: String) {
        // Before the outcome is known a failure is a load failure (RTB or plain); once loadOut is
        // set, such as a later SDK error, it is a render failure instead. When valid is false and
        // nothing has loaded, no listener is told.
        if (valid && !loadOut) {
            loadOut = true
            if (isRTB) loaderListener?.onRtbAdLoadFail(code, msg, advertisementInfo)
            else loaderListener?.onAdLoadFail(code, msg)

            rewardAdListener?.onError(code, msg)

        } else if (loadOut) {
            loaderListener?.onAdRenderFail(advertisementInfo, code, msg)
            rewardAdListener?.onError(code, msg)
        }
        // Listeners are dropped and release() runs in every branch, so later SDK callbacks reach
        // no listener.
        loaderListener = null
        rewardAdListener = null
        release()
    }

    private fun getUserData(): String {
        // Builds the one-element JSON array string with name auth_reward_gold and value 3000.
        val jsonArray = JSONArray()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name", "auth_reward_gold")
            jsonObject.put("value", "3000")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        jsonArray.put(jsonObject)
        return jsonArray.toString()
    }

    /**
     * Runs from the SDK init success callback; the isInitSuccess guard keeps a repeated success
     * from sending a second request.
     */
    private fun initSuccess() {
        if (isInitSuccess) {//初始化只执行一次
            return
        }
        isInitSuccess = true
        val ad = TTAdSdk.getAdManager()?.createAdNative(activity.applicationContext)
        // A null native creator is treated as a failure with loss reason 3 and code 7.
        if (null != ad) {
            val adBuilder = AdSlot.Builder().setCodeId(advertisementInfo.adId)
                .setSupportDeepLink(true)
                //设置有效宽高
                .setImageAcceptedSize(
                    LocalInfo.getInstance().getScreenWidth(),
                    LocalInfo.getInstance().getScreenHeight()
                )
                .setOrientation(1)
                .setMediaExtra("media_extra")
            val biddingInfo = advertisementInfo.biddingInfo
            // With server-side bidding the adm field is read from the biddingInfo JSON and passed
            // to withBid; a missing field yields an empty string from optString, and unparsable
            // JSON is logged while the request goes on without withBid.
            if (advertisementInfo.biddingFlag && !biddingInfo.isNullOrEmpty()) {
                //当前广告槽位开启了服务端bidding能力, 需要设置以下字段将adm传入
                try {
                    val bid = JSONObject(biddingInfo).optString("adm")
                    adLog("RewardCsjAdLoader, biddingInfo adm:$bid")
                    adBuilder.withBid(bid)
                } catch (throwable: Throwable) {
                    adLog("RewardCsjAdLoader, biddingInfo ${throwable.message}")
                }
            }
            //广告拉取的属性设置
            val adSlot =
                adBuilder.build()
            // Checked after the slot is built but before the request; on a level timeout the
            // method returns without notifying any listener, onRtbLevelTimeout having already
            // reported loss reason 2.
            if (rtbLevelTimeout) {
                adLog("RewardCsjAdLoader, 触发全局超时，不再执行后续广告请求")
                return
            }
            ad.loadRewardVideoAd(adSlot, rewardVideoAdListener)

        } else {
            onBiddingAdLoss(3)
            adLoadFail(7, "csj ttAdNative is null")
        }

    }

    /**
     * Reports a show failure as render failure code 7 and drops the listeners, but does not call
     * release().
     */
    private fun onShowError(msg: String?) {
        adLog("RewardCsjAdLoader onShowError msg:$msg")
        loaderListener?.onAdRenderFail(advertisementInfo, 7, "csj onShowError msg:$msg")
        rewardAdListener?.onError(
            7, "csj onShowError msg:$msg"
        )
        loaderListener = null
        rewardAdListener = null
    }

    private fun show(activity: Activity) {
        adLog("RewardCsjAdLoader, show, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        // Displays only when valid, loaded and not yet shown, so a second call does nothing. The
        // interaction listener is attached before showRewardVideoAd so show and reward callbacks
        // reach this loader; a thrown error goes to onShowError.
        if (valid && loadOut && !isShow) {
            isShow = true
            mRewardAdvancedInfo = RewardAdvancedInfo()
            ttRewardVideoAd?.setRewardAdInteractionListener(rewardAdInteractionListener)
            try {
                ttRewardVideoAd?.showRewardVideoAd(activity)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                onShowError(throwable.message)
            }

        }

    }

    override fun clear() {
        adLog("RewardCsjAdLoader, clear, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        // A load in flight (loadIn without loadOut) is first ended as a failure with
        // AD_RESULT_OVER_BIZ_ERROR.
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
        }
        loaderListener = null
        rewardAdListener = null
        mRewardAdvancedInfo = null
        ttRewardVideoAd = null
        // Empties the shared cache, which also discards ads preloaded by other instances.
        map.clear()
        release()
    }

    override fun loadAd() {
        adLog("RewardCsjAdLoader, loadAd, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        if (loadIn || !valid) return

        loadIn = true
        if (isRTB) loaderListener?.onRtbAdLoadStart(advertisementInfo)
        else loaderListener?.onAdLoadStart()
        val key = advertisementInfo.id ?: ""
        // A cached ad under the same id is reused without contacting the SDK when not preloading
        // and isAdReady() holds; in preload mode the cache is ignored and a fresh load starts.
        ttRewardVideoAd = map[key]
        if (!preload && ttRewardVideoAd != null && isAdReady()) {
            loadOut = true
            if (activity is Activity) {
                show(activity)
                map.remove(key)
            }
            return
        }
        // appId and adId must both be non-empty before SDK init; either one missing fails with
        // code 5.
        if (TextUtils.isEmpty(advertisementInfo.appId) || TextUtils.isEmpty(advertisementInfo.adId)) {
            adLoadFail(5, "adId is empty")
            return
        }
        //sdk进行初始化
        SdkClientManager.initCsjSdk(
            activity,
            advertisementInfo.appId,
            object : TTAdSdk.Callback {
                override fun fail(code: Int, msg: String?) {
                    // Init failure codes are offset by AD_SDK_ERROR_BASE, like load errors.
                    adLoadFail(OblatixAdErrorCode.AD_SDK_ERROR_BASE + code, "csj init fail code:$code msg:$msg")
                }

                override fun success() {
                    // Exceptions from building or sending the request become a load failure with
                    // code 7.
                    try {
                        initSuccess()
                    } catch (throwable: Throwable) {
                        adLoadFail(7, "csj loadAd error msg:${throwable.message}")
                    }

                }
            }
        )


    }

    override fun showAd(activity: Activity?) {
        if (activity == null) {
            adLog("RewardCsjAdLoader, showAd return, activity is null")
            return
        }
        // Clearing preload makes a later load callback show at once when the context is an
        // Activity, and stops onBiddingAdLoss from reporting. The cache entry is removed even when
        // show() declines to display.
        this.preload = false
        val key = advertisementInfo.id ?: ""
        show(activity)
        map.remove(key)
    }

    override fun closeAd() {

    }

    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("RewardCsjAdLoader, reportBiddingFailed reason:$biddingLossReason")
        // Copies the recorded loss reason onto the given info before forwarding.
        adInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)

    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("RewardCsjAdLoader, reportBiddingSuccess")
        // A win resets the info's loss reason to 0 before forwarding.
        adInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
    }

    override fun onBiddingAdLoss(biddingLossReason: Int, biddingWinPrice: Double, info: AdvertisementInfo?) {
        // Only the first loss during a preloading load is reported, with biddingLossReason still 0
        // marking that none has been sent. For example, onRtbLevelTimeout reports 2, and a later
        // onError's reason 4 is dropped.
        if (preload && loadIn && this.biddingLossReason == 0) {
            adLog("RewardCsjAdLoader, onBiddingAdLoss reason:$biddingLossReason")
            this.biddingLossReason = biddingLossReason
            this.biddingWinPrice = biddingWinPrice
            reportBiddingFailed(advertisementInfo)
        }
    }

    override fun onBiddingAdWin(biddingLossPrice: Double, info: AdvertisementInfo?) {
        // A biddingLossPrice of 0.0 means no win has been stored yet; after a nonzero price
        // further wins are ignored, while a win carrying 0.0 can be reported again.
        if (this.biddingLossPrice != 0.0) {
            //只赋值一次
            return
        }
        adLog("RewardCsjAdLoader, onBiddingAdWin")
        this.biddingLossReason = 0
        this.biddingLossPrice = biddingLossPrice
        reportBiddingSuccess(advertisementInfo)
    }

    override fun onRtbLevelTimeout() {
        adLog("RewardCsjAdLoader, onRtbLevelTimeout")
        // Sets the flag that makes initSuccess skip its request, then reports loss reason 2.
        rtbLevelTimeout = true
        onBiddingAdLoss(2)


    }

}
