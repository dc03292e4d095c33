/*
 * Holds the plugin class loader and version in volatile fields, plus a queue of actions waiting
 * for registration. registerClassLoader sets both fields and drains the queue under the same lock
 * that runWhenReady uses. It then runs the drained actions outside the lock. unregisterClassLoader
 * clears the fields and leaves the queue as it is.
 */
package com.tencent.mobileyybad.plugin

import com.tencent.mobileyybad.comm.log.YYBAdLog

/**
 * 插件 ClassLoader 的持有者：插件安装成功后注册，之后按类名加载 / 创建插件中的类。
 *
 * 就绪前通过 [runWhenReady] 登记的动作，在注册时按登记顺序执行。
 */
object YYBAdPluginManager {

    private const val TAG = "YYBAd-PluginManager"

    @Volatile
    private var loader: DefaultDexPluginClassLoader? = null

    @Volatile
    private var version: String? = null

    private val pending = mutableListOf<() -> Unit>()

    @JvmStatic
    fun isReady(): Boolean = loader != null

    @JvmStatic
    fun getPluginVersion(): String? = version

    /** 已就绪时立即执行，否则在插件注册时执行 */
    @JvmStatic
    fun runWhenReady(action: () -> Unit) {
        // Checking readiness and enqueuing under one lock means an action added during
        // registration either lands in the drained list or sees isReady true, so none is lost.
        synchronized(pending) {
            if (!isReady()) {
                pending.add(action)
                return
            }
        }
        // An already-ready action runs on the caller's thread.
        runSafely(action)
    }

    @JvmStatic
    fun registerClassLoader(pluginLoader: DefaultDexPluginClassLoader, pluginVersion: String) {
        val actions = synchronized(pending) {
            loader = pluginLoader
            version = pluginVersion
            // Actions are copied out and run after the lock is released, so a slow action doesn't
            // block other callers of runWhenReady.
            pending.toList().also { pending.clear() }
        }
        YYBAdLog.i(TAG, "registerClassLoader: version=$pluginVersion, pendingActions=${actions.size}")
        actions.forEach { runSafely(it) }
    }

    @JvmStatic
    fun unregisterClassLoader() {
        // Actions that ran earlier are not queued again; an action added after this waits for the
        // next registration.
        loader = null
        version = null
    }

    /** 插件中的类；未就绪或类不存在时为 null，不抛异常 */
    @JvmStatic
    fun loadClass(className: String): Class<*>? = loader?.loadClass(className)

    /** 用无参构造创建插件中的类；失败时为 null */
    @JvmStatic
    fun newInstance(className: String): Any? = runCatching {
        // A missing no-arg constructor or a throwing constructor is logged and yields null; an
        // absent class gives null without a log.
        loadClass(className)?.getDeclaredConstructor()?.apply { isAccessible = true }?.newInstance()
    }.onFailure { YYBAdLog.e(TAG, "newInstance($className) failed", it) }.getOrNull()

    private fun runSafely(action: () -> Unit) {
        runCatching(action).onFailure { YYBAdLog.e(TAG, "ready action failed", it) }
    }
}
