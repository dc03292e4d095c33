/*
 * Supplies fixed placeholder device details: the "[NotSet]" marker for manufacturer and model, and
 * 0 as system version.
 */
package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.reshub.api.IDeviceInfo

internal class DefaultDeviceInfoImpl : IDeviceInfo {

    override fun getManufacturer(): String {
        return "[NotSet]"
    }

    override fun getModelName(): String {
        return "[NotSet]"
    }

    override fun getSystemVersion(): Int {
        return 0
    }

}
