/*
 * Runs real-time bidding one level at a time for splash, banner and reward ads, and picks which ad
 * to show. startRtb filters the level's ad list, resets the per-level counters, optionally starts
 * a level timer, and then statLoad creates one loader per ad and starts it. Each loader is built
 * with this manager as its listener, so its load results come back here: successes go through
 * compareMaxPrice, and every result (success or failure) moves adIndex forward. When every ad has
 * answered or the timer fires, postSdkShow either shows the winner or asks loaderListener to start
 * the next level. maxAdInfo and maxAdLoader survive from one level to the next, so the winner is
 * the best across all levels. A separately preloaded cover ad can be shown through showCoverAd,
 * and clear ends everything.
 */
package com.oblatix.adsdk.rtb

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.detector.AdDetectorListener
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.api.RewardApiAdLoader
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.biz.loader.sdk.reward.RewardBaiduAdLoader
import com.oblatix.adsdk.biz.loader.sdk.reward.RewardCsjAdLoader
import com.oblatix.adsdk.biz.loader.sdk.reward.RewardGdtAdLoader
import com.oblatix.adsdk.biz.loader.sdk.reward.RewardUbixAdLoader
import com.oblatix.adsdk.biz.logger.OblatixAdLogger
import com.oblatix.adsdk.biz.manager.OblatixAdConfigManager
import com.oblatix.adsdk.biz.manager.PreLoadAdLoader
import com.oblatix.adsdk.biz.manager.PreLoadState
import com.oblatix.adsdk.biz.manager.PreLoadStateListener
import com.oblatix.adsdk.biz.manager.SdkBiddingManager
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.biz.param.BannerSize
import com.oblatix.adsdk.biz.param.OblatixAdParam
import com.oblatix.adsdk.constant.OblatixAdConstants
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.constant.OblatixAdType
import com.oblatix.adsdk.data.cache.OblatixAdVariable
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.res.AdResourceLoadListener
import com.oblatix.adsdk.res.AdVideoDownloadListener
import com.oblatix.adsdk.rtb.banner.RtbBannerApiAdLoader
import com.oblatix.adsdk.rtb.banner.RtbBannerCsjAdLoader
import com.oblatix.adsdk.rtb.banner.RtbBannerGdtAdLoader
import com.oblatix.adsdk.rtb.banner.RtbBannerUbixAdLoader
import com.oblatix.adsdk.rtb.splash.RtbSplashApiAdLoader
import com.oblatix.adsdk.rtb.splash.RtbSplashBaiduAdLoader
import com.oblatix.adsdk.rtb.splash.RtbSplashCsjAdLoader
import com.oblatix.adsdk.rtb.splash.RtbSplashGdtAdLoader
import com.oblatix.adsdk.rtb.splash.RtbSplashGoogleAdLoader
import com.oblatix.adsdk.rtb.splash.RtbSplashJdAdLoader
import com.oblatix.adsdk.rtb.splash.RtbSplashUbixAdLoader
import com.oblatix.adsdk.util.AdUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Each loader it creates gets `this` as both its load listener and its bidding listener. Most
 * overrides below just pass the event on to loaderListener, and the RTB load callbacks feed the
 * price comparison.
 */
class RtbLevelManager(

    /**
     * 广告展示的context
     */
    private val activity: Context,

    /**
     * 广告容器ViewGroup
     */
    private val container: ViewGroup?,

    /**
     * 广告展示业务参数
     */
    private val param: OblatixAdParam,

    /**
     * 广告展示状态通知
     */
    private val loaderListener: AdLoaderListener?,

    /**
     * 广告素材加载通知
     */
    private var resourceLoadListener: AdResourceLoadListener?,

    /**
     * 广告检测监听器
     */
    private var detectorListener: AdDetectorListener?,

    /**
     * 兜底广告预加载状态监听器
     */
    private var preLoadStateListener: PreLoadStateListener?,

    /**
     * 自定义上报
     */
    private val logTracker: OblatixAdLogger?,

    /**
     * 外部主线程Handler
     */
    private val mainHandler: Handler,

    /**
     * 视频下载监听
     */
    private val adVideoDownloadListener: AdVideoDownloadListener,

    /**
     * 只加载，展示等待showAd
     */
    private val loadOnly: Boolean = false

) : BaseTaskManager(), AdLoaderListener, RTBBiddingAdListener {

    companion object {
        private const val TAG = "RtbLevelManager"
    }

    /**
     * 当前层级参与竞价的广告
     */
    private val advertisementInfos: MutableList<AdvertisementInfo> = mutableListOf()

    /**
     * 当前层级加载成功的广告
     */
    private val adInfoLoadedList: MutableList<AdvertisementInfo> = mutableListOf()

    /**
     * 正在加载的广告 Map(广告类型-广告id, 加载者)
     */
    private val adLoaders: MutableMap<String, OblatixAdLoader> = LinkedHashMap()

    /**
     * 最高价广告Loader
     */
    private var maxAdLoader: OblatixAdLoader? = null

    /**
     * 兜底广告加载
     */
    private var coverLoader: OblatixAdLoader? = null

    /**
     * 展示的广告
     */
    private var showAdInfo: AdvertisementInfo? = null

    /**
     * 最高价广告
     */
    private var maxAdInfo: AdvertisementInfo? = null

    /**
     * 同一层级失利广告最高价
     */
    private var lossAdInfo: AdvertisementInfo? = null

    /**
     * 默认兜底广告
     */
    private var defaultAdInfo: AdvertisementInfo? = null

    /**
     * RTB广告类型
     */
    private var rtbType: OblatixAdType? = null

    /**
     * 兜底广告类型
     */
    private var coverType: OblatixAdType? = null

    /**
     *  Rtb层级
     */
    private var rtbIndex = 0

    /**
     * 已加载广告索引
     */
    private var adIndex = 0

    /**
     * 当前层级出价是否已结束
     */
    private var loadOut = false

    /**
     * 单个层级超时
     */
    private var levelTimeout = false

    /**
     * 总体全局超时
     */
    private var totalTimeout = false

    /**
     * 单个层级超时定时任务
     */
    private var levelTimeoutDisposable: Disposable? = null

    /**
     * 清除当前层级广告加载信息
     */
    private fun clearRtbLevel() {

        adLog("RtbLevelManager, clearRtbLevel levelTimeout:$levelTimeout totalTimeout:$totalTimeout")

        // Disposing the timer first keeps its callback from calling postSdkShow for a level that
        // is being torn down.
        levelTimeoutDisposable?.dispose()
        levelTimeoutDisposable = null

        // The current max loader is skipped so the winner survives a level change; it may still be
        // shown, or beaten, in a later level. Every other loader is told about the timeout only if
        // a timeout flag is set, and is then cleared.
        for (element in adLoaders) {
            if (element.value != maxAdLoader) {
                if (levelTimeout || totalTimeout) {
                    element.value.onRtbLevelTimeout()
                }
                element.value.clear()
            }
        }
        // After this the map holds no loaders from the finished level, so compareMaxPrice lookups
        // for those keys would return null.
        adLoaders.clear()
    }

    /**
     * 将当前广告 [info] 进行同层比价逻辑
     */
    private fun compareMaxPrice(info: AdvertisementInfo) {

        // With no max yet, the max price counts as 0.0, though the first branch below catches that
        // case before the price is used.
        val maxPrice = maxAdInfo?.salePrice ?: 0.0
        val salePrice = info.salePrice

        // 当前比较ECPM的广告
        val adKey = "${info.adType}-${info.adId}"

        // 当前比价的广告加载类
        val currAdLoader = adLoaders[adKey]

        // 同层比价处理
        when {
            //当前层级暂无最高价 则赋值当前比价广告为最高价
            maxAdInfo == null -> {
                // The first successful ad of the run always becomes the max, whatever its price.
                adLog("RtbLevelManager, 当前第$rtbIndex" + "层比价, 所有层级竞价最高广告位空，默认赋值为当前层级竞价成功广告")

                maxAdInfo = info
                maxAdLoader = currAdLoader
            }

            //当前价格 > 当前层级的最高价格 则该广告为层级最高价
            salePrice > maxPrice -> {
                // Example: max 5.0 and new 7.0; the old max loader is told it lost at 7.0, becomes
                // lossAdInfo and is cleared, and the new ad becomes max.
                adLog("RtbLevelManager, 当前第" + "$rtbIndex" + "层比价, 当前层级竞价成功广告:当前价大于最高价, 重新赋值")

                // 被击败的广告Loader通知失败
                onBiddingAdLoss(maxAdLoader, salePrice, info)

                // 比价失败最高价
                lossAdInfo = maxAdInfo

                // 释放原最高价广告
                maxAdLoader?.clear()

                //当前价大于最高价，则将当前广告设为最高价
                maxAdInfo = info
                // currAdLoader can be null if the key is not in adLoaders, in which case hasMaxAd
                // returns false and showMaxRtbAd shows nothing.
                maxAdLoader = currAdLoader
            }

            //当前价格 <= 当前层级的最高价格 当前广告比价失败
            salePrice <= maxPrice -> {

                // 被击败的广告Loader通知失败
                onBiddingAdLoss(currAdLoader, maxPrice, maxAdInfo)

                // 判断是否为层级失利最高价
                if (salePrice > (lossAdInfo?.salePrice ?: 0.0)) {
                    // Only a losing price higher than the stored one replaces it. Example: stored
                    // 3.0, new loser 4.0 → lossAdInfo becomes the 4.0 ad. This value later becomes
                    // the win price in showMaxRtbAd.
                    lossAdInfo = info
                }
            }
        }

        adLog("RtbLevelManager, 当前第" + "$rtbIndex" + "层比价, 最高价广告：" + "${maxAdInfo?.adInfo()}" + ", 当前层级竞价成功广告：" + "${info.adInfo()}")
    }

    /**
     * 创建RTB横幅Api加载器
     */
    private fun getRtbBannerApiAdLoader(
        info: AdvertisementInfo,
        container: ViewGroup?,
        bannerSize: BannerSize
    ): OblatixAdLoader? {
        try {
            // Passing the same manager twice makes it both the load listener and the bidding
            // listener. The info is also wrapped in a one-element list. Any throwable from
            // construction is caught and null is returned; statLoad then counts the ad as
            // finished.
            return RtbBannerApiAdLoader(
                activity,
                info,
                arrayListOf(info),
                container,
                bannerSize,
                this,
                resourceLoadListener,
                this,
                param.displayType
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            adLog("RtbLevelManager, getRtbBannerApiAdLoader return null")
        }
        return null
    }

    /**
     * 创建RTB横幅Sdk加载器
     */
    private fun getRtbBannerSdkAdLoader(
        info: AdvertisementInfo,
        container: ViewGroup?,
        bannerSize: BannerSize
    ): OblatixAdLoader? {
        try {
            // Each branch builds a loader only when SdkClientManager reports that network as
            // supported. Otherwise control falls through to the null return at the end.
            when (info.adType) {
                OblatixAdConstants.AD_SOURCE_GDT -> {
                    // A GDT banner also needs the context to be an Activity; with any other
                    // Context it returns null.
                    if (SdkClientManager.isSupportGdt() && activity is Activity) {
                        return RtbBannerGdtAdLoader(
                            activity,
                            info,
                            container,
                            bannerSize,
                            this,
                            this
                        )
                    }
                }
                OblatixAdConstants.AD_SOURCE_CSJ -> {
                    if (SdkClientManager.isSupportCsj()) {
                        return RtbBannerCsjAdLoader(
                            activity,
                            info,
                            container,
                            bannerSize,
                            this,
                            this
                        )
                    }
                }
                OblatixAdConstants.AD_SOURCE_BAIDU -> {
                    // Baidu banners always get no loader, so in statLoad such an ad only moves
                    // adIndex forward.
                    return null
                }
                OblatixAdConstants.AD_SOURCE_UBIX -> {
                    if (SdkClientManager.isSupportUbix()) {
                        return RtbBannerUbixAdLoader(
                            activity,
                            info,
                            container,
                            bannerSize,
                            this,
                            this
                        )
                    }
                }
                else -> {
                    adLog("RtbLevelManager, getRtbBannerSdkAdLoader 类型不支持")
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Unsupported types, unsupported networks and construction errors all end here.
        adLog("RtbLevelManager, getRtbBannerSdkAdLoader return null")
        return null
    }

    /**
     * 创建RTB激励视频Api加载器
     */
    private fun getRtbRewardApiAdLoader(
        info: AdvertisementInfo
    ): OblatixAdLoader? {
        try {
            // Used both for API reward ads in bidding and for the reward cover ad in loadCoverAd.
            // param.rewardAdListener receives the reward events.
            return RewardApiAdLoader(
                activity,
                info,
                logTracker,
                this,
                param.rewardAdListener,
                this,
                true,
                true
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            adLog("RtbLevelManager, getRtbRewardApiAdLoader return null")
        }
        return null
    }

    /**
     * 创建RTB激励视频Sdk加载器
     */
    private fun getRtbRewardSdkAdLoader(
        info: AdvertisementInfo
    ): OblatixAdLoader? {
        try {
            // Reward loaders are created for GDT, Baidu, CSJ and Ubix; any other type is logged
            // and returns null.
            when (info.adType) {
                OblatixAdConstants.AD_SOURCE_GDT -> {
                    if (SdkClientManager.isSupportGdt()) {
                        return RewardGdtAdLoader(
                            activity,
                            info,
                            logTracker,
                            this,
                            param.rewardAdListener,
                            this, true, true
                        )
                    }
                }
                OblatixAdConstants.AD_SOURCE_BAIDU -> {
                    if (SdkClientManager.isSupportBaidu()) {
                        return RewardBaiduAdLoader(
                            activity,
                            info,
                            logTracker,
                            this,
                            param.rewardAdListener,
                            this, true, true
                        )
                    }
                }
                OblatixAdConstants.AD_SOURCE_CSJ -> {
                    if (SdkClientManager.isSupportCsj()) {
                        return RewardCsjAdLoader(
                            activity,
                            info,
                            logTracker,
                            this,
                            param.rewardAdListener,
                            this, true, true
                        )
                    }
                }
                OblatixAdConstants.AD_SOURCE_UBIX -> {
                    if (SdkClientManager.isSupportUbix()) {
                        return RewardUbixAdLoader(
                            activity,
                            info,
                            logTracker,
                            this,
                            param.rewardAdListener,
                            this, true, true
                        )
                    }
                }
                else -> {
                    adLog("RtbLevelManager, getRtbRewardSdkAdLoader 类型不支持")
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        adLog("RtbLevelManager, getRtbRewardSdkAdLoader return null")
        return null
    }

    /**
     * 创建RTB开屏Api加载器
     */
    private fun getRtbSplashApiAdLoader(
        info: AdvertisementInfo,
        container: ViewGroup?,
        loadConfig: SplashAdLoadConfig,
        rtb: Boolean = true,
    ): OblatixAdLoader? {
        try {
            // rtb is false only when loadCoverAd is called with isRTB = false; bidding always uses
            // the default true.
            return RtbSplashApiAdLoader(
                activity, info, container, loadConfig, param.coldMode, this,
                detectorListener, adVideoDownloadListener, this, rtb
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            adLog("RtbLevelManager, getRtbSplashApiAdLoader return null")
        }
        return null
    }

    /**
     * 创建RTB开屏Sdk加载器
     */
    private fun getRtbSplashSdkAdLoader(
        info: AdvertisementInfo,
        container: ViewGroup?,
        loadConfig: SplashAdLoadConfig,
    ): OblatixAdLoader? {
        try {
            // This when has no else branch, so a type it does not list returns null after the log
            // at the end.
            when (info.adType) {
                OblatixAdConstants.AD_SOURCE_GDT -> {
                    if (SdkClientManager.isSupportGdt()) {
                        return RtbSplashGdtAdLoader(
                            activity, info, container, loadConfig, this, detectorListener, this
                        )
                    }
                }
                OblatixAdConstants.AD_SOURCE_BAIDU -> {
                    if (SdkClientManager.isSupportBaidu()) {
                        return RtbSplashBaiduAdLoader(
                            activity, info, container, loadConfig, this, detectorListener, this
                        )
                    }
                }
                OblatixAdConstants.AD_SOURCE_CSJ -> {
                    if (SdkClientManager.isSupportCsj()) {
                        return RtbSplashCsjAdLoader(
                            activity, info, container, loadConfig, this, detectorListener, this
                        )
                    }
                }
                OblatixAdConstants.AD_SOURCE_UBIX -> {
                    if (SdkClientManager.isSupportUbix()) {
                        return RtbSplashUbixAdLoader(
                            activity,
                            info,
                            container,
                            loadConfig,
                            this,
                            detectorListener,
                            this
                        )
                    }
                }
                OblatixAdConstants.AD_SOURCE_JD -> {
                    if (SdkClientManager.isSupportJd()) {
                        return RtbSplashJdAdLoader(
                            activity, info, container, loadConfig, this, detectorListener, this
                        )
                    }
                }
                OblatixAdConstants.AD_SOURCE_GOOGLE -> {
                    if (SdkClientManager.isSupportGoogle()) {
                        return RtbSplashGoogleAdLoader(
                            activity, info, container, loadConfig, this, detectorListener, this
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        adLog("RtbLevelManager, getRtbSplashSdkAdLoader return null")
        return null
    }

    /**
     * 层级竞价超时检测
     */
    private fun monitorLevelTimeout() {
        // Clearing the flag here means a timeout from the previous level does not block results
        // from the new one.
        levelTimeout = false
        // 取并行超时与层级超时配置中的较大值
        val biddingTimeout = max(
            param.parallelTimeout,
            OblatixAdConfigManager.getAdIntConfig("adLevelTimeOut", 3) * 1000L
        )

        adLog("RtbLevelManager, RTB竞价超时设置: $biddingTimeout 秒")

        val observable = Observable.timer(biddingTimeout, TimeUnit.MILLISECONDS)
        // subscribeAsync and the returned Disposable come from BaseTaskManager. Keeping the
        // Disposable lets clearRtbLevel and onRtbLevelTimeout cancel the timer.
        levelTimeoutDisposable = subscribeAsync(observable, {
            // If every ad already answered, loadOut is true and the timer does nothing.
            if (!loadOut) {
                // After a global timeout the level is not settled here, so postSdkShow is not
                // called.
                if (totalTimeout) {
                    adLog("RtbLevelManager, 已触发全局超时，不再进行后续比价操作.")
                    return@subscribeAsync
                }

                // 超时后进行比较
                levelTimeout = true
                adLog("RtbLevelManager, RTB竞价超时，当前第${rtbIndex}层")
                postSdkShow()
            }
        })
    }

    /**
     * 停止层级超时计时，超时时通知非最高价的加载器
     */
    private fun onRtbLevelTimeout() {
        adLog("RtbLevelManager, onRtbLevelTimeout levelTimeout:$levelTimeout totalTimeout:$totalTimeout")
        // Called just before a show, so the timer cannot fire postSdkShow again once an ad is on
        // screen.
        levelTimeoutDisposable?.dispose()
        levelTimeoutDisposable = null
        // Losers are told about the timeout only when one happened; the max loader is never told.
        if (levelTimeout || totalTimeout) {
            for (element in adLoaders) {
                if (element.value != maxAdLoader) {
                    element.value.onRtbLevelTimeout()
                }
            }
        }
    }

    /**
     * 单条广告竞价结束后的处理
     */
    private fun onSdkRtbFinish(info: AdvertisementInfo, success: Boolean) {

        // Only successful ads enter adInfoLoadedList and the price comparison; failures just count
        // toward finishing the level.
        if (success) {
            adInfoLoadedList.add(info)
            adLog("RtbLevelManager, 当前第${rtbIndex}层, ${info.adInfo()} 获取价格结束, 加载状态成功, 共计:${adInfoLoadedList.size}")
            compareMaxPrice(info)
        } else {
            adLog("RtbLevelManager, 当前第${rtbIndex}层, ${info.adInfo()} 获取价格结束, 加载状态失败")
        }

        // adIndex counts every answer, whether success or failure, together with the null loaders
        // counted in statLoad.
        adIndex += 1

        adLog("RtbLevelManager, 当前第${rtbIndex}层, adIndex:${adIndex} adSize:${advertisementInfos.size}")

        // 当前层级所有广告加载结束，进入比价结果处理
        if (adIndex >= advertisementInfos.size) {
            postSdkShow()
        }
    }

    /**
     * 层级竞价成功或失败之后的步骤
     */
    private fun postSdkShow() {
        // loadOut is set first so a level timer that has not yet fired ignores this level.
        loadOut = true
        val maxInfo = maxAdInfo
        // The winner is shown only if basePrice is positive and met. Example: base 5.0, sale 6.2 →
        // show; sale 4.0 or base 0 → next level.
        if (maxInfo != null && maxInfo.basePrice > 0 && maxInfo.salePrice >= maxInfo.basePrice) {
            adLog("RtbLevelManager, 当前第${rtbIndex}层比价成功且最高竞价高于底价，展示: ${maxInfo.adType}")
            // A Context that is not an Activity gives null here; showRtbAd then logs that nothing
            // was shown, but still reports onRtbAdShow.
            showMaxRtbAd(activity as? Activity)
        } else {
            adLog("RtbLevelManager, 当前第${rtbIndex}层比价失败或者最高价低于底价，进行下一层级比价")
            // The max ad stays set, so the caller's next startRtb keeps competing against it.
            loaderListener?.onRtbNextLevel()
        }
    }

    /**
     * 展示RTB广告
     */
    private fun showRtbAd(activity: Activity?, loader: OblatixAdLoader?, info: AdvertisementInfo?) {
        // Showing the same ad twice is ignored.
        if (this.showAdInfo != null && this.showAdInfo == info) {
            adLog("RtbLevelManager, RTB当前广告已展示:${this.showAdInfo?.adInfo()}")
            return
        } else if (this.showAdInfo != null && this.showAdInfo != defaultAdInfo) {
            adLog("RtbLevelManager, RTB竞胜广告已展示:${this.showAdInfo?.adInfo()}")
            return
        }

        adLog("RtbLevelManager, RTB展示广告:${info?.adInfo()}")

        // Recorded before the loader call, so a repeat call that re-enters this method is caught
        // by the guards above. onAdRenderFail resets it to null.
        this.showAdInfo = info

        // Reward ads are shown through showAd and need only an Activity (a load-only one waits for
        // the engine's showAd); other types go through onRtbAdShow and also need the container.
        if (rtbType == OblatixAdType.AD_TYPE_REWARD && activity != null && !loadOnly) {
            loader?.showAd(activity)
            info?.showTime = System.currentTimeMillis()
        } else if (container != null && activity != null) {
            loader?.onRtbAdShow(activity)
            info?.showTime = System.currentTimeMillis()
        } else {
            adLog("RtbLevelManager, RTB未展示广告, activity:$activity, container:$container")
        }

        // The listener is told even when neither branch rendered anything.
        loaderListener?.onRtbAdShow(loader, info)
    }

    /**
     * 启动N条广告同时加载
     */
    private fun statLoad() {

        adLog("RtbLevelManager, RTB竞价开始加载，rtbType:${rtbType}，当前第${rtbIndex}层，共${advertisementInfos.size}家参与竞价")

        advertisementInfos.forEach { adInfo ->

            // 创建广告加载
            val loader: OblatixAdLoader? = when (rtbType) {
                OblatixAdType.AD_TYPE_SPLASH -> {
                    if (!adInfo.isSdkAd) {
                        // A defaultAdv of 0 routes this ad's callbacks into bidding rather than
                        // into the cover-ad branches. SDK ads keep whatever value they already
                        // had.
                        adInfo.defaultAdv = 0
                        getRtbSplashApiAdLoader(adInfo, container, param.splashAdConfig)
                    } else {
                        getRtbSplashSdkAdLoader(adInfo, container, param.splashAdConfig)
                    }
                }
                OblatixAdType.AD_TYPE_BANNER -> {
                    if (!adInfo.isSdkAd) {
                        adInfo.defaultAdv = 0
                        getRtbBannerApiAdLoader(adInfo, container, param.bannerSize)
                    } else {
                        getRtbBannerSdkAdLoader(adInfo, container, param.bannerSize)
                    }
                }
                OblatixAdType.AD_TYPE_REWARD -> {
                    if (!adInfo.isSdkAd) {
                        adInfo.defaultAdv = 0
                        getRtbRewardApiAdLoader(adInfo)
                    } else {
                        getRtbRewardSdkAdLoader(adInfo)
                    }
                }
                else -> {
                    adLog("RtbLevelManager, RTB竞价加载类型不支持")
                    null
                }
            }

            if (loader != null) {
                adLog("RtbLevelManager, RTB竞价加载渠道:${loader.javaClass.simpleName}")

                // Same key format as in compareMaxPrice.
                val adKey = "${adInfo.adType}-${adInfo.adId}"

                // A loader already stored under this key is cleared before being replaced.
                adLoaders[adKey]?.clear()

                adLoaders[adKey] = loader

                // Loading starts inside the loop, so results can arrive before the remaining
                // loaders are created.
                loader.loadAd()
            } else {
                // 单条广告错误直接加载完成一条
                adIndex += 1
            }
        }

        adLog("RtbLevelManager, 当前第${rtbIndex}层, adIndex:${adIndex} adSize:${advertisementInfos.size}")

        // 当前层级所有广告加载结束，进入比价结果处理
        if (adIndex >= advertisementInfos.size) {
            // With an empty list, or when every loader was null, adIndex already equals the size,
            // and the level is settled at once with no max from this level.
            postSdkShow()
        }
    }

    /**
     * 清理竞胜加载器
     * 最高价为SDK广告时30秒后清除，否则5秒后清除
     */
    fun clear() {
        // valid and release come from BaseTaskManager; a second clear returns here.
        if (!valid) return
        release()
        clearRtbLevel()
        showAdInfo = null
        lossAdInfo = null
        coverLoader?.clear()
        coverLoader = null
        // The max loader is cleared only after a delay of 30 s for SDK ads or 5 s otherwise, so an
        // ad that may still be on screen is not torn down at once.
        mainHandler.postDelayed({
            maxAdLoader?.clear()
            maxAdLoader = null
        }, if (maxAdInfo?.isSdkAd == true) 30000L else 5000L)

        // Part of every clear, whatever the ad type.
        SdkBiddingManager.destroySplashAd(logTracker)
    }

    /**
     * 关闭广告
     */
    fun closeAd() {
        adLog("RtbLevelManager closeAd")
        // Closes the max and the cover ad directly. The loop below skips the max so it is not
        // closed twice.
        maxAdLoader?.closeAd()
        coverLoader?.closeAd()
        for (element in adLoaders) {
            if (element.value != maxAdLoader) {
                element.value.closeAd()
            }
        }
    }

    /**
     * 兜底广告信息
     */
    fun getCoverAdInfo(): AdvertisementInfo? {
        return defaultAdInfo
    }

    /**
     * 当前rtb最高广告信息
     */
    fun getMaxAdInfo(): AdvertisementInfo? {
        return maxAdInfo
    }

    /**
     * 获取RTB广告数据
     */
    @Suppress("KotlinConstantConditions")
    fun getRtbAdInfo(selfAdInfo: AdvertisementInfo?): AdvertisementInfo? {
        // Returns the most recently loaded ad, else the first bidder of the level, else the
        // caller's fallback.
        return if (adInfoLoadedList.isNotEmpty()) {
            adInfoLoadedList[adInfoLoadedList.lastIndex]
        } else if (advertisementInfos.isNotEmpty()) {
            advertisementInfos[0]
        } else {
            selfAdInfo
        }
    }

    /**
     * 是否有预加载的兜底广告
     */
    fun hasCoverAd(): Boolean {
        // True when a cover ad is preloading through a PreLoadAdLoader and either its preload has
        // succeeded or the global timeout has not yet been marked.
        return defaultAdInfo != null
                && coverLoader is PreLoadAdLoader
                && ((coverLoader as? PreLoadAdLoader)?.preLoadState == PreLoadState.LOAD_SUCCESS
                || !totalTimeout)
    }

    /**
     * 是否有Rtb最高价广告
     */
    fun hasMaxAd(): Boolean {
        // Both must be set, since compareMaxPrice can store a max ad with a null loader.
        return maxAdInfo != null && maxAdLoader != null
    }

    /**
     * 是否单层级超时
     */
    fun isLevelTimeout() = levelTimeout

    /**
     * 加载兜底广告
     */
    fun loadCoverAd(type: OblatixAdType?, info: AdvertisementInfo?, isRTB: Boolean = true) {
        // A null info leaves the previous cover loader and cover info untouched.
        if (info == null) {
            adLog("RtbLevelManager, 没有兜底广告预加载")
            return
        }

        // 先清理之前的预加载广告
        coverLoader?.clear()

        // Cover ads always use the API loaders, whether or not the info is an SDK ad.
        adLog("RtbLevelManager, 加载兜底广告, coverType:$type, isRTB:$isRTB, info: ${info.adInfo()}")

        // The cover info is stored before the loader is built, so it stays set even if the loader
        // turns out null.
        coverType = type
        defaultAdInfo = info
        // 根据广告类型分别加载对应广告
        coverLoader = when (type) {
            OblatixAdType.AD_TYPE_SPLASH -> {
                getRtbSplashApiAdLoader(info, container, param.splashAdConfig, isRTB)
            }
            OblatixAdType.AD_TYPE_BANNER -> {
                getRtbBannerApiAdLoader(info, container, param.bannerSize)
            }
            OblatixAdType.AD_TYPE_REWARD -> {
                getRtbRewardApiAdLoader(info)
            }
            else -> {
                adLog("RtbLevelManager, 兜底广告预加载类型不支持")
                null
            }
        }
        // Nothing is loaded when the type is unsupported or construction failed.
        coverLoader?.loadAd()
    }

    /**
     * The plain loader callbacks from here to onAdSkip are passed straight to loaderListener.
     */
    override fun onAdClose(view: View?) {
        loaderListener?.onAdClose(view)
    }

    override fun onAdCountDownFinish() {
        loaderListener?.onAdCountDownFinish()
    }

    override fun onAdItemChecked(position: Int) {
        loaderListener?.onAdItemChecked(position)
    }

    override fun onAdLoadFail(code: Int, errorMsg: String) {
        loaderListener?.onAdLoadFail(code, errorMsg)
    }

    override fun onAdLoadStart() {
        loaderListener?.onAdLoadStart()
    }

    override fun onAdLoadSuccess(view: View?) {
        loaderListener?.onAdLoadSuccess(view)
    }

    override fun onAdRenderFail(adInfo: AdvertisementInfo?, code: Int, errorMsg: String) {
        adLog("RtbLevelManager, onAdRenderFail, code: $code, msg: $errorMsg")
        // Clearing the shown ad lets showRtbAd show another ad after a render failure.
        showAdInfo = null
        loaderListener?.onAdRenderFail(adInfo, code, errorMsg)
    }

    override fun onAdSdkClick() {
        adLog("RtbLevelManager, onAdSdkClick")
        loaderListener?.onAdSdkClick()
    }

    override fun onAdSdkExpose() {
        adLog("RtbLevelManager, onAdSdkExpose")
        loaderListener?.onAdSdkExpose()
    }

    override fun onAdSdkLoaded(adInfo: AdvertisementInfo) {
        loaderListener?.onAdSdkLoaded(adInfo)
    }

    override fun onAdSdkPlayComplete() {
        loaderListener?.onAdSdkPlayComplete()
    }

    override fun onAdSdkPlayStart() {
        loaderListener?.onAdSdkPlayStart()
    }

    override fun onAdSdkReward() {
        loaderListener?.onAdSdkReward()
    }

    override fun onAdSkip() {
        loaderListener?.onAdSkip()
    }

    override fun onBiddingResult(
        adInfo: AdvertisementInfo,
        success: Boolean,
        result: Boolean,
        msg: String,
        extend: String?
    ) {
        // The bidding outcome is logged and passed on; it does not change any state here.
        adLog("RtbLevelManager, onBiddingResult, success:$success result: $result, msg: $msg")
        loaderListener?.onBiddingResult(adInfo, success, result, msg, extend)
    }

    override fun onRtbAdClick(adInfo: AdvertisementInfo) {
        adLog("RtbLevelManager, onRtbAdClick")
        loaderListener?.onRtbAdClick(adInfo)

        // 激励视频直接处理点击，并回调深链结果
        if (rtbType == OblatixAdType.AD_TYPE_REWARD) {
            // For reward ads the click is also handled here, and whether it was handled is
            // reported through onDeeplinkCallback.
            val handled = AdUtils.handleAdClickDirect(
                logTracker, adInfo, false
            )
            loaderListener?.onDeeplinkCallback(handled)
        }
    }

    override fun onRtbAdCountDownFinish(adInfo: AdvertisementInfo) {
        adLog("RtbLevelManager, onRtbAdCountDownFinish")
        loaderListener?.onRtbAdCountDownFinish(adInfo)
    }

    override fun onRtbAdLoadFail(code: Int, errorMsg: String, adInfo: AdvertisementInfo) {

        // 兜底广告加载失败
        if (adInfo.defaultAdv == 1) {

            // defaultAdv 1 marks the cover ad; its failure never counts toward the bidding level.
            adLog("RtbLevelManager, 兜底广告预加载失败, code: $code, msg: $errorMsg, adInfo: ${adInfo.adInfo()}")

            // The cached ad for this slot is removed.
            AdUtils.removeCacheAd(param.adSlot)

            loaderListener?.onRtbAdLoadFail(code, errorMsg, adInfo)
        } else {

            adLog("RtbLevelManager, RTB竞价加载失败, code: $code, msg: $errorMsg, adInfo: ${adInfo.adInfo()}")

            // 超时后仅回调，不再参与比价
            if (levelTimeout || totalTimeout) {
                // After a timeout the failure is only forwarded, and adIndex stays as it is.
                adLog("RtbLevelManager, RTB竞价加载失败,触发超时机制. levelTimeout:$levelTimeout, totalTimeout:$totalTimeout")
                loaderListener?.onRtbAdLoadFail(code, errorMsg, adInfo)
                return
            }

            // The failure is forwarded before the level bookkeeping, which may then settle the
            // level.
            loaderListener?.onRtbAdLoadFail(code, errorMsg, adInfo)

            // 同层级判定
            onSdkRtbFinish(adInfo, false)
        }
    }

    override fun onRtbAdLoadStart(adInfo: AdvertisementInfo) {
        adLog("RtbLevelManager, RTB竞价层加载开始, adInfo: ${adInfo.adInfo()}")
        loaderListener?.onRtbAdLoadStart(adInfo)
    }

    override fun onRtbAdLoadSuccess(view: View?, adInfo: AdvertisementInfo) {

        // 兜底广告预加载不进行广告价格的比较
        if (adInfo.defaultAdv == 1) {

            // A cover ad's success is forwarded without any price comparison.
            adLog("RtbLevelManager, 兜底广告预加载成功, adInfo: ${adInfo.adInfo()}")

            loaderListener?.onRtbAdLoadSuccess(view, adInfo)
        } else {

            adLog("RtbLevelManager, RTB竞价加载成功, adInfo: ${adInfo.adInfo()}")

            // 超时后加载成功的广告按超时失败回调，不再参与比价
            if (levelTimeout || totalTimeout) {
                adLog("RtbLevelManager, RTB竞价成功但触发超时机制, levelTimeout:$levelTimeout, totalTimeout:$totalTimeout")
                // A late success is reported as a timeout failure, so the caller sees it as lost.
                loaderListener?.onRtbAdLoadFail(OblatixAdErrorCode.AD_RTB_LOAD_TIME_OUT, OblatixAdErrorCode.AD_RTB_LOAD_TIME_OUT_DESC, adInfo)
                return
            }

            // Forwarded first, then compared; onSdkRtbFinish may show the winner in the same call.
            loaderListener?.onRtbAdLoadSuccess(view, adInfo)

            // 同层级判定
            onSdkRtbFinish(adInfo, true)
        }
    }

    override fun onRtbAdSkip(adInfo: AdvertisementInfo) {
        adLog("RtbLevelManager, onRtbAdSkip")
        loaderListener?.onRtbAdSkip(adInfo)
    }

    override fun onRtbLoadDetectExposed(view: View?, adInfo: AdvertisementInfo) {
        adLog("RtbLevelManager, RTB竞价层曝光检测回调, adInfo: ${adInfo.adInfo()}")
        // Marks that the winning ad was exposed; showMaxRtbAd resets this to 0 on each win.
        OblatixAdVariable.AD_BIDDING_WIN_EXPOSED.set(1)
        loaderListener?.onRtbLoadDetectExposed(view, adInfo)
    }

    override fun onSplashAdClose(butNeedToJump: Boolean) {
        loaderListener?.onSplashAdClose(butNeedToJump)
    }

    /**
     * 标记全局超时
     */
    fun onTotalTimeout() {
        // This only sets the flag; it does not cancel the level timer or any loaders. It makes
        // later load results forward as failures and changes hasCoverAd.
        totalTimeout = true
    }

    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        // A loss is logged only when the current max loader is a bidding loader and the loss
        // reason is 1, the code used by onBiddingAdLoss.
        if (maxAdLoader is RTBBiddingAdListener && adInfo.biddingLossReason == 1) {
            logTracker?.adBiddingFailed(adInfo)
        }
    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        logTracker?.adBiddingSuccess(adInfo)
    }

    /**
     * 预加载兜底广告展示
     */
    fun showCoverAd(activity: Activity?) {
        // A local copy lets the smart cast to PreLoadAdLoader hold.
        val preloader = coverLoader
        if (defaultAdInfo != null && preloader is PreLoadAdLoader) {

            // 停止层级超时计时
            onRtbLevelTimeout()

            // Fail is reported to preLoadStateListener, success shows the cover ad at once, and
            // any other state waits for the preload to finish.
            when (preloader.preLoadState) {
                PreLoadState.LOAD_FAIL -> {
                    adLog("RtbLevelManager, 兜底广告预加载失败：${preloader.preLoadCode} ${preloader.preLoadMsg}")
                    preLoadStateListener?.onPreLoadFail(
                        preloader.preLoadCode,
                        "预加载失败: ${preloader.preLoadMsg}"
                    )
                }
                PreLoadState.LOAD_SUCCESS -> {
                    adLog("RtbLevelManager, 兜底广告预加载已成功")
                    showRtbAd(activity, preloader, defaultAdInfo)
                }
                else -> {
                    adLog("RtbLevelManager, 兜底广告预加载未完成")
                    // The show happens later, when the preload succeeds, using the Activity
                    // captured here.
                    preloader.setPreInitListener(object : PreLoadStateListener {
                        override fun onPreLoadFail(code: Int, errorMsg: String) {
                            adLog("RtbLevelManager, onPreLoadFail：$code $errorMsg")
                            preLoadStateListener?.onPreLoadFail(code, errorMsg)
                        }

                        override fun onPreLoadSuccess(view: View?) {
                            adLog("RtbLevelManager, onPreLoadSuccess")
                            preLoadStateListener?.onPreLoadSuccess(view)
                            showRtbAd(activity, preloader, defaultAdInfo)
                        }
                    })
                }
            }
        } else {
            adLog("RtbLevelManager, 兜底广告为空")
        }
    }

    /**
     * 展示RTB最高价广告
     */
    fun showMaxRtbAd(activity: Activity?) {
        // Local copies keep the null checks valid through the calls below.
        val info = maxAdInfo
        val loader = maxAdLoader
        if (info != null && loader != null) {
            // 竞价融合SDK竞胜回调
            if (loader is RTBBiddingAdListener) {
                // 无失利广告价格时，以最高价减0.01作为竞胜价
                val biddingPrice = if ((lossAdInfo?.salePrice ?: 0.0) > 0.0) {
                    lossAdInfo?.salePrice ?: 0.0
                } else {
                    info.salePrice - 0.01
                }
                // Example: winner 8.0 with loser 6.5 → win price 6.5; with no loser → 7.99.
                loader.onBiddingAdWin(biddingPrice, lossAdInfo)

                // 记录当前最高价广告信息
                OblatixAdVariable.AD_BIDDING_WIN_SOURCE.set(info.adType)
                // The eCPM is truncated to an Int, so 8.9 is stored as 8.
                OblatixAdVariable.AD_BIDDING_WIN_ECPM.set(info.salePrice.toInt())
                OblatixAdVariable.AD_BIDDING_WIN_TIME.set(System.currentTimeMillis())
                OblatixAdVariable.AD_BIDDING_WIN_EXPOSED.set(0)
            }
            // 停止层级超时计时
            onRtbLevelTimeout()
            // Passes the fields, not the local copies; they hold the same values at this point.
            showRtbAd(activity, maxAdLoader, maxAdInfo)
        } else {
            adLog("RtbLevelManager, RTB比价展示最高价为空")
        }
    }

    /**
     * 开始当前层级竞价
     */
    fun startRtb(
        type: OblatixAdType?,
        levelIndex: Int,
        adList: List<AdvertisementInfo>?,
        biddingMode: Int
    ) {
        // These are set even when adList is null, but the rest of the level then does not start.
        rtbType = type
        rtbIndex = levelIndex

        // A null list means no reset, no timer and no loads.
        adList?.let {
            val list = mutableListOf<AdvertisementInfo>()
            it.forEach { info ->
                // 排除与当前最高价广告同类型的广告
                if (maxAdInfo == null || info.adType != maxAdInfo!!.adType) {
                    list.add(info)
                }
            }

            // The filter runs first; clearRtbLevel keeps the max loader and does not touch
            // maxAdInfo.
            clearRtbLevel()

            // 重置状态
            adIndex = 0
            // Resetting loadOut lets the new level's timer and answers settle this level.
            loadOut = false
            adInfoLoadedList.clear()

            // advertisementInfos.size becomes the number of answers that settles this level.
            advertisementInfos.clear()
            advertisementInfos.addAll(list)

            list.forEachIndexed { index, info ->
                adLog("RtbLevelManager, RTB竞价开始，当前第${rtbIndex}层，第${index}个参与竞价的广告信息:${info.adInfo()}")
            }

            // biddingMode为2时不监听层级超时
            if (biddingMode != 2) {
                // With biddingMode 2 the level settles only when every ad has answered.
                monitorLevelTimeout()
            }
            // Loading starts after the timer, so the timeout covers the whole load.
            statLoad()
        }
    }

    /**
     * 通知竞价失败
     */
    private fun onBiddingAdLoss(loader: OblatixAdLoader?, price: Double, info: AdvertisementInfo?) {
        // Only bidding loaders hear about a loss; other loaders are just cleared or kept as they
        // are.
        if (loader is RTBBiddingAdListener) {
            loader.onBiddingAdLoss(1, price, info)
        }
    }
}
