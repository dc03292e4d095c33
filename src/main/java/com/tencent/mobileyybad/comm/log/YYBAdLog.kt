/*
 * Routes SDK logs either to a host-supplied YYBAdLoggerV2 or, when none is set, to
 * android.util.Log. Each method reads the volatile forwarder once and picks a single destination,
 * so a message never goes to both.
 */
package com.tencent.mobileyybad.comm.log

import android.util.Log
import com.tencent.mobileyybad.comm.pi.YYBAdLoggerV2

/**
 * YYBAd SDK 内部日志入口。
 *
 * <p>设置了 forwarder 时日志转发给它（转发中的异常被吞掉），否则输出到系统 logcat。
 */
object YYBAdLog {

    /** 通过 [setLogger] 注入的 SDK 级 logger。 */
    @Volatile
    private var forwarder: YYBAdLoggerV2? = null

    /**
     * Passing null switches output back to logcat, and the change applies to the next call on any
     * thread.
     */
    @JvmStatic
    fun setLogger(logger: YYBAdLoggerV2?) {
        forwarder = logger
    }

    /**
     * 信息级日志。
     */
    @JvmStatic
    fun i(tag: String, msg: String) {
        // Copying to a local keeps the null check and the call on the same logger even if
        // setLogger runs concurrently.
        val f = forwarder
        if (f != null) {
            // A throwing forwarder loses the message, because it is not retried on logcat.
            runCatching { f.logI(tag, msg) }
        } else {
            Log.i(tag, msg)
        }
    }

    /**
     * Debug 级日志。
     */
    @JvmStatic
    fun d(tag: String, msg: String) {
        val f = forwarder
        if (f != null) {
            runCatching { f.logD(tag, msg) }
        } else {
            Log.d(tag, msg)
        }
    }

    /**
     * 错误级日志，可附带异常。
     */
    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, e: Throwable? = null) {
        val f = forwarder
        if (f != null) {
            runCatching { f.logE(tag, msg, e) }
        } else if (e != null) {
            Log.e(tag, msg, e)
        } else {
            Log.e(tag, msg)
        }
    }

    /**
     * 警告级日志：转发时走 logI 通道并加 "[W] " 前缀。
     */
    @JvmStatic
    fun w(tag: String, msg: String) {
        val f = forwarder
        if (f != null) {
            runCatching { f.logI(tag, "[W] $msg") }
        } else {
            Log.w(tag, msg)
        }
    }

    /**
     * 带异常的警告级日志：转发时走 logE 通道并加 "[W] " 前缀。
     */
    @JvmStatic
    fun w(tag: String, msg: String, e: Throwable?) {
        val f = forwarder
        if (f != null) {
            runCatching { f.logE(tag, "[W] $msg", e) }
        } else if (e != null) {
            Log.w(tag, msg, e)
        } else {
            Log.w(tag, msg)
        }
    }
}
