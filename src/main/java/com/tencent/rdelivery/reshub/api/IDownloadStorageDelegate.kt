package com.tencent.rdelivery.reshub.api

/**
 * 资源的存储路径构建代理
 */
interface IDownloadStorageDelegate {

    /**
     * 下载的原始文件地址
     * @param pathParam 入参
     * @return 返回需要存储的地址
     */
    fun buildDownloadPath(pathParam: IPathParams): String

    /**
     * 差分包原始文件地址
     * @param pathParam 入参
     * @return 返回需要存储的地址
     */
    fun buildPatchDownloadPath(pathParam: IPathParams): String

    /**
     * 解压文件地址
     * @param pathParam 入参
     * @return 返回解压需要存储的地址
     */
    fun buildUnzipPath(pathParam: IPathParams): String
}
