package com.tencent.mobileyybad.plugin.bridge

interface ProductConfigBridge {
    /**
     * Applies config keyed by ProductConfigKeys.
     */
    fun apply(config: Map<String, Any?>)

    /**
     * Reads back the current product config snapshot. Empty by default.
     */
    fun readback(): Map<String, Any?> = emptyMap()
}
