/*
 * Wraps a splash ad that lives in a separately loaded plugin. Every constructor ends in the
 * primary one, which stores the listener and builds the plugin-side bridge once, through a factory
 * created by reflection. If the appId is blank, the factory class cannot be loaded, or creation
 * throws, the bridge stays null for the life of the object. After that, fetchAdOnly,
 * fetchAndShowIn and showAd report onNoAD right away, while the setters and report calls only log.
 * Plugin callbacks arrive as maps, and ListenerAdapter turns them into typed listener calls.
 */
package com.tencent.mobileyybad.tg.splash

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.tencent.mobileyybad.comm.constants.LoadAdParams
import com.tencent.mobileyybad.comm.constants.toMap
import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.mobileyybad.comm.util.AdError
import com.tencent.mobileyybad.plugin.YYBAdPluginManager
import com.tencent.mobileyybad.plugin.bridge.SplashADBridge
import com.tencent.mobileyybad.plugin.bridge.SplashADFactoryBridge
import com.tencent.mobileyybad.plugin.bridge.SplashListenerBridge
import com.tencent.mobileyybad.plugin.shiply.AppIdProvider
import java.lang.reflect.Constructor

/**
 * 开屏广告入口。
 *
 * 使用流程：
 * 1. 先调用 YYBAdManager.preInit(...) 拉取 appId（或显式传入 appId），并安装插件。
 * 2. 构造 [YYBAdSplashAD] —— 构造时只创建 bridge，不加载也不展示。
 * 3. 调用 [fetchAndShowIn]（一步到位）或 [fetchAdOnly] + [showAd]（预取模式）触发加载。
 *
 * bridge 创建失败时只记日志；之后调用 [fetchAdOnly] / [fetchAndShowIn] / [showAd]
 * 会回调 onNoAD，而不是抛异常。
 */
class YYBAdSplashAD {

    /**
     * 创建开屏广告实例（显式传入 appId，可自定义跳过按钮）。
     * 不预加载、不 show。
     */
    constructor(
        context: Context,
        customSkipView: View?,
        appId: String,
        posId: String,
        listener: YYBAdSplashADListener,
        fetchDelay: Int = 0
    ) {
        // Assigned before createBridge runs, because createBridge wraps this listener in the
        // adapter it passes to the plugin factory.
        this.listener = listener
        bridge = createBridge(context, customSkipView, appId, posId, fetchDelay)
    }

    /**
     * 创建开屏广告实例（appId 取自缓存，可自定义跳过按钮）。
     * 不预加载、不 show。
     */
    @JvmOverloads
    constructor(
        context: Context,
        customSkipView: View?,
        posId: String,
        listener: YYBAdSplashADListener,
        fetchDelay: Int = 0
    ) : this(context, customSkipView, AppIdProvider.getCachedAppId(context) ?: "", posId, listener, fetchDelay)

    /**
     * 创建开屏广告实例（显式传入 appId，无自定义跳过按钮）。
     * 不预加载、不 show。
     */
    @JvmOverloads
    constructor(
        context: Context,
        appId: String,
        posId: String,
        listener: YYBAdSplashADListener,
        fetchDelay: Int = 0
    ) : this(context, null, appId, posId, listener, fetchDelay)

    /**
     * 创建开屏广告实例（appId 取自缓存，无自定义跳过按钮）。
     */
    @JvmOverloads
    constructor(
        context: Context,
        posId: String,
        listener: YYBAdSplashADListener,
        fetchDelay: Int = 0
    ) : this(context, null, posId, listener, fetchDelay)

    /**
     * Receives both the adapted plugin callbacks and the onNoAD fired directly by
     * checkPluginReadyOrFireError.
     */
    private val listener: YYBAdSplashADListener

    /**
     * Fixed at construction and never recreated, so null here means every later ad call fails
     * fast.
     */
    private val bridge: SplashADBridge?

    private fun createBridge(
        context: Context,
        customSkipView: View?,
        appId: String,
        posId: String,
        fetchDelay: Int
    ): SplashADBridge? {
        // Catches a blank appId, including the empty string the cached-appId constructors pass
        // when nothing is cached, before the plugin is touched.
        if (appId.isBlank()) {
            YYBAdLog.e(
                TAG,
                "createBridge: appId is blank. Please pass appId explicitly or call " +
                    "YYBAdManager.preInit(...) first to fetch it from Shiply."
            )
            return null
        }
        val adapter = ListenerAdapter(listener)
        // Resolved through the plugin manager; null means the factory class is not available
        // there.
        val cls: Class<*>? = YYBAdPluginManager.loadClass(FACTORY_CLASS_NAME)
        if (cls == null) {
            YYBAdLog.e(
                TAG,
                "createBridge: plugin not ready " +
                    "($FACTORY_CLASS_NAME not loadable, " +
                    "isReady=${YYBAdPluginManager.isReady()}). " +
                    "Please call ShiplyPluginInstaller.install(...) first."
            )
            return null
        }
        // Any failure in reflection, in the cast to SplashADFactoryBridge, or in the factory's
        // create call is logged and becomes a null bridge instead of escaping the constructor.
        return try {
            val ctor: Constructor<*> = cls.getDeclaredConstructor()
            // Allows a non-public no-argument factory constructor to be invoked.
            ctor.isAccessible = true
            (ctor.newInstance() as SplashADFactoryBridge).create(context, customSkipView, appId, posId, adapter, fetchDelay)
        } catch (t: Throwable) {
            YYBAdLog.e(TAG, "createBridge: instantiate $FACTORY_CLASS_NAME failed", t)
            null
        }
    }

    /**
     * Only logs; callers use the result with ?., so a missing bridge turns setters and report
     * calls into no-ops that return null.
     */
    private fun ensureBridge(): SplashADBridge? {
        if (bridge == null) {
            YYBAdLog.e(TAG, "bridge not ready, plugin might not be installed yet")
        }
        return bridge
    }

    /**
     * 仅拉取广告，不展示。插件未就绪时回调 onNoAD。
     */
    fun fetchAdOnly() {
        // This check runs before ensureBridge so that a missing bridge yields an onNoAD callback,
        // not just a log line.
        if (!checkPluginReadyOrFireError("fetchAdOnly")) return
        ensureBridge()?.fetchAdOnly()
    }

    /**
     * 拉取并展示广告。插件未就绪时回调 onNoAD。
     */
    fun fetchAndShowIn(container: ViewGroup) {
        if (!checkPluginReadyOrFireError("fetchAndShowIn")) return
        ensureBridge()?.fetchAndShowIn(container)
    }

    /**
     * 显示已拉取的广告。插件未就绪时回调 onNoAD。
     */
    fun showAd(container: ViewGroup) {
        if (!checkPluginReadyOrFireError("showAd")) return
        ensureBridge()?.showAd(container)
    }

    /**
     * 业务调广告方法前先校验插件是否可用。
     * - 可用 → true，继续走
     * - 不可用 → 记日志 + 同步回调 [YYBAdSplashADListener.onNoAD] 并返回 false，
     *   让业务方有明确反馈（而不是无声不响的空操作）。
     */
    private fun checkPluginReadyOrFireError(scene: String): Boolean {
        // Readiness means only that the bridge was created; the plugin manager is not queried
        // again, so installing the plugin later does not revive this instance.
        if (bridge != null) return true
        YYBAdLog.e(TAG, "$scene: plugin not ready, abort")
        // Fired synchronously on the caller's thread before false is returned.
        listener.onNoAD(AdError(ERR_PLUGIN_NOT_READY, 0, "ad plugin not ready, please retry later"))
        return false
    }

    fun setCanShowFreeModeAd(canShow: Boolean) {
        ensureBridge()?.setCanShowFreeModeAd(canShow)
    }

    fun setLoadAdParams(params: LoadAdParams) {
        // LoadAdParams is flattened with toMap, so the plugin side receives plain map data.
        ensureBridge()?.setLoadAdParams(params.toMap())
    }

    /**
     * A null view is ignored, and the call returns null without touching the bridge.
     */
    fun setSkipView(view: View?) = view?.let { ensureBridge()?.setSkipView(it) }

    fun setPureSkipView(view: View?) = view?.let { ensureBridge()?.setPureSkipView(it) }

    fun setPreloadView(view: View?) = view?.let { ensureBridge()?.setPreloadView(it) }

    fun setAdLogoView(view: View?) = view?.let { ensureBridge()?.setAdLogoView(it) }

    fun setFloatView(view: View?) = view?.let { ensureBridge()?.setFloatView(it) }

    /**
     * Expression-bodied calls like this return whatever the bridge returns, or null when there is
     * no bridge.
     */
    fun setBottomSafeAreaHeightDp(dp: Int) = ensureBridge()?.setBottomSafeAreaHeightDp(dp)

    fun reportNoUseSplashReason(reasonCode: Int) = ensureBridge()?.reportNoUseSplashReason(reasonCode)

    /**
     * JvmOverloads gives Java callers a two-argument reportCost that passes null as extra.
     */
    @JvmOverloads
    fun reportCost(type: Int, cost: Int, extra: Map<String, Any>? = null) =
        ensureBridge()?.reportCost(type, cost, extra)

    fun setCustomDynamicData(data: String) = ensureBridge()?.setCustomDynamicData(data)

    fun setCustomReportData(data: Map<String, Any>) = ensureBridge()?.setCustomReportData(data)

    /**
     * 把插件侧回调（Map 形式的数据）适配到 [YYBAdSplashADListener]。
     */
    private class ListenerAdapter(private val target: YYBAdSplashADListener) : SplashListenerBridge {
        override fun onADFetch() = target.onADFetch()
        // order is non-null, so fromMap always returns an order here and the listener never
        // receives null from this path.
        override fun onADFetchWithResult(order: Map<String, Any>) = target.onADFetchWithResult(YYBAdSplashOrder.fromMap(order))
        override fun onADPresent() = target.onADPresent()
        override fun onADExposure() = target.onADExposure()
        override fun onADTick(millisUntilFinished: Long) = target.onADTick(millisUntilFinished)
        override fun onADClicked() = target.onADClicked()
        override fun onADSkip() = target.onADSkip()
        override fun onADDismissed() = target.onADDismissed()
        // The plugin's error map is rebuilt into an AdError before it reaches the listener.
        override fun onNoAD(errorMap: Map<String, Any>) = target.onNoAD(AdError.fromMap(errorMap))
    }

    companion object {
        private const val TAG = "YYBAdSplashAD"

        /** 插件未就绪时回调 onNoAD 使用的错误码。 */
        const val ERR_PLUGIN_NOT_READY: Int = 5004

        /**
         * Looked up in the plugin by name; the class must implement SplashADFactoryBridge and have
         * a no-argument constructor.
         */
        private const val FACTORY_CLASS_NAME = "com.tencent.mobileyybad.plugin.main.splash.YYBAdSplashADFactory"
    }
}
