package yyb.ai.y1791530510651ca5d160eb9174d75

import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers

/** The host's part of the app tests: what a device gives the app that Robolectric does not. */
object AppHarness {

    /** Runs the main looper until [done] holds, as the app's main thread would. */
    fun awaitMain(message: String, seconds: Int = 20, done: () -> Boolean) {
        // The deadline is checked before each pass, so a condition that never holds fails with the
        // message instead of looping.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $message" }
            // Runs the tasks queued on the main looper. The sleep gives background threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Creates the content providers of the manifest, as the system does at process start. */
    fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    /** A release build (not debuggable): the ad plugin comes through ResHub instead of the assets. */
    fun makeReleaseBuild() {
        val app = RuntimeEnvironment.getApplication()
        // Clears only the debuggable bit and keeps every other flag.
        app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
    }

    /** A WebView provider package, as a device has one. */
    fun prepareWebView() {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply {
            packageName = "com.android.webview"
            versionName = "120.0.0.0"
        })
    }

    fun giveConsent() {
        // commit() writes synchronously, so the consent is stored before the next line of the
        // test.
        RuntimeEnvironment.getApplication().getSharedPreferences(YybPrivacyGate.PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(YybPrivacyGate.KEY_ACCEPTED, true).commit()
    }

    /**
     * Lays [host] and its [webView] out at a phone's size, as a device's window would, then runs the
     * pre-draw pass. Robolectric's WebView keeps no frame of its own, so the harness gives it one.
     */
    fun layOut(host: View, webView: View, width: Int = 1080, height: Int = 2340) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        host.measure(widthSpec, heightSpec)
        host.layout(0, 0, width, height)
        webView.measure(widthSpec, heightSpec)
        webView.layout(0, 0, width, height)
        // Written directly so the WebView's right and bottom edges read as the phone's size.
        ReflectionHelpers.setField(webView, "mRight", width)
        ReflectionHelpers.setField(webView, "mBottom", height)
        // Code that waits for layout before acting runs its pre-draw listeners here.
        host.viewTreeObserver.dispatchOnPreDraw()
    }

    /** Puts [content] at assets/[path] for this test, over the app's own assets. */
    fun overlayAsset(path: String, content: String) {
        val app = RuntimeEnvironment.getApplication()
        // Each call writes a new zip in the cache directory.
        val overlay = File.createTempFile("assets", ".zip", app.cacheDir)
        ZipOutputStream(overlay.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("assets/$path"))
            zip.write(content.toByteArray())
            zip.closeEntry()
        }
        // addAssetPath is not public API, so it is called by reflection. Its returned value is not
        // used.
        ReflectionHelpers.callInstanceMethod<Int>(app.assets, "addAssetPath",
            ReflectionHelpers.ClassParameter.from(String::class.java, overlay.path))
    }
}
