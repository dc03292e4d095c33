/*
 * Keys each ResLoadingTask on the request's hash key, so the first request creates the task and
 * later matching requests join it. Progress, completion and config results are routed back to the
 * task owning that key. Finishing or receiving a config removes the task, so a later request with
 * that key starts a fresh load.
 */
package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.reshub.LogDebug
import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.report.ErrorInfo

/**
 * 管理所有正在下载/正在解压的Task，避免多场景加载同一个资源
 */
object GlobalLoadingTask {

    /**
     * Holds at most one task per hash key; every access goes through this object's monitor.
     */
    private val tasks = HashMap<String, ResLoadingTask>()

    @Synchronized
    private fun removeTask(req: ResLoadRequest): ResLoadingTask? {
        return tasks.remove(req.getHashKey())
    }

    @Synchronized
    private fun getTask(req: ResLoadRequest): ResLoadingTask? {
        return tasks[req.getHashKey()]
    }

    /**
     * @return True: 发起Loading  False: 已经在加载
     */
    @Synchronized
    fun startLoading(req: ResLoadRequest): Boolean {
        val key = req.getHashKey()
        val task = tasks[key]

        val startLoading: Boolean
        if (task != null) {
            // 已经在Loading，只需要addRequest，等待结果即可
            task.addRequest(req)
            startLoading = false
            LogDebug.i("GlobalLoadingTask", "Request($key) is Already Loading, Add to Exist LoadingTask.")
        } else {
            // 当前Req并未进入Loading
            val newTask = ResLoadingTask()
            newTask.addRequest(req)
            tasks[key] = newTask
            startLoading = true
        }
        return startLoading
    }

    @Synchronized
    fun clear() {
        tasks.clear()
    }

    /**
     * The lookup is locked by getTask, and if no task exists for the key the update is dropped.
     */
    fun updateProgress(status: Int, downloadSize: Long, totalSize: Long, req: ResLoadRequest) {
        val task = getTask(req)
        task?.updateProgress(status, downloadSize, totalSize)
    }

    fun onLoadFinished(isSuccess: Boolean, status: Int, req: ResLoadRequest, errorInfo: ErrorInfo) {
        // Removing before notifying means a request that arrives during onFinished starts a new
        // task instead of joining the finished one.
        val task = removeTask(req)
        task?.onFinished(isSuccess, errorInfo)
    }

    fun onConfigReceived(req: ResLoadRequest, resConfig: ResConfig?) {
        // Also removes the task, freeing the key for a new startLoading.
        removeTask(req)?.onConfigReceived(resConfig)
    }
}
