/*
 * Routes each log call to the delegate when one is set, otherwise to android.util.Log; the
 * volatile field makes a delegate set on one thread visible to loggers on other threads.
 */
package com.tencent.rdelivery.reshub

import android.util.Log
import com.tencent.raft.standard.log.IRLog

/**
 * ResHub 内部日志：有 ResHubCenter.setLogDelegate 设置的代理时交给代理，否则输出到 logcat。
 */
object LogDebug {

    @Volatile
    internal var delegate: IRLog? = null

    fun i(tag: String, msg: String) {
        delegate?.i(tag, msg) ?: Log.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        delegate?.w(tag, msg) ?: Log.w(tag, msg)
    }

    fun e(tag: String, msg: String, t: Throwable?) {
        delegate?.e(tag, msg, t) ?: Log.e(tag, msg, t)
    }
}
