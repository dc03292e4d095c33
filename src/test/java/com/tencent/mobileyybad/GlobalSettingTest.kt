package com.tencent.mobileyybad

import com.tencent.mobileyybad.comm.managers.setting.GlobalSetting
import com.tencent.mobileyybad.comm.pi.APKDownloadListener
import com.tencent.mobileyybad.comm.pi.APKDownloadStatusInfo
import com.tencent.mobileyybad.plugin.main.StandInAdPlugin
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlobalSettingTest {

    @Test
    fun settingsWaitForThePluginInOrderAndApkStatusReachesEveryListenerInItsFields() {
        GlobalSetting.setChannel(3)
        GlobalSetting.setCustomUa("ua/1")
        // Nothing reaches the plugin before install, so the values have to be held on the host
        // side until then.
        assertTrue(StandInAdPlugin.calls.none { it.startsWith("GlobalSetting.channel") })

        assertNull(AdFixture.install())
        val settings = StandInAdPlugin.calls.filter { it.startsWith("GlobalSetting.c") }
        // channel comes before customUa, so the replay keeps the order of the set calls.
        assertEquals(listOf("GlobalSetting.channel(3)", "GlobalSetting.customUa(ua/1)"), settings)
        GlobalSetting.setProcessName("main")
        // After install a setter is forwarded at once, which makes it the latest recorded call.
        assertEquals("GlobalSetting.processName(main)", StandInAdPlugin.calls.last())

        val events = CopyOnWriteArrayList<Pair<String, APKDownloadStatusInfo>>()
        GlobalSetting.registerAPKDownloadListener(listener("app", events))
        GlobalSetting.addInternalAPKDownloadListener(listener("internal", events))
        StandInAdPlugin.download(JSONObject().put("package_name", "com.example.game").put("app_name", "Game").put("icon_url", "http://icon"))

        // One download yields two status updates. Each update reaches the internal listener before
        // the app's listener, even though the app's listener was registered first.
        assertEquals(listOf("internal", "app", "internal", "app"), events.map { it.first })
        val info = events.last().second
        assertEquals("1", info.taskId)
        assertEquals("com.example.game", info.pkgName)
        assertEquals("Game", info.appName)
        assertEquals("http://icon", info.iconUrl)
        assertEquals(APKDownloadStatusInfo.Status.STATUS_DOWNLOAD_FINISHED, info.status)
        // These fields describe the finished state of the last update: progress 100, size 1024 and
        // error code 0.
        assertEquals(100, info.progress)
        assertEquals(1024L, info.totalSize)
        assertEquals(0, info.eCode)
        assertEquals("stand-in", info.extInfo!!.getString("source"))
    }

    private fun listener(name: String, events: MutableList<Pair<String, APKDownloadStatusInfo>>) = object : APKDownloadListener {
        override fun onAPKStatusUpdate(info: APKDownloadStatusInfo) {
            events.add(name to info)
        }
    }
}
