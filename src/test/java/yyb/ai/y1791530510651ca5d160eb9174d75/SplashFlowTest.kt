package yyb.ai.y1791530510651ca5d160eb9174d75

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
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
import org.robolectric.shadows.ShadowLog
import standin.ConfigServer

@RunWith(RobolectricTestRunner::class)
class SplashFlowTest {

    private val server = ConfigServer.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        server.stop()
    }

    private fun showSplash(intent: Intent): SplashAdActivity {
        val activity = Robolectric.buildActivity(SplashAdActivity::class.java, intent).setup().get()
        AppHarness.awaitMain("splash ad") { activity.findViewById<ViewGroup>(R.id.yyb_splash_ad_container).childCount > 0 }
        return activity
    }

    /** Lets [count] seconds pass on the main thread, one at a time, as a device's clock does. */
    private fun seconds(count: Int) = repeat(count) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    @Test
    fun coldStartShowsTheAdCountingDownAndGoesOnToMainActivityOnDismissOrSkip() {
        AppHarness.giveConsent()
        val link = Uri.parse("${app.packageName}://open/page")
        val launch = Intent(Intent.ACTION_VIEW, link, app, SplashAdActivity::class.java).putExtra("first_consent", true)

        val activity = showSplash(launch)
        val skip = activity.findViewById<TextView>(R.id.yyb_splash_skip)
        assertEquals("跳过 5", skip.text.toString())
        seconds(2)
        assertEquals("跳过 3", skip.text.toString())
        seconds(3)
        assertTrue(activity.isFinishing)
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(link, main.data)
        assertFalse(main.hasExtra("first_consent"))

        val second = showSplash(Intent(app, SplashAdActivity::class.java))
        second.findViewById<TextView>(R.id.yyb_splash_skip).performClick()
        assertTrue(second.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
        AppHarness.awaitMain("SDK init") { ShadowLog.getLogsForTag("YybSdkInit").isNotEmpty() }
        assertEquals("the SDK is initialised once", 1, ShadowLog.getLogsForTag("YybSdkInit").size)
    }
}
