package com.tencent.mobileyybad.tg.rewardAD

import com.tencent.mobileyybad.comm.util.AdError

/**
 * 激励视频的广告接口
 */
interface YYBAdRewardADListener {
    /**
     * 请求广告成功
     * */
    fun onADLoad()

    /**
     * 缓存视频素材成功
     */
    fun onADCached()

    /**
     * 广告曝光
     */
    fun onADExpose()

    /**
     * 广告显示
     */
    fun onADShow()

    /**
     * 广告点击
     */
    fun onADClick()

    /**
     * 激励数据透传
     */
    fun onRewardDataPassthrough(data: String) {}

    /**
     * 额外激励触发回调
     */
    fun onExtraReward(info: String) {}

    /**
     * 广告获得激励
     */
    fun onReward()

    /**
     * 广告获得激励
     */
    fun onReward(rewardResult: RewardResult)

    /**
     * 广告激励完成，视频播放完毕
     */
    fun onADComplete()

    /**
     * 广告关闭
     */
    fun onADClose()

    /**
     * 广告素材加载完成,可在data中获取广告相关信息
     */
    fun onADPlay(data: YYBAdRewardADData)

    /**
     * 广告请求及播放过程中出现任何错误时的回调
     */
    fun onError(error: AdError)
}
