/*
 * Device identity data; only the system version may be null.
 */
package com.tencent.rdelivery.reshub.api

interface IDeviceInfo {

    fun getManufacturer(): String
    fun getModelName(): String
    fun getSystemVersion(): Int?
}
