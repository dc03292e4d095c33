/*
 * Map keys for an ad error; ERROR_CODE equals RewardResultKeys.ERROR_CODE.
 */
package com.tencent.mobileyybad.plugin.bridge

object AdErrorKeys {
    const val SUB_ERROR_CODE = "subErrorCode"
    const val ERROR_MSG = "errorMsg"
    const val ERROR_CODE = "errorCode"
}
