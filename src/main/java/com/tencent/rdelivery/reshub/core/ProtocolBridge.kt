/*
 * Gives core code one place to reach what ResHubCenter holds: context, params, download, network,
 * file and storage delegates. It also answers the version and unzip questions. Each function reads
 * ResHubCenter at call time rather than caching it.
 */
package com.tencent.rdelivery.reshub.core

import android.app.Application

import com.tencent.raft.standard.file.IRFile
import com.tencent.raft.standard.net.IRDownload
import com.tencent.raft.standard.net.IRNetwork
import com.tencent.raft.standard.storage.IRStorage
import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.api.IAppInfo
import com.tencent.rdelivery.reshub.api.ResHubParams

internal fun getContext(): Application = ResHubCenter.context

/**
 * By default existing files are overwritten and an empty password is passed; the file delegate's
 * int result is returned unchanged.
 */
internal fun doUnzipWithDefault(path: String, destination: String, overwrite: Boolean = true, password: String = ""): Int
        = getFileDelegate().unzipFileAtPath(path, destination, overwrite, password)

internal fun getDownloadDelegate(): IRDownload = ResHubCenter.downloadDelegate

private fun getFileDelegate(): IRFile = ResHubCenter.fileDelegate

internal fun getNetworkDelegate(): IRNetwork = ResHubCenter.networkDelegate

internal fun getParams(): ResHubParams = ResHubCenter.params

internal fun getConfigStorageDelegate(): IRStorage = ResHubCenter.configStorageDelegate

internal fun getMinVersion(resId: String, appInfo: AppInfo): Int {
    // With no version delegate registered, the minimum version is 0.
    return ResHubCenter.versionDelegate?.getMinVersion(appInfo, resId) ?: 0
}

/**
 * 是否在下载后执行解压
 *
 * @param appInfo App信息
 * @param config Res对应的配置
 * @return 下载后是否需要解压
 */
internal fun shouldUnzip(appInfo: IAppInfo, config: ResConfig): Boolean {
    // A config flagged noNeedUnZip == 1 skips the delegate entirely; any other value lets the
    // registered unzip delegate decide.
    if (config.noNeedUnZip == 1) return false
    return ResHubCenter.unzipConfigDelegate.needUnzip(appInfo, config)
}

internal fun shouldUnzipRequest(req: ResLoadRequest): Boolean {
    val config = req.resConfig
    // A request without a config is never unzipped.
    if (config == null) return false
    return shouldUnzip(req.appInfo, config)
}
