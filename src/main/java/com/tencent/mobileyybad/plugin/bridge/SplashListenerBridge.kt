package com.tencent.mobileyybad.plugin.bridge

/**
 * 开屏广告监听器
 */
interface SplashListenerBridge {

    /** 开屏广告加载成功回调 */
    fun onADFetch()

    /**
     * 开屏广告加载成功回调
     *
     * @param order 开屏广告数据
     */
    fun onADFetchWithResult(order: Map<String, Any>)

    /** 开屏广告曝光回调 */
    fun onADExposure()

    /** 开屏广告点击回调 */
    fun onADClicked()

    /** 开屏广告点击跳过 */
    fun onADSkip()

    /** 开屏广告展示成功回调 */
    fun onADPresent()

    /** 开屏广告关闭回调 */
    fun onADDismissed()

    /**
     * 开屏广告剩余时间回调
     *
     * @param millisUntilFinished 开屏广告剩余时间，单位毫秒
     */
    fun onADTick(millisUntilFinished: Long)

    /**
     * 开屏广告拉取无结果回调
     *
     * @param errorMap 错误信息
     */
    fun onNoAD(errorMap: Map<String, Any>)
}
