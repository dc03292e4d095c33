// Stand-in for the RDelivery remote-config client's data item (the maker's SDK is not used): one key's
// config value and switch as the config server sent them.
package com.tencent.rdelivery.data

import org.json.JSONObject

class RDeliveryData(
    val key: String,
    val configValue: String?,
    val switchValue: Boolean?,
) {
    internal fun toJson(): JSONObject = JSONObject()
        .put("value", configValue)
        .put("switch", switchValue)

    override fun equals(other: Any?): Boolean =
        other is RDeliveryData && other.key == key && other.configValue == configValue &&
            other.switchValue == switchValue

    override fun hashCode(): Int = key.hashCode()

    internal companion object {
        fun fromJson(key: String, json: JSONObject) = RDeliveryData(
            key,
            if (json.isNull("value")) null else json.getString("value"),
            if (json.isNull("switch")) null else json.getBoolean("switch"),
        )
    }
}
