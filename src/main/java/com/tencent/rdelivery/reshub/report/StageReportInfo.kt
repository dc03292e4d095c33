/*
 * Describes a report stage by its start status, end status and key prefix.
 */
package com.tencent.rdelivery.reshub.report

data class StageReportInfo(
    val startStatus: Int,
    val endStatus: Int,
    val reportKeyPrefix: String,
)
