/*
 * Converts download results into ErrorInfo objects and ErrorInfo into the IResLoadError view the
 * API hands out. Success is shared: one ErrorInfo plus one IResLoadError that reads it. The
 * IResLoadError reads its fields on every call, so changing the object returned by getSuccessInfo
 * would change every success result.
 */
package com.tencent.rdelivery.reshub.report

import com.tencent.raft.standard.net.IRNetwork
import com.tencent.rdelivery.reshub.api.IResLoadError

internal fun getSuccessInfo(): ErrorInfo = successInfo

private val successInfo = ErrorInfo().apply {
    this.errorCode = 0
}

internal fun getSuccessLoadError(): IResLoadError = successLoadError

/**
 * This is declared after successInfo, so that object already exists when the wrapper is built.
 */
private val successLoadError: IResLoadError = successInfo.toLoadError()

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

/** 错误的说明：附加信息与异常信息；没有时为 null */
internal fun ErrorInfo.errorMessage(): String? =
    listOfNotNull(extraMessage, exception?.message).joinToString("; ").ifEmpty { null }

/**
 * 把下载结果转换为 ErrorInfo：成功时错误码为 0（[successCode] 记为子错误码），
 * 失败时为 [failCode]，网络层的错误码记为子错误码。
 */
internal fun IRNetwork.ResultInfo.toErrorInfo(successCode: Int, failCode: Int): ErrorInfo = ErrorInfo().also {
    // On success errorCode stays 0, so isResLoadSuccess is true, and successCode is stored only as
    // the sub code.
    if (errorType == IRNetwork.ResultInfo.ErrorType.SUCCESS) {
        it.subErrorCode = successCode
    } else {
        it.errorCode = failCode
        it.subErrorCode = errorCode
        it.extraMessage = "$errorType: $errorMessage"
    }
}
