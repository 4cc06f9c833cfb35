package com.oblatix.adsdk.rtb

import com.oblatix.adsdk.data.model.AdvertisementInfo

/**
 * Every method defaults to a no-op, so implementers override only the bidding events they need.
 */
interface RTBBiddingAdListener {
    /**
     * 需要竞价
     * @param adInfo 广告信息
     */
    fun reportBiddingSuccess(adInfo: AdvertisementInfo){

    }

    /**
     * 不竞价
     * @param adInfo 广告信息
     */
    fun reportBiddingFailed(adInfo: AdvertisementInfo){

    }

    /**
     * 竞价成功
     * @param ecmpPrice 竞价价格
     * @param adInfo 广告信息
     */
    fun onBiddingAdWin(ecmpPrice: Double, adInfo: AdvertisementInfo? = null){

    }
    /**
     * 竞价失败
     * @param ecmpPrice 竞价价格
     * @param adInfo 广告信息
     */
    fun onBiddingAdLoss(reason: Int, ecmpPrice: Double = 0.0, adInfo: AdvertisementInfo? = null){

    }
}
