package com.tencent.mobileyybad.plugin.bridge

/**
 * 视频广告配置参数
 */
object VideoOptionKeys {

    /** 视频播放静音状态（Int 0/1，静音时为1） */
    const val AUTO_PLAY_MUTED = "autoPlayMuted"

    /** 详情页视频静音状态（Int 0/1，静音时为1） */
    const val DETAIL_PAGE_MUTED = "detailPageMuted"

    /** 设置当前视频广告的自动播放策略（Int 0~2，0表示wifi自动播放，1表示一直自动播放，2表示一直不自动播放；默认为0） */
    const val AUTO_PLAY_POLICY = "autoPlayPolicy"

    /** 是否启用用户控制（Int 0/1，1表示启用，0表示不启用；默认为1） */
    const val ENABLE_USER_CONTROL = "enableUserControl"

    /** 视频需要播放时长：自定义视频末尾正向倒计时 */
    const val CURRENT_PLAY_TIME = "currentPlayTime"

    /** 是否展示末尾卡片（Int 0/1，1表示展示，0表示不展示；默认为0） */
    const val END_CARD_OPENING = "endCardOpening"

    /** 视频封面图（String，视频首帧本地缓存路径或者自定义封面Data base64 code 或者封面图下载链接） */
    const val NEED_COVER_IMAGE = "needCoverImage"

    /** 是否显示进度条（Int 0/1，1表示显示，0表示不显示，默认为1） */
    const val NEED_PROGRESS_BAR = "needProgressBar"

    /** 广告末尾的卡片内的按钮的颜色（六位十六进制字符串，例如：6DB643） */
    const val END_CARD_BTN_COLOR = "endCardBtnColor"

    /** 广告末尾的卡片内的按钮的圆角大小（设置为0表示直角） */
    const val END_CARD_BTN_RADIUS = "endCardBtnRadius"

    /** 动态图一些参数:视频动画时长修改为毫秒  */
    const val DYNAMIC_VIDEO_PLAY_TIME_MS = "dynamicVideoPlayTimeMS" // 动图视频播放时间

    /** 动图播放时间，单位毫秒 */
    const val DYNAMIC_IMAGE_PLAY_TIME_MS = "dynamicImagePlayTimeMS"

    /** 本地视频文件路径 */
    const val VIDEO_PATH = "videoPath"

    /** 视频宽度 */
    const val VIDEO_WIDTH = "videoWidth"

    /** 视频高度 */
    const val VIDEO_HEIGHT = "videoHeight"

    /** 视频声音恢复开始的时间 */
    const val VIDEO_VOICE_RESTORE_TIME = "videoVoiceRestoreTime"

    /** 视频声音恢复时间持续性 */
    const val VIDEO_VOICE_RESTORE_TTL = "videoVoiceRestoreTtl"
}
