package com.tencent.mobileyybad.tg.cfg

/** 把 VideoOption 摊平成 Map。 */
fun VideoOption.toMap(): Map<String, Any?> {
    // The keys are fixed strings that consumers look up by name, so renaming a property must not
    // change its key. Null values stay in the map as entries rather than being dropped.
    return mapOf(
        "autoPlayPolicy" to autoPlayPolicy,
        "autoPlayMuted" to autoPlayMuted,
        "needCoverImage" to isNeedCoverImage,
        "needProgressBar" to isNeedProgressBar,
        "enableUserControl" to isEnableUserControl,
        "endCardOpening" to endCardOpening,
        "endCardBtnColor" to endCardBtnColor,
        "endCardBtnRadius" to endCardBtnRadius,
        "currentPlayTime" to currentPlayTime,
        "videoPath" to videoPath,
        "videoWidth" to videoWidth,
        "videoHeight" to videoHeight,
        "detailPageMuted" to isDetailPageMuted,
        "videoVoiceRestoreTime" to videoVoiceRestoreTime,
        "videoVoiceRestoreTtl" to videoVoiceRestoreTtl,
        "dynamicVideoPlayTimeMS" to dynamicVideoPlayTimeMS,
        "dynamicImagePlayTimeMS" to dynamicImagePlayTimeMS
    )
}

/**
 * 视频广告配置，字段含义见 [com.tencent.mobileyybad.plugin.bridge.VideoOptionKeys]。
 */
class VideoOption {
    /** 0 wifi 自动播放，1 一直自动播放，2 不自动播放 */
    var autoPlayPolicy: Int = 0
    /** 1 静音 */
    var autoPlayMuted: Int = 1
    /** 封面图：首帧缓存路径、base64 图片数据或下载链接 */
    var isNeedCoverImage: String? = null
    var isNeedProgressBar: Int = 1
    var isEnableUserControl: Int = 1
    var endCardOpening: Int = 0
    /** 六位十六进制颜色，例如 6DB643 */
    var endCardBtnColor: String? = null
    var endCardBtnRadius: Int = 0
    var currentPlayTime: Int = 0
    var videoPath: String? = null
    var videoWidth: Int = 0
    var videoHeight: Int = 0
    var isDetailPageMuted: Int = 0
    var videoVoiceRestoreTime: Long = 0
    var videoVoiceRestoreTtl: Long = 0
    var dynamicVideoPlayTimeMS: Int = 0
    var dynamicImagePlayTimeMS: Int = 0
}
