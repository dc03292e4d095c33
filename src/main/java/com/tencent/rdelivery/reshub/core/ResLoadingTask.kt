/*
 * Gathers every request merged under one key and fans progress and final results out to each of
 * them. The copy-on-write list lets each forEach walk a snapshot even if requests are added at the
 * same time.
 */
package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.report.ErrorInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 一次正在进行的加载：第一个请求执行处理链，之后加入的同 key 请求一起得到结果。
 */
class ResLoadingTask {

    private val requests = CopyOnWriteArrayList<ResLoadRequest>()

    fun addRequest(req: ResLoadRequest) {
        requests.add(req)
    }

    fun updateProgress(status: Int, downloadSize: Long, totalSize: Long) {
        // A zero or negative total sends no progress at all and avoids dividing by zero. For
        // example, 512 of 2048 bytes gives 0.25.
        if (totalSize <= 0) return
        val progress = downloadSize.toFloat() / totalSize
        requests.forEach { it.notifyProgress(progress) }
    }

    /** 成功时交付执行处理链的请求的配置；失败时交付各自本地仍然有效的资源（没有则为空） */
    fun onFinished(isSuccess: Boolean, errorInfo: ErrorInfo) {
        // The first request added is the one that ran the chain, so its resConfig is the shared
        // result. An empty list gives null.
        val result = requests.firstOrNull()?.resConfig
        requests.forEach { req ->
            val res = if (isSuccess) result else req.syncGetLocalRes(req.validateResFile)
            // Each request reports its own load event before its callback fires.
            req.markFinish(isSuccess, errorInfo)
            req.deliver(isSuccess, res, errorInfo)
        }
    }

    /** 仅拉取配置的结果：配置为空即失败（1004） */
    fun onConfigReceived(resConfig: ResConfig?) {
        // A null config sets code 1004 and fails every request. A non-null config keeps the
        // default ErrorInfo.
        val errorInfo = ErrorInfo().apply { if (resConfig == null) errorCode = 1004 }
        requests.forEach { req ->
            req.markFinish(resConfig != null, errorInfo)
            req.deliver(resConfig != null, resConfig, errorInfo)
        }
    }
}
