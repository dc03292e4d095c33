/*
 * Checks a stored config's files through checkResFileValid, using this instance's app info.
 */
package com.tencent.rdelivery.reshub.local

import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.core.AppInfo

/**
 * 本地资源文件校验
 */
class LocalResValidator(private val appInfo: AppInfo) {
    fun isValid(config: ResConfig): Boolean = config.checkResFileValid(appInfo)
}
