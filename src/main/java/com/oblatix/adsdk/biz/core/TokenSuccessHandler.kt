/*
 * Runs after tokens are fetched. It logs the elapsed time and requests the ad with the same
 * parameters, shortening the timeout by that time.
 */
package com.oblatix.adsdk.biz.core

import com.oblatix.adsdk.ext.adLog

import org.json.JSONArray

internal class TokenSuccessHandler(
    private val tokenRequestTime: Long,
    private val engine: OblatixAdEngine,
    private val tokens: JSONArray,
    private val totalTimeout: Long,
    private val width: Int,
    private val height: Int,
    private val needCache: Boolean
) : () -> Unit {
    override fun invoke() {
        val cost = System.currentTimeMillis() - tokenRequestTime
        adLog("OblatixAdEngine, requestBiddingAd 获取tokens完成耗时:" + cost)
        // For example, a 5000 ms total minus a 1200 ms cost leaves 3800 ms.
        engine.requestAd(tokens, totalTimeout - cost, width, height, needCache)
    }
}
