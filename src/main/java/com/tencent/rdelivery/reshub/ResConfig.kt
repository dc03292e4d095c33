/*
 * Mutable resource record that also serves as the IRes view handed to callers. fromJson and toJson
 * use the same snake_case keys, so a stored config round-trips. The file checks hash originLocal
 * against the configured MD5. Whether the resource is unzipped decides which path counts as the
 * final one.
 */
package com.tencent.rdelivery.reshub

import com.tencent.rdelivery.reshub.api.IAppInfo
import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.api.ISubRes
import com.tencent.rdelivery.reshub.core.shouldUnzip
import java.io.File
import java.security.MessageDigest
import org.json.JSONObject

/**
 * 单个资源的配置，以及它在本地的文件状态。
 *
 * 远端配置与本地存储使用同一种 JSON 格式（见 [toJson] / [fromJson]）。
 */
class ResConfig : IRes {

    @JvmField var id: String = ""
    @JvmField var taskId: Long = 0
    @JvmField var resType: String = ""
    @JvmField var description: String = ""
    @JvmField var downloadUrl: String = ""
    override var version: Long = 0
    @JvmField var md5: String = ""
    @JvmField var size: Long = 0
    @JvmField var fileExtra: String? = null

    /** 1 表示下载后不解压 */
    @JvmField var noNeedUnZip: Int = 0

    /** 1 表示远端删除配置后可以回退到预置资源 */
    @JvmField var allowAssetDowngrade: Int = 0

    /** 批量下载的优先级，越大越先下载 */
    @JvmField var downloadOrder: Long = 0

    /** 最终可用的本地路径：解压目录，或不解压时的下载文件 */
    @JvmField var local: String? = null

    /** 下载的原始文件路径 */
    @JvmField var originLocal: String = ""

    /** 本地文件是否从预置资源拷贝而来 */
    @JvmField var fromPreset: Boolean = false

    /**
     * An empty string is treated like null, so callers never get an empty path.
     */
    override val localPath: String? get() = local?.takeIf { it.isNotEmpty() }

    /**
     * The numeric task id is returned as its decimal string; for example, 42 becomes "42".
     */
    override fun getTaskId(): String = taskId.toString()
    override fun getResId(): String = id
    override fun getResType(): String = resType
    override fun getDescription(): String = description
    override fun getDownloadUrl(): String = downloadUrl
    override fun getMd5(): String = md5
    override fun getSize(): Long = size

    /** 没有差分包，差分包大小为 0 */
    override fun getDiffPkgSize(baseResVersion: Long): Long = 0

    override fun getFileExtra(): String? = fileExtra
    override fun isLoadFromPresetAssets(): Boolean = fromPreset

    /** 解压目录下名为 [name] 的文件或目录 */
    override fun getSubRes(name: String): ISubRes? {
        val dir = localPath ?: return null
        val file = File(dir, name)
        // When localPath equals originLocal the resource was not unzipped, so it has no
        // sub-resources to return.
        if (dir == originLocal || !file.exists()) return null
        return object : ISubRes {
            override fun getLocalPath(): String = file.absolutePath
        }
    }

    /** 原始文件存在且 MD5 与配置一致 */
    fun checkOriginFileValid(): Boolean {
        val file = File(originLocal)
        // An empty md5 in the config fails the check instead of matching anything, and the hex
        // comparison ignores case.
        return originLocal.isNotEmpty() && file.isFile && md5.isNotEmpty() && md5.equals(file.md5(), ignoreCase = true)
    }

    /** 最终的本地文件有效：需要解压时解压目录非空，否则原始文件校验通过 */
    fun checkResFileValid(appInfo: IAppInfo): Boolean {
        val path = localPath ?: return false
        // Without unzipping, the final path must be the downloaded file itself, and that file must
        // pass the MD5 check.
        if (!shouldUnzip(appInfo, this)) return path == originLocal && checkOriginFileValid()
        // list() gives null for a missing or unreadable directory and an empty array for an empty
        // one; both count as invalid.
        return File(path).list()?.isNotEmpty() == true
    }

    /**
     * In org.json, put with a null value removes the key, so a null fileExtra or local is left out
     * of the output.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("task_id", taskId)
        .put("type", resType)
        .put("description", description)
        .put("download_url", downloadUrl)
        .put("version", version)
        .put("md5", md5)
        .put("size", size)
        .put("file_extra", fileExtra)
        .put("no_need_unzip", noNeedUnZip)
        .put("allow_asset_downgrade", allowAssetDowngrade)
        .put("download_order", downloadOrder)
        .put("local", local)
        .put("origin_local", originLocal)
        .put("from_preset", fromPreset)

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): ResConfig = ResConfig().apply {
            // optString and optLong fall back to an empty string or 0 when a key is missing.
            id = json.optString("id")
            taskId = json.optLong("task_id")
            resType = json.optString("type")
            description = json.optString("description")
            downloadUrl = json.optString("download_url")
            version = json.optLong("version")
            md5 = json.optString("md5")
            size = json.optLong("size")
            // isNull is true for a missing key as well as an explicit null, so both read back as
            // null rather than as an empty or "null" string.
            fileExtra = if (json.isNull("file_extra")) null else json.optString("file_extra")
            noNeedUnZip = json.optInt("no_need_unzip")
            allowAssetDowngrade = json.optInt("allow_asset_downgrade")
            downloadOrder = json.optLong("download_order")
            local = if (json.isNull("local")) null else json.optString("local")
            originLocal = json.optString("origin_local")
            fromPreset = json.optBoolean("from_preset")
        }

        private fun File.md5(): String {
            val digest = MessageDigest.getInstance("MD5")
            inputStream().use { input ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            // Each digest byte becomes two lowercase hex digits, giving a 32-character string.
            return digest.digest().joinToString("") { "%02x".format(it) }
        }
    }
}
