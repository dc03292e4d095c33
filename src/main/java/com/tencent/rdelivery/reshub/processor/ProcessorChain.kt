/*
 * Runs request processors one at a time. start adds the injected processors, sorts the list and
 * calls next. Each processor then calls next to hand over, or end to stop.
 */
package com.tencent.rdelivery.reshub.processor

import com.tencent.rdelivery.reshub.core.ResHubCenter
import com.tencent.rdelivery.reshub.core.ResLoadRequest
import com.tencent.rdelivery.reshub.util.safeProceed

/**
 * 处理器链，按优先级排序后依次执行
 */
open class ProcessorChain {

    private val processors: MutableList<AbsProcessor> = mutableListOf()
    /**
     * Starts at -1 so the first next reaches element 0, and is never reset here.
     */
    private var index = -1

    fun addProcessor(processor: AbsProcessor) {
        processors.add(processor)
    }

    fun addProcessorList(processorList: List<AbsProcessor>) {
        processors.addAll(processorList)
    }

    open fun end() {
        // After clearing, any later next finds the index past the size and returns.
        processors.clear()
    }

    open fun next(req: ResLoadRequest) {
        index++
        if (index >= processors.size) {
            return
        }
        val next = processors[index]
        next.safeProceed(req, this)
    }

    fun start(req: ResLoadRequest) {
        processors.addAll(ResHubCenter.getInjectedProcessor())
        processors.sort()
        next(req)
    }

}
