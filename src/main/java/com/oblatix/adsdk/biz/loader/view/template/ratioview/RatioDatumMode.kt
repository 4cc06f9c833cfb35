package com.oblatix.adsdk.biz.loader.view.template.ratioview

/**
 * 按比例布局时以哪一边为基准
 */
enum class RatioDatumMode {
    /** 宽度为准，高度按比例 */
    DATUM_WIDTH,

    /** 高度为准，宽度按比例 */
    DATUM_HEIGHT
}
