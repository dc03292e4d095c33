/*
 * Follows the normal start-up. init before preInit returns 3, and preInit fetches and caches the
 * appId from ConfigServer and installs the plugin. init then passes that appId to the plugin as
 * Manager.init(appId). The two debug env keys put on the server take effect later: once RDelivery
 * reports ad_debug_env on, another preInit makes the product config's TEST_AD_CGI_ON true.
 */
package com.tencent.mobileyybad

import com.tencent.mobileyybad.plugin.bridge.ProductConfigKeys
import com.tencent.mobileyybad.plugin.main.StandInAdPlugin
import com.tencent.mobileyybad.plugin.main.setting.ProductConfigFactory
import com.tencent.mobileyybad.plugin.shiply.AppIdProvider
import com.tencent.mobileyybad.plugin.shiply.ReshubShiplyService
import com.tencent.mobileyybad.tg.tangram.YYBAdManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ConfigServer
import yyb.ai.y1791530510651ca5d160eb9174d75.AppHarness

@RunWith(RobolectricTestRunner::class)
class AdSdkInitTest {

    private val server = ConfigServer.start()

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun preInitFetchesTheAppIdAndInstallsThePluginThenInitHandsTheAppIdToThePlugin() {
        AdFixture.serveAppId(server)
        server.putConfig(RDELIVERY_APP_ID, "ad_debug_env", null, true)
        server.putConfig(RDELIVERY_APP_ID, "ad_debug_env_force", null, true)
        val manager = YYBAdManager.getInstance()
        // Calling init first gives 3 rather than 0; the only label the code gives this value is
        // the assertion message.
        assertEquals("init before preInit", 3, AdFixture.init(manager))

        assertEquals(0, AdFixture.preInit(manager))
        assertEquals(AdFixture.APP_ID, AppIdProvider.getCachedAppId(AdFixture.app))
        assertEquals(0, AdFixture.init(manager))
        assertTrue(StandInAdPlugin.calls.contains("Manager.init(${AdFixture.APP_ID})"))

        // The debug env keys arrive with RDelivery's start-up pull and take effect on the next preInit.
        AppHarness.awaitMain("remote debug env") { ReshubShiplyService.getRDelivery()!!.isOnByKey("ad_debug_env", false, true) }
        // preInit runs again because the first one ran before RDelivery's pull delivered the debug
        // env keys.
        assertEquals(0, AdFixture.preInit(manager))
        assertEquals(true, ProductConfigFactory().create().readback()[ProductConfigKeys.TEST_AD_CGI_ON])
    }

    private companion object {
        const val RDELIVERY_APP_ID = "YOUR_RDELIVERY_APP_ID"
    }
}
