/*
 * Stores downloads under the name after the URL's last slash, ignoring fileExtension; for example
 * "a/b/res.zip" in dir "d" gives "d/res.zip".
 */
package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.reshub.api.IPathParams

/**
 * 原始存储路径
 */
internal class OriginDownloadStorageDelegateImpl : DefaultDownloadStorageDelegateImpl() {

    override fun IPathParams.buildFilePath(
        dir: String,
        fileExtension: String
    ): String {
        return java.io.File(dir, getPathDownloadUrl().substringAfterLast("/")).path
    }

}
