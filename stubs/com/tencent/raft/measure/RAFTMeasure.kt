// Stand-in for RAFT measure (the maker's SDK is not used): the measures are written to the log instead of
// being sent to the maker's measuring service.
package com.tencent.raft.measure

import android.content.Context
import android.util.Log
import com.tencent.raft.measure.config.RAFTComConfig

object RAFTMeasure {

    private const val TAG = "RAFTMeasure"

    @JvmStatic
    fun enableCrashMonitor(context: Context, config: RAFTComConfig) {
        Log.i(TAG, "crash monitor on for ${config.sdkName} ${config.sdkVersion}")
    }

    @JvmStatic
    fun reportSuccess(context: Context, config: RAFTComConfig, key: String, success: Boolean) {
        Log.i(TAG, "${config.sdkName} $key success=$success")
    }

    @JvmStatic
    fun reportAvg(context: Context, config: RAFTComConfig, key: String, value: Long) {
        Log.i(TAG, "${config.sdkName} $key value=$value")
    }
}
