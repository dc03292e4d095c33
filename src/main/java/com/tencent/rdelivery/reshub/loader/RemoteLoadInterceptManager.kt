/*
 * Gates remote preloads behind an optional interceptor kept in one mutable field, which callers
 * can set or clear at any time. Each preload goes through checkIntercept, which either runs the
 * work at once or hands the interceptor a continue runnable and an abort runnable. Abort reports
 * failure with a shared error object.
 */
package com.tencent.rdelivery.reshub.loader

import com.tencent.rdelivery.reshub.api.IRemoteLoadInterceptor
import com.tencent.rdelivery.reshub.api.IResCallback
import com.tencent.rdelivery.reshub.report.ErrorInfo
import com.tencent.rdelivery.reshub.util.deliverResult

/**
 * 远程加载拦截管理器
 *
 * 管理 [IRemoteLoadInterceptor] 的生命周期，并提供预加载拦截的统一判定逻辑。
 *
 * 拦截逻辑：
 * 1. 无拦截器 → 直接放行
 * 2. 拦截器返回 `false` → 直接放行
 * 3. 拦截器返回 `true` → 调用 [IRemoteLoadInterceptor.onInterceptPreload]，
 *    由传入的 Runnable 继续或中断
 *
 * 中断时统一返回失败，并下发错误码 12001。
 */
class RemoteLoadInterceptManager {

    private var interceptor: IRemoteLoadInterceptor? = null

    /**
     * A single ErrorInfo with code 12001 is reused for every aborted preload.
     */
    private val errorInfo = ErrorInfo().apply {
        errorCode = 12001
    }

    fun setInterceptor(interceptor: IRemoteLoadInterceptor) {
        this.interceptor = interceptor
    }

    fun isServerBusy(): Boolean {
        return interceptor?.isRemoteServerBusy() ?: false
    }

    fun clearInterceptor() {
        this.interceptor = null
    }

    /**
     * 预加载拦截判定：
     * - 无拦截器或拦截器不拦截 → 直接执行 [thenDo]
     * - 拦截器拦截 → 交给 [IRemoteLoadInterceptor.onInterceptPreload]，
     *   由其决定执行预加载还是以失败回调 [callback]
     */
    fun checkIntercept(
        resId: String,
        callback: IResCallback?,
        thenDo: () -> Unit
    ) {
        // Reading the field once allows the smart cast and keeps the same interceptor for both
        // calls, even if it is replaced meanwhile.
        val interceptor = this.interceptor
        if (interceptor == null) {
            // 无拦截器，直接放行
            thenDo()
            return
        }

        if (!interceptor.shouldInterceptPreload(resId)) {
            // 拦截器不拦截，直接放行
            thenDo()
            return
        }

        // 需要拦截：由外部决定续做或中断
        interceptor.onInterceptPreload(
            resId,
            Runnable { thenDo() },
            Runnable { callback?.deliverResult(false, null, errorInfo) }
        )
    }
}
