package com.tencent.rdelivery.reshub.api

/**
 * 批量获取资源
 * @param ids 资源 id 列表
 */
fun IResHub.batchGet(ids: Set<String>): Map<String, IRes> {
    // Ids with no local resource are simply absent from the result.
    return batchResOperate(ids) { id -> get(id) }
}

/**
 * 批量获取最新资源
 * @param ids 资源 id 列表
 */
fun IResHub.batchGetLatest(ids: Set<String>): Map<String, IRes> {
    // Same filtering as batchGet, but it reads the latest local resource.
    return batchResOperate(ids) { id -> getLatest(id) }
}

/**
 * 批量获取指定任务资源
 * @param resAndTaskIds Key 资源 resId ; Value 任务 id
 */
fun IResHub.batchGetSpecific(resAndTaskIds: Map<String, Long>): Map<String, IRes> {
    // Iterates over the map's keys, so each resId is looked up once.
    return batchResOperate(resAndTaskIds.keys) { resId ->
        val taskId = resAndTaskIds[resId]!!
        // Each resId is paired with its own taskId from resAndTaskIds.
        getSpecific(resId, taskId)
    }
}

/**
 * Shared loop for the batch getters. Empty ids are dropped, and a null result leaves the id out of
 * the map, so the result size can be smaller than ids.
 */
private fun IResHub.batchResOperate(
    ids: Set<String>,
    operate: IResHub.(id: String) -> IRes?,
): Map<String, IRes> {
    // A HashMap, so the result order does not follow ids.
    val map = HashMap<String, IRes>()
    val nonEmptyIds = ids.filterEmptyString()
    // An empty or all-empty input returns an empty map without calling operate.
    if (nonEmptyIds.isEmpty()) {
        return map
    }
    // operate runs once per non-empty id, in the iteration order of the filtered set.
    nonEmptyIds.forEach { id ->
        val res = operate(id)
        res?.let {
            map[id] = it
        }
    }
    return map
}

/**
 * 过滤掉空字符串
 */
fun Set<String>.filterEmptyString(): Set<String> {
    // Returns a new HashSet, so the receiver is not changed.
    return filterTo(HashSet()) { it.isNotEmpty() }
}
