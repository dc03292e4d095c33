/*
 * Holds one load result, where an error code of zero means success.
 */
package com.tencent.rdelivery.reshub.report

class ErrorInfo {
    var errorCode: Int = 0
    var exception: Throwable? = null
    var subErrorCode: Int? = null
    var extraMessage: String? = null

    val isResLoadSuccess: Boolean
        get() = errorCode == 0
}
