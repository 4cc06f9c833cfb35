package com.oblatix.adsdk.http.core.adapter.call

import com.oblatix.adsdk.exception.AdSDKException

/**
 * 接口调用：execute 同步执行，返回解析好的响应对象
 */
interface OblatixCall<T> {

    /**
     * Runs the request on the calling thread. A transport error, an HTTP error status, an
     * unreadable body or a result code other than success throws AdSDKException.
     */
    @Throws(AdSDKException::class)
    fun execute(): T

    fun cancel()

    fun isCanceled(): Boolean
}
