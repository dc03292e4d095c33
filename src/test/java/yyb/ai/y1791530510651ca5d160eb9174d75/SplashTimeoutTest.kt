/*
 * Checks under Robolectric how the splash ad screen hands over to MainActivity. Without consent it
 * finishes at once. After consent in a release build it stays up until a hard timeout between 7900
 * and 8000 ms of fake time, then finishes with its ad container empty.
 */
package yyb.ai.y1791530510651ca5d160eb9174d75

import android.os.Looper
import android.view.ViewGroup
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ConfigServer

@RunWith(RobolectricTestRunner::class)
class SplashTimeoutTest {

    /**
     * JUnit builds a new instance for each test method, so every test starts its own server, and
     * tearDown stops it afterwards.
     */
    private val server = ConfigServer.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun withoutConsentNoAdAndWithoutAPluginTheHardTimeoutGoesOn() {
        val noConsent = Robolectric.buildActivity(SplashAdActivity::class.java).setup().get()
        assertTrue(noConsent.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(noConsent).nextStartedActivity.component!!.className)

        AppHarness.giveConsent()
        AppHarness.makeReleaseBuild()
        val waiting = Robolectric.buildActivity(SplashAdActivity::class.java).setup().get()
        // Idling runs the main-looper work due within 7900 ms of fake time; the screen must still
        // be open then, and the next 100 ms must close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900))
        assertFalse(waiting.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(waiting.isFinishing)
        assertEquals(0, waiting.findViewById<ViewGroup>(R.id.yyb_splash_ad_container).childCount)
        assertEquals(MainActivity::class.java.name, shadowOf(waiting).nextStartedActivity.component!!.className)
    }
}
