package com.tencent.mobileyybad.tg.splash

import com.tencent.mobileyybad.comm.util.AdError

/**
 * 开屏广告回调。
 *
 * 所有方法默认空实现，应用侧按需 override。
 */
interface YYBAdSplashADListener {

    /** 开屏广告拉取成功（已加载、尚未展示）。 */
    fun onADFetch() {}

    /** 开屏广告拉取成功（携带订单信息 [YYBAdSplashOrder]）。 */
    fun onADFetchWithResult(order: YYBAdSplashOrder?) {}

    /** 开屏广告展示。 */
    fun onADPresent() {}

    /** 开屏广告曝光。 */
    fun onADExposure() {}

    /** 开屏倒计时 tick（毫秒剩余）。 */
    fun onADTick(millisUntilFinished: Long) {}

    /** 开屏广告被点击。 */
    fun onADClicked() {}

    /** 用户主动跳过。 */
    fun onADSkip() {}

    /** 开屏广告关闭。 */
    fun onADDismissed() {}

    /** 加载/展示失败（错误码语义见 [AdError]）。 */
    fun onNoAD(error: AdError?) {}
}
