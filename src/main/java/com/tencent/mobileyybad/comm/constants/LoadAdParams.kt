/*
 * Collects optional ad-load parameters as nullable properties and flattens them into a
 * String-keyed map for the plugin. Every property starts null. toMap pairs each property with its
 * LoadAdParamsKeys constant, drops the pairs whose value is null and builds the map, so only the
 * fields a caller set reach the plugin. A field set to false or 0 is still sent, because only null
 * is filtered. A new property must also get a matching pair in toMap, or it is never passed on.
 */
package com.tencent.mobileyybad.comm.constants

import com.tencent.mobileyybad.plugin.bridge.LoadAdParamsKeys

/**
 * 拉取广告时的附加参数；未设置（null）的字段不传给插件。
 */
class LoadAdParams {
    /**
     * Nullable so that "not set" can be told apart from 0; null keeps the key out of the map.
     */
    var userType: Int? = null
    var hotLaunchNotShowFirstPlayAd: Boolean? = null
    var enableFirstPlayOrderCheck: Boolean? = null
    var userStatusInfo: String? = null
    var loginAppId: String? = null
    var rootPassThrough: String? = null
    var loginOpenid: String? = null
    /**
     * The list goes into the map as the same object, as one value under one key, not spread into
     * entries.
     */
    var apkNames: List<String>? = null
    var uid: String? = null
    var appLaunchType: Int? = null
    var experimentId: String? = null
    var flowSourceId: Int? = null
    var iaaInfo: String? = null
    /**
     * Sent as one nested map value under a single key, not merged into the outer map.
     */
    var passThroughInfo: Map<String, String>? = null
    var mediaSource: String? = null
    var loginType: Int? = null
    var hotStart: Boolean? = null
    var blockEffectValue: Int? = null
    var adCount: Int? = null
    /**
     * flowSourceId and flowSourceIdStr are independent; when both are set, each goes under its own
     * key.
     */
    var flowSourceIdStr: String? = null
    var s2sExtInfo: String? = null
    var experimentType: Int? = null
    /**
     * Like apkNames, passed as a single list value.
     */
    var userTypeList: List<Int>? = null
    var pushAdPointInfo: String? = null
    var rewardRequestInfo: String? = null
    var uin: String? = null
    var strSourceFrom: String? = null
    var posContext: String? = null
    var filterOneShotInFirstPlay: Boolean? = null
    var reqSource: Int? = null
    var supportCarouselAd: Boolean? = null
}

/** 以 [LoadAdParamsKeys] 为键摊平成 Map，未设置的字段不放入 */
fun LoadAdParams.toMap(): Map<String, Any> = listOf(
    LoadAdParamsKeys.USER_TYPE to userType,
    LoadAdParamsKeys.HOT_LAUNCH_NOT_SHOW_FIRST_PLAY_AD to hotLaunchNotShowFirstPlayAd,
    LoadAdParamsKeys.ENABLE_FIRST_PLAY_ORDER_CHECK to enableFirstPlayOrderCheck,
    LoadAdParamsKeys.USER_STATUS_INFO to userStatusInfo,
    LoadAdParamsKeys.LOGIN_APP_ID to loginAppId,
    LoadAdParamsKeys.ROOT_PASS_THROUGH to rootPassThrough,
    LoadAdParamsKeys.LOGIN_OPENID to loginOpenid,
    LoadAdParamsKeys.APK_NAMES to apkNames,
    LoadAdParamsKeys.UID to uid,
    LoadAdParamsKeys.APP_LAUNCH_TYPE to appLaunchType,
    LoadAdParamsKeys.EXPERIMENT_ID to experimentId,
    LoadAdParamsKeys.FLOW_SOURCE_ID to flowSourceId,
    LoadAdParamsKeys.IAA_INFO to iaaInfo,
    LoadAdParamsKeys.PASS_THROUGH_INFO to passThroughInfo,
    LoadAdParamsKeys.MEDIA_SOURCE to mediaSource,
    LoadAdParamsKeys.LOGIN_TYPE to loginType,
    LoadAdParamsKeys.HOT_START to hotStart,
    LoadAdParamsKeys.BLOCK_EFFECT_VALUE to blockEffectValue,
    LoadAdParamsKeys.AD_COUNT to adCount,
    LoadAdParamsKeys.FLOW_SOURCE_ID_STR to flowSourceIdStr,
    LoadAdParamsKeys.S2S_EXT_INFO to s2sExtInfo,
    LoadAdParamsKeys.EXPERIMENT_TYPE to experimentType,
    LoadAdParamsKeys.USER_TYPE_LIST to userTypeList,
    LoadAdParamsKeys.PUSH_AD_POINT_INFO to pushAdPointInfo,
    LoadAdParamsKeys.REWARD_REQUEST_INFO to rewardRequestInfo,
    LoadAdParamsKeys.UIN to uin,
    LoadAdParamsKeys.STR_SOURCE_FROM to strSourceFrom,
    LoadAdParamsKeys.POS_CONTEXT to posContext,
    LoadAdParamsKeys.FILTER_ONE_SHOT_IN_FIRST_PLAY to filterOneShotInFirstPlay,
    LoadAdParamsKeys.REQ_SOURCE to reqSource,
    LoadAdParamsKeys.SUPPORT_CAROUSEL_AD to supportCarouselAd,
).mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
