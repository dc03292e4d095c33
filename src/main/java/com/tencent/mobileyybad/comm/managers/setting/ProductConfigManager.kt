/*
 * Turns a chosen debug environment into five boolean switches and hands them to a bridge built
 * from a plugin class looked up by name. The manual and remote entry points both go through apply.
 * apply either pushes the switches or, when the plugin factory can't be created, stores the env in
 * pendingEnv. The readiness hook registered at init then pushes that stored env later.
 */
package com.tencent.mobileyybad.comm.managers.setting

import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.mobileyybad.plugin.YYBAdPluginManager
import com.tencent.mobileyybad.plugin.bridge.ProductConfigFactoryBridge
import com.tencent.mobileyybad.plugin.bridge.ProductConfigKeys

/**
 * 调试环境：把选中的环境以 [ProductConfigKeys] 的开关交给插件的 ProductConfigBridge。
 *
 * 手动设置（[setDebugEnv]）优先于远端下发；远端只有强制时才覆盖手动设置。
 * 插件未就绪时记住最后一次的环境，就绪后再交给插件。
 */
object ProductConfigManager {

    private const val TAG = "YYBAd-ProductConfig"
    private const val FACTORY_CLASS_NAME = "com.tencent.mobileyybad.plugin.main.setting.ProductConfigFactory"

    enum class DebugEnv { ONLINE, TEST, AUTO }

    @Volatile
    private var manualEnv: DebugEnv? = null

    @Volatile
    private var pendingEnv: DebugEnv? = null

    init {
        // Runs when the object is first touched. If the plugin is already ready, the action runs
        // at once while pendingEnv is still null, so nothing is applied then.
        YYBAdPluginManager.runWhenReady { pendingEnv?.let { apply(it) } }
    }

    @JvmStatic
    fun setDebugEnv(env: DebugEnv) {
        manualEnv = env
        apply(env)
    }

    @JvmStatic
    fun applyRemoteDebugEnv(env: DebugEnv, force: Boolean) {
        val manual = manualEnv
        // With force true, a remote value overrides even a manual choice, but manualEnv keeps its
        // manual value.
        if (manual != null && !force) {
            YYBAdLog.i(TAG, "applyRemoteDebugEnv: keep manual env $manual, ignore remote $env")
            return
        }
        apply(env)
    }

    private fun apply(env: DebugEnv) {
        val bridge = (YYBAdPluginManager.newInstance(FACTORY_CLASS_NAME) as? ProductConfigFactoryBridge)?.create()
        if (bridge == null) {
            pendingEnv = env
            YYBAdLog.i(TAG, "apply: plugin not ready, keep $env for later")
            return
        }
        // Cleared before pushing, so a later readiness callback won't re-apply an older env.
        pendingEnv = null
        // For example, ONLINE sets all five switches false, and TEST sets the three TEST_ keys
        // true and the two AUTO_ keys false.
        bridge.apply(
            mapOf(
                ProductConfigKeys.TEST_AD_CGI_ON to (env == DebugEnv.TEST),
                ProductConfigKeys.TEST_REPORT_ON to (env == DebugEnv.TEST),
                ProductConfigKeys.TEST_CONTROL_SERVER_ON to (env == DebugEnv.TEST),
                ProductConfigKeys.AUTO_AD_CGI_ON to (env == DebugEnv.AUTO),
                ProductConfigKeys.AUTO_CONTROL_SERVER_ON to (env == DebugEnv.AUTO),
            )
        )
        YYBAdLog.i(TAG, "apply: debug env $env")
    }
}
