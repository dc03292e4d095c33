package com.tencent.mobileyybad.plugin.bridge

/**
 * 开屏广告预加载接口
 */
interface SplashPreloaderBridge {

    /** 执行预加载操作 */
    fun execute(listener: SplashPreloadListenerBridge)

    /** 暂停所有预加载任务 */
    fun pauseAllDownload()
}
