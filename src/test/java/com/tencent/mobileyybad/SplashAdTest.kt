package com.tencent.mobileyybad

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.tencent.mobileyybad.comm.constants.LoadAdParams
import com.tencent.mobileyybad.comm.util.AdError
import com.tencent.mobileyybad.plugin.YYBAdPluginManager
import com.tencent.mobileyybad.plugin.main.StandInAdPlugin
import com.tencent.mobileyybad.tg.splash.YYBAdSplashAD
import com.tencent.mobileyybad.tg.splash.YYBAdSplashADListener
import com.tencent.mobileyybad.tg.splash.YYBAdSplashOrder
import com.tencent.mobileyybad.tg.splash.YYBAdSplashPreloadListener
import com.tencent.mobileyybad.tg.splash.YYBAdSplashPreloader
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashAdTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = CopyOnWriteArrayList<String>()
    private val listener = object : YYBAdSplashADListener {
        override fun onADFetch() { events.add("fetch") }
        override fun onADFetchWithResult(order: YYBAdSplashOrder?) { events.add("order ${order?.title}") }
        override fun onADPresent() { events.add("present") }
        override fun onADExposure() { events.add("exposure") }
        override fun onADTick(millisUntilFinished: Long) { events.add("tick $millisUntilFinished") }
        override fun onADClicked() { events.add("click") }
        override fun onADSkip() { events.add("skip") }
        override fun onADDismissed() { events.add("dismiss") }
        override fun onNoAD(error: AdError?) { events.add("noAD ${error?.errorCode}") }
    }

    @Test
    fun splashFetchesShowsCountsDownAndReportsClickSkipAndDismiss() {
        // Unregistering makes sure no plugin from an earlier install is loaded, so both calls
        // below must fail.
        YYBAdPluginManager.unregisterClassLoader()
        YYBAdSplashAD(activity, "app", "pos", listener).fetchAndShowIn(FrameLayout(activity))
        YYBAdSplashAD(activity, "", "pos", listener).fetchAdOnly()
        // No looper idling happens before this check, so both failures are reported synchronously.
        assertEquals(listOf("noAD 5004", "noAD 5004"), events)
        events.clear()
        assertNull(AdFixture.install())

        val container = FrameLayout(activity)
        val skip = View(activity)
        // This constructor takes a custom skip view, which the second scenario clicks to end the
        // ad.
        val splash = YYBAdSplashAD(activity, skip, "app", "pos", listener)
        splash.setLoadAdParams(LoadAdParams().apply { hotStart = true })
        splash.setBottomSafeAreaHeightDp(40)
        splash.setCustomReportData(mapOf("scene" to "cold"))
        splash.setAdLogoView(View(activity))
        splash.fetchAndShowIn(container)
        // Idling runs the posted fetch, order, present, exposure and the first tick at 5000 ms.
        shadowOf(Looper.getMainLooper()).idle()
        // The ad view is the container's first child. Clicking it records click without stopping
        // the countdown.
        container.getChildAt(0).performClick()
        // Five more seconds of looper time give ticks from 4000 down to 1000 and then dismiss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(
            listOf("fetch", "order Stand-in splash ad", "present", "exposure", "tick 5000", "click", "tick 4000",
                "tick 3000", "tick 2000", "tick 1000", "dismiss"),
            events
        )
        // The setters are recorded with their values: the load params and the report map appear as
        // map strings, and the logo view by name only.
        assertTrue(StandInAdPlugin.calls.containsAll(listOf("Splash.setLoadAdParams({hotStart=true})",
            "Splash.setBottomSafeAreaHeightDp(40)", "Splash.setCustomReportData({scene=cold})", "Splash.setAdLogoView")))

        events.clear()
        val prefetched = YYBAdSplashAD(activity, skip, "app", "pos", listener)
        // fetchAdOnly loads without showing, and showAd later puts the fetched ad into the
        // container.
        prefetched.fetchAdOnly()
        shadowOf(Looper.getMainLooper()).idle()
        prefetched.showAd(container)
        shadowOf(Looper.getMainLooper()).idle()
        // Skip is clicked after the first tick, so the countdown stops at 5000 and skip comes
        // before dismiss.
        skip.performClick()
        assertEquals(listOf("fetch", "order Stand-in splash ad", "present", "exposure", "tick 5000", "skip", "dismiss"), events)
    }

    @Test
    fun preloaderReportsSuccessAndErrorsAndPausesDownloads() {
        assertNull(AdFixture.install())
        val results = CopyOnWriteArrayList<String>()
        val preloadListener = object : YYBAdSplashPreloadListener {
            override fun onLoadSuccess() { results.add("success") }
            override fun onError(error: AdError) { results.add("error ${error.errorCode}") }
        }

        // adCount 2 is passed on to the plugin, as the recorded execute call shows.
        val preloader = YYBAdSplashPreloader(activity, "app", "pos", LoadAdParams().apply { adCount = 2 })
        preloader.execute(preloadListener)
        // pauseAllDownload is forwarded with the preloader's position id.
        preloader.pauseAllDownload()
        // An empty position id gives error 4002 and an empty appId gives 5004, both reported
        // without idling the looper.
        YYBAdSplashPreloader(activity, "app", "").execute(preloadListener)
        YYBAdSplashPreloader(activity, "", "pos").execute(preloadListener)

        assertEquals(listOf("success", "error 4002", "error 5004"), results)
        assertTrue(StandInAdPlugin.calls.containsAll(listOf("SplashPreloader.execute(pos, {adCount=2})", "SplashPreloader.pauseAllDownload(pos)")))
    }
}
