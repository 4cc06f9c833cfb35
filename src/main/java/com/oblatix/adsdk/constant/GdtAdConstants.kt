/*
 * Maps BIDDINGLOSS_* codes to a second set of loss reasons. Low price gives 1, timeout gives 101
 * and no ad gives 2, while codes 4, 5 and any unknown value give 10001.
 */
package com.oblatix.adsdk.constant

object GdtAdConstants {
    fun getBiddingLossReason(biddingLoss: Int): Int {
        val reason: Int
        when (biddingLoss) {
            OblatixAdConstants.BIDDINGLOSS_LOW_PRICE -> {
                reason = 1
            }
            OblatixAdConstants.BIDDINGLOSS_TIME_OUT -> {
                reason = 101
            }
            OblatixAdConstants.BIDDINGLOSS_NO_AD -> {
                reason = 2
            }
            else -> {
                reason = 10001
            }
        }
        return reason
    }
}
