/*
 * A flat, mutable record of one ad event. Every String defaults to empty and every number to zero,
 * so no field is ever null. @Keep keeps the class and its members through code shrinking, so the
 * field names stay as written.
 */
package com.oblatix.adsdk.log

import androidx.annotation.Keep

/**
 * 广告事件日志记录，发往日志服务器（ad/statistics）
 */
@Keep
class AppAdInfo {
    // 应用信息
    var appReqId: String = ""
    var signature: String = ""
    var bid: String = ""
    var mediaId: String = ""
    var packageName: String = ""
    var sdkVersion: String = ""
    var areaId: String = ""
    var oaid: String = ""
    var gaid: String = ""

    // 广告位与请求
    var adPosition: String = ""
    var grayTypeFlag: Int = 0
    var coldMode: Int = 0
    var speed: String = ""
    var angle: String = ""

    // 广告信息
    var adId: String = ""
    /**
     * Int flags such as this one default to 0, so a value that was never set cannot be told apart
     * from a real 0.
     */
    var adSource: Int = 0
    var adTitle: String = ""
    var adMaterialId: String = ""
    var appId: String = ""
    var miniProgramId: String = ""
    var miniProgramPath: String = ""
    var contentShowFlag: Int = 0
    var clickAreaLimitFlag: Int = 0

    // 竞价信息
    var biddingLevel: Int = 0
    var biddingType: Int = 0
    var salePrice: Double = 0.0
    var thirdMediaBidPrice: Double = 0.0
    var advId: String = ""
    var adOrderId: String = ""
    var adRuleId: String = ""
    var biddingLossReason: Int = 0
    var defaultAdv: Int = 0
    var ecpmLevel: String = ""
    var requestId: String = ""
    /** 1 数据缓存, 2 无缓存, 3 数据和资源缓存, 4 资源缓存 */
    var cache: Int = 0
    /** 0 非竞价, 1 竞价且有竞价信息, 2 竞价无竞价信息 */
    var biddingFlag: Int = 0
    var parallelFlag: Int = 0

    // 事件
    var type: Int = 0
    var fromType: Int = 0
    var duration: Long = 0
    var extra: String = ""
    var errorCode: Int = 0
    var errorMsg: String = ""
}
