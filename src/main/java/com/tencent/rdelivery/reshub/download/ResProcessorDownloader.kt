/*
 * Runs one resource download of a given kind. It checks free storage, resets the target file and
 * records the expected size on the request, then downloads on a network thread. Progress goes to
 * the processor, and completion comes back as an ErrorInfo. The downloadType fixed at construction
 * selects the error codes and the progress report type for the whole instance. Failures before the
 * network step reach onDownloadFinish on the calling thread.
 */
package com.tencent.rdelivery.reshub.download

import com.tencent.raft.standard.net.IRDownload
import com.tencent.raft.standard.net.IRNetwork
import com.tencent.rdelivery.reshub.core.ResLoadRequest
import com.tencent.rdelivery.reshub.core.getContext
import com.tencent.rdelivery.reshub.getAvailableSize
import com.tencent.rdelivery.reshub.processor.AbsProcessor
import com.tencent.rdelivery.reshub.report.ErrorInfo
import com.tencent.rdelivery.reshub.report.toErrorInfo
import com.tencent.rdelivery.reshub.resetDownloadFile
import com.tencent.rdelivery.reshub.util.ThreadUtil

class ResProcessorDownloader(
        val processor: AbsProcessor,
        val downloadType: Int = 1,
) {

    private val spaceErrorCode: Int
    private val resetErrorCode: Int
    private val successErrorCode: Int
    private val failErrorCode: Int
    private val reportType: Int

    /**
     * Types 1 and 2 get their own codes; every other value, including 3, takes the third set.
     */
    init {
        when (downloadType) {
            1 -> {
                spaceErrorCode = 2004
                resetErrorCode = 2005
                successErrorCode = 2001
                failErrorCode = 2002
                reportType = 6
            }
            2 -> {
                spaceErrorCode = 5004
                resetErrorCode = 5005
                successErrorCode = 5001
                failErrorCode = 5002
                reportType = 3
            }
            else -> {
                spaceErrorCode = 2104
                resetErrorCode = 2105
                successErrorCode = 2101
                failErrorCode = 2102
                reportType = 13
            }
        }
    }

    fun doDownload(
            req: ResLoadRequest,
            url: String,
            path: String,
            size: Long = 0,
            extraInfo: MutableMap<String, String>?,
            onDownloadFinish: (info: ErrorInfo) -> Unit,
    ) {
        // When the disk is too small, this fails at once with spaceErrorCode and leaves the file
        // untouched.
        if (!hasEnoughSpace(size)) {
            onDownloadFinish(ErrorInfo().apply {
                errorCode = spaceErrorCode
            })
            return
        }

        // A non-null result is the exception from resetting the file, passed on with
        // resetErrorCode.
        val fileException = path.resetDownloadFile()
        if (fileException != null) {
            onDownloadFinish(ErrorInfo().apply {
                errorCode = resetErrorCode
                exception = fileException
            })
            return
        }

        // Types outside 1 to 3 record no size on the request.
        when (downloadType) {
            1 -> {
                req.downloadTotalFileSize = size
            }
            2 -> {
                req.downloadDiffFileSize = size
            }
            3 -> {
                req.downloadCompressFileSize = size
            }
        }

        // Queued at the request's priority; the batch context, if any, is told about the download
        // before it starts.
        ThreadUtil.runNetInThread("Download", req.priority) {
            val batchContext = req.batchContext
            batchContext?.onPrepareDownload(req.resId)

            startDownload(req, url, path, extraInfo, onDownloadFinish)
        }
    }

    /**
     * @param size 文件大小，可能大于0，则判定是否大于最小空间的阈值。
     *   也可能<=0，则此时不对空间进行校验。
     */
    private fun hasEnoughSpace(size: Long): Boolean {
        // context为空时，暂时不校验
        val availableSize = try {
            getContext().getAvailableSize()
        } catch (e: Exception) {
            -1L
        }
        // This fails only when both the size and the free space are known: for example, size
        // 100000 needs 110240 free, so 105000 free fails, while size 0 or an unreadable free size
        // passes.
        return size <= 0 || availableSize < 0 || size + 10240 <= availableSize
    }

    private fun startDownload(
            req: ResLoadRequest,
            url: String,
            path: String,
            extraInfo: MutableMap<String, String>?,
            onFinish: (info: ErrorInfo) -> Unit,
    ) {
        // A null resConfig gives download order 0.
        FileDownloader(req.resId).download(url, path, object : IRDownload.IDownloadCallback {
            override fun onComplete(info: IRNetwork.ResultInfo) {
                // The network result is turned into an ErrorInfo using this instance's success and
                // failure codes.
                onFinish(info.toErrorInfo(successErrorCode, failErrorCode))
            }

            override fun onProgress(receivedSize: Long, totalSize: Long) {
                processor.onProgress(reportType, req, null, receivedSize, totalSize)
            }

        },  req.resConfig?.downloadOrder ?: 0, extraInfo)
    }
}
