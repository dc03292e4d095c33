/*
 * Builds the RDelivery client that fetches resource configs for one ResHub instance. Without
 * ResHubCenter params it logs a warning and returns null, so callers must cope with having no
 * client. Per-instance extra params replace the global params whole when given. The bundle id
 * comes from the context package name, and network, MMKV storage, handler tasks and logging are
 * injected, with SystemLog used when no log delegate is set.
 */
package com.tencent.rdelivery.reshub.fetch

import com.tencent.rdelivery.DependencyInjector
import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.RDeliverySetting
import com.tencent.rdelivery.dependencyimpl.HandlerTask
import com.tencent.rdelivery.dependencyimpl.MmkvStorage
import com.tencent.rdelivery.dependencyimpl.SystemLog
import com.tencent.rdelivery.listener.FullReqResultListener
import com.tencent.rdelivery.reshub.LogDebug
import com.tencent.rdelivery.reshub.api.ResHubInstanceExtraParams
import com.tencent.rdelivery.reshub.core.AppInfo
import com.tencent.rdelivery.reshub.core.ResHubCenter
import com.tencent.rdelivery.reshub.core.getContext
import com.tencent.rdelivery.reshub.core.getNetworkDelegate

/**
 * 为一个 IResHub 实例创建拉取资源配置的 RDelivery；ResHubCenter 未初始化时无法创建，返回 null。
 */
object RDeliveryCreator {

    fun create(appInfo: AppInfo, listener: FullReqResultListener?, extraParams: ResHubInstanceExtraParams?): RDelivery? {
        if (!ResHubCenter.isParamsInitialized()) {
            LogDebug.w("RDeliveryCreator", "ResHubCenter is not initialized, no RDelivery for ${appInfo.appId()}")
            return null
        }
        // Instance params are used as a whole and are not merged field by field with the global
        // ones.
        val params = extraParams?.resHubParams ?: ResHubCenter.params
        val context = getContext()
        val setting = RDeliverySetting.Builder()
            .setAppId(appInfo.appId())
            .setAppKey(appInfo.appKey)
            .setUserId(params.deviceId)
            .setBundleId(context.packageName)
            .setHostAppVersion(params.hostAppVersion)
            .setIsDebugPackage(params.isRdmTest)
            .setUpdateStrategy(params.configUpdateStrategy)
            .setUpdateInterval(params.configUpdateInterval)
            .setCustomProperties(params.extraVariants)
            .build()
        val injector = DependencyInjector(
            network = getNetworkDelegate(),
            storageFactory = MmkvStorage.MmkvStorageFactory(),
            task = HandlerTask(),
            log = LogDebug.delegate ?: SystemLog(),
        )
        return RDelivery.create(context, setting, injector, listener)
    }
}
