/*
 * Handles a failed token fetch by logging the error and the time spent. It then still requests the
 * ad with the tokens it was given.
 */
package com.oblatix.adsdk.biz.core

import com.oblatix.adsdk.ext.adLog

import org.json.JSONArray

internal class TokenErrorHandler(
    private val tokenRequestTime: Long,
    private val engine: OblatixAdEngine,
    private val tokens: JSONArray,
    private val totalTimeout: Long,
    private val width: Int,
    private val height: Int,
    private val needCache: Boolean
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        val cost = System.currentTimeMillis() - tokenRequestTime
        adLog("OblatixAdEngine, requestBiddingAd " + error.message + " 获取tokens失败耗时:" + cost)
        // Only the remaining budget is passed on. With a 3000 ms total and 800 ms spent, the
        // request gets 2200 ms. The value is zero or negative if the fetch used up the budget.
        engine.requestAd(tokens, totalTimeout - cost, width, height, needCache)
    }
}
