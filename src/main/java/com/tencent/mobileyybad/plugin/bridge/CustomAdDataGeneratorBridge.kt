/*
 * loadAD returns a Boolean and reports its result through LoadADCallback, either as an ad JSON
 * string or as an Int error code.
 */
package com.tencent.mobileyybad.plugin.bridge

interface CustomAdDataGeneratorBridge {
    interface LoadADCallback {
        fun onADLoadSucc(compactAdJson: String)
        fun onADLoadErr(errCode: Int)
    }
    fun loadAD(platform: String, bizSpecificParams: Map<String, String>, callback: LoadADCallback): Boolean
}
