/*
 * Downloads a URL into a file on a fixed pool of two daemon threads and reports the outcome
 * through the IRDownload callback. Each call creates two flags, cancelled and started, which are
 * shared by the queued runnable, the returned task handle and doDownload. Whichever side sets
 * started first decides the path: if the runnable wins, the download runs; if cancel() wins, the
 * runnable only reports CANCELLED. doDownload sends a GET, rejects any non-2xx response, and
 * streams the body into a .part file with progress callbacks before moving that file onto the
 * target path.
 */
package com.tencent.mobileyybad.plugin.shiply

import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.raft.standard.net.IRDownload
import com.tencent.raft.standard.net.IRNetwork
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shiply 基于 HttpUrlConnection 的下载实现。
 *
 * 行为：
 *  - HTTP 2xx → 写文件 → callback.onComplete(SUCCESS)
 *  - 非 2xx → callback.onComplete(HTTP_ERROR)
 *  - 异常 → callback.onComplete(OTHER_ERROR)；已取消时为 CANCELLED
 *  - 读取过程中取消（task.cancel()）→ callback.onComplete(CANCELLED)
 *
 * 设计要点：
 *  - 大文件分块读写（32 KB / buffer）
 *  - 先写 <filePath>.part 临时文件，完成后 rename 为目标名（失败则复制后删除临时文件）
 *  - 后台线程池：固定 2 个 daemon 线程
 */
class HttpUrlConnectionDownload : IRDownload {

    companion object {
        private const val TAG = "YYBAd-HttpDownload"
        private const val LOG_PREFIX = "Shiply/Download"
        /**
         * These are HttpURLConnection timeouts in milliseconds: 15 s to connect, and 30 s for each
         * single read rather than for the whole transfer.
         */
        private const val CONNECT_TIMEOUT_MS = 15_000
        private const val READ_TIMEOUT_MS = 30_000
        private const val BUFFER_SIZE = 32 * 1024
        private const val TMP_SUFFIX = ".part"
        private const val DEFAULT_POOL_SIZE = 2
    }

    /** 线程池：固定核心 2 线程，避免过度并发；daemon=true 跟随进程退出 */
    private val executor: ExecutorService = Executors.newFixedThreadPool(
        DEFAULT_POOL_SIZE,
        object : ThreadFactory {
            // Numbers threads in creation order, so the pool's threads are named ...-download-1
            // and ...-download-2.
            private val seq = AtomicInteger(0)
            override fun newThread(r: Runnable): Thread {
                val t = Thread(r, "yyb-ad-shiply-download-${seq.incrementAndGet()}")
                t.isDaemon = true
                return t
            }
        }
    )

    override fun downloadWithUrl(
        url: String,
        filePath: String,
        callback: IRDownload.IDownloadCallback
    ): IRDownload.IRDownloadTask {
        // Delegates with Normal priority and no headers.
        return downloadWithUrl(url, filePath, IRDownload.DownloadPriority.Normal, callback, null)
    }

    override fun downloadWithUrl(
        url: String,
        filePath: String,
        priority: IRDownload.DownloadPriority,
        callback: IRDownload.IDownloadCallback
    ): IRDownload.IRDownloadTask {
        // Tasks run in the pool's submission order; priority is not passed on to doDownload.
        return downloadWithUrl(url, filePath, priority, callback, null)
    }

    override fun downloadWithUrl(
        url: String,
        filePath: String,
        priority: IRDownload.DownloadPriority,
        callback: IRDownload.IDownloadCallback,
        header: MutableMap<String, String>?
    ): IRDownload.IRDownloadTask {
        val cancelled = AtomicBoolean(false)
        val started = AtomicBoolean(false)
        // Copies the headers so that later changes to the caller's map cannot reach the background
        // request; an empty map is treated like null.
        val headersCopy = if (header.isNullOrEmpty()) null else HashMap(header)

        // submit captures anything the runnable throws inside the Future, so a failing callback
        // does not kill the pool thread.
        val future = executor.submit {
            // A task cancelled while still queued reports CANCELLED when its turn comes, without
            // connecting.
            if (started.compareAndSet(false, true)) {
                doDownload(url, filePath, callback, cancelled, headersCopy)
            } else {
                callback.onComplete(IRNetwork.ResultInfo().apply {
                    errorType = IRNetwork.ResultInfo.ErrorType.CANCELLED
                    errorMessage = "download cancelled"
                })
            }
        }

        return object : IRDownload.IRDownloadTask {
            override fun cancel(): Boolean {
                // A second call returns false, and so does any call after the first.
                if (!cancelled.compareAndSet(false, true)) return false
                // A queued task is left in the pool so that it still reports. A started one is
                // interrupted: that may abort a blocking read, which lands in the catch block and
                // is reported as CANCELLED because the flag was set first.
                if (!started.compareAndSet(false, true)) future.cancel(true)
                return true
            }
        }
    }

    private fun doDownload(
        urlStr: String,
        filePath: String,
        callback: IRDownload.IDownloadCallback,
        cancelled: AtomicBoolean,
        header: Map<String, String>? = null
    ) {
        // This single ResultInfo is filled in and handed to onComplete for whichever outcome
        // occurs.
        val info = IRNetwork.ResultInfo()
        var conn: HttpURLConnection? = null
        try {
            // A malformed URL string throws here and is reported as OTHER_ERROR by the catch
            // block.
            val url = URL(urlStr)
            conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = CONNECT_TIMEOUT_MS
            conn.readTimeout = READ_TIMEOUT_MS
            conn.requestMethod = "GET"
            conn.instanceFollowRedirects = true
            conn.useCaches = false
            conn.doInput = true
            // A header that fails to set is logged and skipped, and the request still goes out.
            header?.forEach { (k, v) ->
                try { conn.setRequestProperty(k, v) } catch (t: Throwable) {
                    YYBAdLog.w(TAG, "$LOG_PREFIX setRequestProperty fail [k=$k]", t)
                }
            }

            // Reading responseCode connects and sends the request, so network failures surface
            // here and go to the catch block.
            val code = conn.responseCode
            // For example, a 304 or 404 response is reported as HTTP_ERROR with errorCode set to
            // that code, and no file is written.
            if (code !in 200..299) {
                info.errorType = IRNetwork.ResultInfo.ErrorType.HTTP_ERROR
                info.errorCode = code
                info.errorMessage = "HTTP $code ${conn.responseMessage}"
                YYBAdLog.e(TAG, "$LOG_PREFIX download HTTP fail [code=$code, url=$urlStr]")
                callback.onComplete(info)
                return
            }

            // This is -1 when the server does not send a length.
            val total = conn.contentLengthLong

            // 写到 <filePath>.part 临时文件
            val targetFile = File(filePath)
            // If the directories cannot be created, FileOutputStream throws below and the result
            // is OTHER_ERROR.
            targetFile.parentFile?.let { if (!it.exists()) it.mkdirs() }
            // For example, /a/b/x.zip is written first as /a/b/x.zip.part; FileOutputStream
            // truncates any existing file with that name.
            val tmpFile = File(targetFile.parentFile, targetFile.name + TMP_SUFFIX)

            var written = 0L
            conn.inputStream.use { ins ->
                FileOutputStream(tmpFile).use { fos ->
                    val buf = ByteArray(BUFFER_SIZE)
                    while (true) {
                        // The flag is checked before each read, so a cancel takes effect after the
                        // current read of up to 32 KB returns.
                        if (cancelled.get()) {
                            // 任务被取消 → 回调 CANCELLED 并结束
                            info.errorType = IRNetwork.ResultInfo.ErrorType.CANCELLED
                            info.errorMessage = "download cancelled"
                            YYBAdLog.w(TAG, "$LOG_PREFIX download CANCELLED [url=$urlStr]")
                            callback.onComplete(info)
                            // Because use is inline, this return leaves doDownload directly; both
                            // streams are still closed and the finally block still disconnects.
                            return
                        }
                        // read returns -1 at end of stream.
                        val n = ins.read(buf)
                        if (n < 0) break
                        fos.write(buf, 0, n)
                        written += n
                        // 未知总长度时以已写入字节数作为总量
                        callback.onProgress(written, if (total > 0) total else written)
                    }
                    fos.flush()
                }
            }

            // rename .part → target
            if (targetFile.exists()) targetFile.delete()
            // renameTo can fail, for example across file systems; in that case the file is copied
            // instead, and a copy failure is reported as OTHER_ERROR.
            if (!tmpFile.renameTo(targetFile)) {
                tmpFile.copyTo(targetFile, overwrite = true)
                tmpFile.delete()
            }

            info.errorType = IRNetwork.ResultInfo.ErrorType.SUCCESS
            YYBAdLog.i(
                TAG,
                "$LOG_PREFIX download OK [size=${written}B, file=$filePath, url=$urlStr]"
            )
            callback.onComplete(info)
        } catch (t: Throwable) {
            // The result depends on the flag, not on the exception type: any failure after
            // cancel() counts as CANCELLED.
            if (cancelled.get()) {
                info.errorType = IRNetwork.ResultInfo.ErrorType.CANCELLED
                info.errorMessage = t.message ?: "cancelled"
                YYBAdLog.w(TAG, "$LOG_PREFIX download CANCELLED via exception [url=$urlStr]", t)
            } else {
                info.errorType = IRNetwork.ResultInfo.ErrorType.OTHER_ERROR
                info.errorMessage = "${t.javaClass.simpleName}: ${t.message ?: ""}"
                YYBAdLog.e(TAG, "$LOG_PREFIX download FAIL [url=$urlStr]", t)
            }
            callback.onComplete(info)
        } finally {
            // Errors from disconnect are swallowed so that they cannot replace the result that has
            // already been reported.
            try {
                conn?.disconnect()
            } catch (t: Throwable) {
            }
        }
    }
}
