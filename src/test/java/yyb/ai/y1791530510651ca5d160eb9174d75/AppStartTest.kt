package yyb.ai.y1791530510651ca5d160eb9174d75

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun processStartSetsUpCrashReportingAndTheAdSdkProvider() {
        assertTrue(app is MainApplication)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(PrivacyActivity::class.java.name, launcher.component!!.className)
        // startsWith also accepts nested and anonymous classes declared inside CrashReporter.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler()!!.javaClass.name.startsWith(CrashReporter::class.java.name))

        AppHarness.startProviders()
        assertTrue(ShadowLog.getLogsForTag("YYBAd-InitProvider").any { it.msg.contains("default FileProvider registered") })
    }

    @Test
    fun crashIsRecordedBeforeThePreviousHandlerAndTheNextStartHandsItOn() {
        val pending = File(app.filesDir, "crash_pending.txt")
        var recordedFirst: Boolean? = null
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> recordedFirst = pending.exists() }
        CrashReporter.install(app)

        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        assertEquals(true, recordedFirst)

        // A second onCreate acts as the next start: it logs the stored crash and deletes the
        // pending file.
        app.onCreate()
        assertTrue(ShadowLog.getLogsForTag("CrashReporter").any { it.msg.contains("IllegalStateException: boom") })
        assertFalse(pending.exists())
    }
}
