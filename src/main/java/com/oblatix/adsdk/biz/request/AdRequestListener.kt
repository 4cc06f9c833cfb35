/*
 * Receives the stages of an ad request: its start, followed by ads with an optional default, RTB
 * info, an empty result, or a failure code with a message.
 */
package com.oblatix.adsdk.biz.request

import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.data.model.RtbInfo

interface AdRequestListener {

    fun onAdRequestStart()

    fun onAdRequestSuccess(ads: List<AdvertisementInfo>, defadInfo: AdvertisementInfo?)

    fun onRtbInfoRequestSuccess(rtbInfo: RtbInfo)

    fun onAdRequestEmpty(ad: AdvertisementInfo?)

    fun onAdRequestFail(code: Int, msg: String, ad: AdvertisementInfo?)
}
