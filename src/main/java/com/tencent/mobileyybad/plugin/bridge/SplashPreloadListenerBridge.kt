package com.tencent.mobileyybad.plugin.bridge

/**
 * 开屏广告预加载监听器
 */
interface SplashPreloadListenerBridge {

    /**
     * 开屏广告预加载成功回调
     */
    fun onLoadSuccess()

    /**
     * 开屏广告预加载失败回调
     *
     * @param errorMap 错误信息
     */
    fun onError(errorMap: Map<String, Any>)
}
