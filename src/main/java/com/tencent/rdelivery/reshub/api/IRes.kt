/*
 * One resource's remote config plus local state; the local path and sub-resources stay null until
 * valid unpacked files exist.
 */
package com.tencent.rdelivery.reshub.api

/**
 * 资源 IRes 信息
 */
interface IRes {

    /**
     * 资源信息
     */
    fun getTaskId(): String
    fun getResId(): String
    fun getResType(): String
    fun getDescription(): String
    fun getDownloadUrl(): String
    val version: Long
    fun getMd5(): String
    fun getSize(): Long
    /**
     * Takes the base version as a Long, the same type as version.
     */
    fun getDiffPkgSize(baseResVersion: Long): Long
    fun getFileExtra(): String?

    /**
     * 如果解压成功并有效会返回，否则返回为 null
     */
    val localPath: String?

    /**
     * 如果当前是默认资源加载，返回为 true
     */
    fun isLoadFromPresetAssets(): Boolean

    /**
     * 如果子文件等路径不存在，返回为 null
     */
    fun getSubRes(name: String): ISubRes?
}
