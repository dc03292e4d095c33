package com.tencent.rdelivery.reshub.api

/**
 * Callback for batch loads and fetches. onProgress has an empty default, so implementers only need
 * onComplete.
 */
interface IBatchCallback {

    /**
     * 单个资源加载或多个资源加载完成进度回调。
     */
    fun onProgress(completed: Int, total: Int, progress: Float) {}

    /**
     * 资源加载完成。
     * isAllSuccess 为 true 时才会是资源加载全成功的回调。
     * [errorMap] 中包含资源的异常信息
     */
    fun onComplete(isAllSuccess: Boolean, resMap: Map<String, IRes>, errorMap: Map<String, IResLoadError>)
}
