package yyb.ai.y1791530510651ca5d160eb9174d75

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.getcapacitor.WebViewListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        AppHarness.prepareWebView()
        AppHarness.giveConsent()
    }

    private fun startAndLayOut(): Pair<MainActivity, AiyybSafeAreaWebView> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.bridge.webView as AiyybSafeAreaWebView
        // Nothing may load before insets and layout arrive.
        assertNull("the first navigation waits for layout and insets", shadowOf(webView).lastLoadedUrl)
        val host = webView.parent as View
        // A 72 px status-bar inset at the top, as a device's window would send.
        ViewCompat.dispatchApplyWindowInsets(
            host,
            WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, TOP_INSET, 0, 0)).build()
        )
        AppHarness.layOut(host, webView)
        // The page has loaded: a device's WebView reports it to Capacitor's listeners at 100%, which
        // Robolectric's WebView never reaches.
        ReflectionHelpers.callInstanceMethod<List<WebViewListener>>(activity.bridge, "getWebViewListeners")
            .forEach { it.onPageLoaded(webView) }
        return activity to webView
    }

    @Test
    fun appUrlLoadsAfterLayoutAndInsetsAndTheInsetScriptReachesThePage() {
        val (activity, webView) = startAndLayOut()

        assertEquals(activity.bridge.appUrl, shadowOf(webView).lastLoadedUrl)
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script, script.contains("--tusi-status-bar-height"))
        // Arguments: top inset, 1.0, the quoted app URL, the mode, and null as no CSS property is
        // set.
        assertTrue(script, script.endsWith(")($TOP_INSET,1.0,${JSONObject.quote(activity.bridge.appUrl)},\"edge-to-edge\",null)"))
        // In edge-to-edge mode the page gets the inset and the host stays unpadded.
        assertEquals(0, (webView.parent as View).paddingTop)
    }

    @Test
    fun safeModePadsTheHostAndGivesThePageNoInset() {
        // The overlay must be in place before the activity starts, so startAndLayOut comes after
        // it.
        AppHarness.overlayAsset("aiyyb/system-bars.json", """{"mode":"safe","backgroundColor":"#102030","topInsetCssProperty":"--top"}""")
        val (_, webView) = startAndLayOut()

        val host = webView.parent as View
        assertEquals(TOP_INSET, host.paddingTop)
        assertEquals(Color.parseColor("#102030"), (host.background as ColorDrawable).color)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.endsWith(",\"safe\",\"--top\")"))
        // In safe mode the host takes the inset and the page is given 0.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains(")(0,1.0,"))
    }

    @Test
    fun aBadSystemBarsFileGivesTheDefaults() {
        // "red" is not a #-hex colour, so the whole file is dropped, including its safe mode.
        AppHarness.overlayAsset("aiyyb/system-bars.json", """{"mode":"safe","backgroundColor":"red"}""")
        val (_, webView) = startAndLayOut()

        val host = webView.parent as View
        assertEquals(0, host.paddingTop)
        assertEquals(Color.WHITE, (host.background as ColorDrawable).color)
        // With the defaults the page gets the full inset again.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains(")($TOP_INSET,"))
    }

    private companion object {
        const val TOP_INSET = 72
    }
}
