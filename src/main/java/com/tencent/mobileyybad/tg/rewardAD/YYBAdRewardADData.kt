/*
 * Read-only view of a loaded reward ad's id, eCPM, index and eCPM level.
 */
package com.tencent.mobileyybad.tg.rewardAD

interface YYBAdRewardADData {
    fun getAdId(): String?

    fun getECPM(): Int
    fun getAdIndex(): Int
    fun getECPMLevel(): String?
}
