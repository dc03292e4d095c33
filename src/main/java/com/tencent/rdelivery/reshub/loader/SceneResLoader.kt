/*
 * Resolves a scene id to a set of resource ids and hands them to a new BatchLoader to fetch
 * configs, load or load the latest. RDelivery's stored value for the scene key is tried first. A
 * remote request for that single key is made only if the stored value is missing or does not
 * parse. Any failure to get ids, including having no RDelivery, reports batch failure with empty
 * maps.
 */
package com.tencent.rdelivery.reshub.loader

import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.listener.MultiKeysReqResultListener
import com.tencent.rdelivery.reshub.LogDebug
import com.tencent.rdelivery.reshub.api.IBatchCallback
import com.tencent.rdelivery.reshub.batch.BatchLoader
import com.tencent.rdelivery.reshub.core.ResLoader
import com.tencent.rdelivery.reshub.util.notifyBatchComplete
import org.json.JSONArray

/**
 * 场景资源批量加载：场景的资源 id 列表是 RDelivery 中键 "scene_{sceneId}" 的值（JSON 数组）。
 * 取不到场景时回调失败且结果为空。
 */
class SceneResLoader(
    private val rDelivery: RDelivery?,
    private val sceneId: Long,
    private val batchCallback: IBatchCallback?,
    private val resLoader: ResLoader,
) {

    fun fetchConfig() = withSceneIds { BatchLoader(it, batchCallback, resLoader).fetchConfig() }

    fun load(validateResFile: Boolean = true) =
        withSceneIds { BatchLoader(it, batchCallback, resLoader).load(validateResFile) }

    fun loadLatest(validateResFile: Boolean = true) =
        withSceneIds { BatchLoader(it, batchCallback, resLoader).loadLatest(validateResFile) }

    private fun withSceneIds(action: (Set<String>) -> Unit) {
        val delivery = rDelivery ?: return fail("no RDelivery")
        val key = "scene_$sceneId"
        // A stored value that parses returns straight away. A stored value that does not parse
        // falls through to the remote request.
        delivery.getRDeliveryDataByKey(key, null, true)?.let { data -> parse(data)?.let { return action(it) } }
        delivery.requestMultiRemoteData(listOf(key), object : MultiKeysReqResultListener {
            override fun onSuccess(datas: List<RDeliveryData>) {
                // A response without the key, or whose value is not a JSON array of strings, is
                // treated as scene not found.
                datas.firstOrNull { it.key == key }?.let(::parse)?.let(action) ?: fail("scene $sceneId not found")
            }

            override fun onFail(reason: String) {
                fail(reason)
            }
        })
    }

    /**
     * Any parse error gives null, and duplicates collapse. For example, ["a","b","a"] gives {a,
     * b}.
     */
    private fun parse(data: RDeliveryData): Set<String>? = runCatching {
        val array = JSONArray(data.configValue)
        List(array.length()) { array.getString(it) }.toSet()
    }.getOrNull()

    private fun fail(reason: String) {
        LogDebug.w("SceneResLoader", "scene $sceneId: $reason")
        batchCallback?.notifyBatchComplete(false, emptyMap(), emptyMap())
    }
}
