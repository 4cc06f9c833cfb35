package com.oblatix.adsdk.exception

/**
 * A failed request: a transport error or a result code from the server other than success.
 */
class AdSDKException(
    val errorCode: Int,
    val resultDes: String?,
    cause: Throwable? = null
) : Exception("errorCode:$errorCode, resultDes:$resultDes", cause)
