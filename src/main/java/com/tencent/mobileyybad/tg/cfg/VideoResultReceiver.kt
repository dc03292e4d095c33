/*
 * Wraps ResultReceiver so subclasses receive only the result Bundle, with the result code dropped.
 */
package com.tencent.mobileyybad.tg.cfg

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

/**
 * 回调封装
 */
abstract class VideoResultReceiver(handler: Handler) : ResultReceiver(handler) {

    abstract fun onReceiveResult(resultData: Bundle?)

    /**
     * Final, so subclasses cannot override this and skip the Bundle-only callback.
     */
    final override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        onReceiveResult(resultData)
    }
}
