package com.tencent.rdelivery.reshub.api

import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.listener.AddExperienceListResultListener
import com.tencent.rdelivery.listener.FullReqResultListener
import com.tencent.rdelivery.listener.MultiKeysReqResultListener

interface IResHub {

    /**
     * 读取已经下载到本地的资源对象，如果资源不存在，或未完成加载/下载，则会返回null
     */
    fun get(resId: String, validateResFile: Boolean = true): IRes?

    /**
     * 读取已经下载到本地的最新的资源对象，如果资源不存在，或未完成加载/下载，则会返回null
     */
    fun getLatest(resId: String, validateResFile: Boolean = true): IRes?

    /**
     * 读取已经下载到本地的指定任务的资源对象，如果资源不存在，或未完成加载/下载，则会返回null
     */
    fun getSpecific(resId: String, taskId: Long, validateResFile: Boolean = true): IRes?

    /**
     * 拉取资源配置到本地
     * 只会进行资源配置的加载，不会加载资源文件
     *
     * @param resId 资源 resId 标识
     * @param callback 资源加载回调
     */
    fun fetchResConfig(resId: String, callback: IResCallback?)

    /**
     * 批量拉取资源配置
     *
     * @param ids 资源 resId 标识
     * @param batchCallback 加载回调
     */
    fun batchFetchResConfig(ids: Set<String>, batchCallback: IBatchCallback?)

    /**
     * 批量拉取场景资源配置
     *
     * @param sceneId 场景标识
     * @param batchCallback 加载回调
     */
    fun batchFetchResConfigByScene(sceneId: Long, batchCallback: IBatchCallback?)

    /**
     * 获取指定资源的配置信息
     * @param resId 资源 resId 标识
     */
    fun getFetchedResConfig(resId: String): IRes?

    /**
     * 设置资源配置刷新的监听器
     */
    fun setResRefreshListener(listener: IResRefreshListener)

    /**
     * 清除资源配置刷新的监听器
     */
    fun clearResRefreshListener()

    /**
     * 自定义设置预下载拦截器
     */
    fun setRemoteLoadInterceptor(interceptor: IRemoteLoadInterceptor)

    /**
     * 清除预下载拦截器
     */
    fun clearRemoteLoadInterceptor()

    /**
     * 获取预设资源的配置信息
     * @param resId 资源 resId 标识
     */
    fun getPresetResConfig(resId: String): IRes?

    /**
     * 设置全量配置更新监听器
     * @param listener 监听器
     */
    fun setFullResConfigUpdateListener(listener: FullReqResultListener?)

    /**
     * 请求全量资源配置
     * @param listener 监听器
     */
    fun requestFullRemoteResConfig(listener: FullReqResultListener? = null)

    /**
     * 请求多个 Key 的资源配置
     * @param keys 请求的 key 列表
     * @param listener 监听器
     */
    fun requestMultiRemoteResConfig(keys: List<String>, listener: MultiKeysReqResultListener)

    /**
     * 获取上次使用 [requestFullRemoteResConfig] 请求返回的服务端时间
     */
    fun getLastFullRequestServerTime(): Long

    /**
     * 获取上次使用 [requestMultiRemoteResConfig] 请求对应 Key 返回的服务端时间
     */
    fun getLastRequestServerTime(key: String): Long

    /**
     * 删除本地缓存的资源
     */
    fun deleteRes(res: IRes)

    /**
     * 通过 resId 删除本地缓存的资源
     *
     * @see deleteRes
     */
    fun deleteRes(resId: String)

    /**
     * 删除本地缓存的资源
     * @param resId 资源 id
     * @param pendingDeleteResFile 是否延迟删除资源文件
     */
    fun deleteResWithDelayOption(resId: String, pendingDeleteResFile: Boolean = false)

    /**
     * 删除指定的某个任务的缓存信息
     * @param resId 资源 id
     * @param taskId 任务 id
     */
    fun deleteSpecificTaskRes(resId: String, taskId: Long)

    /**
     * 删除所有的资源文件
     */
    fun deleteAll()

    /**
     * 对 IRes 进行文件校验，判断本地资源文件是否有效
     */
    fun isResFileValid(res: IRes): Boolean

    /**
     * 取消资源下载
     * @param resId 资源 resId
     */
    fun cancelDownloading(resId: String): Boolean

    /**
     * 通过资源 resId 获取对应的状态信息
     *
     * @param resId 资源 resId 标识
     */
    fun getStatus(resId: String): LocalResStatus

    /**
     * 根据 resId 加载最新资源
     *
     * @param resId 资源 resId 标识
     * @param callback 回调
     */
    fun loadLatest(resId: String, callback: IResCallback?) = loadLatest(resId, callback, false)

    /**
     * 根据 resId 加载最新资源
     *
     * @param resId 资源 resId 标识
     * @param callback 回调
     * @param forceRequestRemoteConfig 是否强制获取最新资源配置
     */
    fun loadLatest(resId: String, callback: IResCallback?, forceRequestRemoteConfig: Boolean = false)

    /**
     * 根据 resId 加载最新资源
     *
     * @param resId 资源 resId 标识
     * @param callback 回调
     * @param forceRequestRemoteConfig 是否强制获取最新资源配置
     * @param validateResFile 是否开启本地资源文件校验
     */
    fun loadLatest(
        resId: String,
        callback: IResCallback?,
        forceRequestRemoteConfig: Boolean = false,
        validateResFile: Boolean = true
    )

    /**
     * 根据 resId 预加载最新资源
     * @param resId 资源 resId 标识
     */
    fun preloadLatest(resId: String, callback: IResCallback?)

    /**
     * 根据 resId 预加载最新资源
     * @param resId 资源 resId 标识
     */
    fun preloadLatest(
        resId: String,
        callback: IResCallback?,
        validateResFile: Boolean = true
    )

    /**
     * 根据 resId + 任务 id 加载指定资源。
     *
     * @param resId 资源 resId 标识
     * @param taskId 任务 id
     * @param callback 回调
     */
    fun loadSpecific(resId: String, taskId: Long, callback: IResCallback?)

    /**
     * 根据 resId + 任务 id 加载指定资源。
     *
     * @param resId 资源 resId 标识
     * @param taskId 任务 id
     * @param validateResFile 是否开启本地资源文件校验
     * @param callback 回调
     */
    fun loadSpecific(
        resId: String,
        taskId: Long,
        callback: IResCallback?,
        validateResFile: Boolean = true
    )

    /**
     * 根据 resId 加载资源
     *
     * @param resId     资源 resId 标识
     * @param callback  回调
     */
    fun load(resId: String, callback: IResCallback?)

    /**
     * 根据 resId 加载资源
     *
     * @param resId     资源 resId 标识
     * @param callback  回调
     */
    fun load(resId: String, callback: IResCallback?, validateResFile: Boolean = true)

    /**
     * 更新自定义属性
     * @param key   key
     * @param value value
     */
    fun updateCustomProperties(key: String, value: String?)

    /**
     * 将一个用户加入内测资源更新名单中
     *
     * @param qrCodeContent 扫码的内容
     * @param customIDType 自定义id类型
     * @param customIDValue 自定义id值
     * @param listener 结果回调
     */
    fun addUserToExperienceList(
        qrCodeContent: String,
        customIDType: String? = null,
        customIDValue: String? = null,
        listener: AddExperienceListResultListener? = null
    )

    /**
     * 获取本地命中的实验组 TAGs
     * @return 命中的 tags
     */
    fun getHitSubTaskTags(): String?

    /**
     * 批量加载资源
     *
     * @param ids 资源 id 列表
     * @param batchCallback 结果回调
     */
    fun batchLoad(ids: Set<String>, batchCallback: IBatchCallback?)

    /**
     * 批量加载资源
     *
     * @param ids 资源 id 列表
     * @param batchCallback 结果回调
     * @param validateResFile 是否校验本地资源文件
     */
    fun batchLoad(ids: Set<String>, batchCallback: IBatchCallback?, validateResFile: Boolean = true)

    /**
     * 批量加载某场景下的资源
     *
     * @param sceneId 场景ID
     * @param batchCallback 结果回调
     * @see batchLoad
     */
    fun batchLoadByScene(sceneId: Long, batchCallback: IBatchCallback?)

    /**
     * 批量加载某场景下的资源
     *
     * @param sceneId 场景ID
     * @param batchCallback 结果回调
     * @param validateResFile 是否校验本地资源文件
     * @see batchLoad
     */
    fun batchLoadByScene(sceneId: Long, batchCallback: IBatchCallback?, validateResFile: Boolean = true)

    /**
     * 根据 ids 批量加载最新资源
     *
     * @param ids 资源 id 列表
     * @param batchCallback 结果回调
     */
    fun batchLoadLatest(ids: Set<String>, batchCallback: IBatchCallback?)

    /**
     * 根据 ids 批量加载最新资源
     *
     * @param ids 资源 id 列表
     * @param batchCallback 结果回调
     * @param validateResFile 是否校验本地资源文件
     */
    fun batchLoadLatest(ids: Set<String>, batchCallback: IBatchCallback?, validateResFile: Boolean = true)

    /**
     * 根据 ids 批量预加载最新资源
     * @param ids 资源 id 列表
     * @param batchCallback 结果回调
     */
    fun batchPreloadLatest(ids: Set<String>, batchCallback: IBatchCallback?)

    /**
     * 根据 ids 批量预加载最新资源
     * @param ids 资源 id 列表
     * @param batchCallback 结果回调
     * @param validateResFile 是否校验本地资源文件
     */
    fun batchPreloadLatest(ids: Set<String>, batchCallback: IBatchCallback?, validateResFile: Boolean = true)

    /**
     * 批量加载 某场景下的最新资源
     *
     * @param sceneId 场景ID
     * @param batchCallback 结果回调
     * @see batchLoad
     */
    fun batchLoadLatestByScene(sceneId: Long, batchCallback: IBatchCallback?)

    /**
     * 批量加载 某场景下的最新资源
     *
     * @param sceneId 场景ID
     * @param validateResFile 是否校验本地资源文件
     * @param batchCallback 结果回调
     * @see batchLoad
     */
    fun batchLoadLatestByScene(sceneId: Long, batchCallback: IBatchCallback?, validateResFile: Boolean = true)

    /**
     * 根据 resId + 任务 id 批量加载指定资源。
     * @param resAndTaskIds Key 资源 resId；Value 任务 id
     * @param batchCallback 回调
     */
    fun batchLoadSpecific(resAndTaskIds: Map<String, Long>, batchCallback: IBatchCallback?)

    /**
     * 根据 resId + 任务 id 批量加载指定资源。
     * @param resAndTaskIds Key 资源 resId；Value 任务 id
     * @param validateResFile 是否开启本地资源文件校验
     * @param batchCallback 回调
     */
    fun batchLoadSpecific(
        resAndTaskIds: Map<String, Long>,
        batchCallback: IBatchCallback?,
        validateResFile: Boolean = true)

    /**
     * 获取内部实例化的 RDelivery ， 用于调用其他相关接口
     */
    fun getRDeliveryInstance(): RDelivery?
}
