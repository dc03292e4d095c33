/*
 * Exposes the SDK's global settings as one entry point and forwards each setter to a bridge object
 * built by a plugin-side factory. Every setter goes through apply, which runs the call on the
 * bridge at once when one can be obtained, or queues it in staging when it cannot. The queue is
 * replayed in call order by flushStaging, from the plugin readiness callback registered in init or
 * from the next apply that finds a bridge. Extra-info fields and the cached device Id are kept
 * locally, so they work before the plugin is ready. APK download updates reach internal listeners
 * and one business listener through a single dispatcher installed on the bridge.
 */
package com.tencent.mobileyybad.comm.managers.setting

import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.mobileyybad.comm.managers.status.DeviceInfoSetting
import com.tencent.mobileyybad.comm.pi.APKDownloadListener
import com.tencent.mobileyybad.comm.pi.APKDownloadStatusInfo
import com.tencent.mobileyybad.comm.pi.AppInstallationChecker
import com.tencent.mobileyybad.comm.pi.CustomLandingPageListener
import com.tencent.mobileyybad.comm.pi.CustomWXLuggageListener
import com.tencent.mobileyybad.comm.pi.DarkModeListener
import com.tencent.mobileyybad.comm.pi.ICustomAdDataGenerator
import com.tencent.mobileyybad.comm.pi.ILandingPageReportListener
import com.tencent.mobileyybad.comm.pi.IYYBAdApkInstaller
import com.tencent.mobileyybad.comm.pi.LandingPageReportModel
import com.tencent.mobileyybad.comm.pi.TgBackgroundChecker
import com.tencent.mobileyybad.comm.pi.TgWebDownloader
import com.tencent.mobileyybad.comm.pi.ThirdPartySDKVersionProvider
import com.tencent.mobileyybad.comm.pi.WebViewShareListener
import com.tencent.mobileyybad.comm.pi.YYBAdAuthorizeListener
import com.tencent.mobileyybad.comm.pi.YYBAdDataUseNotification
import com.tencent.mobileyybad.comm.pi.YYBAdLoggerV2
import com.tencent.mobileyybad.plugin.YYBAdPluginManager
import com.tencent.mobileyybad.plugin.bridge.CustomAdDataGeneratorBridge
import com.tencent.mobileyybad.plugin.bridge.GlobalSettingBridge
import com.tencent.mobileyybad.plugin.bridge.GlobalSettingFactoryBridge
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/**
 * 全局设置（入口门面）。
 *
 * 按需拉起插件 bridge 并把调用代理到它。
 * 插件未就绪 / 反射不到 bridge 时，调用会进入 staging 列表，
 * 插件就绪后按原始顺序 replay，对调用方透明。
 */
object GlobalSetting {

    /**
     * Class name handed to YYBAdPluginManager.newInstance; if the created object is not a
     * GlobalSettingFactoryBridge, obtainBridge treats the plugin as unavailable.
     */
    private const val FACTORY_CLASS_NAME = "com.tencent.mobileyybad.plugin.main.setting.GlobalSettingFactory"

    @Volatile
    private var bridge: GlobalSettingBridge? = null

    /**
     * A plain list, touched only while holding its own monitor; entries keep call order so a
     * replay applies settings in the order the caller made them.
     */
    private val staging: MutableList<(GlobalSettingBridge) -> Unit> = mutableListOf()

    /** 扩展字段（key -> value），线程安全。 */
    private val extraInfo = ConcurrentHashMap<String, String>()

    /** 业务方注册的 APK 下载状态回调槽位（单值，覆盖语义）。 */
    @Volatile
    private var businessAPKDownloadListener: APKDownloadListener? = null

    /**
     * 内部回调槽位（线程安全 CopyOnWriteArrayList），业务方注册不会顶替它们。
     * 一次回调分发会同时唤醒所有内部回调和业务方注册的回调。
     */
    private val internalAPKDownloadListeners = CopyOnWriteArrayList<APKDownloadListener>()

    /** 把分发器装到 bridge 上的入口标志，确保只装一次。 */
    private val apkDownloadDispatcherInstalled = AtomicBoolean(false)

    /**
     * Runs on first access to the object; when the plugin becomes ready the queued setters are
     * replayed without waiting for another setter call.
     */
    init {
        YYBAdPluginManager.runWhenReady { flushStaging() }
    }

    /** 尝试拿到 bridge 实例；返回 null 表示插件未就绪 / 反射失败。 */
    private fun obtainBridge(): GlobalSettingBridge? {
        // Fast path without locking, taken once a bridge has been cached.
        bridge?.let { return it }
        synchronized(this) {
            // Checked again under the lock so two threads racing here create the bridge only once.
            bridge?.let { return it }
            val factory = YYBAdPluginManager.newInstance(FACTORY_CLASS_NAME) as? GlobalSettingFactoryBridge
                ?: return null
            val created = factory.create()
            bridge = created
            return created
        }
    }

    /** 包裹所有 set* 调用：bridge 立即可用就直接执行，否则先排队后续 replay。 */
    private inline fun apply(crossinline action: GlobalSettingBridge.() -> Unit) {
        // Calls still queued are replayed first, so a newer call is never overwritten by an older
        // one that the readiness callback has not flushed yet.
        obtainBridge()?.let { flushStaging(); action(it); return }
        synchronized(staging) {
            // Re-checked while holding the staging lock: flushStaging drains under the same lock,
            // so an action that sees no bridge here is queued before any drain that could miss it,
            // and one that sees a bridge runs directly, after the queued ones, instead of waiting
            // for a drain that may already have happened.
            obtainBridge()?.let { flushStaging(); action(it); return }
            // Only the action is stored, not the bridge, so the replay runs it against whatever
            // bridge exists at flush time.
            staging.add { b: GlobalSettingBridge -> b.action() }
        }
    }

    /**
     * Does nothing while no bridge exists; the queue stays intact for a later flush.
     */
    private fun flushStaging() {
        val b = obtainBridge() ?: return
        synchronized(staging) {
            // Each queued action is isolated with runCatching so one throwing call does not stop
            // the later ones from being replayed; a failure is logged, and the list is cleared only
            // after every entry has been tried.
            staging.forEach { op -> runCatching { op(b) }.onFailure { YYBAdLog.e("GlobalSetting", "replay of a staged call failed", it) } }
            staging.clear()
        }
    }

    @JvmStatic
    fun setChannel(channel: Int) {
        // With no bridge, setChannel(3) becomes a staged action; once the plugin is ready
        // flushStaging runs it as bridge.setChannel(3), ahead of any setter called after that
        // point.
        apply { setChannel(channel) }
    }

    /**
     * 设置是否同意隐私政策。
     *
     * @param agree true 表示用户已同意隐私政策；false 表示用户未同意
     */
    @JvmStatic
    fun setAgreePrivacyStrategy(agree: Boolean) {
        apply { setAgreePrivacyStrategy(agree) }
    }

    @JvmStatic
    fun setProcessName(processName: String) {
        apply { setProcessName(processName) }
    }

    @JvmStatic
    fun setDisablePreloadDynamicData(disable: Boolean) {
        apply { setDisablePreloadDynamicData(disable) }
    }

    @JvmStatic
    fun setIsCurrentPageAllowAutoInstall(value: Boolean) {
        apply { setIsCurrentPageAllowAutoInstall(value) }
    }

    /**
     * 设置业务侧的设备信息。
     *
     * 先取出 setting 的快照，其中非空白的设备 Id（类型 110）同时缓存为 Shiply 设备 Id，
     * 再通过 bridge 把快照透传给插件端。
     */
    @JvmStatic
    fun setDeviceInfoSetting(setting: DeviceInfoSetting) {
        // 先取快照，再写 bridge。
        val snapshot = setting.snapshot()
        // 非空白的设备 Id 同时作为 Shiply 设备 Id 缓存
        snapshot[110]
            ?.takeIf { it.isNotBlank() }
            ?.let {
                // Stored locally before apply so getShiplyDeviceId answers even while the bridge
                // call is still queued.
                shiplyDeviceId = it
                YYBAdLog.i("GlobalSetting", "setDeviceInfoSetting: bind DEVICE_ID to Shiply (len=${it.length})")
            }
        // The queued action captures the snapshot taken above, not the setting object passed in.
        apply { setDeviceInfoSetting(snapshot) }
    }

    /**
     * 返回 [setDeviceInfoSetting] 缓存的 Shiply 设备 Id；未设置或为空白时返回 null。
     */
    @JvmStatic
    internal fun getShiplyDeviceId(): String? {
        // The volatile field is read once so the blank check and the returned value come from the
        // same read.
        val deviceId = shiplyDeviceId
        return deviceId?.takeIf { it.isNotBlank() }
    }

    /** 缓存的设备 Id，来自 [setDeviceInfoSetting]。 */
    @Volatile
    private var shiplyDeviceId: String? = null

    /**
     * 设置中转 SDK 版本，以 `r_sdk_version` 写入扩展字段。
     *
     * @param sdkVersion SDK 版本号，空白时视同移除
     */
    @JvmStatic
    fun setExtraSDKVersion(sdkVersion: String) {
        // Goes through setExtraInfo, so a blank version removes the key instead of storing it.
        setExtraInfo(EXTRA_KEY_RELAY_SDK_VERSION, sdkVersion)
    }

    /**
     * 设置客户端 Id，以 `r_client_id` 写入扩展字段。
     *
     * @param clientId 客户端 Id，空白时视同移除
     */
    @JvmStatic
    fun setExtraClientID(clientId: String) {
        // Same path as setExtraSDKVersion, so a blank Id removes any stored client Id.
        setExtraInfo(EXTRA_KEY_CLIENT_ID, clientId)
    }

    /**
     * 任意 key 的自由扩展字段。
     *
     * - [key] 一般可为 `r_client_id` / `r_sdk_version`，也可以是任意业务自定义 key；空白 key 会被忽略
     * - [value] 留空（null / 空白）代表"取消该项"而不是"写入空串"
     */
    @JvmStatic
    fun setExtraInfo(key: String, value: String?) {
        // A blank key would be unreachable through the named helpers, so it is dropped with a
        // warning.
        if (key.isBlank()) {
            YYBAdLog.w("GlobalSetting", "setExtraInfo: ignore blank key")
            return
        }
        // For example, value "  " or null normalises to null and removes the key, while "abc" is
        // stored as "abc".
        val normalized = value?.takeIf { it.isNotBlank() }
        if (normalized == null) {
            extraInfo.remove(key)
            YYBAdLog.i("GlobalSetting", "setExtraInfo: remove key='$key'")
        } else {
            extraInfo[key] = normalized
            YYBAdLog.i("GlobalSetting", "setExtraInfo: '$key'='$normalized'")
        }
    }

    /**
     * 全部扩展字段的快照副本。
     */
    @JvmStatic
    internal fun getExtraInfoMap(): Map<String, String> = HashMap(extraInfo)

    private const val EXTRA_KEY_CLIENT_ID = "r_client_id"

    private const val EXTRA_KEY_RELAY_SDK_VERSION = "r_sdk_version"

    @JvmStatic
    fun getDeviceInfoSetting(): DeviceInfoSetting? {
        // Not staged: a read has nothing to replay, so it returns null while the plugin is not
        // ready.
        val b = obtainBridge() ?: return null
        // Both errors are caught so a plugin bridge that lacks this method yields null instead of
        // crashing the caller.
        val map = try {
            b.getDeviceInfoSetting()
        } catch (e: AbstractMethodError) {
            null
        } catch (e: NoSuchMethodError) {
            null
        } ?: return null
        // Entries with a null value are dropped before restoring; for example {1:"a", 2:null}
        // restores only 1→"a".
        return DeviceInfoSetting().apply { restoreFrom(map.mapNotNull { (id, value) -> value?.let { id to it } }.toMap()) }
    }

    @JvmStatic
    fun setMainProcessDeviceInfo(deviceInfo: String) {
        apply { setMainProcessDeviceInfo(deviceInfo) }
    }

    @JvmStatic
    fun setYYBAdLogger(logger: YYBAdLoggerV2) {
        // The local logger takes effect at once, while the bridge-side logger may wait in the
        // staging queue until the plugin is ready.
        YYBAdLog.setLogger(logger)
        apply {
            setLogger(
                { tag, msg -> logger.logI(tag, msg) },
                { tag, msg -> logger.logD(tag, msg) },
                { tag, msg, tr -> logger.logE(tag, msg.orEmpty(), tr) }
            )
        }
    }

    @JvmStatic
    fun setiCustomAdDataGenerator(generator: ICustomAdDataGenerator) {
        // 用 CustomAdDataGeneratorBridge 做中介：bridge 端的 LoadADCallback 与公共 API 端的同名 callback
        // 是两个不同类型，需要在中间做转换。
        val bridgeProxy = object : CustomAdDataGeneratorBridge {
            override fun loadAD(
                posId: String,
                params: Map<String, String>,
                callback: CustomAdDataGeneratorBridge.LoadADCallback
            ): Boolean {
                // Each load wraps the bridge callback in a public-API callback, so results from
                // the caller's generator are forwarded to the plugin unchanged.
                return generator.loadAD(posId, params, object : ICustomAdDataGenerator.LoadADCallback {
                    override fun onADLoadSucc(adData: String) = callback.onADLoadSucc(adData)
                    override fun onADLoadErr(errorCode: Int) = callback.onADLoadErr(errorCode)
                })
            }
        }
        // The proxy, not the caller's generator, is what the bridge holds.
        apply { setCustomAdDataGenerator(bridgeProxy) }
    }

    @JvmStatic
    fun releaseCustomAdDataGenerator() {
        // Staged like the setters, so a release made before the plugin is ready is replayed after
        // any earlier setCustomAdDataGenerator.
        apply { releaseCustomAdDataGenerator() }
    }

    @JvmStatic
    fun setCustomFileProviderClassName(className: String) {
        apply { setCustomFileProviderClassName(className) }
    }

    @JvmStatic
    fun setCustomADActivityClassName(className: String) {
        apply { setCustomADActivityClassName(className) }
    }

    @JvmStatic
    fun setCustomPortraitActivityClassName(className: String) {
        apply { setCustomPortraitActivityClassName(className) }
    }

    @JvmStatic
    fun setCustomLandscapeActivityClassName(className: String) {
        apply { setCustomLandscapeActivityClassName(className) }
    }

    @JvmStatic
    fun setCustomRewardvideoPortraitActivityClassName(className: String) {
        apply { setCustomRewardvideoPortraitActivityClassName(className) }
    }

    @JvmStatic
    fun setCustomRewardvideoLandscapeActivityClassName(className: String) {
        apply { setCustomRewardvideoLandscapeActivityClassName(className) }
    }

    @JvmStatic
    fun setCustomTransPortraitActivityClassName(className: String) {
        apply { setCustomTransPortraitActivityClassName(className) }
    }

    @JvmStatic
    fun setCustomDyanmicViewClassName(className: String) {
        apply { setCustomDyanmicViewClassName(className) }
    }

    @JvmStatic
    fun setYYBAdDataUseNotification(notification: YYBAdDataUseNotification) {
        val ids = notification.idList
        // The Id list is read when this method is called, not when a staged call is replayed.
        apply { setDataUseNotification(ids) { dataSet -> notification.onDataUsed(dataSet) } }
    }

    @JvmStatic
    fun setAuthorizeListener(authorizeListener: YYBAdAuthorizeListener) {
        apply {
            // The bridge supplies success and failure functions, which are wrapped into an
            // AuthCallBack for the caller's listener.
            setAuthorizeListener { success, failed ->
                authorizeListener.authorize(object : YYBAdAuthorizeListener.AuthCallBack {
                    override fun onSuccess(loginInfo: JSONObject) = success(loginInfo)
                    override fun onFailed() = failed()
                })
            }
        }
    }

    @JvmStatic
    fun setCustomAPKDownloadDir(dir: String) {
        apply { setCustomAPKDownloadDir(dir) }
    }

    @JvmStatic
    fun setCustomUa(ua: String) {
        apply { setCustomUa(ua) }
    }

    @JvmStatic
    fun setWebViewShareListener(landingPageShareOptions: Int, listener: WebViewShareListener) {
        apply {
            // Adapts the bridge's five-argument callback to the caller's WebViewShareListener.
            setWebViewShareListener(landingPageShareOptions) { type, title, thumbUrl, dynamicDetail, objectId ->
                listener.onWebViewShare(type, title, dynamicDetail, thumbUrl, objectId)
            }
        }
    }

    @JvmStatic
    fun setCustomLandingPageListener(listener: CustomLandingPageListener) {
        apply {
            // Forwards the context, url and lpcInfo unchanged to the caller's listener.
            setCustomLandingPageListener { context, url, lpcInfo ->
                listener.jumpToCustomLandingPage(context, url, lpcInfo)
            }
        }
    }

    @JvmStatic
    fun setLandingPageReportListener(listener: ILandingPageReportListener) {
        apply {
            // Null url, adId and traceId reach the report model as empty strings.
            setLandingPageReportListener { url, eventId, adId, traceId, destType, timeStamp ->
                listener.onReport(
                    LandingPageReportModel(
                        url.orEmpty(),
                        eventId,
                        adId.orEmpty(),
                        traceId.orEmpty(),
                        destType,
                        timeStamp
                    )
                )
            }
        }
    }

    @JvmStatic
    fun setCustomWXLuggageListener(listener: CustomWXLuggageListener) {
        apply {
            setCustomWXLuggageListener { wxUserName, wxPath, wxAppId, extInfo, lpcInfoMap, success, failed ->
                listener.jumpToWXLuggage(wxAppId.orEmpty(), wxPath, wxUserName, extInfo, HashMap(lpcInfoMap.orEmpty()), object : CustomWXLuggageListener.CallBack {
                    override fun onSuccess() = success()
                    override fun onFailed() = failed()
                })
            }
        }
    }

    /**
     * 注册业务侧 APK 下载状态回调（与内部回调使用独立槽位）。
     *
     * 注意：
     * - 重复注册会**覆盖**上一次的业务回调，不影响内部回调；
     * - 如需解绑业务回调，请调用 [unregisterAPKDownloadListener]。
     */
    @JvmStatic
    fun registerAPKDownloadListener(listener: APKDownloadListener) {
        // 覆盖业务槽位；分发器只向 bridge 安装一次。
        businessAPKDownloadListener = listener
        YYBAdLog.i("GlobalSetting", "[DEBUG-DL] registerAPKDownloadListener (business slot) set, cb=$listener")
        // Installing is idempotent, so repeated registrations only replace the slot value.
        ensureApkDownloadDispatcherInstalled()
    }

    /**
     * 业务侧解绑 APK 下载状态回调（不会影响内部回调）。
     */
    @JvmStatic
    fun unregisterAPKDownloadListener() {
        // The dispatcher stays installed; it reads this slot on each update, so after clearing,
        // only internal listeners are notified.
        businessAPKDownloadListener = null
        YYBAdLog.i("GlobalSetting", "[DEBUG-DL] unregisterAPKDownloadListener (business slot) cleared")
    }

    /**
     * 注册内部回调槽位（线程安全多播），仅供 SDK 内部使用。
     * 重复注册同一个 listener 不会重复添加。
     */
    @JvmStatic
    internal fun addInternalAPKDownloadListener(listener: APKDownloadListener) {
        // The equality check keeps a listener added twice from being notified twice per update.
        if (!internalAPKDownloadListeners.contains(listener)) internalAPKDownloadListeners.add(listener)
        YYBAdLog.i("GlobalSetting", "[DEBUG-DL] addInternalAPKDownloadListener: cb=${listener}, internalCount=${internalAPKDownloadListeners.size}")
        // The first internal or business registration installs the dispatcher; later ones skip it.
        ensureApkDownloadDispatcherInstalled()
    }

    /**
     * 把"内部多播 + 业务单槽"分发器装到 bridge 上，**确保只装一次**（CAS）。
     * 分发时先依次通知所有内部回调，再通知业务回调；单个回调抛出的异常只记录日志。
     */
    private fun ensureApkDownloadDispatcherInstalled() {
        // The flag flips before apply, so if the install is staged, later callers do not queue a
        // second dispatcher.
        if (!apkDownloadDispatcherInstalled.compareAndSet(false, true)) {
            YYBAdLog.i("GlobalSetting", "[DEBUG-DL] ensureApkDownloadDispatcherInstalled: dispatcher already installed, skip")
            return
        }
        YYBAdLog.i("GlobalSetting", "[DEBUG-DL] ensureApkDownloadDispatcherInstalled: install dispatcher to bridge")
        apply {
            // Converts the bridge's raw arguments into one APKDownloadStatusInfo that every
            // listener receives.
            registerAPKDownloadListener { eCode, eMsg, taskId, totalSize, status, progress, pkgName, appName, iconUrl, ext ->
                val info = APKDownloadStatusInfo(
                    taskId.toString(),
                    pkgName,
                    progress,
                    totalSize,
                    status,
                    eCode.toIntOrNull() ?: 0,
                    eMsg,
                    iconUrl,
                    appName,
                    ext?.takeIf { !it.isNullOrBlank() }?.let { raw ->
                        runCatching { JSONObject(raw) }.getOrNull()
                    }
                )
                // Internal listeners run first, each isolated so one failure does not skip the
                // others.
                internalAPKDownloadListeners.forEach {
                    runCatching { it.onAPKStatusUpdate(info) }
                        .onFailure { t -> YYBAdLog.e("GlobalSetting", "internal onAPKStatusUpdate error", t) }
                }
                // The business slot is read at dispatch time, so a replaced or cleared listener
                // takes effect on the next update.
                businessAPKDownloadListener?.let { bl ->
                    runCatching { bl.onAPKStatusUpdate(info) }
                        .onFailure { t -> YYBAdLog.e("GlobalSetting", "business onAPKStatusUpdate error", t) }
                }
            }
        }
    }

    @JvmStatic
    fun setTangramApkInstaller(apkInstaller: IYYBAdApkInstaller) {
        // The bridge gets a function that passes each path to the caller's installer.
        apply { setApkInstaller { path -> apkInstaller.installApk(path) } }
    }

    @JvmStatic
    fun setTGBackgroundChecker(tgBackgroundChecker: TgBackgroundChecker) {
        apply {
            // The first function reports going to the background, the second coming to the front.
            setBackgroundChecker(
                { tgBackgroundChecker.onBackground() },
                { tgBackgroundChecker.onFront() }
            )
        }
    }

    @JvmStatic
    fun setTgWebDownloader(tgWebDownloader: TgWebDownloader) {
        apply {
            // Null userAgent and mimeType reach doDownload as empty strings; the bridge's success
            // function is called from the Callback.
            setWebDownloader { url, userAgent, contentDisposition, mimeType, contentLength, success ->
                tgWebDownloader.doDownload(url, userAgent.orEmpty(), contentDisposition, mimeType.orEmpty(), contentLength, object : TgWebDownloader.Callback {
                    override fun onSuccess() = success()
                })
            }
        }
    }

    @JvmStatic
    fun setDarkModeListener(darkModeListener: DarkModeListener) {
        // The caller's listener is queried each time the bridge asks, not once at registration.
        apply { setDarkModeListener { darkModeListener.isDarkMode() } }
    }

    @JvmStatic
    fun setAppInstallationChecker(appInstallationChecker: AppInstallationChecker) {
        // Each package check is delegated to the caller's checker when the bridge asks.
        apply { setAppInstallationChecker { pkg -> appInstallationChecker.isAppInstalled(pkg) } }
    }

    @JvmStatic
    fun setThirdPartySDKVersionProvider(provider: ThirdPartySDKVersionProvider) {
        apply {
            // The QQ app version falls back to an empty string when the provider returns null.
            setThirdPartySDKVersionProvider(
                { provider.getWXOpenSDKVersion() },
                { provider.getQQAppVersion().orEmpty() }
            )
        }
    }
}
