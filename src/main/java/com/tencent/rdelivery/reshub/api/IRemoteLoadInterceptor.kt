package com.tencent.rdelivery.reshub.api

/**
 * 预下载拦截器
 */
interface IRemoteLoadInterceptor {

    /**
     * 是否拦截该资源的预加载
     * @param resId 资源标识
     * @return true 表示拦截
     */
    fun shouldInterceptPreload(resId: String): Boolean

    /**
     * 需要处理被拦截的预下载任务
     * @param resId 资源标识
     * @param preloadAction 执行预下载时回调此方法
     * @param cancelAction 不需要预下载时回调此方法
     */
    fun onInterceptPreload(resId: String, preloadAction: Runnable, cancelAction: Runnable)

    /**
     * 远端服务是否繁忙
     */
    fun isRemoteServerBusy(): Boolean
}
