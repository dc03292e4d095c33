/*
 * Its ten values are exactly the parameter names of onStatusUpdate in
 * GlobalSettingBridge.registerAPKDownloadListener.
 */
package com.tencent.mobileyybad.plugin.bridge

object ApkInfoKeys {
    const val PROGRESS = "progress"
    const val EXT_INFO = "extInfo"
    const val PKG_NAME = "pkgName"
    const val APP_NAME = "appName"
    const val ICON_URL = "iconUrl"
    const val TASK_ID = "taskId"
    const val STATUS = "status"
    const val E_MSG = "eMsg"
    const val E_CODE = "eCode"
    const val TOTAL_SIZE = "totalSize"
}
