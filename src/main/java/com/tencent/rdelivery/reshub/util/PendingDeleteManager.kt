/*
 * Keeps the paths as a JSON array string under one config-storage key. add appends a path and
 * rewrites the whole string. clearAll deletes each listed path, then drops the key. Both methods
 * are synchronized on the object, so concurrent adds cannot overwrite each other.
 */
package com.tencent.rdelivery.reshub.util

import com.tencent.rdelivery.reshub.core.getConfigStorageDelegate
import com.tencent.rdelivery.reshub.deleteResFile
import org.json.JSONArray

/**
 * 延迟删除的资源文件：记录在配置存储中，在下次初始化或清空全部资源时删除。
 */
object PendingDeleteManager {

    private const val KEY = "pending_delete_files"

    @Synchronized
    fun add(path: String) {
        val paths = read().apply { put(path) }
        getConfigStorageDelegate().putString(KEY, paths.toString())
    }

    /** 删除全部延迟删除的文件 */
    @Synchronized
    fun clearAll() {
        val paths = read()
        for (i in 0 until paths.length()) deleteResFile(paths.getString(i))
        getConfigStorageDelegate().remove(KEY)
    }

    /**
     * A missing or unparsable stored value reads as an empty array.
     */
    private fun read(): JSONArray =
        getConfigStorageDelegate().getString(KEY, null)?.let { runCatching { JSONArray(it) }.getOrNull() } ?: JSONArray()
}
