/*
 * Response for AdSdkApi.getAdvertisement: nullable RTB info, an ad list, a single default_ad and a
 * sub_ad list, all null until assigned.
 */
package com.oblatix.adsdk.data.http.resp

import androidx.annotation.Keep
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.data.model.RtbInfo
import com.oblatix.adsdk.http.bean.BaseResp

@Keep
class AdvertisementInfoResp : BaseResp() {

    var adRtbInfo: RtbInfo? = null

    var ad: ArrayList<AdvertisementInfo>? = null

    var default_ad: AdvertisementInfo? = null

    var sub_ad: ArrayList<AdvertisementInfo>? = null

}
