/*
 * Acts as one resource hub instance that ties local resource configs, preset assets and the
 * RDelivery remote config client together behind IResHub. Construction resolves the hub params
 * first, then builds PresetRes and ResLoader, and finally creates RDelivery, starts automatic
 * preloading and registers a listener for deleted keys. Synchronous getters build a ResLoadRequest
 * through makeRequest with a mode value, prepare the preset resource and read the local copy.
 * Async loads go to ResLoader, and batch or scene loads go to a fresh BatchLoader or
 * SceneResLoader on each call. When RDelivery could not be created, the methods that need it
 * return defaults or do nothing.
 */
package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.listener.AddExperienceListResultListener
import com.tencent.rdelivery.listener.DataChangeListener
import com.tencent.rdelivery.listener.FullReqResultListener
import com.tencent.rdelivery.listener.MultiKeysReqResultListener
import com.tencent.rdelivery.reshub.LogDebug
import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.api.IBatchCallback
import com.tencent.rdelivery.reshub.api.IRemoteLoadInterceptor
import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.api.IResCallback
import com.tencent.rdelivery.reshub.api.IResHub
import com.tencent.rdelivery.reshub.api.IResRefreshListener
import com.tencent.rdelivery.reshub.api.LocalResStatus
import com.tencent.rdelivery.reshub.api.ResHubInstanceExtraParams
import com.tencent.rdelivery.reshub.api.ResHubParams
import com.tencent.rdelivery.reshub.asset.PresetRes
import com.tencent.rdelivery.reshub.batch.BatchContext
import com.tencent.rdelivery.reshub.batch.BatchLoader
import com.tencent.rdelivery.reshub.deleteResFile
import com.tencent.rdelivery.reshub.download.DownloadingTaskManager
import com.tencent.rdelivery.reshub.fetch.RDeliveryCreator
import com.tencent.rdelivery.reshub.fetch.toResConfig
import com.tencent.rdelivery.reshub.loader.AutoPreloadLoader
import com.tencent.rdelivery.reshub.loader.RemoteLoadInterceptManager
import com.tencent.rdelivery.reshub.loader.SceneResLoader
import com.tencent.rdelivery.reshub.local.LocalResConfigManager
import com.tencent.rdelivery.reshub.local.LocalResStatusChecker
import com.tencent.rdelivery.reshub.local.LocalResValidator
import com.tencent.rdelivery.reshub.util.PendingDeleteManager
import com.tencent.rdelivery.reshub.util.ResRefreshManager

internal class ResHub(
    private val appInfo: AppInfo,
    listener: FullReqResultListener? = null,
    extraParams: ResHubInstanceExtraParams? = null,
) : IResHub {

    /**
     * Stays null until initRDelivery runs, and stays null for good if RDeliveryCreator returns
     * null; every use goes through a null check or passes the null along.
     */
    private var rDelivery: RDelivery? = null
    /**
     * Shared by the preset handling, the loader, every request built in makeRequest and the delete
     * listener, so all of them see the same local config state.
     */
    private val localResConfigManager = LocalResConfigManager(appInfo)
    private val remoteLoadInterceptManager = RemoteLoadInterceptManager()
    private val localResValidator = LocalResValidator(appInfo)
    private val resRefreshManager = ResRefreshManager()

    // When a remote key is deleted, drops the local config unless it matches the preset version
    private val dataChangeListener = object : DataChangeListener {
        // Reacts only to deletions (newData null). The local config is dropped only when it allows
        // asset downgrade (allowAssetDowngrade == 1) and either no preset exists or the versions
        // differ. For example, local version 5 with preset version 3 is deleted, while local
        // version 5 with preset version 5 is kept and only logged.
        override fun onDataChange(key: String, oldData: RDeliveryData?, newData: RDeliveryData?) {
            if (newData == null) {
                LogDebug.i("ResHub", "onDataChange detect delete key = $key")
                val presetResConfig = getPresetResConfig(key) as? ResConfig
                val resConfig = localResConfigManager.getResConfig(key)
                if (resConfig != null && resConfig.allowAssetDowngrade == 1) {
                    val version = resConfig.version
                    if (presetResConfig == null || version != presetResConfig.version) {
                        localResConfigManager.tryDeleteResConfig(key)
                        return
                    }
                }
                LogDebug.i("ResHub", "onDataChange detect delete key = $key, do nothing," +
                        "localVersion:${resConfig?.version}, presetVersion:${presetResConfig?.version}")
            }
        }
    }
    /**
     * Taken from the extra params when given; otherwise init fills it from ResHubCenter or a
     * default, so it is non-null once init finishes.
     */
    private var resHubParams: ResHubParams? = extraParams?.resHubParams
    private val presetRes: PresetRes
    private val resLoader: ResLoader

    /**
     * Order matters here: the params must be resolved before PresetRes reads
     * skipIntegrityCheckAfterPresetResCopy, ResLoader needs presetRes, and RDelivery is created
     * last so that its listener and preloader find everything else already built.
     */
    init {
        if (resHubParams == null) {
            resHubParams = if (ResHubCenter.isParamsInitialized()) {
                ResHubCenter.params
            } else {
                LogDebug.i("ResHub", "init reshub, use default params")
                // Fallback used only when neither the extra params nor ResHubCenter supply params.
                ResHubParams("", "")
            }
        }
        presetRes = PresetRes(
            appInfo,
            localResConfigManager,
            resHubParams?.skipIntegrityCheckAfterPresetResCopy == true
        )
        // Hands this hub to the loader, so the loader works on the same instance and state that
        // this class holds.
        resLoader = ResLoader(this, localResConfigManager, presetRes)
        initRDelivery(listener, extraParams)
    }

    override fun addUserToExperienceList(
        qrCodeContent: String,
        customIDType: String?,
        customIDValue: String?,
        listener: AddExperienceListResultListener?
    ) {
        // Silently does nothing when RDelivery was not created.
        rDelivery?.addUserToExperienceList(qrCodeContent, customIDType, customIDValue, listener)
    }

    override fun batchFetchResConfig(ids: Set<String>, batchCallback: IBatchCallback?) {
        // A new BatchLoader is built per call; only resLoader is shared between calls.
        BatchLoader(ids, batchCallback, resLoader).fetchConfig()
    }

    override fun batchFetchResConfigByScene(sceneId: Long, batchCallback: IBatchCallback?) {
        // Scene loaders receive rDelivery as it is, possibly null, and are left to deal with that
        // case themselves.
        SceneResLoader(rDelivery, sceneId, batchCallback, resLoader).fetchConfig()
    }

    override fun batchLoad(ids: Set<String>, batchCallback: IBatchCallback?) {
        BatchLoader(ids, batchCallback, resLoader).load()
    }

    override fun batchLoad(ids: Set<String>, batchCallback: IBatchCallback?, validateResFile: Boolean) {
        BatchLoader(ids, batchCallback, resLoader).load(validateResFile)
    }

    override fun batchLoadByScene(sceneId: Long, batchCallback: IBatchCallback?) {
        SceneResLoader(rDelivery, sceneId, batchCallback, resLoader).load()
    }

    override fun batchLoadByScene(sceneId: Long, batchCallback: IBatchCallback?, validateResFile: Boolean) {
        SceneResLoader(rDelivery, sceneId, batchCallback, resLoader).load(validateResFile)
    }

    override fun batchLoadLatest(ids: Set<String>, batchCallback: IBatchCallback?) {
        BatchLoader(ids, batchCallback, resLoader).loadLatest()
    }

    override fun batchLoadLatest(ids: Set<String>, batchCallback: IBatchCallback?, validateResFile: Boolean) {
        BatchLoader(ids, batchCallback, resLoader).loadLatest(validateResFile)
    }

    override fun batchLoadLatestByScene(sceneId: Long, batchCallback: IBatchCallback?) {
        SceneResLoader(rDelivery, sceneId, batchCallback, resLoader).loadLatest()
    }

    override fun batchLoadLatestByScene(sceneId: Long, batchCallback: IBatchCallback?, validateResFile: Boolean) {
        SceneResLoader(rDelivery, sceneId, batchCallback, resLoader).loadLatest(validateResFile)
    }

    override fun batchLoadSpecific(resAndTaskIds: Map<String, Long>, batchCallback: IBatchCallback?) {
        // The map keys become the id set, and the full map is also passed so each id can be paired
        // with its task id.
        BatchLoader(resAndTaskIds.keys, batchCallback, resLoader, resAndTaskIds).loadSpecific()
    }

    override fun batchLoadSpecific(
        resAndTaskIds: Map<String, Long>,
        batchCallback: IBatchCallback?,
        validateResFile: Boolean
    ) {
        BatchLoader(resAndTaskIds.keys, batchCallback, resLoader, resAndTaskIds).loadSpecific(validateResFile)
    }

    override fun batchPreloadLatest(ids: Set<String>, batchCallback: IBatchCallback?) {
        BatchLoader(ids, batchCallback, resLoader).preloadLatest()
    }

    override fun batchPreloadLatest(ids: Set<String>, batchCallback: IBatchCallback?, validateResFile: Boolean) {
        BatchLoader(ids, batchCallback, resLoader).preloadLatest(validateResFile)
    }

    override fun cancelDownloading(resId: String): Boolean {
        // Goes through DownloadingTaskManager directly rather than through any state held by this
        // instance.
        return DownloadingTaskManager.cancelTasks(resId)
    }

    override fun clearRemoteLoadInterceptor() {
        remoteLoadInterceptManager.clearInterceptor()
    }

    override fun clearResRefreshListener() {
        resRefreshManager.clearListener()
    }

    /**
     * Clears local resources first, then the remote config cache (if RDelivery exists), then any
     * pending file deletions.
     */
    override fun deleteAll() {
        localResConfigManager.deleteAllRes()
        rDelivery?.clearAllCache()
        PendingDeleteManager.clearAll()
    }

    override fun deleteRes(res: IRes) {
        // When the config manager cannot delete the resource, its files are removed directly: the
        // local path always, and the originLocal path too when the resource is a ResConfig that
        // has one.
        if (!localResConfigManager.tryDeleteRes(res)) {
            deleteResFile(res.localPath)
            (res as? ResConfig)?.originLocal?.apply {
                deleteResFile(this)
            }
        }
    }

    override fun deleteRes(resId: String) {
        localResConfigManager.deleteRes(resId)
    }

    override fun deleteResWithDelayOption(resId: String, pendingDeleteResFile: Boolean) {
        localResConfigManager.deleteRes(resId, pendingDeleteResFile)
    }

    override fun deleteSpecificTaskRes(resId: String, taskId: Long) {
        localResConfigManager.deleteSpecificTaskRes(resId, taskId)
    }

    override fun fetchResConfig(resId: String, callback: IResCallback?) {
        resLoader.fetchResConfig(resId, callback)
    }

    /**
     * Returns null for blank ids. The preset is prepared before the local lookup so it can take
     * part in it, and a found resource has its version locked.
     */
    override fun get(resId: String, validateResFile: Boolean): IRes? {
        if (resId.isBlank()) return null
        val resLoadRequest = makeRequest(resId)
        presetRes.prepare(resId)
        val localRes = resLoadRequest.syncGetLocalRes(validateResFile)
        if (localRes != null) {
            lockResVersion(resId)
        }

        // The refresh listener is notified even when nothing was found, in which case it receives
        // null.
        resRefreshManager.notifyRefresh(localRes)

        return localRes
    }

    override fun getFetchedResConfig(resId: String): IRes? {
        // Converts the RDelivery data for this key into a ResConfig; the result is null when there
        // is no RDelivery or no data for the key.
        return rDelivery?.getRDeliveryDataByKey(resId, null, true)?.run {
            toResConfig(this)
        }
    }

    override fun getHitSubTaskTags(): String {
        // The empty string and -1 below are what callers get when RDelivery is missing.
        return rDelivery?.getHitSubTaskTags() ?: ""
    }

    override fun getLastFullRequestServerTime(): Long {
        return rDelivery?.lastFullRequestServerTime ?: -1
    }

    override fun getLastRequestServerTime(key: String): Long {
        return rDelivery?.getLastRequestServerTime(key) ?: -1
    }

    override fun getLatest(resId: String, validateResFile: Boolean): IRes? {
        if (resId.isBlank()) {
            return null
        }
        // Uses mode 2, where get uses the default mode 1; unlike get, it does not lock the version
        // of what it finds.
        val resLoadRequest = makeRequest(resId, 2)
        presetRes.prepare(resId)
        val localRes = resLoadRequest.syncGetLocalRes(validateResFile)
        resRefreshManager.notifyRefresh(localRes)
        return localRes
    }

    override fun getPresetResConfig(resId: String): IRes? {
        if (resId.isBlank()) return null
        return presetRes.getPresetRes(resId)
    }

    override fun getRDeliveryInstance(): RDelivery? {
        return rDelivery
    }

    override fun getSpecific(resId: String, taskId: Long, validateResFile: Boolean): IRes? {
        if (resId.isBlank()) {
            return null
        }
        // Uses mode 4 with the given task id; it neither locks the version nor notifies the
        // refresh listener.
        val resLoadRequest = makeRequest(resId, 4)
        resLoadRequest.setTaskId(taskId)
        presetRes.prepare(resId)
        return resLoadRequest.syncGetLocalRes(validateResFile)
    }

    override fun getStatus(resId: String): LocalResStatus {
        // Reports UNKNOWN without RDelivery; otherwise a new checker is built on each call from
        // the shared manager and validator.
        val safeRDelivery = rDelivery ?: return LocalResStatus.UNKNOWN
        val statusChecker = LocalResStatusChecker(localResConfigManager, safeRDelivery, localResValidator)
        return statusChecker.check(resId)
    }

    override fun isResFileValid(res: IRes): Boolean {
        // Anything that is not a ResConfig counts as invalid.
        return (res as? ResConfig)?.checkResFileValid(appInfo) ?: false
    }

    override fun load(resId: String, callback: IResCallback?) {
        resLoader.load(resId, callback)
    }

    override fun load(resId: String, callback: IResCallback?, validateResFile: Boolean) {
        resLoader.load(resId, callback, validateResFile = validateResFile)
    }

    override fun loadLatest(resId: String, callback: IResCallback?) {
        // Defers to the IResHub default implementation instead of calling resLoader directly.
        super.loadLatest(resId, callback)
    }

    override fun loadLatest(
        resId: String,
        callback: IResCallback?,
        forceRequestRemoteConfig: Boolean
    ) {
        // The third argument is passed as null; the force flag decides whether the remote config
        // must be requested again.
        resLoader.loadLatest(resId, callback, null, forceRequestRemoteConfig)
    }

    override fun loadLatest(
        resId: String,
        callback: IResCallback?,
        forceRequestRemoteConfig: Boolean,
        validateResFile: Boolean
    ) {
        resLoader.loadLatest(resId, callback, null, forceRequestRemoteConfig = forceRequestRemoteConfig, validateResFile = validateResFile)
    }

    override fun loadSpecific(resId: String, taskId: Long, callback: IResCallback?) {
        resLoader.loadSpecific(resId, taskId, callback)
    }

    override fun loadSpecific(resId: String, taskId: Long, callback: IResCallback?, validateResFile: Boolean) {
        resLoader.loadSpecific(resId, taskId, callback, validateResFile = validateResFile)
    }

    override fun preloadLatest(resId: String, callback: IResCallback?) {
        resLoader.preloadLatest(resId, callback)
    }

    override fun preloadLatest(resId: String, callback: IResCallback?, validateResFile: Boolean) {
        resLoader.preloadLatest(resId, callback, validateResFile)
    }

    override fun requestFullRemoteResConfig(listener: FullReqResultListener?) {
        rDelivery?.requestFullRemoteData(listener)
    }

    override fun requestMultiRemoteResConfig(
        keys: List<String>,
        listener: MultiKeysReqResultListener
    ) {
        rDelivery?.requestMultiRemoteData(keys, listener)
    }

    override fun setFullResConfigUpdateListener(listener: FullReqResultListener?) {
        // Replaces the listener on the RDelivery instance and has no effect when RDelivery is
        // missing.
        rDelivery?.fullReqResultListener = listener
    }

    override fun setRemoteLoadInterceptor(interceptor: IRemoteLoadInterceptor) {
        remoteLoadInterceptManager.setInterceptor(interceptor)
    }

    override fun setResRefreshListener(listener: IResRefreshListener) {
        resRefreshManager.setListener(listener)
    }

    override fun updateCustomProperties(key: String, value: String?) {
        rDelivery?.setCustomParam(key, value)
    }

    internal fun getRemoteLoadInterceptManager(): RemoteLoadInterceptManager {
        return remoteLoadInterceptManager
    }

    /**
     * Called by get after a hit; it is internal so other classes in the module can lock and unlock
     * versions too.
     */
    internal fun lockResVersion(resId: String) {
        localResConfigManager.lockResVersion(resId)
    }

    internal fun unlockResVersion(resId: String) {
        localResConfigManager.unlockResVersion(resId)
    }

    /**
     * The null check makes repeat calls harmless. The preloader and the delete listener are
     * attached only when creation succeeds, so a failed creation leaves the hub working on local
     * data only.
     */
    private fun initRDelivery(listener: FullReqResultListener? = null, extraParams: ResHubInstanceExtraParams? = null) {
        if (rDelivery == null) {
            val delivery = RDeliveryCreator.create(appInfo, listener, extraParams)
            rDelivery = delivery
            if (delivery != null) {
                val checker = AutoPreloadLoader(delivery, this, appInfo)
                checker.start()
                delivery.addDataChangeListener(dataChangeListener)
            }
        }
    }

    /**
     * Defaults give mode 1, no batch context, no forced remote request, no preset config and file
     * validation turned on.
     */
    internal fun makeRequest(
        resId: String,
        mode: Int = 1,
        batchContext: BatchContext? = null,
        forceRequestRemoteConfig: Boolean = false,
        presetResConfig: ResConfig? = null,
        validateResFile: Boolean = true
    ): ResLoadRequest {
        return ResLoadRequest(
            appInfo,
            resId,
            localResConfigManager,
            resRefreshManager,
            batchContext,
            presetResConfig,
            validateResFile
        )
            .also {
                // markStart runs first, before the mode, RDelivery and force flag are set on the
                // new request; rDelivery may be null at this point.
                it.markStart()
                it.setMode(mode)
                it.setRDelivery(rDelivery)
                it.setForceRequestRemoteConfig(forceRequestRemoteConfig)
            }
    }
}
