/*
 * Reads the preset config file once, lazily, and copies a preset resource into local storage when
 * the preset is newer than what is stored. prepare clones the preset config and has the local
 * config manager assign its paths. It then copies the asset, checks its MD5 unless told to skip,
 * and unzips when required. The config is saved only if every step succeeded.
 */
package com.tencent.rdelivery.reshub.asset

import com.tencent.rdelivery.reshub.LogDebug
import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.core.AppInfo
import com.tencent.rdelivery.reshub.core.ResHubCenter
import com.tencent.rdelivery.reshub.core.doUnzipWithDefault
import com.tencent.rdelivery.reshub.core.getContext
import com.tencent.rdelivery.reshub.core.shouldUnzip
import com.tencent.rdelivery.reshub.deleteResFile
import com.tencent.rdelivery.reshub.local.LocalResConfigManager
import com.tencent.rdelivery.reshub.resetDownloadFile
import java.io.File
import org.json.JSONObject

/**
 * 随 assets 预置的资源：预置目录（见 IResHubPresetResConfigDelegate）下的 config.json 以资源 id 为键给出各资源的配置，
 * 资源文件与资源 id 同名放在同一目录。
 */
class PresetRes(
    private val appInfo: AppInfo,
    private val localResConfigManager: LocalResConfigManager,
    private val skipIntegrityCheck: Boolean,
) {

    /**
     * Read on first use. A missing or broken config file leaves the map empty, but the delegate
     * still gets to process it.
     */
    private val configs: Map<String, ResConfig> by lazy { readConfigs() }

    /** 预置资源的配置；没有预置时为 null */
    fun getPresetRes(resId: String): ResConfig? = configs[resId]

    /**
     * 本地没有该资源，或本地版本比预置版本旧时，把预置资源拷贝为本地资源。
     */
    @Synchronized
    fun prepare(resId: String) {
        val preset = configs[resId] ?: return
        val local = localResConfigManager.getResConfig(resId)
        // Equal versions also skip; for example, local version 3 against preset version 3 keeps
        // the local copy.
        if (local != null && local.version >= preset.version) return
        // The round-trip through JSON gives a separate object, so setting paths and fromPreset
        // leaves the cached preset config untouched.
        val config = ResConfig.fromJson(preset.toJson()).apply { fromPreset = true }
        localResConfigManager.assignPaths(config, "")
        val copied = runCatching {
            // A failure to clear the old file or create its folder is rethrown, so runCatching
            // records it as a failed copy.
            config.originLocal.resetDownloadFile()?.let { throw it }
            getContext().assets.open(basePath() + resId).use { input ->
                File(config.originLocal).outputStream().use { input.copyTo(it) }
            }
            (skipIntegrityCheck || config.checkOriginFileValid()) &&
                (!shouldUnzip(appInfo, config) || doUnzipWithDefault(config.originLocal, config.local!!) == 0)
        }.onFailure { LogDebug.e(TAG, "copy preset $resId failed", it) }.getOrDefault(false)
        if (!copied) {
            // Removes the directory two levels above the copied file so no partial copy remains; a
            // missing parent skips the delete.
            deleteResFile(File(config.originLocal).parentFile?.parent)
            return
        }
        // Saved only after success, so a failed copy leaves any earlier local config in place.
        localResConfigManager.saveResConfig(config)
    }

    private fun basePath(): String = ResHubCenter.presetResConfigDelegate.getPresetResAssetBasePath(appInfo).orEmpty()

    private fun readConfigs(): Map<String, ResConfig> {
        val result = HashMap<String, ResConfig>()
        runCatching {
            val json = getContext().assets.open(basePath() + CONFIG_FILE).use { JSONObject(String(it.readBytes())) }
            // Each top-level key is a resource id, and it overrides any id stored inside its
            // object.
            json.keys().forEach { id -> result[id] = ResConfig.fromJson(json.getJSONObject(id)).apply { this.id = id } }
        }
        ResHubCenter.presetResConfigDelegate.processPresetResConfigs(appInfo, result)
        return result
    }

    private companion object {
        const val TAG = "PresetRes"
        const val CONFIG_FILE = "config.json"
    }
}
