package yyb.ai.y1791530510651ca5d160eb9174d75

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import java.time.Duration
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import standin.ConfigServer

@RunWith(RobolectricTestRunner::class)
class HotStartTest {

    private val server = ConfigServer.start()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        AppHarness.prepareWebView()
        AppHarness.giveConsent()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** The user leaves the app for [away], then comes back to MainActivity; returns the splash it started. */
    private fun returnAfter(away: Duration): Intent? {
        main.pause().stop()
        // Moves only the system clock. The wall clock read by System.currentTimeMillis stays put.
        ShadowSystemClock.advanceBy(away)
        main.restart().resume()
        return shadowOf(main.get()).nextStartedActivity
    }

    private fun shownToday(count: Int) {
        // Day key is year * 1000 + day of year; day 45 of year Y gives Y045.
        val today = Calendar.getInstance().let { it.get(Calendar.YEAR) * 1000 + it.get(Calendar.DAY_OF_YEAR) }
        app.getSharedPreferences("yyb_splash_hot_start_frequency", Context.MODE_PRIVATE).edit()
            .putLong("last_trigger_at", System.currentTimeMillis() - 10 * 60 * 1000)
            .putInt("day", today)
            .putInt("day_count", count)
            .commit()
    }

    @Test
    fun returningFromTheBackgroundShowsTheHotStartSplashWithinItsLimits() {
        // 10 s in the background is below the threshold; 31 s in the next call passes it.
        assertNull("too short in the background", returnAfter(Duration.ofSeconds(10)))
        val hot = returnAfter(Duration.ofSeconds(31))!!
        assertEquals(SplashAdActivity::class.java.name, hot.component!!.className)
        assertTrue(hot.getBooleanExtra("hot_start", false))
        // The wall clock has not moved since the last splash, so the gap check refuses.
        assertNull("too soon after the last one", returnAfter(Duration.ofSeconds(31)))

        // Earlier hot starts today, the last one ten minutes ago (the wall clock does not move in a test).
        shownToday(2)
        // Two shown today is under the limit of three, so a splash still starts.
        assertTrue(returnAfter(Duration.ofSeconds(31))!!.getBooleanExtra("hot_start", false))
        shownToday(3)
        assertNull("past the daily limit of three", returnAfter(Duration.ofSeconds(31)))

        shownToday(0)
        // Clearing the privacy preferences removes consent.
        app.getSharedPreferences(YybPrivacyGate.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit()
        assertNull("without consent", returnAfter(Duration.ofSeconds(31)))
    }

    @Test
    fun hotStartSplashShowsItsAdAndFinishesBackToMainActivity() {
        val hotStart = Intent(app, SplashAdActivity::class.java).putExtra("hot_start", true)
        val splash = Robolectric.buildActivity(SplashAdActivity::class.java, hotStart).setup().get()
        AppHarness.awaitMain("hot start ad") { splash.findViewById<ViewGroup>(R.id.yyb_splash_ad_container).childCount > 0 }
        // Five one-second steps let the ad run out. A hot start finishes back to the existing
        // MainActivity, so it starts nothing.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
