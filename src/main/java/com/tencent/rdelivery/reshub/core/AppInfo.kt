/*
 * Immutable description of one ResHub instance; appKey and localPresetPath are read directly,
 * while id, env and target are exposed through the IAppInfo methods.
 */
package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.reshub.api.IAppInfo
import com.tencent.rdelivery.reshub.api.TargetType

/**
 * 一个 IResHub 实例对应的项目信息
 *
 * @param localPresetPath 该实例的预置资源根目录，为空时使用全局参数
 */
class AppInfo(
    private val appId: String,
    val appKey: String,
    private val target: TargetType,
    private val env: String,
    val localPresetPath: String? = null,
) : IAppInfo {
    override fun appId(): String = appId
    override fun env(): String = env
    override fun target(): TargetType = target
}
