/*
 * Fetches the latest plugin file from ResHub and hands it to a ShiplyPluginService callback, with
 * a process-wide one-time setup of ResHubCenter and RDelivery in the companion object. A fetch
 * runs through loadLatest, then onComplete, then handleLoadResult, which chooses success, cache
 * fallback or failure. deliverSuccess checks the local file, tightens its permissions and calls
 * the callback. Each instance keeps its own busy flag, start time and progress bucket, so it runs
 * one fetch at a time. The companion's static flags and lock make sure setup work runs once per
 * process, however many instances are built.
 */
package com.tencent.mobileyybad.plugin.shiply

import android.app.Application
import android.content.Context
import android.os.Build
import com.tencent.mmkv.MMKV
import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.rdelivery.DependencyInjector
import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.RDeliverySetting
import com.tencent.rdelivery.dependencyimpl.HandlerTask
import com.tencent.rdelivery.dependencyimpl.HttpsURLConnectionNetwork
import com.tencent.rdelivery.dependencyimpl.MmkvStorage
import com.tencent.rdelivery.dependencyimpl.SystemLog
import com.tencent.rdelivery.reshub.api.ENV_ONLINE
import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.api.IResCallback
import com.tencent.rdelivery.reshub.api.IResHub
import com.tencent.rdelivery.reshub.api.IResLoadError
import com.tencent.rdelivery.reshub.api.ResHubParams
import com.tencent.rdelivery.reshub.api.TargetType
import com.tencent.rdelivery.reshub.core.ResHubCenter
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.system.measureTimeMillis

/**
 * 基于 ResHub 实现远端插件拉取。
 *
 * 使用路径：
 *   ResHubCenter.getResHub(appId, appKey, AndroidApp, env)
 *     -> IResHub.loadLatest(resKey, IResCallback)
 *       -> IResCallback.onComplete(success, IRes, IResLoadError)
 *         -> IRes.getLocalPath() / getVersion()
 *
 * 关键特性：
 *  1. 通过 ResHubParams 配置 ResHubCenter.init 的策略。
 *  2. fetchLatestPlugin 返回的 [File] 保证：① 文件存在且可读；② 已尝试设为只读。
 *  3. 支持优雅降级：若本次拉取失败但 IRes 仍带有本地缓存，直接复用缓存。
 *  4. 同时初始化 RDelivery SDK。
 */
internal class ReshubShiplyService @JvmOverloads constructor(
    application: Application,
    private val appId: String,
    private val appKey: String,
    private val hostAppVersion: String,
    private val deviceId: String,
    /** 传给 ResHubParams 与 RDelivery 的测试包标记。 */
    private val isRdmTest: Boolean = false,
    /** 插件在 ResHub 后台配置的资源 key（对应业务侧 resKey）。 */
    private val pluginResKey: String = DEFAULT_PLUGIN_RES_KEY,
    private val env: String = ENV_ONLINE,
    /** 传给 ResHubParams 的多进程模式开关。 */
    private val multiProcessMode: Boolean = false,
    /** 传给 ResHubParams 以及 RDelivery 自定义属性的额外变量。 */
    private val extraVariants: Map<String, String> = emptyMap(),
) : ShiplyPluginService {

    private val appContext: Context = application.applicationContext
    /**
     * Guards against overlapping fetches. It is set by the compareAndSet in fetchLatestPlugin and
     * cleared only on the null-hub abort or in onComplete, so every call until then fails with
     * ERR_BUSY.
     */
    private val running = AtomicBoolean(false)
    /** 当前（或最近一次）拉取的开始时间戳，用于统计耗时。 */
    private val fetchStartedAt = AtomicLong(0L)
    /** 进度节流：仅在推进到新百分比（0/10/…/100）时打日志。 */
    private val lastProgressBucket = AtomicInteger(-1)

    /** ResHub 实例惰性获取，初始化失败时为 null。 */
    private val resHub: IResHub? by lazy {
        // The first access happens in fetchLatestPlugin. ensureInitialized returns at once if
        // setup already succeeded, or retries it if the constructor's attempt threw. A failure
        // here caches null, because lazy never evaluates again, so this instance keeps returning
        // ERR_RESHUB_INIT.
        runCatching {
            ensureInitialized(application)
            ResHubCenter.getResHub(appId, appKey, TargetType.AndroidApp, env)
        }.onFailure {
            YYBAdLog.e(TAG, "init ResHub failed", it)
        }.getOrNull()
    }

    init {
        // 在构造时立刻完成 SDK 初始化，避免首次拉取才被动初始化。
        runCatching {
            // Errors are only logged here, so a failed setup does not stop construction. The lazy
            // resHub gets one more chance to run it.
            ensureInitialized(application)
        }.onFailure {
            YYBAdLog.e(TAG, "ensureInitialized in <init> failed", it)
        }
    }

    /**
     * Passes this instance's settings to the shared setup. Only the first successful call in the
     * process applies its values; later instances' arguments are ignored.
     */
    private fun ensureInitialized(application: Application) {
        ensureResHubInitialized(application, hostAppVersion, deviceId, isRdmTest, extraVariants, multiProcessMode)
    }

    override fun fetchLatestPlugin(callback: ShiplyPluginService.Callback) {
        // compareAndSet makes the check and claim atomic, so two threads calling at once cannot
        // both start loadLatest.
        if (!running.compareAndSet(false, true)) {
            YYBAdLog.w(TAG, "$LOG_PREFIX fetchLatestPlugin: SKIP (another request in progress)")
            callback.onFailure(ERR_BUSY, "another fetch in progress")
            return
        }

        val hub = resHub
        if (hub == null) {
            // The flag must be released before returning, or this instance would report busy
            // forever.
            running.set(false)
            YYBAdLog.e(TAG, "$LOG_PREFIX fetchLatestPlugin: ABORT (ResHub init failed)")
            callback.onFailure(ERR_RESHUB_INIT, "ResHub init failed")
            return
        }

        // These fields are shared across fetches, so they are reset before loadLatest. Otherwise
        // elapsed time and progress logging would carry over from the previous run.
        fetchStartedAt.set(System.currentTimeMillis())
        lastProgressBucket.set(-1)
        YYBAdLog.i(TAG, "$LOG_PREFIX fetchLatestPlugin: BEGIN loadLatest(resKey=$pluginResKey, env=$env)")

        hub.loadLatest(
            pluginResKey,
            object : IResCallback {
                override fun onComplete(
                    isSuccess: Boolean,
                    result: IRes?,
                    error: IResLoadError
                ) {
                    // The flag is cleared before the result is handled. A callback that
                    // immediately starts another fetch is therefore accepted instead of getting
                    // ERR_BUSY.
                    running.set(false)
                    handleLoadResult(isSuccess, result, error, callback)
                }

                /**
                 * 按 10% 粒度聚合进度日志，避免进度刷屏。
                 */
                override fun onProgress(progress: Float) {
                    // Treats progress as a fraction. For example, 0.37 becomes 3.7, truncates to
                    // bucket 3 and logs "30%". Values above 1.0 clamp to 10, and negative values
                    // clamp to 0.
                    val bucket = (progress * 10f).toInt().coerceIn(0, 10)
                    // getAndSet swaps and compares in one step. The first callback of a fetch
                    // always logs, because the bucket was reset to -1.
                    if (lastProgressBucket.getAndSet(bucket) != bucket) {
                        YYBAdLog.i(
                            TAG,
                            "$LOG_PREFIX fetchLatestPlugin/progress: ${bucket * 10}% " +
                                    "(resKey=$pluginResKey)"
                        )
                    } else {
                        // 同一 bucket 内的后续回调只写到 debug 级别，不干扰 i 级别观察。
                        YYBAdLog.d(TAG, "$LOG_PREFIX progress raw: $progress")
                    }
                }
            }
        )
    }

    private fun handleLoadResult(
        isSuccess: Boolean,
        result: IRes?,
        error: IResLoadError,
        callback: ShiplyPluginService.Callback
    ) {
        // Measured from the start time of the current fetch. This is valid because running allows
        // only one fetch at a time per instance.
        val elapsed = System.currentTimeMillis() - fetchStartedAt.get()
        if (isSuccess) {
            // A success flag without a result is treated as an empty result and not passed on.
            if (result == null) {
                YYBAdLog.e(TAG, "$LOG_PREFIX loadLatest/onComplete: SUCCESS but result is null (cost=${elapsed}ms)")
                callback.onFailure(ERR_EMPTY_RESULT, "ResHub success but result is null")
                return
            }
            YYBAdLog.i(
                TAG,
                "$LOG_PREFIX loadLatest/onComplete: SUCCESS in ${elapsed}ms " +
                        "[resKey=$pluginResKey, version=${result.version}, localPath=${result.localPath}]"
            )
            deliverSuccess(result, callback)
            return
        }

        // 部分错误码场景下，ResHub 仍然会在 IRes 中返回本地缓存。
        val code = error.code()
        val msg = error.message().orEmpty()
        // Only code 1003 with a non-null result is downgraded to success. Any other code fails
        // even when a cached result exists, which the hasCache field in the log records.
        if (result != null && code == ERR_RESHUB_TASK_EMPTY) {
            // 优雅降级，直接复用本地缓存。输出 warn 级别避免被误判为正常成功路径。
            YYBAdLog.w(
                TAG,
                "$LOG_PREFIX loadLatest/onComplete: FALLBACK to local cache in ${elapsed}ms " +
                        "[resKey=$pluginResKey, errCode=$code, errMsg=$msg, " +
                        "cachedVer=${result.version}, cachedPath=${result.localPath}]"
            )
            deliverSuccess(result, callback)
            return
        }
        YYBAdLog.e(
            TAG,
            "$LOG_PREFIX loadLatest/onComplete: FAIL in ${elapsed}ms " +
                    "[resKey=$pluginResKey, errCode=$code, errMsg=$msg, hasCache=${result != null}]"
        )
        // ResHub's own error code is passed through unchanged, so callers can receive both this
        // module's negative codes and ResHub codes.
        callback.onFailure(code, msg)
    }

    /**
     * Both the success and fallback paths end here, so a cached result gets the same file checks
     * as a fresh one.
     */
    private fun deliverSuccess(res: IRes, callback: ShiplyPluginService.Callback) {
        val path = res.localPath
        // The version is turned into a string once and reused in logs and in onSuccess.
        val version = res.version.toString()
        if (path.isNullOrBlank()) {
            YYBAdLog.e(TAG, "$LOG_PREFIX deliverSuccess: ABORT - localPath is empty (version=$version)")
            callback.onFailure(ERR_EMPTY_RESULT, "ResHub localPath is empty, version=$version")
            return
        }
        val file = File(path)
        // Checked before any permission change, so a missing or unreadable path fails with
        // ERR_EMPTY_RESULT instead of being handed to the caller.
        if (!file.exists() || !file.canRead()) {
            YYBAdLog.e(
                TAG,
                "$LOG_PREFIX deliverSuccess: ABORT - file invalid [path=$path, " +
                        "exists=${file.exists()}, readable=${file.canRead()}, version=$version]"
            )
            callback.onFailure(ERR_EMPTY_RESULT, "ResHub local file invalid: $path")
            return
        }
        // 交付前把插件文件收紧为只读。
        makeReadOnly(file)
        // The writable value is logged after makeReadOnly, so the log shows whether the tightening
        // actually took effect.
        YYBAdLog.i(
            TAG,
            "$LOG_PREFIX deliverSuccess: OK [version=$version, size=${file.length()}B, " +
                    "writable=${file.canWrite()}, file=$path]"
        )
        // The version string reaches the caller exactly as produced by the version's toString.
        callback.onSuccess(file, version)
    }

    /**
     * 把 ResHub 下发的插件文件收紧为只读（所有人不可写，owner 可读）。
     * 该方法只做 best-effort 收紧，不作为安全边界。
     */
    private fun makeReadOnly(file: File): File {
        // runCatching keeps a thrown exception, such as a SecurityException from the permission
        // calls, from stopping delivery. The file is still returned.
        runCatching {
            // With ownerOnly set to false, write permission is removed for everyone, not just the
            // owner.
            val writableOk = file.setWritable(false, false)
            if (!writableOk) {
                YYBAdLog.w(TAG, "makeReadOnly: setWritable(false) returned false for $file")
            }
            // This sets the owner's read permission. Its boolean result is not checked.
            file.setReadable(true, true)
        }.onFailure {
            YYBAdLog.w(TAG, "makeReadOnly failed for $file", it)
        }
        return file
    }

    companion object {
        private const val TAG = "YYBAd-ReshubShiply"
        private const val LOG_PREFIX = "Shiply/Reshub"

        /** 默认的插件资源 key。 */
        const val DEFAULT_PLUGIN_RES_KEY = "yyb_ad_plugin"

        /** 失败但仍可降级复用本地缓存的 ResHub 错误码。 */
        private const val ERR_RESHUB_TASK_EMPTY = 1003

        // 本模块统一错误码。
        private const val ERR_BUSY = -30
        private const val ERR_RESHUB_INIT = -31
        /**
         * Used for three cases: a null result, a blank localPath, and a file that is missing or
         * unreadable.
         */
        private const val ERR_EMPTY_RESULT = -32

        // 默认更新策略与更新间隔（3 小时，10800s）。
        private const val DEFAULT_CONFIG_UPDATE_STRATEGY = 3
        /**
         * 3 × 60 × 60 = 10800 seconds. The same value goes to both ResHubParams and RDelivery's
         * setUpdateInterval.
         */
        private const val DEFAULT_CONFIG_UPDATE_INTERVAL = 3 * 60 * 60

        /**
         * Set only after ResHubCenter.init and setLogDelegate return without throwing. A failure
         * there leaves it false, so the next caller retries.
         */
        private val initialized = AtomicBoolean(false)
        private val initLock = Any()

        /**
         * 初始化 ResHubCenter 与 RDelivery，进程内只执行一次。
         */
        @JvmStatic
        internal fun ensureResHubInitialized(
            application: Application,
            hostAppVersion: String,
            deviceId: String,
            isRdmTest: Boolean,
            extraVariants: Map<String, String> = emptyMap(),
            multiProcessMode: Boolean = false
        ) {
            // 用 initialized.get() 兜底双重检查：synchronized 代码块内第二次检查避免重复 init。
            if (initialized.get()) return
            // The second check inside the lock stops a thread that waited on the lock from running
            // setup again after another thread finished it.
            synchronized(initLock) {
                if (initialized.get()) return
                // The arguments are positional, so their order must match the ResHubParams
                // constructor exactly.
                val params = ResHubParams(
                    hostAppVersion, deviceId, isRdmTest,
                    "res_hub",
                    true,
                    false,
                    "store",
                    extraVariants,
                    DEFAULT_CONFIG_UPDATE_STRATEGY,
                    DEFAULT_CONFIG_UPDATE_INTERVAL,
                    multiProcessMode,
                )
                // The measured time includes RDelivery setup, because that runs inside the same
                // block.
                val cost = measureTimeMillis {
                    ResHubCenter.init(
                        application,
                        params,
                        HttpUrlConnectionDownload(),
                        HttpsURLConnectionNetwork(application),
                        NoOpReshubReport(),
                    )
                    // 把 ResHub 内部日志转交给 SystemLog 输出。
                    ResHubCenter.setLogDelegate(SystemLog())
                    // RDelivery 独立初始化：如果失败不影响 ResHub 功能。
                    runCatching {
                        // RDelivery setup is wrapped on its own, so its failure is logged and
                        // ResHub setup still counts as done.
                        initRDelivery(
                            application = application,
                            hostAppVersion = hostAppVersion,
                            deviceId = deviceId,
                            isRdmTest = isRdmTest,
                            extraVariants = extraVariants
                        )
                    }.onFailure {
                        YYBAdLog.w(TAG, "$LOG_PREFIX init: RDelivery init skipped -> ${it.message}")
                    }
                    // The flag is set last. An exception from ResHubCenter.init propagates out of
                    // the synchronized block before reaching this point.
                    initialized.set(true)
                }
                YYBAdLog.i(
                    TAG,
                    "$LOG_PREFIX init: OK in ${cost}ms " +
                            "[hostVer=$hostAppVersion, isRdmTest=$isRdmTest, multiProc=$multiProcessMode, " +
                            "variants=$extraVariants, strategy=$DEFAULT_CONFIG_UPDATE_STRATEGY, " +
                            "interval=${DEFAULT_CONFIG_UPDATE_INTERVAL}s]"
                )
            }
        }

        // ---------------------------------------------------------------------------
        // RDelivery 初始化
        // ---------------------------------------------------------------------------

        @Volatile
        private var rdeliveryInstance: RDelivery? = null

        /**
         * Kept separate from initialized so RDelivery runs at most once, even if ResHub setup is
         * retried after a failure.
         */
        private val rdeliveryInitialized = AtomicBoolean(false)

        /**
         * 初始化 RDelivery SDK。
         *
         * 线程安全：通过 [rdeliveryInitialized] 的 compareAndSet 保证只执行一次。
         * 非致命：初始化失败仅由调用方记日志，不影响 ResHub 功能。
         */
        @Suppress("TooGenericException")
        private fun initRDelivery(
            application: Application,
            hostAppVersion: String,
            deviceId: String,
            isRdmTest: Boolean,
            extraVariants: Map<String, String>
        ) {
            // The flag is claimed before any work. If RDelivery.create later throws, no retry
            // happens and getRDelivery stays null.
            if (!rdeliveryInitialized.compareAndSet(false, true)) return

            // MMKV 初始化（失败只记日志）
            runCatching {
                // MMKV must be set up before the MmkvStorageFactory used by the injector below. A
                // failure is only logged, and the later calls may still fail.
                MMKV.initialize(application)
            }.onFailure {
                YYBAdLog.w(TAG, "$LOG_PREFIX init: MMKV.initialize failed -> ${it.message}")
            }

            // The update strategies are combined as bit flags with bitwise OR, so RDelivery
            // receives all four triggers in one int.
            val updateStrategy = RDeliverySetting.UpdateStrategy.START_UP.value or
                    RDeliverySetting.UpdateStrategy.PERIODIC.value or
                    RDeliverySetting.UpdateStrategy.HOT_RELOAD.value or
                    RDeliverySetting.UpdateStrategy.NETWORK_RECONNECT.value

            // The device ID is used as the user ID. The debug package flag and the detail log
            // switch both follow isRdmTest.
            val settings = RDeliverySetting.Builder()
                .setAppId("YOUR_RDELIVERY_APP_ID")
                .setAppKey("YOUR_RDELIVERY_APP_KEY")
                .setUserId(deviceId)
                .setBundleId(application.packageName)
                .setHostAppVersion(hostAppVersion)
                .setIsDebugPackage(isRdmTest)
                .setUpdateStrategy(updateStrategy)
                .setUpdateInterval(DEFAULT_CONFIG_UPDATE_INTERVAL)
                .setDevModel(Build.MODEL)
                .setDevManufacturer(Build.MANUFACTURER)
                .setAndroidSystemVersion(Build.VERSION.SDK_INT.toString())
                .setEnableDetailLog(isRdmTest)
                .setCustomProperties(extraVariants)
                .build()

            // Provides RDelivery's network, storage, task and log implementations. Storage goes
            // through MMKV, which was set up just above.
            val injector = DependencyInjector(
                network = HttpsURLConnectionNetwork(application),
                storageFactory = MmkvStorage.MmkvStorageFactory(),
                task = HandlerTask(),
                log = SystemLog()
            )

            // The field is volatile, so once it is set, getRDelivery on other threads sees the
            // created instance.
            rdeliveryInstance = RDelivery.create(application, settings, injector, null)
            // The log line runs only after create returns, so it confirms that RDelivery was
            // built.
            YYBAdLog.i(
                TAG, "$LOG_PREFIX init: RDelivery OK " +
                        "[appId=YOUR_RDELIVERY_APP_ID, bundleId=${application.packageName}, " +
                        "deviceId=${ShiplyUtils.maskForLog(deviceId)}, isDebug=$isRdmTest, " +
                        "strategy=$updateStrategy, interval=${DEFAULT_CONFIG_UPDATE_INTERVAL}s, " +
                        "props=$extraVariants]"
            )
        }

        /**
         * 获取 RDelivery 实例，未初始化或初始化失败时为 null。
         */
        @JvmStatic
        internal fun getRDelivery(): RDelivery? = rdeliveryInstance
    }

    /**
     * 暴露底层 IResHub 对象，初始化失败时为 null。
     */
    fun resHub(): IResHub? = resHub
}
