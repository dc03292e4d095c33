/*
 * Keeps caller code and processors from breaking the load pipeline. The callback wrappers catch
 * anything thrown and only log it. safeProceed turns a throwing processor into a failed completion
 * that carries ERROR_UNEXPECTED and the exception.
 */
package com.tencent.rdelivery.reshub.util

import com.tencent.rdelivery.reshub.LogDebug
import com.tencent.rdelivery.reshub.api.IBatchCallback
import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.api.IResCallback
import com.tencent.rdelivery.reshub.api.IResLoadError
import com.tencent.rdelivery.reshub.core.ResLoadRequest
import com.tencent.rdelivery.reshub.processor.AbsProcessor
import com.tencent.rdelivery.reshub.processor.ProcessorChain
import com.tencent.rdelivery.reshub.report.ErrorInfo
import com.tencent.rdelivery.reshub.report.toLoadError

private const val TAG = "ResHubCallback"

/** 回调批量结果；回调方抛出的异常只记日志 */
fun IBatchCallback.notifyBatchComplete(allSuccess: Boolean, resMap: Map<String, IRes>, errorMap: Map<String, IResLoadError>) {
    try {
        // Copying into new HashMaps gives the callback its own maps, so later changes to the
        // caller's maps do not reach it.
        onComplete(allSuccess, HashMap(resMap), HashMap(errorMap))
    } catch (t: Throwable) {
        LogDebug.e(TAG, "batch onComplete threw", t)
    }
}

/** 回调单个资源结果；回调方抛出的异常只记日志 */
fun IResCallback.deliverResult(isSuccess: Boolean, result: IRes?, errorInfo: ErrorInfo) {
    try {
        onComplete(isSuccess, result, errorInfo.toLoadError())
    } catch (t: Throwable) {
        LogDebug.e(TAG, "onComplete threw", t)
    }
}

/** 执行处理器；抛出异常时以错误结束处理链 */
fun AbsProcessor.safeProceed(req: ResLoadRequest, chain: ProcessorChain) {
    try {
        proceed(req, chain)
    } catch (t: Throwable) {
        // javaClass is the concrete processor, so the log names, for example, UnzipProcessor
        // rather than AbsProcessor.
        LogDebug.e(TAG, "${javaClass.simpleName} threw", t)
        onComplete(false, getPriority(), req, chain, ErrorInfo().apply {
            errorCode = AbsProcessor.ERROR_UNEXPECTED
            exception = t
        })
    }
}
