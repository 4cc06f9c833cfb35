/*
 * Defines the contract an ad loader implements: only loadAd, closeAd and clear must be written,
 * while every other member has a default, so isAdReady reports true, onVibrateEvent reports false,
 * and the show, timeout, countdown, listener and lifecycle hooks do nothing unless overridden.
 */
package com.oblatix.adsdk.biz.loader

import android.app.Activity
import android.view.ViewGroup
import com.oblatix.adsdk.biz.manager.PreLoadStateListener

/**
 * 广告加载器接口
 */
interface OblatixAdLoader {

    /**
     * 加载广告
     */
    fun loadAd()

    /**
     * 检查广告是否加载成功，并处于可展示状态
     */
    fun isAdReady(): Boolean = true

    /**
     * 展示广告
     */
    fun showAd(activity: Activity?) {}

    /**
     * 仅Rtb视频贴片使用，和showAd分开
     */
    fun showRtbAd(activity: Activity?, container: ViewGroup) {}

    /**
     * 仅Rtb开屏广告使用
     */
    fun onRtbAdShow(activity: Activity?) {}

    /**
     * RTB级联超时处理, 处理剩余时间加载
     */
    fun onRtbLevelTimeout() {}

    /**
     * RTB总超时处理
     */
    fun onTotalTimeout() {}

    /**
     * 具体的广告单元，可重写该方法在用户手动调用闪鸟协议时使用
     */
    fun onVibrateEvent(): Boolean = false

    /**
     * 关闭广告获取
     */
    fun closeAd()

    /**
     * 销毁广告
     */
    fun clear()

    /**
     * 设置预加载监听
     */
    fun setPreInitListener(listener: PreLoadStateListener?) {}

    /**
     * 停止倒计时
     */
    fun stopCountDown() {}

    //region fragment生命周期，用于广告感知到fragment的生命周期变化
    fun hostStart() {}

    /**
     * Like the other host hooks, this does nothing unless an implementation overrides it to react
     * to the hosting fragment's lifecycle.
     */
    fun hostStop() {}

    fun hostPause() {}

    fun hostResume() {}

    fun hostDestroy() {}
    //endregion
}
