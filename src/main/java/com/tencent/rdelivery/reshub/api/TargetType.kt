/*
 * Only one target is defined; its name becomes part of the ResHubCenter cache key.
 */
package com.tencent.rdelivery.reshub.api

/**
 * 下载包的目标
 */
enum class TargetType {
    AndroidApp,
}
