/*
 * Immutable reward outcome, built from the bridge's map by fromMap.
 */
package com.tencent.mobileyybad.tg.rewardAD

import com.tencent.mobileyybad.plugin.bridge.RewardResultKeys

/**
 * 激励结果，字段对应 [RewardResultKeys]。
 */
class RewardResult(
    val secId: String?,
    val passthrough: String?,
    val isS2SRewardSuccess: Boolean,
    val userMaxGradientRewardLevel: Int,
    val errorCode: Int,
) {
    /**
     * Casts are strict. A Long 1 under USER_MAX_GRADIENT_REWARD_LEVEL fails the Int check and
     * gives 0, and the String "true" under IS_S2S_REWARD_SUCCESS gives false.
     */
    companion object {
        /** 缺失或类型不符的字段取 null / false / 0 */
        @JvmStatic
        fun fromMap(map: Map<String, Any?>): RewardResult = RewardResult(
            map[RewardResultKeys.SEC_ID] as? String,
            map[RewardResultKeys.PASSTHROUGH] as? String,
            map[RewardResultKeys.IS_S2S_REWARD_SUCCESS] as? Boolean ?: false,
            map[RewardResultKeys.USER_MAX_GRADIENT_REWARD_LEVEL] as? Int ?: 0,
            map[RewardResultKeys.ERROR_CODE] as? Int ?: 0,
        )
    }
}
