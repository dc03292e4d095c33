/*
 * Holds video ad playback and end-card settings as mutable fields with defaults. toMap flattens
 * them into a map keyed by VideoOptionKeys constants from the bridge package.
 */
package com.tencent.mobileyybad.tg.cfg

import com.tencent.mobileyybad.plugin.bridge.VideoOptionKeys

/** 把 VideoOption 摊平成 Map。 */
fun VideoOption.toMap(): Map<String, Any?> {
    // Null values stay in the map as entries rather than being dropped.
    return mapOf(
        VideoOptionKeys.AUTO_PLAY_POLICY to autoPlayPolicy,
        VideoOptionKeys.AUTO_PLAY_MUTED to autoPlayMuted,
        VideoOptionKeys.NEED_COVER_IMAGE to isNeedCoverImage,
        VideoOptionKeys.NEED_PROGRESS_BAR to isNeedProgressBar,
        VideoOptionKeys.ENABLE_USER_CONTROL to isEnableUserControl,
        VideoOptionKeys.END_CARD_OPENING to endCardOpening,
        VideoOptionKeys.END_CARD_BTN_COLOR to endCardBtnColor,
        VideoOptionKeys.END_CARD_BTN_RADIUS to endCardBtnRadius,
        VideoOptionKeys.CURRENT_PLAY_TIME to currentPlayTime,
        VideoOptionKeys.VIDEO_PATH to videoPath,
        VideoOptionKeys.VIDEO_WIDTH to videoWidth,
        VideoOptionKeys.VIDEO_HEIGHT to videoHeight,
        VideoOptionKeys.DETAIL_PAGE_MUTED to isDetailPageMuted,
        VideoOptionKeys.VIDEO_VOICE_RESTORE_TIME to videoVoiceRestoreTime,
        VideoOptionKeys.VIDEO_VOICE_RESTORE_TTL to videoVoiceRestoreTtl,
        VideoOptionKeys.DYNAMIC_VIDEO_PLAY_TIME_MS to dynamicVideoPlayTimeMS,
        VideoOptionKeys.DYNAMIC_IMAGE_PLAY_TIME_MS to dynamicImagePlayTimeMS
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
    /**
     * Defaults to 1, like isEnableUserControl; toMap copies the raw Int without checking its
     * range.
     */
    var isNeedProgressBar: Int = 1
    var isEnableUserControl: Int = 1
    var endCardOpening: Int = 0
    /** 六位十六进制颜色，例如 6DB643 */
    var endCardBtnColor: String? = null
    var endCardBtnRadius: Int = 0
    var currentPlayTime: Int = 0
    /**
     * Null by default, so toMap emits a VIDEO_PATH entry holding null unless a path is set.
     */
    var videoPath: String? = null
    /**
     * toMap copies width and height independently, so the 0 defaults reach the map unchanged.
     */
    var videoWidth: Int = 0
    var videoHeight: Int = 0
    var isDetailPageMuted: Int = 0
    /**
     * These two are Long fields, so the map carries Long values for their keys while the other
     * numeric fields are Int.
     */
    var videoVoiceRestoreTime: Long = 0
    var videoVoiceRestoreTtl: Long = 0
    /**
     * The MS suffix is kept in the keys DYNAMIC_VIDEO_PLAY_TIME_MS and DYNAMIC_IMAGE_PLAY_TIME_MS;
     * both values default to 0.
     */
    var dynamicVideoPlayTimeMS: Int = 0
    var dynamicImagePlayTimeMS: Int = 0
}
