package com.tencent.rdelivery.reshub.api

import com.tencent.rdelivery.reshub.ResConfig

/**
 * 资源下载之后是否需要解压
 */
interface IResHubUnzipConfigDelegate {

    /**
     * 是否需要解压
     * 默认 true
     */
    fun needUnzip(appInfo: IAppInfo, config: ResConfig): Boolean = true
}
