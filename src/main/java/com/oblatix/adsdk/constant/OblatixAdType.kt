package com.oblatix.adsdk.constant

/**
 * AD_TYPE_BANNER has ordinal 1 here, but OblatixAdConstants.AD_TYPE_BANNER is 2, so don't convert
 * between them by position.
 */
enum class OblatixAdType {
    AD_TYPE_SPLASH,//开屏
    AD_TYPE_BANNER,
    AD_TYPE_NATIVE,//信息流广告
    AD_TYPE_REWARD,//激励视频
    AD_TYPE_NEW_NATIVE //信息流广告，新协议
}
