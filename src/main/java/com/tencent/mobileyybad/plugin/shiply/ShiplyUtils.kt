/*
 * Stateless helpers that gather the values a plugin request carries: host version, device id,
 * debuggable flag and a string variant map. Each lookup is wrapped in runCatching, so a failing
 * read yields a fallback value instead of throwing. maskForLog keeps the injected device id from
 * appearing in full in logs.
 */
package com.tencent.mobileyybad.plugin.shiply

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import com.tencent.mobileyybad.SdkVersionInfo
import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.mobileyybad.comm.managers.setting.GlobalSetting

/**
 * Shiply 相关的辅助方法。
 */
object ShiplyUtils {
    private const val TAG = "YYBAd-ShiplyUtils"

    /** 无法读取宿主版本名时使用的默认版本 */
    private const val DEFAULT_HOST_VERSION = "8.885.4690033"

    /**
     * Any exception, a null versionName or a blank one all fall back to DEFAULT_HOST_VERSION, so
     * the result is never blank.
     */
    fun resolveHostAppVersion(context: Context): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0)?.versionName }
            .getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: DEFAULT_HOST_VERSION

    /**
     * 解析 device_id：优先使用 GlobalSetting 中注入的 deviceId，
     * 其次回退到 Build.FINGERPRINT，两者都为空时返回 "unknown"。
     */
    fun resolveDeviceId(context: Context): String {
        val fromSetting = runCatching { GlobalSetting.getShiplyDeviceId() }
            .onFailure { YYBAdLog.w(TAG, "resolveDeviceId: read injected deviceId failed -> ${it.message}") }
            .getOrNull()
        // An exception while reading the injected id is treated the same as a blank id, so both
        // fall through to the fingerprint.
        if (!fromSetting.isNullOrBlank()) {
            YYBAdLog.i(TAG, "resolveDeviceId: bound deviceId=${maskForLog(fromSetting)}")
            return fromSetting
        }
        val fallback = Build.FINGERPRINT.takeIf { it.isNullOrBlank().not() } ?: "unknown"
        YYBAdLog.w(TAG, "resolveDeviceId: no injected deviceId, fallback=$fallback")
        return fallback
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit in applicationInfo.flags; any exception while reading it
     * reports false.
     */
    fun isDebuggable(context: Context): Boolean =
        runCatching { (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 }
            .getOrDefault(false)

    /**
     * 构造 extra variant 表：写入 sdk_version，若传入 [context] 则写入其 packageName 作为 r_package_name，
     * 再合并 GlobalSetting 中的 extraInfo（跳过空白的键或值）。
     */
    fun buildExtraVariants(context: Context? = null): Map<String, String> {
        val base = mutableMapOf<String, String>()
        base["sdk_version"] = SdkVersionInfo.SDK_VERSION
        val pkg = context?.packageName?.takeIf { it.isNotBlank() }
        if (pkg != null) {
            base["r_package_name"] = pkg
        }
        // 合并宿主 GlobalSetting 里的 extraInfo，同名键以 extraInfo 为准
        runCatching {
            // If reading or iterating throws midway, entries already copied stay in the map and
            // the base keys are still returned.
            GlobalSetting.getExtraInfoMap().forEach { (k, v) ->
                if (k.isNotBlank() && v.isNotBlank()) base[k] = v
            }
        }.onFailure { YYBAdLog.w(TAG, "buildExtraVariants: read extraInfo failed -> ${it.message}") }
        return base
    }

    /** 日志打码：保留前 4 后 4，中间显示 `***`；长度 <= 8 直接打全部 `***` */
    fun maskForLog(value: String): String {
        // Example: abcdefghijkl (12 chars) becomes abcd***ijkl, while at 9 chars abcdefghi becomes
        // abcd***fghi and only one character is hidden.
        if (value.length <= 8) return "***"
        return value.substring(0, 4) + "***" + value.substring(value.length - 4)
    }
}
