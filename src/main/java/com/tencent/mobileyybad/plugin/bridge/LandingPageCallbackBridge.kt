/*
 * Receives one JSONObject per call, whose fields are not typed here.
 */
package com.tencent.mobileyybad.plugin.bridge

import org.json.JSONObject

interface LandingPageCallbackBridge {
    fun onCall(value: JSONObject)
}
