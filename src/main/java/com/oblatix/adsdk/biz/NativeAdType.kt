package com.oblatix.adsdk.biz

/**
 * 原生广告类型
 */
enum class NativeAdType {
    UNKNOWN,

    /** 信息流 */
    FEED_AD,

    /** 竖版视频流 */
    DRAW_AD
}
