package com.oblatix.adsdk.biz.param

/**
 * banner 尺寸（dp，宽 x 高）
 */
enum class BannerSize {
    BANNER_320x50,
    BANNER_320x100,
    BANNER_300x250,
    BANNER_468x60,
    BANNER_728x90
}
