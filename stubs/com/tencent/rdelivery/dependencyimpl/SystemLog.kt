// Stand-in for the RDelivery remote-config client's system log (the maker's SDK is not used).
package com.tencent.rdelivery.dependencyimpl

import android.util.Log
import com.tencent.raft.standard.log.IRLog

class SystemLog : IRLog {
    override fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    override fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    override fun e(tag: String, msg: String, t: Throwable?) {
        Log.e(tag, msg, t)
    }
}
