package com.tencent.mobileyybad.plugin.shiply

/**
 * 广告 SDK 插件拉取服务内置配置 (Shiply/Plugin)。
 *
 * ## Shiply/Plugin 配置（插件资源拉取）
 * - ResHub 分配的 appId / appKey
 * - ResKey: `ams_ad_plugin_res`
 *
 * ## Shiply/AppId 配置（广告 ID 拉取）
 * - ResKey: `ams_ad_appid_config`，JSON 文件：key=packageName, value=appId
 */
object BuildInShiplyConfig {

    /** 
     * 插件资源拉取 ResHub 分配的 appId
     */
    const val SHIPLY_APP_ID = "YOUR_SHIPLY_APP_ID"

    /** 
     * 插件资源拉取 ResHub 分配的 appKey
     */
    const val SHIPLY_APP_KEY = "YOUR_SHIPLY_APP_KEY"

    /**
     * 广告 SDK 插件 ResKey（插件资源拉取使用）。
     */
    const val PLUGIN_RES_KEY = "ams_ad_plugin_res"

    /**
     * 广告 ID ResKey（广告 ID 拉取使用）。
     * JSON 文件，key=packageName, value=appId。
     */
    const val APPID_CONFIG_RES_KEY = "ams_ad_appid_config"
}
