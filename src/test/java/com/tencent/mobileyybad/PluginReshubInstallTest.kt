/*
 * Checks a release build getting the plugin through ResHub. With nothing served and nothing
 * cached, install fails. Once ConfigServer serves the plugin, the APK is downloaded and version
 * "1" becomes ready. The class loader is then dropped and the plugin key is removed from the
 * server. After a full config pull has completed, a repeat install succeeds from the cached copy.
 */
package com.tencent.mobileyybad

import com.tencent.mobileyybad.plugin.YYBAdPluginManager
import com.tencent.mobileyybad.plugin.shiply.BuildInShiplyConfig
import com.tencent.rdelivery.listener.FullReqResultListener
import com.tencent.rdelivery.reshub.core.ResHubCenter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ConfigServer
import yyb.ai.y1791530510651ca5d160eb9174d75.AppHarness

@RunWith(RobolectricTestRunner::class)
class PluginReshubInstallTest {

    private val server = ConfigServer.start()

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun releaseAppInstallsThePluginThroughResHubAndFallsBackToItsCachedCopy() {
        AppHarness.makeReleaseBuild()

        // install returns null on success and an error value otherwise.
        assertNotNull("no plugin on the server and none cached", AdFixture.install())

        AdFixture.servePlugin(server)
        assertNull(AdFixture.install())
        assertTrue(YYBAdPluginManager.isReady())
        assertEquals("1", YYBAdPluginManager.getPluginVersion())
        // The download went through the server's file route, so the plugin did not come from the
        // assets.
        assertTrue(server.requests.contains("GET /files/plugin.apk"))

        YYBAdPluginManager.unregisterClassLoader()
        server.removeConfig("YOUR_RESHUB_APP_ID", BuildInShiplyConfig.PLUGIN_RES_KEY)
        val pulled = CountDownLatch(1)
        ResHubCenter.getResHub("YOUR_RESHUB_APP_ID", "YOUR_RESHUB_SECRET_KEY").requestFullRemoteResConfig(
            object : FullReqResultListener {
                override fun onSuccess() = pulled.countDown()
                override fun onFail(reason: String) {}
            })
        // The full pull has to finish so that ResHub already knows the key is gone before install
        // asks for it. It fails after 10 seconds.
        assertTrue(pulled.await(10, TimeUnit.SECONDS))
        assertNull("the fetch fails, the cached copy is used", AdFixture.install())
        assertTrue(YYBAdPluginManager.isReady())
    }
}
