/*
 * Callback with a success path and a failure path that carries an integer code.
 */
package com.tencent.mobileyybad.plugin.bridge

/**
 * Effective-exposure result, mirroring YYBAdActionParams.EffectExposedCallback.
 */
interface EffectExposedCallbackBridge {
    fun onSuccess()
    fun onFail(code: Int)
}
