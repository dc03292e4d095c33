/*
 * Downloads the config's file to originLocal unless the file already there passes its check, then
 * continues the chain or ends it with the download error.
 */
package com.tencent.rdelivery.reshub.processor

import com.tencent.rdelivery.reshub.core.ResLoadRequest
import com.tencent.rdelivery.reshub.download.ResProcessorDownloader
import com.tencent.rdelivery.reshub.util.ThreadUtil

/**
 * 下载资源文件；原始文件已存在且校验通过时跳过下载。
 */
class DownloadProcessor : AbsProcessor() {

    override fun getPriority(): Int = PRIORITY_550

    override fun proceed(req: ResLoadRequest, chain: ProcessorChain) {
        val config = req.resConfig
        if (config == null) {
            unexpectedEnd(chain, req, getPriority())
            return
        }
        if (config.checkOriginFileValid()) {
            chain.next(req)
            return
        }
        ResProcessorDownloader(this).doDownload(req, config.downloadUrl, config.originLocal, config.size, null) { info ->
            if (info.isResLoadSuccess) {
                // Later steps run on a new thread at the request's priority instead of on the
                // download callback thread. Preloads therefore continue at minimum priority.
                ThreadUtil.runInThread("ResLoad", req.priority) { chain.next(req) }
            } else {
                onComplete(false, getPriority(), req, chain, info)
            }
        }
    }
}
