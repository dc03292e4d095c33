/*
 * Mutable holder for one APK download task's state; every field defaults to an empty string or
 * zero except extInfo, which stays null until set.
 */
package com.tencent.mobileyybad.tg.download.data

import org.json.JSONObject

/**
 * 一个 APK 下载任务的信息，字段对应 [com.tencent.mobileyybad.plugin.bridge.ApkInfoKeys]。
 */
class MediaCustomDownloaderCallBackInfo {
    var taskId: String = ""
    var pkgName: String = ""
    var progress: Int = 0
    var totalSize: Long = 0
    var status: Int = 0
    var eCode: Int = 0
    var eMsg: String = ""
    var iconUrl: String = ""
    var appName: String = ""
    var extInfo: JSONObject? = null
}
