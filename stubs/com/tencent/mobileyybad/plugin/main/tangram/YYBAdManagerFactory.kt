// Stand-in for the ad plugin's manager and action trigger (an ad service: not rebuilt): it answers from
// the ad JSON it is given and the device it runs on, calls back the host's callbacks, and simulates the
// download of the app an ad promotes.
package com.tencent.mobileyybad.plugin.main.tangram

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.view.View
import com.tencent.mobileyybad.plugin.bridge.ActionParamsKeys
import com.tencent.mobileyybad.plugin.bridge.ActionTriggerBridge
import com.tencent.mobileyybad.plugin.bridge.ApkInfoKeys
import com.tencent.mobileyybad.plugin.bridge.ClickCallbackBridge
import com.tencent.mobileyybad.plugin.bridge.ClickResultKeys
import com.tencent.mobileyybad.plugin.bridge.EffectExposedCallbackBridge
import com.tencent.mobileyybad.plugin.bridge.ExposureCallbackBridge
import com.tencent.mobileyybad.plugin.bridge.LandingPageCallbackBridge
import com.tencent.mobileyybad.plugin.bridge.ManagerBridge
import com.tencent.mobileyybad.plugin.bridge.ManagerFactoryBridge
import com.tencent.mobileyybad.plugin.main.StandInAdPlugin
import java.lang.ref.WeakReference
import org.json.JSONObject

class YYBAdManagerFactory : ManagerFactoryBridge {
    override fun create(): ManagerBridge = StandInManager
}

private object StandInManager : ManagerBridge {
    override fun init(context: Context, appId: String?, onSuccess: () -> Unit, onError: (Int) -> Unit) {
        StandInAdPlugin.record("Manager.init($appId)")
        if (appId.isNullOrBlank()) onError(ERR_NO_APP_ID) else onSuccess()
    }

    override fun getActionTrigger(): ActionTriggerBridge = StandInActionTrigger

    private const val ERR_NO_APP_ID = 4001
}

private object StandInActionTrigger : ActionTriggerBridge {

    override fun getAdRequestCgi(type: Int): String = "https://ad.invalid/request?type=$type"

    override fun getAdRequestParams(count: Int, type: Int, posId: String, loadAdParams: Map<String, Any?>): Map<String, String> =
        loadAdParams.mapValues { it.value.toString() } + mapOf("count" to "$count", "type" to "$type", "posId" to posId)

    override fun getTaidAndOaid(): Pair<String?, String?> = Pair(Build.FINGERPRINT, null)

    override fun getDeviceInfo(reportType: Int): JSONObject = JSONObject()
        .put("reportType", reportType)
        .put("model", Build.MODEL)
        .put("manufacturer", Build.MANUFACTURER)
        .put("sdkInt", Build.VERSION.SDK_INT)

    override fun getDeviceInfoWait(reportType: Int, immediate: Boolean): JSONObject =
        getDeviceInfo(reportType).put("immediate", immediate)

    override fun getDeviceInfoByParams(deviceInfoParam: Map<String, Any?>?): JSONObject =
        getDeviceInfo((deviceInfoParam?.get("posType") as? Int) ?: 0).put("params", JSONObject(deviceInfoParam.orEmpty()))

    override fun getAppInfoFromAdJson(adJson: String): JSONObject? {
        val ad = runCatching { JSONObject(adJson) }.getOrNull() ?: return null
        val pkg = ad.optString("package_name").ifEmpty { return null }
        return JSONObject().put("packageName", pkg).put("appName", ad.optString("app_name"))
    }

    override fun getDownloadedApkList(context: Context): List<JSONObject> =
        tasks(StandInAdPlugin.STATUS_DOWNLOAD_FINISHED).map { JSONObject(it.toMap()) }

    override fun getApkInfoListMap(): List<Map<String, Any?>> = StandInAdPlugin.apkTasks.values.map { it.toMap() }

    override fun getApkInfoMap(pkgName: String): Map<String, Any?> =
        StandInAdPlugin.apkTasks.values.firstOrNull { it.pkgName == pkgName }?.toMap().orEmpty()

    override fun installApp(context: Context, taskId: Int) {
        StandInAdPlugin.record("ActionTrigger.installApp($taskId)")
        StandInAdPlugin.apkTasks[taskId]?.let { StandInAdPlugin.report(it, StandInAdPlugin.STATUS_INSTALLED) }
    }

    override fun deleteApp(context: Context, taskId: Int) {
        StandInAdPlugin.record("ActionTrigger.deleteApp($taskId)")
        StandInAdPlugin.apkTasks.remove(taskId)?.let { StandInAdPlugin.report(it, StandInAdPlugin.STATUS_DOWNLOAD_DELETE, 0) }
    }

    override fun handleJs(webView: View?, jsAdPosInfo: JSONObject, jsContent: String, jsCallback: (String) -> Unit) {
        StandInAdPlugin.record("ActionTrigger.handleJs($jsContent)")
        jsCallback(JSONObject().put("handled", true).put("posInfo", jsAdPosInfo).put("content", jsContent).toString())
    }

    override fun sendUpdateWuJiRequest() {
        StandInAdPlugin.record("ActionTrigger.sendUpdateWuJiRequest")
    }

    override fun doClick(adNativeRef: Any, clickView: View, params: Map<String, Any?>) =
        click(adNativeRef.toString(), clickView, params)

    override fun doClickByJson(adJson: String, posId: String, clickView: View, params: Map<String, Any?>) =
        click(adJson, clickView, params)

    override fun onExposure(adOrView: Any?, mView: View?, exposureGapMs: Long) =
        expose(adOrView.toString(), mView, emptyMap())

    override fun onExposureExt(adOrView: Any?, mView: View?, exposureGapMs: Long, params: Map<String, Any?>) =
        expose(adOrView.toString(), mView, params)

    override fun onExposureByJson(adJson: String, posId: String, mView: View?, exposureGapMs: Long) =
        expose(adJson, mView, emptyMap())

    override fun onExposureByJsonExt(adJson: String, posId: String, mView: View?, exposureGapMs: Long, params: Map<String, Any?>) =
        expose(adJson, mView, params)

    /**
     * A click answers the click callback, opens the landing page (reported to the landing-page callback and
     * the result receiver) and, for an app ad, downloads the app unless the click only reports.
     */
    private fun click(adJson: String, view: View, params: Map<String, Any?>) {
        StandInAdPlugin.record("ActionTrigger.click($adJson)")
        val ad = runCatching { JSONObject(adJson) }.getOrDefault(JSONObject())
        (params[ActionParamsKeys.CLICK_CALLBACK] as? WeakReference<*>)?.get()?.let {
            (it as ClickCallbackBridge).onSuccess(mapOf(ClickResultKeys.CODE to 1, ClickResultKeys.MESSAGE to "clicked"))
        }
        (params[ActionParamsKeys.LANDING_PAGE_CALLBACK] as? LandingPageCallbackBridge)
            ?.onCall(JSONObject().put("url", ad.optString("landing_page")))
        (params[ActionParamsKeys.RESULT_RECEIVER] as? WeakReference<*>)?.get()?.let {
            (it as ResultReceiver).send(0, Bundle().apply { putString("url", ad.optString("landing_page")) })
        }
        if (params[ActionParamsKeys.ACTION_CLICK_TYPE] != CLICK_ACTION_TYPE_ONLY_REPORT) StandInAdPlugin.download(ad)
    }

    private fun expose(ad: String, view: View?, params: Map<String, Any?>) {
        StandInAdPlugin.record("ActionTrigger.expose($ad)")
        if (view != null) (params[ActionParamsKeys.EXPOSURE_CALLBACK] as? ExposureCallbackBridge)?.onExposure(WeakReference(view))
        ((params[ActionParamsKeys.EFFECT_EXPOSED_CALLBACK_REF] as? WeakReference<*>)?.get() as? EffectExposedCallbackBridge)
            ?.onSuccess()
    }

    private fun tasks(status: Int) = StandInAdPlugin.apkTasks.values.filter { it.status == status }

    private fun StandInAdPlugin.ApkTask.toMap(): Map<String, Any?> = mapOf(
        ApkInfoKeys.TASK_ID to taskId.toString(),
        ApkInfoKeys.PKG_NAME to pkgName,
        ApkInfoKeys.APP_NAME to appName,
        ApkInfoKeys.ICON_URL to iconUrl,
        ApkInfoKeys.STATUS to status,
        ApkInfoKeys.PROGRESS to progress,
        ApkInfoKeys.TOTAL_SIZE to totalSize,
    )

    private const val CLICK_ACTION_TYPE_ONLY_REPORT = 1
}
