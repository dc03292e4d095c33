/*
 * Error contract with a numeric code plus an optional cause, message and sub-code.
 */
package com.tencent.rdelivery.reshub.api

/**
 * 资源加载错误信息；code 为 0 表示成功
 */
interface IResLoadError {
    fun code(): Int
    fun exception(): Throwable?
    fun message(): String?
    fun subErrorCode(): Int?
}
