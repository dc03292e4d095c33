package com.tencent.rdelivery.reshub.api

import com.tencent.rdelivery.reshub.ResConfig

/**
 * 默认资源配置获取代理
 */
interface IResHubPresetResConfigDelegate {

    /**
     * 处理预设资源配置
     */
    fun processPresetResConfigs(appInfo: IAppInfo, configs: MutableMap<String, ResConfig>)

    /**
     * 预设资源文件目录
     */
    fun getPresetResAssetBasePath(appInfo: IAppInfo): String?
}
