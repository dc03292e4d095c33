/*
 * Keeps one copy of a plugin apk at a fixed path in app-private storage: snapshotAsActive replaces
 * it and resolveLatest returns it when usable. The copy is written to a temp file and renamed into
 * place, so the target path holds either a complete copy or nothing.
 */
package com.tencent.mobileyybad.plugin

import android.content.Context
import com.tencent.mobileyybad.comm.log.YYBAdLog
import java.io.File

/**
 * 最近一次安装成功的插件 apk 的本地快照，供下次冷启动时（安装完成之前）提前注入宿主 ClassLoader。
 */
object LocalPluginResolver {
    private const val TAG = "YYBAd-PluginResolver"
    private const val ACTIVE_DIR_NAME = "yyb_ad_plugin_active"
    private const val ACTIVE_FILE_NAME = "plugin_active.apk"

    /** 快照文件；没有快照时为 null */
    @JvmStatic
    fun resolveLatest(context: Context): File? {
        val file = activeFile(context)
        // An empty or unreadable file counts as no snapshot.
        return file.takeIf { it.isFile && it.length() > 0 && it.canRead() }
    }

    /** 把 [apk] 保存为快照（先写临时文件再改名，最终文件只读） */
    @JvmStatic
    fun snapshotAsActive(context: Context, apk: File) {
        val target = activeFile(context)
        // Comparing canonical paths also catches the same file reached through a different path.
        if (apk.canonicalPath == target.canonicalPath) return
        val tmp = File(target.parentFile, "$ACTIVE_FILE_NAME.tmp")
        apk.copyTo(tmp, overwrite = true)
        if (target.exists()) {
            // The previous snapshot was left read-only, so it is made writable before deletion.
            target.setWritable(true, true)
            target.delete()
        }
        // The old target is already deleted at this point, so a failed rename leaves no snapshot
        // until the next successful call.
        if (!tmp.renameTo(target)) throw IllegalStateException("rename $tmp -> $target failed")
        // setWritable(false, false) removes write permission for everyone, owner included.
        target.setWritable(false, false)
        YYBAdLog.i(TAG, "snapshotAsActive: ${target.absolutePath} (${target.length()}B)")
    }

    private fun activeFile(context: Context) =
        File(context.getDir(ACTIVE_DIR_NAME, Context.MODE_PRIVATE), ACTIVE_FILE_NAME)
}
