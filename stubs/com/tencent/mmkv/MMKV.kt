// Stand-in for MMKV (the maker's key-value store is not used): each instance is a JSON file under
// <filesDir>/mmkv, kept in memory and written through on every change.
package com.tencent.mmkv

import android.app.Application
import java.io.File
import org.json.JSONObject

class MMKV private constructor(private val file: File) {

    private val values: JSONObject =
        if (file.exists()) runCatching { JSONObject(file.readText()) }.getOrDefault(JSONObject()) else JSONObject()

    @Synchronized
    fun encode(key: String, value: String?): Boolean {
        values.put(key, value)
        return save()
    }

    @Synchronized
    fun decodeString(key: String, defaultValue: String?): String? =
        if (values.has(key)) values.getString(key) else defaultValue

    @Synchronized
    fun removeValueForKey(key: String) {
        values.remove(key)
        save()
    }

    @Synchronized
    fun allKeys(): Array<String> = values.keys().asSequence().toList().toTypedArray()

    @Synchronized
    fun clearAll() {
        values.keys().asSequence().toList().forEach { values.remove(it) }
        save()
    }

    private fun save(): Boolean = runCatching {
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        tmp.writeText(values.toString())
        tmp.renameTo(file)
    }.getOrDefault(false)

    companion object {
        private var rootDir: File? = null
        private val instances = HashMap<String, MMKV>()

        /** Sets the root folder under the app's files; a new root drops the instances of the old one. */
        @JvmStatic
        @Synchronized
        fun initialize(application: Application): String {
            val root = File(application.filesDir, "mmkv")
            if (root != rootDir) {
                rootDir = root
                instances.clear()
            }
            return root.absolutePath
        }

        @JvmStatic
        @Synchronized
        fun mmkvWithID(id: String): MMKV {
            val root = rootDir ?: throw IllegalStateException("MMKV.initialize() was not called")
            return instances.getOrPut(id) { MMKV(File(root, "$id.json")) }
        }
    }
}
