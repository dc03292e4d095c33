/*
 * Declares global settings passed across the bridge: class-name overrides, paths, flags, and many
 * callbacks the host supplies as Kotlin function types. Several calls come in pairs that share
 * state. registerAPKDownloadListener goes with unregisterAPKDownloadListener,
 * setCustomAdDataGenerator goes with releaseCustomAdDataGenerator, and setDeviceInfoSetting goes
 * with getDeviceInfoSetting over the same Map<Int, String?> type.
 * GlobalSettingFactoryBridge.create supplies the instances.
 */
package com.tencent.mobileyybad.plugin.bridge

import android.content.Context
import org.json.JSONObject

interface GlobalSettingBridge {

    fun setCustomUa(ua: String)
    fun setCustomADActivityClassName(name: String)
    fun setCustomPortraitActivityClassName(name: String)
    fun setCustomLandscapeActivityClassName(name: String)
    fun setCustomFileProviderClassName(authority: String)
    fun setCustomTransPortraitActivityClassName(name: String)
    fun setCustomRewardvideoLandscapeActivityClassName(name: String)
    fun setCustomRewardvideoPortraitActivityClassName(name: String)
    fun setCustomDyanmicViewClassName(name: String)
    fun setCustomAPKDownloadDir(path: String)
    /**
     * Ids are Ints both in the keys list and in the map given to onDataUsed, whose values are
     * Strings; a duplicate Int in the list can appear only once as a map key.
     */
    fun setDataUseNotification(
        keys: List<Int>,
        onDataUsed: (used: Map<Int, String>,) -> Unit
    )
    fun setMainProcessDeviceInfo(deviceInfo: String?)
    fun setProcessName(name: String)
    /**
     * The checker is a plain predicate on a package name, so it must return its answer directly
     * with no callback to defer it.
     */
    fun setAppInstallationChecker(installationChecker: (pkgName: String) -> Boolean)
    /**
     * The lambda gets the Context, landing page URL and deeplink, and returns a Boolean, so the
     * host decides synchronously.
     */
    fun setCustomLandingPageListener(
        jumpToCustomLandingPage: (
            context: Context,
            landingPageUrl: String,
            deeplink: String
        ) -> Boolean
    )
    /**
     * jumpToWXLuggage returns Unit and signals its outcome by calling the onSuccessCallback or
     * onErrorCallback it is handed; appType and sceneStatMap may be null.
     */
    fun setCustomWXLuggageListener(
        jumpToWXLuggage: (
            userName: String,
            path: String,
            appType: String?,
            extraData: String,
            sceneStatMap: Map<String, String>?,
            onSuccessCallback: () -> Unit,
            onErrorCallback: () -> Unit
        ) -> Unit
    )
    fun setChannel(channel: Int)
    /**
     * landingPageShareOptions is given to the setter and also comes back as the first argument of
     * onShare.
     */
    fun setWebViewShareListener(
        landingPageShareOptions: Int,
        onShare: (
            landingPageShareOptions: Int,
            title: String,
            thumbUrl: String,
            dynamicDetail: String,
            objectId: String
        ) -> Unit
    )

    /**
     * url, adId and traceId are nullable; eventId and destType are Ints and timeStamp is a Long.
     */
    fun setLandingPageReportListener(
        report: (
            url: String?,
            eventId: Int,
            adId: String?,
            traceId: String?,
            destType: Int,
            timeStamp: Long
        ) -> Unit
    )

    /**
     * Returns whether the host takes the download. onSuccess is a callback handed to the host.
     */
    fun setWebDownloader(
        downloader: (
            url: String,
            userAgent: String?,
            contentDisposition: String?,
            mimeType: String?,
            contentLength: Long,
            onSuccess: () -> Unit,
        ) -> Boolean
    )
    fun registerAPKDownloadListener(
        onStatusUpdate: (
            eCode: String,
            eMsg: String,
            taskId: Int,
            totalSize: Long,
            status: Int,
            progress: Int,
            pkgName: String,
            appName: String,
            iconUrl: String,
            extInfo: String,
        ) -> Unit
    )
    /**
     * Takes no listener argument, so it cannot pick out one registration among several.
     */
    fun unregisterAPKDownloadListener()
    /**
     * i and d each take two Strings; e takes a nullable second String and a nullable Throwable.
     */
    fun setLogger(
        i: (String, String) -> Unit,
        d: (String, String) -> Unit,
        e: (String, String?, Throwable?) -> Unit
    )
    /**
     * Two separate predicates are supplied, so the background and foreground answers are asked for
     * independently and need not be opposites.
     */
    fun setBackgroundChecker(onBackground: () -> Boolean, onFront: () -> Boolean)
    fun setDarkModeListener(isDark: () -> Boolean)
    fun setCustomAdDataGenerator(generator: CustomAdDataGeneratorBridge)
    fun releaseCustomAdDataGenerator()
    /**
     * Values are nullable, so a key present with a null value is distinct from a missing key.
     */
    fun setDeviceInfoSetting(value: Map<Int, String?>)
    fun getDeviceInfoSetting(): Map<Int, String?>
    /**
     * authorize is handed two callbacks and reports its outcome by calling onSuccess with a
     * JSONObject or onFailed with no argument.
     */
    fun setAuthorizeListener(authorize: (onSuccess: (JSONObject) -> Unit, onFailed: () -> Unit) -> Unit)
    fun setApkInstaller(installApk: (path: String) -> Boolean)
    fun setDisablePreloadDynamicData(disable: Boolean)
    /**
     * The first provider returns an Int and the second a String, so the two versions are read in
     * different forms.
     */
    fun setThirdPartySDKVersionProvider(getWXOpenSDKVersion: () -> Int, getQQAppVersion: () -> String)
    fun setIsCurrentPageAllowAutoInstall(allow: Boolean)
    fun setAgreePrivacyStrategy(isAgree: Boolean)
}
