package com.tencent.mobileyybad.plugin.bridge

import android.content.Context
import android.view.View

/**
 * 创建开屏广告实例的工厂
 */
interface SplashADFactoryBridge {

    /**
     * 创建开屏广告实例
     *
     * @param context 上下文
     * @param customSkipView 自定义跳过按钮
     * @param appId 应用 ID
     * @param posId 广告位 ID
     * @param listener 开屏广告监听器
     * @param fetchDelay 拉取广告超时时长
     * @return 开屏广告实例
     */
    fun create(
            context: Context,
            customSkipView: View?,
            appId: String,
            posId: String,
            listener: SplashListenerBridge,
            fetchDelay: Int
    ): SplashADBridge

    /**
     * 创建开屏广告预加载实例
     *
     * @param context 上下文
     * @param appId 应用 ID
     * @param posId 广告位 ID
     * @param loadAdParamsMap 加载广告的其他参数
     * @return 开屏广告预加载实例
     */
    fun createPreloader(
            context: Context,
            appId: String,
            posId: String,
            loadAdParamsMap: Map<String, Any>?
    ): SplashPreloaderBridge
}
