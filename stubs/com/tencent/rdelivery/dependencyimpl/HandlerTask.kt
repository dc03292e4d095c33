// Stand-in for the RDelivery remote-config client's task runner (the maker's SDK is not used): one
// background thread that runs the posted tasks in order.
package com.tencent.rdelivery.dependencyimpl

import android.os.Handler
import android.os.HandlerThread

class HandlerTask {

    private val handler: Handler by lazy {
        Handler(HandlerThread("RDeliveryTask").apply { start() }.looper)
    }

    fun post(task: Runnable) {
        handler.post(task)
    }

    fun postDelayed(task: Runnable, delayMs: Long) {
        handler.postDelayed(task, delayMs)
    }
}
