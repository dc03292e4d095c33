/*
 * Resource and app values from which IDownloadStorageDelegate builds download, patch and unzip
 * paths.
 */
package com.tencent.rdelivery.reshub.api

/**
 * 用于存储路径构建的参数
 */
interface IPathParams {

    /**
     * 下载的资源信息
     */
    fun getPathResId(): String
    fun getPathResType(): String
    fun getPathDownloadUrl(): String
    /**
     * The version is a String here, whereas IRes.version is a Long.
     */
    fun getPathVersion(): String

    /**
     * APP 信息
     */
    fun getPathAppId(): String
    fun getPathEnv(): String
    fun getPathTarget(): String

    /**
     * 配置存储 Key 后缀
     */
    fun getConfigStoreSuffix(): String
}
