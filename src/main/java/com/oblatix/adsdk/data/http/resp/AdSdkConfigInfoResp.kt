/*
 * Response body of AdSdkApi.getAdSdkConfig: the two flags arrive as integers, and the config items
 * come as a nullable list.
 */
package com.oblatix.adsdk.data.http.resp

import androidx.annotation.Keep
import com.oblatix.adsdk.data.model.AdSdkConfigItem
import com.oblatix.adsdk.data.model.PackageName
import com.oblatix.adsdk.http.bean.BaseResp

@Keep
class AdSdkConfigInfoResp : BaseResp() {

    var appList: List<PackageName>? = null

    var adThirdFlag = 0

    var adYsFlag = 0


    var sdkConfigVoList: List<AdSdkConfigItem>? = null

}
