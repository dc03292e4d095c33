// Stand-in for the RAFT standard download interface (the maker's SDK is not used); only the members this project calls.
package com.tencent.raft.standard.net

interface IRDownload {

    fun downloadWithUrl(url: String, filePath: String, callback: IDownloadCallback): IRDownloadTask

    fun downloadWithUrl(
        url: String,
        filePath: String,
        priority: DownloadPriority,
        callback: IDownloadCallback
    ): IRDownloadTask

    fun downloadWithUrl(
        url: String,
        filePath: String,
        priority: DownloadPriority,
        callback: IDownloadCallback,
        header: MutableMap<String, String>?
    ): IRDownloadTask

    enum class DownloadPriority { Normal, High }

    interface IRDownloadTask {
        fun cancel(): Boolean
    }

    interface IDownloadCallback {
        fun onComplete(resultInfo: IRNetwork.ResultInfo)
        fun onProgress(process: Long, total: Long)
    }
}
