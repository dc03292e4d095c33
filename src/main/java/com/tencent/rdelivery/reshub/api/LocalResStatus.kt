package com.tencent.rdelivery.reshub.api

/**
 * 本地资源状态
 */
enum class LocalResStatus {
    /** 无法判断（没有 RDelivery 实例） */
    UNKNOWN,

    /** 本地没有该资源 */
    NOT_EXIST,

    /** 本地有配置，但文件缺失或校验失败 */
    FILE_INVALID,

    /** 远端配置的版本比本地新 */
    NEED_UPDATE,

    /** 本地已是远端配置的版本（或远端没有配置） */
    LATEST,
}
