package com.oblatix.adsdk.biz.loader.sdk.splash

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog

/**
 * A non-bidding splash loader made of its network's RTB loader: the RTB loader is built without a
 * bidding listener and, as soon as it has loaded, shown in the container (what the engine does for
 * a load-only splash when showAd comes). Its RTB callbacks reach the engine as the plain ones:
 * load start/success/failure, exposure, click, skip and countdown end; the rest pass through.
 * The total timeout stops a request that has not gone out yet and drops a late success.
 */
internal class RtbSplashShownAtOnce(
    private val context: Context,
    private val container: ViewGroup,
    private val loaderListener: AdLoaderListener,
    createRtbLoader: (AdLoaderListener) -> OblatixAdLoader
) : OblatixAdLoader {

    private var totalTimeout = false

    private val rtbListener = object : AdLoaderListener by loaderListener {
        override fun onRtbAdLoadStart(adInfo: AdvertisementInfo) {
            loaderListener.onAdLoadStart()
        }

        override fun onRtbAdLoadSuccess(adItemView: View?, adInfo: AdvertisementInfo) {
            if (totalTimeout) {
                adLog("RtbSplashShownAtOnce, load success after the total timeout, dropped")
                return
            }
            loaderListener.onAdLoadSuccess(container)
            rtbLoader.showRtbAd(findActivity(context), container)
        }

        override fun onRtbAdLoadFail(errCode: Int, errorMsg: String, adInfo: AdvertisementInfo) {
            loaderListener.onAdLoadFail(errCode, errorMsg)
        }

        override fun onRtbLoadDetectExposed(adItemView: View?, adInfo: AdvertisementInfo) {
            loaderListener.onAdSdkExpose()
        }

        override fun onRtbAdClick(adInfo: AdvertisementInfo) {
            loaderListener.onAdSdkClick()
        }

        override fun onRtbAdSkip(adInfo: AdvertisementInfo) {
            loaderListener.onAdSkip()
        }

        override fun onRtbAdCountDownFinish(adInfo: AdvertisementInfo) {
            loaderListener.onAdCountDownFinish()
        }
    }

    private val rtbLoader: OblatixAdLoader = createRtbLoader(rtbListener)

    override fun loadAd() = rtbLoader.loadAd()

    override fun onTotalTimeout() {
        totalTimeout = true
        rtbLoader.onRtbLevelTimeout()
        rtbLoader.onTotalTimeout()
    }

    override fun isAdReady(): Boolean = rtbLoader.isAdReady()

    override fun stopCountDown() = rtbLoader.stopCountDown()

    override fun closeAd() = rtbLoader.closeAd()

    override fun clear() = rtbLoader.clear()

    override fun hostStart() = rtbLoader.hostStart()

    override fun hostStop() = rtbLoader.hostStop()

    override fun hostPause() = rtbLoader.hostPause()

    override fun hostResume() = rtbLoader.hostResume()

    override fun hostDestroy() = rtbLoader.hostDestroy()

    private fun findActivity(context: Context?): Activity? {
        var current = context
        while (current != null) {
            if (current is Activity) {
                return current
            }
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }
}
