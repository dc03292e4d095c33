package com.tencent.mobileyybad.tg.splash

import android.content.Context
import com.tencent.mobileyybad.comm.constants.LoadAdParams
import com.tencent.mobileyybad.comm.constants.toMap
import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.mobileyybad.comm.util.AdError
import com.tencent.mobileyybad.plugin.YYBAdPluginManager
import com.tencent.mobileyybad.plugin.bridge.SplashADFactoryBridge
import com.tencent.mobileyybad.plugin.bridge.SplashPreloadListenerBridge
import com.tencent.mobileyybad.plugin.bridge.SplashPreloaderBridge
import com.tencent.mobileyybad.plugin.shiply.AppIdProvider

/**
 * 开屏广告预加载器。
 *
 * 本类是桥接层：通过 [YYBAdPluginManager] 加载 plugin 中的
 * `com.tencent.mobileyybad.plugin.main.splash.YYBAdSplashADFactory`，反射调用其无参构造得到
 * [SplashADFactoryBridge]，再调 `createPreloader(context, appId, posId, loadAdParams?.toMap())`
 * 拿到 [SplashPreloaderBridge]：
 *  - **执行**：转调 [SplashPreloaderBridge.execute]；
 *  - **暂停下载**：转调 [SplashPreloaderBridge.pauseAllDownload]。
 *
 * **预加载结果回调**：[SplashPreloaderListenerAdapter] 实现 [SplashPreloadListenerBridge]，把
 * `onLoadSuccess` / `onError` 回调到宿主监听器（错误体通过 `AdError.fromMap` 还原）。
 *
 * **错误处理**：appId 为空、plugin 类无法加载或反射/构造抛错 → 记录日志、`bridge` 留空；
 * `execute()` 触发 `onError(ERR_PLUGIN_NOT_READY)`，`pauseAllDownload()` 为空操作。
 *
 * 未显式传入 appId 时，使用 [AppIdProvider] 提供的缓存 appId。
 */
class YYBAdSplashPreloader {

    /**
     * Set once in the constructor and never changed, so a failed creation stays failed for this
     * instance; a new instance is needed to retry.
     */
    private val bridge: SplashPreloaderBridge?

    /**
     * Create an ad-plugin splash preloader instance.
     *
     * Calls `SplashADFactoryBridge.createPreloader(context, appId, posId, loadAdParams)`.
     * If `appId` is blank or the plugin is not ready, the internal `bridge`
     * stays null: `execute()` reports `ERR_PLUGIN_NOT_READY` and
     * `pauseAllDownload()` does nothing.
     *
     * @param context [Context] 传给 plugin
     * @param appId 媒体 ID（必填）
     * @param posId 广告位 id（必填）
     * @param loadAdParams 加载广告参数（可选），见 [LoadAdParams]
     */
    constructor(context: Context, appId: String, posId: String, loadAdParams: LoadAdParams? = null) {
        bridge = createBridge(context, appId, posId, loadAdParams)
    }

    /**
     * Convenience constructor that reads the cached appId from [AppIdProvider].
     * If no appId is cached, an empty appId is used and no bridge is created.
     */
    constructor(context: Context, posId: String, loadAdParams: LoadAdParams? = null) :
        this(context, AppIdProvider.getCachedAppId(context) ?: "", posId, loadAdParams)

    /**
     * 执行一次开屏广告预加载操作。
     *
     * 委托给 plugin 实例的 `execute(listener)`，由 [SplashPreloaderListenerAdapter]
     * 把回调透传给宿主 [listener]。bridge 未就绪时直接回调 `onError(ERR_PLUGIN_NOT_READY)`。
     *
     * @param listener 加载结果回调接口（YYBAdSplashPreloadListener）
     */
    fun execute(listener: YYBAdSplashPreloadListener) {
        // Read the field once into a local so the null check and the call below use the same
        // reference.
        val current = bridge
        if (current == null) {
            YYBAdLog.e(TAG, "execute: bridge not ready, fire onError(ERR_PLUGIN_NOT_READY)")
            // The second AdError argument is always 0 on this path; only the code
            // ERR_PLUGIN_NOT_READY tells the host the plugin was not ready.
            listener.onError(AdError(ERR_PLUGIN_NOT_READY, 0, "ad plugin not ready, please retry later"))
            return
        }
        // Each call wraps the host listener in a new adapter, so several executes can each report
        // to their own listener.
        current.execute(SplashPreloaderListenerAdapter(listener))
    }

    /**
     * 调用后，广告数据预加载任务停止
     */
    fun pauseAllDownload() {
        // With no bridge this does nothing and reports nothing, unlike execute.
        bridge?.pauseAllDownload()
    }

    /**
     * 通过反射调 `com.tencent.mobileyybad.plugin.main.splash.YYBAdSplashADFactory` 的无参构造实例化，再以
     * `createPreloader(Context, String, String, LoadAdParams.toMap())` 调它的 factory 方法拿到
     * `SplashPreloaderBridge`。失败时返回 null。
     */
    private fun createBridge(context: Context, appId: String, posId: String, loadAdParams: LoadAdParams?): SplashPreloaderBridge? {
        // A blank appId includes the empty string from the convenience constructor when no appId
        // is cached; no plugin class is loaded then.
        if (appId.isBlank()) {
            YYBAdLog.e(TAG, "createBridge: appId is blank. Please pass appId explicitly or call YYBAdManager.preInit(...) first to fetch it from Shiply.")
            return null
        }
        val cls = YYBAdPluginManager.loadClass(FACTORY_CLASS_NAME)
        if (cls == null) {
            YYBAdLog.e(TAG, "createBridge: plugin not ready ($FACTORY_CLASS_NAME not loadable, isReady=${YYBAdPluginManager.isReady()}). Please call ShiplyPluginInstaller.install(...) first.")
            return null
        }
        // runCatching covers a missing no-arg constructor, a failed cast to SplashADFactoryBridge
        // and any throw from createPreloader; all of these end in a null bridge.
        return runCatching {
            // isAccessible lets a non-public no-arg constructor be called too.
            val ctor = cls.getDeclaredConstructor().apply { isAccessible = true }
            val factory = ctor.newInstance() as SplashADFactoryBridge
            factory.createPreloader(context, appId, posId, loadAdParams?.toMap())
        }.onFailure { err ->
            YYBAdLog.e(TAG, "createBridge: instantiate $FACTORY_CLASS_NAME failed", err)
        }.getOrNull()
    }

    /**
     * `SplashPreloadListenerBridge` 的适配器：把 plugin 回调透传到宿主监听器。
     * `onError` 的错误 Map 通过 `AdError.fromMap` 还原成 [AdError]。
     */
    private class SplashPreloaderListenerAdapter(private val delegate: YYBAdSplashPreloadListener) : SplashPreloadListenerBridge {
        override fun onLoadSuccess() {
            YYBAdLog.i(TAG, "execute.onLoadSuccess")
            delegate.onLoadSuccess()
        }

        override fun onError(errorMap: Map<String, Any>) {
            YYBAdLog.e(TAG, "execute.onError: $errorMap")
            delegate.onError(AdError.fromMap(errorMap))
        }
    }

    companion object {
        /**
         * plugin 未就绪或类加载/构造失败时 `execute()` 的 onError code。
         */
        const val ERR_PLUGIN_NOT_READY: Int = 5004

        private const val TAG = "YYBAdSplashPreloader"
        private const val FACTORY_CLASS_NAME = "com.tencent.mobileyybad.plugin.main.splash.YYBAdSplashADFactory"
    }
}
