/*
 * Decides after download whether a resource gets unpacked, judging only the download URL's suffix
 * and whether a 7z decompressor is registered.
 */
package com.tencent.rdelivery.reshub.core

import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.api.IAppInfo
import com.tencent.rdelivery.reshub.api.IResHubUnzipConfigDelegate

internal class DefaultUnzipConfigDelegateImpl : IResHubUnzipConfigDelegate {

    override fun needUnzip(appInfo: IAppInfo, config: ResConfig): Boolean {
        val url = config.downloadUrl
        // Any other suffix, or ".7z" with no decompressor set, yields false.
        return url.endsWith(".zip") ||
                (url.endsWith(".7z") && ResHubCenter.sevenZipDecompressor != null)
    }
}
