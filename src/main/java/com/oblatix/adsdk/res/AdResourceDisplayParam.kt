package com.oblatix.adsdk.res

/**
 * 资源展示参数
 */
data class AdResourceDisplayParam(
    /** 开屏资源 */
    val isSplash: Boolean = false,
    /** 视频循环播放 */
    val isRepeat: Boolean = false,
    /** 视频静音 */
    val mute: Boolean = false,
    /** 给视频视图加布局监听，不可见（或翻页）时暂停、可见时播放 */
    val needGlobalLayoutListener: Boolean = false
)
