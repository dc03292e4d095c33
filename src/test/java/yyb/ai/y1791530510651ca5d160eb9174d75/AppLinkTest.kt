package yyb.ai.y1791530510651ca5d160eb9174d75

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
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
import org.robolectric.shadows.ShadowDialog
import standin.ConfigServer

@RunWith(RobolectricTestRunner::class)
class AppLinkTest {

    /**
     * JUnit creates a new instance for each test, so each test starts its own server and stops it
     * in tearDown.
     */
    private val server = ConfigServer.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun linkOpensMainActivityThroughThePrivacyScreenUntilConsent() {
        AppHarness.prepareWebView()
        val link = Uri.parse("${app.packageName}://open/page")
        val view = Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        // Resolved through the manifest's intent filters, as a browser link would be.
        val target = app.packageManager.resolveActivity(view, 0)!!.activityInfo.name
        assertEquals(MainActivity::class.java.name, target)
        val launch = Intent(view).setClassName(app.packageName, target)

        // Without stored consent, MainActivity finishes and hands the launch intent on to the
        // privacy screen.
        val gated = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertTrue(gated.isFinishing)
        val toPrivacy = shadowOf(gated).nextStartedActivity
        assertEquals(PrivacyActivity::class.java.name, toPrivacy.component!!.className)

        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java, toPrivacy).setup().get()
        AppHarness.awaitMain("privacy dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<TextView>(R.id.btn_positive).performClick()
        val splash = Robolectric.buildActivity(SplashAdActivity::class.java, shadowOf(privacy).nextStartedActivity).setup().get()
        AppHarness.awaitMain("splash ad") { splash.findViewById<ViewGroup>(R.id.yyb_splash_ad_container).childCount > 0 }
        splash.findViewById<TextView>(R.id.yyb_splash_skip).performClick()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // The link survives privacy, splash and skip through to MainActivity.
        assertEquals(link, main.bridge.intentUri)

        // Consent is now stored, so the same launch stays in MainActivity directly.
        val direct = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertFalse(direct.isFinishing)
        assertEquals(link, direct.bridge.intentUri)
    }
}
