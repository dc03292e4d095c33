/*
 * Routes ad clicks, exposures and reports to an ActionTriggerBridge, starting either from a YYBAd
 * that carries a native reference or from a string token. For a token, decodeAd decrypts it and
 * pulls out pos_id, ams_response and the tracking URLs. parseSingleAdJson then picks one ad JSON,
 * registerTokenByAdJson maps its package name to the token in AdTokenRegistry, and fireTrackingUrl
 * queues a GET before the bridge is called. The remaining methods forward device, APK, JS and
 * request-config calls to the bridge, converting params and maps on the way. The companion
 * executor is shared by every instance.
 */
package com.tencent.mobileyybad.tg.tangram.action

import android.content.Context
import android.view.View
import com.tencent.mobileyybad.comm.constants.LoadAdParams
import com.tencent.mobileyybad.comm.constants.toMap
import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.mobileyybad.plugin.bridge.ActionTriggerBridge
import com.tencent.mobileyybad.plugin.bridge.ApkInfoKeys
import com.tencent.mobileyybad.plugin.bridge.DeviceParamsKeys
import com.tencent.mobileyybad.tg.download.data.MediaCustomDownloaderCallBackInfo
import com.tencent.mobileyybad.tg.tangram.TAGDeviceParams
import com.tencent.mobileyybad.tg.tangram.module.YYBAd
import com.tencent.mobileyybad.utils.XqDataDecoder
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * 广告行为触发器 —— 将点击 / 曝光 / 上报等行为透传给 [ActionTriggerBridge] 实现。
 *
 * ## Xq_data 解析
 * 字符串型 `ad` token 的处理规则：
 * 1. token 为空：直接跳过（WARN 日志）；
 * 2. token 解密失败（[XqDataDecoder.decodeToJsonSafely] 返回 null）：直接返回；
 * 3. token 解密成功但 `ams_response` 为空：直接跳过。
 *
 * 解密成功后会 INFO 级别输出关键字段与原始 `amsResponse` 字符串，便于排查问题。
 */
class YYBAdActionTrigger(
    private val bridge: ActionTriggerBridge,
) {

    /**
     * 广告点击触发（[YYBAd] 直连路径），由 [ActionTriggerBridge.doClick] 处理。
     */
    fun doClick(ad: YYBAd, view: View, params: YYBAdActionParams) {
        // The reference is read once into a local, so the null check and the bridge call see the
        // same value and Kotlin can smart-cast it to non-null.
        val nativeRef = ad.nativeRef
        if (nativeRef == null) {
            YYBAdLog.e(TAG, "doClick: YYBAd has no native ref, abort")
            return
        }
        bridge.doClick(nativeRef, view, params.toMap())
    }

    /**
     * 广告点击触发（token 路径）。从 token 中解析出单条广告 JSON 与 pos_id，
     * 回显点击监测地址后透传给 [ActionTriggerBridge.doClickByJson]。
     */
    fun doClick(ad: String, view: View, params: YYBAdActionParams) {
        // decodeAd has already logged why it failed, so a null result just ends the call without
        // any bridge interaction.
        val decoded = decodeAd(ad, tag = "doClick") ?: return
        // The click and exposure paths require a pos_id, because the bridge needs it alongside the
        // ad JSON; getAppInfoFromAdJson is the token path that skips this check.
        if (decoded.posId.isEmpty()) {
            YYBAdLog.e(TAG, "doClick: pos_id missing in token, abort")
            return
        }
        // The decoded pos_id is passed as the expected key; if data has no such key,
        // parseSingleAdJson falls back to data's first key, so the JSON can come from a different
        // slot than the posId passed to the bridge.
        val singleAdJson = parseSingleAdJson(decoded.amsResponse, decoded.posId, tag = "doClick") ?: return
        // Registration runs before tracking and the bridge call, and it swallows its own errors,
        // so a missing package name or a bridge exception never blocks the click.
        registerTokenByAdJson(singleAdJson, ad, tag = "doClick")
        // This returns at once because the GET runs on the tracking executor, so doClickByJson is
        // not delayed by the network; a null clickUrl is only logged.
        fireTrackingUrl("click", decoded.clickUrl)
        bridge.doClickByJson(singleAdJson, decoded.posId, view, params.toMap())
    }

    /**
     * 广告曝光通知（[YYBAd] 直连路径）。
     */
    fun onExposure(ad: YYBAd, view: View, gap: Long) {
        val nativeRef = ad.nativeRef
        if (nativeRef == null) {
            YYBAdLog.e(TAG, "onExposure: YYBAd has no native ref, abort")
            return
        }
        // Uses the plain bridge exposure call; the overload with params goes to onExposureExt
        // instead.
        bridge.onExposure(nativeRef, view, gap)
    }

    /**
     * 广告曝光通知（带扩展参数，[YYBAd] 直连路径）。
     *
     * 与 [onExposure] 区别在于通过 [YYBAdActionParams] 透传扩展参数。
     */
    fun onExposure(ad: YYBAd, view: View, gap: Long, params: YYBAdActionParams) {
        val nativeRef = ad.nativeRef
        if (nativeRef == null) {
            YYBAdLog.e(TAG, "onExposure: YYBAd has no native ref, abort")
            return
        }
        // Same guard as the three-argument overload; only the bridge method differs, and it
        // receives params converted with toMap().
        bridge.onExposureExt(nativeRef, view, gap, params.toMap())
    }

    /**
     * 广告曝光通知（token 路径），透传给 [ActionTriggerBridge.onExposureByJson]。
     */
    fun onExposure(ad: String, view: View, gap: Long) {
        val decoded = decodeAd(ad, tag = "onExposure") ?: return
        if (decoded.posId.isEmpty()) {
            YYBAdLog.e(TAG, "onExposure: pos_id missing in token, abort")
            return
        }
        // Same pipeline as the token doClick, but it fires show_url instead of click_url.
        val singleAdJson = parseSingleAdJson(decoded.amsResponse, decoded.posId, tag = "onExposure") ?: return
        registerTokenByAdJson(singleAdJson, ad, tag = "onExposure")
        fireTrackingUrl("show", decoded.showUrl)
        bridge.onExposureByJson(singleAdJson, decoded.posId, view, gap)
    }

    /**
     * 广告曝光通知（带扩展参数，token 路径），透传给 [ActionTriggerBridge.onExposureByJsonExt]。
     */
    fun onExposure(ad: String, view: View, gap: Long, params: YYBAdActionParams) {
        // Identical to the three-argument token overload up to the bridge call, which here is
        // onExposureByJsonExt with the extra params map.
        val decoded = decodeAd(ad, tag = "onExposure") ?: return
        if (decoded.posId.isEmpty()) {
            YYBAdLog.e(TAG, "onExposure: pos_id missing in token, abort")
            return
        }
        val singleAdJson = parseSingleAdJson(decoded.amsResponse, decoded.posId, tag = "onExposure") ?: return
        registerTokenByAdJson(singleAdJson, ad, tag = "onExposure")
        fireTrackingUrl("show", decoded.showUrl)
        bridge.onExposureByJsonExt(singleAdJson, decoded.posId, view, gap, params.toMap())
    }

    /**
     * 主动上报曝光事件的内部入口：注册 token 并回显展示监测地址，不调用 bridge 的曝光接口。
     */
    internal fun reportExposureInternal(ad: String) {
        // Runs the same decode, pos_id check, parse and register steps as the token onExposure,
        // but stops after tracking, so the bridge's exposure methods are not called.
        val decoded = decodeAd(ad, tag = "reportExposureInternal") ?: return
        if (decoded.posId.isEmpty()) {
            YYBAdLog.e(TAG, "reportExposureInternal: pos_id missing in token, abort")
            return
        }
        val singleAdJson = parseSingleAdJson(decoded.amsResponse, decoded.posId, tag = "reportExposureInternal") ?: return
        registerTokenByAdJson(singleAdJson, ad, tag = "reportExposureInternal")
        // 回显展示监测地址。
        fireTrackingUrl("show", decoded.showUrl)
    }

    /**
     * 主动上报点击事件的内部入口：注册 token 并回显点击监测地址，不调用 bridge 的点击接口。
     */
    internal fun reportClickInternal(ad: String) {
        // Mirror of reportExposureInternal for clicks: registers the token and fires click_url
        // without calling bridge.doClick*.
        val decoded = decodeAd(ad, tag = "reportClickInternal") ?: return
        if (decoded.posId.isEmpty()) {
            YYBAdLog.e(TAG, "reportClickInternal: pos_id missing in token, abort")
            return
        }
        val singleAdJson = parseSingleAdJson(decoded.amsResponse, decoded.posId, tag = "reportClickInternal") ?: return
        registerTokenByAdJson(singleAdJson, ad, tag = "reportClickInternal")
        // 回显点击监测地址。
        fireTrackingUrl("click", decoded.clickUrl)
    }

    /**
     * 主动上报"下载"事件：回显下载监测地址。
     */
    fun reportDownload(ad: String) {
        // Unlike the click and exposure paths, this neither checks pos_id, parses the ad JSON nor
        // registers the token; a token only needs a non-empty ams_response to reach the tracking
        // call.
        val decoded = decodeAd(ad, tag = "reportDownload") ?: return
        YYBAdLog.i(
            TAG,
            "reportDownload: posId=${decoded.posId}, downloadUrl=${decoded.downloadUrl}",
        )
        // 回显下载监测地址。
        fireTrackingUrl("download", decoded.downloadUrl)
    }

    /**
     * 主动上报"安装"事件：回显安装监测地址。
     */
    fun reportInstall(ad: String) {
        // Same shape as reportDownload, using install_url; if install_url is absent,
        // fireTrackingUrl only logs and nothing is sent.
        val decoded = decodeAd(ad, tag = "reportInstall") ?: return
        YYBAdLog.i(
            TAG,
            "reportInstall: posId=${decoded.posId}, installUrl=${decoded.installUrl}",
        )
        // 回显安装监测地址。
        fireTrackingUrl("install", decoded.installUrl)
    }

    /**
     * 获取当前设备的关键设备信息（透传）。
     */
    fun getDeviceInfo(posType: Int): JSONObject? = bridge.getDeviceInfo(posType)

    /**
     * 获取当前设备的关键设备信息（透传）。
     *
     * @param isWait 透传给 [ActionTriggerBridge.getDeviceInfoWait]
     */
    fun getDeviceInfo(posType: Int, isWait: Boolean): JSONObject? = bridge.getDeviceInfoWait(posType, isWait)

    /**
     * 获取当前设备的关键设备信息（参数版）。
     *
     * @param params 设备信息请求参数；loadAdParams 为空时不放入请求表
     * @return 设备关键信息的 [JSONObject]
     */
    fun getDeviceInfo(params: TAGDeviceParams): JSONObject? {
        // Builds the bridge request as a plain map; when getLoadAdParams() returns null, the
        // LOAD_AD_PARAMS key is left out entirely rather than stored as null.
        val map = HashMap<String, Any?>()
        map[DeviceParamsKeys.POS_TYPE] = params.posType
        map[DeviceParamsKeys.SCENE] = params.scene
        map[DeviceParamsKeys.IS_SYNC] = params.isSync
        params.getLoadAdParams()?.let { map[DeviceParamsKeys.LOAD_AD_PARAMS] = it.toMap() }
        return bridge.getDeviceInfoByParams(map)
    }

    /**
     * 获取 taid 和 oaid 信息（透传）。
     */
    fun getTaidAndOaid(): Pair<String?, String?> = bridge.getTaidAndOaid()

    /**
     * 获取已下载的 APK 列表（透传）。
     */
    fun getDownloadedApkList(
        context: Context
    ): List<JSONObject> = bridge.getDownloadedApkList(context)

    /**
     * 安装应用（透传）。
     *
     * @param context 上下文
     * @param taskId APK 下载任务的 taskId
     */
    fun installApp(context: Context, taskId: Int) =
        bridge.installApp(context, taskId)

    /**
     * 删除已下载的 APK 文件（透传）。
     *
     * @param context 上下文
     * @param taskId APK 下载任务的 taskId
     */
    fun deleteApp(context: Context, taskId: Int) =
        bridge.deleteApp(context, taskId)

    /**
     * 获取所有 Apk 信息列表（透传）。
     */
    fun getApkInfoList(): List<MediaCustomDownloaderCallBackInfo> =
        bridge.getApkInfoListMap().map { map -> map.apkInfoFromMap() }

    /**
     * 使用 packageName 获取对应的 Apk 信息（透传）。
     *
     * @param packageName 应用包名
     */
    fun getApkInfo(packageName: String): MediaCustomDownloaderCallBackInfo? =
        bridge.getApkInfoMap(packageName)?.apkInfoFromMap()

    /**
     * 桥接 map → [MediaCustomDownloaderCallBackInfo]：
     * 类型不符的字段取默认值（字符串为空串、数值为 0、extInfo 为 null）。
     */
    private fun Map<String, Any?>.apkInfoFromMap(): MediaCustomDownloaderCallBackInfo =
        MediaCustomDownloaderCallBackInfo().apply {
            // The safe casts do not convert types: for example, a task id stored as the Int 7
            // fails `as? String` and becomes "", not "7".
            taskId = this@apkInfoFromMap[ApkInfoKeys.TASK_ID] as? String ?: ""
            pkgName = this@apkInfoFromMap[ApkInfoKeys.PKG_NAME] as? String ?: ""
            progress = this@apkInfoFromMap[ApkInfoKeys.PROGRESS] as? Int ?: 0
            // Only a boxed Long passes this cast, so a size stored as an Int such as 1024 yields
            // 0L.
            totalSize = this@apkInfoFromMap[ApkInfoKeys.TOTAL_SIZE] as? Long ?: 0L
            status = this@apkInfoFromMap[ApkInfoKeys.STATUS] as? Int ?: 0
            eCode = this@apkInfoFromMap[ApkInfoKeys.E_CODE] as? Int ?: 0
            eMsg = this@apkInfoFromMap[ApkInfoKeys.E_MSG] as? String ?: ""
            iconUrl = this@apkInfoFromMap[ApkInfoKeys.ICON_URL] as? String ?: ""
            appName = this@apkInfoFromMap[ApkInfoKeys.APP_NAME] as? String ?: ""
            // extInfo stays null unless the map holds an actual JSONObject; a JSON string under
            // that key is not parsed.
            extInfo = this@apkInfoFromMap[ApkInfoKeys.EXT_INFO] as? JSONObject
        }

    /**
     * 处理来自 H5 落地页的 JS 调用（透传）。
     *
     * @param webView 产生 JS 调用的 WebView
     * @param adInfo 广告数据 JSONObject
     * @param jsMsg JS 传入的消息
     * @param callback 回调给 WebView 的消息
     */
    fun handleJs(
        webView: View,
        adInfo: JSONObject,
        jsMsg: String,
        callback: (String) -> Unit,
    ) = bridge.handleJs(webView, adInfo, jsMsg, callback)

    /**
     * 获取广告请求 CGI 地址（透传）。
     *
     * @param adType 广告类型
     * @return 广告请求 CGI 地址
     */
    fun getAdRequestCgi(adType: Int): String =
        bridge.getAdRequestCgi(adType)

    /**
     * 获取广告请求参数（透传）。
     *
     * @param count 广告数量
     * @param adType 广告类型
     * @param posId 广告位 ID
     * @param loadAdParams 请求参数
     * @return 设置好的请求参数
     */
    fun getAdRequestParams(
        count: Int,
        adType: Int,
        posId: String,
        loadAdParams: LoadAdParams,
    ): Map<String, String> =
        bridge.getAdRequestParams(count, adType, posId, loadAdParams.toMap())

    /**
     * 发起悟机更新请求（透传）。
     */
    fun sendUpdateWuJiRequest() = bridge.sendUpdateWuJiRequest()

    /**
     * 解析单条 ad token，返回 bridge 从该广告 JSON 中解析出的 app 信息。
     *
     * 内部逻辑：
     * 1. 解密 xq_data 得到 ams 响应；
     * 2. 解析单条 ad JSON；
     * 3. 透传给 [ActionTriggerBridge.getAppInfoFromAdJson]。
     *
     * 解密/解析失败返回 null。
     */
    fun getAppInfoFromAdJson(ad: String): JSONObject? {
        // No pos_id check here; passing null as the expected pos_id makes parseSingleAdJson take
        // the first key under data.
        val decoded = decodeAd(ad, tag = "getAppInfoFromAdJson") ?: return null
        val singleAdJson = parseSingleAdJson(decoded.amsResponse, expectPosId = null, tag = "getAppInfoFromAdJson")
            ?: return null
        return bridge.getAppInfoFromAdJson(singleAdJson)
    }

    /**
     * 解析并校验一条 ad token；任一校验失败则输出日志后返回 null。
     *
     * @param ad 外部传入的 xq_data 字符串
     * @param tag 调用方标识，仅用于日志区分
     */
    private fun decodeAd(ad: String, tag: String): DecodedAd? {
        // An empty token is rejected before decoding and logged at WARN, while the later failures
        // are logged at ERROR.
        if (ad.isEmpty()) {
            YYBAdLog.w(TAG, "$tag: empty ad token, skip")
            return null
        }
        // A null result means the token could not be decoded into JSON; no exception reaches the
        // caller from this step.
        val decoded = XqDataDecoder.decodeToJsonSafely(ad)
        if (decoded == null) {
            YYBAdLog.e(TAG, "$tag: decode xq_data failed")
            return null
        }

        // pos_id defaults to "" and is not checked here; each caller decides whether it needs one.
        val posId = decoded.optString("pos_id", "")
        // ams_response is the only field decodeAd requires; without it, no ad JSON can be parsed,
        // so the token is dropped.
        val amsResponse = decoded.optString("ams_response", "")
        if (amsResponse.isEmpty()) {
            YYBAdLog.e(TAG, "$tag: ams_response missing, abort")
            return null
        }
        // 监测地址（展示/点击/下载/安装），空串视为无地址。
        val showUrl = decoded.optString("show_url", "").ifEmpty { null }
        // Blank URLs become null, so DecodedAd distinguishes an absent address from a present one,
        // and fireTrackingUrl skips both null and "".
        val clickUrl = decoded.optString("click_url", "").ifEmpty { null }
        val downloadUrl = decoded.optString("download_url", "").ifEmpty { null }
        val installUrl = decoded.optString("install_url", "").ifEmpty { null }
        // 上下文关键字段 + 完整 amsResponse 一起 dump，便于排查问题
        YYBAdLog.i(
            TAG,
            "$tag: posId=$posId, showUrl=$showUrl, clickUrl=$clickUrl, amsResponseLen=${amsResponse.length}",
        )
        // The full response is logged on its own line, separate from the summary above, which
        // carries only its length.
        YYBAdLog.i(TAG, "$tag: amsResponse=$amsResponse")
        // The download and install URLs are carried along only for reportDownload and
        // reportInstall; the other paths ignore them.
        return DecodedAd(posId, amsResponse, showUrl, clickUrl, downloadUrl, installUrl)
    }

    /**
     * 从 token 解出的广告上下文：pos_id、原始 ams 响应及各监测地址。
     */
    private data class DecodedAd(
        val posId: String,
        val amsResponse: String,
        val showUrl: String?,
        val clickUrl: String?,
        val downloadUrl: String?,
        val installUrl: String?,
    )

    /**
     * 解析完整 ams_response → 取 `data.<posId>.list[0]` 并返回其 JSON 字符串。
     *
     * [expectPosId] 为空或不在 data 中时，回退到 data 的第一个 key。
     * 任一层为空或解析异常时返回 null。
     */
    private fun parseSingleAdJson(amsResponse: String, expectPosId: String?, tag: String): String? {
        /**
         * runCatching turns a JSONException from malformed ams_response, or from a list[0] that is
         * not an object, into a logged null.
         */
        return runCatching {
            val data = JSONObject(amsResponse).optJSONObject("data")
            if (data == null || data.length() == 0) {
                YYBAdLog.e(TAG, "$tag: parseSingleAdJson failed, data is empty")
                return@runCatching null
            }
            // Example: with expectPosId "123" and data keys "456" and "789", posId becomes
            // whichever key the iterator yields first. Because data was checked to be non-empty
            // above, next() always has a key to return.
            val posId = if (!expectPosId.isNullOrEmpty() && data.has(expectPosId)) expectPosId else data.keys().next()
            // optJSONObject returns null both when the key is absent and when its value is not an
            // object, and both cases end here.
            val posNode = data.optJSONObject(posId)
            if (posNode == null) {
                YYBAdLog.e(TAG, "$tag: parseSingleAdJson failed, data.$posId is null")
                return@runCatching null
            }
            val list = posNode.optJSONArray("list")
            if (list == null || list.length() == 0) {
                YYBAdLog.e(TAG, "$tag: parseSingleAdJson failed, list is empty")
                return@runCatching null
            }
            // Only the first ad in the list is used; toString() re-serializes it, so the bridge
            // gets a standalone JSON string.
            list.getJSONObject(0).toString()
        }.getOrElse { t ->
            YYBAdLog.e(TAG, "$tag: parseSingleAdJson error", t)
            null
        }
    }

    /**
     * 用 bridge 解析出来的 appInfo 向 [AdTokenRegistry] 注册 `pkg → token`。
     *
     * ## 行为
     * - 通过 [ActionTriggerBridge.getAppInfoFromAdJson] 解析 appInfo。
     * - 包名依次尝试 `packageName` / `package_name` / `pkg_name` / `pkgName`。
     * - 解析失败 / 无包名字段时不注册（只写 DEBUG 日志）；异常仅记录日志。
     */
    private fun registerTokenByAdJson(adJson: String, token: String, tag: String) {
        // Catching Throwable keeps any bridge or registry exception from escaping into the click
        // or exposure flow that called this.
        try {
            val appInfo = bridge.getAppInfoFromAdJson(adJson)
            if (appInfo == null) {
                YYBAdLog.d(TAG, "$tag: getAppInfoFromAdJson null, skip register token")
                return
            }
            // The first non-empty field wins: for example, packageName "" and pkg_name "a.b" give
            // pkg "a.b", and pkgName is never read.
            var pkg = appInfo.optString("packageName", "")
            if (pkg.isEmpty()) pkg = appInfo.optString("package_name", "")
            if (pkg.isEmpty()) pkg = appInfo.optString("pkg_name", "")
            if (pkg.isEmpty()) pkg = appInfo.optString("pkgName", "")
            if (pkg.isEmpty()) {
                YYBAdLog.d(TAG, "$tag: packageName not found in appInfo, skip; appInfoKeys=${appInfo.names()}")
                return
            }
            // This runs on every token click or exposure, so the same package and token can be
            // registered many times.
            AdTokenRegistry.register(pkg, token)
            YYBAdLog.i(TAG, "$tag: registerToken ok, pkg=$pkg")
        } catch (t: Throwable) {
            YYBAdLog.e(TAG, "$tag: registerTokenByAdJson failed", t)
        }
    }

    /**
     * Tracking is fire-and-forget: the caller gets no result, and failures appear only in the log.
     */
    private fun fireTrackingUrl(tag: String, url: String?) {
        if (url.isNullOrEmpty()) {
            YYBAdLog.d(TAG, "fireTrackingUrl[$tag]: url is empty, skip")
            return
        }
        // 在单线程执行器上异步发起一次 GET，读取响应码后总是断开连接。
        TRACKING_EXECUTOR.execute {
            // conn is declared outside try, so finally can disconnect it even when opening the
            // connection or reading responseCode throws.
            var conn: HttpURLConnection? = null
            try {
                YYBAdLog.i(TAG, "fireTrackingUrl[$tag]: GET $url")
                conn = (URL(url).openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    // Connect and read each time out after 5000 ms; since the executor has one
                    // thread, a slow request holds up the tracking GETs queued behind it.
                    connectTimeout = 5000
                    readTimeout = 5000
                    instanceFollowRedirects = true
                }
                // Reading responseCode is what actually sends the request; the response body is
                // never read.
                val code = conn.responseCode
                YYBAdLog.i(TAG, "fireTrackingUrl[$tag]: code=$code, url=$url")
            } catch (t: Throwable) {
                // Catches errors such as a malformed URL or a connection that is not an
                // HttpURLConnection, as well as network failures, so the worker thread keeps
                // running for later tasks.
                YYBAdLog.e(TAG, "fireTrackingUrl[$tag]: failed, url=$url", t)
            } finally {
                try {
                    // disconnect() is wrapped on its own so that an error during cleanup cannot
                    // escape the executor task.
                    conn?.disconnect()
                } catch (_: Throwable) {
                    // ignore
                }
            }
        }
    }

    /**
     * Because the executor lives in the companion, all YYBAdActionTrigger instances share one
     * queue, and tracking GETs run one at a time in submission order.
     */
    companion object {
        private const val TAG = "YYBAdActionTrigger"

        /**
         * 单线程 daemon Executor，承载 [YYBAdActionTrigger.fireTrackingUrl] 的监测请求。
         */
        private val TRACKING_EXECUTOR = Executors.newSingleThreadExecutor { r ->
            Thread(r, "YYBAd-Tracking").apply { isDaemon = true }
        }
    }
}
