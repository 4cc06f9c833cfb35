/*
 * Declares the reporting contract for an ad's life. It covers SDK init and token fetch, the
 * request, loading through both the API and SDK paths, bidding and video download. It also covers
 * display, exposure, clicks, skips, rewards, closing and timeouts. It holds no logic. The setters
 * and the bid property carry per-logger context rather than events. Most event methods accept a
 * nullable AdvertisementInfo, so an implementation has to handle a report with no ad attached.
 */
package com.oblatix.adsdk.biz.logger

import com.oblatix.adsdk.data.model.AdvertisementInfo

interface OblatixAdLogger {
    fun setAdSlot(slotId: String)

    /**
     * Read-only for callers; the interface offers no setter for it.
     */
    val bid: String

    fun setColdMode(coldMode: Int)

    /**
     * eCode, like encodeCert in adSdkToken, is nullable while the message and app id are not.
     */
    fun adSdkInit(code: Int, message: String, AppId: String, time: Long, type: Int, eCode: String?)
    fun reportAdDex(type: Int, code: Int, message: String?)

    fun apiAdLoadStart(adItemInfo: AdvertisementInfo?)

    fun apiAdLoadSuccess(adItemInfo: AdvertisementInfo?)

    fun apiAdLoadFail(adItemInfo: AdvertisementInfo?, code: Int, msg: String)
    fun sdkAdLoadStart(adItemInfo: AdvertisementInfo?)

    fun sdkAdLoadSuccess(adItemInfo: AdvertisementInfo?)

    fun sdkAdLoadFail(adItemInfo: AdvertisementInfo?, code: Int, msg: String)

    /**
     * Unlike most events, the RTB reports and the bidding success and failure reports require a
     * non-null AdvertisementInfo.
     */
    fun adLoadRtbStart(adItemInfo: AdvertisementInfo)
    fun adLoadRtbFail(code: Int, msg: String, adItemInfo: AdvertisementInfo)
    fun adShow(adItemInfo: AdvertisementInfo?)
    fun adExposed(adItemInfo: AdvertisementInfo?, screenWidth: Int, screenHeight: Int)
    /**
     * downXY and upXY have the same two-int shape as AdDetectorContainerLayout.clickXY, and
     * clickType is an Int like that layout's 0 for a default tap or 1 for slide-up mode.
     */
    fun adClick(adItemInfo: AdvertisementInfo?, downXY: IntArray, upXY: IntArray, width: Int, height: Int,
                clickType: Int)
    fun adClose(adItemInfo: AdvertisementInfo?)
    fun adReward(adItemInfo: AdvertisementInfo?)
    fun adSkip(adItemInfo: AdvertisementInfo?)
    fun adPlayComplete(adItemInfo: AdvertisementInfo?)
    fun sdkAdLoaded(adItemInfo: AdvertisementInfo?)
    fun sdkAdRenderFail(adItemInfo: AdvertisementInfo?, code: Int, msg: String)
    fun adCountDownFinish(adItemInfo: AdvertisementInfo?)
    fun sdkAdSubExposed(adItemInfo: AdvertisementInfo?)
    /**
     * Takes the same coordinate and size arguments as adClick, but no clickType.
     */
    fun sdkAdSubClick(adItemInfo: AdvertisementInfo?, downXY: IntArray, upXY: IntArray, width: Int, height: Int)
    fun adDeepLink(adItemInfo: AdvertisementInfo?, install: Int, packName: String)
    fun adSdkToken(code: Int, msg: String, token: String, sDuration: Long, type: Int, encodeCert: String?)

    fun adRequestStart()
    fun adRequestTokens(tokens: String)

    fun adRequestEmpty(adItemInfo: AdvertisementInfo?)

    /**
     * 请求广告成功（包括多个广告）
     */
    fun adListRequestSuccess(adItemInfo: List<AdvertisementInfo>)

    /**
     * 广告不命中
     */
    fun adNotNeeded(msg: String)
    fun adRequestSuccess(adItemInfo: AdvertisementInfo?)
    fun adRequestFail(adItemInfo: AdvertisementInfo?, code: Int, msg: String)
    /**
     * Raw FloatArray, with no length fixed by this interface; setSpeed takes the same form.
     */
    fun setAngle(angle: FloatArray)

    fun setSpeed(speed: FloatArray)
    fun adBiddingSuccess(adItemInfo: AdvertisementInfo)

    fun adBiddingFailed(adItemInfo: AdvertisementInfo)

    fun biddingSuccessResult(adItemInfo: AdvertisementInfo?, biddingRank: Int, originalBid: String?, responseData: String?)
    fun biddingFailResult(adItemInfo: AdvertisementInfo?, rank: Int, msg: String?, dsp: String?)
    fun downloadVideoStart(adItemInfo: AdvertisementInfo?)

    fun downloadVideoFailed(adItemInfo: AdvertisementInfo?, msg: String)

    fun downloadVideoSuccess(adItemInfo: AdvertisementInfo?)

    fun adBiddingWin(adv: AdvertisementInfo?, bid: String)

    fun adBiddingLoss(adv: AdvertisementInfo?, bid: String)

    fun adBiddingDisplay(adv: AdvertisementInfo?, bid: String)

    fun reportRequestAdUrl(adv: AdvertisementInfo?, type: Int, priority: Int, url: String, pName: String, requestResult: Boolean, msg: String)

    /**
     * DeepLink 有效时参数为true，否则为false
     */
    fun requestAdDeepUrls(adv: AdvertisementInfo?, isDeepLink: Boolean)

    /**
     * Timeouts are plain Ints, and this interface fixes no unit for them.
     */
    fun rewardAdTimeout(adv: AdvertisementInfo?, timeOut: Int)

    fun splashAdTotalTimeout(adv: AdvertisementInfo?, timeOut: Int)
    fun setGrayTypeFlag(mGrayTypeFlag: Int)
}
