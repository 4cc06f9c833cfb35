/*
 * One entry of sdkConfigVoList, holding two nullable config strings.
 */
package com.oblatix.adsdk.data.model

import androidx.annotation.Keep

@Keep
class AdSdkConfigItem {

    var configInfo: String? = null

    var otherConfigInfo: String? = null

}
