/*
 * Reports SDK initialisation to the RAFT measure library, tagging every metric with this SDK's
 * name and version.
 */
package com.tencent.rdelivery.reshub.core

import android.content.Context

import com.tencent.raft.measure.RAFTMeasure
import com.tencent.raft.measure.config.RAFTComConfig

internal object RaftxHelper {

    private const val INIT_COST_KEY = "init_cost"
    private const val INIT_SUCCESS_KEY = "init_success"

    private const val SDK_NAME = "Reshub-Android"
    private const val SDK_VERSION = "1.8.22-RC01"

    private val measureConfig = RAFTComConfig(SDK_NAME, SDK_VERSION)

    /**
     * Each call enables crash monitoring, then records whether init succeeded and reports the cost
     * as an averaged metric.
     */
    fun reportInit(context: Context, initSuccess: Boolean, cost: Long) {
        RAFTMeasure.enableCrashMonitor(context, measureConfig)
        RAFTMeasure.reportSuccess(context, measureConfig, INIT_SUCCESS_KEY, initSuccess)
        RAFTMeasure.reportAvg(context, measureConfig, INIT_COST_KEY, cost)
    }

}
