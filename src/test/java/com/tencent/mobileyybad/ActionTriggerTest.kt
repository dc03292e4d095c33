/*
 * Robolectric tests that drive the ad action trigger through a test config server and
 * StandInAdPlugin. The first test initializes the manager, then sends a Base64 token through
 * exposure and click. It waits for the callbacks and tracking hits, then checks APK status,
 * install reporting, deletion, and the forwarding of plain YYBAd objects. The second test checks
 * that device info, request CGI and params, JS handling and ids are answered by the plugin.
 */
package com.tencent.mobileyybad

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.tencent.mobileyybad.comm.constants.LoadAdParams
import com.tencent.mobileyybad.comm.pi.APKDownloadStatusInfo
import com.tencent.mobileyybad.plugin.main.StandInAdPlugin
import com.tencent.mobileyybad.tg.cfg.VideoResultReceiver
import com.tencent.mobileyybad.tg.tangram.TAGDeviceParams
import com.tencent.mobileyybad.tg.tangram.YYBAdManager
import com.tencent.mobileyybad.tg.tangram.action.YYBAdActionParams
import com.tencent.mobileyybad.tg.tangram.action.YYBAdClickResult
import com.tencent.mobileyybad.tg.tangram.module.YYBAd
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.ConfigServer
import yyb.ai.y1791530510651ca5d160eb9174d75.AppHarness

@RunWith(RobolectricTestRunner::class)
class ActionTriggerTest {

    /**
     * Each test instance starts its own server, and tearDown stops it so it does not outlive the
     * test.
     */
    private val server = ConfigServer.start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun clicksExposuresAndApkStatusReachThePluginAndComeBack() {
        AdFixture.serveAppId(server)
        val manager = YYBAdManager.getInstance()
        // preInit and init must both report 0 before the trigger is used.
        assertEquals(0, AdFixture.preInit(manager))
        assertEquals(0, AdFixture.init(manager))
        val trigger = manager.getAdActionTrigger()
        val view = View(activity)
        val events = CopyOnWriteArrayList<String>()
        val clickCallback = object : YYBAdActionParams.ClickCallback {
            override fun onSuccess(result: YYBAdClickResult) { events.add("click ${result.code}") }
            override fun onFail(result: YYBAdClickResult) { events.add("click failed") }
        }
        val effectCallback = object : YYBAdActionParams.EffectExposedCallback {
            override fun onSuccess() { events.add("effective exposure") }
            override fun onFail(code: Int) { events.add("effective exposure failed") }
        }
        val receiver = object : VideoResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultData: Bundle?) { events.add("result ${resultData?.getString("url")}") }
        }
        val params = YYBAdActionParams().apply {
            // The callbacks are passed as WeakReferences, so the local vals are what keep them
            // reachable for the whole test.
            setClickCallback(WeakReference(clickCallback))
            setEffectExposedCallbackRef(WeakReference(effectCallback))
            setExposureCallback { events.add("exposure ${it.get() === view}") }
            setLandingPageCallback(object : YYBAdActionParams.LandingPageCustomCallback {
                override fun onCall(info: JSONObject) { events.add("landing ${info.getString("url")}") }
            })
            setResultReceiver(WeakReference(receiver))
        }
        val ad = JSONObject().put("package_name", "com.example.game").put("landing_page", "https://lp.invalid/")
        val token = AdFixture.token(server, "pos-a", ad)

        trigger.onExposure(token, view, 1000, params)
        trigger.doClick(token, view, params)
        // Callbacks and reports arrive asynchronously, so the test waits for at least five events
        // and all three tracking hits.
        AppHarness.awaitMain("callbacks and reports") {
            events.size >= 5 && server.requests.containsAll(listOf("GET /track/show", "GET /track/click", "GET /track/download"))
        }
        // Comparing whole lists also checks the order: exposure, effective exposure, click code 1,
        // landing page, then the result receiver.
        assertEquals(listOf("exposure true", "effective exposure", "click 1", "landing https://lp.invalid/", "result https://lp.invalid/"),
            events)

        val apk = trigger.getApkInfo("com.example.game")!!
        assertEquals(APKDownloadStatusInfo.Status.STATUS_DOWNLOAD_FINISHED, apk.status)
        assertEquals(listOf("com.example.game"), trigger.getDownloadedApkList(activity).map { it.getString("pkgName") })
        // The install is addressed by the finished download's task id, and it must produce a hit
        // on the install tracking URL.
        trigger.installApp(activity, apk.taskId.toInt())
        AppHarness.awaitMain("install report") { server.requests.contains("GET /track/install") }
        trigger.deleteApp(activity, apk.taskId.toInt())
        assertTrue(trigger.getApkInfoList().isEmpty())

        // YYBAd objects, rather than tokens, are expected to reach the plugin, which records each
        // call by name.
        trigger.doClick(YYBAd("native-ad"), view, YYBAdActionParams())
        trigger.onExposure(YYBAd("native-ad"), view, 0)
        assertTrue(StandInAdPlugin.calls.containsAll(listOf("ActionTrigger.click(native-ad)", "ActionTrigger.expose(native-ad)")))
    }

    @Test
    fun deviceInfoJsAndRequestParamsComeFromThePlugin() {
        // This test installs the plugin directly instead of serving the app id and running preInit
        // and init. A null result means no error.
        assertEquals(null, AdFixture.install())
        val trigger = YYBAdManager.getInstance().getAdActionTrigger()
        val loadAdParams = LoadAdParams().apply { uid = "u1" }

        // Each getDeviceInfo overload is checked by a field it hands back: the report type, the
        // immediate flag, and the uid nested in the TAGDeviceParams load params.
        assertEquals(2, trigger.getDeviceInfo(2)!!.getInt("reportType"))
        assertEquals(true, trigger.getDeviceInfo(2, true)!!.getBoolean("immediate"))
        val byParams = trigger.getDeviceInfo(TAGDeviceParams().apply { posType = 3; setLoadAdParams(loadAdParams) })!!
        assertEquals("u1", byParams.getJSONObject("params").getJSONObject("loadAdParams").getString("uid"))
        assertEquals("https://ad.invalid/request?type=1", trigger.getAdRequestCgi(1))
        // All the arguments are expected back as strings in one map, together with the uid taken
        // from the load params.
        assertEquals(mapOf("uid" to "u1", "count" to "2", "type" to "1", "posId" to "p"), trigger.getAdRequestParams(2, 1, "p", loadAdParams))
        var jsAnswer: String? = null
        trigger.handleJs(View(activity), JSONObject().put("posId", "p"), "hello") { jsAnswer = it }
        assertEquals("hello", JSONObject(jsAnswer!!).getString("content"))
        assertEquals(null, trigger.getTaidAndOaid().second)
    }
}
