/*
 * Classifies one resource's local state. It is missing when no shared config is stored, and
 * invalid when its files fail validation. It needs an update when RDelivery's config has a higher
 * version, and is latest otherwise.
 */
package com.tencent.rdelivery.reshub.local

import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.reshub.api.LocalResStatus
import com.tencent.rdelivery.reshub.fetch.toResConfig

/**
 * 对比本地资源与 RDelivery 中已拉取的配置，给出本地资源状态
 */
class LocalResStatusChecker(
    private val manager: LocalResConfigManager,
    private val rDelivery: RDelivery,
    private val validator: LocalResValidator,
) {
    fun check(resId: String): LocalResStatus {
        val local = manager.getResConfig(resId) ?: return LocalResStatus.NOT_EXIST
        if (!validator.isValid(local)) return LocalResStatus.FILE_INVALID
        // A missing or unparsable remote value counts as latest, and so does a lower remote
        // version.
        val remote = rDelivery.getRDeliveryDataByKey(resId, null, true)?.let { toResConfig(it) }
        return if (remote != null && remote.version > local.version) LocalResStatus.NEED_UPDATE else LocalResStatus.LATEST
    }
}
