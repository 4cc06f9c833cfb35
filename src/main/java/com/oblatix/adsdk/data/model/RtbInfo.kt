package com.oblatix.adsdk.data.model

import androidx.annotation.Keep
import com.oblatix.adsdk.rtb.RtbLevel

/**
 * RTB 竞价信息：按竞价层级分组的广告，及兜底广告
 */
@Keep
class RtbInfo {

    /** 层级 -> 该层的广告与底价 */
    var adsMap: Map<Int, RtbLevel>? = null

    /** 2 为混合竞价（按 parallelFlag 分串行、并行） */
    var grayTypeFlag: Int = 0

    /** 兜底广告 */
    var adDefaultInfo: AdvertisementInfo? = null
}
