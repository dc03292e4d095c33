package com.tencent.mobileyybad.plugin.bridge

/**
 * 获取到的广告数据的 key。
 */
object SplashOrderKeys {

    /** 是否是联投广告 */
    const val IS_JOIN_AD = "isJoinAd"

    /** safe64（用于上报） */
    const val CL = "cl"

    /** 公司名称 */
    const val CORPORATE_NAME = "corporateName"

    /** 标题 */
    const val TITLE = "title"

    /** 描述 */
    const val DESC = "desc"

    /** 按钮文案 */
    const val BUTTON_TXT = "buttonTxt"

    /** 是否是互动广告 */
    const val IS_INTERACTIVE = "isInteractive"

    /** 是否是视频广告 */
    const val IS_VIDEO_AD = "isVideoAd"

    /** 是否是透明通道视频 */
    const val IS_ALPHA_VIDEO_AD = "isAlphaVideoAd"

    /** 首页位 ID（仅联投广告） */
    const val JOIN_POS_ID = "joinPosId"

    /** 是否是协议化 */
    const val IS_CONTRACT_AD = "isContractAd"

    /** 视频文件地址 */
    const val VIDEO_PATH = "videoPath"

    /** 是否有顶部素材 */
    const val IS_TOP_VIEW = "isTopView"

    /** 广告数据原始 json 格式（需透传） */
    const val AD_JSON = "adJson"

    /** 曝光延迟时间 */
    const val EXPOSURE_DELAY = "exposureDelay"
}
