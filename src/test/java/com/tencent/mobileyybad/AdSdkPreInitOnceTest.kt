/*
 * Checks that a second preInit, made when the plugin is installed and the appId is already cached,
 * calls its listener exactly once with success. The first preInit through AdFixture sets up that
 * state. Idling the main looper lets any posted callbacks run before the results are compared with
 * a single 0.
 */
package com.tencent.mobileyybad

import android.os.Looper
import com.tencent.mobileyybad.tg.tangram.YYBAdManager
import com.tencent.mobileyybad.tg.tangram.YYBAdPreInitListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.ConfigServer

@RunWith(RobolectricTestRunner::class)
class AdSdkPreInitOnceTest {

    private val server = ConfigServer.start()

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun preInitWithThePluginReadyAndTheAppIdCachedReportsOnce() {
        AdFixture.serveAppId(server)
        val manager = YYBAdManager.getInstance()
        assertEquals(0, AdFixture.preInit(manager))

        val results = mutableListOf<Int>()
        manager.preInit(AdFixture.app, object : YYBAdPreInitListener {
            override fun onSuccess() { results.add(0) }
            override fun onError(errCode: Int) { results.add(errCode) }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0), results)
    }
}
