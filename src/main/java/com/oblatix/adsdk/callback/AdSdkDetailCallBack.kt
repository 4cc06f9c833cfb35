package com.oblatix.adsdk.callback

import com.oblatix.adsdk.biz.detector.AdDetectorListener
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.request.AdRequestListener

/**
 * 用来实现广告详细信息的透传，合并请求、加载和曝光检测的回调。
 */

abstract class AdSdkDetailCallBack : AdRequestListener, AdLoaderListener, AdDetectorListener
