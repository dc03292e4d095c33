/*
 * Public entry points that turn a resource id and load variant into a ResLoadRequest and pass it,
 * with the caller's callback, to ResLoadManager. Every variant goes through request(), which
 * prepares any preset copy and asks ResHub to build the request with a mode: 1 to load, 2 for the
 * latest, 4 for a specific task, 8 for config only. preloadLatest also passes through the
 * remote-load interceptor and runs at minimum thread priority. fetchResConfig goes to
 * ResLoadManager.fetchConfig instead of loadRes.
 */
package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.reshub.api.IResCallback
import com.tencent.rdelivery.reshub.asset.PresetRes
import com.tencent.rdelivery.reshub.batch.BatchContext
import com.tencent.rdelivery.reshub.local.LocalResConfigManager

/**
 * 单个资源的加载入口：构建请求并交给 [ResLoadManager]。
 */
class ResLoader internal constructor(
    private val resHub: ResHub,
    private val localResConfigManager: LocalResConfigManager,
    private val presetRes: PresetRes,
) {

    fun load(resId: String, callback: IResCallback?, batchContext: BatchContext? = null, validateResFile: Boolean = true) {
        // A plain load (mode 1) never forces a remote config request.
        ResLoadManager.loadRes(request(resId, 1, batchContext, false, validateResFile), callback)
    }

    fun loadLatest(
        resId: String,
        callback: IResCallback?,
        batchContext: BatchContext? = null,
        forceRequestRemoteConfig: Boolean = false,
        validateResFile: Boolean = true
    ) {
        ResLoadManager.loadRes(request(resId, 2, batchContext, forceRequestRemoteConfig, validateResFile), callback)
    }

    /** 预加载经过远程加载拦截器，以较低的线程优先级执行 */
    fun preloadLatest(resId: String, callback: IResCallback?, validateResFile: Boolean = true) {
        // The request is built inside the block, so nothing is prepared or queued unless the
        // interceptor runs it.
        resHub.getRemoteLoadInterceptManager().checkIntercept(resId, callback) {
            val req = request(resId, 2, null, false, validateResFile)
            req.priority = Thread.MIN_PRIORITY
            ResLoadManager.loadRes(req, callback)
        }
    }

    fun loadSpecific(
        resId: String,
        taskId: Long,
        callback: IResCallback?,
        batchContext: BatchContext? = null,
        validateResFile: Boolean = true
    ) {
        val req = request(resId, 4, batchContext, false, validateResFile)
        // The task id must be set before loadRes, because it feeds the hash key and the "_task_"
        // storage suffix.
        req.setTaskId(taskId)
        ResLoadManager.loadRes(req, callback)
    }

    /** 只拉取最新配置，不下载文件（mode 8，与加载请求分开合并） */
    fun fetchResConfig(resId: String, callback: IResCallback?) {
        // Forces a remote request and skips file validation, because this mode involves no files.
        ResLoadManager.fetchConfig(request(resId, 8, null, true, false), callback)
    }

    private fun request(
        resId: String,
        mode: Int,
        batchContext: BatchContext?,
        forceRequestRemoteConfig: Boolean,
        validateResFile: Boolean
    ): ResLoadRequest {
        // A blank id skips preset preparation but still looks up a preset and produces a request.
        if (resId.isNotBlank()) presetRes.prepare(resId)
        return resHub.makeRequest(
            resId, mode, batchContext, forceRequestRemoteConfig, presetRes.getPresetRes(resId), validateResFile
        )
    }
}
