/*
 * Reports reward ads as ready only when the plugin is registered and the reward factory class
 * resolves through the class loader that loaded this checker.
 */
package com.tencent.mobileyybad.plugin

/**
 * 激励广告依赖系统用宿主 ClassLoader 启动插件中的页面，所以要求插件已就绪，
 * 且激励广告的类能被宿主 ClassLoader 加载（插件已注入宿主）。
 */
object PluginReadyChecker {
    private const val REWARD_FACTORY_CLASS_NAME = "com.tencent.mobileyybad.plugin.main.rewardAD.YYBAdRewardADFactory"

    @JvmStatic
    fun isRewardAdReady(): Boolean = YYBAdPluginManager.isReady() && runCatching {
        // With initialize false, the check resolves the class without running its static
        // initializers.
        Class.forName(REWARD_FACTORY_CLASS_NAME, false, PluginReadyChecker::class.java.classLoader)
    }.isSuccess
}
