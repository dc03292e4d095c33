/*
 * Checks the MD5 of the origin resource file during loading, and deletes the file and fails the
 * load when the check does not pass. proceed skips the check when a patch stage already validated
 * the file. Otherwise it runs buildOriginCheckError while holding a cross-process file lock, then
 * either continues the chain or completes it with failure.
 */
package com.tencent.rdelivery.reshub.processor

import com.tencent.rdelivery.reshub.FileUtil
import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.core.ResLoadRequest
import com.tencent.rdelivery.reshub.core.shouldUnzipRequest
import com.tencent.rdelivery.reshub.report.ErrorInfo
import com.tencent.rdelivery.reshub.util.MultiProcessFileOperateSynchronizer
import java.io.File

/**
 *  校验源资源文件MD5的处理器，校验失败时删除源文件并结束流程。
 */
class FileCheckProcessor : AbsProcessor() {

    override fun getPriority(): Int {
        return PRIORITY_800
    }

    override fun proceed(req: ResLoadRequest, chain: ProcessorChain) {
        // 一定要有resConfig
        val resConfig = req.resConfig
        // A request without a config ends as an unexpected error with code 205.
        if (resConfig == null) {
            // 非预期错误
            unexpectedEnd(chain, req, 205)
            return
        }

        // Either patch flag means the file was already checked, so no lock or MD5 check happens
        // here.
        if (req.filePatchChecked || req.bigResPatchChecked) {
            // 文件补丁已做过检测了
            chain.next(req)

        } else {
            val lockFileOperate = MultiProcessFileOperateSynchronizer(req)
            lockFileOperate.lockFileOperate()

            // 执行源文件校验
            val errorInfo = buildOriginCheckError(resConfig)
            // The lock is released on both branches before the chain continues or completes, so
            // other processes can use the file again.
            if (!errorInfo.isResLoadSuccess) {
                FileUtil.delete(File(resConfig.originLocal), true)
                lockFileOperate.unlockFileOperate()
                onComplete(
                    false,
                    205,
                    req,
                    chain,
                    errorInfo
                )
                return
            }

            lockFileOperate.unlockFileOperate()

            if (!shouldUnzipRequest(req)) {
                // When no unzip follows, the origin file itself becomes the resource's local path.
                resConfig.local = resConfig.originLocal
            }
            chain.next(req)
        }
    }

    private fun buildOriginCheckError(resConfig: ResConfig): ErrorInfo {
        val errorInfo = ErrorInfo()
        // When the file is valid, the ErrorInfo comes back untouched; otherwise it carries code
        // 2006 and the expected MD5.
        if (!resConfig.checkOriginFileValid()) {
            errorInfo.errorCode = 2006
            errorInfo.extraMessage = "Expect MD5: ${resConfig.md5}"
        }
        return errorInfo
    }

}
