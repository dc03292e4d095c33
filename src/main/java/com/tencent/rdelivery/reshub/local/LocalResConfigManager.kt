/*
 * Stores resource configs as JSON strings in the config storage delegate, under keys prefixed by
 * app id, env and target. Task-specific copies get an extra suffix. Removes the matching files
 * when a config is replaced or deleted. Methods that read and write configs are synchronized on
 * the instance, so steps such as save-then-delete-old do not interleave. File removal goes through
 * deleteFiles, which hands the directory to PendingDeleteManager when asked to or when the
 * resource id is locked.
 */
package com.tencent.rdelivery.reshub.local

import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.api.IPathParams
import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.core.AppInfo
import com.tencent.rdelivery.reshub.core.DefaultDownloadStorageDelegateImpl
import com.tencent.rdelivery.reshub.core.OriginDownloadStorageDelegateImpl
import com.tencent.rdelivery.reshub.core.getConfigStorageDelegate
import com.tencent.rdelivery.reshub.core.getContext
import com.tencent.rdelivery.reshub.core.shouldUnzip
import com.tencent.rdelivery.reshub.deleteResFile
import com.tencent.rdelivery.reshub.util.PendingDeleteManager
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * 本地资源配置与文件的管理：每个资源保存一份最新配置，指定任务的资源按任务另存一份。
 *
 * 文件按版本分目录存放；被锁定的资源版本在被替换或删除时，文件移交延迟删除，不立即删除。
 */
class LocalResConfigManager(private val appInfo: AppInfo) {

    /**
     * Locks are by resource id, not version. While an id is locked, every file deletion for it
     * through deleteFiles is deferred.
     */
    private val lockedResIds = ConcurrentHashMap.newKeySet<String>()

    /**
     * For example, resource "r" for task 5 is stored under "<appId>|<env>|<target>|r_task_5".
     */
    private val keyPrefix get() = "${appInfo.appId()}|${appInfo.env()}|${appInfo.target()}|"

    private fun key(resId: String, suffix: String) = "$keyPrefix$resId$suffix"

    @Synchronized
    fun getResConfig(resId: String, suffix: String = ""): ResConfig? =
        getConfigStorageDelegate().getString(key(resId, suffix), null)?.let {
            // Stored JSON that does not parse reads as if no config were stored.
            runCatching { ResConfig.fromJson(JSONObject(it)) }.getOrNull()
        }

    /** 保存配置；旧版本的文件随之删除 */
    @Synchronized
    fun saveResConfig(config: ResConfig, suffix: String = "") {
        // The old config is read before it is overwritten so that its directory can be compared
        // afterwards.
        val old = getResConfig(config.id, suffix)
        getConfigStorageDelegate().putString(key(config.id, suffix), config.toJson().toString())
        // Files stay when the new config points at the same version directory, as when the same
        // version is saved again. A first save has nothing to delete.
        if (old != null && old.versionDir() != config.versionDir()) deleteFiles(old, false)
    }

    /** 按存储代理给出的路径设置配置的下载文件与解压目录 */
    fun assignPaths(config: ResConfig, suffix: String) {
        // Unzipped resources use the default layout with a separate unzip directory as local.
        // Otherwise local and originLocal are the same path.
        val unzip = shouldUnzip(appInfo, config)
        val delegate = if (unzip) DefaultDownloadStorageDelegateImpl() else OriginDownloadStorageDelegateImpl()
        val params = PathParams(config, suffix)
        config.originLocal = delegate.buildDownloadPath(params)
        config.local = if (unzip) delegate.buildUnzipPath(params) else config.originLocal
    }

    fun tryDeleteResConfig(resId: String) {
        deleteRes(resId)
    }

    @Synchronized
    fun deleteRes(resId: String, pendingDeleteResFile: Boolean = false) {
        // Only the shared entry (empty suffix) is removed, and task copies remain.
        // pendingDeleteResFile defers file removal even for unlocked ids.
        val config = getResConfig(resId) ?: return
        getConfigStorageDelegate().remove(key(resId, ""))
        deleteFiles(config, pendingDeleteResFile)
    }

    @Synchronized
    fun deleteSpecificTaskRes(resId: String, taskId: Long) {
        val suffix = "_task_$taskId"
        val config = getResConfig(resId, suffix) ?: return
        getConfigStorageDelegate().remove(key(resId, suffix))
        deleteFiles(config, false)
    }

    /** 删除本实例的全部配置与文件 */
    @Synchronized
    fun deleteAllRes() {
        val storage = getConfigStorageDelegate()
        // Removes every key under this instance's prefix, task copies included, and then the whole
        // app directory, without consulting locks.
        storage.allKeys().filter { it.startsWith(keyPrefix) }.forEach { storage.remove(it) }
        deleteResFile(appDir().path)
    }

    /**
     * 删除与 [res] 相同版本的本地资源。
     * @return 本地没有这份资源时为 false，由调用方自行删除文件
     */
    @Synchronized
    fun tryDeleteRes(res: IRes): Boolean {
        val config = res as? ResConfig ?: return false
        // The shared entry is checked before the task copy, and only the first one matching
        // version and task id is removed.
        for (suffix in listOf("", "_task_${config.taskId}")) {
            val stored = getResConfig(config.id, suffix)
            if (stored != null && stored.version == config.version && stored.taskId == config.taskId) {
                getConfigStorageDelegate().remove(key(config.id, suffix))
                deleteFiles(stored, false)
                return true
            }
        }
        return false
    }

    fun lockResVersion(resId: String) {
        lockedResIds.add(resId)
    }

    fun unlockResVersion(resId: String) {
        lockedResIds.remove(resId)
    }

    private fun deleteFiles(config: ResConfig, pending: Boolean) {
        // Nothing is deleted when originLocal is empty or its path has no grandparent.
        val dir = config.versionDir() ?: return
        if (pending || config.id in lockedResIds) PendingDeleteManager.add(dir) else deleteResFile(dir)
    }

    /** 版本目录：原始文件所在的 origin 目录的上一级 */
    private fun ResConfig.versionDir(): String? =
        originLocal.takeIf { it.isNotEmpty() }?.let { File(it).parentFile?.parentFile?.path }

    /**
     * Root for all of this instance's files: filesDir/res_hub/<appId>/<env>/<target name>.
     */
    private fun appDir() = File(
        getContext().filesDir,
        listOf("res_hub", appInfo.appId(), appInfo.env(), appInfo.target().name).joinToString(File.separator)
    )

    /**
     * Gives the path-building delegates the config's fields and this instance's app info. The
     * suffix is passed through as the config store suffix.
     */
    private inner class PathParams(private val config: ResConfig, private val suffix: String) : IPathParams {
        override fun getPathResId() = config.id
        override fun getPathResType() = config.resType
        override fun getPathDownloadUrl() = config.downloadUrl
        override fun getPathVersion() = config.version.toString()
        override fun getPathAppId() = appInfo.appId()
        override fun getPathEnv() = appInfo.env()
        override fun getPathTarget() = appInfo.target().name
        override fun getConfigStoreSuffix() = suffix
    }
}
