// Stand-in for the RDelivery remote-config client's MMKV-backed storage (the maker's SDK is not used).
package com.tencent.rdelivery.dependencyimpl

import com.tencent.mmkv.MMKV
import com.tencent.raft.standard.storage.IRStorage

/**
 * Passes each storage call straight to the MMKV instance opened for id.
 */
class MmkvStorage(id: String) : IRStorage {

    private val mmkv = MMKV.mmkvWithID(id)

    override fun getString(key: String, defaultValue: String?): String? = mmkv.decodeString(key, defaultValue)

    override fun putString(key: String, value: String?) {
        mmkv.encode(key, value)
    }

    override fun remove(key: String) {
        mmkv.removeValueForKey(key)
    }

    override fun allKeys(): Array<String> = mmkv.allKeys()

    override fun clear() {
        mmkv.clearAll()
    }

    class MmkvStorageFactory {
        fun createStorage(id: String): IRStorage = MmkvStorage(id)
    }
}
