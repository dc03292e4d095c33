/*
 * String keys for reward ad data: ecpm, ecpmLevel, adId and adIndex.
 */
package com.tencent.mobileyybad.plugin.bridge

object RewardADDataKeys {
    const val ECPM_LEVEL = "ecpmLevel"
    const val ECPM = "ecpm"
    const val AD_ID = "adId"
    const val AD_INDEX = "adIndex"
}
