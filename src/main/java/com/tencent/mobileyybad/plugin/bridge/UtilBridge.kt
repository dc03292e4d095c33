package com.tencent.mobileyybad.plugin.bridge

import android.content.Context

/**
 * 工具类接口，用于提供广告SDK的通用工具方法
 * 包括清理闪屏缓存、管理用户兴趣标签和个性化广告推荐设置等功能
 */
interface UtilBridge {

    /**
     * 清除闪屏广告缓存数据
     * @param context 应用上下文
     * @param posId 广告位ID
     */
    fun clearSplashCacheData(context: Context, posId: String)

    /**
     * 设置用户广告兴趣标签
     * @param labelId 广告兴趣标签ID
     * @return 设置是否成功，true表示设置成功，false表示设置失败
     */
    fun setUserAdInterestLabel(labelId: String): Boolean

    /**
     * 获取用户广告兴趣标签
     * @return 用户广告兴趣标签
     */
    fun getUserAdInterestLabel(): String

    /**
     * 更新用户登录状态，在用户登录后需要调用该接口，退出登录也需要调用
     * @param isUserLogin 用户登录状态，true表示已登录，false表示未登录
     */
    fun setUserLoginStatus(isUserLogin: Boolean)

    /**
     * 加密用户数据
     * @param str 原始的用户数据
     * @return 加密后的用户数据
     */
    fun encryptUserData(str: String): String

    /**
     * 设置用户的个性化广告推荐状态
     * @param isOpened 广告推荐状态，true表示开启，false表示关闭
     */
    fun setPersonalAdRecommendStatus(isOpened: Boolean)

    /**
     * 获取用户的个性化广告推荐状态
     * @return 广告推荐状态，true表示开启，false表示关闭
     */
    fun getPersonalAdRecommendStatus(): Boolean

    /**
     * 设置未登录用户的个性化广告推荐状态
     * @param isOpened 广告推荐状态，true表示开启，false表示关闭
     */
    fun setNoLoginPersonalAdRecommendStatus(isOpened: Boolean)

    /**
     * 获取未登录用户的个性化广告推荐状态
     * @return 广告推荐状态，true表示开启，false表示关闭
     */
    fun getNoLoginPersonalAdRecommendStatus(): Boolean

    /**
     * 设置是否允许展示开屏互动广告
     * @param value 开屏互动广告挂起的时候，是SDK层挂起还是接入层挂起，
     *              false表示接入层挂起，true表示SDK层挂起
     */
    fun setIsAllowShowSplashInteractiveAd(value: Boolean)
}
