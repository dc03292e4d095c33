/*
 * create returns a GlobalSettingBridge; the interface does not say whether each call gives a new
 * instance.
 */
package com.tencent.mobileyybad.plugin.bridge

interface GlobalSettingFactoryBridge {
    fun create(): GlobalSettingBridge
}
