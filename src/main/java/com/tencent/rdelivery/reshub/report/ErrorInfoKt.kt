package com.tencent.rdelivery.reshub.report

import com.tencent.rdelivery.reshub.api.IResLoadError

internal fun getSuccessInfo(): ErrorInfo = successInfo

/**
 * Every getSuccessInfo() call returns this one instance, so any change to its fields is seen by
 * all later callers.
 */
private val successInfo = ErrorInfo().apply {
    this.errorCode = 0
}

internal fun getSuccessLoadError(): IResLoadError = successLoadError

/**
 * This must stay below successInfo, because top-level properties initialize in file order and
 * successInfo has to exist before it is wrapped here.
 */
private val successLoadError: IResLoadError = successInfo.toLoadError()

/**
 * The returned object reads the fields on each call instead of copying them, so later changes to
 * this ErrorInfo show up in the IResLoadError.
 */
internal fun ErrorInfo.toLoadError(): IResLoadError = object : IResLoadError {
    override fun code(): Int {
        return this@toLoadError.errorCode
    }

    override fun exception(): Throwable? {
        return this@toLoadError.exception
    }

    override fun message(): String? {
        return this@toLoadError.errorMessage()
    }

    override fun subErrorCode(): Int? {
        return this@toLoadError.subErrorCode
    }
}
