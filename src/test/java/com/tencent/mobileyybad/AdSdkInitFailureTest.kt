package com.tencent.mobileyybad

import com.tencent.mobileyybad.plugin.main.StandInAdPlugin
import com.tencent.mobileyybad.tg.tangram.YYBAdManager
import com.tencent.mobileyybad.tg.tangram.YYBAdPreInitListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ConfigServer
import yyb.ai.y1791530510651ca5d160eb9174d75.AppHarness

@RunWith(RobolectricTestRunner::class)
class AdSdkInitFailureTest {

    private val server = ConfigServer.start()

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun failedInstallFailsPreInitAndInitWithoutAnAppIdSkipsThePlugin() {
        AppHarness.makeReleaseBuild()
        val manager = YYBAdManager.getInstance()
        assertEquals(YYBAdPreInitListener.ErrCode.ERR_CODE_PLUGIN_INSTALL_FAILED, AdFixture.preInit(manager))

        AdFixture.servePlugin(server)
        assertEquals(0, AdFixture.preInit(manager))
        // init still returns 0 without an appId, so the missing Manager.init call below is the
        // only sign that the plugin was skipped.
        assertEquals(0, AdFixture.init(manager))
        assertFalse(StandInAdPlugin.calls.any { it.startsWith("Manager.init") })
    }
}
