package com.oblatix.adsdk.http.bean

import androidx.annotation.Keep

/**
 * 接口响应基类
 *
 * body is not sent by the server: the call layer (OblatixCall) fills it with the raw response
 * text, so fields read straight from the JSON (such as replaceInfos) can still be had.
 */
@Keep
open class BaseResp {

    /** 结果码，0 为成功（没有这个字段也算成功） */
    var resultCode: Int = 0

    /** 结果描述 */
    var resultDes: String? = null

    /** 原始响应文本 */
    @Transient
    var body: String = ""

    /** The result code the call layer checks; responses that carry it elsewhere override this. */
    open fun errorCode(): Int = resultCode

    open fun errorMessage(): String? = resultDes

    companion object {
        const val SUCCESS = 0
    }
}
