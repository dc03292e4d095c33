/*
 * Typed read-only view over the order map the plugin reports when an ad is fetched. Each property
 * looks up its own key on every access rather than caching. When the key is missing or holds a
 * value of a different type, the property falls back to false, 0 or null. Instances are created
 * through fromMap, since the constructor is internal.
 */
package com.tencent.mobileyybad.tg.splash

import com.tencent.mobileyybad.plugin.bridge.SplashOrderKeys

/**
 * 开屏广告订单数据，在 [YYBAdSplashADListener.onADFetchWithResult] 回调里下发。
 *
 * 字段均从原始 Map 中读取：布尔字段缺失时为 false，数值字段缺失时为 0，字符串字段缺失时为 null。
 */
class YYBAdSplashOrder internal constructor(private val raw: Map<String, Any?>) {

    /** 是否联合广告。 */
    val isJoinAd: Boolean get() = raw[SplashOrderKeys.IS_JOIN_AD] as? Boolean ?: false

    /** 是否 TopView 广告。 */
    val isTopView: Boolean get() = raw[SplashOrderKeys.IS_TOP_VIEW] as? Boolean ?: false

    /** 是否视频广告。 */
    val isVideoAd: Boolean get() = raw[SplashOrderKeys.IS_VIDEO_AD] as? Boolean ?: false

    /** 是否合约广告。 */
    val isContractAd: Boolean get() = raw[SplashOrderKeys.IS_CONTRACT_AD] as? Boolean ?: false

    /** 是否交互广告。 */
    val isInteractive: Boolean get() = raw[SplashOrderKeys.IS_INTERACTIVE] as? Boolean ?: false

    /** 是否透明视频广告。 */
    val isAlphaVideoAd: Boolean get() = raw[SplashOrderKeys.IS_ALPHA_VIDEO_AD] as? Boolean ?: false

    /** 广告 JSON 数据。 */
    val adJson: String? get() = raw[SplashOrderKeys.AD_JSON] as? String

    /**
     * Uses a safe cast like the other properties, so a non-String value such as a number reads as
     * null rather than throwing.
     */
    val cl: String? get() = raw[SplashOrderKeys.CL] as? String

    /** 曝光延迟。 */
    val exposureDelay: Int get() = raw[SplashOrderKeys.EXPOSURE_DELAY] as? Int ?: 0

    val title: String? get() = raw[SplashOrderKeys.TITLE] as? String

    val desc: String? get() = raw[SplashOrderKeys.DESC] as? String

    val buttonTxt: String? get() = raw[SplashOrderKeys.BUTTON_TXT] as? String

    val corporateName: String? get() = raw[SplashOrderKeys.CORPORATE_NAME] as? String

    /** 视频文件路径。 */
    val videoPath: String? get() = raw[SplashOrderKeys.VIDEO_PATH] as? String

    /** 联合广告的 posId。 */
    val joinPosId: String? get() = raw[SplashOrderKeys.JOIN_POS_ID] as? String

    /**
     * Shows only some properties; adJson, videoPath, desc, buttonTxt and joinPosId are left out.
     */
    override fun toString(): String =
        "YYBAdSplashOrder(isJoinAd=$isJoinAd, isTopView=$isTopView, isVideoAd=$isVideoAd, " +
                "cl=$cl, exposureDelay=$exposureDelay, title=$title, corporateName=$corporateName)"

    /**
     * fromMap passes null through and otherwise wraps the map as it is.
     */
    companion object {
        /** 把 Map 包装成 [YYBAdSplashOrder]；map 为 null 时返回 null。 */
        fun fromMap(map: Map<String, Any?>?): YYBAdSplashOrder? = map?.let { YYBAdSplashOrder(it) }
    }
}
