// Stand-in for the ad plugin's product config (an ad service: not rebuilt): keeps the config the host
// applies and reads it back.
package com.tencent.mobileyybad.plugin.main.setting

import com.tencent.mobileyybad.plugin.bridge.ProductConfigBridge
import com.tencent.mobileyybad.plugin.bridge.ProductConfigFactoryBridge
import com.tencent.mobileyybad.plugin.main.StandInAdPlugin
import java.util.concurrent.ConcurrentHashMap

class ProductConfigFactory : ProductConfigFactoryBridge {
    override fun create(): ProductConfigBridge = StandInProductConfig
}

private object StandInProductConfig : ProductConfigBridge {
    private val config = ConcurrentHashMap<String, Any?>()

    override fun apply(config: Map<String, Any?>) {
        this.config.putAll(config)
        StandInAdPlugin.record("ProductConfig.apply($config)")
    }

    override fun readback(): Map<String, Any?> = HashMap(config)
}
