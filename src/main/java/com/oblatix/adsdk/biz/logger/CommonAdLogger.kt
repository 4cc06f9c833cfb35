/*
 * Turns each ad lifecycle event (request, load, bidding, show, click, close, video download,
 * third-party SDK init) into one AppAdInfo record and sends it at once through OblatixLog. For
 * exposure, click and deep-link events it also requests the ad's own monitoring URLs through
 * AdUtils. createAppInfo fills each record from state the setters store (slot, cold mode, gray
 * flag, sensor values) plus the ad's fields. logger then sends the record and remembers its type
 * and time, on the ad or on this instance, so the next record can carry fromType and duration. The
 * setters must run before events for their values to appear, and a total timeout makes the later
 * request and load results be dropped.
 */
package com.oblatix.adsdk.biz.logger

import com.oblatix.adsdk.app.OblatixAdDataInstance
import com.oblatix.adsdk.app.OblatixAdSdk
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.cache.OblatixAdVariable
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.data.model.LocalInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.log.AppAdInfo
import com.oblatix.adsdk.util.AdUtils
import com.oblatix.adsdk.util.AesEcbPkcd5Util
import com.oblatix.adsdk.util.MacroReplaceUtil
import com.oblatix.ezvizlog.OblatixLog
import com.oblatix.ezvizlog.LogType
import java.util.Random
import java.util.UUID

/**
 * 广告数据上报
 */
class CommonAdLogger : BaseTaskManager(), OblatixAdLogger {

    /**
     * One random id per logger instance. initAppInfo writes it as appReqId and bid and its
     * encrypted form as signature, so every record from this instance shares it; cached ads also
     * get it in their monitoring URLs.
     */
    override val bid: String = UUID.randomUUID().toString()
    /**
     * Read once when the logger is built, becoming "" if unset at that moment; reportAdDex reads
     * the same values again on each call instead.
     */
    private val mediaId = OblatixAdVariable.MEDIA_ID.get() ?: ""
    private val packageName = OblatixAdVariable.APPLICATION_INFO.get()?.packageName ?: ""

    /**
     * Last logged type and time for events logged without an ad; events with an ad keep theirs on
     * the AdvertisementInfo. A type of 0 means nothing recorded yet.
     */
    private var curType = 0
    private var curTime = 0L

    /**
     * createAppInfo reads indices 0 to 2, so arrays set here need at least three entries; null
     * leaves the record's sensor fields untouched.
     */
    private var speed: FloatArray? = null
    private var angle: FloatArray? = null
    private var coldMode = 0 //冷启动状态
    /**
     * Set by adRequestStart; while it is 0 the request-result records carry no requestTime extra.
     */
    private var requestTime = 0L
    private var adSlot = ""
    private var grayTypeFlag = 0 //灰度标志

    /**
     * totalTimeout is set only in splashAdTotalTimeout and never cleared here, so from then on
     * every guarded result method returns without logging. requestFinish marks that a request
     * result arrived first, which decides what the timeout reports.
     */
    private var totalTimeout = false
    private var requestFinish = false

    /**
     * Ads whose load has started but has not yet succeeded or failed; splashAdTotalTimeout reports
     * what is left here and clears it.
     */
    private val adLoadStartList = mutableListOf<AdvertisementInfo>()


    /**
     * 设置冷启动状态
     */
    override fun setColdMode(coldMode: Int) {
        this.coldMode = coldMode
    }

    /**
     * 设置广位id
     */
    override fun setAdSlot(slot: String) {
        adSlot = slot
    }

    /**
     * 设置灰度标志
     */
    override fun setGrayTypeFlag(grayTypeFlag: Int) {
        this.grayTypeFlag = grayTypeFlag
    }

    /**
     * 设置手机加速值
     */
    override fun setSpeed(speed: FloatArray) {
        this.speed = speed
    }

    /**
     * 设置手机角速度值
     */
    override fun setAngle(angle: FloatArray) {
        this.angle = angle
    }

    /**
     * 创建日志信息，初始化应用、广告信息
     */
    private fun createAppInfo(info: AdvertisementInfo?): AppAdInfo {
        // Fills every shared field but never type: each caller sets type in its own also block
        // after this returns. Sensor arrays become strings, e.g. speed [0.1, 9.8, 0.2] gives
        // "x:0.1,y:9.8,z:0.2".
        return AppAdInfo().also {
            //初始化应用信息
            initAppInfo(it)
            //初始化广告位id
            it.adPosition = adSlot
            //灰度策略
            it.grayTypeFlag = grayTypeFlag
            //启动模式
            it.coldMode = coldMode
            //加速值
            speed?.let { value ->
                it.speed = "x:${value[0]},y:${value[1]},z:${value[2]}"
            }
            //角速度值
            angle?.let { value ->
                it.angle = "x:${value[0]},y:${value[1]},z:${value[2]}"
            }

            // Without an ad the ad-specific fields keep the values AppAdInfo starts with; with
            // one, null strings become "".
            if (info != null) {
                //init广告信息
                it.adId = info.id ?: ""
                it.adSource = info.adType
                it.adTitle = info.adTitle ?: ""
                it.adMaterialId = info.adMaterialId ?: ""
                //小程序广告信息
                it.appId = info.appId ?: ""
                it.miniProgramId = info.miniProgramId ?: ""
                it.miniProgramPath = info.miniProgramPath ?: ""
                it.contentShowFlag = info.contentShowFlag
                it.clickAreaLimitFlag = info.clickAreaLimitFlag
                //厂商竞价信息
                it.biddingLevel = info.biddingLevel
                it.biddingType = info.biddingType
                it.salePrice = info.salePrice
                it.thirdMediaBidPrice = info.thirdMediaBidPrice
                it.advId = info.adId ?: ""
                it.adOrderId = info.adOrderId ?: ""
                it.adRuleId = info.adRuleId ?: ""
                it.biddingLossReason = info.biddingLossReason
                it.defaultAdv = info.defaultAdv
                it.ecpmLevel = info.ecpmLevel ?: ""
                it.requestId = info.requestId ?: ""
                //广告数据缓存状态
                it.cache = when {
                    // Cache code from two flags: cacheAd and cacheRes gives 3, cacheAd alone 1,
                    // cacheRes alone 4, neither 2.
                    info.cacheAd -> {
                        if (info.cacheRes) {
                            //广告数据和资源缓存
                            3
                        } else {
                            //广告数据缓存
                            1
                        }
                    }
                    else -> {
                        if (info.cacheRes) {
                            //资源缓存
                            4
                        } else {
                            2
                        }
                    }
                }
                //竞胜状态
                it.biddingFlag = if (info.biddingFlag) {
                    // 0 when the ad took no part in bidding, 1 when it did and biddingInfo is
                    // non-empty, 2 when it did but biddingInfo is null or empty.
                    if (!info.biddingInfo.isNullOrEmpty()) {
                        1
                    } else {
                        2
                    }
                } else 0
                it.parallelFlag = if (info.parallelFlag) 1 else 0
            }
            // The type checked here is whatever AppAdInfo holds on creation, since callers set
            // type only later. The ad's own last state is preferred over the instance's: if the ad
            // last logged type 10 at 1000 ms and now is 1350 ms, fromType is 10 and duration 350.
            // With no state anywhere both fields stay unset.
            if (info != null && info.curType != 0 && it.type != info.curType) {
                it.fromType = info.curType
                it.duration = System.currentTimeMillis() - info.curTime
            } else if (curType != 0 && it.type != curType) {
                it.fromType = curType
                it.duration = System.currentTimeMillis() - curTime
            }
        }
    }

    /**
     * 初始化应用信息
     */
    private fun initAppInfo(info: AppAdInfo) {
        // App-level fields shared by every record; areaId, oaid and gaid are read fresh on each
        // call. adSdkInit and adSdkToken call this directly instead of createAppInfo.
        info.appReqId = bid
        info.signature = AesEcbPkcd5Util.encryptHex(bid)
        info.bid = bid
        info.mediaId = mediaId
        info.packageName = packageName
        info.sdkVersion = OblatixAdSdk.getSdkVersion()
        info.areaId = LocalInfo.getInstance().areaID
        info.oaid = OblatixAdDataInstance.applicationInfo.oaid ?: ""
        info.gaid = OblatixAdDataInstance.applicationInfo.gaid ?: ""
    }

    /**
     * 下载类日志信息
     */
    private fun initDownloadVideoLogInfo(info: AdvertisementInfo?): AppAdInfo {
        // Sets the ad id, source and title again so a null ad still gets "" and 0. The cache code
        // is forced to 2 whatever cacheAd and cacheRes say.
        return createAppInfo(info).also {
            it.adId = info?.id ?: ""
            it.adSource = info?.adType ?: 0
            it.adTitle = info?.adTitle ?: ""
            it.cache = 2
        }
    }

    /**
     * Duplicates are skipped by contains, which compares with AdvertisementInfo's equals.
     */
    private fun addAdLoadStartList(info: AdvertisementInfo?) {
        if (info != null && !adLoadStartList.contains(info)) {
            adLoadStartList.add(info)
        }
    }

    private fun removeAdLoadStartList(info: AdvertisementInfo?) {
        // A null ad or one not in the list leaves it unchanged.
        adLoadStartList.remove(info)
    }

    /**
     * Every record is sent, but the listed types (SDK loaded, not needed, SDK init, SDK token,
     * deep link, total timeout, bidding success and failure) do not move the last-state marker, so
     * the next record still measures duration from the earlier event. Other types are stored on
     * the ad when given, which changes the caller's AdvertisementInfo, or else on this instance.
     */
    private fun logger(info: AdvertisementInfo?, appInfo: AppAdInfo, type: LogType) {
        adLog("logger ${appInfo.adPosition}, ${appInfo.adSource}, ${appInfo.type}, ${appInfo.adTitle}, ${appInfo.biddingType}")
        OblatixLog.log(appInfo, type)
        //这些类型不更新当前状态
        if (103 == appInfo.type
            || 104 == appInfo.type
            || 106 == appInfo.type
            || 107 == appInfo.type
            || 108 == appInfo.type
            || 40 == appInfo.type
            || 42 == appInfo.type
            || 43 == appInfo.type
        ) {
            return
        }
        if (info != null) {
            info.curType = appInfo.type
            info.curTime = System.currentTimeMillis()
        } else {
            curType = appInfo.type
            curTime = System.currentTimeMillis()
        }
    }

    /**
     * If a request result already arrived, each still-pending load gets a failure record (12 for
     * SDK ads, 7 for others) and the list is emptied. If not, one request-failure record of type 4
     * is sent for info. In both cases a type 40 record follows with duration in extra.
     */
    override fun splashAdTotalTimeout(info: AdvertisementInfo?, duration: Int) {
        adLog("splashAdTotalTimeout ${info?.adInfo()}")
        totalTimeout = true
        if (requestFinish) {
            adLoadStartList.forEach {
                logger(it, createAppInfo(it).also { appInfo ->
                    appInfo.type = if (it.isSdkAd) 12 else 7
                    appInfo.errorCode = OblatixAdErrorCode.AD_TOTAL_TIMEOUT
                    appInfo.errorMsg = OblatixAdErrorCode.AD_TOTAL_TIMEOUT_DESC
                }, LogType.INSTANT)
            }
            adLoadStartList.clear()
        } else {
            logger(info, createAppInfo(info).also { appInfo ->
                appInfo.type = 4
                appInfo.errorCode = OblatixAdErrorCode.AD_TOTAL_TIMEOUT
                appInfo.errorMsg = OblatixAdErrorCode.AD_TOTAL_TIMEOUT_DESC
            }, LogType.INSTANT)
        }
        logger(info, createAppInfo(info).also {
            it.type = 40
            it.extra = duration.toString()
        }, LogType.INSTANT)
    }

    /**
     * Type 41 is not in logger's skip list, so it moves the last-state marker; it is sent even
     * after a total timeout.
     */
    override fun rewardAdTimeout(info: AdvertisementInfo?, duration: Int) {
        adLog("rewardAdTimeout")
        logger(info, createAppInfo(info).also {
            it.type = 41
            it.extra = duration.toString()
        }, LogType.INSTANT)
    }

    /**
     * 请求广告数据
     */
    override fun adRequestStart() {
        // Starts the clock whose elapsed time the request-result records put in extra; with no ad,
        // the instance-level state is updated.
        adLog("adRequestStart")
        requestTime = System.currentTimeMillis()
        logger(null, createAppInfo(null).also {
            it.type = 1
        }, LogType.INSTANT)
    }

    override fun adRequestSuccess(info: AdvertisementInfo?) {
        adLog("adRequestSuccess title:${info?.adTitle}")
        // A result arriving after the total timeout sends nothing, because the timeout already
        // reported the request.
        if (totalTimeout) return
        requestFinish = true
        logger(info, createAppInfo(info).also {
            it.type = 2
            // E.g. start at 1000 ms and success at 1420 ms gives extra "requestTime:420".
            if (requestTime > 0) {
                it.extra = "requestTime:${System.currentTimeMillis() - requestTime}"
                adLog("adRequestSuccess, ${it.extra}")
            }
        }, LogType.INSTANT)
    }

    /**
     * One type 2 record per ad, and the ok flag puts the requestTime extra only on the first. An
     * empty list still sets requestFinish but sends no record.
     */
    override fun adListRequestSuccess(advertisementInfos: List<AdvertisementInfo>) {
        if (totalTimeout) return
        adLog("adListRequestSuccess, size:${advertisementInfos.size}")
        requestFinish = true
        var ok = false
        advertisementInfos.forEach {
            logger(it, createAppInfo(it).also { appInfo ->
                appInfo.type = 2
                if (!ok && requestTime > 0) {
                    ok = true
                    appInfo.extra = "requestTime:${System.currentTimeMillis() - requestTime}"
                    adLog("adListRequestSuccess, ${appInfo.extra}")
                }
            }, LogType.INSTANT)
        }
    }

    /**
     * Type 104 is in logger's skip list, so this leaves the last-state marker alone.
     */
    override fun adNotNeeded(extra: String) {
        adLog("adNotNeed $extra")
        logger(null, createAppInfo(null).also {
            it.type = 104
            it.extra = extra
        }, LogType.INSTANT)
    }

    override fun adRequestEmpty(info: AdvertisementInfo?) {
        adLog("adRequestEmpty")
        if (totalTimeout) return
        requestFinish = true
        logger(info, createAppInfo(info).also {
            it.type = 3
            if (requestTime > 0) {
                it.extra = "requestTime:${System.currentTimeMillis() - requestTime}"
                adLog("adRequestEmpty, ${it.extra}")
            }
        }, LogType.INSTANT)
    }

    override fun adRequestFail(info: AdvertisementInfo?, errorCode: Int, errorMsg: String) {
        adLog("adRequestFail, code: $errorCode, msg: $errorMsg")
        if (totalTimeout) return
        requestFinish = true
        logger(info, createAppInfo(info).also {
            it.type = 4
            it.errorCode = errorCode
            it.errorMsg = errorMsg
            if (requestTime > 0) {
                it.extra = "requestTime:${System.currentTimeMillis() - requestTime}"
                adLog("adRequestFail, ${it.extra}")
            }
        }, LogType.INSTANT)
    }

    /**
     * Type 105 is not skipped by logger, so it updates the instance-level state.
     */
    override fun adRequestTokens(extra: String) {
        adLog("adRequestTokens, extra: $extra")
        logger(null, createAppInfo(null).also {
            it.type = 105
            it.extra = extra
        }, LogType.INSTANT)
    }

    /**
     * 拉取SDK广告
     */
    override fun sdkAdLoadStart(info: AdvertisementInfo?) {
        adLog("sdkAdLoadStart")
        // Tracked before logging so a total timeout that fires later reports this load as failed.
        addAdLoadStartList(info)
        logger(info, createAppInfo(info).also {
            it.type = 10
        }, LogType.INSTANT)
    }

    override fun sdkAdLoadFail(info: AdvertisementInfo?, errorCode: Int, errorMsg: String) {
        adLog("sdkAdLoadFail, code: $errorCode, msg: $errorMsg")
        // After a total timeout this returns before touching the pending list, so nothing is
        // removed or sent.
        if (totalTimeout) return
        removeAdLoadStartList(info)
        logger(info, createAppInfo(info).also {
            it.type = 12
            it.errorCode = errorCode
            it.errorMsg = errorMsg
        }, LogType.INSTANT)
    }

    override fun sdkAdLoadSuccess(info: AdvertisementInfo?) {
        if (totalTimeout) return
        removeAdLoadStartList(info)
        logger(info, createAppInfo(info).also {
            it.type = 11
            adLog("sdkAdLoadSuccess ${it.adSource}, ${it.adTitle}")
        }, LogType.INSTANT)
    }

    /**
     * Type 103 is skipped by logger's state update, and this method neither checks the timeout nor
     * changes the pending list.
     */
    override fun sdkAdLoaded(info: AdvertisementInfo?) {
        logger(info, createAppInfo(info).also {
            it.type = 103
            adLog("sdkAdLoaded ${it.adSource}, ${it.adTitle}")
        }, LogType.INSTANT)
    }

    /**
     * Type 101, sent whether or not a total timeout happened.
     */
    override fun sdkAdRenderFail(info: AdvertisementInfo?, errorCode: Int, errorMsg: String) {
        adLog("sdkAdRenderFail, code: $errorCode, msg: $errorMsg")
        logger(info, createAppInfo(info).also {
            it.type = 101
            it.errorCode = errorCode
            it.errorMsg = errorMsg
        }, LogType.INSTANT)
    }

    /**
     * Writes only to the local ad log; no record is sent and no URLs requested.
     */
    override fun sdkAdSubExposed(info: AdvertisementInfo?) {
        adLog("sdkAdSubExposed")
    }

    /**
     * Writes only to the local ad log; the touch data is not used.
     */
    override fun sdkAdSubClick(info: AdvertisementInfo?, downXY: IntArray, upXY: IntArray, width: Int, height: Int) {
        adLog("sdkAdSubClick")
    }

    /**
     * 拉取Api广告
     */
    override fun apiAdLoadStart(info: AdvertisementInfo?) {
        // Same pending-list tracking as sdkAdLoadStart, with type 5.
        addAdLoadStartList(info)
        logger(info, createAppInfo(info).also {
            it.type = 5
            adLog("apiAdLoadStart ${it.adSource}, ${it.adTitle}")
        }, LogType.INSTANT)
    }

    override fun apiAdLoadFail(info: AdvertisementInfo?, errorCode: Int, errorMsg: String) {
        adLog("apiAdLoadFail, code: $errorCode, msg: $errorMsg")
        if (totalTimeout) return
        removeAdLoadStartList(info)
        logger(info, createAppInfo(info).also {
            it.type = 7
            it.errorCode = errorCode
            it.errorMsg = errorMsg
        }, LogType.INSTANT)
    }

    override fun apiAdLoadSuccess(info: AdvertisementInfo?) {
        if (totalTimeout) return
        removeAdLoadStartList(info)
        logger(info, createAppInfo(info).also {
            it.type = 6
            adLog("apiAdLoadSuccess ${it.adSource}, ${it.adTitle}")
        }, LogType.INSTANT)
    }

    /**
     * Uses the same type codes as sdkAdLoadStart (10) and apiAdLoadStart (5), chosen by isSdkAd.
     */
    override fun adLoadRtbStart(advertisementInfo: AdvertisementInfo) {
        adLog("adLoadRtbStart adSource:${advertisementInfo.adType} isSdkAd:${advertisementInfo.isSdkAd}")
        addAdLoadStartList(advertisementInfo)
        logger(advertisementInfo, createAppInfo(advertisementInfo).also {
            if (advertisementInfo.isSdkAd) {
                it.type = 10
            } else {
                it.type = 5
            }
        }, LogType.INSTANT)
    }

    /**
     * Failure codes match sdkAdLoadFail (12) and apiAdLoadFail (7), with the same timeout guard
     * and list removal.
     */
    override fun adLoadRtbFail(errorCode: Int, errorMsg: String, advertisementInfo: AdvertisementInfo) {
        adLog("adLoadRtbFail adSource:${advertisementInfo.adType} isSdkAd:${advertisementInfo.isSdkAd} errorCode:$errorCode errorMsg:$errorMsg")
        if (totalTimeout) return
        removeAdLoadStartList(advertisementInfo)
        logger(advertisementInfo, createAppInfo(advertisementInfo).also {
            if (advertisementInfo.isSdkAd) {
                it.type = 12
            } else {
                it.type = 7
            }
            it.errorCode = errorCode
            it.errorMsg = errorMsg
        }, LogType.INSTANT)
    }

    /**
     * Type 113; a null msg or extra is sent as "".
     */
    override fun biddingFailResult(info: AdvertisementInfo?, code: Int, msg: String?, extra: String?) {
        adLog("biddingFailResult, code: $code, msg: $msg extra:$extra")
        logger(info, createAppInfo(info).also {
            it.type = 113
            it.errorCode = code
            it.errorMsg = msg ?: ""
            it.extra = extra ?: ""
        }, LogType.INSTANT)
    }

    /**
     * Type 112; a null msg or extra is sent as "".
     */
    override fun biddingSuccessResult(info: AdvertisementInfo?, code: Int, msg: String?, extra: String?) {
        adLog("biddingSuccessResult, code: $code, msg: $msg extra:$extra")
        logger(info, createAppInfo(info).also {
            it.type = 112
            it.errorCode = code
            it.errorMsg = msg ?: ""
            it.extra = extra ?: ""
        }, LogType.INSTANT)
    }

    /**
     * Type 48, with no URL requests, unlike adExposed.
     */
    override fun adShow(info: AdvertisementInfo?) {
        logger(info, createAppInfo(info).also {
            it.type = 48
        }, LogType.INSTANT)
    }

    /**
     * SDK ads report only size and deep-link flag, e.g. 1080x1920 gives
     * "width:1080,height:1920,deepLink:true"; other ads also add showType and skipType. Logging
     * comes before the exposure URLs are requested.
     */
    override fun adExposed(info: AdvertisementInfo?, width: Int, height: Int) {
        logger(info, createAppInfo(info).also {
            it.type = 8
            it.extra = if (info?.isSdkAd == true) {
                "width:$width,height:$height,deepLink:${info.openExternal}"
            } else {
                "width:$width,height:$height,showType:${info?.showType},skipType:${info?.skipType},deepLink:${info?.openExternal}"
            }
            adLog("adExposed ${it.adSource}, ${it.adTitle}, ${it.extra}")
        }, LogType.INSTANT)
        // 6 is used as showType when the ad has none.
        requestAdExposedUrls(info, width, height, info?.showType ?: 6)
    }

    /**
     * Extra follows the adExposed pattern, plus clickType for non-SDK ads. The last argument
     * passed on is the current time minus showTime.
     */
    override fun adClick(info: AdvertisementInfo?, downXY: IntArray, upXY: IntArray, width: Int, height: Int, clickType: Int) {
        logger(info, createAppInfo(info).also {
            it.type = 9
            it.extra = if (info?.isSdkAd == true) {
                "width:$width,height:$height,deepLink:${info.openExternal}"
            } else {
                "width:$width,height:$height,clickType:$clickType,showType:${info?.showType},skipType:${info?.skipType},deepLink:${info?.openExternal}"
            }
            adLog("adClick ${it.extra}")
        }, LogType.INSTANT)
        val showTime = info?.showTime ?: Random().nextInt(3000).toLong()
        requestAdClickUrls(
            info,
            downXY,
            upXY,
            width,
            height,
            clickType,
            info?.showType ?: 6,
            System.currentTimeMillis() - showTime
        )
    }

    /**
     * Type 17.
     */
    override fun adClose(info: AdvertisementInfo?) {
        adLog("adClose")

        logger(info, createAppInfo(info).also {
            it.type = 17
        }, LogType.INSTANT)
    }

    /**
     * Type 16; showType and skipType are added only when info is present and not an SDK ad.
     */
    override fun adCountDownFinish(info: AdvertisementInfo?) {
        adLog("adCountDownFinish")
        logger(info, createAppInfo(info).also {
            it.type = 16
            if (info?.isSdkAd == false) {
                it.extra = "showType:${info.showType},skipType:${info.skipType}"
            }
        }, LogType.INSTANT)
    }

    /**
     * Type 15, with the same extra rule as adCountDownFinish.
     */
    override fun adSkip(info: AdvertisementInfo?) {
        adLog("adSkip")
        logger(info, createAppInfo(info).also {
            it.type = 15
            if (info?.isSdkAd == false) {
                it.extra = "showType:${info.showType},skipType:${info.skipType}"
            }
        }, LogType.INSTANT)
    }

    /**
     * Type 18.
     */
    override fun adReward(info: AdvertisementInfo?) {
        adLog("adReward")

        logger(info, createAppInfo(info).also {
            it.type = 18
        }, LogType.INSTANT)
    }

    /**
     * Type 19.
     */
    override fun adPlayComplete(info: AdvertisementInfo?) {
        adLog("adPlayComplete")

        logger(info, createAppInfo(info).also {
            it.type = 19
        }, LogType.INSTANT)
    }

    /**
     * Picks the success or failure deep-link monitor list and does nothing for a null ad. Empty
     * entries are skipped. URLs containing appReqId are added in the form
     * parseAppReqIdFromDclogUrl returns, after parseIPFromDclogUrl is called on them; the rest are
     * added unchanged.
     */
    override fun requestAdDeepUrls(info: AdvertisementInfo?, isSuccess: Boolean) {
        adLog("requestAdDeepUrls isSuccess: $isSuccess")
        if (info != null) {
            val urls = if (isSuccess) {
                info.dpSuccessMonitorUrls
            } else {
                info.dpFailMonitorUrls
            }
            val logUrls = mutableListOf<String>()
            urls?.forEach {
                adLog("requestAdDeepUrls url: $it")
                if (it.isNullOrEmpty()) return@forEach
                if (it.contains("appReqId")) {
                    MacroReplaceUtil.parseIPFromDclogUrl(it)
                    logUrls.add(MacroReplaceUtil.parseAppReqIdFromDclogUrl(it))
                } else {
                    logUrls.add(it)
                }
            }

            // Cached ads get their URLs adjusted with this instance's bid. Third-party ads
            // (neither SDK nor Oblatix) then get the deep-link macro handling, and only after both
            // steps are the URLs requested.
            if (info.cacheAd) {
                AdUtils.handleCacheAdLogUrls(logUrls, bid)
            }
            if (!info.isSdkAd && !info.isOblatixAd) {
                AdUtils.handleAdDeepLogUrls(logUrls, info.adType)
            }
            AdUtils.requestAdLogUrls(logUrls, this, info, "addeep")
        }
    }

    /**
     * Same pipeline as requestAdDeepUrls over info.ec. Third-party macro handling also gets touch
     * points, size, click type, show type, the elapsed show time and the sensor arrays from
     * setSpeed and setAngle.
     */
    private fun requestAdClickUrls(
        info: AdvertisementInfo?,
        downXY: IntArray,
        upXY: IntArray,
        width: Int,
        height: Int,
        clickType: Int,
        showType: Int,
        showTime: Long
    ) {
        if (info != null) {
            val urls = info.ec
            val logUrls = mutableListOf<String>()
            if (urls != null) {
                for (u in urls) {
                    if (u.isNullOrEmpty()) continue
                    if (u.contains("appReqId")) {
                        MacroReplaceUtil.parseIPFromDclogUrl(u)
                        logUrls.add(MacroReplaceUtil.parseAppReqIdFromDclogUrl(u))
                    } else {
                        logUrls.add(u)
                    }
                }
            }
            if (info.cacheAd) {
                AdUtils.handleCacheAdLogUrls(logUrls, bid)
            }
            if (!info.isSdkAd && !info.isOblatixAd) {
                AdUtils.handleAdClickLogUrls(logUrls, info.adType, downXY, upXY, width, height, clickType, showType, showTime, speed, angle)
            }
            AdUtils.requestAdLogUrls(logUrls, this, info, "adclick")
        }
    }

    private fun requestAdExposedUrls(info: AdvertisementInfo?, width: Int, height: Int, showType: Int) {
        if (info != null) {
            // es maps to lists of URLs; the keys are ignored and all lists are merged into one, in
            // the map's iteration order.
            val urlsMap = info.es?.values
            val logUrls = mutableListOf<String>()
            urlsMap?.forEach {
                it.forEach { url ->
                    if (url.isNullOrEmpty()) return@forEach
                    if (url.contains("appReqId")) {
                        MacroReplaceUtil.parseIPFromDclogUrl(url)
                        logUrls.add(MacroReplaceUtil.parseAppReqIdFromDclogUrl(url))
                    } else {
                        logUrls.add(url)
                    }
                }
            }
            if (info.cacheAd) {
                AdUtils.handleCacheAdLogUrls(logUrls, bid)
            }
            if (!info.isSdkAd && !info.isOblatixAd) {
                // Third-party ads get size and showType applied to their exposure URLs.
                AdUtils.handleAdShowLogUrls(logUrls, info.adType, width, height, showType)
            }
            AdUtils.requestAdLogUrls(logUrls, this, info, "adshow")
        }
    }

    /**
     * Type 108 does not move the last-state marker. The URL checks become 0 or 1, e.g. a redirect
     * URL with an empty loading URL gives "redirectUrl:1, loadingUrl:0".
     */
    override fun adDeepLink(info: AdvertisementInfo?, code: Int, msg: String) {
        logger(info, createAppInfo(info).also {
            it.type = 108
            it.errorCode = code
            it.errorMsg = msg
            val hasRedirectUrl = if (info?.redirectUrl.isNullOrEmpty()) 0 else 1
            val hasLoadingUrl = if (info?.loadingUrl.isNullOrEmpty()) 0 else 1
            it.extra = "code:${code}, msg:${msg}, redirectUrl:${hasRedirectUrl}, loadingUrl:${hasLoadingUrl}, deepLink:${info?.openExternal}"
            adLog("adDeepLink ${it.extra}")
        }, LogType.INSTANT)
    }

    /**
     * Built without createAppInfo, so the record has no slot, gray flag, sensor values or computed
     * fromType. duration comes from the caller, and sdkVersion is replaced by the third-party
     * SDK's version.
     */
    override fun adSdkInit(adSource: Int, appId: String, sdkVersion: String, duration: Long, errorCode: Int, errorMsg: String?) {
        adLog("adSdkInit, adSource:$adSource sdkVersion:$sdkVersion duration:$duration")
        logger(null, AppAdInfo().also {
            initAppInfo(it)
            it.sdkVersion = sdkVersion
            it.type = 106
            it.appId = appId
            it.coldMode = coldMode
            it.adSource = adSource
            it.duration = duration
            it.errorCode = errorCode
            it.errorMsg = errorMsg ?: ""
        }, LogType.INSTANT)
    }

    /**
     * Like adSdkInit, but keeps this SDK's version and adds the ad id; type 107 is also skipped by
     * logger's state update.
     */
    override fun adSdkToken(adSource: Int, appId: String, adId: String, duration: Long, errorCode: Int, errorMsg: String?) {
        adLog("adSdkToken, adSource:$adSource duration:$duration errorCode:$errorCode errorMsg:$errorMsg")
        logger(null, AppAdInfo().also {
            initAppInfo(it)
            it.type = 107
            it.appId = appId
            it.adId = adId
            it.coldMode = coldMode
            it.adSource = adSource
            it.duration = duration
            it.errorCode = errorCode
            it.errorMsg = errorMsg ?: ""
        }, LogType.INSTANT)
    }

    /**
     * Types 22, 23 and 24 use the download record, whose cache code is always 2, and they update
     * the last-state marker.
     */
    override fun downloadVideoStart(info: AdvertisementInfo?) {
        adLog("downloadVideoStart, info: ${info?.adInfo()}")
        logger(info, initDownloadVideoLogInfo(info).also {
            it.type = 22
        }, LogType.INSTANT)
    }

    override fun downloadVideoSuccess(info: AdvertisementInfo?) {
        adLog("downloadVideoSuccess, info: ${info?.adInfo()}")
        logger(info, initDownloadVideoLogInfo(info).also {
            it.type = 23
        }, LogType.INSTANT)
    }

    override fun downloadVideoFailed(info: AdvertisementInfo?, errorMsg: String) {
        adLog("downloadVideoFailed, info: ${info?.adInfo()}")
        logger(info, initDownloadVideoLogInfo(info).also {
            it.type = 24
            it.errorMsg = errorMsg
        }, LogType.INSTANT)
    }

    /**
     * Types 42 and 43 are in logger's skip list; the win, loss and display types 109 to 111 below
     * are not.
     */
    override fun adBiddingSuccess(advertisementInfo: AdvertisementInfo) {
        adLog("adBiddingSuccess, info:${advertisementInfo.adInfo()}")
        logger(advertisementInfo, createAppInfo(advertisementInfo).also {
            it.type = 42
        }, LogType.INSTANT)
    }

    override fun adBiddingFailed(advertisementInfo: AdvertisementInfo) {
        adLog("adBiddingFailed, info: ${advertisementInfo.adInfo()}")
        logger(advertisementInfo, createAppInfo(advertisementInfo).also {
            it.type = 43
        }, LogType.INSTANT)
    }

    override fun adBiddingWin(info: AdvertisementInfo?, extra: String) {
        adLog("adBiddingWin, info:${info?.adInfo()}")
        logger(info, createAppInfo(info).also {
            it.type = 109
            it.extra = extra
        }, LogType.INSTANT)
    }

    override fun adBiddingLoss(info: AdvertisementInfo?, extra: String) {
        adLog("adBiddingLoss, info: ${info?.adInfo()}")
        logger(info, createAppInfo(info).also {
            it.type = 110
            it.extra = extra
        }, LogType.INSTANT)
    }

    override fun adBiddingDisplay(info: AdvertisementInfo?, extra: String) {
        adLog("adBiddingDisplay, info: ${info?.adInfo()}")
        logger(info, createAppInfo(info).also {
            it.type = 111
            it.extra = extra
        }, LogType.INSTANT)
    }

    override fun reportRequestAdUrl(info: AdvertisementInfo?, type: Int, errorCode: Int, errorMsg: String, extra: String, isSuccess: Boolean, url: String) {
        // This calls OblatixLog directly rather than logger, so it never updates curType or curTime
        // whatever the type passed in.
        OblatixLog.log(createAppInfo(info).also {
            it.type = type
            // Overwrites the defaultAdv copied from the ad with the count MacroReplaceUtil reports
            // for this URL.
            it.defaultAdv = MacroReplaceUtil.getMacroReplaceCount(url)
            it.errorCode = errorCode
            it.errorMsg = errorMsg
            // E.g. extra "adshow" and a successful request give "adshow,true," followed by the
            // URL.
            it.extra = "$extra,$isSuccess,$url"
            adLog("logger ${it.adPosition}, ${it.adSource}, ${it.type}, ${it.adTitle}, ${it.errorCode}, ${it.extra}")
        }, LogType.INSTANT)
    }

    /**
     * Sends a bare record with no bid, signature, slot or ad fields, and reads media id and
     * package name fresh instead of using the fields; it goes straight to OblatixLog and changes
     * no state.
     */
    override fun reportAdDex(type: Int, errorCode: Int, errorMsg: String?) {
        adLog("reportAdDex, type:$type errorCode:$errorCode errorMsg:$errorMsg")
        OblatixLog.log(AppAdInfo().also {
            it.mediaId = OblatixAdVariable.MEDIA_ID.get() ?: ""
            it.packageName = OblatixAdVariable.APPLICATION_INFO.get()?.packageName ?: ""
            it.sdkVersion = OblatixAdSdk.getSdkVersion()
            it.areaId = LocalInfo.getInstance().areaID
            it.type = type
            it.errorCode = errorCode
            it.errorMsg = errorMsg ?: ""
        }, LogType.INSTANT)
    }
}
