/*
 * Holds the download threads of one batch until every unfinished resource ID is either waiting or
 * finished, then wakes them in descending download order. Loader threads record a priority with
 * onFetchedConfig, block in onPrepareDownload and report completion with onFinish; the last two
 * both check whether the release point has been reached. All maps and the released flag change
 * only inside runLocked on one ReentrantLock, and each waiting ID gets its own Condition from that
 * lock.
 */
package com.tencent.rdelivery.reshub.batch

import com.tencent.rdelivery.reshub.LogDebug
import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.util.ThreadUtil
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * BatchLoader 共享上下文（优先级与调度）
 *
 * 核心能力：
 * 1) 批量下载优先级调度，确保高优先级资源优先执行（RDelivery 配置中返回）
 * 2) 线程调度与等待（ReentrantLock + Condition，基于优先级唤醒）
 */
class BatchContext(
    private val batchResIds: Set<String>
) {

    /** 批量资源 ID 优先级等待线程 */
    private val waitingDownloadThread = HashMap<String, Condition>()

    /** 批量资源中已完成的资源 ID 集合 */
    private val finishedResIds = HashSet<String>()

    /** 资源下载优先级信息 [下载优先级数字越大，越先释放] */
    private val downloadPriorities = HashMap<String, Long>()

    /** 批量资源是否已释放优先级信息 */
    private var released = false

    /** 线程锁 */
    private val lock = ReentrantLock()

    init {
        batchResIds.forEach {
            // IDs whose config never arrives keep priority 0, so they sort after any positive
            // download order.
            downloadPriorities[it] = 0L
        }
    }

    /**
     * 释放某个资源 ID 的等待线程
     *
     * @param resId 资源标识
     */
    private fun releaseDownloadThread(resId: String) {
        runLocked {
            val condition = waitingDownloadThread[resId]
            condition?.signalAll()
            waitingDownloadThread.remove(resId)
            LogDebug.i(TAG, "Release Download Thread for $resId")
        }
    }

    /**
     * 当单个资源配置拉取成功后回调以更新优先级信息
     *
     * @param resId 资源标识
     * @param config 资源配置
     */
    fun onFetchedConfig(resId: String, config: ResConfig) {
        runLocked {
            // 更新下载优先级信息
            downloadPriorities[resId] = config.downloadOrder
        }
    }

    /**
     * 等待下载优先级，确保批量下载按照优先级执行
     *
     * @param resId 资源标识
     */
    fun onPrepareDownload(resId: String) {
        runLocked {
            if (released) return@runLocked
            if (finishedResIds.contains(resId)) return@runLocked
            LogDebug.i(TAG, "Download $resId is Waiting... Priority: ${downloadPriorities[resId]}")
            val waitingCondition = waitingDownloadThread.getOrPut(resId) { lock.newCondition() }
            // The check runs before await so that the last ID to arrive can start the release
            // itself; getOrPut has already added this ID to the waiting keys, so the check counts
            // it as waiting.
            checkReleaseBatchDownload()
            waitingCondition.await()
        }
    }

    /**
     * 根据优先级释放所有等待的线程
     */
    private fun releaseBatchDownload() {
        // The release runs on its own thread because that thread can only take the lock after the
        // caller in onPrepareDownload has entered await, which gives the lock up; the caller's own
        // signal is therefore not missed.
        ThreadUtil.runInThread("ReleaseBatchDownload") {
            runLocked {
                val downloadPrioritySequences =
                    waitingDownloadThread.keys.sortedBy { downloadPriorities[it] ?: 0L}.reversed()
                LogDebug.i(TAG, "Release Batch Download by Priority: $downloadPrioritySequences")
                downloadPrioritySequences.forEach { resId ->
                    releaseDownloadThread(resId)
                }
            }
        }
    }

    /**
     * 标记资源处理完成
     *
     * @param resId 资源标识
     */
    fun onFinish(resId: String) {
        runLocked {
            finishedResIds.add(resId)
            checkReleaseBatchDownload()
        }
    }

    /**
     * 检查未完成的批量资源是否都已进入等待，若是，则按优先级释放
     */
    private fun checkReleaseBatchDownload() {
        runLocked {
            if (released) return@runLocked
            // Example: in batch {a, b, c}, a is finished and b and c are waiting, so rest is {b,
            // c}, nothing is pending and the batch is released. If only b were waiting, c would
            // stay pending and nothing would happen.
            val restResIds = batchResIds - finishedResIds
            val pendingConfigs = restResIds - waitingDownloadThread.keys
            if (pendingConfigs.isEmpty()) {
                released = true
                releaseBatchDownload()
            }
        }
    }

    /** 加锁执行，异常仅记录日志 */
    private fun runLocked(action: () -> Unit) {
        // Exceptions are logged, not thrown, so an interrupted await makes onPrepareDownload
        // return. The lock is reentrant, so nested runLocked calls on the same thread do not
        // block.
        try {
            lock.lock()
            action.invoke()
        } catch (exception: Exception) {
            LogDebug.e(TAG, "Safe Lock Action Exception: ${exception.message}", exception)
        } finally {
            lock.unlock()
        }
    }

    private companion object {
        private const val TAG = "BatchContext"
    }

}
