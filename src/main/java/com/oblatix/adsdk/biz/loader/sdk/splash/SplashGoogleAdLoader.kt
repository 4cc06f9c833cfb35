package com.oblatix.adsdk.biz.loader.sdk.splash

import android.app.Activity
import android.view.ViewGroup
import com.oblatix.adsdk.biz.detector.AdDetectorListener
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.rtb.splash.RtbSplashGoogleAdLoader

/**
 * 广告加载器（开屏）: 谷歌，非竞价，加载成功即展示（应用开屏广告，盖在页面上）
 *
 * The loading and showing are RtbSplashGoogleAdLoader's, without bidding (see RtbSplashShownAtOnce).
 */
class SplashGoogleAdLoader(
    activity: Activity,
    advertisementInfo: AdvertisementInfo,
    adContainer: ViewGroup,
    config: SplashAdLoadConfig,
    loaderListener: AdLoaderListener,
    detectorListener: AdDetectorListener
) : OblatixAdLoader by RtbSplashShownAtOnce(activity, adContainer, loaderListener, { listener ->
    RtbSplashGoogleAdLoader(activity, advertisementInfo, adContainer, config, listener, detectorListener, null)
})
