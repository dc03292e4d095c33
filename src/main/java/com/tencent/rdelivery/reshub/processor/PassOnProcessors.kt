/*
 * Gives steps that do nothing here a fixed slot in the processor ordering. Each subclass only
 * supplies its priority, and proceed hands the request to chain.next unchanged.
 */
package com.tencent.rdelivery.reshub.processor

import com.tencent.rdelivery.reshub.core.ResLoadRequest

/**
 * 配置没有要求的步骤（差分包、压缩原始文件、重复文件拷贝、加密）：直接交给下一步。
 */
abstract class PassOnProcessor(private val priority: Int) : AbsProcessor() {
    override fun getPriority(): Int = priority
    override fun proceed(req: ResLoadRequest, chain: ProcessorChain) {
        chain.next(req)
    }
}

class CopyDuplicateFileProcessor : PassOnProcessor(PRIORITY_300)

class BigResPatchProcessor : PassOnProcessor(PRIORITY_400)

class CompOrigFileDownloadProcessor : PassOnProcessor(PRIORITY_500)

class CompOrigFileUnzipProcessor : PassOnProcessor(PRIORITY_530)

class DecryptProcessor : PassOnProcessor(PRIORITY_700)
