/*
 * Holds the download handle for one resource id so that a later cancel request can reach it.
 */
package com.tencent.rdelivery.reshub.download

import com.tencent.raft.standard.net.IRDownload
import com.tencent.rdelivery.reshub.LogDebug

class DownloadingTask(val resId: String) {

    /**
     * Volatile so that a handle assigned on one thread is visible to a thread that cancels.
     */
    @Volatile
    var task: IRDownload.IRDownloadTask? = null

    /**
     * 取消下载
     */
    fun cancelDownload(): Boolean {
        val downloadTask = task
        return if (downloadTask != null) {
            downloadTask.cancel()
        } else {
            LogDebug.w(TAG, "No DownloadTask, Cannot Cancel.")
            false
        }
    }

    companion object {
        private val TAG = "ResHubDownloadingTask"
    }
}
