package com.tencent.mobileyybad.plugin.bridge

/**
 * 工具类实例的工厂
 */
interface UtilFactoryBridge {

    /**
     * 创建工具类实例
     *
     * @return 工具类实例
     */
    fun create(): UtilBridge
}
