// Stand-in for the ad plugin (an ad service: not rebuilt). This object holds what the stand-in's parts
// share: the calls the host made (in order), the values it set, the APK download tasks and the host's
// logger and APK status listener.
package com.tencent.mobileyybad.plugin.main

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

object StandInAdPlugin {

    /** Every call the host made, as "Part.method(args)", in order. */
    val calls = CopyOnWriteArrayList<String>()

    /** Values the host set, by setting name. */
    val settings = ConcurrentHashMap<String, Any>()

    /** APK download tasks, by task id. */
    val apkTasks = ConcurrentHashMap<Int, ApkTask>()
    private val nextTaskId = AtomicInteger(1)

    /** The host's APK status listener, in GlobalSettingBridge.registerAPKDownloadListener's form. */
    @Volatile
    var apkListener: ((String, String, Int, Long, Int, Int, String, String, String, String) -> Unit)? = null

    @Volatile
    var logI: ((String, String) -> Unit)? = null

    /** Keeps a value the host set through [part] and records the call. */
    fun set(part: String, name: String, value: Any) {
        settings[name] = value
        record("$part.$name($value)")
    }

    fun record(call: String) {
        calls.add(call)
        logI?.invoke("StandInAdPlugin", call)
    }

    /** Starts the download of the app an ad promotes: it is reported as downloading, then finished. */
    fun download(ad: JSONObject): ApkTask? {
        val pkgName = ad.optString("package_name").ifEmpty { return null }
        val task = ApkTask(nextTaskId.getAndIncrement(), pkgName, ad.optString("app_name"), ad.optString("icon_url"))
        apkTasks[task.taskId] = task
        report(task, STATUS_DOWNLOADING, 50)
        report(task, STATUS_DOWNLOAD_FINISHED, 100)
        return task
    }

    fun report(task: ApkTask, status: Int, progress: Int = task.progress) {
        task.status = status
        task.progress = progress
        apkListener?.invoke("0", "", task.taskId, task.totalSize, status, progress, task.pkgName, task.appName,
            task.iconUrl, JSONObject().put("source", "stand-in").toString())
    }

    class ApkTask(val taskId: Int, val pkgName: String, val appName: String, val iconUrl: String) {
        val totalSize: Long = 1024
        var status: Int = 0
        var progress: Int = 0
    }

    const val STATUS_INSTALLED = 1
    const val STATUS_DOWNLOADING = 4
    const val STATUS_DOWNLOAD_FINISHED = 8
    const val STATUS_DOWNLOAD_DELETE = 64
}
