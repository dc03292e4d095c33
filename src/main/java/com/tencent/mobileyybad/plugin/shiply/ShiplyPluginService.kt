/*
 * Declares an asynchronous plugin fetch whose callback receives either an error code and message,
 * or the plugin file and its version.
 */
package com.tencent.mobileyybad.plugin.shiply

import java.io.File

/**
 * 异步获取最新插件，结果通过 [Callback] 回调。
 */
interface ShiplyPluginService {
    fun fetchLatestPlugin(callback: Callback)

    interface Callback {
        /** 获取失败时回调 */
        fun onFailure(errorCode: Int, msg: String?)
        /** 获取成功时回调，携带插件文件与版本号 */
        fun onSuccess(pluginFile: File, version: String)
    }
}
