/*
 * Runs blocks on one of two cached pools of daemon threads. Each task renames its thread to
 * ResHub-name and sets the given priority before running the block.
 */
package com.tencent.rdelivery.reshub.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * ResHub 的工作线程：加载处理与网络下载各用一个线程池。
 *
 * 网络线程池不限大小，因为批量下载时各线程会等待同一批资源全部就绪后才按优先级放行。
 */
object ThreadUtil {

    private val workPool: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
    private val netPool: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }

    fun runInThread(name: String, priority: Int = Thread.NORM_PRIORITY, block: () -> Unit) {
        workPool.execute(named(name, priority, block))
    }

    fun runNetInThread(name: String, priority: Int = Thread.NORM_PRIORITY, block: () -> Unit) {
        netPool.execute(named(name, priority, block))
    }

    private fun named(name: String, priority: Int, block: () -> Unit) = Runnable {
        val thread = Thread.currentThread()
        // Name and priority are set on every task because cached pool threads are reused and would
        // otherwise keep the last task's settings.
        thread.name = "ResHub-$name"
        thread.priority = priority
        block()
    }
}
