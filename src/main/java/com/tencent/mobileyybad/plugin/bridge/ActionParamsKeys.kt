/*
 * Holds string constants used as keys in a string-keyed map. Because each is a const val, its
 * value is inlined into every caller at compile time, so changing a value only takes effect in
 * code that is recompiled. Keys are case-sensitive and must be matched exactly as written.
 */
package com.tencent.mobileyybad.plugin.bridge

object ActionParamsKeys {
    const val MOCK_TEMPLATE_DATA = "mockTemplateData"
    const val WX_CANVAS_REWARD_BROWSER_TIME = "wxCanvasRewardBrowserTime"
    const val ACTION_CLICK_TYPE = "actionClickType"
    const val LANDING_PAGE_CALLBACK = "landingPageCallback"
    const val RENDER_POSITION = "renderPosition"
    const val AS_INFO = "asInfo"
    const val CAROUSEL_INDEX = "carouselIndex"
    const val EXPOSURE_CALLBACK = "exposureCallback"
    const val DYNAMIC_CLICK_INFO = "dynamicClickInfo"
    const val RESULT_RECEIVER = "resultReceiver"
    const val ENABLE_EXPOSURE = "enableExposure"
    /**
     * Same string as DeviceParamsKeys.LOAD_AD_PARAMS, so both constants name one key; editing only
     * one of them makes them differ.
     */
    const val LOAD_AD_PARAMS = "loadAdParams"
    const val BUSINESS_SCENE = "businessScene"
    const val CLICK_CALLBACK = "clickCallback"
    const val CLICK_POS = "clickPos"
    const val MARKET_AUTO_DOWNLOAD = "marketAutoDownload"
    const val JUMP_OUT_FROM_WX_CONFIRM = "jumpOutFromWxConfirm"
    const val REWARD_PARAMS = "rewardParams"
    const val EFFECT_EXPOSED_CALLBACK_REF = "effectExposedCallbackRef"
    /**
     * This value keeps WX in capitals, while the values of WX_CANVAS_REWARD_BROWSER_TIME and
     * JUMP_OUT_FROM_WX_CONFIRM spell it wx and Wx, so match its case exactly.
     */
    const val IS_DIRECTLY_JUMP_TO_WX_SERVICE_PAGE = "isDirectlyJumpToWXServicePage"
    const val CUSTOM_ALLOW_JUMP_MARKET_DIRECTLY = "customAllowJumpMarketDirectly"
    const val SHOULD_PASS_GIFT_INFO = "shouldPassGiftInfo"
    const val DOWNLOAD_ACTION = "downloadAction"
    const val CLICK_VIEW_TAG = "clickViewTag"
    const val VIDEO_OPTION = "videoOption"
}
