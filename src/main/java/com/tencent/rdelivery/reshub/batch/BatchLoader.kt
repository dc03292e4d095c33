/*
 * Loads a set of resource IDs through a shared ResLoader and gathers the outcomes per ID. Each
 * operation first calls prepareResIds, which resets the pending set and seeds progress at 0. It
 * then dispatches one call per ID with a BatchItemCallback bound to that ID. The item callbacks
 * update results, errors, allSucceeded and progress under this object's monitor. The batch
 * callback fires when the pending set is empty. When priority scheduling is enabled, load,
 * loadLatest and loadSpecific share one BatchContext across their IDs; preloadLatest and
 * fetchConfig pass none.
 */
package com.tencent.rdelivery.reshub.batch

import com.tencent.rdelivery.reshub.LogDebug
import com.tencent.rdelivery.reshub.api.IBatchCallback
import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.api.IResCallback
import com.tencent.rdelivery.reshub.api.IResLoadError
import com.tencent.rdelivery.reshub.api.filterEmptyString
import com.tencent.rdelivery.reshub.core.ResHubCenter
import com.tencent.rdelivery.reshub.core.ResLoader
import com.tencent.rdelivery.reshub.util.notifyBatchComplete

/**
 * 批量资源加载器
 *
 * 封装多资源 ID 的加载逻辑，复用单资源 ResLoader，提供批量加载能力：
 * 1) 批量加载资源
 * 2) 批量加载最新资源
 * 3) 批量加载指定任务版本资源
 * 4) 批量预加载最新资源
 * 5) 批量拉取配置
 */
class BatchLoader(
    private val resIds: Set<String>,
    private val batchCallback: IBatchCallback?,
    private val loader: ResLoader,
    private val resAndTaskIds: Map<String, Long> = emptyMap(),
) {

    /** 批量加载结果状态 */
    private var allSucceeded = true
    /** 批量加载结果数据 */
    private val results = hashMapOf<String, IRes>()
    /** 批量加载错误数据 */
    private val errors = hashMapOf<String, IResLoadError>()

    /** 批量加载进度数据 */
    private val progressMap = hashMapOf<String, Float>()
    /** 批量加载待处理的资源 ID 列表（进度计算、完成数量判断） */
    private val pendingResIds = hashSetOf<String>()

    /**
     * 批量加载
     *
     * @param validateResFile 是否执行校验动作（默认执行）
     */
    fun load(validateResFile: Boolean = true) {
        val batchResIds = prepareResIds()
        LogDebug.i(TAG, "Start Batch Load($batchResIds)...")
        // 如果启用了批量优先级调度，那么初始化批量资源下载优先级调度的共享上下文
        val batchCtx = createBatchContext(batchResIds)
        // Every call gets a new callback for its ID but the same context, or null, so the
        // downloads in one batch wait on each other.
        batchResIds.forEach { resId ->
            loader.load(
                resId = resId,
                callback = BatchItemCallback(resId),
                batchContext = batchCtx,
                validateResFile = validateResFile
            )
        }
        // With no ID to load no item ever completes, so the batch completes here.
        if (batchResIds.isEmpty()) notifyCompleteIfDone()
    }

    /**
     * 批量加载最新资源
     *
     * @param validateResFile 是否执行校验动作（默认执行）
     */
    fun loadLatest(validateResFile: Boolean = true) {
        val batchResIds = prepareResIds()
        LogDebug.i(TAG, "Start Batch Load Latest($batchResIds)...")
        // 如果启用了批量优先级调度，那么初始化批量资源下载优先级调度的共享上下文
        val batchCtx = createBatchContext(batchResIds)
        batchResIds.forEach { resId ->
            loader.loadLatest(
                resId = resId,
                callback = BatchItemCallback(resId),
                batchContext = batchCtx,
                validateResFile = validateResFile
            )
        }
        if (batchResIds.isEmpty()) notifyCompleteIfDone()
    }

    /**
     * 批量加载指定任务版本资源
     *
     * @param validateResFile 是否执行校验动作（默认执行）
     */
    fun loadSpecific(validateResFile: Boolean = true) {
        val batchResIds = prepareResIds()
        // Entries in resAndTaskIds whose ID is not in the filtered batch are ignored, and batch
        // IDs without a task ID are never loaded.
        val specificResAndTaskIds = resAndTaskIds.filterKeys { resId ->
            batchResIds.contains(resId)
        }
        // Only IDs with a task ID are loaded, so only they are waited for and counted in the
        // progress.
        synchronized(this) {
            pendingResIds.retainAll(specificResAndTaskIds.keys)
            progressMap.keys.retainAll(specificResAndTaskIds.keys)
        }
        LogDebug.i(TAG, "Start Batch Load Task($specificResAndTaskIds)...")
        // 如果启用了批量优先级调度，那么初始化批量资源下载优先级调度的共享上下文
        val batchCtx = createBatchContext(specificResAndTaskIds.keys)
        specificResAndTaskIds.forEach { (resId, taskId) ->
            loader.loadSpecific(
                resId = resId,
                taskId = taskId,
                callback = BatchItemCallback(resId),
                batchContext = batchCtx,
                validateResFile = validateResFile
            )
        }
        if (specificResAndTaskIds.isEmpty()) notifyCompleteIfDone()
    }

    /**
     * 批量预加载最新资源
     *
     * @param validateResFile 是否执行校验动作（默认执行）
     */
    fun preloadLatest(validateResFile: Boolean = true) {
        val batchResIds = prepareResIds()
        LogDebug.i(TAG, "Start Batch Preload Latest($batchResIds)...")
        // No batch context is passed here, so preloads are not ordered by download priority.
        batchResIds.forEach { resId ->
            loader.preloadLatest(
                resId = resId,
                callback = BatchItemCallback(resId),
                validateResFile = validateResFile
            )
        }
        if (batchResIds.isEmpty()) notifyCompleteIfDone()
    }

    /**
     * 批量拉取最新配置
     */
    fun fetchConfig() {
        val batchResIds = prepareResIds()
        LogDebug.i(TAG, "Start Batch Fetch Config($batchResIds)...")
        batchResIds.forEach { resId ->
            loader.fetchResConfig(
                resId = resId,
                callback = BatchItemCallback(resId)
            )
        }
        if (batchResIds.isEmpty()) notifyCompleteIfDone()
    }

    /**
     * 检查是否结束批量加载
     * 若是，调用外部的批量完成回调方法
     */
    @Synchronized
    private fun notifyCompleteIfDone() {
        // pendingResIds 动态记录等待回调的资源 ID，如果集合为空表示没有待回调的资源，则直接执行完成的主回调
        if (pendingResIds.isEmpty()) {
            // The callback is reached from onItemComplete after the last pending ID is removed, or
            // straight from a load method when no ID was dispatched.
            batchCallback?.notifyBatchComplete(allSucceeded, results, errors)
        }
    }

    /**
     * 处理子资源加载完成逻辑
     *
     * @param resId 子资源标识
     * @param success 是否加载成功
     * @param result 加载结果（可能为空）
     * @param error 加载错误（失败则返回对应错误码）
     */
    @Synchronized
    private fun onItemComplete(
        resId: String,
        success: Boolean,
        result: IRes?,
        error: IResLoadError,
    ) {
        // 当子资源的回调正常与结果正常时，表示该资源加载正确
        val isSuccess = success && result != null
        // Example: success true with a null result counts as a failure, so the error is recorded
        // and allSucceeded stays false for the rest of the batch.
        allSucceeded = allSucceeded && isSuccess
        if (!isSuccess) {
            errors[resId] = error
        }
        // A non-null result is kept even when the item failed, so results and errors can both hold
        // the same ID.
        if (result != null) {
            results[resId] = result
        }
        // The ID is removed before the completion check, so the item that completes last is the
        // one that triggers the batch callback.
        pendingResIds.remove(resId)
        LogDebug.i(
            TAG,
            "Batch Item($resId) Finished. Success: $success ErrorCode: ${error.code()}, ${error.message()}"
        )
        notifyCompleteIfDone()
    }

    /**
     * 处理子资源进度回调
     */
    @Synchronized
    private fun onItemProgress(resId: String, progress: Float) {
        progressMap[resId] = progress
        // The total is the number of batch IDs seeded by prepareResIds (for a specific load, those
        // with a task ID), not just those that have reported progress.
        val total = progressMap.size
        // The total is 0 only when the batch has no IDs, and the return avoids dividing by it.
        if (total == 0) {
            return
        }
        // 计算总体进度
        val totalProgress = progressMap.values.sum() / total
        val finished = total - pendingResIds.size
        batchCallback?.onProgress(finished, total, totalProgress)
    }

    /**
     * 初始化批量下载上下文
     */
    private fun createBatchContext(batchResIds: Set<String>): BatchContext? {
        // 若未开启多资源批量调用优先级策略，返回空
        if (!ResHubCenter.enableBatchPriorityCallDownload) {
            // With the flag off, null is passed to ResLoader as the batch context, so no priority
            // wait is set up.
            return null
        }
        return BatchContext(batchResIds)
    }

    /**
     * 初始化并填充 pendingResIds
     */
    @Synchronized
    private fun prepareResIds(): Set<String> {
        // 移除空字符串
        val batchResIds = resIds.filterEmptyString()
        // 初始化等待回调的待完成资源集合
        pendingResIds.clear()
        // Every ID is added to pending and seeded at 0 before any load starts, so completion waits
        // for all of them and the progress total counts IDs that have not reported yet.
        pendingResIds.addAll(batchResIds)
        progressMap.clear()
        batchResIds.forEach { resId -> progressMap[resId] = 0F }
        return batchResIds
    }

    /**
     * 批量加载子回调实体类
     */
    inner class BatchItemCallback(
        val resId: String,
    ) : IResCallback {

        override fun onComplete(isSuccess: Boolean, result: IRes?, error: IResLoadError) {
            onItemComplete(resId, isSuccess, result, error)
        }

        override fun onProgress(progress: Float) {
            onItemProgress(resId, progress)
        }
    }

    private companion object {
        private const val TAG = "ResHubBatchLoader"
    }

}
