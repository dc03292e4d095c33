// Stand-in for the RDelivery remote-config client's listeners (the maker's SDK is not used).
package com.tencent.rdelivery.listener

import com.tencent.rdelivery.data.RDeliveryData

/** A key whose data changed; [newData] is null when the server no longer has the key. */
interface DataChangeListener {
    fun onDataChange(key: String, oldData: RDeliveryData?, newData: RDeliveryData?)
}

interface FullReqResultListener {
    fun onSuccess()
    fun onFail(reason: String)
}

interface MultiKeysReqResultListener {
    /** The data the server holds for the requested keys; keys it lacks are left out. */
    fun onSuccess(datas: List<RDeliveryData>)
    fun onFail(reason: String)
}

interface AddExperienceListResultListener {
    fun onSuccess()
    fun onFail(reason: String)
}
