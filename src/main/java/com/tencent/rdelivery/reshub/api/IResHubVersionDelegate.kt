package com.tencent.rdelivery.reshub.api

/**
 * 需要更新的最小版本
 */
interface IResHubVersionDelegate {

    /**
     * 需要更新的最小version
     * 默认 0
     */
    fun getMinVersion(appInfo: IAppInfo, resId: String): Int = 0
}
