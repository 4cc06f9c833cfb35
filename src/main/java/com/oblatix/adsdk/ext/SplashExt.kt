package com.oblatix.adsdk.ext

import com.oblatix.adsdk.biz.logger.OblatixAdLogger
import com.oblatix.adsdk.biz.manager.OblatixAdConfigManager
import com.oblatix.adsdk.constant.OblatixAdConstants
import com.oblatix.adsdk.data.cache.OblatixAdVariable

/**
 * 开屏广告频次控制：是否需要请求开屏广告
 *
 * A splash ad is not requested (and the logger gets adNotNeeded) when, for this slot:
 * - the last one was shown less than the interval ago: openSreenInterval seconds for a cold start,
 *   openSreenHotInterval for a hot one (defaults DEFAULT_COLD_INTERVAL, DEFAULT_HOT_INTERVAL);
 * - today's exposures reached adPvTimes (default DEFAULT_EXPOSED_TIMES);
 * - today's skips reached skipTimesDay (default DEFAULT_SKIP_TIMES) and the last skip was less than
 *   skipIntervalMin minutes ago (default DEFAULT_SKIP_INTERVAL).
 * A configured 0 turns that limit off.
 */
fun isNeedSplashAd(adSlot: String, coldMode: Boolean, logger: OblatixAdLogger?): Boolean {
    val now = System.currentTimeMillis()

    val interval = if (coldMode) {
        OblatixAdConfigManager.getAdIntConfig(
            OblatixAdConstants.AD_CONFIG_OPEN_SCREEN_INTERVAL, OblatixAdConstants.DEFAULT_COLD_INTERVAL
        )
    } else {
        OblatixAdConfigManager.getAdIntConfig(
            OblatixAdConstants.AD_CONFIG_OPEN_SREEN_HOT_INTERVAL, OblatixAdConstants.DEFAULT_HOT_INTERVAL
        )
    }
    val lastExpose = OblatixAdVariable.AD_EXPOSE_TIME.get(adSlot) ?: 0L
    if (interval > 0 && lastExpose > 0 && now - lastExpose < interval * 1000L) {
        logger?.adNotNeeded("interval:$interval s, last expose ${(now - lastExpose) / 1000} s ago")
        return false
    }

    val dayInfo = OblatixAdVariable.AD_ACTION_INFO.get(adSlot)?.takeIf { it.isToday() } ?: return true

    val maxExpose = OblatixAdConfigManager.getAdIntConfig(
        OblatixAdConstants.AD_CONFIG_SHOW_TIMES, OblatixAdConstants.DEFAULT_EXPOSED_TIMES
    )
    if (maxExpose > 0 && dayInfo.exposeCount >= maxExpose) {
        logger?.adNotNeeded("exposed ${dayInfo.exposeCount} times today, max:$maxExpose")
        return false
    }

    val maxSkip = OblatixAdConfigManager.getAdIntConfig(
        OblatixAdConstants.AD_CONFIG_SKIP_TIMES, OblatixAdConstants.DEFAULT_SKIP_TIMES
    )
    val skipInterval = OblatixAdConfigManager.getAdIntConfig(
        OblatixAdConstants.AD_CONFIG_SKIP_INTERVAL, OblatixAdConstants.DEFAULT_SKIP_INTERVAL
    )
    val lastSkip = OblatixAdVariable.AD_SKIP_TIME.get(adSlot) ?: 0L
    if (maxSkip > 0 && dayInfo.skipCount >= maxSkip && lastSkip > 0 && now - lastSkip < skipInterval * 60_000L) {
        logger?.adNotNeeded("skipped ${dayInfo.skipCount} times today, last skip ${(now - lastSkip) / 1000} s ago")
        return false
    }
    return true
}
