/*
 * Holds the priority constants that processors return from getPriority, plus two shared processor
 * lists: one for a full load and one for a config-only fetch.
 */
package com.tencent.rdelivery.reshub.processor

const val PRIORITY_1000 = 1000

const val PRIORITY_900 = 900
const val PRIORITY_800 = 800
const val PRIORITY_700 = 700
const val PRIORITY_600 = 600
const val PRIORITY_550 = 550
const val PRIORITY_530 = 530
const val PRIORITY_500 = 500

const val PRIORITY_400 = 400

const val PRIORITY_300 = 300

const val PRIORITY_350 = 350

const val PRIORITY_200 = 200

const val PRIORITY_100 = 100

/**
 * These are single instances shared by every caller. ProcessorChain copies them into its own list,
 * so its end() does not empty this one. The run order comes from the sort in ProcessorChain.start,
 * not from this listing.
 */
private val DEFAULT_PROCESSORS: List<AbsProcessor> = listOf(
    FetchConfigProcessor(), //拉取配置
    ConfigAnalyzeProcessor(), //配置解析
    CopyDuplicateFileProcessor(), //资源复制检查
    BigResPatchProcessor(), //大补丁处理
    CompOrigFileDownloadProcessor(), //下载原始文件
    CompOrigFileUnzipProcessor(), //下载原始文件的解压
    DownloadProcessor(), //资源文件的下载
    DecryptProcessor(), //如果需要进行解密
    FileCheckProcessor(), //校验源文件md5
    UnzipProcessor(), //解压
    UpdateConfigProcessor() //更新配置
)

private val FETCH_CONFIG_PROCESSORS = listOf(FetchConfigProcessor(), ReturnFetchedConfigProcessor())


/**
 * 仅拉取并返回配置的处理器列表
 */
fun getFetchConfigProcessors(): List<AbsProcessor> {
    return FETCH_CONFIG_PROCESSORS
}

/**
 * 完整加载流程的处理器列表
 */
fun getDefaultProcessors(): List<AbsProcessor> {
    return DEFAULT_PROCESSORS
}
