/*
 * Collects the settings for one ad click or action in mutable fields and setters, then flattens
 * them with toMap into a map keyed by ActionParamsKeys for the plugin bridge. Caller callbacks are
 * wrapped in bridge interface objects, so the plugin side only sees bridge types. Click result
 * maps coming back through the bridge are converted into YYBAdClickResult. The click and
 * effect-exposure callbacks are reached through WeakReference, so once the caller's object is
 * collected their events are dropped. toMap reads the fields when it is called, so all setters
 * must run before it, and reassigning a field afterwards does not change a map already built.
 */
package com.tencent.mobileyybad.tg.tangram.action

import android.view.View
import com.tencent.mobileyybad.comm.constants.LoadAdParams
import com.tencent.mobileyybad.comm.constants.toMap
import com.tencent.mobileyybad.plugin.bridge.ActionParamsKeys
import com.tencent.mobileyybad.plugin.bridge.ClickCallbackBridge
import com.tencent.mobileyybad.plugin.bridge.ClickResultKeys
import com.tencent.mobileyybad.plugin.bridge.EffectExposedCallbackBridge
import com.tencent.mobileyybad.plugin.bridge.ExposureCallbackBridge
import com.tencent.mobileyybad.plugin.bridge.LandingPageCallbackBridge
import com.tencent.mobileyybad.tg.cfg.VideoOption
import com.tencent.mobileyybad.tg.cfg.VideoResultReceiver
import com.tencent.mobileyybad.tg.cfg.toMap
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * 动作执行参数
 */
class YYBAdActionParams {

    companion object {
        /**
         * BUSINESS_SCENE_* values go into businessScene, CLICK_ACTION_TYPE_* into actionClickType
         * and DOWNLOAD_ACTION_* into downloadAction, and toMap passes each of them on as a plain
         * Int.
         */
        const val BUSINESS_SCENE_NATIVE_UNIFIED = 0
        const val BUSINESS_SCENE_SPLASH_ONESHOT_GALLERY = 1//一拍即合画廊
        const val BUSINESS_SCENE_SPLASH_ONESHOT_BANNER = 2//一拍即合Banner
        const val BUSINESS_SCENE_SPLASH_ONESHOT_BULLET = 3//一拍即合弹幕
        const val BUSINESS_SCENE_SPLASH_MULTI_HOT_AREA_CLICK = 4//多个HotArea可点

        /**
         * 正常点击
         */
        const val CLICK_ACTION_TYPE_NORMAL = 0

        /**
         * 只点击上报，不触发跳转
         */
        const val CLICK_ACTION_TYPE_ONLY_REPORT = 1

        /**
         * 点击上报，并触发包下载
         */
        const val CLICK_ACTION_TYPE_DOWNLOAD_WITH_REPORT = 2

        /**
         * 不触发点击上报，只触发APP包下载
         */
        const val CLICK_ACTION_TYPE_DOWNLOAD_WITHOUT_REPORT = 3

        /**
         * 只处理微信页面点击
         */
        const val CLICK_ACTION_TYPE_ONLY_WECHAT_PAGE_CLICK = 4

        /**
         * 默认的下载行为
         */
        const val DOWNLOAD_ACTION_DEFAULT = 0

        /**
         * 取消下载
         */
        const val DOWNLOAD_ACTION_CANCEL = 1
    }

    /**
     * 广告卡位渲染的位置
     */
    var renderPosition: Int = 0

    /**
     * 点击位置
     */
    var clickPos: Int = 0

    /**
     * 用于多个热区可点时，标识被点击的热区
     */
    var clickViewTag: Int = 0

    /**
     * 点击动作类型，取值见 CLICK_ACTION_TYPE_*
     */
    var actionClickType: Int = 0

    /**
     * 视频广告才需要设置
     */
    private var videoOption: VideoOption? = null

    /**
     * Only a non-null option can be set, so once set it cannot be cleared; toMap sends it
     * converted by VideoOption.toMap.
     */
    fun setVideoOption(value: VideoOption) {
        videoOption = value
    }

    fun getVideoOption(): VideoOption? = videoOption

    /**
     * 视频广告才需要设置
     */
    private var resultReceiver: WeakReference<VideoResultReceiver>? = null

    /**
     * The WeakReference is stored and forwarded as given, so the receiver itself is only held
     * weakly.
     */
    fun setResultReceiver(value: WeakReference<VideoResultReceiver>) {
        resultReceiver = value
    }

    fun getResultReceiver(): WeakReference<VideoResultReceiver>? = resultReceiver

    /**
     * 是否触发曝光
     */
    var isEnableExposure: Boolean = false

    /**
     * 广告曝光回调
     */
    private var exposureCallback: ((viewRef: WeakReference<View>) -> Unit)? = null

    /**
     * Unlike the click and effect-exposure callbacks, this lambda is held strongly, and toMap
     * wraps it in an ExposureCallbackBridge.
     */
    fun setExposureCallback(callback: (viewRef: WeakReference<View>) -> Unit) {
        exposureCallback = callback
    }

    /**
     * 信息流动态广告的当前轮播索引
     */
    var carouselIndex: Int = Int.MIN_VALUE

    /**
     * 市场是否自动下载
     */
    var isMarketAutoDownload: Boolean = false

    /**
     * 激励参数
     */
    private var rewardParams: JSONObject? = null

    fun setRewardParams(params: JSONObject) {
        rewardParams = params
    }

    fun getRewardParams(): JSONObject? = rewardParams

    /**
     * 是否传递礼包信息
     */
    var shouldPassGiftInfo: Boolean = false

    /**
     * Held strongly; toMap forwards each info object unchanged to onCall.
     */
    interface LandingPageCustomCallback {
        fun onCall(info: JSONObject)
    }

    private var landingPageCallback: LandingPageCustomCallback? = null

    fun setLandingPageCallback(callback: LandingPageCustomCallback) {
        landingPageCallback = callback
    }

    /**
     * 点击回调
     */
    private var clickCallback: WeakReference<ClickCallback>? = null

    /**
     * If the referenced callback has been collected, the click results that toMap's bridge
     * receives are dropped without notice.
     */
    fun setClickCallback(callback: WeakReference<ClickCallback>) {
        clickCallback = callback
    }

    /**
     * 是否从微信确认弹窗跳出
     */
    var jumpOutFromWxConfirm: Boolean = false

    /**
     * 有效曝光回调
     */
    private var effectExposedCallbackRef: WeakReference<EffectExposedCallback>? = null

    fun setEffectExposedCallbackRef(callback: WeakReference<EffectExposedCallback>) {
        effectExposedCallbackRef = callback
    }

    /**
     * The bridge created in toMap forwards onSuccess and onFail here, with the fail code passed
     * through unchanged.
     */
    interface EffectExposedCallback {
        /**
         * 有效曝光成功
         */
        fun onSuccess()

        /**
         * 有效曝光失败
         */
        fun onFail(code: Int)
    }

    /**
     * 业务场景，取值见 BUSINESS_SCENE_*
     */
    var businessScene: Int = 0

    /**
     * 动态点击信息
     */
    private var dynamicClickInfo: JSONObject? = null

    fun setDynamicClickInfo(info: JSONObject) {
        dynamicClickInfo = info
    }

    fun getDynamicClickInfo(): JSONObject? = dynamicClickInfo

    /**
     * 反作弊需要回传的信息
     */
    private var asInfo: TADAntiSpamModel? = null

    /**
     * There is no getter; toMap is the only reader, and it sends the model converted by
     * TADAntiSpamModel.toMap.
     */
    fun setASInfo(info: TADAntiSpamModel) {
        asInfo = info
    }

    /**
     * 是否直接跳转微信服务页
     */
    private var isDirectlyJumpToWXServicePage: Boolean = false

    fun setIsDirectlyJumpToWXServicePage(value: Boolean) {
        isDirectlyJumpToWXServicePage = value
    }

    fun getIsDirectlyJumpToWXServicePage(): Boolean = isDirectlyJumpToWXServicePage

    /**
     * 是否允许直接跳转应用宝市场
     */
    var isCustomAllowJumpMarketDirectly: Boolean = false

    /**
     * 触发点击时传入的广告LoadAdParams
     */
    private var loadAdParams: LoadAdParams? = null

    fun setLoadAdParams(params: LoadAdParams) {
        loadAdParams = params
    }

    fun getLoadAdParams(): LoadAdParams? = loadAdParams

    /**
     * 微信画布激励页浏览时长
     */
    private var wxCanvasRewardBrowserTime = 0

    fun setWXCanvasRewardBrowserTime(value: Int) {
        wxCanvasRewardBrowserTime = value
    }

    fun getWXCanvasRewardBrowserTime(): Int = wxCanvasRewardBrowserTime

    /**
     * 模拟模板数据
     */
    private var mockTemplateData: String? = null

    fun setMockTemplateData(data: String) {
        mockTemplateData = data
    }

    fun getMockTemplateData(): String? = mockTemplateData

    /**
     * Builds a new HashMap on each call. Primitive fields are written every time, while nullable
     * fields are written only when set, because the map type cannot hold null values; a missing
     * key therefore means unset. For example, a fresh instance yields CLICK_POS 0, ENABLE_EXPOSURE
     * false, CAROUSEL_INDEX Int.MIN_VALUE and DOWNLOAD_ACTION 0, with no VIDEO_OPTION key.
     */
    internal fun toMap(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map[ActionParamsKeys.CLICK_POS] = clickPos
        if (videoOption != null) {
            map[ActionParamsKeys.VIDEO_OPTION] = videoOption!!.toMap()
        }
        if (resultReceiver != null) {
            map[ActionParamsKeys.RESULT_RECEIVER] = resultReceiver!!
        }
        map[ActionParamsKeys.ENABLE_EXPOSURE] = isEnableExposure
        // Copying the property into a local val allows the smart cast and fixes the lambda inside
        // the wrapper, so a later setExposureCallback does not affect this map.
        val exposureCallback = this.exposureCallback
        if (exposureCallback != null) {
            map[ActionParamsKeys.EXPOSURE_CALLBACK] = object : ExposureCallbackBridge {
                override fun onExposure(viewRef: WeakReference<View>) {
                    exposureCallback.invoke(viewRef)
                }
            }
        }
        val effectExposedCallbackRef = this.effectExposedCallbackRef
        if (effectExposedCallbackRef != null) {
            // The bridge object is itself put in a new WeakReference, and each method calls get()
            // so that a collected caller callback becomes a no-op.
            map[ActionParamsKeys.EFFECT_EXPOSED_CALLBACK_REF] = WeakReference(object : EffectExposedCallbackBridge {
                override fun onSuccess() {
                    effectExposedCallbackRef.get()?.onSuccess()
                }

                override fun onFail(code: Int) {
                    effectExposedCallbackRef.get()?.onFail(code)
                }
            })
        }
        map[ActionParamsKeys.CLICK_VIEW_TAG] = clickViewTag
        map[ActionParamsKeys.RENDER_POSITION] = renderPosition
        // When carouselIndex was never set, its Int.MIN_VALUE default is sent as is.
        map[ActionParamsKeys.CAROUSEL_INDEX] = carouselIndex
        map[ActionParamsKeys.MARKET_AUTO_DOWNLOAD] = isMarketAutoDownload
        map[ActionParamsKeys.ACTION_CLICK_TYPE] = actionClickType
        val clickCallback = this.clickCallback
        if (clickCallback != null) {
            // Results coming from the plugin arrive as raw maps and are turned into
            // YYBAdClickResult by toClickResult before they reach the caller.
            map[ActionParamsKeys.CLICK_CALLBACK] = WeakReference(object : ClickCallbackBridge {
                override fun onSuccess(resultMap: Map<String, Any?>) {
                    clickCallback.get()?.onSuccess(resultMap.toClickResult())
                }

                override fun onFail(resultMap: Map<String, Any?>) {
                    clickCallback.get()?.onFail(resultMap.toClickResult())
                }
            })
        }
        val landingPageCallback = this.landingPageCallback
        if (landingPageCallback != null) {
            map[ActionParamsKeys.LANDING_PAGE_CALLBACK] = object : LandingPageCallbackBridge {
                override fun onCall(info: JSONObject) {
                    landingPageCallback.onCall(info)
                }
            }
        }
        // downloadAction is declared at the end of the class and defaults to
        // DOWNLOAD_ACTION_DEFAULT.
        map[ActionParamsKeys.DOWNLOAD_ACTION] = downloadAction
        if (rewardParams != null) {
            map[ActionParamsKeys.REWARD_PARAMS] = rewardParams!!
        }
        map[ActionParamsKeys.SHOULD_PASS_GIFT_INFO] = shouldPassGiftInfo
        map[ActionParamsKeys.JUMP_OUT_FROM_WX_CONFIRM] = jumpOutFromWxConfirm
        map[ActionParamsKeys.BUSINESS_SCENE] = businessScene
        if (dynamicClickInfo != null) {
            map[ActionParamsKeys.DYNAMIC_CLICK_INFO] = dynamicClickInfo!!
        }
        if (asInfo != null) {
            map[ActionParamsKeys.AS_INFO] = asInfo!!.toMap()
        }
        map[ActionParamsKeys.IS_DIRECTLY_JUMP_TO_WX_SERVICE_PAGE] = isDirectlyJumpToWXServicePage
        map[ActionParamsKeys.CUSTOM_ALLOW_JUMP_MARKET_DIRECTLY] = isCustomAllowJumpMarketDirectly
        if (loadAdParams != null) {
            map[ActionParamsKeys.LOAD_AD_PARAMS] = loadAdParams!!.toMap()
        }
        map[ActionParamsKeys.WX_CANVAS_REWARD_BROWSER_TIME] = wxCanvasRewardBrowserTime
        if (mockTemplateData != null) {
            map[ActionParamsKeys.MOCK_TEMPLATE_DATA] = mockTemplateData!!
        }

        return map
    }

    /**
     * A missing or wrongly typed entry falls back to a default: code becomes CODE_FAIL, the node
     * value 0 and the message empty. For example, a CODE entry holding the String "1" fails the
     * as? Int cast, so the result code is 2.
     */
    private fun Map<String, Any?>.toClickResult() : YYBAdClickResult {
        return YYBAdClickResult(this[ClickResultKeys.CODE] as? Int ?: YYBAdClickResult.CODE_FAIL,
            this[ClickResultKeys.FINISH_ACTION_NODE_VALUE] as? Int ?: 0,
            this[ClickResultKeys.MESSAGE] as? String ?: "")
    }

    /**
     * Whether onSuccess or onFail runs depends on which bridge method the plugin calls, not on the
     * code value inside the result.
     */
    interface ClickCallback {
        fun onSuccess(result: YYBAdClickResult)
        fun onFail(result: YYBAdClickResult)
    }

    /**
     * 下载行为，取值见 DOWNLOAD_ACTION_*
     */
    var downloadAction: Int = DOWNLOAD_ACTION_DEFAULT

}
