/*
 * Holds the state of one resource load as it moves through the processor chain: the target app and
 * resource, the mode, the fetched config, download sizes and timing. The loader builds it and sets
 * mode, task id and other options through the setters before the request is queued. Processors
 * then fill in resConfig and the size fields. Setting resConfig tells the batch context.
 * markFinish reports the outcome and tells the batch context the resource is done, and deliver
 * hands the result to the inner callback. markStart should run before markFinish, because
 * otherwise startTime stays 0 and the reported cost is measured from 0.
 */
package com.tencent.rdelivery.reshub.core

import com.tencent.raft.standard.report.BaseEvent
import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.api.IResCallback
import com.tencent.rdelivery.reshub.batch.BatchContext
import com.tencent.rdelivery.reshub.local.LocalResConfigManager
import com.tencent.rdelivery.reshub.report.APP_ID
import com.tencent.rdelivery.reshub.report.DEV_MANUFACTURER
import com.tencent.rdelivery.reshub.report.DEV_TYPE
import com.tencent.rdelivery.reshub.report.DL_SIZE_TOTAL
import com.tencent.rdelivery.reshub.report.ERROR_CODE
import com.tencent.rdelivery.reshub.report.ERROR_MESSAGE
import com.tencent.rdelivery.reshub.report.ErrorInfo
import com.tencent.rdelivery.reshub.report.FAIL
import com.tencent.rdelivery.reshub.report.REQUEST_MODE
import com.tencent.rdelivery.reshub.report.RESHUB_LOAD_EVENT
import com.tencent.rdelivery.reshub.report.RESHUB_LOAD_PRESET_ERR_EVENT
import com.tencent.rdelivery.reshub.report.RESULT
import com.tencent.rdelivery.reshub.report.RES_ID
import com.tencent.rdelivery.reshub.report.RES_VERSION
import com.tencent.rdelivery.reshub.report.SUCCESS
import com.tencent.rdelivery.reshub.report.SYSTEM_VERSION
import com.tencent.rdelivery.reshub.report.errorMessage
import com.tencent.rdelivery.reshub.report.getCurrentTime
import com.tencent.rdelivery.reshub.util.ResRefreshManager
import com.tencent.rdelivery.reshub.util.deliverResult

/**
 * 一次资源加载的状态。
 *
 * mode：1 加载（本地有效则直接使用），2 加载最新，4 加载指定任务，8 只拉取配置。
 */
class ResLoadRequest(
    val appInfo: AppInfo,
    val resId: String,
    val localResConfigManager: LocalResConfigManager,
    val resRefreshManager: ResRefreshManager,
    val batchContext: BatchContext?,
    private val presetResConfig: ResConfig?,
    val validateResFile: Boolean,
) {

    /**
     * Thread priority used when DownloadProcessor continues the chain after a download.
     * preloadLatest lowers it to MIN_PRIORITY.
     */
    var priority: Int = Thread.NORM_PRIORITY

    /** 正在加载的配置；拉到配置时告知批量上下文，用于按优先级调度下载 */
    var resConfig: ResConfig? = null
        set(value) {
            field = value
            // Only non-null configs are forwarded, so setting the field back to null notifies
            // nobody.
            value?.let { batchContext?.onFetchedConfig(resId, it) }
        }

    /**
     * Byte counts filled in while downloading. Of these, only the total goes into the report built
     * by markFinish.
     */
    var downloadTotalFileSize: Long = 0
    var downloadDiffFileSize: Long = 0
    var downloadCompressFileSize: Long = 0
    var filePatchChecked: Boolean = false
    var bigResPatchChecked: Boolean = false

    /**
     * Feeds both the hash key and the storage suffix, so it must be set before the request is
     * merged with others or its config is stored.
     */
    internal var requestMode: Int = 1
        private set
    internal var rDelivery: RDelivery? = null
        private set
    internal var forceRequestRemoteConfig: Boolean = false
        private set
    internal var taskId: Long = 0
        private set

    private var startTime: Long = 0
    private var innerCallback: IResCallback? = null

    fun markStart() {
        startTime = getCurrentTime()
    }

    fun setMode(mode: Int) {
        requestMode = mode
    }

    fun setRDelivery(delivery: RDelivery?) {
        rDelivery = delivery
    }

    fun setForceRequestRemoteConfig(force: Boolean) {
        forceRequestRemoteConfig = force
    }

    fun setTaskId(id: Long) {
        taskId = id
    }

    fun setInnerCallback(callback: IResCallback?) {
        innerCallback = callback
    }

    /** 指定任务的资源单独存储 */
    fun getConfigStoreSuffix(): String = if (requestMode == 4) "_task_$taskId" else ""

    /** 同一个 key 的请求共用一次加载 */
    fun getHashKey(): String =
        "${appInfo.appId()}_${appInfo.env()}_${appInfo.target()}_${resId}_${requestMode}${getConfigStoreSuffix()}"

    /** 本地已有的资源；[validateResFile] 为 true 时文件无效的资源视为没有 */
    fun syncGetLocalRes(validateResFile: Boolean): ResConfig? {
        // Reads the stored copy under the mode-specific suffix. For example, a mode 4 request with
        // taskId 7 reads the "_task_7" entry, while every other mode reads the shared entry.
        val local = localResConfigManager.getResConfig(resId, getConfigStoreSuffix()) ?: return null
        // With validation off, the stored config comes back without touching its files. With
        // validation on, a config whose files fail the check gives null, the same as having none.
        return local.takeIf { !validateResFile || it.checkResFileValid(appInfo) }
    }

    /**
     * The version falls back to 0 when no config was fetched. Cost is the getCurrentTime
     * difference since markStart.
     */
    fun markFinish(isSuccess: Boolean, errorInfo: ErrorInfo) {
        val params = mapOf(
            APP_ID to appInfo.appId(),
            RES_ID to resId,
            REQUEST_MODE to requestMode.toString(),
            RESULT to if (isSuccess) SUCCESS else FAIL,
            ERROR_CODE to errorInfo.errorCode.toString(),
            ERROR_MESSAGE to errorInfo.errorMessage().orEmpty(),
            RES_VERSION to (resConfig?.version ?: 0).toString(),
            DL_SIZE_TOTAL to downloadTotalFileSize.toString(),
            "cost" to (getCurrentTime() - startTime).toString(),
            DEV_MANUFACTURER to ResHubCenter.deviceInfo.getManufacturer(),
            DEV_TYPE to ResHubCenter.deviceInfo.getModelName(),
            SYSTEM_VERSION to ResHubCenter.deviceInfo.getSystemVersion().toString(),
        )
        // Before ResHubCenter params are set, nothing is reported, but the batch context is still
        // told the resource finished.
        if (ResHubCenter.isParamsInitialized()) {
            ResHubCenter.reportDelegate.report(BaseEvent(RESHUB_LOAD_EVENT, params))
            // A failed load of a resource that has a preset falls back to the preset copy.
            if (!isSuccess && presetResConfig != null) {
                ResHubCenter.reportDelegate.report(BaseEvent(RESHUB_LOAD_PRESET_ERR_EVENT, params))
            }
        }
        batchContext?.onFinish(resId)
    }

    internal fun deliver(isSuccess: Boolean, result: ResConfig?, errorInfo: ErrorInfo) {
        // If no inner callback was set, the result is dropped silently.
        innerCallback?.deliverResult(isSuccess, result, errorInfo)
    }

    internal fun notifyProgress(progress: Float) {
        // Exceptions thrown by the callback are swallowed, so one failing callback does not stop
        // progress from reaching the other merged requests.
        runCatching { innerCallback?.onProgress(progress) }
    }
}
