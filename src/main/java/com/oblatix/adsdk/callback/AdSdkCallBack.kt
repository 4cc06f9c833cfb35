/*
 * Defines the base listener for ad events such as load, exposure, click, skip, close and failure.
 * Each hook is open and has an empty body, and onAdClose returns false, so a subclass overrides
 * only the events it needs. An override of onSplashAdClose inherits the default finished = false.
 */
package com.oblatix.adsdk.callback

import android.view.View
import androidx.annotation.Keep

@Keep
abstract class AdSdkCallBack {

    open fun onAdCountDownFinish() {

    }

    /**
     * 开屏设备选择的变化
     */
    open fun onAdItemChecked(position: Int) {

    }

    /**
     * fragment关闭
     */
    open fun onAdClose(view: View?): Boolean {
        return false
    }

    /**
     * deeplink 回调
     */
    open fun onDeeplinkCallback(success: Boolean) {

    }

    /**
     * 开屏广告跳过
     */
    open fun onAdSkip() {

    }

    /**
     * 开屏广告关闭
     */
    open fun onSplashAdClose(finished: Boolean = false) {

    }

    /**
     * 广告加载素材成功
     */
    open fun onAdLoaded() {

    }

    /**
     * 广告展示曝光
     */
    open fun onAdExposed() {

    }

    /**
     * 广告点击回调
     */
    open fun onAdClick() {

    }

    /**
     * 广告加载错误回调
     * */
    open fun onAdFail(errorCode: Int, errorMsg: String) {

    }

    /**
     * 广告加载空
     */
    open fun onAdEmpty() {

    }

}
