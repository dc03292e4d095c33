/*
 * The chain step that either readies a fetched config for download or ends the chain, with a
 * failure code or with a matching local copy.
 */
package com.tencent.rdelivery.reshub.processor

import com.tencent.rdelivery.reshub.core.ResLoadRequest
import com.tencent.rdelivery.reshub.core.getMinVersion
import com.tencent.rdelivery.reshub.report.ErrorInfo
import com.tencent.rdelivery.reshub.report.getSuccessInfo

/**
 * 校验配置：没有配置（1003）、缺少下载地址或 MD5（1005）、低于最低版本（1006）时结束；
 * 本地已有同一版本的有效资源时直接使用本地资源；否则确定下载与解压路径。
 */
class ConfigAnalyzeProcessor : AbsProcessor() {

    override fun getPriority(): Int = PRIORITY_200

    override fun proceed(req: ResLoadRequest, chain: ProcessorChain) {
        val config = req.resConfig
        // Checks run in order. A config with no url and a too-low version reports 1005, not 1006.
        val error = when {
            config == null -> fail(ERROR_NO_CONFIG, "no config for ${req.resId}")
            config.downloadUrl.isEmpty() || config.md5.isEmpty() -> fail(ERROR_BAD_CONFIG, "no url or md5")
            config.version < getMinVersion(req.resId, req.appInfo) ->
                fail(ERROR_VERSION_TOO_LOW, "version ${config.version} is below the minimum")
            else -> null
        }
        // Testing config for null again lets config be smart-cast to non-null for the rest of the
        // method.
        if (config == null || error != null) {
            onComplete(false, getPriority(), req, chain, error ?: fail(ERROR_NO_CONFIG, null))
            return
        }
        // The id is overwritten with the requested id before the storage lookup and path building,
        // which rely on it.
        config.id = req.resId
        val suffix = req.getConfigStoreSuffix()
        val local = req.localResConfigManager.getResConfig(req.resId, suffix)
        // Reusing the local copy needs version, task id and md5 all equal, plus valid files unless
        // validation is off. For example, the same version with a changed md5 downloads again.
        if (local != null && local.version == config.version && local.taskId == config.taskId && local.md5 == config.md5 &&
            (!req.validateResFile || local.checkResFileValid(req.appInfo))
        ) {
            // Swapping in the local config notifies the batch context a second time through the
            // resConfig setter.
            req.resConfig = local
            req.resRefreshManager.notifyRefresh(local)
            onComplete(true, getPriority(), req, chain, getSuccessInfo())
            return
        }
        // Paths are assigned only when a download may be needed, because later steps read
        // originLocal and local.
        req.localResConfigManager.assignPaths(config, suffix)
        chain.next(req)
    }

    private fun fail(code: Int, message: String?) = ErrorInfo().apply {
        errorCode = code
        extraMessage = message
    }

    companion object {
        const val ERROR_NO_CONFIG = 1003
        const val ERROR_BAD_CONFIG = 1005
        const val ERROR_VERSION_TOO_LOW = 1006
    }
}
