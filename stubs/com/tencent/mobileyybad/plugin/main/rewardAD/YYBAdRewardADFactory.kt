// Stand-in for the ad plugin's reward ads (an ad service: not rebuilt): it loads the ad the host's data
// generator gives, shows it in a plain dialog (tap the ad to click it, the close button to close it) and
// grants the reward after the gain-reward time, calling back as the host expects.
package com.tencent.mobileyybad.plugin.main.rewardAD

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.mobileyybad.plugin.bridge.AdErrorKeys
import com.tencent.mobileyybad.plugin.bridge.CustomAdDataGeneratorBridge
import com.tencent.mobileyybad.plugin.bridge.DialogContentViewBridge
import com.tencent.mobileyybad.plugin.bridge.RewardADBridge
import com.tencent.mobileyybad.plugin.bridge.RewardADDataKeys
import com.tencent.mobileyybad.plugin.bridge.RewardADFactoryBridge
import com.tencent.mobileyybad.plugin.bridge.RewardListenerBridge
import com.tencent.mobileyybad.plugin.bridge.RewardResultKeys
import com.tencent.mobileyybad.plugin.main.StandInAdPlugin
import org.json.JSONObject

class YYBAdRewardADFactory : RewardADFactoryBridge {
    override fun create(context: Context, appId: String, posId: String, listener: RewardListenerBridge): RewardADBridge =
        StandInRewardAD(context, posId, listener)
}

private class StandInRewardAD(
    private val context: Context,
    private val posId: String,
    private val listener: RewardListenerBridge,
) : RewardADBridge {

    private val handler = Handler(Looper.getMainLooper())
    private var generator: CustomAdDataGeneratorBridge? = null
    private var ad: JSONObject? = null
    private var shown = false
    private var dialog: Dialog? = null
    private var gainRewardSeconds = DEFAULT_GAIN_REWARD_SECONDS

    override fun setCustomAdDataGenerator(generator: CustomAdDataGeneratorBridge?) {
        this.generator = generator
        StandInAdPlugin.record("Reward.setCustomAdDataGenerator")
    }

    override fun loadAD() {
        StandInAdPlugin.record("Reward.loadAD($posId)")
        val source = generator ?: return error(ERR_NO_AD, "no ad data generator")
        source.loadAD(posId, mapOf("posId" to posId), object : CustomAdDataGeneratorBridge.LoadADCallback {
            override fun onADLoadSucc(compactAdJson: String) {
                ad = runCatching {
                    JSONObject(compactAdJson).getJSONObject("data").getJSONObject(posId).getJSONArray("list").getJSONObject(0)
                }.getOrNull()
                handler.post { if (ad == null) error(ERR_NO_AD, "no ad for $posId") else listener.onADLoad().also { listener.onADCached() } }
            }

            override fun onADLoadErr(errCode: Int) {
                handler.post { error(errCode, "ad data generator failed") }
            }
        })
    }

    override fun showAD() {
        StandInAdPlugin.record("Reward.showAD($posId)")
        val loaded = ad ?: return error(ERR_NOT_LOADED, "showAD before the ad loaded")
        shown = true
        (context as? Activity)?.let { showDialog(it) }
        listener.onADShow()
        listener.onADExpose()
        listener.onADPlay(mapOf(
            RewardADDataKeys.AD_ID to loaded.optString("ad_id"),
            RewardADDataKeys.ECPM to getECPM(),
            RewardADDataKeys.ECPM_LEVEL to getECPMLevel(),
            RewardADDataKeys.AD_INDEX to 0,
        ))
        handler.postDelayed({
            listener.onReward()
            listener.onReward(mapOf(RewardResultKeys.SEC_ID to loaded.optString("ad_id"), RewardResultKeys.IS_S2S_REWARD_SUCCESS to true))
            listener.onADComplete()
        }, gainRewardSeconds * 1000L)
    }

    private fun showDialog(activity: Activity) {
        val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        content.addView(TextView(activity).apply {
            text = "AD"
            textSize = 48f
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0xFF, 0x6A, 0x00))
            setOnClickListener {
                StandInAdPlugin.record("Reward.click($posId)")
                listener.onADClick()
            }
        })
        content.addView(Button(activity).apply {
            text = "Close"
            setOnClickListener { closeAD() }
        })
        dialog = Dialog(activity).apply {
            setContentView(content)
            show()
        }
    }

    override fun closeAD() {
        StandInAdPlugin.record("Reward.closeAD($posId)")
        handler.removeCallbacksAndMessages(null)
        dialog?.dismiss()
        dialog = null
        listener.onADClose()
    }

    private fun error(code: Int, message: String) {
        listener.onError(mapOf(AdErrorKeys.ERROR_CODE to code, AdErrorKeys.ERROR_MSG to message))
    }

    override fun hasShown(): Boolean = shown
    override fun getECPM(): Int = ad?.optInt("ecpm") ?: 0
    override fun getECPMLevel(): String? = ad?.optString("ecpm_level")?.ifEmpty { null }
    override fun getPassThroughDataJson(): String = ad?.optJSONObject("pass_through")?.toString() ?: "{}"
    override fun isInteractiveAd(): Boolean = ad?.optBoolean("interactive") ?: false
    override fun getActivateAdKeys(): List<String> = listOfNotNull(ad?.optString("ad_id")?.ifEmpty { null })
    override fun getAidList(): List<String> = getActivateAdKeys()
    override fun getExpireTimestamp(): Long = ad?.optLong("expire_timestamp") ?: 0
    override fun getAdInfoByAdKey(adKey: String): String? = ad?.takeIf { it.optString("ad_id") == adKey }?.toString()

    override fun setGainRewardTime(gainRewardTime: Int) {
        gainRewardSeconds = gainRewardTime
        StandInAdPlugin.record("Reward.setGainRewardTime($gainRewardTime)")
    }

    override fun setLeftTopTips(unmetTipsText: String?, hasDoneTipsText: String?) = StandInAdPlugin.record("Reward.setLeftTopTips")
    override fun setCloseDialogTips(dialogText: String?, confirmButtonText: String?, cancelButtonText: String?) =
        StandInAdPlugin.record("Reward.setCloseDialogTips")
    override fun setExposurePassThroughInfo(info: Map<String, String>) = StandInAdPlugin.record("Reward.setExposurePassThroughInfo($info)")
    override fun setCustomExtraRewardInfo(info: String) = StandInAdPlugin.record("Reward.setCustomExtraRewardInfo($info)")
    override fun setLoadAdParams(info: Map<String, Any?>) = StandInAdPlugin.record("Reward.setLoadAdParams($info)")
    override fun setVideoVolumeOn(on: Boolean) = StandInAdPlugin.record("Reward.setVideoVolumeOn($on)")
    override fun setOneMoreAdTips(text: String?) = StandInAdPlugin.record("Reward.setOneMoreAdTips($text)")
    override fun setCustomDynamicData(data: String) = StandInAdPlugin.record("Reward.setCustomDynamicData($data)")
    override fun setCustomGradientRewardInfo(info: String) = StandInAdPlugin.record("Reward.setCustomGradientRewardInfo($info)")
    override fun setRewardADTopTipsExt(shorterThanRewardVid: String?, vUnmet: String?, vHasDone: String?, sUnmet: String?, sHasDone: String?) =
        StandInAdPlugin.record("Reward.setRewardADTopTipsExt")
    override fun setRewardADTopTips(vUnmet: String?, vHasDone: String?, sUnmet: String?, sHasDone: String?) =
        StandInAdPlugin.record("Reward.setRewardADTopTips")
    override fun setRewardADCloseDialogTips(vDialog: String?, vConfirm: String?, vCancel: String?, sDialog: String?, sConfirm: String?, sCancel: String?) =
        StandInAdPlugin.record("Reward.setRewardADCloseDialogTips")
    override fun setRewardDialogContentViewHolder(holder: DialogContentViewBridge?) =
        StandInAdPlugin.record("Reward.setRewardDialogContentViewHolder")

    private companion object {
        const val DEFAULT_GAIN_REWARD_SECONDS = 5
        const val ERR_NO_AD = 4003
        const val ERR_NOT_LOADED = 4004
    }
}
