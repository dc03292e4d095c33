/*
 * Preload callbacks; both are abstract, so every implementer must handle success and a non-null
 * error.
 */
package com.tencent.mobileyybad.tg.splash

import com.tencent.mobileyybad.comm.util.AdError

/**
 * 预拉取回调：加载成功回调 [onLoadSuccess]，失败回调 [onError]。
 */
interface YYBAdSplashPreloadListener {
    fun onLoadSuccess()
    fun onError(error: AdError)
}
