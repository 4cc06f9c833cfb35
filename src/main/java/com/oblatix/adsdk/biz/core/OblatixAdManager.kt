/*
 * Implementations get an explicit close request and each host page step from start to destroy.
 */
package com.oblatix.adsdk.biz.core

/**
 * 广告管理：关闭广告及宿主页面生命周期（由 AdLifeCycleManager 分发）
 */
interface OblatixAdManager {

    fun closeAd()

    fun onHostStart()

    fun onHostResume()

    fun onHostPause()

    fun onHostStop()

    fun onHostDestroy()
}
