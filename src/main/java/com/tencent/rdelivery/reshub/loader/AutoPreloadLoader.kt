/*
 * Registers an RDelivery data-change listener that preloads the newest version of resources
 * already present locally. Each change is parsed and its version compared with the local latest.
 * ResHub.preloadLatest is called unless the versions match or the interceptor reports the server
 * busy. The preload result is only logged.
 */
package com.tencent.rdelivery.reshub.loader

import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.listener.DataChangeListener
import com.tencent.rdelivery.reshub.LogDebug
import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.api.IResCallback
import com.tencent.rdelivery.reshub.api.IResLoadError
import com.tencent.rdelivery.reshub.core.AppInfo
import com.tencent.rdelivery.reshub.core.ResHub
import com.tencent.rdelivery.reshub.fetch.toResConfig

/**
 * 自动预加载：RDelivery 拉到某个本地已有资源的新版本配置时，预加载该新版本（远端繁忙时跳过）。
 */
internal class AutoPreloadLoader(
    private val rDelivery: RDelivery,
    private val resHub: ResHub,
    private val appInfo: AppInfo,
) {

    fun start() {
        rDelivery.addDataChangeListener(object : DataChangeListener {
            override fun onDataChange(key: String, oldData: RDeliveryData?, newData: RDeliveryData?) {
                // Removed keys (null data) and values that do not parse are ignored.
                val remote = newData?.let { toResConfig(it) } ?: return
                // Resources with no local copy are skipped, so ids never loaded before are not
                // fetched here.
                val local = resHub.getLatest(key, false) ?: return
                // Any version difference triggers a preload, whichever side is higher.
                if (remote.version == local.version || resHub.getRemoteLoadInterceptManager().isServerBusy()) return
                LogDebug.i(TAG, "${appInfo.appId()}: $key ${local.version} -> ${remote.version}, preload")
                resHub.preloadLatest(key, object : IResCallback {
                    override fun onComplete(isSuccess: Boolean, result: IRes?, error: IResLoadError) {
                        LogDebug.i(TAG, "preload $key: success=$isSuccess, code=${error.code()}")
                    }
                })
            }
        })
    }

    private companion object {
        const val TAG = "AutoPreloadLoader"
    }
}
