package com.tencent.mobileyybad.tg.tangram.action

import com.tencent.mobileyybad.plugin.bridge.AntiSpamKeys

/**
 * 反作弊事件数据模型。
 *
 * 调用方填充本模型后，通过 [toMap] 按字段名序列化为 Map。
 *
 * 注意：本模型不持有 [android.view.View] 等强引用。
 */
class TADAntiSpamModel {

    /** 实际高度 */
    var actualHeight: Int = 0

    /** 实际宽度 */
    var actualWidth: Int = 0

    /** 手势起点 X */
    var startX: Float = 0f

    /** 手势起点 Y */
    var startY: Float = 0f

    /** 手势终点 X */
    var endX: Float = 0f

    /** 手势终点 Y */
    var endY: Float = 0f

    /** 播放时长 */
    var playTime: Long = 0L

    /** Action Down 时刻 */
    var actionDownTime: Long = 0L

    /** Action Up 时刻 */
    var actionUpTime: Long = 0L

    /** 广告容器的起点 X */
    var adContainerStartX: Int = 0

    /** 广告容器的起点 Y */
    var adContainerStartY: Int = 0

    /** 将所有字段重置为默认值，便于复用。 */
    fun reset() {
        // Every field must return to the same zero value used in its declaration; any new field
        // also needs a line here and a key in toMap.
        actualHeight = 0
        actualWidth = 0
        startX = 0f
        startY = 0f
        endX = 0f
        endY = 0f
        playTime = 0L
        actionDownTime = 0L
        actionUpTime = 0L
        adContainerStartX = 0
        adContainerStartY = 0
    }

    /**
     * Keyed by [AntiSpamKeys], whose values match the property names.
     */
    internal fun toMap(): Map<String, Any> {
        // mapOf keeps insertion order, so entries come out in the order listed; the map is rebuilt
        // on each call from the current values.
        return mapOf(
            AntiSpamKeys.ACTUAL_HEIGHT to actualHeight,
            AntiSpamKeys.ACTUAL_WIDTH to actualWidth,
            AntiSpamKeys.START_X to startX,
            AntiSpamKeys.START_Y to startY,
            AntiSpamKeys.END_X to endX,
            AntiSpamKeys.END_Y to endY,
            AntiSpamKeys.PLAY_TIME to playTime,
            AntiSpamKeys.ACTION_DOWN_TIME to actionDownTime,
            AntiSpamKeys.ACTION_UP_TIME to actionUpTime,
            AntiSpamKeys.AD_CONTAINER_START_X to adContainerStartX,
            AntiSpamKeys.AD_CONTAINER_START_Y to adContainerStartY
        )
    }
}
