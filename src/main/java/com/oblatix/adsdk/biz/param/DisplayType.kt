package com.oblatix.adsdk.biz.param

/**
 * 素材展示方式
 */
enum class DisplayType {
    /** 默认：居中裁剪填满 */
    NORMAL,

    /** 拉伸填满 */
    FIT_PARENT,

    /** 按原比例居中完整显示 */
    WRAP_CONTENT_CENTER
}
