/*
 * Holds the SDK's build identity as compile-time constants and writes it to the log once per
 * process; the one-line summary string is rebuilt from those constants on each call.
 */
package com.tencent.mobileyybad

import com.tencent.mobileyybad.comm.log.YYBAdLog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * SDK 自身的版本信息（版本号、构建时间、git 提交）。
 */
object SdkVersionInfo {
    private const val TAG = "YYBAd-Version"
    internal const val SDK_VERSION = "8.885.4690033"
    private const val BUILD_TIME = "2026-07-30 17:09:21"
    private const val GIT_COMMIT = "f11424b0"

    private val bannerLogged = AtomicBoolean(false)

    @JvmStatic
    fun getFullInfoLine(): String = "SDK(aar)=$SDK_VERSION build=$BUILD_TIME git=$GIT_COMMIT"

    /** 进程内只打印一次版本横幅 */
    @JvmStatic
    fun logBannerOnce() {
        // compareAndSet lets only the first caller flip the flag and log, even when several
        // threads call at once.
        if (bannerLogged.compareAndSet(false, true)) {
            YYBAdLog.i(TAG, "YYBAd Version | ${getFullInfoLine()}")
        }
    }
}
