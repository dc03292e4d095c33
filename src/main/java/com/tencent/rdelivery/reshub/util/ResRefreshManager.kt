/*
 * Remembers the last version seen per resource id. No previous entry means a first load, a
 * different version means a refresh, and an equal version sends nothing.
 */
package com.tencent.rdelivery.reshub.util

import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.api.IResRefreshListener
import java.util.concurrent.ConcurrentHashMap

/**
 * 资源刷新通知：资源第一次出现时通知首次加载，之后版本变化时通知刷新。
 */
class ResRefreshManager {

    @Volatile
    private var listener: IResRefreshListener? = null
    private val knownVersions = ConcurrentHashMap<String, Long>()

    fun setListener(listener: IResRefreshListener) {
        this.listener = listener
    }

    fun clearListener() {
        listener = null
    }

    fun notifyRefresh(res: IRes?) {
        if (res == null) return
        // The version is recorded even with no listener set, so a listener added later only hears
        // of later changes.
        val previous = knownVersions.put(res.getResId(), res.version)
        val current = listener ?: return
        runCatching {
            when {
                previous == null -> current.onResFirstLoaded(res.getResId(), res)
                previous != res.version -> current.onResRefreshed(res.getResId(), res)
            }
        }
    }
}
