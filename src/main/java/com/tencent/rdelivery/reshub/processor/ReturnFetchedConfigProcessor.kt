/*
 * Final step of the config-only flow: it passes the fetched config to GlobalLoadingTask, or null
 * after reporting error 1004 when none was fetched, and then ends the chain.
 */
package com.tencent.rdelivery.reshub.processor

import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.core.GlobalLoadingTask
import com.tencent.rdelivery.reshub.core.ResLoadRequest
import com.tencent.rdelivery.reshub.report.ErrorInfo

/**
 * 尝试拉取配置流程的处理器
 */
class ReturnFetchedConfigProcessor : AbsProcessor() {

    override fun getPriority(): Int {
        return PRIORITY_200
    }

    override fun proceed(req: ResLoadRequest, chain: ProcessorChain) {
        val resConfig = req.resConfig
        if (resConfig == null) {
            reportFetchError(req)
            completeFetchedConfig(req, null, chain)
            return
        }
        onProgress(1, req, null)
        // Blanks the local path, so the returned config carries no local file location.
        resConfig.local = ""
        completeFetchedConfig(req, resConfig, chain)
    }

    /**
     * 将错误信息进行上报
     */
    private fun reportFetchError(req: ResLoadRequest) {
        val errorInfo = ErrorInfo().apply {
            errorCode = 1004
        }
        onProgress(1, req, errorInfo)
    }

    private fun completeFetchedConfig(req: ResLoadRequest, resConfig: ResConfig?, chain: ProcessorChain) {
        GlobalLoadingTask.onConfigReceived(req, resConfig)
        // Ending clears the chain, so no processor after this one runs.
        chain.end()
    }
}
