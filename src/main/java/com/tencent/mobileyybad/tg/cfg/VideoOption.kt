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
