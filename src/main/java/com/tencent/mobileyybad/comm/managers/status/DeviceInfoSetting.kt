/*
 * Holds device info strings keyed by int id; snapshot returns a separate copy of the map, and
 * restoreFrom first clears all entries and then loads the given map.
 */
package com.tencent.mobileyybad.comm.managers.status

import java.util.HashMap

class DeviceInfoSetting {
	
	private val values = HashMap<Int, String>()
	
	fun setDeviceInfoValue(id: Int, value: String) {
		values[id] = value
	}
	
	fun getDeviceInfoValue(id: Int): String? {
		return values[id]
	}
	
	internal fun snapshot(): Map<Int, String> {
		return HashMap(values)
	}
	
	internal fun restoreFrom(map: Map<Int, String>) {
		values.clear()
		values.putAll(map)
	}
	
}
