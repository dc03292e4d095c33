// Stand-in for the ad plugin's splash ads (an ad service: not rebuilt): every fetch fills with one plain
// image ad, which shows in the container as a coloured view with a five-second countdown; clicking it or
// the skip view calls back as the host expects.
package com.tencent.mobileyybad.plugin.main.splash

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.mobileyybad.plugin.bridge.AdErrorKeys
import com.tencent.mobileyybad.plugin.bridge.SplashADBridge
import com.tencent.mobileyybad.plugin.bridge.SplashADFactoryBridge
import com.tencent.mobileyybad.plugin.bridge.SplashListenerBridge
import com.tencent.mobileyybad.plugin.bridge.SplashOrderKeys
import com.tencent.mobileyybad.plugin.bridge.SplashPreloadListenerBridge
import com.tencent.mobileyybad.plugin.bridge.SplashPreloaderBridge
import com.tencent.mobileyybad.plugin.main.StandInAdPlugin
import org.json.JSONObject

class YYBAdSplashADFactory : SplashADFactoryBridge {

    override fun create(
        context: Context,
        customSkipView: View?,
        appId: String,
        posId: String,
        listener: SplashListenerBridge,
        fetchDelay: Int
    ): SplashADBridge = StandInSplash(context, customSkipView, posId, listener)

    override fun createPreloader(
        context: Context,
        appId: String,
        posId: String,
        loadAdParamsMap: Map<String, Any>?
    ): SplashPreloaderBridge = object : SplashPreloaderBridge {
        override fun execute(listener: SplashPreloadListenerBridge) {
            StandInAdPlugin.record("SplashPreloader.execute($posId, $loadAdParamsMap)")
            if (posId.isBlank()) {
                listener.onError(mapOf(AdErrorKeys.ERROR_CODE to ERR_NO_POS_ID, AdErrorKeys.ERROR_MSG to "no posId"))
            } else {
                listener.onLoadSuccess()
            }
        }

        override fun pauseAllDownload() {
            StandInAdPlugin.record("SplashPreloader.pauseAllDownload($posId)")
        }
    }

    internal companion object {
        const val ERR_NO_POS_ID = 4002
    }
}

private class StandInSplash(
    private val context: Context,
    private var skipView: View?,
    private val posId: String,
    private val listener: SplashListenerBridge,
) : SplashADBridge {

    private val handler = Handler(Looper.getMainLooper())
    private var fetched = false

    override fun fetchAdOnly() {
        StandInAdPlugin.record("Splash.fetchAdOnly($posId)")
        handler.post { fetch() }
    }

    override fun showAd(container: ViewGroup) {
        StandInAdPlugin.record("Splash.showAd($posId)")
        handler.post { if (fetched) show(container) }
    }

    override fun fetchAndShowIn(container: ViewGroup) {
        StandInAdPlugin.record("Splash.fetchAndShowIn($posId)")
        handler.post { if (fetch()) show(container) }
    }

    private fun fetch(): Boolean {
        if (posId.isBlank()) {
            listener.onNoAD(mapOf(AdErrorKeys.ERROR_CODE to YYBAdSplashADFactory.ERR_NO_POS_ID, AdErrorKeys.ERROR_MSG to "no posId"))
            return false
        }
        fetched = true
        listener.onADFetch()
        listener.onADFetchWithResult(mapOf(
            SplashOrderKeys.TITLE to "Stand-in splash ad",
            SplashOrderKeys.CORPORATE_NAME to "Stand-in",
            SplashOrderKeys.IS_VIDEO_AD to false,
            SplashOrderKeys.AD_JSON to JSONObject().put("pos_id", posId).toString(),
            SplashOrderKeys.EXPOSURE_DELAY to 0,
        ))
        return true
    }

    private fun show(container: ViewGroup) {
        val adView = TextView(context).apply {
            text = "AD"
            textSize = 48f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0x1E, 0x6F, 0xE8))
            setOnClickListener {
                StandInAdPlugin.record("Splash.click($posId)")
                listener.onADClicked()
            }
        }
        container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        skipView?.setOnClickListener {
            handler.removeCallbacksAndMessages(null)
            listener.onADSkip()
            listener.onADDismissed()
        }
        listener.onADPresent()
        listener.onADExposure()
        tick(COUNTDOWN_MS)
    }

    private fun tick(remaining: Long) {
        if (remaining <= 0) {
            listener.onADDismissed()
            return
        }
        listener.onADTick(remaining)
        handler.postDelayed({ tick(remaining - TICK_MS) }, TICK_MS)
    }

    override fun setSkipView(view: View) {
        skipView = view
        StandInAdPlugin.record("Splash.setSkipView")
    }

    override fun setPureSkipView(view: View) = StandInAdPlugin.record("Splash.setPureSkipView")
    override fun setFloatView(view: View) = StandInAdPlugin.record("Splash.setFloatView")
    override fun setCustomReportData(data: Map<String, Any?>?) = StandInAdPlugin.record("Splash.setCustomReportData($data)")
    override fun setCustomDynamicData(data: String?) = StandInAdPlugin.record("Splash.setCustomDynamicData($data)")
    override fun setPreloadView(view: View) = StandInAdPlugin.record("Splash.setPreloadView")
    override fun setAdLogoView(view: View) = StandInAdPlugin.record("Splash.setAdLogoView")
    override fun reportCost(type: Int, cost: Int, extraInfo: Map<String, Any?>?) =
        StandInAdPlugin.record("Splash.reportCost($type, $cost, $extraInfo)")
    override fun setCanShowFreeModeAd(canShowFreemodeAd: Boolean) =
        StandInAdPlugin.record("Splash.setCanShowFreeModeAd($canShowFreemodeAd)")
    override fun reportNoUseSplashReason(reason: Int) = StandInAdPlugin.record("Splash.reportNoUseSplashReason($reason)")
    override fun setBottomSafeAreaHeightDp(height: Int) = StandInAdPlugin.record("Splash.setBottomSafeAreaHeightDp($height)")
    override fun setLoadAdParams(data: Map<String, Any?>?) = StandInAdPlugin.record("Splash.setLoadAdParams($data)")

    private companion object {
        const val COUNTDOWN_MS = 5000L
        const val TICK_MS = 1000L
    }
}
