/*
 * Fetches the images for an API-served native image-text ad, binds them into a template view and
 * reports the outcome to two listener objects. The constructor picks the template, then load()
 * drives loadAd(), which hands the template's image views to OblatixAdResourceLoader with this
 * object as the AdResourceLoadListener. The loader answers through onResourceLoadSuccess or
 * onResourceLoadFail, which run loadSuccess or loadFail. loadIn and loadOut mark that a load has
 * started and that its result was reported, so clear() and adLoadFail report a failure at most
 * once. show() then lays out the view and wires the click handlers.
 */
package com.oblatix.adsdk.biz.loader.api

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.NativeAdLoadCallback
import com.oblatix.adsdk.biz.YsNativeAdCallBack
import com.oblatix.adsdk.biz.YsNativeNativeAdLoader
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.view.NativeAdView
import com.oblatix.adsdk.biz.loader.view.template.newnative.NewImageTextAdView
import com.oblatix.adsdk.biz.loader.view.template.newnative.NewLongImageTextAdView
import com.oblatix.adsdk.biz.manager.PreLoadStateListener
import com.oblatix.adsdk.biz.param.DisplayType
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.data.model.LocalInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.res.AdResourceDisplay
import com.oblatix.adsdk.res.AdResourceLoadListener
import com.oblatix.adsdk.res.AdResourceTarget
import com.oblatix.adsdk.res.OblatixAdResourceLoader
import com.oblatix.adsdk.util.Utils

class NativeApiAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private var loaderListener: AdLoaderListener?,
    private var loadCallback: NativeAdLoadCallback?,
    private val bid: String,
    private val width: Int,
    private val height: Int,
    private var preload: Boolean = false
) : BaseTaskManager(), OblatixAdLoader, AdResourceLoadListener, YsNativeNativeAdLoader {

    private var adResourceDisplay: AdResourceDisplay? = null
    /**
     * Fixed at NORMAL and passed to the view's onAdLoaded in show().
     */
    private val displayType = DisplayType.NORMAL
    private var nativeAdView: NativeAdView?

    private var loadIn: Boolean = false
    /**
     * Set once a success or failure has been reported; adLoadFail and clear() check it so a
     * finished load is not reported again.
     */
    private var loadOut: Boolean = false
    /**
     * Set only by load(), so a direct loadAd() call without it asks loadCallback through onAdLoad
     * instead of fetching images.
     */
    private var loadFlag = false
    /**
     * Filled only when the template has several image views; clearTask cancels these same targets.
     */
    private val resourceTargetList: MutableList<AdResourceTarget<ImageView, Drawable>> =
        mutableListOf()

    /**
     * Set by setAdCallback and cleared in clear(); every call through it is null-safe, so events
     * before it is set are dropped.
     */
    private var callback: YsNativeAdCallBack? = null

    /**
     * Compares half of Utils.px2dip of the screen width with the requested width. If that call
     * gives 360, half is 180, so width 200 picks NewLongImageTextAdView and width 150 picks
     * NewImageTextAdView.
     */
    init {
        //图文广告展示样式判定
        nativeAdView = if (Utils.px2dip(
                activity,
                LocalInfo.getInstance().screenWidth
            ) / 2f < width
        ) NewLongImageTextAdView(activity.applicationContext) else NewImageTextAdView(
            activity.applicationContext
        )
    }

    /**
     * The report happens only while valid and not yet reported, but the listener is dropped, the
     * image tasks are cancelled and release() runs on every call.
     */
    private fun adLoadFail(error: Int, errorMsg: String) {
        if (valid && !loadOut) {
            loadOut = true
            loaderListener?.onAdLoadFail(error, errorMsg)
            loadCallback?.onError(error, errorMsg)
        }
        loaderListener = null
        clearTask()
        release()
    }

    /**
     * Uses the same one-versus-many split as loadAd, so it cancels the same kind of task that was
     * started.
     */
    private fun clearTask() {
        this.nativeAdView?.adImageView?.let { adImageView ->
            if (adImageView.size == 1) {
                OblatixAdResourceLoader.clearTask(adImageView[0])
            } else if (adImageView.size > 1) {
                OblatixAdResourceLoader.clearTaskList(resourceTargetList)
            }
        }
    }

    /**
     * The view is told about the failure before listeners are notified and resources are released.
     */
    private fun loadFail(error: Int, errorMsg: String) {
        this.nativeAdView?.onAdLoadFail()
        adLoadFail(error, errorMsg)
    }

    /**
     * Shows the ad at once unless it was preloaded; `activity as? Activity` passes null when the
     * context is not an Activity.
     */
    private fun loadSuccess(width: Int, height: Int) {
        val rootView = nativeAdView?.rootView
        loadOut = true
        loaderListener?.onAdLoadSuccess(rootView)
        loadCallback?.onAdLoaded(this)
        if (!preload) {
            show(activity as? Activity)
        }
    }

    override fun onResourceLoadFail(error: Int, errorMsg: String, info: AdvertisementInfo?) {
        loadFail(error, errorMsg)
    }

    override fun onResourceLoadSuccess(width: Int, height: Int, info: AdvertisementInfo?) {
        loadSuccess(width, height)
    }

    /**
     * A load that started but has no result yet is closed with an over-biz error, so listeners
     * still get exactly one outcome.
     */
    override fun clear() {
        adLog("${TAG}, clear loadIn:$loadIn loadOut:$loadOut")
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
            loaderListener = null
        }
        callback = null
        adResourceDisplay?.release()
        adResourceDisplay = null
        release()
    }

    override fun destroy() {
        adLog("${TAG}, destroy")
        clear()
    }

    override fun getAdView(): View? {
        adLog("${TAG}, getAdView")
        return nativeAdView?.rootView
    }

    /**
     * After load() has run once, a later call with preload false shows the ad again instead of
     * starting another load.
     */
    override fun load() {
        if (loadFlag && !preload) {
            show(activity as? Activity)
        } else {
            loadFlag = true
            loadAd()
        }
    }

    /**
     * The loadIn guard lets only the first call per instance start image loading; later calls do
     * nothing.
     */
    override fun loadAd() {
        if (!loadIn && valid) {
            adLog("${TAG}, loadAd, loadFlag:${loadFlag}")
            if (!loadFlag) {
                loadCallback?.onAdLoad(
                    this,
                    advertisementInfo.appId,
                    advertisementInfo.adId,
                    bid,
                    "ys",
                    width, height
                )
                return
            } else {
                loadIn = true
                loaderListener?.onAdLoadStart()
                nativeAdView?.let {
                    val adImageView = it.adImageView
                    if (adImageView.size == 1) {
                        OblatixAdResourceLoader.loadImage(
                            activity.applicationContext,
                            adImageView[0],
                            advertisementInfo,
                            0,
                            0,
                            this
                        )
                    } else if (adImageView.size > 1) {
                        // Each image view is paired with the URL at the same index. Views past the
                        // end of adUrls get no target, and when adUrls is null the list stays
                        // empty.
                        val adUrls = advertisementInfo.adUrl
                        for (i in 0 until adImageView.size) {
                            if (adUrls != null && i < adUrls.size) {
                                val resourceTarget = AdResourceTarget<ImageView, Drawable>(
                                    adImageView[i],
                                    adUrls[i],
                                    0, 0, advertisementInfo
                                )
                                resourceTargetList.add(resourceTarget)
                            }
                        }
                        OblatixAdResourceLoader.loadImage(
                            activity.applicationContext,
                            resourceTargetList,
                            this
                        )
                    }
                } ?: run {
                    // Reached only when no template view exists; this failure is reported with an
                    // empty message.
                    adLoadFail(8, "")
                }
            }
        }
    }

    override fun closeAd() {

    }

    override fun setAdCallback(callback: YsNativeAdCallBack) {
        this.callback = callback
    }

    override fun isAdReady(): Boolean {
        return super.isAdReady()
    }

    /**
     * Can run more than once, from loadSuccess, load() or showAd(). Each run re-applies layout and
     * title and replaces the click listeners, so handlers do not pile up.
     */
    override fun show(activity: Activity?) {
        adLog("${TAG}, show")
        val rootView = nativeAdView?.rootView
        nativeAdView?.onAdLoaded(displayType, width, height)
        callback?.onAdShow(rootView)
        val adTitleView = nativeAdView?.adTitleView
        adTitleView?.text = advertisementInfo.title
        // A click on the ad notifies the SDK listener first and the app callback second.
        rootView?.setOnClickListener {
            loaderListener?.onAdSdkClick()
            callback?.onAdClicked()
        }

        val closeButton = nativeAdView?.closeButton
        // Closing notifies the app callback first and then the SDK listener, passing it the
        // clicked view.
        closeButton?.setOnClickListener {
            callback?.onAdRemove()
            loaderListener?.onAdClose(it)
        }
    }

    /**
     * Clearing preload also makes later load() calls show the ad rather than reload it.
     */
    override fun showAd(activity: Activity?) {
        adLog("${TAG}, showAd")
        preload = false
        show(activity)
    }

    override fun showRtbAd(activity: Activity?, adContainer: ViewGroup) {
        super.showRtbAd(activity, adContainer)
    }


    override fun onRtbLevelTimeout() {
        super.onRtbLevelTimeout()
    }

    override fun onTotalTimeout() {
        super.onTotalTimeout()
    }

    override fun onResourceLoadStart(info: AdvertisementInfo?) {
        super.onResourceLoadStart(info)
    }

    override fun setPreInitListener(listener: PreLoadStateListener?) {
        super.setPreInitListener(listener)
    }

    override fun onRtbAdShow(activity: Activity?) {
        super.onRtbAdShow(activity)
    }

    override fun onVibrateEvent(): Boolean {
        return super.onVibrateEvent()
    }

    override fun stopCountDown() {
        super.stopCountDown()
    }

    /**
     * Host destruction also goes through clear(), so a load still in progress is reported as
     * failed.
     */
    override fun hostDestroy() {
        super.hostDestroy()
        clear()
    }

    override fun hostPause() {
        super.hostPause()
    }

    override fun hostResume() {
        super.hostResume()
    }

    override fun hostStart() {
        super.hostStart()
    }

    override fun hostStop() {
        super.hostStop()
    }

    companion object {
        private const val TAG = "NativeApiAdLoader"
    }
}
