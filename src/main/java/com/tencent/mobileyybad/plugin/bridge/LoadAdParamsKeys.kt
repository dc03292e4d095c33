/*
 * String keys for load parameters, inlined as const values into callers. Some names differ only by
 * a suffix or one letter: FLOW_SOURCE_ID and FLOW_SOURCE_ID_STR, USER_TYPE and USER_TYPE_LIST, UID
 * and UIN. Use the exact constant rather than retyping a string.
 */
package com.tencent.mobileyybad.plugin.bridge

object LoadAdParamsKeys {
    const val USER_TYPE = "userType"
    const val HOT_LAUNCH_NOT_SHOW_FIRST_PLAY_AD = "hotLaunchNotShowFirstPlayAd"
    const val ENABLE_FIRST_PLAY_ORDER_CHECK = "enableFirstPlayOrderCheck"
    const val USER_STATUS_INFO = "userStatusInfo"
    const val LOGIN_APP_ID = "loginAppId"
    const val ROOT_PASS_THROUGH = "rootPassThrough"
    const val LOGIN_OPENID = "loginOpenid"
    const val APK_NAMES = "apkNames"
    const val UID = "uid"
    const val APP_LAUNCH_TYPE = "appLaunchType"
    const val EXPERIMENT_ID = "experimentId"
    const val FLOW_SOURCE_ID = "flowSourceId"
    const val IAA_INFO = "iaaInfo"
    const val PASS_THROUGH_INFO = "passThroughInfo"
    const val MEDIA_SOURCE = "mediaSource"
    const val LOGIN_TYPE = "loginType"
    const val HOT_START = "hotStart"
    const val BLOCK_EFFECT_VALUE = "blockEffectValue"
    const val AD_COUNT = "adCount"
    /**
     * A separate entry from FLOW_SOURCE_ID; setting one leaves the other absent.
     */
    const val FLOW_SOURCE_ID_STR = "flowSourceIdStr"
    const val S2S_EXT_INFO = "s2sExtInfo"
    const val EXPERIMENT_TYPE = "experimentType"
    /**
     * A separate entry from USER_TYPE.
     */
    const val USER_TYPE_LIST = "userTypeList"
    const val PUSH_AD_POINT_INFO = "pushAdPointInfo"
    const val REWARD_REQUEST_INFO = "rewardRequestInfo"
    /**
     * Differs from UID by one letter and is its own key.
     */
    const val UIN = "uin"
    const val STR_SOURCE_FROM = "strSourceFrom"
    const val POS_CONTEXT = "posContext"
    const val FILTER_ONE_SHOT_IN_FIRST_PLAY = "filterOneShotInFirstPlay"
    const val REQ_SOURCE = "reqSource"
    const val SUPPORT_CAROUSEL_AD = "supportCarouselAd"
}
