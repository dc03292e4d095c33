package com.tencent.mobileyybad.tg.tangram.action

import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.mobileyybad.comm.pi.APKDownloadListener
import com.tencent.mobileyybad.comm.pi.APKDownloadStatusInfo

/**
 * 库内自动上报：监听 APK 下载状态，在下载完成 / 安装完成时按包名取出 Token 自动上报。
 *
 * 未匹配到 token 时只打日志，不丢弃也不补发。
 */
class InternalAutoReportCallback(
    private val triggerProvider: () -> YYBAdActionTrigger?
) : APKDownloadListener {

    companion object {
        private const val TAG = "InternalAutoReport"
    }

    override fun onAPKStatusUpdate(info: APKDownloadStatusInfo) {
        YYBAdLog.i(TAG, "onAPKStatusUpdate: status=${info.status}, pkg=${info.pkgName}, progress=${info.progress}")
        // Download finished and installed are the statuses this listener acts on; every other
        // status only gets the log line above.
        when (info.status) {
            // 下载完成
            APKDownloadStatusInfo.Status.STATUS_DOWNLOAD_FINISHED -> handleDownloadFinished(info)
            // 安装完成
            APKDownloadStatusInfo.Status.STATUS_INSTALLED -> handleInstalled(info)
            else -> {
                // 其他状态忽略
            }
        }
    }

    private fun handleDownloadFinished(info: APKDownloadStatusInfo) {
        val pkg = info.pkgName
        if (pkg.isBlank()) {
            YYBAdLog.i(TAG, "handleDownloadFinished: blank pkg, skip auto report")
            return
        }
        // Peek, not consume: the token must survive download finished so the later install event
        // can still report with it.
        val token = AdTokenRegistry.peek(pkg)
        if (token.isNullOrEmpty()) {
            YYBAdLog.i(TAG, "handleDownloadFinished: no token cached for pkg=$pkg, skip auto report")
            return
        }

        // The trigger is fetched per event, so it can be absent early on; the token stays cached
        // then.
        val trigger = triggerProvider.invoke()
        if (trigger == null) {
            YYBAdLog.w(TAG, "handleDownloadFinished: trigger not ready, skip auto report, pkg=$pkg")
            return
        }
        YYBAdLog.i(TAG, "handleDownloadFinished: auto reportDownload, pkg=$pkg")
        // The Throwable is caught so a failing report never escapes into the listener that
        // delivers download status.
        try {
            trigger.reportDownload(token)
        } catch (t: Throwable) {
            YYBAdLog.e(TAG, "handleDownloadFinished: reportDownload error", t)
        }
    }

    private fun handleInstalled(info: APKDownloadStatusInfo) {
        val pkg = info.pkgName
        if (pkg.isBlank()) {
            YYBAdLog.i(TAG, "handleInstalled: blank pkg, skip auto report")
            return
        }
        // Peek first: the token is consumed only once a trigger is there to report it.
        val token = AdTokenRegistry.peek(pkg)
        if (token.isNullOrEmpty()) {
            YYBAdLog.i(TAG, "handleInstalled: no token cached for pkg=$pkg, skip auto report")
            return
        }

        val trigger = triggerProvider.invoke()
        if (trigger == null) {
            YYBAdLog.w(TAG, "handleInstalled: trigger not ready, skip auto report, pkg=$pkg")
            return
        }
        // consume：一次性消费，防止同一包名多次触发 install 事件重复上报
        AdTokenRegistry.consume(pkg) ?: return
        YYBAdLog.i(TAG, "handleInstalled: auto reportInstall, pkg=$pkg")
        // The token is already removed, so a throw here does not restore it and the install is not
        // retried.
        try {
            trigger.reportInstall(token)
        } catch (t: Throwable) {
            YYBAdLog.e(TAG, "handleInstalled: reportInstall error", t)
        }
    }
}
