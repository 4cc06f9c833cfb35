/*
 * Builds the LinkedHashMap payloads that describe a winning ad and translates the SDK's source,
 * bidding-loss, position and template codes into a second numbering kept here. createWinInfo or
 * createSecondInfo creates a map once. setWinAdExpose and setWinAdClick then change that same map,
 * refreshing the base fields and setting is_s or is_c to 1. Every base field comes from
 * setWinAdInfo, which reads salePrice, adType, adPositionType, adTemplateType and adTitle from
 * AdvertisementInfo through the mapping functions below.
 */
package com.oblatix.adsdk.constant

import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog

object BaiduAdConstants {

    /**
     * 广告竞胜结果类型
     */
    const val AD_BIDDING_TYPE_LAYER = 1    //广告层反馈
    const val AD_BIDDING_TYPE_PRICE = 2    //ECPM比价
    const val AD_BIDDING_TYPE_BIDDING = 3  //Bidding
    const val AD_BIDDING_TYPE_OTHER = 4    //其他实验方案
    /**
     * 竞价失败原因枚举
     **/
    const val AD_BAIDU_REASON_TIMEOUT = 100                 //超时
    const val AD_BAIDU_REASON_NO_PRICE = 201                //广告无价格
    const val AD_BAIDU_REASON_BID_FAILED = 203              //竞价失败
    const val AD_BAIDU_REASON_OTHER = 900                   //其他原因

    /**
     * 百度 广告输赢结果通知
     */
    const val AD_BAIDU_REASON_LOW_PRICE = 202              //竞败，价格低
    const val AD_BAIDU_REASON_MEDIA_FREQ = 301             //竞败，流量控制
    const val AD_BAIDU_REASON_MEDIA_MATERIAL = 302         //竞败，素材不合规
    const val AD_BAIDU_REASON_MEDIA_COMPETITOR = 303       //竞败，竞品拦截
    /**
     * 投放平台
     */
    const val AD_DSP_ID_BD = 9               //百度
    const val AD_DSP_ID_KS = 3               //快手
    const val AD_DSP_ID_TB = 6               //淘宝
    const val AD_DSP_ID_JD = 8               //京东
    const val AD_DSP_ID_TOPON = 5            //Topon
    const val AD_DSP_ID_SIGMOB = 4           //sigmob
    const val AD_DSP_ID_GDT = 2              //广点通
    const val AD_DSP_ID_CSJ = 1              //穿山甲
    const val AD_DSP_ID_PDD = 7              //拼多多
    const val AD_DSP_ID_OTHER = 10           //其他
    /**ad_t素材类型：1=H，2=V，3=H动，4=V动，5=三小，6=大，7=其他*/
    const val AD_MATERIAL_TYPE_H = 1
    const val AD_MATERIAL_TYPE_V = 2
    const val AD_MATERIAL_TYPE_H_VIDEO = 3
    const val AD_MATERIAL_TYPE_V_VIDEO = 4
    const val AD_MATERIAL_TYPE_THREE = 5
    const val AD_MATERIAL_TYPE_BANNER = 6
    const val AD_MATERIAL_TYPE_OTHER = 7

    /**
     * 设置竞胜二价广告信息
     */
    fun createSecondInfo(
        requestType: Int, salePrice: Double,
        winAd: AdvertisementInfo?
    )
            : LinkedHashMap<String, Any> {
        // Insertion order is kept. Writing an existing key later replaces its value without moving
        // it, so ecpm stays in the slot setWinAdInfo gave it.
        val adInfo = LinkedHashMap<String, Any>()
        //基本信息创建
        setWinAdInfo(adInfo, winAd)

        // A positive salePrice argument replaces the ecpm copied from winAd. It is truncated, not
        // rounded, so 12.9 becomes "12". With 0 or a negative price the winAd value stays, and
        // with a null winAd no ecpm is written.
        if (salePrice > 0) {
            adInfo["ecpm"] = salePrice.toLong().toString()
        }
        // Seconds by integer division of milliseconds, so 12,345,678 ms gives 12,345.
        adInfo["ad_time"] = System.currentTimeMillis() / 1000
        // requestType is stored as given, with no range check.
        adInfo["bid_t"] = requestType
        return adInfo
    }

    /**
     * 设置竞胜广告信息
     */
    fun createWinInfo(
        requestType: Int,
        ecpm: Int, salePrice: Double,
        winAd: AdvertisementInfo?
    )
            : LinkedHashMap<String, Any> {
        val adInfo = LinkedHashMap<String, Any>()
        setWinAdInfo(adInfo, winAd)

        if (salePrice > 0) {
            adInfo["ecpm"] = salePrice.toLong().toString()
        }
        adInfo["ad_time"] = System.currentTimeMillis() / 1000
        adInfo["bid_t"] = requestType
        // The Int named ecpm is read as a BIDDINGLOSS_* code, not a price; for example
        // BIDDINGLOSS_TIME_OUT (2) gives reason 100.
        adInfo["reason"] = getBiddingLossReason(ecpm)
        // The exposure and click flags start at 0 here, and setWinAdExpose or setWinAdClick later
        // set them to 1 on the same map. createSecondInfo writes neither flag.
        adInfo["is_s"] = 0
        adInfo["is_c"] = 0
        return adInfo
    }

    /**
     * 设置输赢广告基础信息
     */
    private fun setWinAdInfo(
        adInfo: LinkedHashMap<String, Any>?,
        winAd: AdvertisementInfo?
    ) {
        // Either null leaves the map unchanged. A null winAd therefore yields a payload without
        // ecpm, adn, ad_t, ad_n or ad_ti.
        if (adInfo == null || winAd == null) {
            return
        }
        // toLong truncates the Double toward zero, and ecpm is stored as a String while adn and
        // ad_t are Ints.
        adInfo["ecpm"] = winAd.salePrice.toLong().toString()
        adInfo["adn"] = getAdDspId(winAd.adType)
        adInfo["ad_t"] = getAdMaterialType(winAd.adPositionType, winAd.adTemplateType)
        adInfo["ad_n"] = getAdDspName(winAd.adType)
        // A null title becomes an empty string, so the ad_ti key is present whenever winAd is
        // non-null.
        adInfo["ad_ti"] = winAd.adTitle ?: ""
    }

    /**
     * 设置竞胜广告曝光
     */
    fun setWinAdExpose(
        adInfo: LinkedHashMap<String, Any>?,
        winAd: AdvertisementInfo?
    ) {
        // Only a null map stops the call, so a null winAd still sets is_s. A non-null winAd
        // rewrites the base fields, which replaces an ecpm taken from the salePrice argument of
        // createWinInfo with winAd.salePrice.
        if (adInfo == null) {
            return
        }
        setWinAdInfo(adInfo, winAd)
        adInfo["is_s"] = 1
    }


    /**
     * 设置竞胜广告点击
     */
    fun setWinAdClick(
        adInfo: LinkedHashMap<String, Any>?,
        winAd: AdvertisementInfo?
    ) {
        // Follows the same rules as setWinAdExpose but ends with is_c = 1. The flags are
        // independent, so a click leaves is_s at whatever value it already had.
        if (adInfo == null) {
            return
        }
        setWinAdInfo(adInfo, winAd)
        adInfo["is_c"] = 1
    }


    /**
     * 获取百度竞价失败码
     */
    fun getBiddingLossReason(biddingLoss: Int): Int {
        val reason: Int
        // LOW_PRICE (1) gives 203, TIME_OUT (2) gives 100 and NO_AD (3) gives 201. AD_DATA_ERROR
        // (4), OTHER (5) and any unknown code fall to 900.
        when (biddingLoss) {
            OblatixAdConstants.BIDDINGLOSS_LOW_PRICE -> {
                reason = AD_BAIDU_REASON_BID_FAILED
            }
            OblatixAdConstants.BIDDINGLOSS_TIME_OUT -> {
                reason = AD_BAIDU_REASON_TIMEOUT
            }
            OblatixAdConstants.BIDDINGLOSS_NO_AD -> {
                reason = AD_BAIDU_REASON_NO_PRICE
            }
            else -> {
                reason = AD_BAIDU_REASON_OTHER
            }
        }
        return reason
    }

    /**
     * 获取投放平台的类型
     */
    fun getAdDspId(adType: Int): Int {
        // Only five sources are recognised, so AD_SOURCE_BAIDU_SSP (3) and every other source
        // become AD_DSP_ID_OTHER (10). The numberings differ: AD_SOURCE_KS is 33 but maps to 3.
        return when (adType) {
            OblatixAdConstants.AD_SOURCE_CSJ -> AD_DSP_ID_CSJ
            OblatixAdConstants.AD_SOURCE_GDT -> AD_DSP_ID_GDT
            OblatixAdConstants.AD_SOURCE_BAIDU -> AD_DSP_ID_BD
            OblatixAdConstants.AD_SOURCE_KS -> AD_DSP_ID_KS
            OblatixAdConstants.AD_SOURCE_JD -> AD_DSP_ID_JD
            else -> AD_DSP_ID_OTHER
        }
    }

    /**
     * 获取投放平台的名称
     */
    fun getAdDspName(adType: Int): String {
        // Covers the same five sources as getAdDspId, so adn and ad_n in one payload agree, and
        // any other source gets the catch-all name.
        return when (adType) {
            OblatixAdConstants.AD_SOURCE_CSJ -> "穿山甲"
            OblatixAdConstants.AD_SOURCE_GDT -> "广点通"
            OblatixAdConstants.AD_SOURCE_BAIDU -> "百度"
            OblatixAdConstants.AD_SOURCE_KS -> "快手"
            OblatixAdConstants.AD_SOURCE_JD -> "京东"
            else -> "其他"
        }
    }


    fun getAdMaterialType(adPositionType: Int, adTemplateType: Int): Int {
        // Logs on every call, so each setWinAdInfo with a non-null ad writes one log line.
        adLog("OblatixAdEngine, getAdMaterialType adPositionType:$adPositionType, adTemplateType: $adTemplateType")
        when (adPositionType) {
            // Any template other than video, including the half-screen and full-screen image
            // templates, maps to V for a splash.
            OblatixAdConstants.AD_TYPE_SPLASH -> {
                if (adTemplateType == OblatixAdConstants.AD_TEMPLATE_VIDEO) {
                    return BaiduAdConstants.AD_MATERIAL_TYPE_V_VIDEO
                }
                return BaiduAdConstants.AD_MATERIAL_TYPE_V
            }

            OblatixAdConstants.AD_TYPE_BANNER -> {
                return BaiduAdConstants.AD_MATERIAL_TYPE_BANNER
            }

            // The icon and interstitial branches return only for the templates they test. Other
            // templates leave the when without returning and reach the final OTHER.
            OblatixAdConstants.AD_TYPE_ICON -> {
                if (adTemplateType == OblatixAdConstants.AD_TEMPLATE_IMAGE) {
                    return BaiduAdConstants.AD_MATERIAL_TYPE_V
                }
            }

            OblatixAdConstants.AD_TYPE_INTERSTITIAL -> {
                if (adTemplateType == OblatixAdConstants.AD_TEMPLATE_VIDEO) {
                    return BaiduAdConstants.AD_MATERIAL_TYPE_V_VIDEO
                } else if (adTemplateType == OblatixAdConstants.AD_TEMPLATE_IMAGE) {
                    return BaiduAdConstants.AD_MATERIAL_TYPE_V
                }
            }

            // For example, position 5 with template 10 gives THREE (5), and template 7 gives H
            // (1).
            OblatixAdConstants.AD_TYPE_NATIVE -> {
                return when (adTemplateType) {
                    OblatixAdConstants.AD_TEMPLATE_VIDEO -> BaiduAdConstants.AD_MATERIAL_TYPE_V_VIDEO
                    OblatixAdConstants.AD_TEMPLATE_FULL_THREE_IMAGE -> BaiduAdConstants.AD_MATERIAL_TYPE_THREE
                    OblatixAdConstants.AD_TEMPLATE_FULL_IMAGE -> BaiduAdConstants.AD_MATERIAL_TYPE_V
                    OblatixAdConstants.AD_TEMPLATE_IMAGE_TEXT_VERTICAL -> BaiduAdConstants.AD_MATERIAL_TYPE_V
                    OblatixAdConstants.AD_TEMPLATE_IMAGE_TEXT_HORIZONTAL -> BaiduAdConstants.AD_MATERIAL_TYPE_H
                    else -> BaiduAdConstants.AD_MATERIAL_TYPE_OTHER
                }
            }

            // The information type tests the TEXT_IMAGE templates (8, 9) rather than the
            // IMAGE_TEXT ones (6, 7), so position 6 with template 7 gives OTHER (7).
            OblatixAdConstants.AD_TYPE_INFORMATION -> {
                return when (adTemplateType) {
                    OblatixAdConstants.AD_TEMPLATE_VIDEO -> BaiduAdConstants.AD_MATERIAL_TYPE_V_VIDEO
                    OblatixAdConstants.AD_TEMPLATE_TEXT_IMAGE_VERTICAL -> BaiduAdConstants.AD_MATERIAL_TYPE_V
                    OblatixAdConstants.AD_TEMPLATE_TEXT_IMAGE_HORIZONTAL -> BaiduAdConstants.AD_MATERIAL_TYPE_H
                    OblatixAdConstants.AD_TEMPLATE_FULL_THREE_IMAGE -> BaiduAdConstants.AD_MATERIAL_TYPE_THREE
                    else -> BaiduAdConstants.AD_MATERIAL_TYPE_OTHER
                }
            }
        }
        // Reached for unknown positions and for the icon or interstitial templates that were not
        // matched.
        return BaiduAdConstants.AD_MATERIAL_TYPE_OTHER
    }
}
