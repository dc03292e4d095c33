/*
 * Serializes file work across processes with a blocking exclusive FileChannel lock on a file named
 * after req.getHashKey(). lockFileOperate waits until no other process holds that key's lock.
 * Callers pair it with unlockFileOperate in a finally block. When params are uninitialized or
 * multiProcessMode is off, locking does nothing and unlocking only clears null fields.
 */
package com.tencent.rdelivery.reshub.util

import com.tencent.rdelivery.reshub.core.ResHubCenter
import com.tencent.rdelivery.reshub.core.ResLoadRequest
import com.tencent.rdelivery.reshub.core.getContext
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock

/**
 * 多进程模式下，用文件锁让各进程对同一请求的资源文件依次操作；单进程模式下不加锁
 * （同一进程内同 key 的请求已由 GlobalLoadingTask 合并）。
 */
class MultiProcessFileOperateSynchronizer(private val req: ResLoadRequest) {

    private var channel: FileChannel? = null
    private var lock: FileLock? = null

    fun lockFileOperate() {
        if (!ResHubCenter.isParamsInitialized() || !ResHubCenter.params.multiProcessMode) return
        val file = File(getContext().filesDir, "res_hub/locks/${req.getHashKey()}.lock")
        file.parentFile?.mkdirs()
        channel = RandomAccessFile(file, "rw").channel.also { lock = it.lock() }
    }

    fun unlockFileOperate() {
        // Each step has its own runCatching, so a failed release still closes the channel, and
        // unlocking twice or without a lock does no harm.
        runCatching { lock?.release() }
        runCatching { channel?.close() }
        lock = null
        channel = null
    }
}
