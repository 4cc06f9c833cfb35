package com.oblatix.adsdk.data.model

import androidx.annotation.Keep
import com.oblatix.adsdk.constant.OblatixAdConstants
import com.oblatix.adsdk.util.DateTimeUtil

/**
 * 广告信息：服务端下发的一条广告（reqAd 的 ad/sub_ad/default_ad 及 RTB 层级里的 adsList），
 * 以及加载、竞价、上报过程中记在广告上的本地状态。
 *
 * Equality is identity: an ad is mutated while it loads, and is kept in lists and used as a map key
 * for that whole time.
 */
@Keep
class AdvertisementInfo {

    /** 广告id */
    var id: String? = null

    /** 三方广告的广告位id（posId），自有广告的广告主id */
    var adId: String? = null

    /** 广告来源，见 OblatixAdConstants.AD_SOURCE_* */
    var adType: Int = 0

    var appId: String? = null
    var adTitle: String? = null
    var content: String? = null
    var adTip: String? = null
    var adMaterialId: String? = null
    var adOrderId: String? = null
    var adRuleId: String? = null
    var requestId: String? = null

    /** 广告位类型（开屏、banner、icon、插屏、原生、信息流）与模板类型 */
    var adPositionType: Int = 0
    var adTemplateType: Int = 0

    // 素材
    var hasVideo: Int = 0
    var adImageUrl: String? = null
    var adUrl: List<String>? = null
    var adVideoUrl_2: String? = null
    var hideButton: Int = 0
    var openScreenDuring: Int = 0
    var showType: Int = 0
    var skipType: Int = 0
    var contentShowFlag: Int = 0
    var clickAreaLimitFlag: Int = 0
    var expireTime: String? = null

    // 开屏入画（点睛）
    var rhFlag: Int = 0
    var rhImgUrl: String? = null
    var rhTabIndex: Int = 0

    // 点击
    var redirectUrl: String? = null
    var loadingUrl: String? = null
    var openExternal: Boolean = false
    var miniProgramId: String? = null
    var miniProgramPath: String? = null

    // 监测链接：es 曝光（按时机分组），ec 点击，dp 唤起成功/失败
    var es: Map<String, List<String?>>? = null
    var ec: List<String?>? = null
    var dpSuccessMonitorUrls: List<String?>? = null
    var dpFailMonitorUrls: List<String?>? = null

    // 竞价
    var biddingFlag: Boolean = false
    /** 竞价信息（JSON 文本：adm/token/adid） */
    var biddingInfo: String? = null
    var parallelFlag: Boolean = false
    var biddingLevel: Int = 0
    var biddingType: Int = 0
    var adBiddingType: Int = 0
    var salePrice: Double = 0.0
    var basePrice: Double = 0.0
    var thirdMediaBidPrice: Double = 0.0
    var biddingLossReason: Int = 0
    var ecpmLevel: String? = null

    /** 1 为兜底广告 */
    var defaultAdv: Int = 0

    // 本地状态
    var isCacheAd: Boolean = false
    var cacheRes: Boolean = false
    var showTime: Long? = null
    var curType: Int = 0
    var curTime: Long = 0

    /** 三方 SDK 广告 */
    val isSdkAd: Boolean
        get() = adType in SDK_SOURCES

    /** 自有广告 */
    val isOblatixAd: Boolean
        get() = adType == OblatixAdConstants.AD_SOURCE_OBLATIX

    /** Names under which the code reads or writes the same fields (one field each). */
    var isDefaultAdv: Int
        get() = defaultAdv
        @JvmName("setIsDefaultAdv")
        set(value) {
            defaultAdv = value
        }

    val cacheAd: Boolean
        get() = isCacheAd

    var adVideoUrl: String?
        get() = adVideoUrl_2
        set(value) {
            adVideoUrl_2 = value
        }

    val title: String?
        get() = adTitle

    var eCPMLevel: String?
        get() = ecpmLevel
        set(value) {
            ecpmLevel = value
        }

    /**
     * A cached ad is valid until its expireTime; one without an expireTime never expires, one
     * whose expireTime cannot be read is taken as expired.
     */
    fun isCacheValid(): Boolean {
        val expire = expireTime
        if (expire.isNullOrEmpty()) {
            return true
        }
        val expireMillis = DateTimeUtil.formatStringToLong(expire)
        return expireMillis > 0 && System.currentTimeMillis() < expireMillis
    }

    /** 日志描述 */
    fun adInfo(): String {
        return "id:$id, adId:$adId, adType:$adType, title:$adTitle, biddingLevel:$biddingLevel, " +
                "biddingType:$biddingType, salePrice:$salePrice, defaultAdv:$defaultAdv"
    }

    override fun toString(): String = "AdvertisementInfo(${adInfo()})"

    companion object {
        private val SDK_SOURCES = setOf(
            OblatixAdConstants.AD_SOURCE_GDT,
            OblatixAdConstants.AD_SOURCE_CSJ,
            OblatixAdConstants.AD_SOURCE_KS,
            OblatixAdConstants.AD_SOURCE_BAIDU,
            OblatixAdConstants.AD_SOURCE_UBIX,
            OblatixAdConstants.AD_SOURCE_JD,
            OblatixAdConstants.AD_SOURCE_GOOGLE
        )
    }
}
