/*
 * Constants for reward ads: extra reward types as bit flags that can be combined, and strings
 * naming the download reward state.
 */
package com.tencent.mobileyybad.tg.rewardAD

/**
 * 激励视频的类型等
 */

object RewardConstants {

    /**
     * 激励视频额外激励
     */
    // 0:没有额外激励；1:点击按钮 ；2:下载；4:落地页按钮点击；可叠加
    object ExtraRewardType {
        /**
         * Each flag is a distinct power of two, so flags combine with a bitwise OR. For example,
         * CLICK or DOWNLOAD gives 3.
         */
        const val NONE = 0
        const val CLICK = 1
        const val DOWNLOAD = 2
        const val LANDING_PAGE_CLICK = 4
        const val EXTRA_DEEP_REWARD = 8
        const val ORDER_REWARD = 16
        const val ONLY_ORDER_REWARD = 32
    }

    object DownloadRewardTextType{
        const val NONE = "none"//未下载
        const val DOWNLOADED_BUT_NOT_INSTALL = "downloadedButNotInstall"//已下载未安装未激活
        const val INSTALLED = "installed"//已下载已安装未激活
        const val REWARDED = "rewarded"//已激活（即已奖励）

    }


}
