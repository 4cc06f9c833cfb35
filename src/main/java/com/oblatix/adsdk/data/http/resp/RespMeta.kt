/*
 * Result code and message of an overseas response; either one may be absent.
 */
package com.oblatix.adsdk.data.http.resp

import androidx.annotation.Keep

/**
 * V3（海外）接口的结果信息
 */
@Keep
class RespMeta {
    var code: Int? = null
    var message: String? = null
}
