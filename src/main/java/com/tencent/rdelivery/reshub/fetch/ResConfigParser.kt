/*
 * Turns an RDelivery data item into a ResConfig, either the top-level config or one task's config,
 * and sets the data key as the config id. A missing or malformed JSON value gives null instead of
 * throwing.
 */
package com.tencent.rdelivery.reshub.fetch

import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.reshub.ResConfig
import org.json.JSONObject

/**
 * RDelivery 中资源的配置值是 ResConfig 的 JSON：顶层是当前任务的配置，可选的 "tasks" 数组列出其他任务。
 */
fun toResConfig(data: RDeliveryData): ResConfig? = parse(data)?.let { json -> ResConfig.fromJson(json).also { it.id = data.key } }

/** 指定任务 [taskId] 的配置；没有这个任务时为 null */
fun toResConfig(data: RDeliveryData, taskId: Long): ResConfig? {
    val json = parse(data) ?: return null
    val tasks = json.optJSONArray("tasks")
    // The top-level object is checked first, so it wins if it and a "tasks" entry share the task
    // id. An object without "task_id" reads as 0 and so matches taskId 0.
    val candidates = listOf(json) + List(tasks?.length() ?: 0) { tasks!!.getJSONObject(it) }
    return candidates.firstOrNull { it.optLong("task_id") == taskId }
        ?.let { ResConfig.fromJson(it).also { config -> config.id = data.key } }
}

private fun parse(data: RDeliveryData): JSONObject? =
    data.configValue?.let { runCatching { JSONObject(it) }.getOrNull() }
