/*
 * update builds a View from an untyped rewards map, so its keys and value types are not checked at
 * compile time.
 */
package com.tencent.mobileyybad.plugin.bridge

import android.view.View

interface DialogContentViewBridge {
    fun update(rewardsParams: Map<*, *>): View
}
