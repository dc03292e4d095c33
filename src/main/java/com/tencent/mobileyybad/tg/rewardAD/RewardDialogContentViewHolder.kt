/*
 * Subclasses supply the dialog view; the internal bridge object forwards each plugin update call
 * to onUpdate and returns its View as it is.
 */
package com.tencent.mobileyybad.tg.rewardAD

import android.view.View
import com.tencent.mobileyybad.plugin.bridge.DialogContentViewBridge

/**
 * 自定义激励弹框的内容：插件按激励参数请求内容 View 时调用 [onUpdate]。
 */
abstract class RewardDialogContentViewHolder {

    abstract fun onUpdate(rewardsParams: Map<*, *>): View

    internal val bridge: DialogContentViewBridge = object : DialogContentViewBridge {
        override fun update(rewardsParams: Map<*, *>): View = onUpdate(rewardsParams)
    }
}
