/*
 * Builds the directory under which preset resources are looked up, as base/appId/env/ joined with
 * the platform separator. The base comes from the concrete AppInfo's own preset path, then from
 * the global params once they are initialized, otherwise the fixed "res_hub". Preset configs are
 * passed through untouched.
 */
package com.tencent.rdelivery.reshub.impl

import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.api.IAppInfo
import com.tencent.rdelivery.reshub.api.IResHubPresetResConfigDelegate
import com.tencent.rdelivery.reshub.core.AppInfo
import com.tencent.rdelivery.reshub.core.ResHubCenter
import java.io.File

/**
 * 仅提供预置路径：{预置根目录}/{appID}/{env}/。
 * 预置根目录优先取 [AppInfo.localPresetPath]，其次取全局参数中的配置，参数未初始化时为 res_hub。
 */
class DefaultPresetResConfigDelegateImpl : IResHubPresetResConfigDelegate {

    private fun resolvePresetBasePath(iAppInfo: IAppInfo): String {
        // Any other IAppInfo implementation casts to null, so only the global or default base
        // applies.
        val appInfo = iAppInfo as? AppInfo
        val localPresetPath = if (ResHubCenter.isParamsInitialized()) {
            ResHubCenter.params.localPresetPath
        } else {
            "res_hub"
        }
        return appInfo?.localPresetPath ?: localPresetPath
    }

    override fun getPresetResAssetBasePath(
        appInfo: IAppInfo
    ): String {
        val presetBasePath = resolvePresetBasePath(appInfo)
        // For example, base res_hub, appId a1 and env test with '/' give res_hub/a1/test/,
        // trailing separator included.
        return buildString {
            append(presetBasePath)
            append(File.separator)
            append(appInfo.appId())
            append(File.separator)
            append(appInfo.env())
            append(File.separator)
        }
    }

    override fun processPresetResConfigs(
        appInfo: IAppInfo,
        configs: MutableMap<String, ResConfig>
    ) {
    }
}
