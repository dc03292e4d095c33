/*
 * Reports a click outcome; both paths carry a string-keyed result map.
 */
package com.tencent.mobileyybad.plugin.bridge

interface ClickCallbackBridge {
    fun onSuccess(resultMap: Map<String, Any?>)
    fun onFail(resultMap: Map<String, Any?>)
}
