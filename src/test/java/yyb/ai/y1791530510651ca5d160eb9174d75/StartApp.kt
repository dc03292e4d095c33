/*
 * Walks the app's screens, starting from the launcher intent. Robolectric builds each started
 * activity, then runUntilNextScreen advances fake time until that activity starts another one, and
 * that intent feeds the next round of the loop. The walk ends when a screen starts nothing within
 * its time, or once showPage has run on MainActivity. The last screen, or a dialog still showing
 * over it, is then printed by describe and drawn to a PNG by screenshot. Starts are read from the
 * application's queue of started activities, and the server, WebView and providers are set up
 * before the first launch.
 */
package yyb.ai.y1791530510651ca5d160eb9174d75

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.getcapacitor.WebViewListener
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.ConfigServer

/**
 * The start command (`bash build.sh start`): runs the app in Robolectric as a phone would, with the
 * stand-in servers up, prints what the screen shows and saves a screenshot to target/start-screen.png.
 * With `-Dstart.agree=true` the user taps "agree" on the privacy dialog. This is the host's part only.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val server = ConfigServer.start()
        server.adEnabledApps["YOUR_YYB_APP_ID"] = true
        AppHarness.prepareWebView()
        AppHarness.startProviders()

        // If the package declares no launcher activity, the loop never runs and the !! on top
        // below throws.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var top: Activity? = null
        while (intent != null) {
            println("start: launching ${intent.component?.shortClassName}")
            top = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            intent = runUntilNextScreen(top)
        }
        println("start: the screen shows ${top!!.javaClass.simpleName}")
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val window = dialog?.window?.decorView ?: top.window.decorView
        describe(window, "  ")
        screenshot(window, File("target/start-screen.png"))
        server.stop()
    }

    /** Lets the app run as a user would see it; returns the next activity it starts, if any. */
    private fun runUntilNextScreen(activity: Activity): Intent? {
        // Each of the 12 rounds adds one second of fake time and 200 ms of real time for work on
        // other threads, so a screen that starts nothing within 12 fake seconds ends the walk with
        // null.
        repeat(SECONDS_PER_SCREEN) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(200)
            // This return leaves runUntilNextScreen from inside the inline repeat lambda and hands
            // the started intent to the launch loop.
            shadowOf(app).nextStartedActivity?.let { return it }
            // it is 1 in the second round, after two seconds of fake time.
            if (activity is SplashAdActivity && it == 1) {
                println("start: SplashAdActivity shows")
                describe(activity.window.decorView, "  ")
            }
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog?.isShowing == true && activity is PrivacyActivity) {
                // Without the property the walk stops here, leaving the dialog up for describe and
                // the screenshot.
                if (System.getProperty("start.agree") != "true") return null
                println("start: the user taps agree")
                (dialog as Dialog).findViewById<View>(R.id.btn_positive).performClick()
            }
            if (activity is MainActivity) {
                showPage(activity)
                return null
            }
        }
        return null
    }

    /** What a device's window and WebView give MainActivity: insets, a laid-out size and the page load. */
    private fun showPage(activity: MainActivity) {
        val webView = activity.bridge.webView
        val host = webView.parent as View
        ViewCompat.dispatchApplyWindowInsets(host, WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, STATUS_BAR_PX, 0, 0)).build())
        // coerceAtLeast(1) keeps a host that has not been laid out yet (0 by 0) from getting a
        // zero size.
        AppHarness.layOut(host, webView, host.width.coerceAtLeast(1), host.height.coerceAtLeast(1))
        ReflectionHelpers.callInstanceMethod<List<WebViewListener>>(activity.bridge, "getWebViewListeners")
            .forEach { it.onPageLoaded(webView) }
        val shadow = shadowOf(webView)
        println("start: WebView loaded ${shadow.lastLoadedUrl} (the page of assets/public)")
        // Prints only the last script's call arguments. For example, "(f)(0,48)" gives "0,48)",
        // and putting the "(" back makes "(0,48)". A script without ")(" prints whole, and no
        // script prints null.
        println("start: inset script ran: ${shadow.lastEvaluatedJavascript?.substringAfterLast(")(")?.let { "($it" }}")
    }

    private fun describe(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // Only TextViews with text and WebViews print. Children keep the same indent, so the
        // output is a flat list.
        when (view) {
            is TextView -> if (view.text.isNotBlank()) println("$indent${view.javaClass.simpleName}: ${view.text}")
            is android.webkit.WebView -> println("${indent}WebView: ${shadowOf(view).lastLoadedUrl}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { describe(view.getChildAt(it), indent) }
    }

    private fun screenshot(view: View, file: File) {
        // Bitmap.createBitmap throws on a zero width or height, so a view that has not been laid
        // out is skipped and no file is written.
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: screenshot saved to ${file.path} (${bitmap.width}x${bitmap.height})")
    }

    private companion object {
        const val SECONDS_PER_SCREEN = 12
        const val STATUS_BAR_PX = 48
    }
}
