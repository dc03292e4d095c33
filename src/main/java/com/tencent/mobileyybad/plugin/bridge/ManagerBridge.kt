/*
 * init reports completion through onSuccess, or an Int error through onError; getActionTrigger
 * returns the ActionTriggerBridge.
 */
package com.tencent.mobileyybad.plugin.bridge

import android.content.Context

interface ManagerBridge {
    fun init(context: Context, appId: String?, onSuccess: () -> Unit, onError: (Int) -> Unit)
    fun getActionTrigger(): ActionTriggerBridge
}
