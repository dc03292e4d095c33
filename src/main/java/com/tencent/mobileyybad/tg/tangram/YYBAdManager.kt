/*
 * Runs a two-phase startup of the ad SDK behind a process-wide singleton. preInit first applies a
 * remotely configured debug environment. It then runs the appId fetch and the plugin install at
 * the same time and joins them under a lock, so the listener gets at most one main-thread
 * callback; on success it sets preInitDone. init checks that flag and reads the cached appId. It
 * then hands work to a ManagerBridge, created by class name through YYBAdPluginManager, and
 * registers a one-time download listener once the bridge reports success. getAdActionTrigger and
 * that listener share the same cached bridge.
 */
package com.tencent.mobileyybad.tg.tangram

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.mobileyybad.SdkVersionInfo
import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.mobileyybad.comm.managers.setting.GlobalSetting
import com.tencent.mobileyybad.comm.managers.setting.ProductConfigManager
import com.tencent.mobileyybad.plugin.YYBAdPluginManager
import com.tencent.mobileyybad.plugin.bridge.ManagerBridge
import com.tencent.mobileyybad.plugin.bridge.ManagerFactoryBridge
import com.tencent.mobileyybad.plugin.shiply.AppIdProvider
import com.tencent.mobileyybad.plugin.shiply.ReshubShiplyService
import com.tencent.mobileyybad.plugin.shiply.ShiplyPluginInstaller
import com.tencent.mobileyybad.plugin.shiply.ShiplyUtils
import com.tencent.mobileyybad.tg.tangram.action.InternalAutoReportCallback
import com.tencent.mobileyybad.tg.tangram.action.YYBAdActionTrigger

/**
 * 广告 SDK 总入口。
 *
 *  - 对外 API：[preInit] / [init] / [getAdActionTrigger]（+ 若干只读工具方法）；
 *  - 本类不直接引用 plugin 侧的实现类，广告能力通过 [YYBAdPluginManager] 按类名创建的 [ManagerBridge] 完成。
 *
 * **线程模型**：
 *  - 回调统一通过 `Handler(Looper.getMainLooper())` 投递到主线程。
 *
 * **启动顺序（标准用法）**
 * ```
 * YYBAdManager.getInstance().preInit(context, object : YYBAdPreInitListener { ... })
 *
 * // onSuccess 之后
 * YYBAdManager.getInstance().init(context, object : YYBAdManagerListener { ... })
 *
 * // 取 trigger
 * val trigger = YYBAdManager.getInstance().getAdActionTrigger()
 * ```
 *
 * **行为细节（preInit 阶段）**
 *  - 插件安装与远端 appId 拉取并发进行；
 *  - 插件安装失败时 postMain `onError`；
 *  - 拿不到 appId 时本方法不失败，只打警告。调用方若只用 Splash + 显式 appId，可忽略该警告。
 *
 * **行为细节（init 阶段）**
 *  - 读取 [AppIdProvider] 已缓存的 appId；
 *  - 调 [ManagerBridge.init]，由 plugin 侧完成底层 SDK 的 init；
 *  - appId 不可用时直接 postMain `onSuccess`，广告位由调用方指定 appId。
 */
class YYBAdManager private constructor() {

    /**
     * Set only by tryProceed after the plugin installed without error; until then init rejects
     * with onError(3). It is volatile because the callback thread that may write it can differ
     * from the thread calling init.
     */
    @Volatile
    private var preInitDone = false

    /**
     * Stays null until obtainBridge succeeds; a failed creation leaves it null, so the next call
     * tries again.
     */
    @Volatile
    private var bridge: ManagerBridge? = null

    /**
     * Makes sure the internal download listener is registered at most once, however many times
     * init succeeds.
     */
    @Volatile
    private var autoReportCallbackInstalled = false

    /**
     * The JVM initializes Holder on the first getInstance call, so the single instance is created
     * lazily without explicit locking.
     */
    private object Holder {
        val INSTANCE = YYBAdManager()
    }

    companion object {

        private const val TAG = "YYBAdManager"

        /** plugin 侧工厂类的全限定名，交给 [YYBAdPluginManager] 按名字创建实例。 */
        private const val FACTORY_CLASS_NAME = "com.tencent.mobileyybad.plugin.main.tangram.YYBAdManagerFactory"

        init {
            // 类初始化入口：打印 SDK 版本 banner
            SdkVersionInfo.logBannerOnce()
        }

        private const val KEY_DEBUG_ENV = "ad_debug_env"

        private const val KEY_DEBUG_ENV_FORCE = "ad_debug_env_force"

        @JvmStatic
        fun getInstance(): YYBAdManager = Holder.INSTANCE

        @JvmStatic
        fun getSdkVersion(): String = SdkVersionInfo.SDK_VERSION

        @JvmStatic
        fun getFullSdkVersionInfo(): String = SdkVersionInfo.getFullInfoLine()

        @JvmStatic
        fun getPluginVersion(): String? = YYBAdPluginManager.getPluginVersion()

        /**
         * Returns the value cached by AppIdProvider, the same one init reads.
         */
        @JvmStatic
        fun getAppId(): String? = AppIdProvider.getCachedAppId(null)

        /** 手动设置调试环境。 */
        @JvmStatic
        fun setDebugEnv(env: DebugEnv) {
            // The when covers every constant, so a new DebugEnv constant will not compile until it
            // is mapped here.
            val mapped: ProductConfigManager.DebugEnv = when (env) {
                DebugEnv.ONLINE -> ProductConfigManager.DebugEnv.ONLINE
                DebugEnv.TEST -> ProductConfigManager.DebugEnv.TEST
                DebugEnv.AUTO -> ProductConfigManager.DebugEnv.AUTO
            }
            ProductConfigManager.setDebugEnv(mapped)
        }
    }

    /**
     * 调试环境枚举，映射到 [ProductConfigManager.DebugEnv]。
     */
    enum class DebugEnv {
        /** 线上环境。 */
        ONLINE,
        /** 测试环境。 */
        TEST,
        AUTO,
    }

    /**
     * 前置初始化：拉取 appId + 安装 Shiply 插件。
     */
    fun preInit(context: Context, listener: YYBAdPreInitListener) {
        val mainHandler = Handler(Looper.getMainLooper())
        // The async callbacks below capture only the application context; the !! throws if the
        // context returns null.
        val appCtx = context.applicationContext!!

        // 先应用远端下发的调试环境，再拉取 appId。
        applyRemoteDebugEnvIfAny(appCtx)
        // These locals are captured by the two callbacks and tryProceed; every write to the join
        // flags goes through this lock.
        val lock = Any()
        var appId: String? = null
        var appIdError: Throwable? = null
        var appIdFetched = false
        // Seeded from the current plugin state; the branch below sets it again either way.
        var pluginReady = YYBAdPluginManager.isReady()
        var pluginInstallError: Throwable? = null
        // Ensures the join runs only once, even if both callbacks finish at the same moment.
        var proceeded = false

        fun tryProceed() {
            synchronized(lock) {
                // Both flags are read under the lock that the callbacks write under, so the first
                // caller that sees both set goes on, once; every other caller returns at this check.
                if (proceeded || !appIdFetched || !pluginReady) {
                    return
                }
                proceeded = true
            }
            // A missing appId never fails preInit; the warning is logged even when the plugin
            // install also failed.
            if (appId.isNullOrBlank()) {
                YYBAdLog.w(
                    TAG,
                    "preInit: appId not available from Shiply (package not whitelisted or config missing). " +
                        "If you only use Splash and pass appId explicitly, this is OK.",
                    appIdError,
                )
            }
            // An install failure takes precedence and reports code 2; preInitDone stays false, so
            // a later init is rejected.
            if (null != pluginInstallError) {
                YYBAdLog.e(TAG, "preInit: plugin install failed", pluginInstallError)
                mainHandler.post { listener.onError(YYBAdPreInitListener.ErrCode.ERR_CODE_PLUGIN_INSTALL_FAILED) }
                return
            }
            YYBAdLog.i(TAG, "preInit: plugin ready, appId=${appId ?: "<absent>"}")
            // Set before posting onSuccess, so an init called from inside onSuccess already sees
            // true.
            preInitDone = true
            mainHandler.post { listener.onSuccess() }
        }

        // 并发 1：拉 appId
        AppIdProvider.fetchAppId(
            appCtx,
        ) { id, err ->
            synchronized(lock) {
                // err is kept even when id is present; it is used only for the warning log.
                appId = id
                appIdError = err
                appIdFetched = true
            }
            tryProceed()
        }

        // 并发 2：确保 Shiply 插件安装（不依赖 appId 是否拿到）
        if (YYBAdPluginManager.isReady()) {
            YYBAdLog.i(TAG, "preInit: plugin already ready, skip install")
            // The plugin may have become ready after pluginReady was read. This call completes
            // preInit if the appId callback has already finished; else that callback does.
            synchronized(lock) { pluginReady = true }
            tryProceed()
        } else {
            ShiplyPluginInstaller.install(appCtx) { ok, err ->
                synchronized(lock) {
                    // Set to true even on failure, so the join finishes and reports the error
                    // instead of waiting for ever.
                    pluginReady = true
                    if (!ok) {
                        pluginInstallError = err
                    }
                }
                tryProceed()
            }
        }
    }

    /**
     * 读取 RDelivery 的 `ad_debug_env` / `ad_debug_env_force` 两个开关，并应用到 [ProductConfigManager]。
     * 非 Application 上下文或 RDelivery 不可用时直接跳过；任何异常只记日志。
     */
    private fun applyRemoteDebugEnvIfAny(appCtx: Context) {
        try {
            val app = appCtx as? Application ?: return
            ReshubShiplyService.ensureResHubInitialized(
                app,
                ShiplyUtils.resolveHostAppVersion(app),
                ShiplyUtils.resolveDeviceId(app),
                ShiplyUtils.isDebuggable(app),
                ShiplyUtils.buildExtraVariants(app),
            )
            val rDelivery = ReshubShiplyService.getRDelivery()
                ?: run {
                    YYBAdLog.w(TAG, "preInit: RDelivery instance is null, skip remote debug env")
                    return
                }

            // The remote switch can select only TEST or ONLINE, never AUTO; ProductConfigManager
            // decides how forceOn weighs against a manually set environment.
            val testOn = rDelivery.isOnByKey(KEY_DEBUG_ENV, false, true)
            val forceOn = rDelivery.isOnByKey(KEY_DEBUG_ENV_FORCE, false, true)
            val targetEnv: ProductConfigManager.DebugEnv = if (testOn) ProductConfigManager.DebugEnv.TEST else ProductConfigManager.DebugEnv.ONLINE
            YYBAdLog.i(
                TAG,
                "preInit: read RDelivery keys -> $KEY_DEBUG_ENV=$testOn(target=$targetEnv), $KEY_DEBUG_ENV_FORCE=$forceOn",
            )
            ProductConfigManager.applyRemoteDebugEnv(targetEnv, forceOn)
        } catch (t: Throwable) {
            // Any throwable is swallowed, so a failure here never stops the appId fetch and plugin
            // install that follow.
            YYBAdLog.w(TAG, "preInit: apply remote debug env skipped -> ${t.message}")
        }
    }

    /**
     * 第二阶段初始化。需要在 preInit.onSuccess 之后调用。
     * 真正调用底层广告 SDK 的 init；若 appId 拿不到则警告后直接 onSuccess。
     */
    fun init(context: Context, listener: YYBAdManagerListener) {
        val mainHandler = Handler(Looper.getMainLooper())
        if (!preInitDone) {
            YYBAdLog.e(TAG, "init: preInit not done, please call preInit first")
            // The same code 3 is posted when no bridge can be created in doInitWithBridge.
            mainHandler.post { listener.onError(3) }
            return
        }
        val appId = AppIdProvider.getCachedAppId(null)
        if (appId.isNullOrBlank()) {
            YYBAdLog.w(TAG, "init: appId not available, skip underlying GDT SDK init. Splash still works if you pass appId explicitly.")
            // No bridge is created on this path; getAdActionTrigger may still create one later.
            mainHandler.post { listener.onSuccess() }
            return
        }
        doInitWithBridge(context, appId, listener, mainHandler)
    }

    private fun doInitWithBridge(
        context: Context,
        appId: String,
        listener: YYBAdManagerListener,
        mainHandler: Handler,
    ) {
        // A null result means the plugin manager could not supply a usable factory, and init
        // reports onError(3).
        val b = obtainBridge() ?: run {
            mainHandler.post { listener.onError(3) }
            return
        }
        b.init(
            context,
            appId,
            {
                // Runs inside the bridge's success callback; a failure to register is only logged
                // and does not block onSuccess.
                runCatching { installInternalAutoReportCallback() }
                    .exceptionOrNull()
                    ?.let { YYBAdLog.e(TAG, "installInternalAutoReportCallback failed", it) }
                mainHandler.post { listener.onSuccess() }
            },
            { code ->
                mainHandler.post { listener.onError(code) }
            },
        )
    }

    private fun installInternalAutoReportCallback() {
        // Lock-free fast path; the flag is checked again inside the lock, so two concurrent
        // callers register only one listener.
        if (autoReportCallbackInstalled) {
            return
        }
        synchronized(this) {
            if (!autoReportCallbackInstalled) {
                // 懒取 trigger：取不到时返回 null。
                GlobalSetting.addInternalAPKDownloadListener(
                    InternalAutoReportCallback {
                        try {
                            // The trigger is looked up on each use rather than captured now; the
                            // throw from getAdActionTrigger when no bridge exists becomes null.
                            getAdActionTrigger()
                        } catch (_: Throwable) {
                            null
                        }
                    },
                )
                autoReportCallbackInstalled = true
                YYBAdLog.i(TAG, "internal auto-report listener installed")
            }
        }
    }

    /**
     * 获取 [YYBAdActionTrigger] 的代理对象。
     * 插件未就绪时抛出 IllegalStateException。
     */
    fun getAdActionTrigger(): YYBAdActionTrigger {
        val b = obtainBridge()
            ?: error("YYBAdManager not ready. Make sure the plugin is installed via ShiplyPluginInstaller.install(...).")
        // Each call builds a new YYBAdActionTrigger wrapper around whatever the cached bridge
        // returns.
        return YYBAdActionTrigger(b.getActionTrigger())
    }

    /**
     * 双重检查锁获取并缓存 bridge。
     */
    private fun obtainBridge(): ManagerBridge? {
        // Double-checked locking: the volatile read skips the lock once a bridge is cached.
        bridge?.let { return it }
        synchronized(this) {
            bridge?.let { return it }
            // If newInstance returns null, the object is not a ManagerFactoryBridge, or create()
            // returns null, nothing is cached, so a later call retries the whole creation.
            val obj = YYBAdPluginManager.newInstance(FACTORY_CLASS_NAME) ?: return null
            if (obj !is ManagerFactoryBridge) {
                return null
            }
            val created: ManagerBridge = obj.create() ?: return null
            bridge = created
            return created
        }
    }
}
