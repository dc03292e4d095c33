package com.tencent.mobileyybad

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.tencent.mobileyybad.comm.util.AdError
import com.tencent.mobileyybad.tg.rewardAD.RewardResult
import com.tencent.mobileyybad.tg.rewardAD.YYBAdRewardAD
import com.tencent.mobileyybad.tg.rewardAD.YYBAdRewardADData
import com.tencent.mobileyybad.tg.rewardAD.YYBAdRewardADListener
import com.tencent.mobileyybad.tg.tangram.YYBAdManager
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.ConfigServer
import yyb.ai.y1791530510651ca5d160eb9174d75.AppHarness

@RunWith(RobolectricTestRunner::class)
class RewardAdTest {

    private val server = ConfigServer.start()
    /**
     * Robolectric builds and starts a real Activity, which the ad needs in order to host its
     * dialog.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = CopyOnWriteArrayList<String>()
    private val listener = object : YYBAdRewardADListener {
        override fun onADLoad() { events.add("load") }
        override fun onADCached() { events.add("cached") }
        override fun onADExpose() { events.add("expose") }
        override fun onADShow() { events.add("show") }
        override fun onADClick() { events.add("click") }
        override fun onReward() { events.add("reward") }
        // Both onReward overloads are recorded, the second with the RewardResult's secId, so the
        // order in which they are called can be checked.
        override fun onReward(rewardResult: RewardResult) { events.add("reward ${rewardResult.secId}") }
        override fun onADComplete() { events.add("complete") }
        override fun onADClose() { events.add("close") }
        override fun onADPlay(data: YYBAdRewardADData) { events.add("play ${data.getAdId()} ${data.getECPM()}") }
        override fun onError(error: AdError) { events.add("error ${error.errorCode}") }
    }
    private val ad = JSONObject().put("ad_id", "ad-1").put("ecpm", 120).put("ecpm_level", "A")

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun rewardAdLoadsShowsRewardsAndReportsItsTrackingUrls() {
        YYBAdRewardAD(activity, listener).loadAD()
        // Loading before preInit fails synchronously with error 5004 and no other event.
        assertEquals("no appId yet", listOf("error 5004"), events)
        events.clear()
        AdFixture.serveAppId(server)
        assertEquals(0, AdFixture.preInit(YYBAdManager.getInstance()))

        val reward = YYBAdRewardAD(activity, listener)
        // AdFixture.token builds the custom data generator from ConfigServer, position pos-r and
        // the ad JSON.
        reward.setCustomAdDataGenerator(AdFixture.token(server, "pos-r", ad))
        reward.loadAD()
        // Load results are posted to the main looper, so the looper is idled before showAD.
        shadowOf(Looper.getMainLooper()).idle()
        reward.showAD()
        val dialog = ShadowDialog.getLatestDialog()
        ((dialog.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        // Five seconds of looper time pass before closing. The expected events show reward and
        // complete arriving between the click and the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        ((dialog.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ViewGroup).getChildAt(1).performClick()

        assertEquals(
            listOf("load", "cached", "show", "expose", "play ad-1 120", "click", "reward", "reward ad-1", "complete", "close"),
            events
        )
        // The tracking hits arrive asynchronously, so this waits until ConfigServer has seen both
        // the show and the click URL.
        AppHarness.awaitMain("tracking") { server.requests.containsAll(listOf("GET /track/show", "GET /track/click")) }
        // ECPM 120 and level A come straight from the ad JSON, and ad-1 is the only entry in the
        // aid list.
        assertEquals(120, reward.getECPM())
        assertEquals("A", reward.getECPMLevel())
        assertTrue(reward.hasShown())
        assertEquals(listOf("ad-1"), reward.getAidList())
        assertEquals("ad-1", JSONObject(reward.getAdInfoByAdKey("ad-1")!!).getString("ad_id"))

        events.clear()
        val plain = YYBAdRewardAD(activity, listener)
        // The plain response nests the ad list under data, then the position id pos-p, then list.
        val amsResponse = JSONObject().put("data", JSONObject().put("pos-p", JSONObject().put("list", JSONArray().put(ad))))
        plain.setCustomAdDataGeneratorWithPlainAd(amsResponse.toString())
        plain.loadAD()
        shadowOf(Looper.getMainLooper()).idle()
        // This ad is only loaded and never shown, so just load and cached are expected.
        assertEquals(listOf("load", "cached"), events)
    }
}
