package com.oblatix.adsdk.util

/**
 * 进阶奖励：累计一次激励视频里分次发放的奖励
 */
class RewardAdvancedInfo {

    /** 已发放的奖励总量 */
    var rewardAdvancedAmount: Float = 0f
        private set

    /**
     * Adds one reward: its amount scaled by the suggested proportion when one is given (a full
     * reward otherwise), or the whole amount when the video was watched to the end.
     */
    fun proxyRewardModel(model: RewardBundleModel, isVideoComplete: Boolean) {
        val propose = model.rewardPropose
        rewardAdvancedAmount += if (isVideoComplete || propose <= 0f) {
            model.rewardAmount.toFloat()
        } else {
            model.rewardAmount * propose
        }
    }
}
