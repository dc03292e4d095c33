// Stand-in for the ad plugin's global settings (an ad service: not rebuilt): records each setting the host
// makes and keeps the callbacks that the other stand-in parts use.
package com.tencent.mobileyybad.plugin.main.setting

import android.content.Context
import com.tencent.mobileyybad.plugin.bridge.CustomAdDataGeneratorBridge
import com.tencent.mobileyybad.plugin.bridge.GlobalSettingBridge
import com.tencent.mobileyybad.plugin.bridge.GlobalSettingFactoryBridge
import com.tencent.mobileyybad.plugin.main.StandInAdPlugin
import org.json.JSONObject

class GlobalSettingFactory : GlobalSettingFactoryBridge {
    override fun create(): GlobalSettingBridge = StandInGlobalSetting
}

private object StandInGlobalSetting : GlobalSettingBridge {

    private fun set(name: String, value: Any) = StandInAdPlugin.set("GlobalSetting", name, value)

    override fun setCustomUa(ua: String) = set("customUa", ua)
    override fun setCustomADActivityClassName(name: String) = set("customADActivityClassName", name)
    override fun setCustomPortraitActivityClassName(name: String) = set("customPortraitActivityClassName", name)
    override fun setCustomLandscapeActivityClassName(name: String) = set("customLandscapeActivityClassName", name)
    override fun setCustomFileProviderClassName(authority: String) = set("customFileProviderClassName", authority)
    override fun setCustomTransPortraitActivityClassName(name: String) = set("customTransPortraitActivityClassName", name)
    override fun setCustomRewardvideoLandscapeActivityClassName(name: String) =
        set("customRewardvideoLandscapeActivityClassName", name)
    override fun setCustomRewardvideoPortraitActivityClassName(name: String) =
        set("customRewardvideoPortraitActivityClassName", name)
    override fun setCustomDyanmicViewClassName(name: String) = set("customDyanmicViewClassName", name)
    override fun setCustomAPKDownloadDir(path: String) = set("customAPKDownloadDir", path)
    override fun setDataUseNotification(keys: List<Int>, onDataUsed: (used: Map<Int, String>) -> Unit) =
        set("dataUseNotification", keys)
    override fun setMainProcessDeviceInfo(deviceInfo: String?) = set("mainProcessDeviceInfo", deviceInfo.orEmpty())
    override fun setProcessName(name: String) = set("processName", name)
    override fun setAppInstallationChecker(installationChecker: (pkgName: String) -> Boolean) =
        set("appInstallationChecker", installationChecker)
    override fun setCustomLandingPageListener(jumpToCustomLandingPage: (Context, String, String) -> Boolean) =
        set("customLandingPageListener", jumpToCustomLandingPage)
    override fun setCustomWXLuggageListener(
        jumpToWXLuggage: (String, String, String?, String, Map<String, String>?, () -> Unit, () -> Unit) -> Unit
    ) = set("customWXLuggageListener", jumpToWXLuggage)
    override fun setChannel(channel: Int) = set("channel", channel)
    override fun setWebViewShareListener(
        landingPageShareOptions: Int,
        onShare: (Int, String, String, String, String) -> Unit
    ) = set("webViewShareListener", landingPageShareOptions)
    override fun setLandingPageReportListener(report: (String?, Int, String?, String?, Int, Long) -> Unit) =
        set("landingPageReportListener", report)
    override fun setWebDownloader(downloader: (String, String?, String?, String?, Long, () -> Unit) -> Boolean) =
        set("webDownloader", downloader)

    override fun registerAPKDownloadListener(
        onStatusUpdate: (String, String, Int, Long, Int, Int, String, String, String, String) -> Unit
    ) {
        StandInAdPlugin.apkListener = onStatusUpdate
        StandInAdPlugin.record("GlobalSetting.registerAPKDownloadListener")
    }

    override fun unregisterAPKDownloadListener() {
        StandInAdPlugin.apkListener = null
        StandInAdPlugin.record("GlobalSetting.unregisterAPKDownloadListener")
    }

    override fun setLogger(i: (String, String) -> Unit, d: (String, String) -> Unit, e: (String, String?, Throwable?) -> Unit) {
        StandInAdPlugin.logI = i
        StandInAdPlugin.record("GlobalSetting.setLogger")
    }

    override fun setBackgroundChecker(onBackground: () -> Boolean, onFront: () -> Boolean) =
        set("backgroundChecker", onBackground)
    override fun setDarkModeListener(isDark: () -> Boolean) = set("darkModeListener", isDark)
    override fun setCustomAdDataGenerator(generator: CustomAdDataGeneratorBridge) = set("customAdDataGenerator", generator)

    override fun releaseCustomAdDataGenerator() {
        StandInAdPlugin.settings.remove("customAdDataGenerator")
        StandInAdPlugin.record("GlobalSetting.releaseCustomAdDataGenerator")
    }

    override fun setDeviceInfoSetting(value: Map<Int, String?>) = set("deviceInfoSetting", HashMap(value))

    @Suppress("UNCHECKED_CAST")
    override fun getDeviceInfoSetting(): Map<Int, String?> =
        StandInAdPlugin.settings["deviceInfoSetting"] as? Map<Int, String?> ?: emptyMap()

    override fun setAuthorizeListener(authorize: (onSuccess: (JSONObject) -> Unit, onFailed: () -> Unit) -> Unit) =
        set("authorizeListener", authorize)
    override fun setApkInstaller(installApk: (path: String) -> Boolean) = set("apkInstaller", installApk)
    override fun setDisablePreloadDynamicData(disable: Boolean) = set("disablePreloadDynamicData", disable)
    override fun setThirdPartySDKVersionProvider(getWXOpenSDKVersion: () -> Int, getQQAppVersion: () -> String) =
        set("thirdPartySDKVersionProvider", getWXOpenSDKVersion)
    override fun setIsCurrentPageAllowAutoInstall(allow: Boolean) = set("isCurrentPageAllowAutoInstall", allow)
    override fun setAgreePrivacyStrategy(isAgree: Boolean) = set("agreePrivacyStrategy", isAgree)
}
