/*
 * Copies the native libraries for one device ABI out of a plugin APK into a private app directory,
 * then adds that directory to the host class loader's native library search path. inject checks
 * the APK and class loader, calls extractSoLibs, then injectNativeLibraryDir, and returns false as
 * soon as any step fails. Extraction is cached per ABI folder by a stamp file, so an unchanged APK
 * is copied only once. Injection first tries the path list's addNativePath method by reflection.
 * Otherwise it rewrites nativeLibraryDirectories and rebuilds nativeLibraryPathElements, with
 * every field lookup going through findField.
 */
package com.tencent.mobileyybad.plugin

import android.content.Context
import android.os.Build
import com.tencent.mobileyybad.comm.log.YYBAdLog
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.zip.ZipFile

/**
 * Holds no state between calls; each inject call re-checks the stamp and repeats the reflective
 * injection, so calling it twice adds the plugin directory twice.
 */
object HostNativeLibraryInjector {
    private const val TAG = "YYBAd-NativeInjector"
    private const val DIR_NAME = "yyb_ad_plugin_native"
    private const val LOG_PREFIX = "Shiply/Native"

    @JvmStatic
    fun inject(context: Context, pluginApk: File): Boolean {
        val startTs = System.currentTimeMillis()
        YYBAdLog.i(TAG, "$LOG_PREFIX inject: BEGIN [pluginApk=${pluginApk.absolutePath}, " +
            "size=${if (pluginApk.exists()) pluginApk.length() else -1}B, " +
            "sdkInt=${Build.VERSION.SDK_INT}, " +
            "abis=${pickSupportedAbis().joinToString(",")}]")

        // A missing file reports length 0, so this also rejects empty APKs. The BEGIN log prints
        // -1 for a missing file only to tell the two cases apart.
        if (!pluginApk.exists() || pluginApk.length() <= 0L) {
            YYBAdLog.e(TAG, "$LOG_PREFIX inject: ABORT - invalid pluginApk=$pluginApk " +
                "(exists=${pluginApk.exists()}, size=${pluginApk.length()})")
            return false
        }

        val hostCl: ClassLoader? = context.applicationContext.classLoader
        if (hostCl == null) {
            YYBAdLog.e(TAG, "$LOG_PREFIX inject: ABORT - host classLoader is null")
            return false
        }

        val libDir: File? = try {
            extractSoLibs(context.applicationContext, pluginApk)
        } catch (t: Throwable) {
            YYBAdLog.e(TAG, "$LOG_PREFIX inject: extract so FAILED", t)
            null
        }
        if (libDir == null || !libDir.exists()) {
            YYBAdLog.w(TAG, "$LOG_PREFIX inject: no usable so extracted, abort native inject. " +
                "(可能插件 APK 不包含当前 ABI 的 lib 目录)")
            return false
        }

        val ok = injectNativeLibraryDir(hostCl, libDir)
        val cost = System.currentTimeMillis() - startTs
        if (ok) {
            YYBAdLog.i(TAG, "$LOG_PREFIX inject: OK in ${cost}ms [libDir=${libDir.absolutePath}, " +
                "host=${hostCl.javaClass.simpleName}]")
        } else {
            YYBAdLog.w(TAG, "$LOG_PREFIX inject: native dir reflect inject FAILED in ${cost}ms, " +
                "loadLibrary 可能仍然无法命中插件 so")
        }
        return ok
    }

    /**
     * Makes two passes over the zip. The first collects ABI names, so lib/arm64-v8a/libfoo.so
     * yields arm64-v8a. The second copies the chosen ABI's libraries. Returns the per-ABI
     * directory, or null when nothing fits.
     */
    private fun extractSoLibs(context: Context, pluginApk: File): File? {
        val base: File = context.getDir(DIR_NAME, Context.MODE_PRIVATE)
        val deviceAbis: List<String> = pickSupportedAbis()
        ZipFile(pluginApk).use { zip ->
            val apkAbis = HashSet<String>()
            val entries = zip.entries()
            while (entries.hasMoreElements()) {
                val name = entries.nextElement().name
                if (name.startsWith("lib/") && name.endsWith(".so")) {
                    val rest = name.substring(4)
                    val slash = rest.indexOf('/')
                    // Requiring slash > 0 drops entries with an empty ABI segment. Entries such as
                    // lib/libx.so have no slash at all and are skipped.
                    if (slash > 0) apkAbis.add(rest.substring(0, slash))
                }
            }
            if (apkAbis.isEmpty()) {
                YYBAdLog.w(TAG, "$LOG_PREFIX extractSoLibs: pluginApk 不含 lib so 入口")
                return null
            }
            YYBAdLog.i(TAG, "$LOG_PREFIX extractSoLibs: deviceAbis=$deviceAbis, apkAbis=$apkAbis")

            // Device preference order decides the choice. With deviceAbis [arm64-v8a, armeabi-v7a]
            // and apkAbis {armeabi-v7a}, the result is armeabi-v7a.
            val pickedAbi = deviceAbis.firstOrNull { it in apkAbis } ?: run {
                YYBAdLog.w(TAG, "$LOG_PREFIX extractSoLibs: 设备 ABI($deviceAbis) 与插件 ABI($apkAbis) 无交集")
                return null
            }
            val outDir = File(base, pickedAbi)
            if (!outDir.exists()) {
                outDir.mkdirs()
            }

            // The stamp records the plugin APK's mtime and size so an unchanged APK is not re-extracted.
            val stamp = File(outDir, ".stamp")
            // The stamp has the form mtime#size, for example 123#4096. Replacing the APK with a
            // different size or timestamp forces a fresh extraction.
            val expectStamp = "${pluginApk.lastModified()}#${pluginApk.length()}"
            if (stamp.exists() && stamp.readText() == expectStamp) {
                val soCount = outDir.listFiles { f -> f.name.endsWith(".so") }?.size ?: 0
                YYBAdLog.i(TAG, "$LOG_PREFIX extractSoLibs: SKIP extract (stamp matched) " +
                    "[abi=$pickedAbi, soCount=$soCount, dir=${outDir.absolutePath}]")
                return outDir
            }

            // Only .so files and the stamp are removed, so libraries from an older APK do not
            // linger. Because the stamp is removed first, an extraction that fails midway is never
            // mistaken for a complete one.
            outDir.listFiles()?.forEach { f ->
                if (f.name.endsWith(".so") || f.name == ".stamp") {
                    f.delete()
                }
            }

            val prefix = "lib/$pickedAbi/"
            var totalBytes = 0L
            var soCount = 0
            val allEntries = zip.entries()
            while (allEntries.hasMoreElements()) {
                val e = allEntries.nextElement()
                if (e.isDirectory) continue
                val n = e.name
                if (!n.startsWith(prefix)) continue
                if (!n.endsWith(".so")) continue
                val soName = n.substring(prefix.length)
                // Only files directly under lib/<abi>/ are copied. Deeper paths would need
                // subdirectories, so they are skipped.
                if (soName.contains('/')) continue
                val outFile = File(outDir, soName)
                zip.getInputStream(e).use { input ->
                    outFile.outputStream().use { output ->
                        totalBytes += input.copyTo(output)
                    }
                }
                // Passing false for ownerOnly makes the files readable and executable by everyone.
                // The boolean results of both calls are ignored.
                outFile.setReadable(true, false)
                outFile.setExecutable(true, false)
                soCount++
            }
            // The stamp is written only after every copy has finished. An IOException from a copy
            // leaves no stamp behind, and inject logs it and returns false.
            stamp.writeText(expectStamp)
            YYBAdLog.i(TAG, "$LOG_PREFIX extractSoLibs: DONE [abi=$pickedAbi, " +
                "count=$soCount, totalSize=${totalBytes}B, dir=${outDir.absolutePath}]")
            return outDir
        }
    }

    /**
     * Returns the device's supported ABIs in preference order, without blank or duplicate entries.
     */
    private fun pickSupportedAbis(): List<String> {
        // The elvis guards against SUPPORTED_ABIS being null. distinct keeps the first occurrence,
        // so preference order survives.
        val all = (Build.SUPPORTED_ABIS ?: emptyArray()).toList()
        return all.filter { it.isNotBlank() }.distinct()
    }

    /**
     * Reads the loader's pathList field and tries addNativePath first, then a manual merge. Any
     * throwable, including a missing field, makes it log and return false.
     */
    private fun injectNativeLibraryDir(hostLoader: ClassLoader, libDir: File): Boolean {
        try {
            val pathListField = findField(hostLoader.javaClass, "pathList")
            val pathList = pathListField.get(hostLoader) ?: run {
                YYBAdLog.e(TAG, "$LOG_PREFIX injectNativeLibraryDir: host pathList is null")
                return false
            }
            val pathListCls: Class<*> = pathList.javaClass

            try {
                val m = pathListCls.getDeclaredMethod(
                    "addNativePath",
                    MutableCollection::class.java
                )
                m.isAccessible = true
                // addNativePath takes a collection of path strings. When it succeeds the method
                // returns at once, without touching nativeLibraryDirectories or the path elements.
                m.invoke(pathList, mutableListOf<String>(libDir.absolutePath))
                YYBAdLog.i(TAG, "$LOG_PREFIX injectNativeLibraryDir: via DexPathList.addNativePath OK " +
                    "[dir=${libDir.absolutePath}]")
                return true
            } catch (e: NoSuchMethodException) {
                // No addNativePath on this platform; fall back to merging the field directly.
            } catch (t: Throwable) {
                YYBAdLog.w(TAG, "$LOG_PREFIX injectNativeLibraryDir: addNativePath failed, fallback. err=${t.message}")
            }

            val nativeLibDirsField = findField(pathListCls, "nativeLibraryDirectories")
            val current = nativeLibDirsField.get(pathList)
            val merged = mutableListOf<File>()
            // The plugin directory goes first so its libraries are found before same-named ones in
            // existing directories. Non-File entries of the current value are dropped.
            merged.add(libDir)
            when (current) {
                is List<*> -> current.forEach { if (it is File) merged.add(it) }
                is Array<*> -> current.forEach { if (it is File) merged.add(it) }
                null -> {}
                else -> YYBAdLog.w(TAG, "$LOG_PREFIX injectNativeLibraryDir: unexpected " +
                    "nativeLibraryDirectories type=${current.javaClass}")
            }
            if (current is Array<*>) {
                // The field keeps its original shape: an array is written back as a File array,
                // and a list or null as a mutable list.
                nativeLibDirsField.set(pathList, Array(merged.size) { merged[it] })
            } else {
                nativeLibDirsField.set(pathList, merged)
            }

            // The platform builds the path elements from the app's and the system's library
            // directories, so the system ones are kept after the merged list.
            val systemDirs = runCatching { findField(pathListCls, "systemNativeLibraryDirectories").get(pathList) as? List<*> }
                .getOrNull().orEmpty().filterIsInstance<File>()
            // For example, merged [pluginDir, appLibDir] plus systemDirs [sysLib] gives three
            // directories for the rebuilt elements. If the system field is missing, only merged is
            // used.
            refreshNativeLibraryPathElements(pathList, merged + systemDirs)
            YYBAdLog.i(TAG, "$LOG_PREFIX injectNativeLibraryDir: via reflect-merge OK " +
                "[dir=${libDir.absolutePath}, totalDirs=${merged.size}]")
            return true
        } catch (t: Throwable) {
            YYBAdLog.e(TAG, "$LOG_PREFIX injectNativeLibraryDir: FAILED", t)
            return false
        }
    }

    /**
     * Tries the three factory signatures in order and statically invokes the first one that
     * exists. It passes the directories and an empty list, plus null for the three-argument form's
     * File. Failures are only logged, so the caller still reports success with just
     * nativeLibraryDirectories changed.
     */
    private fun refreshNativeLibraryPathElements(pathList: Any, dirs: List<File>) {
        val pathListCls: Class<*> = pathList.javaClass
        try {
            val field = findField(pathListCls, "nativeLibraryPathElements")
            val emptyList = mutableListOf<Any>()
            val candidates: List<() -> Method?> = listOf(
                { runCatching {
                    pathListCls.getDeclaredMethod(
                        "makePathElements",
                        List::class.java, File::class.java, List::class.java
                    )
                }.getOrNull() },
                { runCatching {
                    pathListCls.getDeclaredMethod(
                        "makeNativeLibraryElements",
                        List::class.java, List::class.java
                    )
                }.getOrNull() },
                { runCatching {
                    pathListCls.getDeclaredMethod(
                        "makePathElements",
                        List::class.java, File::class.java, ArrayList::class.java
                    )
                }.getOrNull() }
            )
            for (provider in candidates) {
                val m = provider() ?: continue
                m.isAccessible = true
                val params = m.parameterTypes.size
                // Any parameter count other than 2 or 3 skips to the next candidate.
                val result = when {
                    params == 2 -> m.invoke(null, dirs, emptyList)
                    params == 3 -> m.invoke(null, dirs, null, emptyList)
                    else -> continue
                }
                // The factory's result replaces the whole nativeLibraryPathElements value, not
                // just appends to it.
                field.set(pathList, result)
                YYBAdLog.i(TAG, "$LOG_PREFIX refreshNativeLibraryPathElements: via " +
                    "${m.name}(${m.parameterTypes.size}) OK")
                return
            }
            YYBAdLog.w(TAG, "$LOG_PREFIX refreshNativeLibraryPathElements: 所有候选工厂方法都不存在, 仅依赖 nativeLibraryDirectories")
        } catch (t: Throwable) {
            YYBAdLog.w(TAG, "$LOG_PREFIX refreshNativeLibraryPathElements: failed -> ${t.message}")
        }
    }

    /**
     * Walks up the superclass chain because the field may be declared in a base class of the
     * runtime class. The first match is made accessible and returned. If no class declares it,
     * NoSuchFieldException is thrown for the callers' catch blocks to handle.
     */
    private fun findField(clazz: Class<*>, name: String): Field {
        var cur: Class<*>? = clazz
        while (cur != null) {
            try {
                val f = cur.getDeclaredField(name)
                f.isAccessible = true
                return f
            } catch (e: NoSuchFieldException) {
                cur = cur.superclass
            }
        }
        throw NoSuchFieldException("field '$name' not found in class hierarchy of $clazz")
    }
}
