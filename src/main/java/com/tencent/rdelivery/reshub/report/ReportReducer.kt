/*
 * Declares a log tag and the sampling key name used for reporting.
 */
package com.tencent.rdelivery.reshub.report

private val TAG: String = "ReportReducer"

const val SAMPLING_KEY: String = "sampling"
