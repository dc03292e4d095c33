/*
 * Holds the batch-size, report-delay and sampling settings for business reporting. They can be
 * parsed from a JSON string, written back out with the same keys, and changed in place by update.
 */
package com.tencent.rdelivery.businessreport

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

internal class ReportConfig {

    // 单次上报最大条数
    var maxBatchSize: Int = 10

    // 上报周期
    var reportDelay: Long = 5_000L

    // 采样
    var samplingMap: ConcurrentHashMap<String, String> = ConcurrentHashMap()

    constructor()
    /**
     * The whole parse runs inside runCatching, so malformed JSON is swallowed. Fields assigned
     * before an exception keep their new values, and the rest stay at their defaults.
     */
    constructor(jsonString: String) {
        kotlin.runCatching {
            val json = JSONObject(jsonString)
            maxBatchSize = json.optInt("maxBatchSize", 10)
            reportDelay = json.optLong("reportDelay", 5_000L)
            json.optJSONObject("samplingMap")?.let { samplingJson ->
                samplingJson.keys().forEach { key ->
                    val value = samplingJson.getString(key)
                    samplingMap[key] = value
                }
            }
        }
    }

    fun toJsonString(): String {
        return JSONObject().apply {
            put("maxBatchSize", maxBatchSize)
            put("reportDelay", reportDelay)
            // The concurrent map is copied to a plain Map before being wrapped as a nested JSON
            // object.
            put("samplingMap", JSONObject(samplingMap.toMap()))
        }.toString()
    }

    fun update(maxBatchSizeNew: Int?, reportDelayNew: Int?, samplingMapNew: Map<String, String>?) {
        // A null or non-positive value keeps the current setting; for example, 0 leaves 10 in
        // place.
        maxBatchSize = if ((maxBatchSizeNew ?: 0) > 0) maxBatchSizeNew!! else maxBatchSize
        reportDelay = if ((reportDelayNew ?: 0) > 0) reportDelayNew!!.toLong() else reportDelay

        // A non-empty map replaces the sampling entries entirely rather than merging. A null or
        // empty map leaves them unchanged.
        if(!samplingMapNew.isNullOrEmpty()) {
            samplingMap.clear()
            samplingMap.putAll(samplingMapNew)
        }
    }
}
