/*
 * ERROR_CODE shares the value errorCode with AdErrorKeys.ERROR_CODE, so a map entry written with
 * one constant is read back by the other.
 */
package com.tencent.mobileyybad.plugin.bridge

// Reward result bridge keys
object RewardResultKeys {
    const val SEC_ID = "secId"
    const val PASSTHROUGH = "passthrough"
    const val IS_S2S_REWARD_SUCCESS = "isS2SRewardSuccess"
    const val USER_MAX_GRADIENT_REWARD_LEVEL = "userMaxGradientRewardLevel"
    const val ERROR_CODE = "errorCode"
}
