/*
 * Runs when the total show timeout expires and ends an ad that is still pending. It logs the
 * engine's flags first. It acts only if the ad has not been exposed, closed or stopped and the
 * engine is still valid.
 */
package com.oblatix.adsdk.biz.core

import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.ext.adLog

internal class MonitorTotalTimeoutHandler(
    private val engine: OblatixAdEngine
) : (Long) -> Unit {
    override fun invoke(time: Long) {
        adLog(
            "OblatixAdEngine, show timeout " +
                "isAdExpose:" + engine.isAdExpose +
                ", isAdClose:" + engine.isAdClose +
                ", isAdStop:" + engine.isAdStop +
                ", valid:" + engine.valid
        )
        if (!engine.isAdExpose &&
            !engine.isAdClose &&
            !engine.isAdStop &&
            engine.valid
        ) {
            val ad = engine.advertisementInfo
            // When ad info is present, the timeout is reported as a render failure with the
            // show-timeout code. Without ad info, the splash is closed with true.
            if (ad != null) {
                engine.onAdRenderFail(ad, OblatixAdErrorCode.AD_SHOW_TIME_OUT, OblatixAdErrorCode.AD_SHOW_TIME_OUT_DESC)
            } else {
                engine.onSplashAdClose(true)
            }
        }
    }
}
