package com.tencent.mobileyybad.tg.tangram

/**
 * [YYBAdManager.init] 的结果回调。
 */
interface YYBAdManagerListener {
    /**
     * Called when init succeeds; failures go to onError instead.
     */
    fun onSuccess()

    /** 3 表示 preInit 未完成或插件不可用，其他错误码来自插件 */
    fun onError(errorCode: Int)
}
