/*
 * Declares operations for ad requests, device and app info, APK tasks, script handling, clicks and
 * exposure; a ManagerBridge hands out an instance through getActionTrigger. Clicks and exposures
 * come in variants: one takes an ad object or view, a ByJson form takes the ad as a JSON string
 * plus a posId, and an Ext form adds a params map.
 */
package com.tencent.mobileyybad.plugin.bridge

import android.content.Context
import android.view.View
import org.json.JSONObject

interface ActionTriggerBridge {
    fun getAdRequestCgi(type: Int): String
    fun getAdRequestParams(
        count: Int,
        type: Int,
        posId: String,
        loadAdParams: Map<String, Any?>,
    ): Map<String, String>
    /**
     * Returns both values in one Pair, and either side may be null on its own.
     */
    fun getTaidAndOaid(): Pair<String?, String?>
    fun getDeviceInfo(reportType: Int): JSONObject
    fun getDeviceInfoWait(reportType: Int, immediate: Boolean): JSONObject
    fun getDeviceInfoByParams(deviceInfoParam: Map<String, Any?>?): JSONObject
    fun getAppInfoFromAdJson(adJson: String): JSONObject?
    fun getDownloadedApkList(context: Context): List<JSONObject>
    fun getApkInfoListMap(): List<Map<String, Any?>>
    fun getApkInfoMap(pkgName: String): Map<String, Any?>
    fun installApp(context: Context, taskId: Int)
    fun deleteApp(context: Context, taskId: Int)
    /**
     * The result comes back through jsCallback rather than a return value, so callers should not
     * assume it has run when handleJs returns.
     */
    fun handleJs(
        webView: View?,
        jsAdPosInfo: JSONObject,
        jsContent: String,
        jsCallback: (String) -> Unit,
    )
    fun sendUpdateWuJiRequest()
    /**
     * adNativeRef is typed Any, so the type check is left to the implementation at runtime.
     */
    fun doClick(adNativeRef: Any, clickView: View, params: Map<String, Any?>)
    fun doClickByJson(adJson: String, posId: String, clickView: View, params: Map<String, Any?>)
    /**
     * adOrView and mView are both nullable, and exposureGapMs is a Long millisecond gap.
     */
    fun onExposure(adOrView: Any?, mView: View?, exposureGapMs: Long)
    fun onExposureExt(adOrView: Any?, mView: View?, exposureGapMs: Long, params: Map<String, Any?>)
    fun onExposureByJson(adJson: String, posId: String, mView: View?, exposureGapMs: Long)
    fun onExposureByJsonExt(adJson: String, posId: String, mView: View?, exposureGapMs: Long, params: Map<String, Any?>)
}
