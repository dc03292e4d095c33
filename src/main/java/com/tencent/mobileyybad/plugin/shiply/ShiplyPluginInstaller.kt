/*
 * Fetches a plugin APK through a pluggable service, loads it into the running app and publishes
 * its class loader to YYBAdPluginManager. install returns at once when the manager already reports
 * ready. Otherwise it picks a service: an injected one first, then an assets-backed one for
 * debuggable apps, then a Reshub-backed one; the choice is cached in the shared service field. The
 * fetched file is copied to a private read-only location, injected into the host class loader and
 * native library path, then wrapped in a plugin class loader and registered with a version.
 * Entry-class loading then checks the registration. An atomic flag allows only one
 * fetch-and-install at a time, and results reach the caller only through InstallCallback.
 */
package com.tencent.mobileyybad.plugin.shiply

import android.app.Application
import android.content.Context
import com.tencent.mobileyybad.SdkVersionInfo
import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.mobileyybad.plugin.DefaultDexPluginClassLoader
import com.tencent.mobileyybad.plugin.HostClassLoaderInjector
import com.tencent.mobileyybad.plugin.HostNativeLibraryInjector
import com.tencent.mobileyybad.plugin.LocalPluginResolver
import com.tencent.mobileyybad.plugin.YYBAdPluginManager
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * [插件接入层]
 *
 * 负责：
 *   1. 持有并驱动一个 [ShiplyPluginService]（由外部注入或自动创建）。
 *   2. 调用 [ShiplyPluginService.fetchLatestPlugin] 拉取插件。
 *   3. 将插件 apk 注入宿主 ClassLoader（[HostClassLoaderInjector]）。
 *   4. 把注入完成的插件 ClassLoader 注册到 [YYBAdPluginManager]。
 */
object ShiplyPluginInstaller {

    /**
     * Every log line goes under this tag, with LOG_PREFIX at the start of the message so installer
     * lines can be told apart from other components that share logging.
     */
    private const val TAG = "YYBAd-ShiplyInstaller"
    private const val LOG_PREFIX = "Shiply/Installer"

    /**
     * Called exactly once per install call on every path that returns through it, including the
     * early skip, the missing-service abort and the in-progress rejection.
     */
    fun interface InstallCallback {
        /** @param success 是否成功 @param error 失败原因，成功时为 null */
        fun onResult(success: Boolean, error: Throwable?)
    }

    /**
     * Holds either an injected service or the one resolveService built. Once set it is returned
     * as-is on later calls, so the debug/Reshub choice is made only once per process.
     */
    @Volatile
    private var service: ShiplyPluginService? = null
    /**
     * True from the moment a fetch is started until its callback finishes. A second install during
     * that window is rejected with "install in progress" instead of waiting.
     */
    private val installing = AtomicBoolean(false)

    /**
     * 可选：外部注入自定义 [ShiplyPluginService] 实现。
     * 不调用时 SDK 自动创建默认实现。
     */
    @JvmStatic
    internal fun setShiplyPluginService(service: ShiplyPluginService) {
        // Replaces any service already cached, including one resolveService built earlier; the
        // next install uses this instance.
        this.service = service
    }

    /**
     * 解析当前生效的 [ShiplyPluginService]：
     *  - 优先使用外部通过 [setShiplyPluginService] 注入的实例；
     *  - 其次在 debug 构建且 assets 中打包了插件 apk 时使用 [AssetsShiplyService]；
     *  - 默认使用内置的 Reshub 配置创建 [ReshubShiplyService]；
     *  - appContext 不是 Application 或创建失败时返回 null。
     *
     * 注意：[AssetsShiplyService] 仅用于**内部自测**，业务接入请走 Reshub 通用场景。
     */
    private fun resolveService(context: Context): ShiplyPluginService? {
        // The field is read once into a local so the null check and the return see the same value
        // even if another thread writes the field in between.
        val injected = service
        if (injected != null) {
            YYBAdLog.i(
                TAG,
                "$LOG_PREFIX resolveService: use externally injected service=${injected.javaClass.simpleName}",
            )
            return injected
        }
        // All later checks and the created service use the application context, so an Activity
        // passed in is not retained by the cached service.
        val appCtx = context.applicationContext
        val isDebug = ShiplyUtils.isDebuggable(appCtx)
        val hasBuiltin = AssetsShiplyService.hasBuiltinAsset(appCtx)
        YYBAdLog.i(
            TAG,
            "$LOG_PREFIX resolveService: debuggable=$isDebug, builtinAsset=$hasBuiltin, " +
                "appCtx=${appCtx.javaClass.simpleName}",
        )

        // Both conditions are required. A release build with the asset bundled, or a debuggable
        // build without it, falls through to the Reshub path.
        if (isDebug && hasBuiltin) {
            YYBAdLog.i(
                TAG,
                "$LOG_PREFIX resolveService: -> AssetsShiplyService (debug + assets/yyb_ad_plugin.apk)",
            )
            // Caching here means later installs keep using the assets service, even after the
            // asset is removed, until a service is injected.
            return AssetsShiplyService(appCtx).also { service = it }
        }

        // The Reshub service needs an Application. A Context whose applicationContext is some
        // other type ends resolution with null, and install then aborts.
        val application = appCtx as? Application
        if (application == null) {
            YYBAdLog.e(
                TAG,
                "$LOG_PREFIX resolveService: appContext is NOT Application " +
                    "(${appCtx.javaClass.name}), cannot init ResHub",
            )
            return null
        }

        // Any exception while reading host version, device id or extras, or in the service
        // constructor, is logged and turned into null, so install reports "service unavailable"
        // instead of throwing.
        return runCatching {
            val hostVer = ShiplyUtils.resolveHostAppVersion(application)
            val deviceId = ShiplyUtils.resolveDeviceId(application)
            val extras = ShiplyUtils.buildExtraVariants(application)
            YYBAdLog.i(
                TAG,
                "$LOG_PREFIX resolveService: build ReshubShiplyService " +
                    "[appId=YOUR_RESHUB_APP_ID, resKey=${BuildInShiplyConfig.PLUGIN_RES_KEY}, " +
                    "hostVer=$hostVer, sdkVer=${SdkVersionInfo.SDK_VERSION}, " +
                    "deviceId=${ShiplyUtils.maskForLog(deviceId)}, isRdmTest=$isDebug]",
            )
            // isRdmTest is passed the same debuggable flag that gated the assets path, so
            // debuggable hosts without the asset still build this service with that flag set to
            // true.
            ReshubShiplyService(
                application = application,
                appId = "YOUR_RESHUB_APP_ID",
                appKey = "YOUR_RESHUB_SECRET_KEY",
                hostAppVersion = hostVer,
                deviceId = deviceId,
                isRdmTest = isDebug,
                pluginResKey = BuildInShiplyConfig.PLUGIN_RES_KEY,
                extraVariants = extras,
            ).also {
                service = it
                YYBAdLog.i(TAG, "$LOG_PREFIX resolveService: -> ReshubShiplyService ready")
            }
        }.getOrElse {
            // The service field is left untouched on failure, so the next install retries
            // construction.
            YYBAdLog.e(
                TAG,
                "$LOG_PREFIX resolveService: build builtin ReshubShiplyService FAILED",
                it,
            )
            null
        }
    }

    /**
     * 拉取插件并把它的 ClassLoader 注册到 [YYBAdPluginManager]。
     *
     * @param context 任意 Context，内部用其 applicationContext。
     * @param callback 结果回调。
     */
    @JvmStatic
    fun install(context: Context, callback: InstallCallback?) {
        // Start time for the total cost reported in the success and failure logs. It includes
        // service resolution and the fetch.
        val totalStart = System.currentTimeMillis()
        // An already registered plugin counts as success without fetching again. This check runs
        // before the in-progress guard, so it succeeds even while another install is fetching.
        if (YYBAdPluginManager.isReady()) {
            YYBAdLog.i(TAG, "$LOG_PREFIX install: SKIP (already ready)")
            callback?.onResult(true, null)
            return
        }
        YYBAdLog.i(TAG, "$LOG_PREFIX install: BEGIN")

        // Resolution runs before the guard is taken, so a missing service returns failure without
        // ever setting the installing flag.
        val svc = resolveService(context)
        if (svc == null) {
            YYBAdLog.e(
                TAG,
                "$LOG_PREFIX install: ABORT - ShiplyPluginService unavailable: builtin ReshubShiplyService " +
                    "init failed and no debug-only assets/yyb_ad_plugin.apk found.",
            )
            callback?.onResult(
                false,
                IllegalStateException(
                    "ShiplyPluginService unavailable: builtin ReshubShiplyService init failed " +
                        "and no debug-only assets/yyb_ad_plugin.apk found.",
                ),
            )
            return
        }

        // compareAndSet flips false to true atomically. Only the caller that wins proceeds; every
        // other concurrent caller gets an immediate failure.
        if (!installing.compareAndSet(false, true)) {
            YYBAdLog.w(TAG, "$LOG_PREFIX install: SKIP (another installation in progress)")
            callback?.onResult(false, IllegalStateException("install in progress"))
            return
        }

        // The application context is captured here and used for the copy, the injections, the
        // class loader and the snapshot inside the callback.
        val appContext = context.applicationContext
        YYBAdLog.i(
            TAG,
            "$LOG_PREFIX install: -> fetchLatestPlugin via ${svc.javaClass.simpleName}",
        )
        val fetchStart = System.currentTimeMillis()
        // All install work after the fetch happens inside these callbacks. Whichever of onSuccess
        // or onFailure the service invokes determines how the flag is cleared and what the caller
        // receives.
        svc.fetchLatestPlugin(object : ShiplyPluginService.Callback {
            override fun onSuccess(pluginFile: File, version: String) {
                // The guard is cleared as the result goes out, once inject, copy and register are
                // over, so a second install cannot run them alongside this one.
                val done = InstallCallback { ok, err ->
                    installing.set(false)
                    callback?.onResult(ok, err)
                }
                // fetchStart was taken just before the service call, so this measures only the
                // time the service took to deliver the file.
                val fetchCost = System.currentTimeMillis() - fetchStart
                var injectCost = 0L
                var nativeCost = 0L
                var registerCost = 0L
                try {
                    val fileExists = pluginFile.exists()
                    val fileCanRead = pluginFile.canRead()
                    // -1 marks a missing file in the log line. It is never used as a real size.
                    val fileSize = if (fileExists) pluginFile.length() else -1L
                    val fileCanWrite = if (fileExists) pluginFile.canWrite() else false
                    YYBAdLog.i(
                        TAG,
                        "$LOG_PREFIX install/onSuccess: fetched in ${fetchCost}ms, " +
                            "version=$version, file=${pluginFile.absolutePath}, " +
                            "exists=$fileExists, readable=$fileCanRead, " +
                            "writable=$fileCanWrite, size=${fileSize}B",
                    )
                    // A file that exists but cannot be read is rejected here, before any copy or
                    // injection touches the host.
                    if (!fileExists || !fileCanRead) {
                        val ex = IllegalStateException(
                            "plugin file invalid: $pluginFile " +
                                "(exists=$fileExists, readable=$fileCanRead, size=$fileSize)",
                        )
                        YYBAdLog.e(TAG, "$LOG_PREFIX install: file invalid", ex)
                        done.onResult(false, ex)
                        return
                    }

                    // Every later step loads from this path. On a copy failure it is the original
                    // fetched file, so loading still proceeds from there.
                    val dexJarPath = ensureIsolatedApkCopy(appContext, pluginFile)

                    val injectStart = System.currentTimeMillis()
                    // A false result only logs a warning and installation continues. The
                    // self-check below is what turns an ineffective injection into a failure.
                    val injected = HostClassLoaderInjector.inject(appContext, dexJarPath)
                    injectCost = System.currentTimeMillis() - injectStart
                    if (injected) {
                        YYBAdLog.i(
                            TAG,
                            "$LOG_PREFIX install: inject host classLoader OK in ${injectCost}ms",
                        )
                    } else {
                        YYBAdLog.w(
                            TAG,
                            "$LOG_PREFIX install: inject host classLoader FAILED in " +
                                "${injectCost}ms; Activity classes from plugin may NOT " +
                                "be loadable.",
                        )
                    }

                    val nativeStart = System.currentTimeMillis()
                    // Also non-fatal. A failure here is only logged, and registration still
                    // happens.
                    val nativeInjected = HostNativeLibraryInjector.inject(appContext, dexJarPath)
                    nativeCost = System.currentTimeMillis() - nativeStart
                    if (nativeInjected) {
                        YYBAdLog.i(
                            TAG,
                            "$LOG_PREFIX install: inject native library dir OK " +
                                "in ${nativeCost}ms",
                        )
                    } else {
                        YYBAdLog.w(
                            TAG,
                            "$LOG_PREFIX install: inject native library dir FAILED " +
                                "in ${nativeCost}ms; loadLibrary 可能无法命中插件 so，" +
                                "m10/m11 等会拿不到。",
                        )
                    }

                    val registerStart = System.currentTimeMillis()
                    // The plugin loader is built from the same copied path that was injected
                    // above, so classes resolved through either route come from one file.
                    val pluginLoader = DefaultDexPluginClassLoader.create(appContext, dexJarPath)
                    // The registered version is the raw server version unless that value is blank
                    // or the builtin marker, in which case the APK's own versionName is used.
                    val effectiveVersion = resolveEffectiveVersion(appContext, pluginFile, version)
                    // This is read from pluginFile, the fetched file, not from the isolated copy.
                    // It feeds only the log lines and the banner, never the registration.
                    val apkVersionName = readApkVersionName(appContext, pluginFile)
                    // Registration happens before the self-check, so YYBAdPluginManager briefly
                    // sees this loader even if the check then fails.
                    YYBAdPluginManager.registerClassLoader(pluginLoader, effectiveVersion)
                    registerCost = System.currentTimeMillis() - registerStart

                    // 自检：确认插件中的入口类可以通过新注册的 ClassLoader 加载
                    val cls = pluginLoader.loadClass(
                        "com.tencent.mobileyybad.plugin.main.setting.GlobalSettingFactory"
                    )
                    // A null class undoes the registration before failing. That keeps isReady
                    // false, so a later install tries again instead of skipping.
                    if (cls == null) {
                        val ex = IllegalStateException(
                            "plugin classLoader self-check FAILED: cannot loadClass(" +
                                "com.tencent.mobileyybad.plugin.main.setting.GlobalSettingFactory)" +
                            "; host injection probably did not take effect, see prior " +
                                "YYBAd-CLInjector / YYBAd-DexClassLoader logs.",
                        )
                        YYBAdLog.e(
                            TAG,
                            "$LOG_PREFIX install: FAIL [self-check, total=${System.currentTimeMillis() - totalStart}ms, " +
                                "fetch=${fetchCost}ms, inject=${injectCost}ms, native=${nativeCost}ms, register=${registerCost}ms]",
                            ex,
                        )
                        // Must precede done so the caller, and any retry it starts, never observes
                        // a registered but unusable loader.
                        YYBAdPluginManager.unregisterClassLoader()
                        done.onResult(false, ex)
                        return
                    }

                    val total = System.currentTimeMillis() - totalStart
                    YYBAdLog.i(
                        TAG,
                        "$LOG_PREFIX install: SUCCESS " +
                            "[version=$effectiveVersion(raw=$version, apk=$apkVersionName), " +
                            "total=${total}ms, fetch=${fetchCost}ms, " +
                            "inject=${injectCost}ms, native=${nativeCost}ms, register=${registerCost}ms, " +
                            "probe=${cls.name}]",
                    )

                    // The snapshot runs only after the self-check passed. An exception from it is
                    // logged and install is still reported as successful.
                    runCatching {
                        LocalPluginResolver.snapshotAsActive(appContext, dexJarPath)
                    }.onFailure { snapErr ->
                        YYBAdLog.e(
                            TAG,
                            "$LOG_PREFIX install: snapshotAsActive threw",
                            snapErr,
                        )
                    }

                    // Logged after the snapshot, so the banner appears only for installs that got
                    // past the self-check.
                    logVersionBanner(apkVersionName, version)

                    done.onResult(true, null)
                } catch (t: Throwable) {
                    // Any throwable from the copy, injection, loader creation, registration or
                    // class probe lands here. It is passed to the caller as the failure cause, and
                    // done clears the flag.
                    YYBAdLog.e(
                        TAG,
                        "$LOG_PREFIX install: register classLoader FAILED",
                        t,
                    )
                    done.onResult(false, t)
                }
            }

            override fun onFailure(errorCode: Int, msg: String?) {
                // Cleared first, before logging and the caller's callback, so a retry started from
                // inside the callback is not rejected as in progress.
                installing.set(false)
                val fetchCost = System.currentTimeMillis() - fetchStart
                val total = System.currentTimeMillis() - totalStart
                val ex = RuntimeException(
                    "Shiply fetch plugin failed, code=$errorCode, msg=$msg",
                )
                YYBAdLog.e(
                    TAG,
                    "$LOG_PREFIX install: FAIL [errCode=$errorCode, errMsg=$msg, " +
                        "fetch=${fetchCost}ms, total=${total}ms]",
                    ex,
                )
                callback?.onResult(false, ex)
            }
        })
    }

    /**
     * version 为 "asset-builtin" 占位符或为空时，回退读 apk 自身的 versionName；
     * 其余版本号保持 raw 不变。
     */
    private fun resolveEffectiveVersion(
        context: Context,
        pluginFile: File,
        rawVersion: String,
    ): String {
        // Example: raw "asset-builtin" or "  " triggers the APK lookup, while raw "1.4.0" is
        // returned unchanged without opening the file.
        val needsApkLookup = rawVersion == "asset-builtin" || rawVersion.isBlank()
        if (!needsApkLookup) return rawVersion
        return try {
            // Flags value 0 asks for no extra package details; versionName is part of the basic
            // info.
            val info = context.packageManager
                .getPackageArchiveInfo(pluginFile.absolutePath, 0)
            val versionName = info?.versionName
            // Example: raw "asset-builtin" with an APK versionName "2.3.1" yields "2.3.1". If the
            // APK has no versionName, the raw marker itself is returned.
            if (!versionName.isNullOrBlank()) {
                YYBAdLog.i(TAG, "$LOG_PREFIX resolveEffectiveVersion: " +
                    "read from APK -> $versionName (raw=$rawVersion)")
                versionName
            } else {
                YYBAdLog.w(TAG, "$LOG_PREFIX resolveEffectiveVersion: " +
                    "APK versionName is null, fallback raw=$rawVersion")
                rawVersion
            }
        } catch (t: Throwable) {
            // A parse failure never fails the install; the raw string is registered instead.
            YYBAdLog.w(TAG, "$LOG_PREFIX resolveEffectiveVersion: " +
                "read APK failed, fallback raw=$rawVersion", t)
            rawVersion
        }
    }

    /**
     * 在每次 install 成功后，用一条单行 INFO 日志把"SDK 自身版本"和"当前生效的插件版本"放在一起，
     * 便于一眼定位"sdk / aar / apk 各自用的是哪一份"。
     *
     * 输出覆盖两个角度：
     *  - SDK (aar) 的版本 / 构建时间 / git 提交；
     *  - 当前生效的插件：[pluginVersionName] 是从目标 apk 的 manifest 真实读到的 versionName，
     *    [pluginVersionRawFromServer] 是 Shiply 服务端返回的原始字符串（内置 asset 场景可能是占位）。
     */
    private fun logVersionBanner(
        pluginVersionName: String,
        pluginVersionRawFromServer: String,
    ) {
        YYBAdLog.i(
            TAG,
            "$LOG_PREFIX " +
                " YYBAd Version " +
                "| ${SdkVersionInfo.getFullInfoLine()} " +
                "| Plugin(apk versionName)=$pluginVersionName " +
                "| Plugin(raw)=$pluginVersionRawFromServer",
        )
    }

    /**
     * 从刚拉完的插件 apk 里读出实际 versionName。
     * 失败也不抛异常，兜底返回 "unknown"，避免影响横幅输出。
     */
    private fun readApkVersionName(context: Context, pluginFile: File): String {
        // runCatching turns any exception from the package manager into the "unknown" result
        // below.
        return runCatching {
            val info = context.packageManager
                .getPackageArchiveInfo(pluginFile.absolutePath, 0)
            // A null archive info, a null versionName and a blank versionName all collapse to
            // "unknown".
            info?.versionName?.takeIf { it.isNotBlank() } ?: "unknown"
        }.getOrElse { t ->
            YYBAdLog.w(
                TAG,
                "$LOG_PREFIX readApkVersionName: read APK versionName failed",
                t
            )
            "unknown"
        }
    }

    /**
     * 为了满足 Android 14+ 不允许加载可写 dex 的校验，
     * 将插件 apk 拷贝到独立目录并设为只读，返回拷贝后的文件。
     *
     * 用源文件 lastModified+length 作为 marker，存在且匹配时直接复用，
     * 避免每次启动重复拷贝。
     */
    private fun ensureIsolatedApkCopy(context: Context, originalApk: File): File {
        // Any exception inside this block, during directory creation, cleanup, copy or stamp
        // write, makes the method return the original APK.
        return try {
            val targetDir: File = context.getDir(ISOLATED_APK_DIR_NAME, Context.MODE_PRIVATE)
            val targetFile = File(targetDir, ISOLATED_APK_FILE_NAME)
            val stampFile = File(targetDir, ISOLATED_APK_STAMP_NAME)
            // Example: a source modified at 1000 with length 2048 gives the stamp "1000#2048". A
            // new download changes at least one part, so the stamp no longer matches.
            val expectedStamp = "${originalApk.lastModified()}#${originalApk.length()}"

            // Reuse needs the copy to exist and match the source length, and the stamp file to
            // hold exactly the expected text. An unreadable stamp counts as a mismatch.
            val reuse = targetFile.exists()
                    && targetFile.length() == originalApk.length()
                    && stampFile.exists()
                    && runCatching { stampFile.readText() }.getOrNull() == expectedStamp
            if (reuse) {
                // Reapplied on reuse in case the copy regained its write bit since it was made.
                ensureReadOnly(targetFile)
                YYBAdLog.i(
                    TAG,
                    "$LOG_PREFIX ensureIsolatedApkCopy: SKIP copy (stamp matched) -> ${targetFile.absolutePath}",
                )
                return targetFile
            }

            // The directory is emptied before copying, stamp included. Read-only files are made
            // owner-writable first, and a failure on any single file is ignored so cleanup goes
            // on.
            targetDir.listFiles()?.forEach {
                runCatching {
                    if (!it.canWrite()) it.setWritable(true, true)
                    it.delete()
                }
            }

            val copyStart = System.currentTimeMillis()
            // The copy is opened fresh after cleanup, and both streams are closed by use even if
            // the copy throws.
            originalApk.inputStream().use { input ->
                targetFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            // The stamp is written only after a complete copy. An interrupted copy leaves no
            // stamp, so the next call copies again.
            stampFile.writeText(expectedStamp)
            ensureReadOnly(targetFile)
            val copyCost = System.currentTimeMillis() - copyStart
            YYBAdLog.i(
                TAG,
                "$LOG_PREFIX ensureIsolatedApkCopy: COPY OK in ${copyCost}ms " +
                    "[size=${targetFile.length()}B, canWrite=${targetFile.canWrite()}, " +
                    "dst=${targetFile.absolutePath}]",
            )
            targetFile
        } catch (t: Throwable) {
            // Returning the original keeps install going rather than failing at this step.
            YYBAdLog.e(
                TAG,
                "$LOG_PREFIX ensureIsolatedApkCopy: FAILED, fallback to original apk. " +
                    "Android 13+ 上可能仍会抛 dex 多 ClassLoader 注册错误.",
                t,
            )
            // The original file is returned as-is, without being made read-only.
            originalApk
        }
    }

    /**
     * Only reports problems and never throws, so callers continue with a file that may still be
     * writable.
     */
    private fun ensureReadOnly(file: File) {
        // The false second argument removes the write bit for all users, not only the owner. A
        // thrown exception or a false return both count as not ok.
        val ok = runCatching { file.setWritable(false, false) }.getOrNull() == true
        // canWrite is checked as well, because a true return does not by itself prove the process
        // lost write access.
        if (!ok || file.canWrite()) {
            YYBAdLog.e(
                TAG,
                "$LOG_PREFIX ensureReadOnly: failed to remove writable bit on " +
                    "${file.absolutePath}, canWrite=${file.canWrite()}. " +
                    "Android 14+ may reject this dex.",
            )
        }
    }

    /**
     * getDir stores this directory under the app's private data area, and the copy and its stamp
     * are its only intended contents, which is why cleanup deletes everything in it.
     */
    private const val ISOLATED_APK_DIR_NAME = "yyb_ad_plugin_iso"
    private const val ISOLATED_APK_FILE_NAME = "plugin_iso.apk"
    private const val ISOLATED_APK_STAMP_NAME = ".stamp"
}
