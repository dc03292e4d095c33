package com.tencent.mobileyybad.comm.pi

/**
 * Tells the ad side whether the host shows dark mode.
 */
interface DarkModeListener {

    /**
     * Return true while the host currently shows dark mode.
     */
    fun isDarkMode(): Boolean

}
