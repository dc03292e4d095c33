/*
 * Builds every path from the same directory scheme, differing only in the last folder and the file
 * name; subclasses may override buildFilePath to change the file name.
 */
package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.reshub.api.IDownloadStorageDelegate
import com.tencent.rdelivery.reshub.api.IPathParams
import java.io.File

/**
 * 默认存储路径：{filesDir}/res_hub/{appId}/{env}/{target}/{resId}/{version}{后缀}/ 下的
 * origin（下载文件）、patch（差分包）与 unzip（解压目录）。
 */
internal open class DefaultDownloadStorageDelegateImpl : IDownloadStorageDelegate {

    /**
     * For example, a download URL ending in /a/pack.zip?x=1 gives .../origin/res.zip, and a last
     * segment with no dot gives .../origin/res.
     */
    override fun buildDownloadPath(pathParam: IPathParams): String =
        pathParam.buildFilePath(pathParam.resDir("origin"), pathParam.fileExtension())

    /**
     * Patch files use the .patch extension whatever the URL says.
     */
    override fun buildPatchDownloadPath(pathParam: IPathParams): String =
        pathParam.buildFilePath(pathParam.resDir("patch"), ".patch")

    override fun buildUnzipPath(pathParam: IPathParams): String = pathParam.resDir("unzip")

    /** 下载文件名固定为 res 加扩展名，例如 ".../origin/res.zip" */
    protected open fun IPathParams.buildFilePath(dir: String, fileExtension: String): String =
        File(dir, "res$fileExtension").path

    /**
     * The version and the config store suffix are joined with no separator into one folder name.
     */
    private fun IPathParams.resDir(kind: String): String = listOf(
        getContext().filesDir.path, "res_hub", getPathAppId(), getPathEnv(), getPathTarget(), getPathResId(),
        getPathVersion() + getConfigStoreSuffix(), kind
    ).joinToString(File.separator)

    /** 下载地址最后一段的扩展名，例如 ".zip"；没有扩展名时为空串 */
    private fun IPathParams.fileExtension(): String =
        getPathDownloadUrl().substringAfterLast('/').substringBefore('?').substringAfterLast('.', "")
            .let { if (it.isEmpty()) "" else ".$it" }
}
