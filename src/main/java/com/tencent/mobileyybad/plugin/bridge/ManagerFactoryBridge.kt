/*
 * create returns a ManagerBridge; whether that instance is shared is not fixed here.
 */
package com.tencent.mobileyybad.plugin.bridge

interface ManagerFactoryBridge {
    fun create(): ManagerBridge
}
