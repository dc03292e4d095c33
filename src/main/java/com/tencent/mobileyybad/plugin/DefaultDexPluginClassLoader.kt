/*
 * Wraps a DexClassLoader whose parent is the host's class loader. create builds it with a private
 * optimized-dex directory, and loadClass turns lookup failures into null.
 */
package com.tencent.mobileyybad.plugin

import android.content.Context
import com.tencent.mobileyybad.comm.log.YYBAdLog
import dalvik.system.DexClassLoader
import java.io.File

/**
 * 插件 apk 的 ClassLoader：先委托宿主 ClassLoader（插件已由 [HostClassLoaderInjector] 注入时可直接命中），
 * 再从插件 dex 中查找。[loadClass] 找不到类时返回 null，不抛异常。
 */
class DefaultDexPluginClassLoader private constructor(private val loader: ClassLoader) {

    fun loadClass(className: String): Class<*>? = try {
        loader.loadClass(className)
    } catch (e: ClassNotFoundException) {
        // A missing class is an expected outcome here, so it is not logged.
        null
    } catch (e: LinkageError) {
        YYBAdLog.e(TAG, "loadClass($className) failed", e)
        null
    }

    companion object {
        private const val TAG = "YYBAd-DexClassLoader"
        private const val OPT_DIR_NAME = "yyb_ad_plugin_odex"

        @JvmStatic
        fun create(context: Context, pluginApk: File): DefaultDexPluginClassLoader {
            // getDir creates the directory if needed, and the same name gives the same directory
            // on every call.
            val optDir = context.getDir(OPT_DIR_NAME, Context.MODE_PRIVATE)
            // The native library path is passed as null.
            val loader = DexClassLoader(pluginApk.absolutePath, optDir.absolutePath, null, context.classLoader)
            YYBAdLog.i(TAG, "create: apk=${pluginApk.absolutePath}, parent=${context.classLoader.javaClass.simpleName}")
            return DefaultDexPluginClassLoader(loader)
        }
    }
}
