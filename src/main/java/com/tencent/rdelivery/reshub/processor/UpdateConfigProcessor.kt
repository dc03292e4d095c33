/*
 * Final success step. It clears fromPreset, stores the config under the request's store suffix,
 * fires the refresh notification and completes the chain with success info. A null config instead
 * ends the chain as unexpected.
 */
package com.tencent.rdelivery.reshub.processor

import com.tencent.rdelivery.reshub.core.ResLoadRequest
import com.tencent.rdelivery.reshub.report.getSuccessInfo

/**
 * 保存新资源的配置（替换旧版本），通知刷新并成功结束处理链。
 */
class UpdateConfigProcessor : AbsProcessor() {

    override fun getPriority(): Int = PRIORITY_1000

    override fun proceed(req: ResLoadRequest, chain: ProcessorChain) {
        val config = req.resConfig
        if (config == null) {
            unexpectedEnd(chain, req, getPriority())
            return
        }
        config.fromPreset = false
        req.localResConfigManager.saveResConfig(config, req.getConfigStoreSuffix())
        req.resRefreshManager.notifyRefresh(config)
        onComplete(true, getPriority(), req, chain, getSuccessInfo())
    }
}
