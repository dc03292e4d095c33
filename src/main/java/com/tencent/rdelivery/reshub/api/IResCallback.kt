package com.tencent.rdelivery.reshub.api

/**
 * Callback for a single resource. Only onComplete must be implemented, and it carries either a
 * result or an error.
 */
interface IResCallback {

    /**
     * 单个资源加载进度回调
     */
    fun onProgress(progress: Float) {}

    /**
     * 资源加载完成
     * 1. isSuccess 为 true，返回的 result 不为空，error 为空
     * 2. isSuccess 为 false，返回的 result 为空，error 不为空
     */
    fun onComplete(isSuccess: Boolean, result: IRes?, error: IResLoadError)
}
