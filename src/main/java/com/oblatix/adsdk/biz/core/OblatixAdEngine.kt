/*
 * Runs one ad request from start to display for splash, banner, native, new-native and reward
 * slots. A public load method stores the type, container, param and loadOnly flag, and then loadAd
 * registers lifecycle hooks, builds an RtbLevelManager and a CommonAdRequest, and asks for ads
 * with bidding tokens when the config has them. The request callbacks give either a flat list,
 * which startLoad and onAdLoadFail walk through adIndex, or an RTB level map, which dispatchAdRTB
 * runs level by level; a level whose bidding type is 2 is handed to the RtbLevelManager to load in
 * parallel. The shared flags loadOut, totalTimeout, isAdExpose, isAdClose and isAdStop let the
 * global timeout timer agree with the load, exposure and close callbacks. An engine loaded with
 * loadOnly keeps the ad until showAd is called, and release tears down the request, loader,
 * detector and reward manager.
 */
package com.oblatix.adsdk.biz.core

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.oblatix.adsdk.R
import com.oblatix.adsdk.app.OblatixAdSdk
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.NativeAdType
import com.oblatix.adsdk.biz.detector.AdDetectorListener
import com.oblatix.adsdk.biz.detector.AdViewDetector
import com.oblatix.adsdk.biz.detector.OblatixAdDetector
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.api.BannerApiAdLoader
import com.oblatix.adsdk.biz.loader.api.CommonApiAdLoader
import com.oblatix.adsdk.biz.loader.api.NativeApiAdLoader
import com.oblatix.adsdk.biz.loader.api.SplashApiAdLoader
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.biz.loader.sdk.banner.BannerCsjAdLoader
import com.oblatix.adsdk.biz.loader.sdk.banner.BannerGdtAdLoader
import com.oblatix.adsdk.biz.loader.sdk.banner.BannerGoogleAdLoader
import com.oblatix.adsdk.biz.loader.sdk.banner.BannerUbixAdLoader
import com.oblatix.adsdk.biz.loader.sdk.splash.SplashBaiduAdLoader
import com.oblatix.adsdk.biz.loader.sdk.splash.SplashCsjAdLoader
import com.oblatix.adsdk.biz.loader.sdk.splash.SplashGdtAdLoader
import com.oblatix.adsdk.biz.loader.sdk.splash.SplashGoogleAdLoader
import com.oblatix.adsdk.biz.loader.sdk.splash.SplashJdAdLoader
import com.oblatix.adsdk.biz.loader.sdk.splash.SplashUbixAdLoader
import com.oblatix.adsdk.biz.logger.CommonAdLogger
import com.oblatix.adsdk.biz.logger.OblatixAdLogger
import com.oblatix.adsdk.biz.manager.OblatixAdConfigManager
import com.oblatix.adsdk.biz.manager.PreLoadStateListener
import com.oblatix.adsdk.biz.manager.SdkBiddingManager
import com.oblatix.adsdk.biz.manager.SdkClientManager
import com.oblatix.adsdk.biz.param.BannerSize
import com.oblatix.adsdk.biz.param.OblatixAdParam
import com.oblatix.adsdk.biz.request.AdRequestListener
import com.oblatix.adsdk.biz.request.CommonAdRequest
import com.oblatix.adsdk.biz.request.OblatixAdRequest
import com.oblatix.adsdk.callback.AdSdkCallBack
import com.oblatix.adsdk.constant.OblatixAdConstants
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.constant.OblatixAdType
import com.oblatix.adsdk.data.cache.OblatixAdVariable
import com.oblatix.adsdk.data.model.AdDayActionInfo
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.data.model.LocalInfo
import com.oblatix.adsdk.data.model.RtbInfo
import com.oblatix.adsdk.dialog.RewardWaitDialog
import com.oblatix.adsdk.dialog.WaitDialog
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.ext.isNeedSplashAd
import com.oblatix.adsdk.lifecycle.AdLifeCycleManager
import com.oblatix.adsdk.res.AdResourceLoadListener
import com.oblatix.adsdk.res.AdVideoDownloadListener
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.rtb.RtbLevel
import com.oblatix.adsdk.rtb.RtbLevelManager
import com.oblatix.adsdk.rtb.banner.RtbBannerApiAdLoader
import com.oblatix.adsdk.rtb.banner.RtbBannerCsjAdLoader
import com.oblatix.adsdk.rtb.banner.RtbBannerGdtAdLoader
import com.oblatix.adsdk.rtb.banner.RtbBannerGoogleAdLoader
import com.oblatix.adsdk.rtb.banner.RtbBannerUbixAdLoader
import com.oblatix.adsdk.rtb.splash.RtbSplashApiAdLoader
import com.oblatix.adsdk.rtb.splash.RtbSplashBaiduAdLoader
import com.oblatix.adsdk.rtb.splash.RtbSplashCsjAdLoader
import com.oblatix.adsdk.rtb.splash.RtbSplashGdtAdLoader
import com.oblatix.adsdk.rtb.splash.RtbSplashGoogleAdLoader
import com.oblatix.adsdk.rtb.splash.RtbSplashJdAdLoader
import com.oblatix.adsdk.rtb.splash.RtbSplashUbixAdLoader
import com.oblatix.adsdk.util.AdUtils
import com.oblatix.ezvizlog.JsonUtils
import io.reactivex.Observable
import org.json.JSONArray
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 描述：广告引擎
 */
class OblatixAdEngine(private val activity: Context) : BaseTaskManager(), OblatixAdManager,
    AdRequestListener, AdLoaderListener, AdDetectorListener, PreLoadStateListener,
    AdResourceLoadListener, AdVideoDownloadListener {

    /**
     * Takes an Activity and stores it as the plain Context. currentActivity later gets it back
     * with an is-Activity check when the container's context is not an Activity.
     */
    constructor(activity: Activity) : this(activity as Context)

    companion object {
        const val TAG = "OblatixAdEngine"

        /**
         * Runs engine.requestAd for AdEngineTask (Java): the tokens, the time budget, the size and
         * whether a cached ad may be used.
         */
        @JvmStatic
        fun requestAdWithLocalTokens(localTokens: JSONArray?, engine: OblatixAdEngine, adTimeout: Long,
                                     width: Int, height: Int, cacheEnable: Boolean) {
            // Forwards the arguments unchanged. The inner call goes through request?, so nothing
            // is sent if loadAd has not yet built the CommonAdRequest for this engine.
            engine.requestAd(localTokens, adTimeout, width, height, cacheEnable)
        }
    }

    /**
     * 广告容器
     */
    private var container: ViewGroup? = null

    /**
     * 广告宽
     */
    private var adViewWidth = 0

    /**
     * 广告高
     */
    private var adViewHeight = 0

    /**
     * 参数
     */
    private var param: OblatixAdParam = OblatixAdParam.Builder().build()

    /**
     * 广告类型
     */
    private var type: OblatixAdType? = null

    /**
     * 主线程信息
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 广告请求
     */
    private var request: OblatixAdRequest? = null

    /**
     * 广告加载
     */
    private var loader: OblatixAdLoader? = null

    /**
     * 广告监测
     */
    private var detector: OblatixAdDetector? = null

    /**
     * 是否广告准备好
     */
    private var isAdLoaded = false

    /**
     * 是否广告关闭
     */
    internal var isAdClose = false

    /**
     * 是否广告暂停
     */
    internal var isAdStop = false

    /**
     * 是否广告曝光
     */
    internal var isAdExpose = false

    /**
     * 广告列表
     */
    private var advertisementInfoList: List<AdvertisementInfo>? = null

    /**
     * API banner广告列表
     */
    private var bannerApiAdInfoList: List<AdvertisementInfo>? = null

    /**
     * adInfo
     */
    internal var advertisementInfo: AdvertisementInfo? = null

    /**
     * 广告下标
     */
    private var adIndex = 0

    /**
     * 是否广告全局超时
     */
    private var totalTimeout = false

    /**
     * 是否已经请求广告，防止重复请求
     */
    private var loadFlag = false

    /**
     * 是否广告逻辑完成,加载完成/失败/超时
     */
    private var loadOut = false

    /**
     * 竞价类型
     */
    private var biddingType = 0

    /**
     * 是否只加载广告，不展示
     */
    private var loadOnly = false

    /**
     * 加载动画
     */
    private var loadingView: WaitDialog? = null

    /**
     * 「奖励广告」广告管理者
     */
    private var rewardAdManager: OblatixRewardAdManager? = null

    /**
     * RTB竞价广告
     */
    private var rtbAdsMap: Map<Int, RtbLevel>? = null

    /**
     * RTB竞价广告层级Size
     */
    private var rtbLevelSize = 0

    /**
     * 日志控制器
     */
    private var logTrackerField: OblatixAdLogger? = null

    /**
     * RTB广告层级bean
     */
    private var rtbLevelManager: RtbLevelManager? = null

    /**
     * 当前RTB竞价层级
     */
    private var curRtbIndex = 0

    /**
     * RTB加载灰度，2：第一层串行，第二层并行
     */
    private var grayTypeFlag = 0

    /**
     * Keys of the rtbAdsMap levels that hold at least one ad, collected by onRtbInfoRequestSuccess
     * and sorted ascending in plain RTB mode. dispatchAdRTB treats curRtbIndex as a position in
     * this list, so index 0 is the lowest key.
     */
    private val rtbLevelList: MutableList<Int> = arrayListOf()
    /**
     * Used only in mixed mode (grayTypeFlag 2): ads without parallelFlag. They are loaded one
     * after another as an ordinary waterfall when curRtbIndex is 0.
     */
    private val serialAdsList: MutableList<AdvertisementInfo> = arrayListOf()
    /**
     * Used only in mixed mode: ads with parallelFlag. They are passed together to
     * rtbLevelManager.startRtb as a single parallel level after the serial level.
     */
    private val parallelAdsList: MutableList<AdvertisementInfo> = arrayListOf()

    /**
     * 日志控制器
     */
    val logTracker: OblatixAdLogger?
        get() {
            // Lazily creates the logger on first read, so the getter never returns null. The raw
            // logTrackerField is passed directly to AdUtils.handleAdClickDirect and
            // SdkBiddingManager.destroySplashAd, and it is still null if nothing has read
            // logTracker before those calls.
            if (logTrackerField == null) {
                logTrackerField = CommonAdLogger()
            }

            return logTrackerField
        }

    /**
     * 获取bid
     */
    val bid: String
        get() = AdUtils.getBid(logTracker)

    /**
     * 竞价价格
     */
    fun getECPM(): Double = advertisementInfo?.thirdMediaBidPrice ?: 0.0

    /**
     * 广告资源是否准备好
     */
    fun isAdReady(): Boolean = isAdLoaded

    /**
     * 销毁proxy
     */
    fun destory(){
        // Goes through closeAd, so after the first close a repeat call only clears the container
        // reference. The container is dropped after closeAdView has used it to find the current
        // Activity.
        adLog("$TAG, destory")
        closeAd()
        this.container = null
    }

    /**
     * 关闭广告
     */
    override fun closeAd() {
        // isAdClose makes closing happen once. onAdClose, onHostDestroy, destory and the splash
        // re-check in monitorTotalTimeout all end here.
        if (isAdClose){
            return
        }

        isAdClose = true
        // closeAdView picks the RTB manager or the loader, stops the reward countdown, hides the
        // dialog and calls release, on the UI thread.
        closeAdView()
    }

    /**
     * 资源视频下载失败
     */
    override fun downloadFailed(advertisementInfo: AdvertisementInfo?, msg: String) {
        // The three video download callbacks only pass events to the logger. They do not change
        // any load or display state.
        logTracker?.downloadVideoFailed(advertisementInfo, msg)
    }

    /**
     * 资源视频下载开始
     */
    override fun downloadStart(advertisementInfo: AdvertisementInfo?) {
        logTracker?.downloadVideoStart(advertisementInfo)
    }

    /**
     * 资源视频下载成功
     */
    override fun downloadSuccess(advertisementInfo: AdvertisementInfo?) {
        logTracker?.downloadVideoSuccess(advertisementInfo)
    }

    /**
     * 加载Banner广告，不展示
     */
    fun loadBannerAd(param: OblatixAdParam) {
        // With no container and loadOnly true, every loader factory below picks its Rtb* variant.
        // The ad is attached later by showAd.
        loadBannerAd(null, param, true)
    }

    /**
     * 加载Banner广告并展示
     */
    fun loadBannerAd(container: ViewGroup, param: OblatixAdParam) {
        loadBannerAd(container, param, false)
    }

    /**
     * 加载原生广告
     */
    fun loadNativeAd(container: ViewGroup, param: OblatixAdParam) {
        // Native loads do not touch loadOnly. They keep whatever value the engine already has,
        // which is false for a new engine, so a container is needed here.
        this.type = OblatixAdType.AD_TYPE_NATIVE
        this.container = container
        this.param = param
        // LocalInfo is a shared singleton, so the area of the engine that loaded last is the one
        // kept.
        LocalInfo.getInstance().areaID = param.areaId
        logTracker?.setAdSlot(param.adSlot)
        loadAd()
    }

    /**
     * 加载新原生广告
     */
    fun loadNewNativeAd(param: OblatixAdParam) {
        // New-native needs no container. The NativeApiAdLoader built in processNewNative reports
        // through param.nativeAdLoadCallback instead.
        this.type = OblatixAdType.AD_TYPE_NEW_NATIVE
        this.param = param
        LocalInfo.getInstance().areaID = param.areaId
        logTracker?.setAdSlot(param.adSlot)
        loadAd()
    }

    /**
     * 加载奖励广告，不展示
     */
    fun loadRewardAd(param: OblatixAdParam) {
        loadRewardAd(param, true)
    }

    /**
     * 加载奖励广告
     */
    fun loadRewardAd(param: OblatixAdParam, loadOnly: Boolean) {
        this.type = OblatixAdType.AD_TYPE_REWARD
        this.loadOnly = loadOnly
        this.param = param
        LocalInfo.getInstance().areaID = param.areaId
        logTracker?.setAdSlot(param.adSlot)
        // A reward that is shown at once needs an Activity from the container or the constructor.
        // Without one it fails with code 5 before loadAd runs, so loadFlag stays unset.
        if (!loadOnly && currentActivity == null) {
            onAdFail(5, "context is not Activity")
            return
        }
        loadAd()
    }

    /**
     * 加载开屏广告，不展示
     */
    fun loadSplashAd(param: OblatixAdParam) {
        loadSplashAd(null, param,true)
    }

    /**
     * 加载开屏广告并展示
     */
    fun loadSplashAd(container: ViewGroup, param: OblatixAdParam) {
        loadSplashAd(container, param, false)
    }

    /**
     * 用户点击监测
     * @param downXY 用户点击按下时的坐标
     * @param upXY 用户点击离开时的坐标
     * @param width 广告视图的宽
     * @param height 广告视图的高
     */
    override fun onAdClickDetect(downXY: IntArray, upXY: IntArray, width: Int, height: Int, actionType: Int) {
        // SDK ads only get a sub-click log entry. The countdown stop, the host callback and the
        // direct click handling below run only for API ads, or when no ad is set.
        adLog("$TAG, onAdClickDetect, loadOut: $loadOut, info: ${advertisementInfo?.adInfo()}")
        if(advertisementInfo!=null&&advertisementInfo!!.isSdkAd){
            logTracker?.sdkAdSubClick(advertisementInfo,downXY,upXY,width,height)
        }else{
            SdkBiddingManager.setBaiduWinAdClick(advertisementInfo)
            loader?.stopCountDown()
            logTracker?.adClick(advertisementInfo, downXY, upXY, width, height, actionType)
            param.adSdkCallBack?.onAdClick()
            advertisementInfo?.let {
                // handleAdClickDirect returns whether a deeplink opened, and the host gets that
                // result. For a splash, a false result also asks the host to close the splash
                // through onSplashAdClose.
                val isDeeplink = AdUtils.handleAdClickDirect(logTrackerField, it, type == OblatixAdType.AD_TYPE_SPLASH)
                param.adSdkCallBack?.onDeeplinkCallback(isDeeplink)
                //未拉起deeplink时关闭开屏
                if (!isDeeplink && type == OblatixAdType.AD_TYPE_SPLASH) {
                    param.adSdkCallBack?.onSplashAdClose()
                }
            }
        }
    }

    /**
     * 原生广告关闭
     */
    override fun onAdClose(view: View?) {
        // isAdStop is set first in every case, which blocks the splash not-exposed re-check. If
        // the host callback returns true it takes over the close; if it returns false, or there is
        // no callback, the close is logged and closeAd runs.
        isAdStop = true
        val flag = param.adSdkCallBack?.onAdClose(view) ?: false
        if(!flag){
            logTracker?.adClose(advertisementInfo)
            closeAd()
        }
    }

    /**
     * 广告倒计时结束
     */
    override fun onAdCountDownFinish() {
        adLog("$TAG, onAdCountDownFinish start")
        onAdCountDownFinish(advertisementInfo)
    }

    /**
     * 广告曝光监测
     */
    override fun onAdExposeDetect() {
        adLog("$TAG, onAdExposeDetect, loadOut: $loadOut, info: ${advertisementInfo?.adInfo()}")
        // Exposure counts as the end of loading. With loadOut set, the global timeout timer takes
        // its splash re-check branch instead of the timeout branch.
        loadOut = true
        if(advertisementInfo!=null&&advertisementInfo!!.isSdkAd){
            logTracker?.sdkAdSubExposed(advertisementInfo)
        }else{
            isAdExpose = true
            SdkBiddingManager.setBaiduWinAdExpose(advertisementInfo)
            // The size is measured from the detector's view before logging, so the exposure record
            // carries real dimensions when the view has been laid out.
            setAdViewSize(detector?.adView, advertisementInfo)
            logTracker?.adExposed(advertisementInfo, adViewWidth, adViewHeight)
            param.adSdkCallBack?.onAdExposed()
            reportAdExposeLog()
        }
    }

    /**
     * 开屏广告曝光
     */
    private fun reportAdExposeLog() {
        // Only splash exposures are recorded. The per-slot timestamp and daily AdDayActionInfo are
        // read back from OblatixAdVariable, and a record that is missing or not from today is
        // replaced, so counts from an earlier day are not carried forward.
        if (type == OblatixAdType.AD_TYPE_SPLASH) {
            OblatixAdVariable.AD_EXPOSE_TIME.set(param.adSlot, System.currentTimeMillis())

            // 累加开屏广告展示次数
            var adDayActionInfo = OblatixAdVariable.AD_ACTION_INFO.get(param.adSlot)
            if (adDayActionInfo == null || !adDayActionInfo.isToday()) {
                // 为空或非当天，需要重新创建对象
                adDayActionInfo = AdDayActionInfo()
            }

            adDayActionInfo.exposeCount = adDayActionInfo.exposeCount + 1
            OblatixAdVariable.AD_ACTION_INFO.set(param.adSlot, adDayActionInfo)
        }
    }

    /**
     * 切换banner广告时更新当前广告
     */
    override fun onAdItemChecked(curIndex: Int) {
        // The host callback runs for every index. For a banner, getBannerAdInfoList returns the
        // carousel list, which is null unless createBannerApiAdInfoList split the ads, so every
        // index is then ignored. An index past the list end is also ignored.
        param.adSdkCallBack?.onAdItemChecked(curIndex)
        val infoList = getBannerAdInfoList()
        if (curIndex < (infoList?.size ?: 0)) {
            advertisementInfo = infoList?.get(curIndex)
            detector?.setPosition(curIndex)
        }
    }

    /***********************************
     * 广告加载
     **********************************/
    /**
     * 广告开始加载
     */
    override fun onAdLoadStart() {
        // Per-ad load logging is skipped for a multi-ad API banner carousel (see isBannerPager).
        // The SDK or API variant of the log is chosen by the current ad's isSdkAd.
        val flag = isBannerPager()
        if (!flag) {
            if(advertisementInfo!=null&&advertisementInfo!!.isSdkAd){
                logTracker?.sdkAdLoadStart(advertisementInfo)
            }else{
                logTracker?.apiAdLoadStart(advertisementInfo)
            }
        }
    }

    /**
     * 广告加载失败
     */
    override fun onAdLoadFail(code: Int, message: String) {
        //超时之后不执行后续
        adLog("$TAG, onAdLoadFail, totalTimeout:$totalTimeout errorCode:$code errorMsg:$message")
        // Once the global timer has fired, it has already shown the best ad or reported the
        // failure. Late failures are therefore dropped without logging.
        if (totalTimeout) {
            return
        }

        val flag = isBannerPager()
        if (!flag) {
            if(advertisementInfo!=null&&advertisementInfo!!.isSdkAd){
                logTracker?.sdkAdLoadFail(advertisementInfo, code, message)
            }else{
                logTracker?.apiAdLoadFail(advertisementInfo, code, message)
            }
        }

        // After release (valid false), or for reward ads, a failure here ends the request at once.
        // Reward waterfalls are stepped by OblatixRewardAdManager, not by adIndex.
        if (!valid || type == OblatixAdType.AD_TYPE_REWARD) {
            // 回调外层
            onAdFail(code, message)
            return
        }

        // Fallback order: next ad in the same list, then the next RTB level, then the cover ad,
        // then failure. For example, with three ads and adIndex 2 failing, adIndex becomes 3,
        // which is not below 3, so the level step is tried.
        adIndex++
        val size = advertisementInfoList?.size ?: 0
        if (adIndex < size) { // 展示同层级下一个广告
            adLog("$TAG, onAdLoadFail, startLoad adIndex:$adIndex/$size")
            advertisementInfo = advertisementInfoList?.get(adIndex)
            startLoad()
        } else if (rtbLevelSize > 0) { // 如果有竞价下一轮
            onRtbNextLevel()
        } else {
            val hasCoverFlag = rtbLevelManager?.hasCoverAd() ?: false
            if (hasCoverFlag) { // 展示兜底广告
                adLog("$TAG, onAdLoadFail 展示兜底广告")
                loadOut = true

                // The cover ad is the default ad, marked defaultAdv 1, that onAdRequestSuccess or
                // onRtbInfoRequestSuccess gave to rtbLevelManager.loadCoverAd.
                rtbLevelManager?.showCoverAd(currentActivity)
                return
            }
            onAdFail(code, message)
        }
    }

    /**
     * 广告加载完成，通过对应控制器的 loadAd 方法拉起
     */
    override fun onAdLoadSuccess(view: View?) {
        // Success after the global timeout is ignored, because the timer has already shown another
        // ad or reported failure.
        adLog("$TAG, onAdLoadSuccess, totalTimeout:$totalTimeout loadOut:$loadOut")
        if (totalTimeout) {
            return
        }
        loadOut = true
        if(!loadOnly){
            // For loadOnly engines, showTime and the adShow log are written later by showAd
            // instead.
            advertisementInfo?.showTime = System.currentTimeMillis()
        }
        val flag = isBannerPager()
        if (!flag) {
            if(advertisementInfo!=null&&advertisementInfo!!.isSdkAd){
                logTracker?.sdkAdLoadSuccess(advertisementInfo)
            }else{
                logTracker?.apiAdLoadSuccess(advertisementInfo)
            }
            if(!loadOnly){
                logTracker?.adShow(advertisementInfo)
            }
        }

        isAdLoaded = true
        param.adSdkCallBack?.onAdLoaded()

        if (!loadOnly) {
            // Exposure detection starts only when the ad is shown now. It is posted to the view's
            // queue, so it runs on the UI thread after work already queued there.
            view?.post {
                // 曝光检测
                startDetect(view)
            }
        }
    }

    /**
     * 广告资源加载完成
     */
    override fun onResourceLoadSuccess(width: Int, height: Int, info: AdvertisementInfo?) {
        // The resource callbacks only log, choosing the SDK or API variant from the given info.
        // Load state is changed only by onAdLoadSuccess and onAdLoadFail.
        adLog("$TAG, onResourceLoadSuccess width:$width height:$height")
        if(info!=null&&info.isSdkAd){
            logTracker?.sdkAdLoadSuccess(info)
        }else{
            logTracker?.apiAdLoadSuccess(info)
        }
    }

    /**
     * 广告资源加载开始
     */
    override fun onResourceLoadStart(info: AdvertisementInfo?) {
        adLog("$TAG, onResourceLoadStart")
        if(info!=null&&info.isSdkAd){
            logTracker?.sdkAdLoadStart(info)
        }else{
            logTracker?.apiAdLoadStart(info)
        }
    }

    /**
     * 广告资源加载失败
     */
    override fun onResourceLoadFail(code: Int, message: String, info: AdvertisementInfo?) {
        adLog("$TAG, onResourceLoadFail errorCode:$code errorMsg:$message")
        if(info!=null&&info.isSdkAd){
            logTracker?.sdkAdLoadFail(info, code, message)
        }else{
            logTracker?.apiAdLoadFail(info, code, message)
        }
    }

    /**
     * 广告预加载成功
     */
    override fun onPreLoadSuccess(view: View?) {
        // Preload success is only logged. A preload failure ends the whole request through
        // onAdFail.
        adLog("$TAG, onPreLoadSuccess")
    }

    /**
     * 广告预加载失败
     */
    override fun onPreLoadFail(code: Int, message: String) {
        adLog("$TAG, onPreLoadFail")
        onAdFail(code, message)
    }

    /**
     * 广告播放完成
     */
    override fun onAdSdkPlayComplete() {
        adLog("$TAG, onAdSdkPlayComplete")
        logTracker?.adPlayComplete(advertisementInfo)
    }

    /**
     * 广告播放开始
     */
    override fun onAdSdkPlayStart() {
        adLog("$TAG, onAdSdkPlayStart")
    }

    /**
     * 开屏广告跳过
     */
    override fun onAdSkip() {
        adLog("$TAG, onAdSkip")
        onAdSkip(advertisementInfo)
    }

    /**
     * 开屏广告跳过
     */
    private fun onAdSkip(info: AdvertisementInfo?) {
        // Shared by API skips and RTB skips. It stops the countdown, logs the skip against the
        // given ad, tells the host, and records the splash skip counter.
        loader?.stopCountDown()
        logTracker?.adSkip(info)
        param.adSdkCallBack?.onAdSkip()
        reportAdSkipLog()
    }

    /**
     * 开屏广告倒计时结束
     */
    private fun onAdCountDownFinish(info: AdvertisementInfo?) {
        loader?.stopCountDown()
        logTracker?.adCountDownFinish(info)
        param.adSdkCallBack?.onAdCountDownFinish()
    }

    /**
     * 广告无数据
     */
    private fun onAdEmpty() {
        // Same clean-up as onAdFail, but it reports "no ad" rather than an error. Neither method
        // calls release, which is left to closeAd or dispatchAdRTB.
        adLog("$TAG, onAdEmpty loadOut:$loadOut")
        loadOut = true
        isAdStop = true
        param.adSdkCallBack?.onAdEmpty()
        param.nativeAdLoadCallback?.onNoAdData()
        rewardAdManager?.stopCountDown()
        dismissLoading()
    }

    /**
     * 广告失败，回调外层
     */
    private fun onAdFail(code: Int, message: String) {
        // Marks loading as finished so the timeout timer does nothing more. It notifies both
        // possible host callbacks and closes the reward countdown and the loading dialog.
        adLog("$TAG, onAdFail errorCode:$code errorMsg:$message loadOut:$loadOut")
        loadOut = true
        isAdStop = true
        param.adSdkCallBack?.onAdFail(code, message)
        param.nativeAdLoadCallback?.onError(code, message)
        rewardAdManager?.stopCountDown()
        dismissLoading()
    }

    /**
     * 关闭广告视图，非主线程时切到UI线程执行
     */
    private fun closeAdView() {
        // View work must run on the main thread. Off it, the same steps are posted to the current
        // Activity's UI thread, and they do not run when neither the container nor the constructor
        // context is an Activity.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Bidding type 2 means the parallel RTB manager owns the displayed ad; otherwise the
            // single loader owns it.
            if(biddingType==2){
                rtbLevelManager?.closeAd()
            }else{
                loader?.closeAd()
            }
            rewardAdManager?.stopCountDown()
            dismissLoading()
            release()
        } else {
            val currentActivity: Activity? = currentActivity
            currentActivity?.runOnUiThread{
                if(biddingType==2){
                    rtbLevelManager?.closeAd()
                }else{
                    loader?.closeAd()
                }
                rewardAdManager?.stopCountDown()
                dismissLoading()
                release()
            }
        }
    }

    /**
     * 获取banner广告列表
     */
    private fun getBannerAdInfoList(): List<AdvertisementInfo>? {
        // Banners use the carousel list. Every other type uses the waterfall list.
        if (type == OblatixAdType.AD_TYPE_BANNER) {
            return bannerApiAdInfoList
        }

        return advertisementInfoList
    }

    /**
     * 是否Banner轮播广告
     */
    private fun isBannerPager(): Boolean {
        // For example, a banner with three API ads split into the carousel and hasVideo 0 gives
        // true. A single ad, hasVideo 1, or a missing current ad (treated as -1) gives false.
        if (type != OblatixAdType.AD_TYPE_BANNER) {
            return false
        }

        val bannerApiAdSize = bannerApiAdInfoList?.size ?: 0
        val hasVideo = advertisementInfo?.hasVideo ?: -1
        return bannerApiAdSize > 1 && hasVideo == 0
    }

    /**
     * 获取当前Activity
     */
    private val currentActivity: Activity?
        get() {
            // The container's context wins because showAd can replace the container. The
            // constructor context is the fallback.
            val content = container?.context
            if (content is Activity) {
                return content
            } else if (activity is Activity) {
                return activity
            }
            return null
        }

    /**
     * 设置广告View的尺寸
     */
    private fun setAdViewSize(adLayout: View?, advertisementInfo: AdvertisementInfo?) {
        // A width or height of 0 means the view is not measured. Splash then uses AdUtils sizes
        // from the container, with API templates 2 and 3 flagged as video; other types use the
        // container size, which may itself still be 0.
        adViewWidth = adLayout?.width ?: 0
        adViewHeight = adLayout?.height ?: 0
        if (adViewWidth == 0 || adViewHeight == 0) {
            if (type == OblatixAdType.AD_TYPE_SPLASH) { // 开屏广告
                val isApiVideo =
                    advertisementInfo != null && !advertisementInfo.isSdkAd && (advertisementInfo.adTemplateType == 2 || advertisementInfo.adTemplateType == 3)
                adViewWidth = AdUtils.getSplashWidth(container)
                adViewHeight = AdUtils.getSplashHeight(container, isApiVideo)
            } else {
                adViewWidth = container?.width ?: 0
                adViewHeight = container?.height ?: 0
            }
        }

        adLog("$TAG, setAdViewSize adViewWidth:$adViewWidth adViewHeight:$adViewHeight")
    }

    /**
     * 加载Banner广告
     */
    private fun loadBannerAd(container: ViewGroup?, param: OblatixAdParam, loadOnly: Boolean) {
        // Like the other load entry points, this only records state and calls loadAd. A second
        // load on the same engine is ignored there.
        this.type = OblatixAdType.AD_TYPE_BANNER
        this.container = container
        this.loadOnly = loadOnly
        this.param = param
        LocalInfo.getInstance().areaID = param.areaId
        logTracker?.setAdSlot(param.adSlot)
        loadAd()
    }

    /**
     * 加载开屏广告
     */
    private fun loadSplashAd(container:ViewGroup?, param: OblatixAdParam,loadOnly: Boolean) {
        this.type = OblatixAdType.AD_TYPE_SPLASH
        this.container = container
        this.loadOnly = loadOnly
        this.param = param
        LocalInfo.getInstance().areaID = param.areaId

        logTracker?.setAdSlot(param.adSlot)
        // The logger records cold starts as 1 and warm starts as 2.
        logTracker?.setColdMode(if (param.coldMode) 1 else 2)

        // 开屏广告请求太频繁的逻辑判断
        val needSplashAd = isNeedSplashAd(param.adSlot, param.coldMode, logTracker)
        if (!needSplashAd) {
            onAdFail(20, "广告请求太频繁")
            return
        }

        // 如果是冷启动，需要加载最新的Token信息
        if (param.coldMode) {
            val currentTime = System.currentTimeMillis()
            // A missing load time counts as 0, which makes the duration large and forces a reload.
            // For example, tokens loaded 2000 ms ago give 2000 > 1500, so
            // loadSplashBiddingTokens(true) runs before the request.
            val duration = currentTime - (OblatixAdVariable.AD_TOKENS_LOAD_TIME.get() as Long? ?: 0L)
            adLog("$TAG, loadSplashAd 获取tokens信息 duration:$duration")
            // 距上次加载超过1500毫秒时重新加载Token
            if (duration > 1500) {
                SdkBiddingManager.loadSplashBiddingTokens(true)
            }
        }
        loadAd()
    }

    /**
     * 加载广告
     */
    private fun loadAd() {
        // Each engine makes only one request: loadFlag is set just below and never cleared in this
        // class. After release (valid false) loads are ignored as well.
        if (loadFlag || !valid) {
            return
        }

        // The flag is set before the init and slot checks, so a failed check also uses up this
        // engine.
        loadFlag = true

        // 判断是否已经初始化，如果没有则返回失败
        if (!OblatixAdSdk.isInitSuccess()) {
            logTracker?.adNotNeeded("广告SDK未初始化")
            onAdFail(7, "广告SDK未初始化")
            return
        }

        // 判断是否有广告位ID，如果没有则返回失败
        if (param.adSlot.isEmpty()) {
            logTracker?.adNotNeeded("广告位为空")
            onAdFail(5, "广告位为空")
            return
        }

        // 注册页面生命周期监管
        val context = currentActivity
        // Registers the engine with AdLifeCycleManager, together with the container when there is
        // one. The onHost* overrides near the end receive the page's lifecycle events.
        if (context != null && container != null) {
            context.let { container?.let { it1 -> AdLifeCycleManager.registerAdManger(it, it1, this) } }
        } else if (context != null) {
            context.let { AdLifeCycleManager.registerAdManger(it, this) }
        }

        // Built for every ad type. For loadOnly engines it gets no container, so parallel RTB
        // loaders do not attach views until showAd. The engine itself fills most of its listener
        // roles.
        rtbLevelManager = RtbLevelManager(activity, if(loadOnly) null else container, param,
            this, this,this,this,
            logTracker, mainHandler,this, loadOnly)

        // 请求广告
        request = CommonAdRequest(param.adSlot, bid, this)
        when (type) {
            // Splash and the default branch allow cached ads unless param.remoteOnly is set.
            // Reward and banner always request with caching off. Native types use a fixed 5000 ms
            // budget.
            OblatixAdType.AD_TYPE_SPLASH -> requestSplashAd(getWidth(), getHeight(), !param.remoteOnly)

            OblatixAdType.AD_TYPE_REWARD -> {
                if(!loadOnly){
                    // The reward wait dialog appears only when the ad will be shown at once.
                    showLoading()
                }
                requestRewardAd(getWidth(), getHeight())
            }

            OblatixAdType.AD_TYPE_BANNER -> requestBannerAd(getWidth(), getHeight())

            else -> request?.requestAd(getWidth(), getHeight(), 5000L, !param.remoteOnly)
        }
    }

    /**
     * 获取广告宽度
     */
    private fun getWidth(): Int {
        // A positive param.width always wins. Otherwise a type default is used; for example, a
        // banner with width 0 takes AdUtils.getBannerWidth for param.bannerSize.
        return when (type) {
            OblatixAdType.AD_TYPE_SPLASH -> if (param.width > 0) param.width else AdUtils.getSplashWidth()

            OblatixAdType.AD_TYPE_BANNER -> if (param.width > 0) param.width else AdUtils.getBannerWidth(
                activity,
                param.bannerSize
            )

            else -> if (param.width > 0) param.width else LocalInfo.getInstance().getScreenWidth()
        }
    }

    /**
     * 获取广告高度
     */
    private fun getHeight(): Int {
        // Same rule as getWidth: a positive param.height, otherwise the splash, banner or screen
        // default.
        return when (type) {
            OblatixAdType.AD_TYPE_SPLASH -> if (param.height > 0) param.height else AdUtils.getSplashHeight()
            OblatixAdType.AD_TYPE_BANNER -> if (param.height > 0) param.height else AdUtils.getBannerHeight(
                activity,
                param.bannerSize
            )

            else -> if (param.height > 0) param.height else LocalInfo.getInstance().getScreenHeight()
        }
    }

    /**
     * 设置监听，防止全局超时
     */
    private fun monitorTotalTimeout(timeout: Long) {
        // Resets the timeout flag, then schedules one check after timeout ms on BaseTaskManager's
        // async subscription. It is started by requestSplashAd and by reward parallel RTB levels.
        totalTimeout = false
        adLog("$TAG, 广告全局超时为${timeout}毫秒，开始监听")
        val timeObservable: Observable<Long> = Observable.timer(timeout, TimeUnit.MILLISECONDS)
        subscribeAsync(timeObservable, {
            // Fires only if no success, failure or exposure has set loadOut yet. totalTimeout then
            // makes the later request and load callbacks return early.
            if (!loadOut) {
                // 广告全局超时
                totalTimeout = true
                rtbLevelManager?.onTotalTimeout()
                loader?.onTotalTimeout()
                adLog("$TAG, 广告全局超时触发, 竞价类型：$biddingType")
                loadOut = true

                // The highest-priced RTB ad is shown first, with reason 1 in the timeout log. If
                // there is none, the cover ad is shown with reason 2. Only when both are missing
                // does the request fail with reason 0.
                var flag = rtbLevelManager?.hasMaxAd() ?: false
                if (flag) { // 展示比价最高广告
                    // 开屏RTB竞价
                    if (type == OblatixAdType.AD_TYPE_SPLASH) {
                        logTracker?.splashAdTotalTimeout(rtbLevelManager?.getMaxAdInfo(), 1)
                    } else if(type == OblatixAdType.AD_TYPE_REWARD){ // 激励广告
                        logTracker?.rewardAdTimeout(advertisementInfo, 1)
                    }

                    adLog("$TAG, 全局超时展示比价最高广告")
                    rtbLevelManager?.showMaxRtbAd(currentActivity)
                    return@subscribeAsync
                }

                flag = rtbLevelManager?.hasCoverAd() ?: false
                if (flag) { // 展示兜底广告
                    // 开屏RTB竞价
                    if (type == OblatixAdType.AD_TYPE_SPLASH) {
                        logTracker?.splashAdTotalTimeout(rtbLevelManager?.getCoverAdInfo(), 2)
                    } else if(type == OblatixAdType.AD_TYPE_REWARD){ // 激励广告
                        logTracker?.rewardAdTimeout(advertisementInfo, 2)
                    }

                    adLog("$TAG, 全局超时展示兜底广告")
                    rtbLevelManager?.showCoverAd(currentActivity)
                    return@subscribeAsync
                }

                // For parallel bidding, rtbLevelManager supplies the ad to log. Otherwise the
                // current waterfall ad is logged.
                val info = if (biddingType == 2) rtbLevelManager?.getRtbAdInfo(advertisementInfo) else advertisementInfo
                if (type == OblatixAdType.AD_TYPE_SPLASH) { // 开屏广告
                    logTracker?.splashAdTotalTimeout(info, 0)
                } else if(type == OblatixAdType.AD_TYPE_REWARD){ // 激励广告
                    logTracker?.rewardAdTimeout(info, 0)
                }
                onAdFail(OblatixAdErrorCode.AD_TOTAL_TIMEOUT, "广告全局超时")
                release()
            }
            else if (type == OblatixAdType.AD_TYPE_SPLASH && !isAdExpose && !isAdClose && !isAdStop
                && valid
            ) { // 开屏已加载但仍未曝光，5秒后再检查一次
                val splashObservable: Observable<Long> = Observable.timer(5L, TimeUnit.SECONDS)
                subscribeAsync(splashObservable, {
                    if (!isAdExpose && !isAdClose && !isAdStop && valid) {
                        onSplashAdClose(true)
                        closeAd()
                    }
                })
            }
        })
    }

    /**
     * 广告请求
     */
    internal fun requestAd(bidTokens: JSONArray?, adTimeout: Long, width: Int, height: Int, cacheEnable: Boolean) {
        // The tokens are sent as a JSON string only when the array has entries. A null or empty
        // array, or a failing toString, sends null. Before loadAd has created the request, nothing
        // is sent.
        adLog("$TAG, requestAd 获取tokens:${bidTokens?.length()} totaltimeout:$adTimeout needCache:$cacheEnable")
        val bidTokenStr = try {
            if ((bidTokens?.length() ?: 0) > 0) bidTokens.toString() else null
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
        request?.requestAd(width, height, bidTokenStr, adTimeout, cacheEnable)
    }

    /**
     * 广告请求开始
     */
    override fun onAdRequestStart() {
        logTracker?.adRequestStart()
    }

    /**
     * 广告填充失败
     */
    override fun onAdRequestFail(code: Int, message: String, info: AdvertisementInfo?) {
        // A failed request can still carry one fallback ad. When it does, that ad becomes a
        // one-item waterfall and loading starts at index 0.
        adLog("$TAG, onAdRequestFail, totalTimeout: $totalTimeout, code: $code, msg: $message")
        // 如果已经超时，不需要上报广告请求失败和展示兜底广告
        if (totalTimeout) {
            return
        }
        logTracker?.adRequestFail(info, code, message)
        if (!valid || null == info) { // 回调外层
            onAdFail(code, message)
            return
        }
        val list: MutableList<AdvertisementInfo> = ArrayList()
        list.add(info)
        advertisementInfoList = list
        createBannerApiAdInfoList(list)
        advertisementInfo = info
        adIndex = 0
        startLoad()
    }

    /**
     * 广告未返回
     */
    override fun onAdRequestEmpty(info: AdvertisementInfo?) {
        // With no fallback ad the request ends through onAdEmpty. With one, it is loaded as a
        // one-item waterfall.
        adLog("$TAG, onAdRequestEmpty, totalTimeout: $totalTimeout")
        if (totalTimeout) {
            return
        }
        logTracker?.adRequestEmpty(info)
        if (null == info) {
            adLog("$TAG, onAdRequestEmpty, loadOut: $loadOut")
            onAdEmpty()
            return
        }
        val list: MutableList<AdvertisementInfo> = ArrayList()
        list.add(info)
        advertisementInfoList = list
        createBannerApiAdInfoList(list)
        advertisementInfo = info
        adIndex = 0
        startLoad()
    }

    /**
     * 广告填充成功，上报到服务器
     */
    override fun onAdRequestSuccess(advertisementInfoList: List<AdvertisementInfo>, info: AdvertisementInfo?) {
        // Responses that arrive after the global timeout are dropped entirely, including the cover
        // ad and the logging.
        adLog("$TAG, onAdRequestSuccess, size: ${advertisementInfoList.size} totalTimeout: $totalTimeout")
        if (totalTimeout) {
            return
        }

        // 上报广告信息给服务器
        if (advertisementInfoList.isNotEmpty()) {
            if (isBannerPager()) { // API Banner轮播
                logTracker?.adRequestSuccess(advertisementInfoList[0])
            } else {
                logTracker?.adListRequestSuccess(advertisementInfoList)
            }
        }

        // 上报并加载兜底广告
        if (null != info) {
            // The cover ad is cached per slot and marked defaultAdv 1. The onRtbAd* callbacks
            // check that mark and route it to their log-only branch, not the main load path.
            AdUtils.cacheAd(param.adSlot, info)
            info.defaultAdv = 1
            logTracker?.adRequestSuccess(info)
            rtbLevelManager?.loadCoverAd(type, info, false)
        }

        // A non-empty list starts the waterfall at its first ad. An empty list sends reward to
        // processReward, and other types to the cover ad or to onAdEmpty.
        if (advertisementInfoList.isNotEmpty()) { // 广告填充成功，开始加载
            this.advertisementInfoList = advertisementInfoList
            createBannerApiAdInfoList(advertisementInfoList)
            advertisementInfo = advertisementInfoList[0]
            adIndex = 0
            startLoad()
        } else if (type == OblatixAdType.AD_TYPE_REWARD) { // 激励广告
            processReward()
        } else { // 广告没有返回
            val flag = rtbLevelManager?.hasCoverAd() ?: false
            if (flag) { // 展示兜底广告
                adLog("$TAG, RTB展示兜底广告")
                loadOut = true

                rtbLevelManager?.showCoverAd(currentActivity)
                return
            }
            adLog("$TAG, 无兜底广告")
            onAdEmpty()
        }
    }

    /**
     * API轮播Banner创建广告数据
     */
    private fun createBannerApiAdInfoList(infoList: List<AdvertisementInfo>?) {
        // bannerApiAdInfoList is cleared first. Nothing else changes unless this is a banner with
        // two or more ads, and bannerApiAdInfoList stays null until a split happens.
        this.bannerApiAdInfoList = null
        if (type != OblatixAdType.AD_TYPE_BANNER || infoList == null || infoList.size <= 1) {
            return
        }

        // Example: [API A, SDK S, API B] gives carousel [A, B] and waterfall [A, S]. The first API
        // ad stands in for the whole carousel in the waterfall, and getApiBannerLoader later loads
        // the carousel list.
        var apiBanner = false
        val waterfallList: MutableList<AdvertisementInfo> = ArrayList()
        val carouselList: MutableList<AdvertisementInfo> = ArrayList()
        for (info in infoList) {
            if (info.isSdkAd) {
                waterfallList.add(info)
            } else {
                carouselList.add(info)
                if (!apiBanner) {
                    apiBanner = true
                    waterfallList.add(info)
                }
            }
        }

        this.bannerApiAdInfoList = carouselList
        this.advertisementInfoList = waterfallList
    }

    /**
     * 按广告类型加载广告
     */
    private fun startLoad() {
        // The previous loader is cleared and dropped first, so only one loader reports to this
        // engine. Reward goes to its manager; with no current ad, the method returns without
        // reporting.
        adLog("$TAG, startLoad, type: $type")
        // 先清除上一个loader，防止重复
        loader?.clear()
        loader = null

        if (type == OblatixAdType.AD_TYPE_REWARD) {
            processReward()
            return
        }

        val info = advertisementInfo ?: return
        when (type) {
            OblatixAdType.AD_TYPE_SPLASH -> { // 开屏
                processSplash(info)
                adLog("$TAG, ${info.adTitle} 广告加载开始")
            }

            OblatixAdType.AD_TYPE_BANNER -> processBanner(info)
            OblatixAdType.AD_TYPE_NATIVE -> processNative(info)
            OblatixAdType.AD_TYPE_NEW_NATIVE -> processNewNative(info)
            else -> {
                logTracker?.adNotNeeded("广告类型不支持")
                onAdFail(9, "广告类型不支持")
            }
        }

        // The loader is started only when the process step set one. Each failure path above leaves
        // it null after reporting.
        loader?.loadAd()
    }

    /**
     * 处理 Banner 广告
     */
    private fun processBanner(info: AdvertisementInfo) {
        // A banner shown at once needs a container. loadOnly banners may have none.
        if (!loadOnly && container == null) {
            logTracker?.adNotNeeded("广告容器为空")
            onAdFail(3, "广告容器为空")
            return
        }

        // The current ad's isSdkAd picks the factory. The factory returns null for unsupported
        // sources or when construction throws.
        loader = if (info.isSdkAd) getSdkBannerLoader(activity, info, container, param.bannerSize)
        else getApiBannerLoader(activity, info, container, param.bannerSize)
        if (loader == null) {
            logTracker?.adNotNeeded("广告类型不支持")
            onAdFail(9, "广告类型不支持")
        }
    }

    /**
     * 处理开屏广告
     */
    private fun processSplash(info: AdvertisementInfo) {
        val splashAdConfig = param.splashAdConfig
        if (!loadOnly && container == null) {
            logTracker?.adNotNeeded("广告容器为空")
            onAdFail(3, "广告容器为空")
            return
        }

        loader = if (info.isSdkAd) getSdkSplashLoader(
            activity, info, container, splashAdConfig, this, this, this
        ) else getApiSplashLoader(activity, info, container, splashAdConfig, this, this, this)
        // A splash with no loader shows the cover ad if one is ready; otherwise it fails with code
        // 9. Unlike onAdLoadFail, this does not move to the next waterfall entry.
        if (loader == null) {
            // 是否有兜底广告，如果有兜底则展示兜底
            val flag = rtbLevelManager?.hasCoverAd() ?: false
            if (flag) { // 展示兜底广告
                adLog("$TAG, 展示兜底广告")
                loadOut = true
                rtbLevelManager?.showCoverAd(currentActivity)
                return
            }

            adLog("$TAG, processSplash, load is null, loadOut: $loadOut")
            logTracker?.adNotNeeded("广告类型不支持")
            onAdFail(9, "广告类型不支持")
        }
    }

    /**
     * 处理广告为原生广告
     */
    private fun processNative(info: AdvertisementInfo) {
        // Copied to a local val so the null check holds for the calls below.
        val container = container
        if (container == null) {
            logTracker?.adNotNeeded("广告容器为空")
            onAdFail(3, "广告容器为空")
            return
        }
        // SDK native ads get no loader here. startLoad already set loader to null, so they fail
        // with code 9.
        if (!info.isSdkAd) {
            loader = getApiNativeLoader(activity, info, container)
        }
        if (loader == null) {
            logTracker?.adNotNeeded("广告类型不支持")
            onAdFail(9, "广告类型不支持")
        }
    }

    /**
     * 处理广告为新原生广告
     */
    private fun processNewNative(info: AdvertisementInfo) {
        // 仅支持信息流广告
        loader = when (param.nativeAdType) {
            NativeAdType.FEED_AD -> {
                if (info.adType == OblatixAdConstants.AD_SOURCE_CSJ) {
                    null
                } else NativeApiAdLoader(activity, info, this, param.nativeAdLoadCallback, bid, getWidth(), getHeight(), loadOnly)
            }
            else -> null
        }

        if (loader == null) {
            logTracker?.adNotNeeded("广告类型不支持")
            onAdFail(9, "广告类型不支持")
        }
    }

    /**
     * 处理 激励视频 广告
     */
    private fun processReward() {
        adLog("$TAG, processReward start")
        // A new reward manager is made on each call. Its timeout logs the reward timeout and drops
        // the current loader. onRewardLoader replaces the engine's loader and current ad, so
        // close, lifecycle and showAd reach the reward ad being used.
        rewardAdManager = OblatixRewardAdManager(activity, param, logTracker,
            this, this, loadOnly)
        rewardAdManager?.startCountDown(object : OblatixRewardAdManager.OnLoadTimeOutListener {
            override fun onTimeOut() {
                adLog("$TAG, rewardAdManager onTimeOut")
                logTracker?.rewardAdTimeout(advertisementInfo, 0)
                loader?.clear()
                loader = null
            }
        })
        rewardAdManager?.processReward(advertisementInfoList?.toMutableList(), object : OblatixRewardAdManager.OnRewardLoaderListener {
            override fun onRewardLoader(loader: OblatixAdLoader?, info: AdvertisementInfo?) {
                adLog("$TAG, rewardAdManager onRewardLoader $info")
                this@OblatixAdEngine.loader?.clear()
                this@OblatixAdEngine.loader = loader
                advertisementInfo = info
            }
        })
    }

    /**
     * 开屏广告跳过上报
     */
    private fun reportAdSkipLog() {
        // The same per-slot daily record as reportAdExposeLog, here counting skips, with the skip
        // time stored for the slot.
        if (type == OblatixAdType.AD_TYPE_SPLASH){
            OblatixAdVariable.AD_SKIP_TIME.set(param.adSlot, System.currentTimeMillis())

            // 累加开屏广告跳过次数
            var adDayActionInfo = OblatixAdVariable.AD_ACTION_INFO.get(param.adSlot)
            if (adDayActionInfo == null || !adDayActionInfo.isToday()) {
                // 为空或非当天，需要重新创建对象
                adDayActionInfo = AdDayActionInfo()
            }

            adDayActionInfo.skipCount += 1
            OblatixAdVariable.AD_ACTION_INFO.set(param.adSlot, adDayActionInfo)
        }
    }

    /**
     * 获取API Banner类型对象
     */
    private fun getApiBannerLoader(context: Context,info: AdvertisementInfo,container: ViewGroup?,bannerSize: BannerSize
    ): OblatixAdLoader? {
        var loader: OblatixAdLoader? = null
        try {
            // The carousel list is used when the banner was split; otherwise the current ad alone.
            // The Rtb variant is chosen for loadOnly or a missing container. Exceptions are caught
            // and turn into a null result.
            val infoList = bannerApiAdInfoList ?: arrayListOf(info)
            if (infoList.isNotEmpty()) {
                loader =
                    if (loadOnly||container==null)
                        RtbBannerApiAdLoader(
                            context,
                            infoList[0],
                            infoList,
                            container,
                            bannerSize,
                            this,
                            this,
                            null,
                            displayType = param.displayType)
                    else
                        BannerApiAdLoader(context, infoList[0], infoList, container, bannerSize,this,this,displayType = param.displayType)
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

        if (loader == null) {
            adLog("$TAG, getApiBannerLoader return null")
        }
        return loader
    }

    /**
     * 获取API开屏广告加载类型对象
     */
    private fun getApiSplashLoader(context: Context, info: AdvertisementInfo, container: ViewGroup?, config: SplashAdLoadConfig,
        loaderListener: AdLoaderListener, detectorListener: AdDetectorListener, downloadListener: AdVideoDownloadListener
    ): OblatixAdLoader? {
        var loader: OblatixAdLoader? = null
        try {
            // The same choice as the banner factory: the Rtb variant when loadOnly or no
            // container, otherwise the displaying SplashApiAdLoader. Both get param.coldMode.
            loader =
                if (loadOnly||container==null) RtbSplashApiAdLoader(
                    context, info, container,
                    config, param.coldMode, loaderListener, detectorListener, downloadListener,null,false
                )
                else SplashApiAdLoader(context, info, container, config, param.coldMode, loaderListener, detectorListener, downloadListener)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        if (loader == null) {
            adLog("$TAG, getApiSplashLoader return null")
        }
        return loader
    }

    /**
     * 获取API原生广告加载类型对象
     */
    private fun getApiNativeLoader(
        context: Context,
        info: AdvertisementInfo,
        container: ViewGroup
    ): OblatixAdLoader? {
        var loader: OblatixAdLoader? = null
        // Only adPositionType 3, 4, 5 and 6 get a CommonApiAdLoader. Any other value returns null.
        if (info.adPositionType == 5 || info.adPositionType == 6 || info.adPositionType == 3
            || info.adPositionType == 4
        ) {
            try {
                loader = CommonApiAdLoader(context, info, container, this,displayType =  param.displayType)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }

        if (loader == null) {
            adLog("$TAG, getApiNativeLoader return null")
        }
        return loader
    }

    /**
     * 获取SDK 开屏广告 类型对象
     */
    private fun getSdkSplashLoader(
        context: Context, info: AdvertisementInfo,
        container: ViewGroup?, config: SplashAdLoadConfig,
        loaderListener: AdLoaderListener, detectorListener: AdDetectorListener,
        downloadListener: AdVideoDownloadListener,
    ): OblatixAdLoader? {
        var loader: OblatixAdLoader? = null
        try {
            // Each source is used only when SdkClientManager reports its client supported. Google
            // and Ubix also need a current Activity for the displaying variant and otherwise use
            // the Rtb variant. An unmatched source returns null.
            when (info.adType) {
                OblatixAdConstants.AD_SOURCE_CSJ -> if (SdkClientManager.isSupportCsj()) {
                    loader = if(loadOnly||container==null) RtbSplashCsjAdLoader(
                        context, info,
                        container, config, loaderListener,
                        detectorListener,null
                    )
                    else SplashCsjAdLoader(
                        context, info,
                        container, config, loaderListener,
                        detectorListener,
                    )
                }
                OblatixAdConstants.AD_SOURCE_GDT -> if (SdkClientManager.isSupportGdt()) {
                    loader = if (loadOnly||container==null) RtbSplashGdtAdLoader(
                        context, info,
                        container, config, loaderListener,
                        detectorListener,null
                    )
                    else SplashGdtAdLoader(
                        context, info,
                        container, config, loaderListener,
                        detectorListener
                    )
                }
                OblatixAdConstants.AD_SOURCE_GOOGLE -> if (SdkClientManager.isSupportGoogle()) {
                    val activity = currentActivity
                    loader = if (loadOnly||container==null||activity==null) RtbSplashGoogleAdLoader(
                        context, info,
                        container, config, loaderListener,
                        detectorListener,null
                    )
                    else SplashGoogleAdLoader(
                        activity, info,
                        container, config, loaderListener,
                        detectorListener
                    )
                }
                OblatixAdConstants.AD_SOURCE_UBIX -> if (SdkClientManager.isSupportUbix()) {
                    val activity = currentActivity
                    loader = if (loadOnly||container==null||activity==null) RtbSplashUbixAdLoader(
                        context, info,
                        container, config, loaderListener,
                        detectorListener,null
                    )
                    else SplashUbixAdLoader(
                        activity, info,
                        container, config, loaderListener,
                        detectorListener,
                    )
                }
                OblatixAdConstants.AD_SOURCE_BAIDU -> if (SdkClientManager.isSupportBaidu()) {
                    loader = if (loadOnly||container==null) RtbSplashBaiduAdLoader(
                        context, info,
                        container, config, loaderListener,
                        detectorListener,null
                    )
                    else SplashBaiduAdLoader(
                        context, info,
                        container, config, loaderListener,
                        detectorListener
                    )
                }
                OblatixAdConstants.AD_SOURCE_JD -> if (SdkClientManager.isSupportJd()) {
                    loader = if (loadOnly||container==null) RtbSplashJdAdLoader(
                        context, info,
                        container, config, loaderListener,
                        detectorListener,null
                    )
                    else SplashJdAdLoader(
                        context, info,
                        container, config, loaderListener,
                        detectorListener
                    )
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

        if (loader == null) {
            adLog("$TAG, getSdkSplashLoader return null")
        }
        return loader
    }

    /**
     * 获取SDK Banner 广告 类型对象
     */
    private fun getSdkBannerLoader(
        context: Context,
        info: AdvertisementInfo,
        container: ViewGroup?,
        bannerSize: BannerSize
    ): OblatixAdLoader? {
        var loader: OblatixAdLoader? = null
        try {
            when (info.adType) {
                OblatixAdConstants.AD_SOURCE_CSJ -> if (SdkClientManager.isSupportCsj()) {
                    loader = if(loadOnly||container==null) RtbBannerCsjAdLoader(
                        context,
                        info,
                        container,
                        bannerSize,
                        this,
                        null
                    )
                    else BannerCsjAdLoader(context, info, container, bannerSize, this)
                }
                // Baidu banners return null directly, skipping the null log below.
                OblatixAdConstants.AD_SOURCE_BAIDU -> return null
                OblatixAdConstants.AD_SOURCE_GDT -> if (SdkClientManager.isSupportGdt()) {
                    val activity = currentActivity
                    // GDT banners need an Activity for both variants. Without one the loader stays
                    // null.
                    if (activity != null) {
                        loader = if (loadOnly||container==null) RtbBannerGdtAdLoader(activity, info, container, bannerSize, this,null)
                        else BannerGdtAdLoader(activity, info, container, bannerSize, this)
                    }
                }

                OblatixAdConstants.AD_SOURCE_UBIX -> if (SdkClientManager.isSupportUbix()) {
                    loader = if(loadOnly||container==null) RtbBannerUbixAdLoader(context, info, container, bannerSize, this,null)
                    else BannerUbixAdLoader(context, info, container, bannerSize, this)
                }
                OblatixAdConstants.AD_SOURCE_GOOGLE -> if (SdkClientManager.isSupportGoogle()) {
                    loader = if(loadOnly||container==null) RtbBannerGoogleAdLoader(context, info, container, bannerSize, this,null)
                    else BannerGoogleAdLoader(context, info, container, bannerSize, this)
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        if (loader == null) {
            adLog("$TAG, getSdkBannerLoader return null")
        }
        return loader
    }

    /**
     * 再次竞价开始
     */
    override fun onRtbNextLevel() {
        // After the global timeout, no further level runs, because the timer has already chosen
        // the outcome.
        if(totalTimeout){
            adLog("$TAG, 已触发全局5s超时，不进行后续轮次比价")
            return
        }
        adLog("$TAG, RTB竞价共${rtbLevelSize}层，后续为第${curRtbIndex}层")
        curRtbIndex++
        dispatchAdRTB()
    }

    /**
     * RTB处理
     */
    private fun dispatchAdRTB() {
        // Mixed mode has at most two levels. Index 0 is the serial list when it has ads; otherwise
        // the parallel list. For example, 2 serial and 3 parallel ads give rtbLevelSize 2: serial
        // at 0, parallel at 1.
        if (curRtbIndex < rtbLevelSize) {
            if (grayTypeFlag == 2) {
                if (curRtbIndex == 0 && serialAdsList.isNotEmpty()) {
                    adLog("$TAG, 混合竞价串行层，当前层级:$curRtbIndex")
                    advertisementInfoList = serialAdsList
                    createBannerApiAdInfoList(advertisementInfoList)
                    advertisementInfo = serialAdsList[0]
                    adIndex = 0
                    biddingType = 1
                    startLoad()
                    return
                }
                if (parallelAdsList.isNotEmpty()) {
                    adLog("$TAG, 混合竞价并行层，当前层级:$curRtbIndex")
                    biddingType = 2
                    if(type == OblatixAdType.AD_TYPE_REWARD){
                        monitorTotalTimeout(OblatixAdConfigManager.getRewardAdLoadTimeout() * 1000L)
                    }
                    rtbLevelManager?.startRtb(type, curRtbIndex, parallelAdsList,grayTypeFlag)
                    return
                }
            } else {
                // Plain mode maps the index to the sorted key. For example, keys {3, 1} become [1,
                // 3], so index 0 loads level 1. A level with bidding type 2 goes to the RTB
                // manager; any other type is walked as a waterfall.
                val level = rtbAdsMap?.get(rtbLevelList[curRtbIndex])
                if (level != null && !level.adsList.isNullOrEmpty()) {
                    adLog("$TAG, RTB竞价，当前层级:$curRtbIndex, 竞价类型:${level.adBiddingType}")

                    if (level.adBiddingType == 2) {
                        biddingType = level.adBiddingType

                        //激励广告设置全局超时
                        if(type == OblatixAdType.AD_TYPE_REWARD){
                            monitorTotalTimeout(OblatixAdConfigManager.getRewardAdLoadTimeout() * 1000L)
                        }
                        rtbLevelManager?.startRtb(type, curRtbIndex, level.adsList,grayTypeFlag)
                        return
                    }

                    advertisementInfoList = level.adsList
                    createBannerApiAdInfoList(advertisementInfoList)
                    advertisementInfo = level.adsList?.get(0)
                    adIndex = 0
                    biddingType = level.adBiddingType
                    startLoad()
                    return
                }
            }
        }

        // Reached when the indexes run out or the chosen level has no ads. The highest-priced ad
        // is shown first, then the cover ad. Only then does the request fail with a level-timeout
        // or empty result and release.
        adLog("$TAG, RTB竞价结束，当前层级:$curRtbIndex loadOut:$loadOut" + " 混合竞价:$grayTypeFlag")
        loadOut = true
        if (rtbLevelManager?.hasMaxAd() == true) {
            adLog("$TAG, RTB展示比价最高广告")
            rtbLevelManager?.showMaxRtbAd(currentActivity)
            return
        }

        if (rtbLevelManager?.hasCoverAd() == true) {
            adLog("$TAG, RTB展示兜底广告")
            rtbLevelManager?.showCoverAd(currentActivity)
            return
        }

        if(rtbLevelManager?.isLevelTimeout() == true){
            onAdFail(OblatixAdErrorCode.AD_RTB_LOAD_TIME_OUT, "广告竞价超时")
            release()
        }else {
            adLog("$TAG, 无兜底广告")
            onAdEmpty()
            release()
        }
    }

    /**
     * SDK广告点击
     */
    override fun onAdSdkClick() {
        adLog("$TAG, onAdSdkClick")
        onAdSdkClick(advertisementInfo)
    }

    /**
     * 广告点击上报
     */
    private fun onAdSdkClick(info: AdvertisementInfo?) {
        // SDK clicks have no touch data, so zeroed coordinates and action type -1 are logged.
        SdkBiddingManager.setBaiduWinAdClick(info)
        loader?.stopCountDown()
        logTracker?.adClick(info, IntArray(2), IntArray(2), 0, 0, -1)
        param.adSdkCallBack?.onAdClick()
    }

    /**
     * SDK广告单条广告曝光，通过EzvizAdLoader返回给外层页面
     */
    override fun onAdSdkExpose() {
        adLog("$TAG, onAdSdkExpose, loadOut: $loadOut")
        loadOut = true
        // Exposure is handled for displayed ads and for SDK ads even when loadOnly. For a splash
        // loader that accepts bidding results, the win price is the salePrice of the ad before
        // adIndex; for example, adIndex 2 uses entry 1, and the first ad uses 0.0.
        if (!loadOnly || (advertisementInfo != null && advertisementInfo!!.isSdkAd)) {
            if (type == OblatixAdType.AD_TYPE_SPLASH && this.loader is RTBBiddingAdListener) {
                val index = adIndex
                val list = advertisementInfoList
                var winInfo: AdvertisementInfo? = null
                if (index > 0 && list != null) {
                    winInfo = list[index - 1]
                }
                val bidPrice = winInfo?.salePrice ?: 0.0
                (this.loader as RTBBiddingAdListener).onBiddingAdWin(bidPrice, winInfo)
            }

            isAdExpose = true
            SdkBiddingManager.setBaiduWinAdExpose(advertisementInfo)
            setAdViewSize(detector?.adView, advertisementInfo)
            logTracker?.adExposed(advertisementInfo, adViewWidth, adViewHeight)
            param.adSdkCallBack?.onAdExposed()
            reportAdExposeLog()
        }

        // The reward countdown and dialog are stopped for every exposure, including loadOnly API
        // ads, which skip the block above.
        rewardAdManager?.stopCountDown()
        dismissLoading()
    }

    /**
     * SDK广告视图创建成功，通过EzvizAdLoader返回给外层页面
     */
    override fun onAdSdkLoaded(info: AdvertisementInfo) {
        adLog("$TAG, onAdSdkLoaded info:${info.adInfo()}")

        // 上报渠道请求成功
        logTracker?.sdkAdLoaded(info)
    }

    /**
     * SDK广告关闭，通过EzvizAdLoader返回给外层页面
     */
    override fun onSplashAdClose(jumpToMain: Boolean) {
        adLog("$TAG, onSplashAdClose, jumpToMain: $jumpToMain")
        isAdStop = true
        param.adSdkCallBack?.onSplashAdClose(jumpToMain)
    }

    /**
     * 奖励广告回调
     */
    override fun onAdSdkReward() {
        adLog("$TAG, onAdSdkReward")
        logTracker?.adReward(advertisementInfo)
    }

    /**
     * 传感器数据变化，记录速度和角度
     */
    override fun onAdSensorChanged(speed: FloatArray, angle: FloatArray) {
        logTracker?.setSpeed(speed)
        logTracker?.setAngle(angle)
    }

    /**
     * 竞价结果上报
     */
    override fun onBiddingResult(adInfo: AdvertisementInfo, isSuccess: Boolean, biddingFlag: Boolean, message: String, extra: String?) {
        if (isSuccess) {
            logTracker?.biddingSuccessResult(adInfo, if (biddingFlag) 1 else 0, message, extra)
        } else {
            logTracker?.biddingFailResult(adInfo, if (biddingFlag) 1 else 0, message, extra)
        }
    }

    /**
     * deeplink回调
     */
    override fun onDeeplinkCallback(isDeeplink: Boolean) {
        param.adSdkCallBack?.onDeeplinkCallback(isDeeplink)
    }

    /**
     * RTB广告点击
     */
    override fun onRtbAdClick(adInfo: AdvertisementInfo) {
        adLog("$TAG, onRtbAdClick RTB(${adInfo.adInfo()})点击")
        onAdSdkClick(adInfo)
    }

    /**
     * RTB广告倒计时结束
     */
    override fun onRtbAdCountDownFinish(adInfo: AdvertisementInfo) {
        adLog("$TAG, RTB(${adInfo.adInfo()})倒计时结束")
        onAdCountDownFinish(adInfo)
    }

    /**
     * RTB广告加载失败
     */
    override fun onRtbAdLoadFail(code: Int, errorMsg: String, adInfo: AdvertisementInfo) {
        // The four onRtbAdLoad* callbacks share one rule. Serial RTB ads that are not the cover ad
        // take the normal waterfall path; parallel-level ads and the cover ad are only logged, and
        // the manager decides what is shown.
        if (biddingType != 2 && adInfo.defaultAdv != 1) {
            onAdLoadFail(code, errorMsg)
        } else {
            adLog("$TAG, onRtbAdLoadFail, totalTimeout:$totalTimeout code: $code, msg: $errorMsg")
            if (totalTimeout) {
                return
            }
            logTracker?.adLoadRtbFail(code, errorMsg, adInfo)
        }
    }

    /**
     * RTB广告加载开始
     */
    override fun onRtbAdLoadStart(adInfo: AdvertisementInfo) {
        if (biddingType != 2 && adInfo.defaultAdv != 1) {
            onAdLoadStart()
        } else {
            adLog("$TAG, RTB(${adInfo.adInfo()})广告请求开始")
            logTracker?.adLoadRtbStart(adInfo)
        }
    }

    /**
     * RTB广告加载成功
     */
    override fun onRtbAdLoadSuccess(view: View?, adInfo: AdvertisementInfo) {
        if (biddingType != 2 && adInfo.defaultAdv != 1) {
            onAdLoadSuccess(view)
        } else {
            adLog("$TAG, onRtbAdLoadSuccess, info:${adInfo.adInfo()}, totalTimeout:$totalTimeout")
            if (totalTimeout) {
                return
            }
            if (adInfo.isSdkAd) {
                logTracker?.sdkAdLoadSuccess(adInfo)
            } else {
                logTracker?.apiAdLoadSuccess(adInfo)
            }
        }
    }

    /**
     * RTB竞价成功展示
     */
    override fun onRtbAdShow(loader: OblatixAdLoader?, advertisementInfo: AdvertisementInfo?) {
        adLog("$TAG, RTB竞价成功展示, loadOut:$loadOut")
        // The RTB manager picked a winner, so the engine takes over its loader. Lifecycle, close
        // and showAd then reach the shown ad, and the previous loader is cleared first.
        loadOut = true
        this.loader?.clear()
        this.loader = loader
        this.advertisementInfo = advertisementInfo
        isAdLoaded = true
        param.adSdkCallBack?.onAdLoaded()
        if (!loadOnly) {
            logTracker?.adShow(this.advertisementInfo)
        }
    }

    /**
     * RTB广告跳过
     */
    override fun onRtbAdSkip(adInfo: AdvertisementInfo) {
        adLog("$TAG, onRtbAdSkip RTB(${adInfo.adInfo()})点击跳过")
        onAdSkip(adInfo)
    }

    /**
     * RTB竞价信息请求成功，按层级整理广告并开始竞价
     */
    override fun onRtbInfoRequestSuccess(rtbInfo: RtbInfo) {
        adLog("$TAG, onRtbInfoRequestSuccess, grayTypeFlag:${rtbInfo.grayTypeFlag} totalTimeout: $totalTimeout")
        if (totalTimeout) {
            return
        }
        // Each ad is tagged with its level and bidding type. Mixed mode uses level 0 and type 1
        // for serial ads, level 1 and type 2 for parallel ads. Plain mode copies the map key, the
        // level type and its ecmpPrice as basePrice.
        rtbAdsMap = rtbInfo.adsMap
        curRtbIndex = 0
        grayTypeFlag = rtbInfo.grayTypeFlag
        logTracker?.setGrayTypeFlag(grayTypeFlag)

        val list: MutableList<AdvertisementInfo> = ArrayList()
        val adsMap = rtbAdsMap
        if (adsMap != null) {
            for ((biddingLevel, rtbLevel) in adsMap) {
                adLog("$TAG, onRtbInfoRequestSuccess, biddingLevel:$biddingLevel biddingType:${rtbLevel.adBiddingType}")
                val adsList = rtbLevel.adsList
                if (!adsList.isNullOrEmpty()) {
                    rtbLevelList.add(biddingLevel)
                    for (info in adsList) {
                        if (grayTypeFlag == 2) {
                            // 混合竞价：并行广告进入并行层，其余进入串行层
                            if (info.parallelFlag) {
                                info.biddingLevel = 1
                                info.biddingType = 2
                                info.adBiddingType = rtbLevel.adBiddingType
                                parallelAdsList.add(info)
                            } else {
                                info.biddingLevel = 0
                                info.biddingType = 1
                                info.adBiddingType = rtbLevel.adBiddingType
                                serialAdsList.add(info)
                            }
                        } else {
                            info.biddingLevel = biddingLevel
                            info.biddingType = rtbLevel.adBiddingType
                            info.adBiddingType = rtbLevel.adBiddingType
                            info.basePrice = rtbLevel.ecmpPrice
                        }
                    }
                    list.addAll(adsList)
                }
            }
        }
        logTracker?.adListRequestSuccess(list)

        // 上报并加载兜底广告
        val adDefaultInfo = rtbInfo.adDefaultInfo
        if (adDefaultInfo != null) {
            AdUtils.cacheAd(param.adSlot, adDefaultInfo)
            adDefaultInfo.defaultAdv = 1
            logTracker?.adRequestSuccess(adDefaultInfo)
        }
        // The cover ad is given to the manager up front, so later fallbacks can show it without a
        // new request.
        if (rtbInfo.adDefaultInfo != null) {
            rtbLevelManager?.loadCoverAd(type, rtbInfo.adDefaultInfo)
        }

        // rtbLevelSize counts the non-empty mixed lists, so it is 0, 1 or 2. With both empty it
        // stays 0, and dispatchAdRTB goes straight to the end-of-bidding outcome.
        if (grayTypeFlag == 2) {
            if (serialAdsList.isNotEmpty()) {
                rtbLevelSize++
                adLog("$TAG, 混合竞价串行层, 广告数:${serialAdsList.size}")
            }
            if (parallelAdsList.isNotEmpty()) {
                rtbLevelSize++
                adLog("$TAG, 混合竞价并行层, 广告数:${parallelAdsList.size}")
            }
            adLog("$TAG, 当前广告为混合竞价模式，共${rtbLevelSize}层")
        } else {
            // Ascending order makes lower level keys bid first.
            rtbLevelList.sort()
            rtbLevelSize = rtbLevelList.size
            adLog("$TAG, 当前广告为RTB竞价模式，共${rtbLevelSize}层")
        }
        dispatchAdRTB()
    }

    /**
     * RTB广告曝光
     */
    override fun onRtbLoadDetectExposed(view: View?, adInfo: AdvertisementInfo) {
        if (biddingType != 2 && adInfo.defaultAdv != 1) {
            onAdSdkExpose()
        } else {
            adLog("$TAG, RTB(${adInfo.adInfo()})广告曝光")
            loadOut = true
            if (adInfo.isSdkAd) {
                isAdExpose = true
                SdkBiddingManager.setBaiduWinAdExpose(adInfo)
                setAdViewSize(view, adInfo)
                logTracker?.adExposed(adInfo, adViewWidth, adViewHeight)
                param.adSdkCallBack?.onAdExposed()
                reportAdExposeLog()
            }
        }
        // Detection restarts on whichever RTB view was exposed, replacing any earlier detector.
        if (view != null) {
            startDetect(view)
        }
        rewardAdManager?.stopCountDown()
        dismissLoading()
    }

    /**
     * 加载奖励广告弹框
     */
    private fun showLoading() {
        adLog("$TAG, showLoading")
        // The dialog is built once and only when the constructor context is an Activity. Otherwise
        // showLoading shows nothing.
        if (loadingView == null && activity is Activity) {
            loadingView = RewardWaitDialog(activity)
            loadingView?.setWaitText(activity.getString(R.string.ad_reward_loading))
        }
        loadingView?.show()
    }

    /**
     * 隐藏奖励广告加载弹框
     */
    private fun dismissLoading() {
        // Safe to call repeatedly: the dialog is dismissed and dropped on the first call.
        if (loadingView != null) {
            adLog("$TAG, dismissLoading")
            loadingView?.dismiss()
            loadingView = null
        }
    }

    /**
     * API广告摇一摇处理
     */
    override fun onAdVibrateDetect(downXY: IntArray, upXY: IntArray) {
        // A false result from the loader means it did not handle the shake, so the shake is logged
        // as a click with action type 2. With no loader the result is null and nothing happens.
        val flag = loader?.onVibrateEvent()
        adLog("$TAG, 收到摇一摇事件, flag: $flag")

        if (flag == false) { // 记录摇一摇点击事件
            onAdClickDetect(downXY, upXY, adViewWidth, adViewHeight, 2)
        }
    }

    /**
     * 开始曝光检测
     */
    private fun startDetect(view: View?) {
        // Replaces any running detector. It needs a known type, an Activity and a view, or no new
        // detector is made.
        detector?.clear()
        val type = type
        val context = currentActivity
        if (type != null && context != null && view != null) {
            detector = AdViewDetector(type, context, view, this)
            detector?.startDetect()
        }
    }

    /**
     * 请求广告
     */
    private fun requestBannerAd(width: Int, height: Int) {
        // With bidding config, tokens are fetched under a 2000 ms limit and the ad request gets
        // 5000 ms. Without it, the request goes out with no tokens. Banners never use the cache.
        val array = OblatixAdConfigManager.getAdBannerSDKBiddingArray()
        if (array != null && array.length() > 0) {
            adLog("$TAG, requestBannerAd 获取tokens信息")
            logTracker?.adRequestTokens(array.toString())
            requestBiddingAd(OblatixAdType.AD_TYPE_BANNER, array, 5000L, 2000L, width, height,false,false)
        } else {
            adLog("$TAG, requestBannerAd requestAd")
            requestAd(null, 5000L, width, height,false)
        }
    }

    /**
     * 请求竞价广告
     */
    private fun requestBiddingAd(type: OblatixAdType, array: JSONArray, adTimeout: Long, tokensTimeout: Long, width: Int, height: Int,cacheEnable: Boolean,remoteSwitch: Boolean) {
        val jsonArray = JSONArray()
        // The remote call fills jsonArray. When it gives no observable, local tokens go into the
        // same array. On error or on the tokensTimeout limit, local tokens are added and the
        // request still goes out; the trailing lambda is the success path.
        SdkBiddingManager.getRemoteBiddingTokens(type, param, jsonArray, array,remoteSwitch)?.apply {
            adLog("$TAG, requestBiddingAd 获取tokens信息")
            val startTime = System.currentTimeMillis()
            subscribeAsync(
                this.timeout(tokensTimeout, TimeUnit.MILLISECONDS),
                null,
                {
                    adLog("$TAG, 获取tokens失败, 耗时:${System.currentTimeMillis() - startTime}")
                    SdkBiddingManager.getLocalBiddingTokens(jsonArray, array)
                    requestAd(jsonArray, adTimeout, width, height,cacheEnable)
                }
            ) {
                adLog("$TAG, 获取tokens成功, 耗时:${System.currentTimeMillis() - startTime}")
                requestAd(jsonArray, adTimeout, width, height,cacheEnable)
            }
        } ?: run {
            // 本地获取tokens信息
            SdkBiddingManager.getLocalBiddingTokens(jsonArray,array)
            requestAd(jsonArray, adTimeout, width, height,cacheEnable)
        }
    }

    /**
     * 请求奖励广告
     */
    private fun requestRewardAd(width: Int, height: Int) {
        // The same token branch as requestBannerAd, with the reward bidding config and type.
        val array = OblatixAdConfigManager.getAdRewardSDKBiddingArray()
        if (array != null && array.length() > 0) {
            adLog("$TAG, requestRewardAd 获取tokens信息")
            logTracker?.adRequestTokens(array.toString())
            requestBiddingAd(OblatixAdType.AD_TYPE_REWARD,array, 5000L, 2000L, width, height,false,false)
        } else {
            adLog("$TAG, requestRewardAd requestAd")
            requestAd(null, 5000L, width, height,false)
        }
    }

    /**
     * 请求开屏广告
     */
    private fun requestSplashAd(width: Int, height: Int, cacheEnable: Boolean) {
        // 开屏超时时间，取param超时时间与服务器配置值中的较大者
        val maxTimeout = param.tolerateTime.coerceAtLeast(OblatixAdConfigManager.getAdIntConfig("adTotalTimeOut", 5) * 1000L)

        // 本地竞价tokens信息
        val array = OblatixAdConfigManager.getAdSDKBiddingArray()
        // maxTimeout is the larger of param.tolerateTime and the server's adTotalTimeOut seconds,
        // default 5. For example, 3000 ms against 5 gives 5000 ms, and 8000 ms gives 8000. The
        // same value is the request budget and the global timer.
        if (array != null && array.length() > 0) {
            adLog("$TAG, requestSplashAd 获取tokens信息")
            logTracker?.adRequestTokens(array.toString())

            // 冷启动模式下，Token加载不足500毫秒时延迟请求
            if (param.coldMode) {
                val curTime = System.currentTimeMillis()
                val duration = curTime - (OblatixAdVariable.AD_TOKENS_LOAD_TIME.get() as Long? ?: 0L)
                adLog("$TAG, requestSplashAd 获取tokens信息 duration:$duration")
                // For a cold start, the request waits until 500 ms after the last token load. For
                // example, a load 200 ms ago posts the request 300 ms later. A negative gap or one
                // over 500 ms sends it at once.
                if (duration >= 0 && duration <= 500L) {
                    mainHandler.postDelayed({
                        val tokens = JSONArray()
                        SdkBiddingManager.getLocalBiddingTokens(tokens, array)
                        requestAd(tokens, maxTimeout, width, height, cacheEnable)
                    }, 500L - duration)
                } else { // 否则使用本地tokens直接请求
                    val tokens = JSONArray()
                    SdkBiddingManager.getLocalBiddingTokens(tokens, array)
                    requestAd(tokens, maxTimeout, width, height, cacheEnable)
                }
            } else {
                // Warm starts fetch remote tokens with only a 500 ms budget before falling back to
                // local ones.
                requestBiddingAd(OblatixAdType.AD_TYPE_SPLASH, array, maxTimeout, 500L, width, height,cacheEnable,false)
            }
        } else {
            adLog("$TAG, requestSplashAd requestAd")
            requestAd(null, maxTimeout, width, height,cacheEnable)
        }

        // 监听全局超时
        monitorTotalTimeout(maxTimeout)
    }

    /**
     * Returns at once when valid is already false. Parallel bidding clears the RTB manager. A
     * splash loader lives on for 30 s for SDK ads and 5 s for API ads after release. Other types
     * clear the loader at once.
     */
    override fun release() {
        adLog("$TAG, release, valid: $valid")
        if (!valid) return
        super.release()
        request?.clear()
        request = null
        if(biddingType == 2){
            rtbLevelManager?.clear()
            rtbLevelManager = null
        }else if (type == OblatixAdType.AD_TYPE_SPLASH) { // 开屏广告延迟清除loader
            val info = advertisementInfo
            mainHandler.postDelayed(
                {
                    loader?.clear()
                    loader = null
                },
                if (info != null && info.isSdkAd) 30000L else 5000L
            )
            SdkBiddingManager.destroySplashAd(logTrackerField)
        } else {
            loader?.clear()
            loader = null
        }
        detector?.clear()
        detector = null
        rewardAdManager?.release()
        rewardAdManager = null
        AdLifeCycleManager.unregisterAdManger(container)
    }

    /**
     * 宿主页面生命周期回调
     */
    override fun onHostPause() {
        // The host page's lifecycle is passed to the current loader. onHostStop and onHostStart
        // also pause and resume exposure detection.
        loader?.hostPause()
    }

    override fun onHostResume() {
        loader?.hostResume()
    }

    override fun onHostStart() {
        detector?.resumeDetect()
        loader?.hostStart()
    }

    override fun onHostStop() {
        detector?.pauseDetect()
        loader?.hostStop()
    }

    override fun onHostDestroy() {
        adLog("$TAG, onHostDestroy")
        // The loader gets the destroy event before closeAd runs the shared close and release path.
        loader?.hostDestroy()
        closeAd()
    }

    fun sendLossNotification(curAdInfo: Map<String, Any?>?) {
        // The bidding notifications are logged against the current ad, with the caller's map
        // serialized to JSON.
        logTracker?.adBiddingLoss(advertisementInfo, JsonUtils.toJson(curAdInfo))
    }

    fun sendWinNotification(curAdInfo: Map<String, Any?>?) {
        logTracker?.adBiddingWin(advertisementInfo, JsonUtils.toJson(curAdInfo))
    }

    fun sendDisplayNotification(curAdInfo: Map<String, Any?>?) {
        logTracker?.adBiddingDisplay(advertisementInfo, JsonUtils.toJson(curAdInfo))
    }

    /**
     * 在容器中展示已加载的广告
     */
    fun showAd(container:ViewGroup, callBack: AdSdkCallBack?=null) {
        adLog("$TAG, showAd container")
        showAd(null,container,callBack)
    }

    /**
     * 展示已加载的广告
     */
    fun showAd(activity: Activity, callBack: AdSdkCallBack?=null) {
        adLog("$TAG, showAd activity")
        showAd(activity,null,callBack)
    }

    /**
     * 展示已加载的广告
     */
    fun showAd(activity: Activity?, container:ViewGroup?, callBack: AdSdkCallBack?=null) {
        // Only engines loaded with loadOnly can be shown here. Others were displayed during
        // loading, and the call returns.
        if(!loadOnly){
            adLog("$TAG, showAd loadOnly:$loadOnly return")
            return
        }
        // The host callback is replaced with the one given, so passing null removes all callbacks.
        param.adSdkCallBack = callBack
        this.container = container

        val context = activity ?: currentActivity
        adLog("$TAG, showAd activity:${context?.localClassName}")
        if (context != null) {
            AdLifeCycleManager.registerAdManger(context,this@OblatixAdEngine)
            AdLifeCycleManager.activityStart(context)
        }
        AdLifeCycleManager.registerAdManger(container,this@OblatixAdEngine)

        // Reward ads are shown through their manager. When a container is given, the loader also
        // gets showRtbAd before showAd.
        if (type == OblatixAdType.AD_TYPE_REWARD) {
            rewardAdManager?.showAd()
        }

        if(container !=null){
            loader?.showRtbAd(context,container)
        }
        loader?.showAd(context)

        // showTime and the adShow log are written here because onAdLoadSuccess skipped them for
        // loadOnly engines.
        advertisementInfo?.showTime = System.currentTimeMillis()
        logTracker?.adShow(advertisementInfo)
    }
}
