/*
 * Reports a third-party SDK's initialisation result: success, or failure with code and message.
 */
package com.oblatix.adsdk.biz.manager

/**
 * 三方 SDK 初始化结果回调
 */
interface OnSdkInitListenter {

    fun onInitSuccess()

    fun onInitFail(errorCode: Int, errorMsg: String)
}
