/*
 * Declares a splash ad. fetchAdOnly takes no container, while showAd and fetchAndShowIn take a
 * ViewGroup. The view setters take non-null Views, and the report, dynamic and load parameter
 * setters accept null.
 */
package com.tencent.mobileyybad.plugin.bridge

import android.view.View
import android.view.ViewGroup

interface SplashADBridge {
    fun fetchAdOnly()
    fun showAd(container: ViewGroup)
    fun fetchAndShowIn(container: ViewGroup)
    fun setSkipView(view: View)
    fun setPureSkipView(view: View)
    fun setFloatView(view: View)
    fun setCustomReportData(data: Map<String, Any?>?)
    fun setCustomDynamicData(data: String?)
    fun setPreloadView(view: View)
    fun setAdLogoView(view: View)
    /**
     * extraInfo is nullable, and type and cost are plain Ints.
     */
    fun reportCost(type: Int, cost: Int, extraInfo: Map<String, Any?>?)
    fun setCanShowFreeModeAd(canShowFreemodeAd: Boolean)
    fun reportNoUseSplashReason(reason: Int)
    fun setBottomSafeAreaHeightDp(height: Int)
    fun setLoadAdParams(data: Map<String, Any?>?)
}
