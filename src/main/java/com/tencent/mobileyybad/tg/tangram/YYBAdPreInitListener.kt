package com.tencent.mobileyybad.tg.tangram

/**
 * 使用广告前的前置初始化回调。
 * 用于完成 Shiply 插件加载 + 远端 appId 拉取。
 *
 * * 插件管理器：[com.tencent.mobileyybad.plugin.YYBAdPluginManager]
 * * 调用链：[YYBAdManager.preInit]
 */
interface YYBAdPreInitListener {

    /**
     * 前置初始化成功。
     * **在 [YYBAdManager.init] 调用之前，必须收到本回调**。
     */
    fun onSuccess()

    /**
     * 前置初始化失败。
     *
     * @param errCode 错误码，参见 [ErrCode]。
     */
    fun onError(errCode: Int)

    /**
     * preInit 阶段的错误码常量。
     */
    object ErrCode {

        /** 远端配置读取失败。 */
        const val ERR_CODE_FETCH_CONFIG_FAILED: Int = 1

        /** Shiply 插件安装失败。 */
        const val ERR_CODE_PLUGIN_INSTALL_FAILED: Int = 2
    }
}
