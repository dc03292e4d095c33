/*
 * Wraps a reward ad whose implementation lives in a dynamically loaded plugin. A factory class is
 * loaded by name through YYBAdPluginManager, instantiated reflectively and asked for a
 * RewardADBridge, to which nearly every public method delegates. Callers first supply ad data
 * through setCustomAdDataGenerator (encoded token) or setCustomAdDataGeneratorWithPlainAd (raw
 * response). The first successful call creates the bridge and installs a generator that hands the
 * stored response back whenever the plugin asks to load. Only after that do loadAD and showAD
 * reach the plugin, and both first check appId and plugin readiness. Plugin callbacks come back
 * through the inner ListenerAdapter, which converts maps into API types and reports exposure and
 * clicks with the cached token.
 */
package com.tencent.mobileyybad.tg.rewardAD

import android.content.Context

import com.tencent.mobileyybad.comm.constants.LoadAdParams
import com.tencent.mobileyybad.comm.constants.toMap
import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.mobileyybad.comm.pi.ICustomAdDataGenerator
import com.tencent.mobileyybad.comm.util.AdError
import com.tencent.mobileyybad.plugin.PluginReadyChecker
import com.tencent.mobileyybad.plugin.YYBAdPluginManager
import com.tencent.mobileyybad.plugin.bridge.CustomAdDataGeneratorBridge
import com.tencent.mobileyybad.plugin.bridge.RewardADBridge
import com.tencent.mobileyybad.plugin.bridge.RewardADDataKeys
import com.tencent.mobileyybad.plugin.bridge.RewardADFactoryBridge
import com.tencent.mobileyybad.plugin.bridge.RewardListenerBridge
import com.tencent.mobileyybad.plugin.shiply.AppIdProvider
import com.tencent.mobileyybad.tg.tangram.YYBAdManager
import com.tencent.mobileyybad.utils.XqDataDecoder

import org.json.JSONObject

/**
 * The context and listener are captured once and passed to the factory and to the adapter of the
 * single bridge this instance ever holds.
 */
class YYBAdRewardAD(private val context: Context, private val listener: YYBAdRewardADListener) {
    
    companion object {
        private const val TAG = "YYBAdRewardAD"
        private const val FACTORY_CLASS_NAME = "com.tencent.mobileyybad.plugin.main.rewardAD.YYBAdRewardADFactory"
        /**
         * Each onError this class raises itself uses this code with 0 as the second AdError
         * argument: a blank appId, a plugin that is not ready, and failed bridge creation.
         */
        const val ERR_PLUGIN_NOT_READY = 5004
    }
    
    /**
     * Assigned only when it is still null, so once a data setter has created it, it is never
     * replaced; later setter calls reuse it and keep the posId it was created with.
     */
    private var bridge: RewardADBridge? = null
    /**
     * 最近一次 [setCustomAdDataGenerator] 传入的 token，用于曝光 / 点击时上报；
     * [setCustomAdDataGeneratorWithPlainAd] 会将其清空。
     */
    private var cachedAdToken: String? = null
    /**
     * appId：从 [AppIdProvider] 缓存里读取。
     * 未缓存时为空字符串，此时 [loadAD]/[showAD] 会走 [checkPluginReadyOrFireError] 分支，通过
     * [YYBAdRewardADListener.onError] 返回 [ERR_PLUGIN_NOT_READY] 错误码。
     */
    private val appId: String = AppIdProvider.getCachedAppId(context).orEmpty()
    /**
     * posId 在 [setCustomAdDataGenerator] / [setCustomAdDataGeneratorWithPlainAd] 首次创建 [bridge] 时写入。
     */
    private var posId: String = ""
    /**
     * bridge 尚未创建（未 setCustomAdDataGenerator）时直接返回 null 并打错误日志。
     */
    private fun ensureBridge(): RewardADBridge? {
        // Every delegating method goes through here, so calls made before a data setter succeeds
        // only log and then fall back to the caller's default value.
        val b = bridge
        if (b == null) {
            YYBAdLog.e(TAG, "bridge not ready, please call setCustomAdDataGenerator(token) first")
        }
        return b
    }
    
    private fun createBridge(
        context: Context,
        appId: String,
        posId: String,
        listener: YYBAdRewardADListener
    ): RewardADBridge? {
        // The adapter is an inner class, so it reads cachedAdToken as it stands when each callback
        // arrives, not as it stood when the bridge was built.
        val listenerAdapter = ListenerAdapter(listener)
        // A null class means the plugin does not provide the factory; returning null lets the data
        // setters report the problem through the listener instead of throwing.
        val factoryClass = YYBAdPluginManager.loadClass(FACTORY_CLASS_NAME)
        if (factoryClass == null) {
            YYBAdLog.e(TAG, "createBridge: plugin not ready ($FACTORY_CLASS_NAME not loadable, isReady=${YYBAdPluginManager.isReady()}). Please call ShiplyPluginInstaller.install(...) first.")
            return null
        }

        return try {
            // The no-arg constructor is made accessible so a non-public one also works; any
            // failure from here to create, including a ClassCastException when the class does not
            // implement RewardADFactoryBridge, is caught and turned into null.
            val constructor = factoryClass.getDeclaredConstructor()
            constructor.isAccessible = true
            val factory = constructor.newInstance() as RewardADFactoryBridge
            
            factory.create(context, appId, posId, listenerAdapter)
        } catch (t: Throwable) {
            YYBAdLog.e(TAG, "createBridge: instantiate $FACTORY_CLASS_NAME failed", t)
            null
        }
    }
    
    /**
     * A data setter must have run first: if the readiness check passes but no bridge exists,
     * ensureBridge only logs, and the listener receives no callback.
     */
    fun loadAD() {
        // appId 或插件未就绪时，通过 listener.onError 返回错误码给业务。
        if (!checkPluginReadyOrFireError("loadAD")) return
        ensureBridge()?.loadAD()
    }

    fun showAD() {
        if (!checkPluginReadyOrFireError("showAD")) return
        ensureBridge()?.showAD()
    }

    /**
     * 激励广告可用的前提：
     *   1. appId 非空（[AppIdProvider] 中已有缓存）；
     *   2. 激励广告插件可用（[PluginReadyChecker.isRewardAdReady] == true）。
     * 任意一条不满足时，通过 [YYBAdRewardADListener.onError] 返回 [ERR_PLUGIN_NOT_READY] 并返回 false。
     */
    private fun checkPluginReadyOrFireError(scene: String): Boolean {
        // isBlank also rejects an appId made only of whitespace. appId is read once at
        // construction, so a value cached later is not picked up by this instance.
        if (appId.isBlank()) {
            YYBAdLog.e(TAG, "$scene: appId is blank (YYBAdManager.preInit did NOT succeed for this package), abort to avoid crash")
            listener.onError(
                AdError(
                    ERR_PLUGIN_NOT_READY,
                    0,
                    "appId not available, please ensure YYBAdManager.preInit() succeeded"
                )
            )
            return false
        }
        // The appId check runs first, so when both conditions fail only the appId error is sent;
        // each failing call produces exactly one onError.
        if (!PluginReadyChecker.isRewardAdReady()) {
            YYBAdLog.e(TAG, "$scene: plugin not ready (RewardAd activity class not loadable), isReady=${YYBAdPluginManager.isReady()}, abort to avoid crash")
            listener.onError(
                AdError(ERR_PLUGIN_NOT_READY, 0, "ad plugin not ready, please retry later")
            )
            return false
        }
        return true
    }
    
    /** The plugin is ready but its factory could not be loaded, created or asked for a bridge. */
    private fun fireBridgeCreateError() {
        listener.onError(AdError(ERR_PLUGIN_NOT_READY, 0, "create reward ad failed in the ad plugin"))
    }

    fun closeAD() { ensureBridge()?.closeAD() }
    fun hasShown(): Boolean = ensureBridge()?.hasShown() ?: false
    /** 广告素材过期的时间戳。bridge 未创建时返回 0。 */
    fun getExpireTimestamp(): Long = ensureBridge()?.getExpireTimestamp() ?: 0L
    /**
     * -1 signals that no bridge exists, which differs from the 0 that onADPlay reports when the
     * play data has no usable ECPM.
     */
    fun getECPM(): Int = ensureBridge()?.getECPM() ?: -1
    fun getECPMLevel(): String? = ensureBridge()?.getECPMLevel()
    fun getPassThroughData(): JSONObject? {
        // The elvis return exits with null both when there is no bridge and when the bridge
        // returns null; malformed JSON is logged and also yields null, so callers cannot tell
        // these cases apart.
        val jsonStr = ensureBridge()?.getPassThroughDataJson() ?: return null
        return try {
            JSONObject(jsonStr)
        } catch (t: Throwable) {
            YYBAdLog.e(TAG, "getPassThroughData parse failed", t)
            null
        }
    }
    
    /**
     * 获取 aid 列表（透传到 bridge）。bridge 未创建时返回 null。
     */
    fun getAidList(): List<String>? = ensureBridge()?.getAidList()

    /**
     * 获取可激活广告的 adKey 列表（透传到 bridge）。
     *
     * bridge 未创建时返回 null。
     */
    fun getActivateAdKeys(): List<String>? = ensureBridge()?.getActivateAdKeys()

    /**
     * 根据 adKey 查询广告信息（透传到 bridge）。
     *
     * bridge 未创建时返回 null。
     */
    fun getAdInfoByAdKey(adKey: String): String? = ensureBridge()?.getAdInfoByAdKey(adKey)

    /**
     * 是否是互动广告。bridge 未创建时返回 false。
     */
    fun getIsInteractiveAd(): Boolean = ensureBridge()?.isInteractiveAd() ?: false

    fun setLoadAdParams(params: LoadAdParams) {
        // Only the map form produced by toMap crosses the bridge, not the LoadAdParams object
        // itself.
        ensureBridge()?.setLoadAdParams(params.toMap())
    }
    fun setVideoVolumeOn(isVolumeOn: Boolean) {
        ensureBridge()?.setVideoVolumeOn(isVolumeOn)
    }
    
    // 展示侧配置透传：bridge 未建立时不生效。
    fun setGainRewardTime(gainRewardTime: Int) = ensureBridge()?.setGainRewardTime(gainRewardTime) ?: Unit
    /**
     * Declares Exception for Java callers, who must then handle whatever the bridge throws; Kotlin
     * callers are not forced to catch it.
     */
    @Throws(Exception::class)
    fun setLeftTopTips(unmetTipsText: String, hasDoneTipsText: String) =
        ensureBridge()?.setLeftTopTips(unmetTipsText, hasDoneTipsText) ?: Unit
    @Throws(Exception::class)
    fun setCloseDialogTips(dialogText: String, confirmButtonText: String, cancelButtonText: String) =
        ensureBridge()?.setCloseDialogTips(dialogText, confirmButtonText, cancelButtonText) ?: Unit
    @Throws(Exception::class)
    fun setRewardADTopTips(
        videoUnmetTipsText: String, videoHasDoneTipsText: String,
        pageUnmetTipsText: String, pageHasDoneTipsText: String
    ) = ensureBridge()?.setRewardADTopTips(
        videoUnmetTipsText, videoHasDoneTipsText, pageUnmetTipsText, pageHasDoneTipsText
    ) ?: Unit

    /** 带 5 个 top tips 的扩展版本（含「时长不够」文案）。 */
    @Throws(Exception::class)
    fun setRewardADTopTips(
        videoShorterThanRewardTipsText: String,
        videoUnmetTipsText: String, videoHasDoneTipsText: String,
        pageUnmetTipsText: String, pageHasDoneTipsText: String
    ) = ensureBridge()?.setRewardADTopTipsExt(
        videoShorterThanRewardTipsText, videoUnmetTipsText, videoHasDoneTipsText,
        pageUnmetTipsText, pageHasDoneTipsText
    ) ?: Unit
    @Throws(Exception::class)
    fun setRewardADCloseDialogTips(
        videoDialogText: String, videoConfirmButtonText: String, videoCancelButtonText: String,
        pageDialogText: String, pageConfirmButtonText: String, pageCancelButtonText: String
    ) = ensureBridge()?.setRewardADCloseDialogTips(
        videoDialogText, videoConfirmButtonText, videoCancelButtonText,
        pageDialogText, pageConfirmButtonText, pageCancelButtonText
    ) ?: Unit
    fun setOneMoreAdTips(oneMoreAdTips: String) = ensureBridge()?.setOneMoreAdTips(oneMoreAdTips) ?: Unit
    fun setExposurePassThroughInfo(exposurePassThroughInfo: Map<String, String>) =
        ensureBridge()?.setExposurePassThroughInfo(exposurePassThroughInfo) ?: Unit

    /**
     * 设置自定义的奖励弹框内容 [RewardDialogContentViewHolder]，
     * 将其内部的 bridge 透传给插件。bridge 未创建时不生效。
     */
    fun setRewardDialogContentViewHolder(holder: RewardDialogContentViewHolder) {
        // Only the holder's bridge field is handed to the plugin, not the holder itself.
        ensureBridge()?.setRewardDialogContentViewHolder(holder.bridge)
    }

    /**
     * 设置自定义广告数据生成器。
     *
     * 由本方法完成的内部行为：
     *  1. 使用 [XqDataDecoder.decodeToJsonSafely] 解码 [xq_data] → [JSONObject]；
     *  2. 读取 `pos_id`；
     *  3. 读取 `ams_response` 字符串备用（传入 [ICustomAdDataGenerator.loadAD] 回调）；
     *  4. bridge 未建立则在**首次调用时**惰性创建，并把 `pos_id` 赋给 [posId]；
     *  5. 向 [bridge] 设置一个 [com.tencent.mobileyybad.plugin.bridge.CustomAdDataGeneratorBridge]，其 `loadAD` 回调
     *     立即 onADLoadSucc(ams_response)。
     *
     * 注意：
     *  - 本方法**不**主动调用 loadAD()，由业务方在合适时机调用入口 [loadAD]；
     *  - 创建 bridge 失败 → [checkPluginReadyOrFireError] 兜底走 listener.onError。
     */
    fun setCustomAdDataGenerator(xq_data: String) {
        // isEmpty lets a whitespace-only token through to decoding, which then decides its fate.
        if (xq_data.isEmpty()) {
            YYBAdLog.w(TAG, "setCustomAdDataGenerator: empty token, skip")
            return
        }
        // A decoding failure comes back as null rather than an exception, so it ends here with a
        // log and no listener callback.
        val outerJson = XqDataDecoder.decodeToJsonSafely(xq_data)
        if (outerJson == null) {
            YYBAdLog.e(TAG, "setCustomAdDataGenerator: decode xq_data failed")
            return
        }
        // The decoded token, its pos_id and a parsable ad must all be present; any of them
        // missing aborts without touching the cached token.
        val destPosId = outerJson.optString("pos_id", "")
        if (destPosId.isEmpty()) {
            YYBAdLog.e(TAG, "setCustomAdDataGenerator: pos_id missing in token, abort")
            return
        }
        // optString returns the given default when the key is absent, so a missing ams_response
        // becomes "" and is rejected below.
        val amsResponse = outerJson.optString("ams_response", "")
        YYBAdLog.i(TAG, "setCustomAdDataGenerator: posId=$destPosId, amsResponseLen=${amsResponse.length}")
        YYBAdLog.i(TAG, "setCustomAdDataGenerator: amsResponse=$amsResponse")
        if (amsResponse.isEmpty()) {
            YYBAdLog.e(TAG, "setCustomAdDataGenerator: ams_response missing, abort")
            return
        }
        // 校验 ams_response.data.<posId>.list[0] 能被解出，否则中止。
        parseSingleAdJson(amsResponse, destPosId) ?: return
        // 缓存 token：曝光 / 点击时用于上报。
        cachedAdToken = xq_data
        // Only the first successful call creates the bridge and sets posId; a later token with a
        // different pos_id still feeds the existing bridge, which keeps the first posId.
        if (bridge == null) {
            posId = destPosId
            bridge = createBridge(context, appId, destPosId, listener)
        }
        // A null bridge here means the factory class could not be loaded or instantiated, so
        // ERR_PLUGIN_NOT_READY goes to listener.onError: from the readiness check when appId or
        // the plugin is missing, else for the failed factory.
        if (bridge == null) {
            if (checkPluginReadyOrFireError("setCustomAdDataGenerator")) fireBridgeCreateError()
            return
        }
        // Each call installs a generator that captures this call's amsResponse. It ignores the
        // posId and params the plugin passes and reports success synchronously, returning true.
        setCustomAdDataGenerator(object : ICustomAdDataGenerator {
            override fun loadAD(
                posId: String,
                params: Map<String, String>,
                callback: ICustomAdDataGenerator.LoadADCallback
            ): Boolean {
                callback.onADLoadSucc(amsResponse)
                return true
            }
        })
    }

    /**
     * 从 `ams_response.data.<posId>.list[0]` 取单条广告 JSON 字符串；失败返回 null。
     */
    private fun parseSingleAdJson(amsResponse: String, posId: String): String? {
        // JSON syntax errors, and a first list element that is not an object (getJSONObject
        // throws), are caught here and turned into null.
        return try {
            val destData = JSONObject(amsResponse).optJSONObject("data")
            if (destData == null || destData.length() == 0) {
                YYBAdLog.e(TAG, "parseSingleAdJson failed, data is empty")
                return null
            }
            val posObj = destData.optJSONObject(posId)
            if (posObj == null) {
                YYBAdLog.e(TAG, "parseSingleAdJson failed, data.$posId is null")
                return null
            }
            val list = posObj.optJSONArray("list")
            if (list == null || list.length() == 0) {
                YYBAdLog.e(TAG, "parseSingleAdJson failed, list is empty")
                return null
            }
            list.getJSONObject(0).toString()
        } catch (t: Throwable) {
            YYBAdLog.e(TAG, "parseSingleAdJson error", t)
            null
        }
    }

    /**
     * **直接传原始广告 JSON**（plain ams_response 字符串），跳过 `xq_data`/[com.tencent.mobileyybad.utils.XqDataDecoder] 包装。
     * 此入口不缓存 token，因此曝光 / 点击时不做上报。
     *
     * 限制：本入口无法得知 posId，从 `ams_response.data` 的第一个 key 推断为 destPosId；
     * 若 `data` 对象为空或解析失败，仅打日志并返回。
     */
    fun setCustomAdDataGeneratorWithPlainAd(amsResponse: String) {
        if (amsResponse.isEmpty()) {
            YYBAdLog.w(TAG, "setCustomAdDataGeneratorWithPlainAd: empty ams_response, skip")
            return
        }
        // Declared before the try so it is definitely assigned afterwards; the returns inside the
        // try exit the whole function.
        var destPosId = ""
        try {
            val destData = JSONObject(amsResponse).optJSONObject("data")
            if (destData == null || destData.length() == 0) {
                YYBAdLog.e(TAG, "setCustomAdDataGeneratorWithPlainAd: data is empty, abort")
                return
            }
            // The pos_id is whichever key the iterator yields first; for example
            // {"data":{"789":{"list":[{...}]}}} gives "789", and only that entry is validated
            // below.
            destPosId = destData.keys().asSequence().firstOrNull().orEmpty()
        } catch (t: Throwable) {
            YYBAdLog.e(TAG, "setCustomAdDataGeneratorWithPlainAd: parse ams_response failed", t)
            return
        }
        if (destPosId.isEmpty()) {
            YYBAdLog.e(TAG, "setCustomAdDataGeneratorWithPlainAd: cannot infer pos_id from ams_response.data, abort")
            return
        }
        YYBAdLog.i(TAG, "setCustomAdDataGeneratorWithPlainAd: posId=$destPosId, amsResponseLen=${amsResponse.length} (plain, no xq_data wrapper)")
        YYBAdLog.i(TAG, "setCustomAdDataGeneratorWithPlainAd: amsResponse=$amsResponse")
        // 与 setCustomAdDataGenerator 同口径：先核验 ams_response.data 能被有效解出广告对象。
        parseSingleAdJson(amsResponse, destPosId) ?: return
        // plain 模式无 token：清除 token 缓存。
        cachedAdToken = null
        if (bridge == null) {
            posId = destPosId
            bridge = createBridge(context, appId, destPosId, listener)
        }
        if (bridge == null) {
            if (checkPluginReadyOrFireError("setCustomAdDataGeneratorWithPlainAd")) fireBridgeCreateError()
            return
        }
        setCustomAdDataGenerator(object : ICustomAdDataGenerator {
            override fun loadAD(
                posId: String,
                params: Map<String, String>,
                callback: ICustomAdDataGenerator.LoadADCallback
            ): Boolean {
                callback.onADLoadSucc(amsResponse)
                return true
            }
        })
    }

    /**
     * Resolved by argument type, so the public String overloads reach this one. It adapts the API
     * generator to the bridge interface, passing the generator's boolean result back unchanged.
     */
    private fun setCustomAdDataGenerator(generator: ICustomAdDataGenerator) {
        ensureBridge()?.setCustomAdDataGenerator(object : CustomAdDataGeneratorBridge {
            override fun loadAD(
                posId: String,
                params: Map<String, String>,
                callback: CustomAdDataGeneratorBridge.LoadADCallback
            ): Boolean {
                // Both outcomes are forwarded one-to-one, so the plugin sees exactly what the
                // generator reports.
                return generator.loadAD(posId, params, object : ICustomAdDataGenerator.LoadADCallback {
                    override fun onADLoadSucc(adData: String) {
                        callback.onADLoadSucc(adData)
                    }

                    override fun onADLoadErr(errorCode: Int) {
                        callback.onADLoadErr(errorCode)
                    }
                })
            }
        })
    }
    
    /**
     * Like the other pass-through setters, these have no effect until a data setter has created
     * the bridge.
     */
    fun setCustomExtraRewardInfo(info: String) { ensureBridge()?.setCustomExtraRewardInfo(info) }
    fun setCustomGradientRewardInfo(info: String) { ensureBridge()?.setCustomGradientRewardInfo(info) }
    fun setCustomDynamicData(data: String) { ensureBridge()?.setCustomDynamicData(data) }
    
    /**
     * 内部 listener 代理：把插件侧回调转发给 [target]，
     * 并在 `onADExpose` / `onADClick` 时（有缓存 token 的情况下）先做曝光 / 点击上报，再回调业务。
     */
    private inner class ListenerAdapter(private val target: YYBAdRewardADListener) : RewardListenerBridge {
        override fun onADLoad() { target.onADLoad() }

        override fun onADPlay(adData: Map<String, Any?>) {
            // The wrapper keeps a reference to the map and reads it on each getter call instead of
            // copying the values up front.
            val apiAdData = adData.let {
                object : YYBAdRewardADData {
                    override fun getAdId(): String? = it[RewardADDataKeys.AD_ID] as? String
                    /**
                     * A missing key or a non-Int value yields 0; for example, an ECPM stored as
                     * the Long 100L fails the as? Int cast and reads as 0.
                     */
                    override fun getECPM(): Int = it[RewardADDataKeys.ECPM] as? Int ?: 0
                    override fun getECPMLevel(): String? = it[RewardADDataKeys.ECPM_LEVEL] as? String
                    override fun getAdIndex(): Int = it[RewardADDataKeys.AD_INDEX] as? Int ?: 0
                }
            }
            target.onADPlay(apiAdData)
        }

        override fun onADCached() { target.onADCached() }

        override fun onADShow() { target.onADShow() }

        override fun onADExpose() {
            // 有 token 时先上报曝光，失败仅记日志。
            cachedAdToken?.let { sourceData ->
                try {
                    // Uses the token current at callback time, so nothing is reported while it is
                    // null; because Throwable is caught, target.onADExpose runs even if reporting
                    // throws.
                    YYBAdManager.getInstance()
                        .getAdActionTrigger()
                        .reportExposureInternal(sourceData)
                } catch (t: Throwable) {
                    YYBAdLog.e(TAG, "onADExpose: reportExposureInternal failed", t)
                }
            }
            target.onADExpose()
        }
        /**
         * The plugin may call either overload; the map form is converted through
         * RewardResult.fromMap before it reaches the listener.
         */
        override fun onReward() { target.onReward() }
        override fun onReward(rewardResult: Map<String, Any?>) {
            target.onReward(RewardResult.fromMap(rewardResult))
        }

        override fun onADClick() {
            // 有 token 时先上报点击，失败仅记日志。
            cachedAdToken?.let { sourceData ->
                try {
                    // Same pattern as exposure: the current token is read and any report failure
                    // is caught, so target.onADClick always follows.
                    YYBAdManager.getInstance()
                        .getAdActionTrigger()
                        .reportClickInternal(sourceData)
                } catch (t: Throwable) {
                    YYBAdLog.e(TAG, "onADClick: reportClickInternal failed", t)
                }
            }
            target.onADClick()
        }
        override fun onADComplete() { target.onADComplete() }
        override fun onADClose() { target.onADClose() }
        override fun onError(errorMap: Map<String, Any?>) {
            // Plugin errors arrive as a map and are rebuilt into an AdError, so the listener
            // receives one error type both for plugin failures and for this class's own
            // ERR_PLUGIN_NOT_READY errors.
            target.onError(AdError.fromMap(errorMap))
        }
        override fun onExtraReward(info: String) { target.onExtraReward(info) }
        override fun onRewardDataPassthrough(data: String) { target.onRewardDataPassthrough(data) }
    }
}
