package com.oblatix.adsdk.util

import android.os.Bundle

/**
 * 穿山甲激励视频 onRewardArrived 的奖励信息（Bundle 里的值）
 *
 * The keys are the reward-extra keys that SDK puts in the bundle. A missing bundle or key gives
 * an empty name, 0 and an error code of 0.
 */
class RewardBundleModel(bundle: Bundle?) {

    /** 奖励名称 */
    val rewardName: String = bundle?.getString(KEY_REWARD_NAME) ?: ""

    /** 奖励数量 */
    val rewardAmount: Int = bundle?.getInt(KEY_REWARD_AMOUNT) ?: 0

    /** 建议奖励比例（0..1） */
    val rewardPropose: Float = bundle?.getFloat(KEY_REWARD_PROPOSE) ?: 0f

    /** 服务端奖励校验的错误码与信息 */
    val serverErrorCode: Int = bundle?.getInt(KEY_ERROR_CODE) ?: 0

    val serverErrorMsg: String = bundle?.getString(KEY_ERROR_MSG) ?: ""

    companion object {
        private const val KEY_REWARD_NAME = "reward_extra_key_reward_name"
        private const val KEY_REWARD_AMOUNT = "reward_extra_key_reward_amount"
        private const val KEY_REWARD_PROPOSE = "reward_extra_key_reward_propose"
        private const val KEY_ERROR_CODE = "reward_extra_key_error_code"
        private const val KEY_ERROR_MSG = "reward_extra_key_error_msg"
    }
}
