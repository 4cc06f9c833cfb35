/*
 * Adds only a nullable package-name list on top of BaseResp.
 */
package com.oblatix.adsdk.data.http.resp

import androidx.annotation.Keep
import com.oblatix.adsdk.data.model.PackageName
import com.oblatix.adsdk.http.bean.BaseResp

@Keep
class ApplicationConfigResp : BaseResp() {
    var appList: List<PackageName>? = null
}
