// Stand-in for the RDelivery remote-config client (the maker's SDK and service are not used). It pulls the
// configs of its app id from the config server named by the system property [SERVER_PROPERTY] (see
// ConfigServer in this folder), keeps them in its storage and answers every call from them.
package com.tencent.rdelivery

import android.content.Context
import com.tencent.raft.standard.net.IRNetwork
import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.listener.AddExperienceListResultListener
import com.tencent.rdelivery.listener.DataChangeListener
import com.tencent.rdelivery.listener.FullReqResultListener
import com.tencent.rdelivery.listener.MultiKeysReqResultListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class RDelivery private constructor(
    private val setting: RDeliverySetting,
    private val injector: DependencyInjector,
) {

    private val storage = injector.storageFactory.createStorage("rdelivery_${setting.appId}")
    private val datas = ConcurrentHashMap<String, RDeliveryData>()
    private val customParams = ConcurrentHashMap(setting.customProperties)
    private val dataChangeListeners = CopyOnWriteArrayList<DataChangeListener>()
    private val keyServerTimes = ConcurrentHashMap<String, Long>()

    @Volatile
    private var loaded = false

    @Volatile
    private var hitSubTaskTags: String? = null

    /** Hears the result of every full pull, also the periodic ones. */
    @Volatile
    var fullReqResultListener: FullReqResultListener? = null

    @Volatile
    var lastFullRequestServerTime: Long = 0
        private set

    /**
     * @param readDiskWhenNotLoaded when the stored configs have not been read yet, read them first;
     * otherwise answer [defaultData] until then.
     */
    fun getRDeliveryDataByKey(key: String, defaultData: RDeliveryData?, readDiskWhenNotLoaded: Boolean): RDeliveryData? {
        if (readDiskWhenNotLoaded) ensureLoaded()
        return datas[key] ?: defaultData
    }

    fun isOnByKey(key: String, defaultValue: Boolean, readDiskWhenNotLoaded: Boolean): Boolean =
        getRDeliveryDataByKey(key, null, readDiskWhenNotLoaded)?.switchValue ?: defaultValue

    fun getHitSubTaskTags(): String? = hitSubTaskTags

    fun getLastRequestServerTime(key: String): Long = keyServerTimes[key] ?: 0

    fun setCustomParam(key: String, value: String?) {
        if (value == null) customParams.remove(key) else customParams[key] = value
    }

    fun addDataChangeListener(listener: DataChangeListener) {
        dataChangeListeners.addIfAbsent(listener)
    }

    fun requestFullRemoteData(listener: FullReqResultListener?) {
        injector.task.post(Runnable {
            pull(null,
                onSuccess = {
                    listener?.onSuccess()
                    fullReqResultListener?.onSuccess()
                },
                onFail = { reason ->
                    listener?.onFail(reason)
                    fullReqResultListener?.onFail(reason)
                })
        })
    }

    fun requestMultiRemoteData(keys: List<String>, listener: MultiKeysReqResultListener) {
        injector.task.post(Runnable {
            pull(keys,
                onSuccess = { listener.onSuccess(keys.mapNotNull { datas[it] }) },
                onFail = { reason -> listener.onFail(reason) })
        })
    }

    fun addUserToExperienceList(
        qrCodeContent: String,
        customIDType: String?,
        customIDValue: String?,
        listener: AddExperienceListResultListener?
    ) {
        injector.task.post(Runnable {
            val body = JSONObject()
                .put("appId", setting.appId)
                .put("userId", setting.userId)
                .put("qrCode", qrCodeContent)
                .put("idType", customIDType)
                .put("idValue", customIDValue)
            send("experience", body,
                onSuccess = { response ->
                    val code = JSONObject(response).optInt("code", -1)
                    if (code == 0) listener?.onSuccess() else listener?.onFail("code=$code")
                },
                onFail = { reason -> listener?.onFail(reason) })
        })
    }

    /** Drops every kept config, in memory and in storage. */
    fun clearAllCache() {
        datas.clear()
        keyServerTimes.clear()
        lastFullRequestServerTime = 0
        hitSubTaskTags = null
        storage.clear()
        loaded = true
    }

    @Synchronized
    private fun ensureLoaded() {
        if (loaded) return
        storage.allKeys().forEach { key ->
            storage.getString(key, null)?.let { raw ->
                runCatching { datas[key] = RDeliveryData.fromJson(key, JSONObject(raw)) }
            }
        }
        loaded = true
    }

    /** Pulls [keys] (all keys when null), then stores the result and tells the change listeners. */
    private fun pull(keys: List<String>?, onSuccess: () -> Unit, onFail: (String) -> Unit) {
        ensureLoaded()
        val body = JSONObject()
            .put("appId", setting.appId)
            .put("appKey", setting.appKey)
            .put("userId", setting.userId)
            .put("bundleId", setting.bundleId)
            .put("hostAppVersion", setting.hostAppVersion)
            .put("isDebugPackage", setting.isDebugPackage)
            .put("devModel", setting.devModel)
            .put("devManufacturer", setting.devManufacturer)
            .put("systemVersion", setting.androidSystemVersion)
            .put("customProperties", JSONObject(HashMap(customParams)))
        keys?.let { body.put("keys", JSONArray(it)) }
        send("pull", body, onFail = onFail, onSuccess = { response ->
            val json = JSONObject(response)
            val serverTime = json.optLong("serverTime")
            val configs = json.optJSONObject("configs") ?: JSONObject()
            val pulled = configs.keys().asSequence().associateWith { RDeliveryData.fromJson(it, configs.getJSONObject(it)) }
            // A full pull replaces everything; a key pull replaces only the keys asked for.
            val scope = keys ?: (datas.keys + pulled.keys).toList()
            scope.forEach { key -> update(key, pulled[key]) }
            if (keys == null) {
                lastFullRequestServerTime = serverTime
                hitSubTaskTags = json.optString("hitSubTaskTags", "")
            } else {
                keys.forEach { keyServerTimes[it] = serverTime }
            }
            onSuccess()
        })
    }

    private fun update(key: String, newData: RDeliveryData?) {
        val oldData = datas[key]
        if (oldData == newData) return
        if (newData == null) {
            datas.remove(key)
            storage.remove(key)
        } else {
            datas[key] = newData
            storage.putString(key, newData.toJson().toString())
        }
        dataChangeListeners.forEach { it.onDataChange(key, oldData, newData) }
    }

    private fun send(path: String, body: JSONObject, onSuccess: (String) -> Unit, onFail: (String) -> Unit) {
        val server = System.getProperty(SERVER_PROPERTY)
        if (server.isNullOrBlank()) {
            onFail("no config server: system property $SERVER_PROPERTY is not set")
            return
        }
        injector.network.requestWithMethod("POST", "$server/rdelivery/$path", body.toString(),
            object : IRNetwork.INetworkResult {
                override fun onSuccess(result: String) {
                    runCatching { onSuccess(result) }.onFailure {
                        injector.log.e(TAG, "bad response from $path", it)
                        onFail("bad response: ${it.message}")
                    }
                }

                override fun onFail(result: IRNetwork.ResultInfo) {
                    onFail("${result.errorType} ${result.errorCode} ${result.errorMessage}")
                }
            })
    }

    private fun schedulePeriodicPull() {
        val delayMs = setting.updateInterval * 1000L
        if (delayMs <= 0) return
        injector.task.postDelayed(Runnable {
            requestFullRemoteData(null)
            schedulePeriodicPull()
        }, delayMs)
    }

    companion object {
        private const val TAG = "RDelivery"

        /** The system property holding the config server's base URL. */
        const val SERVER_PROPERTY = "rdelivery.server.url"

        /**
         * Creates a client; with [RDeliverySetting.UpdateStrategy.START_UP] it pulls every config at once
         * and tells [listener] the result, with PERIODIC it pulls again every update interval.
         */
        @JvmStatic
        fun create(
            context: Context,
            setting: RDeliverySetting,
            injector: DependencyInjector,
            listener: FullReqResultListener?
        ): RDelivery {
            val delivery = RDelivery(setting, injector)
            if (setting.updateStrategy and RDeliverySetting.UpdateStrategy.START_UP.value != 0) {
                delivery.requestFullRemoteData(listener)
            }
            if (setting.updateStrategy and RDeliverySetting.UpdateStrategy.PERIODIC.value != 0) {
                delivery.schedulePeriodicPull()
            }
            return delivery
        }
    }
}
