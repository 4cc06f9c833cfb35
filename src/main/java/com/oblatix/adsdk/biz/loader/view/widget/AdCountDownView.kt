package com.oblatix.adsdk.biz.loader.view.widget

/**
 * 描述:
 * 开屏广告倒计时view
 */
interface AdCountDownView {
    /**
     * 开始倒计时
     * @param countDown 总时长 单位毫秒
     */
    fun startCountDown(countDown: Int)

    /**
     * 停止倒计时
     */
    fun stopCountDown()
}
