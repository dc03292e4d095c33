package com.tencent.rdelivery.reshub.api

import com.tencent.rdelivery.listener.FullReqResultListener

/**
 * Factory for IResHub instances. Every overload ends in the seven-argument form, which is the only
 * abstract one.
 */
interface IResHubCenter {

    /**
     * 通过 app 信息获取 IResHub
     *
     * @param appId 项目 id
     * @param appKey 项目 key
     */
    fun getResHub(appId: String, appKey: String): IResHub =
        getResHub(appId, appKey, TargetType.AndroidApp, ENV_ONLINE)

    /**
     * Defaults to the AndroidApp target and the online environment, with no listener, interceptor
     * or extra params.
     */
    fun getResHub(
        appId: String,
        appKey: String,
        target: TargetType = TargetType.AndroidApp,
        env: String = ENV_ONLINE
    ): IResHub = getResHub(appId, appKey, target, env, null, null, null)

    /**
     * Adds a full-config listener. The interceptor and extra params stay null.
     */
    fun getResHub(
        appId: String,
        appKey: String,
        target: TargetType = TargetType.AndroidApp,
        env: String = ENV_ONLINE,
        listener: FullReqResultListener? = null
    ): IResHub = getResHub(appId, appKey, target, env, listener, null, null)

    /**
     * 通过 app 信息获取 IResHub
     *
     * @param appId 项目 id
     * @param appKey 项目 key
     * @param listener 全量配置请求结果回调
     */
    fun getResHub(
        appId: String,
        appKey: String,
        target: TargetType = TargetType.AndroidApp,
        env: String = ENV_ONLINE,
        listener: FullReqResultListener? = null,
        interceptor: IRemoteLoadInterceptor? = null,
        extraParams: ResHubInstanceExtraParams? = null
    ): IResHub
}

/**
 * Environment value for testing. It is a string code, passed as env.
 */
const val ENV_TEST = "1"
/**
 * Default env used by every getResHub overload.
 */
const val ENV_ONLINE = "online"
