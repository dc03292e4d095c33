package com.tencent.rdelivery.reshub.api

/**
 * 进行资源更新的相关信息
 */
interface IAppInfo {

    /**
     * RDelivery 项目唯一标识
     *
     * @return 返回唯一标识
     */
    fun appId(): String

    /**
     * 环境
     *
     * @return 环境
     */
    fun env(): String

    /**
     * 下载包的目标
     *
     * @return 目标枚举
     */
    fun target(): TargetType
}
