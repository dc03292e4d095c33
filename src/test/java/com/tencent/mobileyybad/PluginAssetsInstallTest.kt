/*
 * Covers installing the ad plugin from the app's bundled asset and the start-up provider's work.
 * The first test starts the providers with no plugin and installs from assets. It then checks that
 * the plugin is ready, reports version "asset-builtin", can load a plugin class and leaves a
 * snapshot for LocalPluginResolver. It also checks that the plugin got the FileProvider class name
 * staged before it was ready. The second test snapshots a copy of the asset APK as active and
 * re-runs YYBAdInitProvider to see it inject that snapshot.
 */
package com.tencent.mobileyybad

import com.tencent.mobileyybad.comm.init.YYBAdInitProvider
import com.tencent.mobileyybad.plugin.LocalPluginResolver
import com.tencent.mobileyybad.plugin.YYBAdPluginManager
import com.tencent.mobileyybad.plugin.main.StandInAdPlugin
import com.tencent.mobileyybad.tg.tangram.YYBAdManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import yyb.ai.y1791530510651ca5d160eb9174d75.AppHarness

@RunWith(RobolectricTestRunner::class)
class PluginAssetsInstallTest {

    @Test
    fun debuggableAppInstallsThePluginFromItsAssets() {
        AppHarness.startProviders()
        // Before install there is neither a plugin version nor a local snapshot.
        assertNull(YYBAdManager.getPluginVersion())
        assertNull(LocalPluginResolver.resolveLatest(AdFixture.app))

        assertNull(AdFixture.install())

        assertTrue(YYBAdPluginManager.isReady())
        assertEquals("asset-builtin", YYBAdManager.getPluginVersion())
        assertNotNull(YYBAdPluginManager.loadClass("com.tencent.mobileyybad.plugin.main.setting.GlobalSettingFactory"))
        assertNotNull("the install leaves a snapshot for the next cold start", LocalPluginResolver.resolveLatest(AdFixture.app))
        // The start-up provider's default FileProvider, staged before the plugin was ready, has reached it.
        assertEquals(
            "com.tencent.mobileyybad.comm.fileprovider.YYBAdFileProvider",
            StandInAdPlugin.settings["customFileProviderClassName"]
        )
    }

    @Test
    fun startUpProviderChecksTheFileProviderAndInjectsThePluginAnEarlierInstallLeft() {
        AppHarness.startProviders()
        assertTrue(ShadowLog.getLogsForTag("YYBAd-InitProvider").any { it.msg.contains("FileProvider merge check OK") })
        val apk = File(AdFixture.app.cacheDir, "earlier.apk")
        // The APK bundled in the assets is copied to the cache so that it can be snapshotted as if
        // an earlier install had left it.
        AdFixture.app.assets.open("yyb_ad_plugin.apk").use { input -> apk.outputStream().use { input.copyTo(it) } }
        LocalPluginResolver.snapshotAsActive(AdFixture.app, apk)
        val snapshot = LocalPluginResolver.resolveLatest(AdFixture.app)!!
        // Clearing the logs means the checks below only see what the second provider run writes.
        ShadowLog.clear()

        // attachInfo calls the provider's onCreate, as the system does at start-up, so the
        // start-up work runs again and now finds the snapshot.
        YYBAdInitProvider().apply { attachInfo(AdFixture.app, null) }

        assertTrue(ShadowLog.getLogsForTag("YYBAd-InitProvider").any {
            it.msg.contains("preInjectLocalPluginIfAny") && it.msg.contains(snapshot.absolutePath)
        })
        // Any line under the YYBAd-CLInjector tag is taken as proof that the injector ran.
        assertTrue(ShadowLog.getLogsForTag("YYBAd-CLInjector").isNotEmpty())
    }
}
