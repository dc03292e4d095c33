/*
 * Immutable error value passed back from the plugin bridge; fromMap rebuilds it from a map, and
 * toString prints all three fields for logs.
 */
package com.tencent.mobileyybad.comm.util

import com.tencent.mobileyybad.plugin.bridge.AdErrorKeys

/**
 * 广告错误信息
 */
class AdError(val errorCode: Int, val subErrorCode: Int, val errorMsg: String) {

    override fun toString(): String = "AdError(errorCode=$errorCode, subErrorCode=$subErrorCode, errorMsg=$errorMsg)"

    /**
     * A value of the wrong type, such as a Long code, is treated like a missing one and becomes 0.
     */
    companion object {
        /** 由 bridge 的错误 Map（键见 [AdErrorKeys]）还原；缺失的字段取 0 或空串 */
        @JvmStatic
        fun fromMap(map: Map<String, Any?>): AdError = AdError(
            map[AdErrorKeys.ERROR_CODE] as? Int ?: 0,
            map[AdErrorKeys.SUB_ERROR_CODE] as? Int ?: 0,
            map[AdErrorKeys.ERROR_MSG] as? String ?: "",
        )
    }
}
