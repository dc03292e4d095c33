/*
 * Process-wide holder for ResHub setup and a cache of IResHub instances. init must run before the
 * lateinit delegates or params are read, because reading them earlier throws. init sets them,
 * opens MMKV-backed config storage, clears the cached instances and pending deletions, and reports
 * how long it took. getResHub returns one instance per appId, target and env, and builds it on the
 * first request.
 */
package com.tencent.rdelivery.reshub.core

import android.app.Application
import android.os.SystemClock
import com.tencent.mmkv.MMKV
import com.tencent.raft.standard.file.IRFile
import com.tencent.raft.standard.log.IRLog
import com.tencent.raft.standard.net.IRDownload
import com.tencent.raft.standard.net.IRNetwork
import com.tencent.raft.standard.report.IRReport
import com.tencent.raft.standard.storage.IRStorage
import com.tencent.rdelivery.dependencyimpl.MmkvStorage
import com.tencent.rdelivery.listener.FullReqResultListener
import com.tencent.rdelivery.reshub.FileUtil
import com.tencent.rdelivery.reshub.LogDebug
import com.tencent.rdelivery.reshub.api.IDeviceInfo
import com.tencent.rdelivery.reshub.api.IRemoteLoadInterceptor
import com.tencent.rdelivery.reshub.api.IResHub
import com.tencent.rdelivery.reshub.api.IResHubCenter
import com.tencent.rdelivery.reshub.api.IResHubPresetResConfigDelegate
import com.tencent.rdelivery.reshub.api.IResHubUnzipConfigDelegate
import com.tencent.rdelivery.reshub.api.IResHubVersionDelegate
import com.tencent.rdelivery.reshub.api.ResHubInstanceExtraParams
import com.tencent.rdelivery.reshub.api.ResHubParams
import com.tencent.rdelivery.reshub.api.TargetType
import com.tencent.rdelivery.reshub.impl.DefaultPresetResConfigDelegateImpl
import com.tencent.rdelivery.reshub.processor.AbsProcessor
import com.tencent.rdelivery.reshub.util.PendingDeleteManager
import java.util.concurrent.ConcurrentHashMap

/**
 * ResHub 入口：保存全局参数与各个代理，并按 (appId, target, env) 缓存 IResHub 实例。
 */
object ResHubCenter : IResHubCenter {

    /**
     * The setters are private, so only init assigns these properties.
     */
    lateinit var context: Application
        private set
    lateinit var params: ResHubParams
        private set
    lateinit var downloadDelegate: IRDownload
        private set
    lateinit var networkDelegate: IRNetwork
        private set
    lateinit var reportDelegate: IRReport
        private set

    /** 本地资源配置的存储，按参数中的存储名称创建 */
    lateinit var configStorageDelegate: IRStorage
        private set

    /** 解压实现，默认使用 java.util.zip（不支持加密压缩包） */
    var fileDelegate: IRFile = object : IRFile {
        // A non-empty password returns -1 without trying, because this default can't open
        // encrypted archives; otherwise FileUtil.unzip's status codes pass through unchanged.
        override fun unzipFileAtPath(path: String, destination: String, overwrite: Boolean, password: String): Int =
            if (password.isNotEmpty()) -1 else FileUtil.unzip(path, destination, overwrite)
    }

    /** 上报中的设备信息 */
    var deviceInfo: IDeviceInfo = DefaultDeviceInfoImpl()
    var versionDelegate: IResHubVersionDelegate? = null
    var unzipConfigDelegate: IResHubUnzipConfigDelegate = DefaultUnzipConfigDelegateImpl()
    var presetResConfigDelegate: IResHubPresetResConfigDelegate = DefaultPresetResConfigDelegateImpl()

    /** .7z 资源的解压实现；为空时 .7z 资源不解压 */
    var sevenZipDecompressor: IRFile? = null

    /**
     * Copied from params in init but can be changed at runtime afterwards; volatile, so other
     * threads see the new value.
     */
    @Volatile
    var enableBatchPriorityCallDownload: Boolean = false

    /**
     * Keyed by appId, target and env joined with "|", for example "app|AndroidApp|test".
     */
    private val resHubs = ConcurrentHashMap<String, IResHub>()

    fun init(
        application: Application,
        params: ResHubParams,
        downloadDelegate: IRDownload,
        networkDelegate: IRNetwork,
        reportDelegate: IRReport,
    ) {
        val start = SystemClock.elapsedRealtime()
        context = application
        this.params = params
        this.downloadDelegate = downloadDelegate
        this.networkDelegate = networkDelegate
        this.reportDelegate = reportDelegate
        enableBatchPriorityCallDownload = params.enableBatchPriorityCallDownload
        // MMKV has to be initialized before the MmkvStorage on the next line is created.
        MMKV.initialize(application)
        // The store name is prefixed, so a configStoreName of "store" gives "reshub_store".
        configStorageDelegate = MmkvStorage("reshub_${params.configStoreName}")
        // A new init starts from a clean set of instances, built on this setup.
        resHubs.clear()
        PendingDeleteManager.clearAll()
        // The elapsed time comes from elapsedRealtime, which is monotonic and unaffected by
        // wall-clock changes.
        RaftxHelper.reportInit(application, true, SystemClock.elapsedRealtime() - start)
    }

    /**
     * Lets callers check first, because reading params before init throws
     * UninitializedPropertyAccessException.
     */
    fun isParamsInitialized(): Boolean = ::params.isInitialized

    fun setLogDelegate(log: IRLog) {
        LogDebug.delegate = log
    }

    /** 没有可注入的处理器时为空 */
    fun getInjectedProcessor(): List<AbsProcessor> = emptyList()

    /**
     * Once a key is cached, the listener, interceptor and extraParams of later calls with the same
     * key are ignored. Two concurrent first calls may each build an instance, but only one is
     * stored and returned.
     */
    override fun getResHub(
        appId: String,
        appKey: String,
        target: TargetType,
        env: String,
        listener: FullReqResultListener?,
        interceptor: IRemoteLoadInterceptor?,
        extraParams: ResHubInstanceExtraParams?
    ): IResHub = resHubs.getOrPut("$appId|$target|$env") {
        // A null extraParams or resHubParams leaves localPresetPath null.
        val appInfo = AppInfo(appId, appKey, target, env, extraParams?.resHubParams?.localPresetPath)
        ResHub(appInfo, listener, extraParams).also { hub -> interceptor?.let { hub.setRemoteLoadInterceptor(it) } }
    }
}
