/*
 * Base for each step of the load chain. A subclass implements proceed and either calls chain.next
 * or finishes through onComplete, which ends the chain and passes the outcome to GlobalLoadingTask
 * for all merged requests. Processors sort by getPriority, smallest first, through compareTo.
 * onProgress reports failed intermediate errors as RESHUB_OTHER_EVENT and passes sizes on to
 * GlobalLoadingTask.
 */
package com.tencent.rdelivery.reshub.processor

import com.tencent.raft.standard.report.BaseEvent
import com.tencent.rdelivery.reshub.core.GlobalLoadingTask
import com.tencent.rdelivery.reshub.core.ResHubCenter
import com.tencent.rdelivery.reshub.core.ResLoadRequest
import com.tencent.rdelivery.reshub.report.APP_ID
import com.tencent.rdelivery.reshub.report.ERROR_CODE
import com.tencent.rdelivery.reshub.report.ERROR_TYPE
import com.tencent.rdelivery.reshub.report.ErrorInfo
import com.tencent.rdelivery.reshub.report.RESHUB_OTHER_EVENT
import com.tencent.rdelivery.reshub.report.RES_ID

/**
 * 加载处理链中的一步。处理器在各处理链间共享，不保存单次请求的状态；
 * 按 [getPriority] 从小到大执行。
 */
abstract class AbsProcessor : Comparable<AbsProcessor> {

    abstract fun getPriority(): Int

    abstract fun proceed(req: ResLoadRequest, chain: ProcessorChain)

    /**
     * Equal priorities compare as 0, so their relative order depends on the sort applied by the
     * chain.
     */
    override fun compareTo(other: AbsProcessor): Int = getPriority().compareTo(other.getPriority())

    /** 非预期情况下结束处理链 */
    fun unexpectedEnd(chain: ProcessorChain, req: ResLoadRequest, status: Int) {
        onComplete(false, status, req, chain, ErrorInfo().apply { errorCode = ERROR_UNEXPECTED })
    }

    /** 结束处理链并把结果交给所有等待该资源的请求 */
    fun onComplete(isSuccess: Boolean, status: Int, req: ResLoadRequest, chain: ProcessorChain, errorInfo: ErrorInfo) {
        // The chain is ended before the results are handed out.
        chain.end()
        GlobalLoadingTask.onLoadFinished(isSuccess, status, req, errorInfo)
    }

    /** 进度通知；带错误信息时把错误上报 */
    fun onProgress(status: Int, req: ResLoadRequest, errorInfo: ErrorInfo?, downloadSize: Long = 0, totalSize: Long = 0) {
        // Only failures are reported, and only once ResHubCenter params exist. Progress is
        // forwarded in every case.
        if (errorInfo != null && !errorInfo.isResLoadSuccess && ResHubCenter.isParamsInitialized()) {
            ResHubCenter.reportDelegate.report(BaseEvent(RESHUB_OTHER_EVENT, mapOf(
                APP_ID to req.appInfo.appId(), RES_ID to req.resId, ERROR_TYPE to status.toString(),
                ERROR_CODE to errorInfo.errorCode.toString(),
            )))
        }
        GlobalLoadingTask.updateProgress(status, downloadSize, totalSize, req)
    }

    companion object {
        const val ERROR_UNEXPECTED = 1001
    }
}
