/*
 * The view arrives in a WeakReference, so get() can return null once the view is collected; check
 * before use.
 */
package com.tencent.mobileyybad.plugin.bridge

import android.view.View
import java.lang.ref.WeakReference

interface ExposureCallbackBridge {
    fun onExposure(view: WeakReference<View>)
}
