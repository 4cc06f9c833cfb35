/*
 * Exposes a preloading loader's current state, the ad it holds, and its result code and message.
 */
package com.oblatix.adsdk.biz.manager

import com.oblatix.adsdk.data.model.AdvertisementInfo

/**
 * 可预加载的广告加载器：加载完成后等待展示，状态由 RtbLevelManager 读取
 */
interface PreLoadAdLoader {

    val preLoadState: PreLoadState

    val preLoadAd: AdvertisementInfo

    val preLoadCode: Int

    val preLoadMsg: String?
}
