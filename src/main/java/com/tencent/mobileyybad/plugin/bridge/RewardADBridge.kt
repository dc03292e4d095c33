/*
 * Declares one reward ad, made by RewardADFactoryBridge.create. Setters configure tips, dialogs,
 * params and data, loadAD, showAD and closeAD drive the ad, and getters read its state. loadAD,
 * showAD and closeAD return Unit, so events reach the caller through the RewardListenerBridge
 * given to create.
 */
package com.tencent.mobileyybad.plugin.bridge

interface RewardADBridge {
    /**
     * Takes a single unmet and done pair, while setRewardADTopTips splits the texts into v and s
     * pairs.
     */
    fun setLeftTopTips(unmetTipsText: String?, hasDoneTipsText: String?)
    fun setCloseDialogTips(dialogText: String?, confirmButtonText: String?, cancelButtonText: String?)
    fun setExposurePassThroughInfo(info: Map<String, String>)
    fun setCustomExtraRewardInfo(info: String)
    fun setGainRewardTime(gainRewardTime: Int)
    fun setLoadAdParams(info: Map<String, Any?>)
    fun setVideoVolumeOn(on: Boolean)
    fun setOneMoreAdTips(text: String?)
    fun setCustomDynamicData(data: String)
    fun setCustomGradientRewardInfo(info: String)
    fun getECPM(): Int
    fun getECPMLevel(): String?
    fun loadAD()
    fun showAD()
    fun closeAD()
    fun hasShown(): Boolean
    fun getPassThroughDataJson(): String
    fun isInteractiveAd(): Boolean
    fun getActivateAdKeys(): List<String>
    fun getAidList(): List<String>
    fun getExpireTimestamp(): Long
    /**
     * generator is nullable here, unlike in GlobalSettingBridge.setCustomAdDataGenerator, so null
     * is accepted.
     */
    fun setCustomAdDataGenerator(generator: CustomAdDataGeneratorBridge?)
    fun getAdInfoByAdKey(adKey: String): String?
    fun setRewardADTopTipsExt(
        shorterThanRewardVid: String?,
        vUnmet: String?,
        vHasDone: String?,
        sUnmet: String?,
        sHasDone: String?,
    )
    fun setRewardADTopTips(
        vUnmet: String?,
        vHasDone: String?,
        sUnmet: String?,
        sHasDone: String?,
    )
    fun setRewardADCloseDialogTips(
        vDialog: String?,
        vConfirm: String?,
        vCancel: String?,
        sDialog: String?,
        sConfirm: String?,
        sCancel: String?,
    )
    /**
     * holder is nullable, so null may be passed.
     */
    fun setRewardDialogContentViewHolder(holder: DialogContentViewBridge?)
}
