package com.tencent.mobileyybad.comm.pi

/**
 * Tells the ad side whether the host app is in the background or in front.
 */
interface TgBackgroundChecker {

    /**
     * Return true while the host app is in the background.
     */
    fun onBackground(): Boolean

    /**
     * Return true while the host app is in front.
     */
    fun onFront(): Boolean

}
