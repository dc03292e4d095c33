package com.tencent.rdelivery.reshub.api

/**
 * Listener for resource refreshes. The first load and later refreshes arrive through separate
 * callbacks.
 */
interface IResRefreshListener {

    /**
     * 资源第一次加载完成的时候
     * @param resId 资源标识
     * @param res 资源信息
     */
    fun onResFirstLoaded(resId: String, res: IRes)

    /**
     * 资源刷新完成回调
     * @param resId 资源标识
     * @param res 资源信息
     */
    fun onResRefreshed(resId: String, res: IRes)
}
