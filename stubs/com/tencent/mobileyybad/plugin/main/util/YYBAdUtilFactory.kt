// Stand-in for the ad plugin's utilities (an ad service: not rebuilt): keeps the user's ad choices and
// the splash cache clearing the host asks for; the "encryption" is a plain Base64 encoding.
package com.tencent.mobileyybad.plugin.main.util

import android.content.Context
import android.util.Base64
import com.tencent.mobileyybad.plugin.bridge.UtilBridge
import com.tencent.mobileyybad.plugin.bridge.UtilFactoryBridge
import com.tencent.mobileyybad.plugin.main.StandInAdPlugin

class YYBAdUtilFactory : UtilFactoryBridge {
    override fun create(): UtilBridge = StandInUtil
}

private object StandInUtil : UtilBridge {
    private fun set(name: String, value: Any) = StandInAdPlugin.set("Util", name, value)

    private fun get(name: String, default: Boolean) = StandInAdPlugin.settings[name] as? Boolean ?: default

    override fun clearSplashCacheData(context: Context, posId: String) = StandInAdPlugin.record("Util.clearSplashCacheData($posId)")

    override fun setUserAdInterestLabel(labelId: String): Boolean {
        if (labelId.isBlank()) return false
        set("userAdInterestLabel", labelId)
        return true
    }

    override fun getUserAdInterestLabel(): String = StandInAdPlugin.settings["userAdInterestLabel"] as? String ?: ""
    override fun setUserLoginStatus(isUserLogin: Boolean) = set("userLoginStatus", isUserLogin)
    override fun encryptUserData(str: String): String = Base64.encodeToString(str.toByteArray(), Base64.NO_WRAP)
    override fun setPersonalAdRecommendStatus(isOpened: Boolean) = set("personalAdRecommendStatus", isOpened)
    override fun getPersonalAdRecommendStatus(): Boolean = get("personalAdRecommendStatus", true)
    override fun setNoLoginPersonalAdRecommendStatus(isOpened: Boolean) = set("noLoginPersonalAdRecommendStatus", isOpened)
    override fun getNoLoginPersonalAdRecommendStatus(): Boolean = get("noLoginPersonalAdRecommendStatus", true)
    override fun setIsAllowShowSplashInteractiveAd(value: Boolean) = set("isAllowShowSplashInteractiveAd", value)
}
