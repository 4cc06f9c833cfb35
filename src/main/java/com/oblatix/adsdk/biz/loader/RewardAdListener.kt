package com.oblatix.adsdk.biz.loader

/**
 * 激励视频广告回调接口
 */
interface RewardAdListener {

    /**
     * 广告加载成功
     */
    fun onADLoad() {}

    /**
     * 视频开始播放
     */
    fun onVideoStart() {}

    /**
     * 视频播放完成
     */
    fun onVideoComplete() {}

    /**
     * 广告曝光
     */
    fun onADExpose() {}

    /**
     * 广告关闭回调 跳过的话也会回调
     */
    fun onADClose(info: String?) {}

    /**
     * 视频播放出错
     */
    fun onVideoFailed(errCode: Int, errorMsg: String) {}

    /**
     * 广告点击回调
     */
    fun onADClick() {}

    /**
     * 验证成功 可发放奖励
     */
    fun onReward(transId: String?) {}

    /**
     * 当前广告是否处于deeplink状态时，当用户点击外部链接时回调
     * 用于在此方法中可以再开启效果计时器，当deeplink类广告点击跳走以后，无法在Activity的onResume中再回调
     */
    fun onDeeplinkCallback(status: Boolean) {}

    /**
     * 视频播放跳过结束
     */
    fun onVideoSkip() {}

    /**
     * 出错回调
     */
    fun onError(errCode: Int, errorMsg: String) {}
}
