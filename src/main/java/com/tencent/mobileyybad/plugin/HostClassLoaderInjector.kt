package com.tencent.mobileyybad.plugin

import android.content.Context
import com.tencent.mobileyybad.comm.log.YYBAdLog
import java.io.File

/**
 * 把插件 apk 的 dex 追加到宿主 ClassLoader（BaseDexClassLoader 的 pathList），
 * 使系统能直接用宿主 ClassLoader 加载插件中的 Activity 等组件。失败只返回 false，不抛异常。
 */
object HostClassLoaderInjector {
    private const val TAG = "YYBAd-CLInjector"

    @JvmStatic
    fun inject(context: Context, pluginApk: File): Boolean {
        // A missing file, a directory or a zero-length apk is refused before the host loader is
        // touched.
        if (!pluginApk.isFile || pluginApk.length() <= 0L) {
            YYBAdLog.e(TAG, "inject: ABORT - invalid pluginApk=$pluginApk")
            return false
        }
        val hostCl: ClassLoader = context.applicationContext.classLoader ?: return false
        // Any reflective failure, for example a loader type without addDexPath, is caught and
        // reported as false.
        return try {
            // BaseDexClassLoader.addDexPath(String) appends the dex elements of the given path to pathList.
            val addDexPath = findMethod(hostCl.javaClass, "addDexPath", String::class.java)
            addDexPath.invoke(hostCl, pluginApk.absolutePath)
            YYBAdLog.i(TAG, "inject: OK [apk=${pluginApk.absolutePath}, host=${hostCl.javaClass.simpleName}]")
            true
        } catch (t: Throwable) {
            YYBAdLog.w(TAG, "inject: FAILED [host=${hostCl.javaClass.name}] -> ${t.message}")
            false
        }
    }

    /**
     * Walks superclasses because the method is declared on BaseDexClassLoader, a parent of the
     * concrete loader class.
     */
    private fun findMethod(clazz: Class<*>, name: String, vararg types: Class<*>): java.lang.reflect.Method {
        var cur: Class<*>? = clazz
        while (cur != null) {
            try {
                // setAccessible lets a non-public match be invoked as well.
                return cur.getDeclaredMethod(name, *types).apply { isAccessible = true }
            } catch (e: NoSuchMethodException) {
                cur = cur.superclass
            }
        }
        // Thrown only after every class up to the root lacks the method; inject catches it.
        throw NoSuchMethodException("method '$name' not found in class hierarchy of $clazz")
    }
}
