/*
 * File helpers for resource handling: deleting, zip extraction with integer status codes,
 * free-space lookup and preparing a download target. unzip logs through LogDebug. It returns 0 on
 * success, 1 when anything throws, 2 for an archive with no entries and 3 when an entry would land
 * outside the destination.
 */
package com.tencent.rdelivery.reshub

import android.content.Context
import java.io.File
import java.util.zip.ZipInputStream

object FileUtil {

    /** 删除文件；[recursive] 为 true 时连同目录下的内容一起删除 */
    fun delete(file: File, recursive: Boolean): Boolean =
        if (recursive) file.deleteRecursively() else file.delete()

    /**
     * 把 zip 文件 [path] 解压到 [destination]；成功返回 0。
     * [overwrite] 为 false 时已存在的文件保留不动；带路径穿越的条目视为失败。
     */
    fun unzip(path: String, destination: String, overwrite: Boolean): Int {
        // Making both sides canonical means the containment check below compares fully resolved
        // paths, with ".." segments already applied.
        val destDir = File(destination).canonicalFile
        return try {
            ZipInputStream(File(path).inputStream().buffered()).use { zip ->
                var count = 0
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val out = File(destDir, entry.name).canonicalFile
                    // For example, destination /d and entry ../x resolve to /x, which lacks the
                    // "/d/" prefix, so extraction stops with 3; files already written stay on
                    // disk.
                    if (!out.path.startsWith(destDir.path + File.separator)) return UNZIP_BAD_ENTRY
                    if (entry.isDirectory) {
                        out.mkdirs()
                    } else if (overwrite || !out.exists()) {
                        out.parentFile?.mkdirs()
                        out.outputStream().use { zip.copyTo(it) }
                    }
                    count++
                }
                if (count == 0) UNZIP_EMPTY else 0
            }
        } catch (e: Exception) {
            LogDebug.e("FileUtil", "unzip $path failed", e)
            UNZIP_FAILED
        }
    }

    private const val UNZIP_FAILED = 1
    private const val UNZIP_EMPTY = 2
    private const val UNZIP_BAD_ENTRY = 3
}

/** 删除资源文件或目录；路径为空时不做任何事 */
fun deleteResFile(path: String?) {
    if (path.isNullOrEmpty()) return
    FileUtil.delete(File(path), true)
}

/** 应用文件目录所在分区的可用字节数 */
fun Context.getAvailableSize(): Long = filesDir.usableSpace

/**
 * 为下载准备目标文件：删除旧文件并创建父目录。
 * @return 失败原因，成功时为 null
 */
fun String.resetDownloadFile(): Throwable? = try {
    val file = File(this)
    // The delete is recursive, so a directory sitting at this path is removed as well.
    if (file.exists() && !FileUtil.delete(file, true)) throw IllegalStateException("cannot delete $this")
    val parent = file.parentFile
    // A parent that is already a directory is accepted; mkdirs runs only when it is missing, and
    // its failure becomes the returned error.
    if (parent != null && !parent.isDirectory && !parent.mkdirs()) throw IllegalStateException("cannot create $parent")
    null
} catch (e: Exception) {
    e
}
