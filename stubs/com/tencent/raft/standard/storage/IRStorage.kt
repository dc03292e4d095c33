// Stand-in for the RAFT standard key-value storage interface (the maker's SDK is not used); only the members this project calls.
package com.tencent.raft.standard.storage

interface IRStorage {
    fun getString(key: String, defaultValue: String?): String?
    fun putString(key: String, value: String?)
    fun remove(key: String)
    fun allKeys(): Array<String>
    fun clear()
}
