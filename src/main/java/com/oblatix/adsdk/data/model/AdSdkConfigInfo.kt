/*
 * Config model with the app list, two string maps and two replace-info strings; adThirdFlag and
 * adYsFlag are booleans here but integers in AdSdkConfigInfoResp.
 */
package com.oblatix.adsdk.data.model

import androidx.annotation.Keep

@Keep
class AdSdkConfigInfo {

    var appList: List<PackageName>? = null

    var config: Map<String,String>? = null

    var otherConfig: Map<String,String>? = null

    var dpReplaceInfos: String? = null

    var replaceInfos: String? = null

    var adThirdFlag = false

    var adYsFlag = false
}
