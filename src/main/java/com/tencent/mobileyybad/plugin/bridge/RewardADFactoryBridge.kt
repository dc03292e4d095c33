/*
 * create takes a context, appId, posId and listener, all non-null, and returns a RewardADBridge.
 */
package com.tencent.mobileyybad.plugin.bridge

import android.content.Context

interface RewardADFactoryBridge {
    fun create(context: Context, appId: String, posId: String, listener: RewardListenerBridge): RewardADBridge
}
