/*
 * Finds the host app's appId by looking up its package name in a JSON config fetched through
 * ResHub, then keeps the match. getCachedAppId checks the in-memory field first and falls back to
 * SharedPreferences. fetchAppId answers from that cache when it can; otherwise it uses an atomic
 * flag so that only one fetch runs at a time, initializes ResHub and asks for the latest config.
 * The completion handler clears the flag and passes any resource to handleSuccess, which parses
 * the file, matches the package name and fills both caches. Each path reports through
 * AppIdCallback with either an appId or an error, never both.
 */
package com.tencent.mobileyybad.plugin.shiply

import android.app.Application
import android.content.Context
import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.rdelivery.reshub.api.ENV_ONLINE
import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.api.IResCallback
import com.tencent.rdelivery.reshub.api.IResLoadError
import com.tencent.rdelivery.reshub.api.TargetType
import com.tencent.rdelivery.reshub.core.ResHubCenter
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/**
 * 广告 ID 拉取服务 (Shiply/AppId)。
 *
 * 通过 ResHub 拉取 appId 分流映射配置文件，
 * 解析 JSON 后根据当前承载的 packageName 精确匹配出 appId。
 *
 * ## 配置规则
 * - ResKey: `ams_ad_appid_config`
 * - 配置文件为 JSON：键=packageName，值=appId
 * - appId 全局缓存，仅 packageName 匹配成功才有值
 */
object AppIdProvider {

    private const val TAG = "YYBAd-AppIdProvider"

    /** 日志前缀 */
    private const val APP_ID_LOG_PREFIX = "Shiply/AppId"

    /** SharedPreferences 名称 */
    private const val SP_NAME = "yyb_ad_appid_cache"

    /** SharedPreferences 中 appId 的 key */
    private const val SP_KEY_APPID = "cached_appid"

    /** 内存缓存 */
    @Volatile
    private var cachedAppId: String? = null

    /** 是否正在拉取中 */
    private val fetching = AtomicBoolean(false)

    // ==================== 公开 API ====================

    /**
     * 获取已缓存的 appId（可能为 null）。
     * 内存缓存 → SharedPreferences → null
     */
    fun getCachedAppId(context: Context?): String? {
        // A value in memory is returned without touching context, so a null context still works
        // once an appId is known.
        cachedAppId?.let { return it }

        // With no value in memory and no context, there is no SharedPreferences to read, so the
        // result is null.
        if (context == null) return null

        val sp = context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val stored = sp.getString(SP_KEY_APPID, null)
        // A missing or blank stored value is skipped, so the method returns whatever cachedAppId
        // already holds.
        if (!stored.isNullOrBlank()) {
            cachedAppId = stored
            YYBAdLog.i(TAG, "$APP_ID_LOG_PREFIX getCachedAppId: restored from SP -> $stored")
        }
        return cachedAppId
    }

    /**
     * 拉取 appId（异步）。
     *
     * 流程：
     * 1. 初始化 ResHub（如果尚未初始化）
     * 2. 调用 loadLatest 拉取 appId 配置文件
     * 3. 读取本地文件，解析 JSON
     * 4. 根据当前 packageName 精确匹配 appId
     * 5. 缓存到内存 + SharedPreferences
     */
    fun fetchAppId(context: Context, callback: AppIdCallback) {
        val appContext = context.applicationContext

        // 先检查缓存
        val cached = getCachedAppId(appContext)
        if (!cached.isNullOrBlank()) {
            YYBAdLog.i(TAG, "$APP_ID_LOG_PREFIX fetchAppId: HIT cache -> $cached")
            callback.onResult(cached, null)
            return
        }

        // compareAndSet lets exactly one caller start a fetch; a concurrent caller gets an error
        // at once instead of waiting. Every later exit must set fetching back to false, or all
        // further fetches are refused.
        if (!fetching.compareAndSet(false, true)) {
            YYBAdLog.w(TAG, "$APP_ID_LOG_PREFIX fetchAppId: SKIP (another fetch in progress)")
            callback.onResult(null, IllegalStateException("fetch in progress"))
            return
        }

        val packageName = appContext.packageName
        YYBAdLog.i(TAG, "$APP_ID_LOG_PREFIX fetchAppId: BEGIN for packageName=$packageName")

        // A Context that is not an Application cannot be used for the ResHub setup below, so the
        // flag is released before aborting.
        val app = appContext as? Application
            ?: run {
                fetching.set(false)
                val err = IllegalStateException("appContext is NOT Application")
                YYBAdLog.e(TAG, "$APP_ID_LOG_PREFIX fetchAppId: ABORT - ${err.message}")
                callback.onResult(null, err)
                return
            }

        // Any throwable from the setup helpers, getResHub or loadLatest itself releases the flag
        // and is passed to the callback.
        try {
            val hostVersion = ShiplyUtils.resolveHostAppVersion(app)
            val deviceId = ShiplyUtils.resolveDeviceId(app)
            val debuggable = ShiplyUtils.isDebuggable(app)
            val extraVariants = ShiplyUtils.buildExtraVariants(app)

            ReshubShiplyService.ensureResHubInitialized(app, hostVersion, deviceId, debuggable, extraVariants)

            val resHub = ResHubCenter.getResHub(
                BuildInShiplyConfig.SHIPLY_APP_ID,
                BuildInShiplyConfig.SHIPLY_APP_KEY,
                TargetType.AndroidApp,
                ENV_ONLINE
            ) ?: run {
                fetching.set(false)
                val err = IllegalStateException("ResHub instance is null")
                YYBAdLog.e(TAG, "$APP_ID_LOG_PREFIX fetchAppId: ABORT - ${err.message}")
                callback.onResult(null, err)
                return
            }

            // fetching stays true until onComplete runs, so calls made while the config is loading
            // are refused.
            resHub.loadLatest(BuildInShiplyConfig.APPID_CONFIG_RES_KEY, object : IResCallback {
                override fun onProgress(progress: Float) {}

                override fun onComplete(isSuccess: Boolean, res: IRes?, error: IResLoadError) {
                    // The flag is released before parsing, so the outcome of handleSuccess never
                    // affects whether a new fetch may start.
                    fetching.set(false)

                    // Any non-null res is parsed whether or not isSuccess is true; only a null res
                    // is treated as a failure.
                    if (isSuccess && res != null) {
                        handleSuccess(appContext, packageName, res, callback)
                    } else if (res != null) {
                        handleSuccess(appContext, packageName, res, callback)
                    } else {
                        val errCode = error.code()
                        // A null message becomes an empty string, so the error text then ends in
                        // "msg=".
                        val errMsg = error.message() ?: ""
                        YYBAdLog.e(TAG, "$APP_ID_LOG_PREFIX fetchAppId: FAIL [errCode=$errCode, errMsg=$errMsg]")
                        callback.onResult(null, RuntimeException("fetch appId config failed: code=$errCode, msg=$errMsg"))
                    }
                }
            })

        } catch (e: Throwable) {
            fetching.set(false)
            YYBAdLog.e(TAG, "$APP_ID_LOG_PREFIX fetchAppId: exception", e)
            callback.onResult(null, e)
        }
    }

    // ==================== 内部方法 ====================

    /**
     * 处理 ResHub 拉取成功后的 appId 校验
     */
    private fun handleSuccess(
        context: Context,
        packageName: String,
        res: IRes,
        callback: AppIdCallback
    ) {
        // A blank path means there is no file to read, so this is reported as an error even though
        // a resource was returned.
        val localPath = res.localPath
        if (localPath.isNullOrBlank()) {
            YYBAdLog.e(TAG, "$APP_ID_LOG_PREFIX handleSuccess: localPath is empty")
            callback.onResult(null, IllegalStateException("appId config localPath is empty"))
            return
        }

        try {
            val file = File(localPath)
            if (!file.exists() || !file.canRead()) {
                YYBAdLog.e(TAG, "$APP_ID_LOG_PREFIX handleSuccess: file invalid [path=$localPath]")
                callback.onResult(null, IllegalStateException("appId config file invalid"))
                return
            }

            // The whole file is read as UTF-8; malformed JSON throws here and is reported by the
            // catch below.
            val jsonStr = file.readText(Charsets.UTF_8)
            val json = JSONObject(jsonStr)

            // 根据 packageName 精确匹配 appId
            val matched = json.optString(packageName, "")
            // optString yields "" for a missing key, so a missing entry and a blank value are
            // handled the same way. Example: with config {"com.a":"123"} and packageName "com.b",
            // matched is "" and the log lists the keys [com.a].
            if (matched.isNullOrBlank()) {
                val availableKeys = json.keys().asSequence().toList()
                YYBAdLog.e(
                    TAG,
                    "$APP_ID_LOG_PREFIX handleSuccess: packageName=$packageName NOT found in config. " +
                        "Available keys: $availableKeys"
                )
                callback.onResult(null, IllegalStateException("appId not found for packageName=$packageName"))
                return
            }

            // 缓存
            cachedAppId = matched
            val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            sp.edit().putString(SP_KEY_APPID, matched).apply()

            YYBAdLog.i(TAG, "$APP_ID_LOG_PREFIX handleSuccess: packageName=$packageName -> appId=$matched (cached)")
            callback.onResult(matched, null)

        } catch (e: Throwable) {
            // On a read or parse failure both caches keep their previous state and the throwable
            // goes to the caller.
            YYBAdLog.e(TAG, "$APP_ID_LOG_PREFIX handleSuccess: parse config failed", e)
            callback.onResult(null, e)
        }
    }

    // ==================== 回调接口 ====================

    /**
     * appId 拉取结果回调接口。
     */
    fun interface AppIdCallback {
        /**
         * 拉取结果回调。
         *
         * @param appId 匹配到的 appId（未匹配到或失败时为 null）
         * @param error 失败时的异常信息
         */
        fun onResult(appId: String?, error: Throwable?)
    }
}
