package com.tencent.mobileyybad

import com.tencent.mobileyybad.plugin.main.StandInAdPlugin
import com.tencent.mobileyybad.tg.YYBAdUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YYBAdUtilTest {

    @Test
    fun utilAnswersFromThePluginAndGivesDefaultsWithoutIt() {
        YYBAdUtil.setPersonalAdRecommendStatus(false)
        assertEquals("", YYBAdUtil.encryptUserData("user"))
        assertFalse(YYBAdUtil.getPersonalAdRecommendStatus())
        assertFalse(YYBAdUtil.getNoLoginPersonalAdRecommendStatus())
        assertFalse(YYBAdUtil.setUserAdInterestLabel("sports"))
        assertNull(YYBAdUtil.getUserAdInterestLabel())

        assertNull(AdFixture.install())
        // The encrypted text now comes from the plugin and is no longer empty.
        assertEquals("dXNlcg==", YYBAdUtil.encryptUserData("user"))
        // This reads true even though false was set before install: unlike GlobalSetting, this
        // value is not held and replayed to the plugin.
        assertTrue(YYBAdUtil.getPersonalAdRecommendStatus())
        YYBAdUtil.setPersonalAdRecommendStatus(false)
        assertFalse(YYBAdUtil.getPersonalAdRecommendStatus())
        YYBAdUtil.setNoLoginPersonalAdRecommendStatus(false)
        assertFalse(YYBAdUtil.getNoLoginPersonalAdRecommendStatus())
        assertTrue(YYBAdUtil.setUserAdInterestLabel("sports"))
        assertEquals("sports", YYBAdUtil.getUserAdInterestLabel())
        YYBAdUtil.setUserLoginStatus(true)
        YYBAdUtil.setIsAllowShowSplashInteractiveAd(false)
        YYBAdUtil.clearSplashCacheData(AdFixture.app, "pos")
        assertTrue(StandInAdPlugin.calls.containsAll(listOf("Util.userLoginStatus(true)",
            "Util.isAllowShowSplashInteractiveAd(false)", "Util.clearSplashCacheData(pos)")))
    }
}
