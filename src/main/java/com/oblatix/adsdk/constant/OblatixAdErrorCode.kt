/*
 * Integer error codes, with description strings for a few of them. The small codes cover every
 * value from 1 to 22 exactly once but are declared out of order, so check the whole list before
 * assigning a new number.
 */
package com.oblatix.adsdk.constant

object OblatixAdErrorCode {
    const val AD_REQUEST_TIMEOUT_ERROR = 1
    const val AD_IMAGE_LOAD_ERROR = 6
    const val AD_BIDDING_FAIL = 22
    const val AD_LOAD_EMPTY = 21//加载空
    const val AD_SDK_TYPE_NOT_SUPPORT = 9
    const val AD_REQUEST_CONFIG_CLOSE = 20 //配置关闭广告
    const val AD_SDK_PARAMETER_ERROR = 5 //参数错误
    const val AD_STYLE_NOT_SUPPORT = 8
    const val AD_UNKNOWN_ERROR = 7
    const val AD_VIDEO_LOAD_ERROR = 10 //视频广告加载错误
    const val AD_VIDEO_PLAY_ERROR = 11    //视频广告播放错误
    const val AD_VIDEO_URL_ERROR = 12  //视频广告地址错误
    const val AD_TOTAL_TIMEOUT = 13    //整体超时
    const val AD_IMAGE_NETWORK_ERROR = 14  //图片加载网络错误
    const val AD_IMAGE_TIMEOUT_ERROR = 15 //图片加载超时
    const val AD_UNVALID_ERROR = 16


    const val AD_RTB_LOAD_TIME_OUT = 18 //rtb 广告接口超时
    const val AD_RTB_LOAD_TIME_OUT_DESC = "rtb ad load timeout"//rtb 广告接口超时
    const val AD_SHOW_TIME_OUT = 19 //广告展示超时
    const val AD_SHOW_TIME_OUT_DESC = "ad show timeout"  //广告展示超时
    const val AD_TOTAL_TIMEOUT_DESC = "ad total timeout"
    const val AD_REQUEST_ERROR_DESC = "ad request error"//广告接口请求失败
    /**
     * These two are bases rather than single codes, and both sit far above the 1 to 22 range.
     */
    const val AD_HTTP_ERROR_BASE = 100000 //广告接口请求失败
    const val AD_SDK_ERROR_BASE = 200000 //SDK错误
    const val AD_REQUEST_NETWORK_ERROR = 17
    const val AD_RESULT_OVER_BIZ_ERROR = 2
    const val AD_RESULT_OVER_BIZ_ERROR_DESC = "ad biz error clear "
    const val AD_PARAMETER_INVALID_ERROR = 3 //参数错误
    const val AD_IMAGE_URL_ERROR = 4 //图片地址错误
}
