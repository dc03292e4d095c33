/*
 * Reward ad event callbacks. onReward is overloaded, once with no argument and once with a
 * rewardInfo map, so every implementation must override both.
 */
package com.tencent.mobileyybad.plugin.bridge

interface RewardListenerBridge {
    fun onADLoad()
    fun onADShow()
    fun onADExpose()
    fun onReward()
    fun onADClick()
    fun onADClose()
    fun onADCached()
    fun onADPlay(info: Map<String, Any?>)
    fun onADComplete()
    fun onError(error: Map<String, Any?>)
    fun onReward(rewardInfo: Map<String, Any?>)
    fun onRewardDataPassthrough(data: String)
    fun onExtraReward(extraInfo: String)
}
