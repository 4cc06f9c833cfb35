package com.oblatix.adsdk.biz.loader

import android.view.View
import com.oblatix.adsdk.data.model.AdvertisementInfo

/**
 * 广告加载回调
 */
interface AdLoaderListener {

    /**
     * 开始加载广告
     */
    fun onAdLoadStart()

    /**
     * 广告加载成功
     */
    fun onAdLoadSuccess(ad: View?)

    /**
     * 单个广告位加载成功回调
     */
    fun onAdSdkLoaded(adInfo: AdvertisementInfo) {}

    /**
     * 广告渲染失败
     */
    fun onAdRenderFail(adInfo: AdvertisementInfo?, errCode: Int, errorMsg: String) {}

    /**
     * 广告加载失败
     */
    fun onAdLoadFail(errCode: Int, errMsg: String)


    /**
     * 广告曝光
     */
    fun onAdSdkExpose()

    /**
     * 广告关闭
     */
    fun onAdClose(view: View?)

    /**
     * 广告点击
     */
    fun onAdSdkClick()

    /**
     * 广告倒计时结束
     */
    fun onAdCountDownFinish()

    /**
     * 广告跳过
     */
    fun onAdSkip()


    /**
     * Video playback started. Unlike the RTB callbacks, this has no default body, so every
     * listener must implement it even if it ignores the event.
     */
    fun onAdSdkPlayStart()

    /**
     * Video playback completed. Like onAdSdkPlayStart, this has no default, so every listener must
     * implement it.
     */
    fun onAdSdkPlayComplete()

    /**
     * Reward granted. This is also abstract, so a listener with no reward handling still needs an
     * empty override.
     */
    fun onAdSdkReward()

    /**
     * 竞价结果
     * 广告是否竞价成功（如果广告没有广告原来的竞价过程，则默认竞价成功）
     *
     * @param adInfo 广告信息
     * @param isSuccess 是否竞价成功
     * @param fromCache 是否从缓存读取的广告
     * @param message 竞价回调message
     * @param extra 竞价回调extra
     */
    fun onBiddingResult(
        adInfo: AdvertisementInfo,
        isSuccess: Boolean,
        fromCache: Boolean,
        message: String,
        extra: String?,
    ) {
    }

    /**
     * 广告处于可展示状态
     */
    fun onAdItemChecked(poolItemId: Int)
    //region RTB

    /**
     * RTB开屏广告开始加载
     */
    fun onRtbAdLoadStart(adInfo: AdvertisementInfo) {}

    /**
     * 单个广告渲染成功
     * adItemView 广告视图
     */
    fun onRtbAdLoadSuccess(adItemView: View?, adInfo: AdvertisementInfo) {}

    /**
     * 单个广告渲染失败
     * errCode 错误码
     * errorMsg 错误信息
     */
    fun onRtbAdLoadFail(errCode: Int, errorMsg: String, adInfo: AdvertisementInfo) {}

    /**
     * 单个广告的渲染百分比
     * adItemView 广告视图
     */
    fun onRtbLoadDetectExposed(adItemView: View?, adInfo: AdvertisementInfo) {}

    /**
     * 单个广告展示
     */
    fun onRtbAdShow(loader: OblatixAdLoader?, adInfo: AdvertisementInfo?) {}

    /**
     * 单个广告点击
     */
    fun onRtbAdClick(adInfo: AdvertisementInfo) {}

    /**
     * 单个广告跳过
     */
    fun onRtbAdSkip(adInfo: AdvertisementInfo) {}

    /**
     * 单个广告倒计时结束
     * 跳过或播放完成后回调
     */
    fun onRtbAdCountDownFinish(adInfo: AdvertisementInfo) {}

    /**
     * 单个广告类型加载时间到下一级
     * 当前广告类型失败后进行下一级广告类型加载
     */
    fun onRtbNextLevel() {}
    //endregion


    /**
     * 当前广告是否处于deeplink状态时，当用户点击外部链接时回调
     * 用于在此方法中可以再开启效果计时器，当deeplink类广告点击跳走以后，无法在Activity的onResume中再回调
     */
    fun onDeeplinkCallback(status: Boolean) {}

    /**
     * 开屏广告类型，用于区分普通开屏和第三方App启动回调
     */
    fun onSplashAdClose(thirdClose: Boolean = false) {}

}
