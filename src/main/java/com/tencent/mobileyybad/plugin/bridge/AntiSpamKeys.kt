/*
 * Keys for touch and layout measurements: start and end coordinates, down and up times, play time,
 * ad container origin and actual size, each a case-sensitive string.
 */
package com.tencent.mobileyybad.plugin.bridge

object AntiSpamKeys {
    const val ACTION_UP_TIME = "actionUpTime"
    const val ACTION_DOWN_TIME = "actionDownTime"
    const val PLAY_TIME = "playTime"
    const val END_Y = "endY"
    const val END_X = "endX"
    const val START_Y = "startY"
    const val START_X = "startX"
    const val AD_CONTAINER_START_Y = "adContainerStartY"
    const val AD_CONTAINER_START_X = "adContainerStartX"
    const val ACTUAL_WIDTH = "actualWidth"
    const val ACTUAL_HEIGHT = "actualHeight"
}
