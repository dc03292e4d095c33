/*
 * Keeps one token string per package name in a process-wide concurrent map, stamping each entry
 * with the time it was last registered or read. Reads compare that stamp with a 24-hour window:
 * peek keeps a live entry and restamps it, while consume removes it first and then drops it if
 * stale. A register that stores a new entry ends with a trim back to 64 entries, evicting the
 * oldest stamps.
 */
package com.tencent.mobileyybad.tg.tangram.action

import com.tencent.mobileyybad.comm.log.YYBAdLog
import java.util.concurrent.ConcurrentHashMap

/**
 * 包名 -> Token 的内部注册表。
 *
 * 语义：
 *  - register(pkg, token)：写入/覆盖某包名对应的 Token。
 *  - peek(pkg)：读取（不移除），并刷新访问时间用于 TTL/LRU。
 *  - consume(pkg)：读取并移除（一次性消费）。
 *  - trim：超过 [MAX_ENTRIES] 时按 LRU 淘汰最早访问的项。
 *
 * 注意：内部不持有 [android.view.View] / [android.content.Context] 等强引用。
 */
object AdTokenRegistry {

    private const val TAG = "AdTokenRegistry"

    /** 最大条目数，超过后按访问时间淘汰最久未访问的项。 */
    private const val MAX_ENTRIES = 64

    /** 单条目的存活时间（毫秒）。超过此时长未访问直接视为过期。 */
    private const val DEFAULT_TTL_MS = 24 * 60 * 60 * 1000L  // 24h

    /**
     * lastTouchedAt is volatile because register and peek restamp a shared entry in place instead
     * of replacing it in the map.
     */
    private data class Entry(
        val token: String,
        @Volatile var lastTouchedAt: Long
    )

    private val map = ConcurrentHashMap<String, Entry>()

    /**
     * 登记（写入或覆盖）某包名对应的 Token。
     */
    @JvmStatic
    fun register(packageName: String?, token: String?) {
        if (packageName.isNullOrBlank() || token.isNullOrBlank()) {
            return
        }
        val now = System.currentTimeMillis()
        val existing = map[packageName]
        /**
         * An equal token only restamps, so this path neither replaces the entry nor runs a trim.
         */
        if (existing != null && existing.token == token) {
            // 同包名同 Token 重复登记：只刷新访问时间
            existing.lastTouchedAt = now
            return
        }
        map[packageName] = Entry(token, now)
        YYBAdLog.i(TAG, "register: pkg=$packageName, tokenLen=${token.length}, size=${map.size}")
        trimIfNeeded()
    }

    /**
     * 查询但不移除。命中时刷新访问时间；过期则移除并返回 null。
     */
    @JvmStatic
    fun peek(packageName: String?): String? {
        if (packageName.isNullOrBlank()) return null
        val entry = map[packageName] ?: return null
        val now = System.currentTimeMillis()
        // Expiry counts from the last touch, so an entry peeked every 23 hours never expires.
        if (now - entry.lastTouchedAt > DEFAULT_TTL_MS) {
            // 过期，惰性淘汰
            map.remove(packageName, entry)
            YYBAdLog.i(TAG, "peek: pkg=$packageName expired, removed")
            return null
        }
        entry.lastTouchedAt = now
        return entry.token
    }

    /**
     * 查询并移除。命中即一次性消费。
     * 过期条目同样视为不命中。
     */
    @JvmStatic
    fun consume(packageName: String?): String? {
        if (packageName.isNullOrBlank()) return null
        // Removing before the expiry check drops a stale entry even though null is returned.
        val entry = map.remove(packageName) ?: return null
        val now = System.currentTimeMillis()
        if (now - entry.lastTouchedAt > DEFAULT_TTL_MS) {
            YYBAdLog.i(TAG, "consume: pkg=$packageName expired, drop")
            return null
        }
        YYBAdLog.i(TAG, "consume: pkg=$packageName hit, remaining=${map.size}")
        return entry.token
    }

    private fun trimIfNeeded() {
        if (map.size <= MAX_ENTRIES) return
        // 按 lastTouchedAt 升序，删除最早的若干条，把 size 降到 MAX_ENTRIES
        val victims = map.entries
            .sortedBy { it.value.lastTouchedAt }
        // With 66 entries, overflow is 2, so the two oldest stamps go and 64 remain.
        val overflow = map.size - MAX_ENTRIES
        var removed = 0
        for ((pkg, expected) in victims) {
            if (removed >= overflow) {
                break
            }
            // This succeeds only while the key still holds an entry equal to the snapshot. An
            // entry replaced meanwhile is skipped, and the next oldest is tried.
            if (map.remove(pkg, expected)) {
                removed++
            }
        }
        if (removed > 0) {
            YYBAdLog.i(TAG, "trimIfNeeded: removed=$removed, size=${map.size}")
        }
    }

    @JvmStatic
    internal fun clear() {
        map.clear()
    }

    @JvmStatic
    internal fun size(): Int = map.size
}
