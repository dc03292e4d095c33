/*
 * Checks two global switches of the ad SDK: where YYBAdLog output goes, and how YYBAdManager's
 * debug environment reaches the product config built by ProductConfigFactory. The first test logs
 * before any logger is set, then installs a recording YYBAdLoggerV2 and checks the text each log
 * level produces. The second sets the debug env before and after installing the plugin and reads
 * back the config flags.
 */
package com.tencent.mobileyybad

import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.mobileyybad.comm.managers.setting.GlobalSetting
import com.tencent.mobileyybad.comm.pi.YYBAdLoggerV2
import com.tencent.mobileyybad.plugin.bridge.ProductConfigKeys
import com.tencent.mobileyybad.plugin.main.setting.ProductConfigFactory
import com.tencent.mobileyybad.tg.tangram.YYBAdManager
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdLogAndDebugEnvTest {

    @Test
    fun logsGoToTheAppsLoggerOnceOneIsSet() {
        // With no app logger set yet, the line is expected in logcat, which Robolectric's
        // ShadowLog captures.
        YYBAdLog.i("T", "to logcat")
        assertTrue(ShadowLog.getLogsForTag("T").any { it.msg == "to logcat" })

        val lines = CopyOnWriteArrayList<String>()
        GlobalSetting.setYYBAdLogger(object : YYBAdLoggerV2 {
            override fun logD(tag: String, msg: String) {
                lines.add("D $tag $msg")
            }

            override fun logI(tag: String, msg: String) {
                lines.add("I $tag $msg")
            }

            override fun logE(tag: String, msg: String, e: Throwable?) {
                lines.add("E $tag $msg ${e?.message}")
            }
        })
        YYBAdLog.i("T", "info")
        YYBAdLog.e("T", "no throwable")
        YYBAdLog.w("T", "careful", IllegalStateException("cause"))
        // There is no logW here, so a warning reaches logE with a "[W]" prefix and the throwable's
        // message, and an error without a throwable prints "null". The filter on " T " keeps only
        // this tag's lines.
        assertEquals(listOf("I T info", "E T no throwable null", "E T [W] careful cause"), lines.filter { " T " in it })
    }

    @Test
    fun debugEnvReachesThePluginsProductConfig() {
        YYBAdManager.setDebugEnv(YYBAdManager.DebugEnv.TEST)
        assertNull(AdFixture.install())
        assertEquals(true, ProductConfigFactory().create().readback()[ProductConfigKeys.TEST_AD_CGI_ON])

        // Switching to AUTO turns the test flag off and the auto flag on in a config created after
        // the switch.
        YYBAdManager.setDebugEnv(YYBAdManager.DebugEnv.AUTO)
        val config = ProductConfigFactory().create().readback()
        assertEquals(false, config[ProductConfigKeys.TEST_AD_CGI_ON])
        assertEquals(true, config[ProductConfigKeys.AUTO_AD_CGI_ON])
    }
}
