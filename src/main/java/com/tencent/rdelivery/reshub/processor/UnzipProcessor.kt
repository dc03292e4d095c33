/*
 * Unpacks the archive at config.originLocal into config.local when shouldUnzipRequest allows it,
 * and holds the cross-process file lock for the delete-and-extract step. A missing config or
 * destination ends the chain as unexpected, and a skipped unzip passes straight on. A nonzero
 * decompressor result is reported as subErrorCode under ERROR_UNZIP.
 */
package com.tencent.rdelivery.reshub.processor

import com.tencent.rdelivery.reshub.core.ResHubCenter
import com.tencent.rdelivery.reshub.core.ResLoadRequest
import com.tencent.rdelivery.reshub.core.doUnzipWithDefault
import com.tencent.rdelivery.reshub.core.shouldUnzipRequest
import com.tencent.rdelivery.reshub.deleteResFile
import com.tencent.rdelivery.reshub.report.ErrorInfo
import com.tencent.rdelivery.reshub.util.MultiProcessFileOperateSynchronizer

/**
 * 需要解压的资源解压到解压目录；.7z 使用注册的 7z 解压实现。失败时（3001）删除解压目录。
 */
class UnzipProcessor : AbsProcessor() {

    override fun getPriority(): Int = PRIORITY_900

    override fun proceed(req: ResLoadRequest, chain: ProcessorChain) {
        val config = req.resConfig
        val dest = config?.local
        if (config == null || dest == null) {
            unexpectedEnd(chain, req, getPriority())
            return
        }
        if (!shouldUnzipRequest(req)) {
            chain.next(req)
            return
        }
        val lock = MultiProcessFileOperateSynchronizer(req)
        lock.lockFileOperate()
        val code = try {
            // Clearing dest first keeps files from an older extraction from mixing with the new
            // ones.
            deleteResFile(dest)
            val sevenZip = ResHubCenter.sevenZipDecompressor
            // The 7z decompressor is used only when the URL ends in .7z and one is registered. A
            // .zip URL, or a .7z with nothing registered, goes to the default unzip.
            if (config.downloadUrl.endsWith(".7z") && sevenZip != null) {
                sevenZip.unzipFileAtPath(config.originLocal, dest, true, "")
            } else {
                doUnzipWithDefault(config.originLocal, dest)
            }
        } finally {
            // Releasing in finally means an exception from either decompressor does not leave
            // other processes blocked on the lock file.
            lock.unlockFileOperate()
        }
        if (code != 0) {
            // Removing a half-written destination leaves nothing partial for later loads.
            deleteResFile(dest)
            onComplete(false, getPriority(), req, chain, ErrorInfo().apply {
                errorCode = ERROR_UNZIP
                subErrorCode = code
            })
            return
        }
        chain.next(req)
    }

    companion object {
        const val ERROR_UNZIP = 3001
    }
}
