/*
 * Starts one file download through the download delegate, mapping a positive config priority to
 * High and anything else to Normal.
 */
package com.tencent.rdelivery.reshub.download

import com.tencent.raft.standard.net.IRDownload
import com.tencent.rdelivery.reshub.core.getDownloadDelegate

/**
 * 通过下载代理下载一个资源的文件，下载期间登记在 [DownloadingTaskManager] 中以便取消。
 */
class FileDownloader(private val resId: String) {

    /** [priority] 为配置中的下载优先级，大于 0 时以高优先级下载 */
    fun download(
        url: String,
        path: String,
        callback: IRDownload.IDownloadCallback,
        priority: Long,
        extraInfo: MutableMap<String, String>?
    ) {
        val task = DownloadingTask(resId)
        // The task is registered before the delegate is called, so it is findable at once. Its
        // task handle is attached only after downloadWithUrl returns.
        DownloadingTaskManager.registerTask(task)
        val downloadPriority = if (priority > 0) IRDownload.DownloadPriority.High else IRDownload.DownloadPriority.Normal
        task.task = getDownloadDelegate().downloadWithUrl(
            url, path, downloadPriority, DownloadCallbackWrapper(callback, task), extraInfo
        )
    }
}
