/*
 * Overseas response for the domain query: errorCode and errorMessage prefer meta's code and
 * message, falling back field by field to BaseResp.
 */
package com.oblatix.adsdk.data.http.resp

import androidx.annotation.Keep
import com.oblatix.adsdk.data.model.AdSdkDomain
import com.oblatix.adsdk.http.bean.BaseResp

/**
 * V3（海外）接口响应：data 为结果，meta 为结果码与描述
 */
@Keep
class AdSdkQueryDomainResp : BaseResp() {

    var data: AdSdkDomain = AdSdkDomain()

    var meta: RespMeta? = null

    override fun errorCode(): Int = meta?.code ?: resultCode

    override fun errorMessage(): String? = meta?.message ?: resultDes
}
