/*
 * String keys; LOAD_AD_PARAMS has the same value as ActionParamsKeys.LOAD_AD_PARAMS.
 */
package com.tencent.mobileyybad.plugin.bridge

object DeviceParamsKeys {
    const val SCENE = "scene"
    const val POS_TYPE = "posType"
    const val LOAD_AD_PARAMS = "loadAdParams"
    const val IS_SYNC = "isSync"
}
