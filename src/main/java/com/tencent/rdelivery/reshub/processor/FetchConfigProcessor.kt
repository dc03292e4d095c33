/*
 * Sets req.resConfig from the first source that yields one, and every branch ends by passing the
 * request on with chain.next. In load mode 1, a valid local copy wins. Otherwise the rDelivery
 * data already held for resId is parsed, unless forceRequestRemoteConfig is set. The last resort
 * is a remote request whose listener resumes the chain on a ResLoad worker thread.
 */
package com.tencent.rdelivery.reshub.processor

import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.listener.MultiKeysReqResultListener
import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.core.ResLoadRequest
import com.tencent.rdelivery.reshub.fetch.toResConfig
import com.tencent.rdelivery.reshub.util.ThreadUtil

/**
 * 取得请求的资源配置：加载（mode 1）时本地有效的资源直接使用；其余从 RDelivery 已拉取的数据中读取，
 * 没有或要求强制拉取时向远端请求。取不到配置时 resConfig 保持为空，由后续处理器处理。
 */
class FetchConfigProcessor : AbsProcessor() {

    override fun getPriority(): Int = PRIORITY_100

    override fun proceed(req: ResLoadRequest, chain: ProcessorChain) {
        if (req.requestMode == 1) {
            val local = req.syncGetLocalRes(req.validateResFile)
            if (local != null) {
                req.resConfig = local
                chain.next(req)
                return
            }
        }
        val rDelivery = req.rDelivery
        if (rDelivery == null) {
            chain.next(req)
            return
        }
        if (!req.forceRequestRemoteConfig) {
            // A held entry that parse turns into null counts as missing, so the code falls through
            // to the remote request.
            val fetched = rDelivery.getRDeliveryDataByKey(req.resId, null, true)?.let { parse(req, it) }
            if (fetched != null) {
                req.resConfig = fetched
                chain.next(req)
                return
            }
        }
        rDelivery.requestMultiRemoteData(listOf(req.resId), object : MultiKeysReqResultListener {
            override fun onSuccess(datas: List<RDeliveryData>) {
                datas.firstOrNull { it.key == req.resId }?.let { req.resConfig = parse(req, it) }
                // The chain hops back to the ResLoad worker pool at req.priority, so later
                // processors never run on the thread that delivered the listener callback. If no
                // data matches resId, resConfig is left as it was.
                ThreadUtil.runInThread("ResLoad", req.priority) { chain.next(req) }
            }

            override fun onFail(reason: String) {
                // A failed request still continues the chain, without touching resConfig.
                ThreadUtil.runInThread("ResLoad", req.priority) { chain.next(req) }
            }
        })
    }

    /** 指定任务的请求只接受该任务的配置 */
    private fun parse(req: ResLoadRequest, data: RDeliveryData): ResConfig? =
        if (req.requestMode == 4) toResConfig(data, req.taskId) else toResConfig(data)
}
