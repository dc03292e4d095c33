package com.tencent.mobileyybad.tg.tangram

import com.tencent.mobileyybad.comm.constants.LoadAdParams

/**
 * Device parameters for requesting ads: scene, position type, sync flag and load parameters.
 */
class TAGDeviceParams {
    /**
     * id of scenario to request.
     */
    var scene = 0

    /**
     * Position type of the ad.
     */
    var posType = 0

    /**
     * Whether the request is synchronous, the default value is false
     */
    var isSync = false

    /**
     * Ad loading parameters; null until set.
     */
    private var loadAdParams: LoadAdParams? = null

    /**
     * Only a non-null value can be set, so once set the parameters cannot be cleared back to null.
     */
    fun setLoadAdParams(params: LoadAdParams) {
        loadAdParams = params
    }

    /**
     * Returns null until setLoadAdParams has been called; callers must handle that case.
     */
    fun getLoadAdParams(): LoadAdParams? = loadAdParams
}
