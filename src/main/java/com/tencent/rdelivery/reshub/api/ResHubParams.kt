package com.tencent.rdelivery.reshub.api

/**
 * ResHub 初始化参数
 *
 * @param localPresetPath 预置资源在 assets 中的根目录
 * @param skipIntegrityCheckAfterPresetResCopy 预置资源拷贝后是否跳过 MD5 校验
 * @param enableBatchPriorityCallDownload 批量加载时是否按配置的下载优先级调度下载
 * @param configStoreName 本地资源配置存储的名称
 * @param configUpdateStrategy RDelivery 配置更新策略（RDeliverySetting.UpdateStrategy 的位组合）
 * @param configUpdateInterval 定时更新配置的间隔（秒）
 * @param multiProcessMode 多进程模式：文件操作加跨进程文件锁
 */
class ResHubParams @JvmOverloads constructor(
    val hostAppVersion: String,
    val deviceId: String,
    val isRdmTest: Boolean = false,
    val localPresetPath: String = "res_hub",
    val skipIntegrityCheckAfterPresetResCopy: Boolean = false,
    val enableBatchPriorityCallDownload: Boolean = false,
    val configStoreName: String = "store",
    val extraVariants: Map<String, String> = emptyMap(),
    val configUpdateStrategy: Int = 0,
    val configUpdateInterval: Int = 0,
    val multiProcessMode: Boolean = false,
)
