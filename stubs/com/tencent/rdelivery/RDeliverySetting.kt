// Stand-in for the RDelivery remote-config client's setting (the maker's SDK is not used); the builder holds
// the setters this project calls, and every value is sent to the config server with each pull.
package com.tencent.rdelivery

class RDeliverySetting private constructor(builder: Builder) {

    val appId: String = builder.appId
    val appKey: String = builder.appKey
    val userId: String = builder.userId
    val bundleId: String = builder.bundleId
    val hostAppVersion: String = builder.hostAppVersion
    val isDebugPackage: Boolean = builder.isDebugPackage
    val updateStrategy: Int = builder.updateStrategy
    val updateInterval: Int = builder.updateInterval
    val devModel: String = builder.devModel
    val devManufacturer: String = builder.devManufacturer
    val androidSystemVersion: String = builder.androidSystemVersion
    val enableDetailLog: Boolean = builder.enableDetailLog
    val customProperties: Map<String, String> = builder.customProperties

    /** Bit flags: a setting may combine several with `or`. */
    enum class UpdateStrategy(val value: Int) {
        START_UP(1),
        PERIODIC(2),
        HOT_RELOAD(4),
        NETWORK_RECONNECT(8),
    }

    class Builder {
        internal var appId = ""
        internal var appKey = ""
        internal var userId = ""
        internal var bundleId = ""
        internal var hostAppVersion = ""
        internal var isDebugPackage = false
        internal var updateStrategy = 0
        internal var updateInterval = 0
        internal var devModel = ""
        internal var devManufacturer = ""
        internal var androidSystemVersion = ""
        internal var enableDetailLog = false
        internal var customProperties: Map<String, String> = emptyMap()

        fun setAppId(value: String) = apply { appId = value }
        fun setAppKey(value: String) = apply { appKey = value }
        fun setUserId(value: String) = apply { userId = value }
        fun setBundleId(value: String) = apply { bundleId = value }
        fun setHostAppVersion(value: String) = apply { hostAppVersion = value }
        fun setIsDebugPackage(value: Boolean) = apply { isDebugPackage = value }
        fun setUpdateStrategy(value: Int) = apply { updateStrategy = value }
        /** Seconds between periodic pulls. */
        fun setUpdateInterval(value: Int) = apply { updateInterval = value }
        fun setDevModel(value: String) = apply { devModel = value }
        fun setDevManufacturer(value: String) = apply { devManufacturer = value }
        fun setAndroidSystemVersion(value: String) = apply { androidSystemVersion = value }
        fun setEnableDetailLog(value: Boolean) = apply { enableDetailLog = value }
        fun setCustomProperties(value: Map<String, String>) = apply { customProperties = HashMap(value) }
        fun build() = RDeliverySetting(this)
    }
}
