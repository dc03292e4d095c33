/*
 * Forwards ad utility calls from host code to a UtilBridge that a plugin factory class, loaded by
 * name through YYBAdPluginManager, creates. The bridge is built lazily on first use and cached in
 * a volatile field. Every public method calls obtainBridge first, then either delegates or returns
 * a fallback (empty string, false or null) when no bridge is available.
 */
package com.tencent.mobileyybad.tg

import android.content.Context
import com.tencent.mobileyybad.plugin.YYBAdPluginManager
import com.tencent.mobileyybad.plugin.bridge.UtilBridge
import com.tencent.mobileyybad.plugin.bridge.UtilFactoryBridge

/**
 * YYB 广告工具门面 —— 所有方法均委派给 plugin 侧 [UtilBridge] 实现。
 * plugin 未加载时 setter 空操作、getter 返回默认值。
 */
object YYBAdUtil {

    /**
     * Resolved by name through the plugin manager; if the returned instance is not a
     * UtilFactoryBridge, no bridge is created.
     */
    private const val FACTORY_CLASS_NAME = "com.tencent.mobileyybad.plugin.main.util.YYBAdUtilFactory"

    @Volatile
    private var bridge: UtilBridge? = null

    /**
     * Double-checked locking: the unlocked read returns the cached bridge cheaply, and the second
     * read under the lock stops two threads from both calling create. A failed lookup caches
     * nothing, so later calls retry the factory.
     */
    private fun obtainBridge(): UtilBridge? {
        bridge?.let { return it }
        synchronized(this) {
            bridge?.let { return it }
            val factoryBridge = YYBAdPluginManager.newInstance(FACTORY_CLASS_NAME) as? UtilFactoryBridge
                ?: return null
            val created = factoryBridge.create()
            bridge = created
            return created
        }
    }

    /** 加密用户数据；plugin 不可用时返回空串。 */
    @JvmStatic
    fun encryptUserData(str: String): String {
        return obtainBridge()?.encryptUserData(str) ?: ""
    }

    /**
     * 清除指定广告位的开屏广告缓存数据。
     */
    @JvmStatic
    fun clearSplashCacheData(context: Context, posId: String) {
        obtainBridge()?.clearSplashCacheData(context, posId)
    }

    /**
     * 设置用户对“已登录用户个性化广告推荐”的选择结果。
     */
    @JvmStatic
    fun setPersonalAdRecommendStatus(isOpened: Boolean) {
        obtainBridge()?.setPersonalAdRecommendStatus(isOpened)
    }

    /**
     * 获取用户对“已登录用户个性化广告推荐”的设置结果，true 代表开启。
     */
    @JvmStatic
    fun getPersonalAdRecommendStatus(): Boolean {
        return obtainBridge()?.getPersonalAdRecommendStatus() ?: false
    }

    /**
     * 设置用户对“未登录用户个性化广告推荐”的选择结果。
     */
    @JvmStatic
    fun setNoLoginPersonalAdRecommendStatus(isOpened: Boolean) {
        obtainBridge()?.setNoLoginPersonalAdRecommendStatus(isOpened)
    }

    /**
     * 获取用户对“未登录用户个性化广告推荐”的设置结果，true 代表开启。
     */
    @JvmStatic
    fun getNoLoginPersonalAdRecommendStatus(): Boolean {
        return obtainBridge()?.getNoLoginPersonalAdRecommendStatus() ?: false
    }

    /**
     * 设置用户偏好广告的标签。
     */
    @JvmStatic
    fun setUserAdInterestLabel(labelId: String): Boolean {
        // False also comes back when the plugin is unavailable, so a false result does not tell a
        // rejected label apart from a missing bridge.
        return obtainBridge()?.setUserAdInterestLabel(labelId) ?: false
    }

    /**
     * 获取当前的用户偏好广告标签
     */
    @JvmStatic
    fun getUserAdInterestLabel(): String? {
        return obtainBridge()?.getUserAdInterestLabel()
    }

    /**
     * 设置用户是否登录。
     */
    @JvmStatic
    fun setUserLoginStatus(isUserLogin: Boolean) {
        obtainBridge()?.setUserLoginStatus(isUserLogin)
    }

    /**
     * 设置是否允许展示开屏互动广告，true 代表允许展示。
     */
    @JvmStatic
    fun setIsAllowShowSplashInteractiveAd(isShowSplashInteractiveAd: Boolean) {
        obtainBridge()?.setIsAllowShowSplashInteractiveAd(isShowSplashInteractiveAd)
    }
}
