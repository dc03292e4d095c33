/*
 * create returns a ProductConfigBridge, whose readback gives an empty map unless an implementation
 * overrides it.
 */
package com.tencent.mobileyybad.plugin.bridge

interface ProductConfigFactoryBridge {
    fun create(): ProductConfigBridge
}
