/*
 * Forwards download callbacks unchanged, except that on completion the task is first removed from
 * DownloadingTaskManager.
 */
package com.tencent.rdelivery.reshub.download

import com.tencent.raft.standard.net.IRDownload
import com.tencent.raft.standard.net.IRNetwork

class DownloadCallbackWrapper(private val callback: IRDownload.IDownloadCallback,
                              private val task: DownloadingTask
) : IRDownload.IDownloadCallback {
    override fun onComplete(resultInfo: IRNetwork.ResultInfo) {
        // Unregistering first means the task can no longer be cancelled once the caller sees
        // completion.
        DownloadingTaskManager.unregisterTask(task)
        callback.onComplete(resultInfo)
    }

    override fun onProgress(process: Long, total: Long) {
        callback.onProgress(process, total)
    }
}
