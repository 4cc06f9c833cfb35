package com.oblatix.adsdk.biz.loader.sdk.splash

import android.content.Context
import android.view.ViewGroup
import com.oblatix.adsdk.biz.detector.AdDetectorListener
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.rtb.splash.RtbSplashBaiduAdLoader

/**
 * 广告加载器（开屏）: 百度，非竞价，加载成功即展示
 *
 * The loading and showing are RtbSplashBaiduAdLoader's, without bidding (see RtbSplashShownAtOnce).
 */
class SplashBaiduAdLoader(
    context: Context,
    advertisementInfo: AdvertisementInfo,
    adContainer: ViewGroup,
    config: SplashAdLoadConfig,
    loaderListener: AdLoaderListener,
    detectorListener: AdDetectorListener
) : OblatixAdLoader by RtbSplashShownAtOnce(context, adContainer, loaderListener, { listener ->
    RtbSplashBaiduAdLoader(context, advertisementInfo, adContainer, config, listener, detectorListener, null)
})
