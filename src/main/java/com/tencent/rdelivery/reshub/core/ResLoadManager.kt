/*
 * Entry point for resource requests: each public method rejects a blank resource id with an
 * immediate failure, attaches the caller's callback to the request, then asks GlobalLoadingTask to
 * start it. Only if startLoading returns true is a processor chain run through ThreadUtil at the
 * request's priority; otherwise the method returns without further work. fetchConfig and loadRes
 * differ only in which processor list the chain gets.
 */
package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.reshub.api.IResCallback
import com.tencent.rdelivery.reshub.processor.ProcessorChain
import com.tencent.rdelivery.reshub.processor.getDefaultProcessors
import com.tencent.rdelivery.reshub.processor.getFetchConfigProcessors
import com.tencent.rdelivery.reshub.report.ErrorInfo
import com.tencent.rdelivery.reshub.report.toLoadError
import com.tencent.rdelivery.reshub.util.ThreadUtil

object ResLoadManager {

    /**
     * 校验 ResId 合法性（非空且非纯空白字符）。
     *
     * - 若非法，标记请求结束、立即回调失败并返回 `true`。
     * - 若合法，返回 `false`。
     */
    private fun rejectBlankResId(req: ResLoadRequest, callback: IResCallback?): Boolean {
        // isBlank is true for an empty id and for whitespace-only ids such as "  ".
        if (req.resId.isBlank()) {
            val errorInfo = ErrorInfo().apply {
                errorCode = 1009
                extraMessage = "ResID: ${req.resId}"
            }
            // The request is marked finished as failed before the callback gets a null result and
            // the converted error.
            req.markFinish(false, errorInfo)
            callback?.onComplete(false, null, errorInfo.toLoadError())
            return true
        }
        return false
    }

    fun fetchConfig(req: ResLoadRequest, callback: IResCallback?) {
        // 参数校验
        if (rejectBlankResId(req, callback)) return
        // 先把外部callback传入
        req.setInnerCallback(callback)
        // 1. 尝试开启加载
        if (!GlobalLoadingTask.startLoading(req)) {
            // 2. 未能开启加载则直接返回
            return
        }
        // 3. 在线程中执行处理链
        ThreadUtil.runInThread("ResConfigFetch", req.priority) {
            // A new chain is built for each request and filled with only the fetch-config
            // processors.
            val chain = ProcessorChain()
            chain.addProcessorList(getFetchConfigProcessors())
            chain.start(req)
        }
    }

    /**
     * @param req 加载请求
     * @param callback 加载回调，可选参数
     */
    fun loadRes(req: ResLoadRequest, callback: IResCallback?) {
        // 参数校验
        if (rejectBlankResId(req, callback)) return
        // 先把外部callback传入
        req.setInnerCallback(callback)
        // 1. 尝试开启加载
        if (!GlobalLoadingTask.startLoading(req)) {
            // 2. 未能开启加载则直接返回，什么都不干！
            return
        }
        // 3. 在线程中执行处理链
        ThreadUtil.runInThread("ResLoad", req.priority) {
            val chain = ProcessorChain()
            // The default processor list makes this the full load path, unlike fetchConfig.
            chain.addProcessorList(getDefaultProcessors())
            chain.start(req)
        }
    }
}
